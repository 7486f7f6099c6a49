/*
 * Queries the "free_works_qry" endpoint with no request-specific fields, and FreeWorksQueryParser
 * turns the reply into a FreeWorksQueryResult.
 */
package com.iflytek.uvoice.http.request;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.uvoice.http.parser.FreeWorksQueryParser;
import com.iflytek.uvoice.http.result.FreeWorksQueryResult;

/**
 * 查询用户剩余的免费作品数
 */
public class FreeWorksQueryRequest extends BaseRequest {
    public FreeWorksQueryRequest(HttpCallback callback) {
        super(callback, "free_works_qry");
    }

    @Override
    public String createBody() {
        // With no per-request fields, the body is just the common parameters that
        // ParamBuilder.addCommonParams writes into this fastjson object, serialized with toString.
        JSONObject jsonObject = new JSONObject();
        ParamBuilder.addCommonParams(jsonObject);
        return jsonObject.toString();
    }

    @Override
    public HttpResponse2 createResult() {
        return new FreeWorksQueryResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new FreeWorksQueryParser();
    }
}
