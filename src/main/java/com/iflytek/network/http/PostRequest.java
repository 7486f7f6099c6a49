/*
 * Request base for POST calls: passes method 1 to the superclass and reports request mode 1.
 */
package com.iflytek.network.http;

/**
 * POST请求
 */
public abstract class PostRequest extends RequestManager {

    public PostRequest(String url, HttpCallback callback, String methodName) {
        super(1, url, callback, methodName);
    }

    @Override
    public int getRequestMode() {
        return 1;
    }
}
