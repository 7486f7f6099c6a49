/*
 * Shows a VIP order's price, order number and description, lets a logged-in user choose WeChat or
 * Alipay, then drives payment and confirms it with the server. For WeChat, an OrderQueryTask
 * fetches the payment parameters, WeixinPayHelper opens the app, and a local broadcast receiver
 * hears the outcome and starts an order query. For Alipay, AlipayHelper's success callback starts
 * the order query directly. A successful order query starts a polling PayOrderDetailTask. Both
 * stages draw on one shared retryCount and retry every two seconds; when it runs out, or when
 * polling succeeds, the activity finishes with RESULT_OK. The constructor rewrites
 * WeixinPayHelper's static action names and registers the receiver, and onDestroy unregisters it.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.common.util.ToastUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.controlview.dialog.MessageDialog;
import com.iflytek.domain.bean.AppWeiXinPayInfo;
import com.iflytek.domain.bean.VipPrice;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.b.UserManager;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.wxpay.WeixinPayHelper;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.create.pay.PayOrderPlatformFragment;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.pay.AlipayHelper;
import com.iflytek.uvoice.helper.pay.PayDialogHelper;
import com.iflytek.uvoice.helper.pay.OrderQueryTask;
import com.iflytek.uvoice.helper.pay.PayOrderDetailTask;
import com.iflytek.uvoice.helper.pay.PollingTask;
import com.iflytek.uvoice.http.request.pay.PayOrderQryMessageRequest;
import com.iflytek.uvoice.http.result.pay.App_weixin_pry_infoResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;

import java.util.HashMap;

public class VipRechargePage extends AnimationPageBase implements
        View.OnClickListener {
	/**
	 * Channel of the most recent order query, 1 from the Alipay path and 2 from the WeChat path,
	 * kept so retryOrderQuery can resend the same query.
	 */
	private int payChannel;
	/**
	 * Selected method: "3" means WeChat, the default set in createView, and "2" means Alipay;
	 * handlePayAction acts on no other value.
	 */
	private String payType;

	// 微信快捷支付
	private OrderQueryTask payRequest;
	/**
	 * Each callback compares the task with payStatusQuery, so events from a task that was already
	 * stopped or replaced are ignored.
	 */
	private PollingTask.PollingListener payStatusListener = new PollingTask.PollingListener() {

		@Override
		public void onProgress(int current, int total, PollingTask task) {
		}

		@Override
		public void onWait(int count, long elapsed, PollingTask task) {
		}

		@Override
		public void onFailed(BaseResult result, PollingTask task) {
			// Failure and timeout are handled alike: stop the current task, then retry with the
			// shared budget.
			if (task == payStatusQuery) {
				cancelStatusQuery();
				retryStatusQuery();
			}
		}

		@Override
		public void onTimeout(PollingTask task) {
			if (task == payStatusQuery) {
				cancelStatusQuery();
				retryStatusQuery();
			}
		}

		@Override
		public void onSuccess(BaseResult result, PollingTask task) {
			if (task == payStatusQuery) {
				dismissLoadingDialog();
				cancelStatusQuery();
				// RESULT_OK and finish happen only after the server reports the order as paid.
				activity.setResult(Activity.RESULT_OK);
				activity.finish();
			}
		}
	};
	/**
	 * errorType 1 is reported with the network-exception text and 2 with the timeout text; both
	 * retry. Any other value is treated as a parsed BaseResult.
	 */
	private HttpCallback orderQueryListener = new HttpCallback() {

		@Override
		public void onResponse(HttpResponse2 result, int errorType) {
			if (errorType == 1) {
				retryOrderQuery();
				reportPayEvent("pay_order_qry_message", "", "2",
						UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later));
			} else if (errorType == 2) {
				retryOrderQuery();
				reportPayEvent("pay_order_qry_message", "", "2",
						UVoiceApplication.getInstance().getString(R.string.network_timeout));
			} else {
				BaseResult baseResult = (BaseResult) result;
				if (baseResult.requestSuccess()) {
					// A successful order query resets the budget to 5, so status polling gets its
					// own five attempts instead of what is left from this stage.
					retryCount = 5;
					startStatusQuery();
				} else {
					retryOrderQuery();
					reportPayEvent("pay_order_qry_message", baseResult.status, "1",
							baseResult.getMessage());
				}
			}
		}
	};
	// 支付查询任务
	private PayOrderDetailTask payStatusQuery;
	private PayOrderQryMessageRequest orderQueryRequest;

	private ImageView weixinChosen;
	private ImageView aliChosen;
	private TextView rechargeButton;
	private View aliLayout;
	private View weixinLayout;

	// 支付结果广播接收
	private PayResultReceiver resultReceiver;
	/**
	 * Receives the WeChat payment parameters that startPayRequest requests.
	 */
	private OrderQueryTask.PayInfoCallback payRequestListener = new OrderQueryTask.PayInfoCallback() {

		@Override
		public void onFailure(int errorType, String errorCode,
				BaseResult result, String message) {
			dismissLoadingDialog();
			showToast(message);
		}

		@Override
		public void onSuccess(App_weixin_pry_infoResult result) {
			dismissLoadingDialog();
			// The request has finished, so it is released before the result is handed to the
			// WeChat SDK.
			cancelPayRequest();
			startWeixinPay(result);
		}
	};
	private PayDialogHelper.PayCallback alipayListener = new PayDialogHelper.PayCallback() {

		@Override
		public void onSuccess() {
			// Moved to the UI thread because startOrderQuery shows a loading dialog.
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					retryCount = 5;
					startOrderQuery(1);
				}
			});
		}

		@Override
		public void onError(int errorType, BaseResult result) {
			showToastId(R.string.pay_error);
			// -1 stands for an error returned by the Alipay SDK, 1 and 2 for network failures, and
			// anything else for a server result when one is present.
			if (errorType == -1) {
				reportPayEvent("", "", "2", "支付宝SDK返回支付错误");
			} else if (errorType == 1) {
				reportPayEvent("app_alipay_no", "", "2",
						UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later));
			} else if (errorType == 2) {
				reportPayEvent("app_alipay_no", "", "2",
						UVoiceApplication.getInstance().getString(R.string.network_timeout));
			} else if (result != null) {
				reportPayEvent("app_alipay_no", result.status, "1", result.getMessage());
			}
		}

		@Override
		public void onPayStarted() {
		}

		@Override
		public void onCancel() {
			showToastId(R.string.pay_cancel);
		}
	};
	private Pay_order_genResult payOrderResult;
	private MessageDialog waitingDialog;
	/**
	 * Attempts left for the current query stage; it is decremented before each check, so 5 allows
	 * four delayed retries after the first attempt.
	 */
	private int retryCount = 5;
	private VipPrice vipPrice;
	
	@Override
	protected View createView() {
		View newview = LayoutInflater.from(activity).inflate(
				R.layout.vip_recharge_layout, null);
		TextView payDescriptionText = (TextView) newview
				.findViewById(R.id.pay_num);
		TextView orderNum = (TextView) newview.findViewById(R.id.order_num);
		TextView descriptionText = (TextView) newview
				.findViewById(R.id.remender);
		rechargeButton = (TextView) newview.findViewById(R.id.rechargebtn);
		weixinChosen = (ImageView) newview.findViewById(R.id.weixin_chosen);
		aliChosen = (ImageView) newview.findViewById(R.id.ali_chosen);
		weixinLayout = newview.findViewById(R.id.weixin_layout);
		aliLayout = newview.findViewById(R.id.ali_layout);

		weixinChosen.setVisibility(View.VISIBLE);
		aliChosen.setVisibility(View.GONE);
		// 默认微信支付
		payType = "3";
		weixinLayout.setOnClickListener(this);
		aliLayout.setOnClickListener(this);
		rechargeButton.setOnClickListener(this);

		// The amount is divided by 100 before display.
		String amount = String.valueOf(vipPrice.getReal_amount() / 100);
		if (StringUtils.isNotBlank(amount)) {
			String text = String.format("%s元", amount);
			SpannableString sp = new SpannableString(text);
			// The span starts at amount.length(), so only the "元" suffix is resized: for "20元" it
			// covers index 2 to 3.
			sp.setSpan(new AbsoluteSizeSpan(16, true), amount.length(), text.length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			payDescriptionText.setText(sp);
		}

		rechargeButton.setText(activity.getResources().getString(
				R.string.recharge_yuan, vipPrice.getReal_amount()/100));
		orderNum.setText(activity.getResources().getString(
				R.string.pay_ordernum, payOrderResult.payOrder.order_no));
		String str1 = activity.getResources().getString(R.string.you_pay,
				payOrderResult.payOrder.order_name);
		String str2 = activity.getResources().getString(R.string.you_pay2,
				vipPrice.getVip_desc());
		SpannableString sb = new SpannableString(str1 + str2);
		ForegroundColorSpan fcs = new ForegroundColorSpan(activity
				.getResources().getColor(R.color.pay_tips_color));
		// Colours only str2, the VIP description, and leaves the order-name part in the default
		// colour.
		sb.setSpan(fcs, str1.length(), str1.length() + str2.length(),
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		descriptionText.setText(sb);

		return newview;
	}

	@Override
	public CharSequence getTitle() {

		return activity.getString(R.string.pay_order);
	}

	public VipRechargePage(AnimationActivity activity, VipPrice vipPrice, Pay_order_genResult payOrderResult) {
		super(activity);
		this.vipPrice = vipPrice;
		this.payOrderResult = payOrderResult;
		// 使用vip充值界面的广播
		WeixinPayHelper.ACTION_PAY_SUCCESS = "recharge_wxpay0";
		WeixinPayHelper.ACTION_PAY_ERROR = "recharge_wxpay-1";
		WeixinPayHelper.ACTION_PAY_CANCEL = "recharge_wxpay-2";
		// Registered here rather than in createView; onDestroy removes it.
		registerResultReceiver();
		SunflowerHelper.onEvent(activity, "recharge_enter");
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}

	/**
	 * @Title: startWeixinPay
	 * @Description: 启动微信快捷支付
	 */
	private void startWeixinPay(App_weixin_pry_infoResult result) {
		// Returns without dismissing or reporting anything when the server data is missing or
		// invalid.
		if (result == null || !result.isValid()) {
			return;
		}

		AppWeiXinPayInfo info = result.appWeiXinPayInfo;
		WeixinPayHelper helper = new WeixinPayHelper();
		int ret = helper.pay(activity, info.app_id, info.partner_id,
				info.prepay_id, info.nonce, info.timestamp,
				info.package_string, info.signature);
		// ret 0 shows the install prompt and ret 1 waits for the user; any other value does
		// nothing.
		if (ret == 0) {
			// 微信未安装, 弹出提示框提示用户安装
			PayOrderPlatformFragment.showWeixinInstallDialog(activity,
					activity.getString(R.string.share_weixin_uninstall));
		} else if (ret == 1) {
			// 等待用户完成支付
			showWaitingDialog(2);
		}
	}

	private void reportPayEvent(String reqName, String code, String result,
			String reason) {
		// Adds the request name and the reporting code of the selected method to every error
		// event.
		HashMap<String, String> items = new HashMap<String, String>();
		items.put("req_name", reqName);
		items.put("pa_ty", getPayTypeCode());
		SunflowerHelper.onErrorEventWithParams(activity, "1000003_09", code, result,
				reason, items);
	}

	private void startPayRequest(int channel) {

		// With no order there is nothing to pay, so no loading dialog is shown.
		if (payOrderResult == null || payOrderResult.payOrder == null)
			return;

		payRequest = new OrderQueryTask();
		payRequest.load(activity, payOrderResult.payOrder.id, channel,
				2, payRequestListener);
		showLoadingDialog(-1, false, 1);
	}

	private void startOrderQuery(int channel) {
		payChannel = channel;
		// A new request replaces the previous one on each attempt; the callback always goes to
		// orderQueryListener.
		orderQueryRequest = new PayOrderQryMessageRequest(orderQueryListener,
				payOrderResult.payOrder.order_no, channel, 2);
		orderQueryRequest.send(activity);
		showLoadingDialog(-1, false, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	/**
	 * Handles only the three WeChat result actions; each one first dismisses the waiting dialog.
	 */
	private class PayResultReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent != null) {
				String action = intent.getAction();
				if ("recharge_wxpay0".equals(action)) {
					// 支付成功后向服务器查询订单状态
					dismissWaitingDialog();
					// Resets the budget because this is the start of a new query stage.
					retryCount = 5;
					startOrderQuery(2);
				} else if ("recharge_wxpay-1".equals(action)) {
					dismissWaitingDialog();
					showToastId(R.string.pay_error);
					reportPayEvent("", "", "2", "微信SDK返回支付错误");
				} else if ("recharge_wxpay-2".equals(action)) {
					dismissWaitingDialog();
					showToastId(R.string.pay_cancel);
					reportPayEvent("", "", "2", "用户取消支付");
				}
			}
		}
	}

	/**
	 * @Title: showWaitingDialog
	 * @Description: 显示等待用户支付微信界面
	 */
	private void showWaitingDialog(final int channel) {
		// Lets the user trigger a server check by hand if the broadcast does not arrive. Confirm
		// starts the order query on the given channel; cancel only closes the dialog.
		waitingDialog = new MessageDialog(activity, "系统正在耐心等待您的支付结果...",
				null, "已完成支付", "未完成", false);
		waitingDialog.setListener(new MessageDialog.ButtonListener() {

			@Override
			public void onConfirm() {
				startOrderQuery(channel);
			}

			@Override
			public void onCancel() {

			}
		});
		waitingDialog.show();
	}

	private void registerResultReceiver() {
		// The null check stops a second registration, and unregisterResultReceiver clears the
		// field so the receiver can be registered again.
		if (resultReceiver == null) {
			resultReceiver = new PayResultReceiver();
			IntentFilter filter = new IntentFilter();
			filter.addAction("recharge_wxpay0");
			filter.addAction("recharge_wxpay-1");
			filter.addAction("recharge_wxpay-2");
			filter.addAction("reqcoins_success");
			// 注册广播
			LocalBroadcastManager.getInstance(activity).registerReceiver(
					resultReceiver, filter);
		}
	}

	private void unregisterResultReceiver() {
		if (resultReceiver != null) {
			LocalBroadcastManager.getInstance(activity).unregisterReceiver(
					resultReceiver);
			resultReceiver = null;
		}
	}

	/**
	 * @Title: cancelPayRequest
	 * @Description: 取消支付请求
	 */
	private void cancelPayRequest() {
		if (payRequest != null) {
			payRequest.cancel();
		}
	}

	private void startAlipayPay() {
		// The order's name, number and id are passed to the helper, and the result comes back
		// through alipayListener.
		AlipayHelper helper = new AlipayHelper();
		helper.pay(activity, payOrderResult.payOrder.order_name,
				payOrderResult.payOrder.order_name, payOrderResult.payOrder.order_no,
				2, payOrderResult.payOrder.id,
				alipayListener, true);

	}

	// 统计上报用的支付方式编码
	private String getPayTypeCode() {
		// Maps the internal type to the reporting code: "1" gives "1", "2" (Alipay) gives "3", "3"
		// (WeChat) gives "2", and anything else gives "0".
		String code = "0";
		switch (payType) {
		case "1":
			code = "1";
			break;
		case "2":
			code = "3";
			break;
		case "3":
			code = "2";
			break;
		}
		return code;
	}

	private void retryOrderQuery() {
		// Starting from 5, failures leave 4, 3, 2 and 1, each scheduling a retry after 2 seconds;
		// the fifth failure reaches 0 and gives up.
		if (--retryCount > 0) {
			// messageHandler comes from the base page; the delay stops the retries from hitting
			// the server back to back.
			messageHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					startOrderQuery(payChannel);
				}
			}, 2 * 1000);
		} else {
			showQueryFailure();
		}
	}

	// 释放轮询资源
	private void cancelStatusQuery() {
		if (payStatusQuery != null) {
			payStatusQuery.stop();
			payStatusQuery = null;
		}
	}

	private void dismissWaitingDialog() {
		if (waitingDialog != null) {
			waitingDialog.dismiss();
			waitingDialog = null;
		}
	}

	/**
	 * Even on failure the activity finishes with RESULT_OK, so the caller cannot tell failure from
	 * success by result code alone.
	 */
	private void showQueryFailure() {
		dismissLoadingDialog();
		ToastUtils.showShortToast(activity, "查询订单失败");
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}

	private void startStatusQuery() {
		if (payOrderResult != null) {
			// Stops any running poll first, so at most one PayOrderDetailTask reports to
			// payStatusListener.
			cancelStatusQuery();
			payStatusQuery = new PayOrderDetailTask();
			payStatusQuery.orderId = payOrderResult.payOrder.id;
			payStatusQuery.start(activity, payStatusListener);
		}
	}

	private void retryStatusQuery() {
		// Same countdown as retryOrderQuery and the same shared counter, but it restarts status
		// polling instead of the order query.
		if (--retryCount > 0) {
			messageHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					startStatusQuery();
				}
			}, 2 * 1000);
		} else {
			showQueryFailure();
		}
	}

	@Override
	public void onTimedOut(LoadingDialog dialog, int id) {

	}

	/**
	 * Alipay starts the SDK at once, while WeChat first asks the server for payment parameters on
	 * channel 2.
	 */
	public void handlePayAction(String payType) {
		switch (payType) {
		case "2":
			startAlipayPay();
			break;
		case "3":
			startPayRequest(2);
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Paying requires login; otherwise the login screen is opened for a result with request
		// code 3.
		if (v == rechargeButton) {
			if (UserManager.getInstance().isLoggedIn()) {
				handlePayAction(payType);
			} else {
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.launchForResult(intent, 3,
						R.anim.push_left_in, R.anim.push_right_out);
			}

		} else if (v == weixinLayout) {
			// Changing the method also requires login; if the user is not logged in, the login
			// screen opens without a result request and the selection stays as it was.
			if (UserManager.getInstance().isLoggedIn()) {
				payType = "3";
				weixinChosen.setVisibility(View.VISIBLE);
				aliChosen.setVisibility(View.GONE);

			} else {
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivityWithAnim(intent);
			}

		} else if (v == aliLayout) {
			if (UserManager.getInstance().isLoggedIn()) {
				payType = "2";
				aliChosen.setVisibility(View.VISIBLE);
				weixinChosen.setVisibility(View.GONE);
			} else {
				Intent intent = new Intent(activity, LoginActivity.class);
				activity.startActivityWithAnim(intent);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver so it no longer receives broadcasts after the page is
		// destroyed.
		unregisterResultReceiver();
	}
}
