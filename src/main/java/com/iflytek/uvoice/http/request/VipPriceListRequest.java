/*
 * Fetches the VIP recharge price list under vip_price_list. The body holds only ParamBuilder's
 * common parameters, and the reply is parsed into VipPriceListRequestResult.
 */
package com.iflytek.uvoice.http.request;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.uvoice.http.result.VipPriceListRequestResult;

/**
 * VIP充值价目请求
 */
public class VipPriceListRequest extends BaseRequest {

    public VipPriceListRequest(HttpCallback callback) {
        // Passes a null requestType on to BaseRequest.
        this(callback, null);
    }

    public VipPriceListRequest(HttpCallback callback, String requestType) {
        super(callback, "vip_price_list", requestType);
    }

    @Override
    public String createBody() {
        JSONObject jsonObject = new JSONObject();
        // There are no request-specific keys; only what addCommonParams adds ends up in the body.
        ParamBuilder.addCommonParams(jsonObject);
        return jsonObject.toString();
    }

    @Override
    public HttpResponse2 createResult() {
        return new VipPriceListRequestResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new VipPriceListRequestResult.ResponseParser();
    }
}
