/*
 * Polls the recharge order detail for orderId, which must be set before createRequest runs, until
 * the recharge order reports paySuccess.
 */
package com.iflytek.uvoice.helper.pay;

import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.uvoice.http.request.pay.RechargeOrderDetailRequest;
import com.iflytek.uvoice.http.result.pay.Recharge_order_detailResult;

public class PayPollingHelper extends PollingTask {

	public String orderId;

	@Override
	public BaseRequest createRequest() {
		return new RechargeOrderDetailRequest(this, orderId);
	}

	@Override
	public boolean isComplete(BaseResult BaseResult) {
		Recharge_order_detailResult result = (Recharge_order_detailResult) BaseResult;
		boolean isComplete = result != null && result.requestSuccess()
				&& result.rechargeOrder != null
				&& result.rechargeOrder.paySuccess();
		// The listener gets the result here inside isComplete, before true is returned.
		if (isComplete && listener != null) {
			listener.onSuccess(BaseResult, this);
		}
		return isComplete;
	}

}
