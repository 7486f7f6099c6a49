/*
 * Asks for the user's VIP information under the action user_vip_info. The body carries only the
 * common parameters that ParamBuilder adds, and the reply is parsed into UserVipInfoRequestResult.
 */
package com.iflytek.uvoice.http.request;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.uvoice.http.result.UserVipInfoRequestResult;

/**
 * VIP用户信息请求
 */
public class UserVipInfoRequest extends BaseRequest {
    public UserVipInfoRequest(HttpCallback callback) {
        // Passes a null requestType on to BaseRequest.
        this(callback, null);
    }

    public UserVipInfoRequest(HttpCallback callback, String requestType) {
        super(callback, "user_vip_info", requestType);
    }

    @Override
    public String createBody() {
        // There are no request-specific keys; the JSON object holds only what addCommonParams puts
        // into it.
        JSONObject jsonObject = new JSONObject();
        ParamBuilder.addCommonParams(jsonObject);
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
