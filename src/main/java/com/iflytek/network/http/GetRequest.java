/*
 * Request base for GET calls: passes method 0 to the superclass and reports request mode 0.
 */
package com.iflytek.network.http;

/**
 * GET请求
 */
public abstract class GetRequest extends RequestManager {

    public GetRequest(String url, HttpCallback callback, String methodName) {
        super(0, url, callback, methodName);
    }

    @Override
    public int getRequestMode() {
        return 0;
    }
}
