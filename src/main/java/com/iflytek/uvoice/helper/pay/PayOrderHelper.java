/*
 * Drives the payment of one order for three payType values and reports the outcome to a
 * PayResultListener. "1" sends PayOrderCoinsConfirmRequest and treats a paid order in the reply as
 * done. "2" hands the order to AlipayHelper, and "3" loads Weixin pay parameters through
 * OrderQueryTask and launches Weixin pay, whose result arrives as a local broadcast. These two
 * routes then call submitOrder, which sends PayOrderQryMessageRequest and, on success, polls order
 * status with PayOrderDetailTask until the poll reports paid, failed or timed out. HTTP replies
 * are routed by comparing their request with the stored request fields, and poll callbacks by
 * comparing the task with statusPoller.
 */
package com.iflytek.uvoice.helper.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.controlview.dialog.MessageDialog;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.domain.bean.AppWeiXinPayInfo;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.create.pay.PayOrderPlatformFragment;
import com.iflytek.uvoice.helper.ProgressToastHelper;
import com.iflytek.uvoice.http.request.pay.PayOrderCoinsConfirmRequest;
import com.iflytek.uvoice.http.request.pay.PayOrderQryMessageRequest;
import com.iflytek.uvoice.http.result.pay.App_weixin_pry_infoResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_coins_confirmResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.service.UVoiceService;

