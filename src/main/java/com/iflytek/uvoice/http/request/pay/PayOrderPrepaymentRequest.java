/*
 * Asks pay_order_prepayment to prepare payment for a target with a pay type and a pay source.
 * createBody sends every number as a string and always adds trade_type "2". The reply is read by
 * the generic ResponseParser into a plain BaseResult rather than a dedicated result class.
 */
package com.iflytek.uvoice.http.request.pay;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.ResponseParser;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;

/**
 * 预支付接口请求信息
 */
public class PayOrderPrepaymentRequest extends BaseRequest {

    /**
     * These fields are public and not final, so a caller may change them after construction;
     * createBody reads their values at the time it runs.
     */
    public int payType;
    public int paySource;

    public String target;

    public PayOrderPrepaymentRequest(HttpCallback callback, String target,
            int payType, int paySource) {
        super(callback, "pay_order_prepayment");
        this.target = target;
        this.payType = payType;
        this.paySource = paySource;
    }

    @Override
    public String createBody() {
        RequestParams params = new RequestParams();

        params.put("target", target);
        params.put("pay_type", String.valueOf(payType));
        params.put("pay_source", String.valueOf(paySource));
        params.put("trade_type", String.valueOf(2));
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
