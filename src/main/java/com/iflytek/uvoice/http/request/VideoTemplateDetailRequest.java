/*
 * Fetches the details of one short video template. Its parameters are handed to ApiRequest's
 * constructor instead of being built in createBody, so this class only supplies the template_id
 * set and the result and parser pair.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.ApiRequest;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.parser.VideoTemplateDetailParser;
import com.iflytek.uvoice.http.result.Video_template_detailResult;

/**
 * 获取短视频作品模板详情
 */
public class VideoTemplateDetailRequest extends ApiRequest {

    public VideoTemplateDetailRequest(HttpCallback callback, String templateId) {
        super(callback, "video_template_detail", buildParams(templateId));
    }

    /**
     * Static so it can run inside the super call, before the instance exists.
     */
    private static RequestParams buildParams(String templateId) {
        RequestParams params = new RequestParams();
        params.put("template_id", templateId);
        return params;
    }

    @Override
    public HttpResponse2 createResult() {
        return new Video_template_detailResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new VideoTemplateDetailParser();
    }
}
