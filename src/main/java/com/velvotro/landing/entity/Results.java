/*
 * Outcome of an async task: a success flag, a message, an optional payload object and a failure
 * flag that only setFailure changes.
 */
package com.velvotro.landing.entity;

/**
 * 异步任务结果。failure表示连接或数据格式出错，区别于服务器拒绝（success为false、message为服务器信息）
 */
public class Results {

    private boolean success;

    private String message;

    /**
     * The payload type depends on the task: a JSONObject or the data callback's result, a remote
     * path, or decoded text; callers cast it.
     */
    private Object object;

    /**
     * Stays false unless setFailure is called. BaseHttpTask sets it for empty replies and
     * exceptions, so success false with failure false means the server refused.
     */
    private boolean failure;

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

    public boolean isFailure() {
        return failure;
    }

    public void setFailure(boolean failure) {
        this.failure = failure;
    }
}
