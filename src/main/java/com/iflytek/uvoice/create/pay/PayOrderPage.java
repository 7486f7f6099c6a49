/*
 * Shows a pay-order screen for a synthesized work. It builds the layout from the generated order,
 * embeds a PayOrderPlatformFragment where the user picks a platform and pays, and reacts to that
 * fragment's callbacks. Choosing a platform re-renders the prices in 元 or 声币 through showAmounts.
 * A pay result marks the page paid, sends a request carrying the order id, deletes the matching
 * local draft on a background thread and opens the works list. Back presses go through handleBack;
 * statHelper is assigned only in onViewCreated, and payment results depend on it.
 */
package com.iflytek.uvoice.create.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.controlview.dialog.MessageDialog;
import com.iflytek.domain.b.UserManager;
import com.iflytek.domain.bean.AdvancedParams;
import com.iflytek.domain.bean.BgMusic;
import com.iflytek.domain.bean.Label;
import com.iflytek.domain.bean.Scene;
import com.iflytek.domain.bean.SynthInfo;
import com.iflytek.uvoice.helper.DraftDao;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.result.Speaker_price_listResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.http.user.UserDraftsDelRequest;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.user.MyWorksActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PayOrderPage extends AnimationPageBase implements PayOrderPlatformFragment.PayCallback {

	/**
	 * Carries a local draft id onto the executor so the DraftDao delete in reportPayment runs off
	 * the calling thread.
	 */
	class DelayedReportRunnable implements Runnable {
		private long pendingOrderId;

		public DelayedReportRunnable(long pendingOrderId) {
			this.pendingOrderId = pendingOrderId;
		}

		@Override
		public void run() {
			reportPayment(pendingOrderId);
		}
	}

	private BgMusic bgMusic;

	private TextView orderIdText;

	private TextView priceText;

	private TextView paySuccessTips;

	/**
	 * Cached pool; each pay result that finds a local draft submits one task here.
	 */
	private ExecutorService executor = Executors.newCachedThreadPool();

	/**
	 * Holds the last sent request so requestOrderStatus can cancel it before sending another.
	 */
	private UserDraftsDelRequest orderRequest;

	private FragmentManager fragmentManager;

	private PayOrderPlatformFragment platformFragment;

	public PayOrderPage(AnimationActivity activity,
						Pay_order_genResult payOrderResult,
						String workId,
						Label speakerLabel,
						Speaker_price_listResult priceResult,
						SynthInfo synthInfo,
						AdvancedParams params,
						BgMusic bgMusic,
						String orderId) {
		super(activity);
		this.payOrderResult = payOrderResult;
		this.workId = workId;
		this.speakerLabel = speakerLabel;
		this.priceResult = priceResult;
		this.synthInfo = synthInfo;
		advancedParams = params;
		this.bgMusic = bgMusic;
		// The scene comes from the launching intent, not from a parameter; when the extra is
		// absent it stays null and no scene breakdown text is written.
		this.scene = (Scene) activity.getIntent().getSerializableExtra(Scene.KEY);
		this.orderId = orderId;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onTimedOut(LoadingDialog dialog, int postion) {

	}

	/**
	 * Set only in onPayResult and never cleared; getResultIntent, handleBack and reportFeedback
	 * all branch on it.
	 */
	private boolean paid;

	private DraftDao statHelper;

	@Override
	public void onPaySelected(PayPlatform platform) {
		// Fired by the fragment when a platform is chosen; prices are re-rendered with that
		// platform's unit.
		showAmounts(platform);
	}

	private Pay_order_genResult payOrderResult;

	private Label speakerLabel;

	private Speaker_price_listResult priceResult;

	private SynthInfo synthInfo;

	private AdvancedParams advancedParams;

	private String workId;

	private View scenePriceLayout;

	private TextView sourcePriceText;

	private TextView synPriceText; //合成支付

	private TextView scenePriceText;

	private TextView scenePriceSourceText;
	private TextView ringTip;

	private Scene scene;

	private String orderId;

	@Override
	public void onPayResult(String workId, boolean queryOrderState, boolean free) {

		paid = true;

		// Null, empty and "-1" ids are all treated as no order, so neither the request nor the
		// draft cleanup happens for them.
		if (orderId != null && !orderId.isEmpty() && !orderId.equals("-1")) {
			requestOrderStatus(orderId);
			// DraftDao maps the order id to a local row id, with -1 meaning no matching draft.
			long localId = statHelper.getIdByDraftsId(orderId);
			if (localId != -1)
				executor.execute(new DelayedReportRunnable(localId));
		}
		Intent intent = new Intent(activity, HometabActivity.class);
		intent.setFlags(67108864);
		intent.putExtra("key_switch_tab_mine",true);
		activity.startActivity(intent);

		Intent intent1 = new Intent(activity, MyWorksActivity.class);
		intent1.putExtra("anchor",activity.getIntent().getSerializableExtra("anchor"));
		intent1.putExtra("from_type",10);
		intent1.putExtra("loc_video",0);
		intent1.putExtra("free",free);
		// key_work_id carries the id this page was built with, while work_id below carries the one
		// passed by the payment callback; the two can differ.
		intent1.putExtra("key_work_id",this.workId);
		if(scene != null) {
			intent1.putExtra(Scene.KEY,scene);
		}
		intent1.putExtra("qry_order_state",queryOrderState);
		intent1.putExtra("work_id",workId);
		activity.startActivityWithAnim(intent1);
		activity.finish();
	}

	private void reportPayment(long orderId) {
		// The draft row is removed only for a logged-in user; otherwise it stays in the local
		// database.
		if (UserManager.getInstance().isLoggedIn())
			statHelper.deleteById(orderId);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only back key-downs are intercepted; when handleBack returns false the default key
		// handling runs.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN)
			if (handleBack())
				return true;
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Platform type "1" switches the unit from 元 to 声币. Example: real amount "9.90" gives "9.90元",
	 * and the 16dip span from index 4 to 5 enlarges only the unit; with type "1" it gives "9.90声币"
	 * and the span covers both unit characters.
	 */
	private void showAmounts(PayPlatform platform) {
		if(payOrderResult.payOrder != null){
			String realAmount = payOrderResult.payOrder.getReal_amount();
			if (StringUtils.isNotBlank(realAmount)) {
				String price = String.format("%s元", realAmount);
				if(platform != null && platform.type.equals("1")){
					price = String.format("%s声币", realAmount);
				}
				SpannableString spanPrice = new SpannableString(price);
				spanPrice.setSpan(
						new AbsoluteSizeSpan(16, true),
						realAmount.length(), price.length(),
						Spanned.SPAN_INCLUSIVE_INCLUSIVE);
				priceText.setText(spanPrice);
			}
			String sourceAmount = payOrderResult.payOrder.getSource_amount();
			int sourceIntAmount = payOrderResult.payOrder.source_amount;
			int realIntAmount = payOrderResult.payOrder.real_amount;
			// The original price is shown only when its string is non-blank and its int value
			// exceeds the real one, e.g. 2000 over 1500; equal or lower hides both original-price
			// views.
			if (StringUtils.isNotBlank(sourceAmount)
					&& sourceIntAmount > realIntAmount) {
				String sourcePrice = String.format("%s元", sourceAmount);
				if(platform != null && platform.type.equals("1")){
					sourcePrice = String.format("%s声币", sourceAmount);
				}

				// Without a scene charge the original price sits under the main price with a 原价
				// prefix; with one, it moves into the scene breakdown without a prefix.
				if(payOrderResult.payOrder.scene_real_amount == 0){
					sourcePriceText.setVisibility(View.VISIBLE);
					scenePriceSourceText.setVisibility(View.GONE);
					sourcePriceText.setText("原价：" + sourcePrice);
				}else {
					scenePriceSourceText.setVisibility(View.VISIBLE);
					sourcePriceText.setVisibility(View.GONE);
					scenePriceSourceText.setText(sourcePrice);
				}
			} else {
				sourcePriceText.setVisibility(View.GONE);
				scenePriceSourceText.setVisibility(View.GONE);
			}

			if(scene != null && payOrderResult.payOrder.scene_real_amount != 0){
				String type="";
				switch (payOrderResult.payOrder.works_type){
					case 1:
						type = activity.getString(R.string.virtual_myworks);
						break;
					case 2:
						type = activity.getString(R.string.audio_book);
						break;
					case 3:
						type = activity.getString(R.string.anchor_tab_video);
						break;
				}
				// The synthesis part is the order total minus the scene charge, divided by 100:
				// real_amount 1500 and scene_real_amount 500 give 1000 / 100 = 10.0.
				synPriceText.setText(type + "：" + ((payOrderResult.payOrder.real_amount - payOrderResult.payOrder.scene_real_amount)/100d) + (platform.type.equals("1") ? "声币" : "元"));
				scenePriceText.setText(scene.getSceneName() + "：" + payOrderResult.payOrder.getScene_real_amount() + (platform.type.equals("1") ? "声币" : "元"));
			}
		}


	}

	/**
	 * Cancels any earlier request first, so at most one is outstanding, then sends a
	 * UserDraftsDelRequest whose list holds just this order id.
	 */
	private void requestOrderStatus(String orderId) {
		cancelOrderRequest();

		orderRequest = new UserDraftsDelRequest(null, new ArrayList<String>(
				Arrays.asList(orderId)));
		orderRequest.send(activity);
	}

	/**
	 * The fragment receives the order, speaker label, price list, work id, synth info, advanced
	 * params and background music as arguments, and reports back through this page as its
	 * PayCallback.
	 */
	private void showPlatformFragment() {
		fragmentManager = activity.getSupportFragmentManager();
		FragmentTransaction trans = fragmentManager.beginTransaction();

		platformFragment = new PayOrderPlatformFragment();
		platformFragment.setCallback(PayOrderPage.this);

		Bundle args = new Bundle();
		args.putSerializable("payorder", payOrderResult);
		args.putSerializable("speakerlabel", speakerLabel);
		args.putSerializable("price", priceResult);
		args.putString("workid", workId);
		args.putSerializable("synthinfo", synthInfo);
		args.putSerializable("advanced_setup_params",
				advancedParams);
		args.putSerializable("bgmusic", bgMusic);
		platformFragment.setArguments(args);
		
		
		trans.replace(R.id.container, platformFragment);

		// commitAllowingStateLoss lets the replace go through even if the activity has already
		// saved its state.
		trans.commitAllowingStateLoss();
	}

	private TextView payorderTips;

	/**
	 * Writes into views assigned in createView, so it must run after them. When the price list
	 * reports free, the tips show the free word count left-aligned; otherwise the generic tips
	 * text is used.
	 */
	private void showOrderInfo() {
		priceText.setVisibility(View.VISIBLE);
		paySuccessTips.setVisibility(View.VISIBLE);

		paySuccessTips.setVisibility(View.GONE);

		if(payOrderResult.payOrder != null){
			orderIdText.setText(String.format("订单号：%s",payOrderResult.payOrder.order_no));

			if(priceResult != null && priceResult.free()){
				if(priceResult != null){
					int wordCount = priceResult.getFreeTextNum();
					payorderTips.setText(String.format(activity.getString(R.string.payorder_free_tips),wordCount));
					payorderTips.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
				}else{
					payorderTips.setText(R.string.payorder_tips);
				}
			}else{
				payorderTips.setText(R.string.payorder_tips);
			}
		}
	}

	private void cancelOrderRequest() {
		if (orderRequest != null) {
			orderRequest.cancel();
			orderRequest = null;
		}
	}

	@Override
	protected void onViewCreated() {
		super.onViewCreated();

		// statHelper is created here, so onPayResult and reportPayment need this to have run
		// first.
		statHelper = new DraftDao(activity);
		SunflowerHelper.onEvent(activity, "1000001_06");
	}

	@Override
	protected View createView() {

		LayoutInflater inflater = LayoutInflater.from(activity);
		View layout = inflater.inflate(R.layout.payorder_layout, null);
		payorderTips = (TextView) layout.findViewById(R.id.payorder_tips);
		priceText = (TextView) layout.findViewById(R.id.price);
		sourcePriceText = (TextView) layout.findViewById(R.id.source_price);
		// setFlags replaces every paint flag, so anti-aliasing is set again alongside the
		// strike-through.
		sourcePriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		// payOrderResult.payOrder is dereferenced here without a null check, so the order must
		// carry it before the view is built.
		sourcePriceText.setVisibility(payOrderResult.payOrder.scene_real_amount == 0 ? View.VISIBLE :  View.GONE);
		orderIdText = (TextView) layout.findViewById(R.id.orderid);
		paySuccessTips = (TextView) layout.findViewById(R.id.paysuccess_tips);

		ringTip = (TextView) layout.findViewById(R.id.ring_tip);
		ringTip.setVisibility(payOrderResult.payOrder.getIsRing() == 0 ? View.GONE : View.VISIBLE);

		scenePriceLayout = layout.findViewById(R.id.scene_price_layout);
		scenePriceLayout.setVisibility(payOrderResult.payOrder.scene_real_amount == 0 ? View.GONE : View.VISIBLE);
		synPriceText = (TextView) layout.findViewById(R.id.syn_price_tv);
		scenePriceText = (TextView) layout.findViewById(R.id.scene_price_tv);
		scenePriceSourceText = (TextView) layout.findViewById(R.id.scene_price_source);
		scenePriceSourceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		scenePriceSourceText.setVisibility(View.GONE);
		// Until a platform is chosen the breakdown uses 声币; showAmounts rewrites these labels once
		// onPaySelected fires.
		if(scene != null && payOrderResult.payOrder.scene_real_amount != 0){
			String type="";
			switch (payOrderResult.payOrder.works_type){
				case 1:
					type = activity.getString(R.string.virtual_myworks);
					break;
				case 2:
					type = activity.getString(R.string.audio_book);
					break;
				case 3:
					type = activity.getString(R.string.anchor_tab_video);
					break;
			}
			synPriceText.setText(type + "：" + ((payOrderResult.payOrder.real_amount - payOrderResult.payOrder.scene_real_amount)/100d) + "声币");
			scenePriceText.setText(scene.getSceneName() + "：" + payOrderResult.payOrder.scene_real_amount + "声币");
		}
		// The fragment and order info come after every view lookup because showOrderInfo writes to
		// the fields assigned above.
		showPlatformFragment();
		showOrderInfo();

		return layout;
	}

	@Override
	public CharSequence getTitle() {
		return "支付订单";
	}

	@Override
	public Intent getResultIntent() {
		// A non-null intent tells the host that payment completed; before that no result intent is
		// given.
		if (paid)
			return new Intent();
		else
			return null;
	}

	/**
	 * Returns true whenever paid or the fragment exists; false only when unpaid with no fragment
	 * yet, leaving the key to the default handling.
	 */
	public boolean handleBack() {
		boolean handled = false;
		if (paid) {
			activity.setResult(Activity.RESULT_OK);
			activity.finish();
			handled = true;
		} else if(platformFragment != null) {
			// An unsubmitted order asks for confirmation first; the 取消支付 button is wired to
			// onCancel, which leaves the page, while onConfirm does nothing.
			if(!platformFragment.submitted){
				MessageDialog dialog = new MessageDialog(activity, "",
						"是否取消支付订单?", "继续支付", "取消支付",
						false);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setListener(new MessageDialog.ButtonListener() {

					@Override
					public void onConfirm() {
					}

					@Override
					public void onCancel() {
						SynthInfo synthinfo = platformFragment.getSynthInfo();
						// Output urls are returned with RESULT_OK only when outputUrl is
						// non-blank; otherwise the activity finishes without setting a result.
						if(synthinfo != null && StringUtils.isNotBlank(synthinfo.outputUrl)){
							Intent intent = new Intent();
							intent.putExtra("url", synthinfo.outputUrl);
							intent.putExtra("bgmusic_outputurl", synthinfo.bgMusicOutputUrl);
							activity.setResult(Activity.RESULT_OK, intent);
						}
						activity.finish();

					}
				});
				dialog.show();
			}else{
				// Once submitted, back leaves at once with the same result handling and no dialog.
				SynthInfo synthinfo = platformFragment.getSynthInfo();
				if(synthinfo != null && StringUtils.isNotBlank(synthinfo.outputUrl)){
					Intent intent = new Intent();
					intent.putExtra("url", synthinfo.outputUrl);
					intent.putExtra("bgmusic_outputurl", synthinfo.bgMusicOutputUrl);
					activity.setResult(Activity.RESULT_OK, intent);
				}
				activity.finish();
			}
			handled = true;
		}

		return handled;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes page tracking using the event id sent in onViewCreated.
		SunflowerHelper.onPageEnd(activity, "1000001_07", "1000001_06");
	}

	public void reportFeedback() {
		// The feedback event name depends only on whether payment has completed.
		if (paid)
			SunflowerHelper
					.onEvent(activity, "feedback_paysuccess");
		else
			SunflowerHelper.onEvent(activity, "feedback_paystart");
	}

	@Override
	public void onCancel(DialogInterface dialog) {

	}
}
