/*
 * Queries the "location_qry" endpoint for one type. The parameters are fixed at construction and
 * handed to ApiRequest, and LocationQryResponseParser fills a LocationQryResult.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.ApiRequest;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.parser.LocationQryResponseParser;
import com.iflytek.uvoice.http.result.LocationQryResult;

/**
 * 推荐位查询请求
 */
public class LocationQryRequest extends ApiRequest {
    public LocationQryRequest(HttpCallback callback, int type) {
        super(callback, "location_qry", buildParams(type));
    }

    /**
     * Static so it can run as an argument of super(...), before any instance field exists; the
     * type is sent as an int under "type".
     */
    private static RequestParams buildParams(int type) {
        RequestParams params = new RequestParams();
        params.put("type", type);
        return params;
    }

    @Override
    public HttpResponse2 createResult() {
        return new LocationQryResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new LocationQryResponseParser();
    }
}
