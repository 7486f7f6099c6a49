/*
 * Sends one works id to the "ring_h5_url_gen" endpoint as a JSON body built from RequestParams,
 * and parses the reply with RingH5UrlGenResponseParser into a RingH5UrlGenResult.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.parser.RingH5UrlGenResponseParser;
import com.iflytek.uvoice.http.result.RingH5UrlGenResult;

/**
 * 生成铃声H5页面请求
 */
public class RingH5UrlGenRequest extends BaseRequest {
    private String worksId;//作品id

    public RingH5UrlGenRequest(HttpCallback callback, String worksId) {
        super(callback, "ring_h5_url_gen");
        this.worksId = worksId;
    }

    /**
     * The body is rebuilt from the stored worksId each time this runs and holds the single key
     * "works_id"; a null id is put into RequestParams unchanged.
     */
    @Override
    public String createBody() {
        RequestParams params = new RequestParams();
        params.put("works_id", worksId);
        return new ParamBuilder().toJsonBody(params);
    }

    @Override
    public HttpResponse2 createResult() {
        return new RingH5UrlGenResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new RingH5UrlGenResponseParser();
    }
}
