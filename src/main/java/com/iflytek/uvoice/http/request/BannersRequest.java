/*
 * API request for banners_qry, carrying only the given tag. Replies are parsed by
 * BannersResponseParser into a Banners_qryResult.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.ApiRequest;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.parser.BannersResponseParser;
import com.iflytek.uvoice.http.result.Banners_qryResult;

/**
 * 按标签（投放位名称）查询 banner
 */
public class BannersRequest extends ApiRequest {
    public BannersRequest(String tag, HttpCallback callback) {
        super(callback, "banners_qry", buildParams(tag));
    }

    /**
     * Static, so it can build the parameters before the super call. The tag is put as given,
     * whether or not it is null.
     */
    private static RequestParams buildParams(String tag) {
        RequestParams params = new RequestParams();
        params.put("tag", tag);
        return params;
    }

    @Override
    public HttpResponse2 createResult() {
        return new Banners_qryResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new BannersResponseParser();
    }
}
