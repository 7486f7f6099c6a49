/*
 * Sends the user's feedback text and contact details as a JSON body to the "feedback" endpoint.
 * The reply is read by the generic ResponseParser into a plain BaseResult, so only the common
 * status fields are available.
 */
package com.iflytek.uvoice.http.request;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;

/**
 * 意见反馈请求
 */
public class FeedbackRequest extends BaseRequest {
    private String content;//反馈内容
    private String contacts;//联系方式

    /**
     * Both strings are stored as given and read only later in createBody, so a null value is put
     * into RequestParams as is.
     */
    public FeedbackRequest(HttpCallback callback, String content, String contacts) {
        super(callback, "feedback");
        this.content = content;
        this.contacts = contacts;
    }

    @Override
    public String createBody() {
        RequestParams params = new RequestParams();
        params.put("content", content);
        params.put("contacts", contacts);
        return new ParamBuilder().toJsonBody(params);
    }

    @Override
    public HttpResponse2 createResult() {
        return new BaseResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new ResponseParser();
    }
}
