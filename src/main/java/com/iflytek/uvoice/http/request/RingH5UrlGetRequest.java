/*
 * Sends a gen_id to the "ring_h5_url_get" endpoint as a JSON body and parses the reply with
 * RingH5UrlGetResponseParser into a RingH5UrlGetResult. It has the same shape as
 * RingH5UrlGenRequest and differs only in endpoint, key and result types.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.parser.RingH5UrlGetResponseParser;
import com.iflytek.uvoice.http.result.RingH5UrlGetResult;

/**
 * 获取铃声H5页面地址请求
 */
public class RingH5UrlGetRequest extends BaseRequest {
    private String genId;//生成请求返回的编号

    public RingH5UrlGetRequest(HttpCallback callback, String genId) {
        super(callback, "ring_h5_url_get");
        this.genId = genId;
    }

    /**
     * Rebuilt from genId on every call, so the body holds the one key "gen_id" with the value
     * given to the constructor.
     */
    @Override
    public String createBody() {
        RequestParams params = new RequestParams();
        params.put("gen_id", genId);
        return new ParamBuilder().toJsonBody(params);
    }

    @Override
    public HttpResponse2 createResult() {
        return new RingH5UrlGetResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new RingH5UrlGetResponseParser();
    }
}
