/*
 * Queries the details of one platform recharge order from recharge_order_detail. The order id is
 * stored at construction and createBody sends it as recharge_order_id. RechargeOrderDetailParser
 * reads the reply into a Recharge_order_detailResult.
 */
package com.iflytek.uvoice.http.request.pay;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.pay.RechargeOrderDetailParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_detailResult;

/**
 * 平台充值订单详情查询接口请求信息
 */
public class RechargeOrderDetailRequest extends BaseRequest {

    /**
     * The only input this request sends; it is set once by the constructor and read by createBody
     * each time the body is built.
     */
    private String rechargeOrderId;

    public RechargeOrderDetailRequest(HttpCallback callback,
            String rechargeOrderId) {
        super(callback, "recharge_order_detail");
        this.rechargeOrderId = rechargeOrderId;

    }

    @Override
    public String createBody() {
        RequestParams params = new RequestParams();
        params.put("recharge_order_id", rechargeOrderId);
        return new ParamBuilder().toJsonBody(params);
    }

    @Override
    public HttpResponse2 createResult() {
        return new Recharge_order_detailResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new RechargeOrderDetailParser();
    }

}
