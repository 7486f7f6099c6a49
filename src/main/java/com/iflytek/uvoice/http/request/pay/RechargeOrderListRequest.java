/*
 * Fetches one page of platform recharge orders from recharge_order_list. The constructor sets the
 * inherited page fields, and createBody defers entirely to the paged base class's buildPageBody
 * without adding fields of its own.
 */
package com.iflytek.uvoice.http.request.pay;

import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.network.http.HttpResponseParser;
import com.iflytek.domain.request.PagedRequest;
import com.iflytek.uvoice.http.pay.RechargeOrderListParser;
import com.iflytek.uvoice.http.result.pay.Recharge_order_listResult;

/**
 * 平台充值订单列表查询接口请求信息
 */
public class RechargeOrderListRequest extends PagedRequest {

    public RechargeOrderListRequest(HttpCallback callback, int pageIndex,
            int pageSize) {
        super(callback, "recharge_order_list");
        this.pageSize = pageSize;
        // These are assigned after super returns, so they hold the caller's values by the time
        // createBody runs.
        this.pageIndex = pageIndex;
    }

    @Override
    public String createBody() {
        return buildPageBody();
    }

    @Override
    public HttpResponse2 createResult() {
        return new Recharge_order_listResult();
    }

    @Override
    public HttpResponseParser<? extends HttpResponse2> createParser() {
        return new RechargeOrderListParser();
    }

}
