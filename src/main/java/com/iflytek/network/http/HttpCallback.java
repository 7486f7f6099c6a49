package com.iflytek.network.http;

/**
 * 网络请求回调，在主线程调用。
 */
public interface HttpCallback {

    /**
     * @param response  请求结果，不为null；getHttpRequest()为发出的请求
     * @param errorType 0: 请求完成, 1: 网络错误, 2: 超时
     */
    void onResponse(HttpResponse2 response, int errorType);
}
