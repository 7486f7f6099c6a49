/*
 * Base for parsed request results. RequestManager attaches the originating request before
 * delivery, so callbacks can tell which request a result belongs to.
 */
package com.iflytek.network.http;

import com.alibaba.fastjson.annotation.JSONField;

import java.io.Serializable;

/**
 * 请求结果的基类，记录产生它的请求。
 */
public class HttpResponse2 implements Serializable {

    /**
     * Transient and excluded from JSON, so the request is never serialized with the result.
     */
    @JSONField(serialize = false, deserialize = false)
    private transient RequestManager httpRequest;

    public HttpResponse2() {
    }

    @JSONField(serialize = false, deserialize = false)
    public RequestManager getHttpRequest() {
        return httpRequest;
    }

    void setHttpRequest(RequestManager httpRequest) {
        this.httpRequest = httpRequest;
    }
}
