/*
 * Carries the outcome of a request from the worker to the callbacks: a success flag, a message for
 * the user and an optional result object. The object stays null with the two-argument constructor
 * and can be replaced later through setObject.
 */
package com.selmelia.jyt.tool.entity;

/**
 * Outcome of a call: success flag, message for the user and the result object.
 */
public class Results {

    private boolean success;
    private String message;
    private Object object;

    public Results(boolean success, String message) {
        this.success = success;
        this.message = message;
    }

    public Results(boolean success, String message, Object object) {
        this(success, message);
        this.object = object;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
