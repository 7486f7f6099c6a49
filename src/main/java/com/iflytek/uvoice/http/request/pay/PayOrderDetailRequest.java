/*
 * Queries the details of one pay order from pay_order_detail by its id. The id is stored at
 * construction and createBody sends it as pay_order_id. PayOrderDetailParser reads the reply into
 * a Pay_order_detailResult.
 */
package com.iflytek.uvoice.http.request.pay;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.pay.PayOrderDetailParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_detailResult;

/**
 * 支付订单详情查询接口请求信息
 */
public class PayOrderDetailRequest extends BaseRequest {

    /**
     * Set once in the constructor and read only by createBody; there is no setter, so asking about
     * another order needs a new request.
     */
    private String payOrderId;

    public PayOrderDetailRequest(HttpCallback callback, String payOrderId) {
        super(callback, "pay_order_detail");
        this.payOrderId = payOrderId;

    }

    @Override
    public String createBody() {
        RequestParams params = new RequestParams();
        params.put("pay_order_id", payOrderId);
        return new ParamBuilder().toJsonBody(params);
    }

    @Override
    public HttpResponse2 createResult() {
        return new Pay_order_detailResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new PayOrderDetailParser();
    }

}
