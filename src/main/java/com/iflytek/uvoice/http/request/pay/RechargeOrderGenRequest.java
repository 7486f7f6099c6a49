/*
 * Creates a platform recharge order through recharge_order_gen from a recharge template, an sn
 * value and a pay type. The three values sit in public fields set by the constructor and read by
 * createBody. RechargeOrderGenParser reads the reply into a Recharge_order_genResult.
 */
package com.iflytek.uvoice.http.request.pay;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.pay.RechargeOrderGenParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_genResult;

/**
 * 平台充值订单生成接口请求信息
 */
public class RechargeOrderGenRequest extends BaseRequest {

    /**
     * These fields are public and mutable, so any change made before createBody runs is what gets
     * sent.
     */
    public String rechargeTemplateId;
    public String sn;
    public int payType;

    public RechargeOrderGenRequest(HttpCallback callback,
            String rechargeTemplateId, String sn, int payType) {
        super(callback, "recharge_order_gen");
        this.rechargeTemplateId = rechargeTemplateId;
        this.sn = sn;
        this.payType = payType;
    }

    @Override
    public String createBody() {
        RequestParams params = new RequestParams();
        params.put("recharge_template_id", rechargeTemplateId);
        params.put("sn", sn);
        // pay_type goes in as a string via String.valueOf, and the other two go in as given.
        params.put("pay_type", String.valueOf(payType));
        return new ParamBuilder().toJsonBody(params);

    }

    @Override
    public HttpResponse2 createResult() {
        return new Recharge_order_genResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new RechargeOrderGenParser();
    }

}
