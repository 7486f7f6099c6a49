/*
 * Asks recharge_order_total_coins for the user's total recharge coin balance. No parameters are
 * sent: createBody passes a null params object to ParamBuilder. RechargeOrderTotalCoinsParser
 * reads the reply into a Recharge_order_total_coinsResult.
 */
package com.iflytek.uvoice.http.request.pay;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.pay.RechargeOrderTotalCoinsParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_total_coinsResult;

/**
 * 查询用户平台充值币总余额接口请求信息
 */
public class RechargeOrderTotalCoinsRequest extends BaseRequest {

    public RechargeOrderTotalCoinsRequest(HttpCallback callback) {
        super(callback, "recharge_order_total_coins");
    }

    @Override
    public String createBody() {
        // The cast ties the null literal to the RequestParams overload of toJsonBody.
        return new ParamBuilder().toJsonBody((RequestParams) null);
    }

    @Override
    public HttpResponse2 createResult() {
        return new Recharge_order_total_coinsResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new RechargeOrderTotalCoinsParser();
    }

}
