/*
 * Queries pay_order_qry_message for an order's message, given its order number, pay type and pay
 * source. The values are stored in the constructor and serialised in createBody. The reply goes
 * through the generic ResponseParser into a BaseResult.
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
 * 支付订单消息查询接口请求信息
 */
public class PayOrderQryMessageRequest extends BaseRequest {
	private String orderNo;
	private int payType;
	private int paySource;

	public PayOrderQryMessageRequest(HttpCallback callback, String orderNo,
			int payType, int paySource) {
		super(callback, "pay_order_qry_message");
		this.orderNo = orderNo;
		this.payType = payType;
		this.paySource = paySource;
	}

	@Override
	public String createBody() {
		RequestParams params = new RequestParams();
		params.put("order_no", orderNo);
		// Both ints go through String.valueOf, so a payType of 3 is sent as the string "3", not as
		// a number.
		params.put("pay_type", String.valueOf(payType));
		params.put("pay_source", String.valueOf(paySource));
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
