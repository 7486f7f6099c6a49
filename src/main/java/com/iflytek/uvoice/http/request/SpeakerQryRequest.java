/*
 * Fetches one speaker's details from "speaker_qry" by speaker number. The parameters are built
 * statically for the ApiRequest constructor, and SpeakerQryParser yields a SpeakerQryResult
 * holding a single Speaker.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.ApiRequest;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.parser.SpeakerQryParser;
import com.iflytek.uvoice.http.result.SpeakerQryResult;

/**
 * 主播信息查询请求
 */
public class SpeakerQryRequest extends ApiRequest {
    public SpeakerQryRequest(HttpCallback callback, String speakerNo) {
        super(callback, "speaker_qry", buildParams(speakerNo));
    }

    /**
     * Static because it is called inside super(...); unlike the int-keyed queries, the speaker
     * number is sent as a String under "speaker_no".
     */
    private static RequestParams buildParams(String speakerNo) {
        RequestParams params = new RequestParams();
        params.put("speaker_no", speakerNo);
        return params;
    }

    @Override
    public HttpResponse2 createResult() {
        return new SpeakerQryResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new SpeakerQryParser();
    }
}
