package com.iflytek.uvoice.http.request;

import com.iflytek.framework.http.HttpCallback;
import com.iflytek.framework.http.HttpResponse2;
import com.iflytek.framework.http.HttpResponseParser;
import com.iflytek.domain.request.PollingRequest;
import com.iflytek.domain.http.RequestContentBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.parser.WorksSynthSignResponseParser;
import com.iflytek.uvoice.http.result.Works_synth_signResult;

/**
 * 作品合成获取签名请求
 */
public class WorksSynthSignRequest extends PollingRequest {
    private String synthTextHashCode;//需要合成的文本的hashed code

    public WorksSynthSignRequest(HttpCallback callback, String synthTextHashCode) {
        super(callback, "works_synth_sign");
        this.synthTextHashCode = synthTextHashCode;
    }

    @Override
    public String getContent() {
        RequestParams params = new RequestParams();
        params.put("synth_text_hash_code", synthTextHashCode);
        return new RequestContentBuilder().build(params);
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
