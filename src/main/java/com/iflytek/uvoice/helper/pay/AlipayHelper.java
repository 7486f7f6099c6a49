/*
 * Pays an order through Alipay in two steps. pay sends AlipayOrderNoRequest and can show the
 * loading dialog. onResponse hides the dialog and, when the server returns a non-blank
 * app_alipay_no, hands that string to an AlipayTask run by TaskRunner. The task's final status is
 * mapped onto the PayCallback held in PayDialogHelper, and onPayStarted fires right after the task
 * is launched.
 */
package com.iflytek.uvoice.helper.pay;

import android.app.Activity;

import com.iflytek.common.util.StringUtils;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.payment.task.Task;
import com.iflytek.payment.task.TaskResult;
import com.iflytek.payment.task.TaskRunner;
import com.iflytek.payment.task.alipay.AlipayPayContext;
import com.iflytek.payment.task.alipay.order.AlipayTask;
import com.iflytek.uvoice.http.request.pay.AlipayOrderNoRequest;
import com.iflytek.uvoice.http.result.pay.App_alipay_noResult;

public class AlipayHelper extends PayDialogHelper implements HttpCallback
{
	private AlipayOrderNoRequest orderRequest;

    private void startAlipay(String orderInfo) {
        TaskRunner<AlipayTask> runner = new TaskRunner<AlipayTask>();
        runner.execute(new AlipayPayContext(activity), new TaskRunner.TaskProvider() {
            @Override
            public Task createTask() {
                return buildTask();
            }

            public AlipayTask buildTask() {
                AlipayTask task = new AlipayTask();
                task.setOrderInfo(orderInfo);
                return task;
            }
        }, new TaskRunner.TaskListener<AlipayTask>() {

            @Override
            public void onResult(TaskResult<AlipayTask> result) {
                // Only SUCCESS, CANCEl and FAILED are mapped; FAILED reports error code -1 with no
                // result.
                switch (result.getStatus()) {
                    case SUCCESS:
                        if (callback != null) {
                            callback.onSuccess();
                        }
                        break;
                    case CANCEl:
                        if (callback != null) {
                            callback.onCancel();
                        }
                        break;
                    case FAILED:
                        if (callback != null) {
                            callback.onError(-1, null);
                        }
                        break;
                }
            }
        });
    }

	private void cancelOrderRequest(){
		 if(orderRequest != null){
			 orderRequest.cancel();
			 orderRequest = null;
		 }
	 }
	
	public void pay(Activity activity, String title,
			String subject, String orderNo, int orderType, String orderId,
			PayCallback callback, boolean showLoading) {
		this.activity = activity;
		this.callback = callback;
		// activity and callback are set before the request is sent because onResponse and
		// startAlipay read them.
		orderRequest = new AlipayOrderNoRequest(this, orderNo, title, subject, orderType, orderId);
		orderRequest.send(this.activity);
		if (showLoading) {
			showProgress();
		}
	}
	
	@Override
	public void onResponse(HttpResponse2 response, int resultType){
		hideProgress();
		// The request is cancelled and dropped after its single reply.
		cancelOrderRequest();
		// Codes 1 and 2 are the transport errors; the response is still passed to onError, cast to
		// BaseResult.
		if(resultType == 1 || resultType == 2){
			if (callback != null) {
				callback.onError(resultType, (BaseResult) response);
			}
		} else {
			App_alipay_noResult result = (App_alipay_noResult) response;
			if (result.requestSuccess() &&
					StringUtils.isNotBlank(result.app_alipay_no)) {
				startAlipay(result.app_alipay_no);
				if (callback != null) {
					callback.onPayStarted();
				}
			} else {
				if (callback != null) {
					// A failed request and a blank app_alipay_no both report the resultType that
					// was received.
					callback.onError(resultType, result);
				}
			}
		}
	}
}