public class PayOrderHelper extends ProgressToastHelper implements HttpCallback,
		PollingTask.PollingListener, OrderQueryTask.PayInfoCallback
{
	public static interface PayResultListener {
		public void dismissLoading();
		public void onWeixinLaunched();
		public void onPayProcessing();
		public void onPaid(String payType);
	}

	/**
	 * Kept from startPay and passed to onPaid when status polling succeeds.
	 */
	private String payType;
	private boolean showProgress;
	private Pay_order_genResult orderResult;
	private PayOrderCoinsConfirmRequest confirmRequest;
	private OrderQueryTask orderQuery;
	private MessageDialog dialog;
	private PayOrderDetailTask statusPoller;
	private PayOrderQryMessageRequest submitRequest;
	private PayResultListener listener;
	private WeixinResultReceiver resultReceiver;
	/**
	 * Type used by the last submitOrder call, reused when the user retries from the query-failed
	 * dialog.
	 */
	private int retryType;

	public PayOrderHelper(Context context, PayResultListener listener) {
		super(context);
		this.listener = listener;
	}

	private void startOrderQuery(int type) {
		if (null == orderResult || orderResult.payOrder == null) {
			return;
		}
		orderQuery = new OrderQueryTask();
		// The outcome comes back through onSuccess(App_weixin_pry_infoResult) or onFailure of
		// PayInfoCallback.
		orderQuery.load(this.context, orderResult.payOrder.id, type, 2, this);
		if (showProgress) {
			showProgress();
		}
	}

	private void showQueryFailedDialog(final boolean retry) {
		// Kept in a local variable, not the dialog field, so dismissDialog does not close it.
		MessageDialog dialog = new MessageDialog(context,
				context.getString(R.string.query_orderstatus_failed_tips), null,
				false);
		dialog.setListener(new MessageDialog.ButtonListener() {

			@Override
			public void onConfirm() {
				// retry is true after a failed submit and resends it with retryType; false follows
				// a failed or timed-out poll and restarts polling.
				if (retry) {
					submitOrder(retryType);
				} else {
					startStatusPoll();
					showProgress();
				}
			}

			@Override
			public void onCancel() {
			}
		});
		dialog.show();
	}

	private void handleConfirmResult(final HttpResponse2 response,
			final int errorCode) {
		cancelConfirm();
		dismissProgress();
		if (errorCode == 1) {
			if (listener != null) {
				listener.dismissLoading();
			}
			showToast(R.string.network_exception_retry_later);
		} else if (errorCode == 2) {
			if (listener != null) {
				listener.dismissLoading();
			}
			showToast(R.string.network_timeout);
		} else {
			Pay_order_coins_confirmResult result = (Pay_order_coins_confirmResult) response;
			if (result.requestSuccess() && result.payOrder != null
					&& result.payOrder.paySuccess()) {
				UVoiceService.startUserExtInfo(this.context);
				if (listener != null) {
					listener.onPaid("1");
				}
			} else {
				if (listener != null) {
					listener.dismissLoading();
				}
				showToastText(result.getMessage());
			}
		}
	}

	@Override
	public void onSuccess(App_weixin_pry_infoResult response) {
		dismissProgress();
		// The query task is cancelled once its pay info has arrived.
		cancelOrderQuery();
		launchWeixinPay(response);
		if (listener != null) {
			listener.onWeixinLaunched();
		}
	}

	@Override
	public void onFailure(int action, String command,
			BaseResult response, final String errMsg) {
		dismissProgress();
		showToastText(errMsg);
		if (listener != null) {
			listener.dismissLoading();
		}
	}

	private void launchWeixinPay(App_weixin_pry_infoResult response) {
		if (response == null || !response.isValid()) {
			return;
		}
		int result = -1;
		AppWeiXinPayInfo info = response.appWeiXinPayInfo;
		result = new com.iflytek.wxpay.WeixinPayHelper().pay(context,
				info.app_id,
				info.partner_id,
				info.prepay_id,
				info.nonce,
				info.timestamp,
				info.package_string,
				info.signature);
		// 0 shows the install prompt and 1 opens the waiting dialog with type 2; any other return
		// value does nothing further.
		if (result == 0) {
			PayOrderPlatformFragment.showWeixinInstallDialog(context, context.getString(R.string.share_weixin_uninstall));
		} else if(result == 1) {
			showPendingDialog(2);
		}
	}

	private void showPendingDialog(final int retryType) {
		dialog = new MessageDialog(context,
				"系统正在耐心等待您的支付结果...",
				null, "已完成支付", "未完成", false);
		dialog.setListener(new MessageDialog.ButtonListener() {

			@Override
			public void onConfirm() {
				submitOrder(retryType);
			}

			@Override
			public void onCancel() {
			}
		});
		dialog.show();
	}

	@Override
	public void onResponse(HttpResponse2 response, int errorCode) {
		// A reply whose request matches neither current field is ignored.
		if (response.getHttpRequest() == confirmRequest) {
			handleConfirmResult(response, errorCode);
		} else if(response.getHttpRequest() == submitRequest) {
			handleSubmitResult(response, errorCode);
		}
	}

	private void handleSubmitResult(HttpResponse2 response, int errorCode) {
		// Transport errors and a failed request all end in the retryable query-failed dialog.
		if (errorCode == 1) {
			dismissProgress();
			showQueryFailedDialog(true);
		} else if (errorCode == 2) {
			dismissProgress();
			showQueryFailedDialog(true);
		} else {
			BaseResult normalRs = (BaseResult) response;
			if (normalRs.requestSuccess()) {
				// Progress stays shown while polling; the poll callbacks dismiss it.
				startStatusPoll();
			} else {
				dismissProgress();
				showQueryFailedDialog(true);
			}
		}
	}

	private void submitOrder(int type) {
		retryType = type;
		submitRequest = new PayOrderQryMessageRequest(this,
				orderResult.payOrder.order_no, type, 2);
		submitRequest.send(this.context);
		showProgress();
	}

	@Override
	public void onProgress(int current, int total, PollingTask task) {
	}

	@Override
	public void onWait(int retriedTimes, long millis, PollingTask pollingTask) {
	}

	@Override
	public void onFailed(BaseResult result, PollingTask pollingTask) {
		// This check ignores callbacks from a task that has been stopped or replaced.
		if (pollingTask == statusPoller) {
			dismissProgress();
			stopStatusPoll();
			showQueryFailedDialog(false);
		}
	}

	@Override
	public void onTimeout(PollingTask pollingTask) {
		if (pollingTask == statusPoller) {
			dismissProgress();
			// Stopped before the dialog opens, so no further poll message fires while it is shown.
			stopStatusPoll();
			showQueryFailedDialog(false);
		}
	}

	@Override
	public void onSuccess(BaseResult result, PollingTask pollingTask) {
		if (pollingTask == statusPoller) {
			dismissProgress();
			stopStatusPoll();
			if (listener != null) {
				listener.onPaid(payType);
			}
		}
	}

	private void startOrderConfirm() {
		if (null == orderResult || orderResult.payOrder == null) {
			return;
		}
		cancelConfirm();
		confirmRequest = new PayOrderCoinsConfirmRequest(this,
				orderResult.payOrder.id);
		confirmRequest.send(this.context);
		if (showProgress) {
			showProgress();
		}
	}

	private void cancelConfirm() {
		if (confirmRequest != null) {
			confirmRequest.cancel();
			confirmRequest = null;
		}
	}

	private void cancelOrderQuery() {
		if (null != orderQuery) {
			orderQuery.cancel();
		}
	}

	private void launchAlipay() {
		// The order name serves as both title and subject, with order type 2.
		new AlipayHelper().pay((Activity) context,
				orderResult.payOrder.order_name, orderResult.payOrder.order_name,
				orderResult.payOrder.order_no, 2,
				orderResult.payOrder.id, new PayDialogHelper.PayCallback() {

					@Override
					public void onSuccess() {
						((Activity) context).runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// runOnUiThread makes submitOrder, which shows the progress
								// dialog, run on the UI thread whichever thread delivers
								// onSuccess; 1 is the submit type for this route.
								submitOrder(1);
							}
						});
					}

					@Override
					public void onError(int errCode, BaseResult result) {
						if (listener != null) {
							listener.dismissLoading();
						}
						showToast(R.string.pay_error);
					}

					@Override
					public void onPayStarted() {
						if (listener != null) {
							listener.onPayProcessing();
						}
					}

					@Override
					public void onCancel() {
						showToast(R.string.pay_cancel);
					}
				}, showProgress);
	}

	public void startPay(String payType, Pay_order_genResult orderResult, boolean showProgress) {
		this.payType = payType;
		this.orderResult = orderResult;
		this.showProgress = showProgress;
		// Any other payType is ignored and starts nothing.
		if ("1".equals(payType)) {
			startOrderConfirm();
		} else if ("2".equals(payType)) {
			launchAlipay();
		} else if ("3".equals(payType)) {
			/** 直接调起微信 */
			startOrderQuery(2);
		}
	}

	public void registerPayReceiver() {
		// The null guard keeps one receiver registered however many times this is called.
		if (null == resultReceiver) {
			resultReceiver = new WeixinResultReceiver();
			IntentFilter filter = new IntentFilter();
			// configureActions assigns these same three strings to WeixinPayHelper's action
			// fields.
			filter.addAction("consume_wxpay0");
			filter.addAction("consume_wxpay-1");
			filter.addAction("consume_wxpay-2");
			LocalBroadcastManager.getInstance(this.context)
					.registerReceiver(resultReceiver, filter);
		}
	}

	public void unregisterPayReceiver() {
		if (null != resultReceiver) {
			LocalBroadcastManager.getInstance(this.context)
					.unregisterReceiver(resultReceiver);
			resultReceiver = null;
		}
	}

	private class WeixinResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (null == intent) {
				return;
			}
			String action = intent.getAction();
			// Success closes the waiting dialog and submits with type 2; error and cancel only
			// close it and show a toast.
			if ("consume_wxpay0".equals(action)) {
				dismissDialog();
				submitOrder(2);
			} else if ("consume_wxpay-1".equals(action)) {
				dismissDialog();
				showToast(R.string.pay_error);
			} else if ("consume_wxpay-2".equals(action)) {
				dismissDialog();
				showToast(R.string.pay_cancel);
			}
		}
	}

	private void dismissDialog() {
		if (null != dialog) {
			dialog.dismiss();
			dialog = null;
		}
	}

	private void startStatusPoll() {
		// Any earlier poller is stopped first, so at most one is live and its stale callbacks fail
		// the statusPoller check.
		if (orderResult != null) {
			stopStatusPoll();
			statusPoller = new PayOrderDetailTask();
			statusPoller.orderId = orderResult.payOrder.id;
			statusPoller.start(context, this);
		}
	}

	private void stopStatusPoll() {
		if (statusPoller != null) {
			statusPoller.stop();
			statusPoller = null;
		}
	}

	public void configureActions() {
		// These are static fields on WeixinPayHelper, so the change applies to every user of that
		// class; the values equal the actions registerPayReceiver listens for.
		com.iflytek.wxpay.WeixinPayHelper.ACTION_PAY_SUCCESS = "consume_wxpay0";
		com.iflytek.wxpay.WeixinPayHelper.ACTION_PAY_ERROR = "consume_wxpay-1";
		com.iflytek.wxpay.WeixinPayHelper.ACTION_PAY_CANCEL = "consume_wxpay-2";
	}
}
