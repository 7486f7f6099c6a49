package com.iflytek.network.http;

import java.util.Map;

/**
 * 解析请求的返回包，在工作线程调用。
 */
public interface HttpResponseParser<T extends HttpResponse2> {

    /**
     * @return 解析结果，null时使用请求的createResult()
     */
    T parseResult(RequestManager request, int statusCode, long contentLength, byte[] data, Map<String, String> headers);
}
