package com.iflytek.uvoice.http.request;

import com.alibaba.fastjson.JSONObject;
import com.iflytek.framework.http.HttpCallback;
import com.iflytek.framework.http.HttpResponse2;
import com.iflytek.framework.http.HttpResponseParser;
import com.iflytek.domain.request.PollingRequest;
import com.iflytek.domain.http.RequestContentBuilder;
import com.iflytek.uvoice.http.result.VipPriceListRequestResult;

/**
 * VIP充值价目请求
 */
public class VipPriceListRequest extends PollingRequest {

    public VipPriceListRequest(HttpCallback callback) {
        this(callback, null);
    }

    public VipPriceListRequest(HttpCallback callback, String requestType) {
        super(callback, "vip_price_list", requestType);
    }

    @Override
    public String getContent() {
        JSONObject jsonObject = new JSONObject();
        RequestContentBuilder.addCommonParams(jsonObject);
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
