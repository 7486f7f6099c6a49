/*
 * Fetches one page of pay orders from pay_order_list. createBody lets the paged base class add its
 * page fields and then adds a fixed order_status of "1", so this request asks for that status
 * alone.
 */
package com.iflytek.uvoice.http.request.pay;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.PagedRequest;
import com.iflytek.domain.request.ParamBuilder;
import com.iflytek.domain.http.RequestParams;
import com.iflytek.uvoice.http.pay.PayOrderListParser;
import com.iflytek.uvoice.http.result.pay.Pay_order_listResult;

/**
 * 支付订单列表查询接口请求信息
 */
public class PayOrderListRequest extends PagedRequest {

    public PayOrderListRequest(HttpCallback callback, int pageIndex,
            int pageSize) {
        super(callback, "pay_order_list");
        // The page fields are inherited from the paged base class and set directly; they are read
        // when createBody calls addPageParams.
        this.pageSize = pageSize;
        this.pageIndex = pageIndex;
    }

    @Override
    public String createBody() {
        RequestParams params = new RequestParams();
        this.addPageParams(params);
        params.put("order_status", "1");
        return new ParamBuilder().toJsonBody(params);

    }

    @Override
    public HttpResponse2 createResult() {
        return new Pay_order_listResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new PayOrderListParser();
    }

}
