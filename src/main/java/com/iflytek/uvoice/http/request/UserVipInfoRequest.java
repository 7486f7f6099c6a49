package com.iflytek.uvoice.http.request;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.framework.http.HttpCallback;
import com.iflytek.framework.http.HttpResponse2;
import com.iflytek.framework.http.HttpResponseParser;
import com.iflytek.domain.request.PollingRequest;
import com.iflytek.domain.http.RequestContentBuilder;
import com.iflytek.uvoice.http.result.UserVipInfoRequestResult;

/**
 * VIP用户信息请求
 */
public class UserVipInfoRequest extends PollingRequest {
    public UserVipInfoRequest(HttpCallback callback) {
        this(callback, null);
    }

    public UserVipInfoRequest(HttpCallback callback, String requestType) {
        super(callback, "user_vip_info", requestType);
    }

    @Override
    public String getContent() {
        JSONObject jsonObject = new JSONObject();
        RequestContentBuilder.addCommonParams(jsonObject);
        return jsonObject.toString();
    }

    @Override
    public HttpResponse2 createResult() {
        return new UserVipInfoRequestResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new UserVipInfoRequestResult.ResponseParser();
    }
}
