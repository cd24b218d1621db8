/*
 * Argument holder for the async tasks. One constructor sets url and the other sets data, so each
 * instance carries one of them and the other stays null.
 */
package com.velvotro.landing.entity;

import java.util.Map;

/**
 * 异步任务参数：地址（或本地文件路径），或请求参数
 */
public class Params {

    private String url;

    private Map<String, Object> data;

    public Params(String url) {
        this.url = url;
    }

    public Params(Map<String, Object> data) {
        this.data = data;
    }

    /**
     * Also carries local file paths, which CloudUploadTask and DownLoadFileTask read through this
     * getter.
     */
    public String getUrl() {
        return url;
    }

    public Map<String, Object> getData() {
        return data;
    }
}
