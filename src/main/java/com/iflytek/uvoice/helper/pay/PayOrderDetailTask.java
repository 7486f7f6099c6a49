/*
 * Polls the pay order detail for orderId, which must be set before createRequest runs, until the
 * returned order reports paySuccess.
 */
package com.iflytek.uvoice.helper.pay;

import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.uvoice.http.request.pay.PayOrderDetailRequest;
import com.iflytek.uvoice.http.result.pay.Pay_order_detailResult;

/**
 * 支付订单详情轮询请求
 */
public class PayOrderDetailTask extends PollingTask {

	public String orderId;

	@Override
	public BaseRequest createRequest() {
		return new PayOrderDetailRequest(this, orderId);
	}

	@Override
	public boolean isComplete(BaseResult BaseResult) {
		Pay_order_detailResult result = (Pay_order_detailResult) BaseResult;
		boolean isComplete = result != null && result.requestSuccess()
				&& result.payOrder != null && result.payOrder.paySuccess();
		// The listener is told of success here inside isComplete, before true is returned.
		if (isComplete && listener != null) {
			listener.onSuccess(BaseResult, this);
		}
		return isComplete;
	}

}
