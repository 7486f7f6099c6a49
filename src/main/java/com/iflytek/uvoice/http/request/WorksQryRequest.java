/*
 * Looks up one work by id under works_qry. It hands its parameters to ApiRequest's constructor,
 * and the reply is parsed into WorksQryResult.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.ApiRequest;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.parser.WorksQryResponseParser;
import com.iflytek.uvoice.http.result.WorksQryResult;

public class WorksQryRequest extends ApiRequest {
    public WorksQryRequest(HttpCallback callback, String worksId) {
        super(callback, "works_qry", buildParams(worksId));
    }

    /**
     * Static because it runs inside the super call, before the instance's fields exist.
     */
    private static RequestParams buildParams(String worksId) {
        RequestParams params = new RequestParams();
        params.put("works_id", worksId);
        return params;
    }

    @Override
    public HttpResponse2 createResult() {
        return new WorksQryResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new WorksQryResponseParser();
    }
}
