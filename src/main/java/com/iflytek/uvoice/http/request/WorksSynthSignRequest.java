/*
 * Asks for a synthesis signature under works_synth_sign, sending only the hash code of the text to
 * be synthesized. The caller supplies the hash, and the reply is parsed into
 * Works_synth_signResult.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.parser.WorksSynthSignResponseParser;
import com.iflytek.uvoice.http.result.Works_synth_signResult;

/**
 * 作品合成获取签名请求
 */
public class WorksSynthSignRequest extends BaseRequest {
    private String synthTextHashCode;//需要合成的文本的hashed code

    public WorksSynthSignRequest(HttpCallback callback, String synthTextHashCode) {
        super(callback, "works_synth_sign");
        this.synthTextHashCode = synthTextHashCode;
    }

    @Override
    public String createBody() {
        RequestParams params = new RequestParams();
        // The hash is sent exactly as given; no hashing happens in this class.
        params.put("synth_text_hash_code", synthTextHashCode);
        return new ParamBuilder().toJsonBody(params);
    }

    @Override
    public HttpResponse2 createResult() {
        return new Works_synth_signResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new WorksSynthSignResponseParser();
    }
}
