/*
 * Wraps one argument of BaseHttpTask.execute: either a url or a body map. The map constructor
 * copies the entries into its own HashMap, and a null map leaves the body empty.
 */
package com.selmelia.jyt.tool.entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Argument of BaseHttpTask.execute: the request url, or the request body.
 */
public class Params {

    private String url;
    private Map<String, Object> map = new HashMap<String, Object>();

    public Params(String url) {
        this.url = url;
    }

    public Params(Map<String, ?> map) {
        if (map != null) {
            this.map.putAll(map);
        }
    }

    public String getUrl() {
        return url;
    }

    public Map<String, Object> getMap() {
        return map;
    }
}
