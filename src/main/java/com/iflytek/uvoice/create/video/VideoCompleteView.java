/*
 * Shows the finished video with a preview button that starts a save-and-pay flow for the chosen
 * template. A click checks login first. Without it the login screen opens with request code 2 and
 * the check runs again on success. With it the price list is fetched if absent, then a
 * VideoSaveTask runs on the first price tier, either as a free save or as a paid one. The task's
 * callbacks store the uploaded path and URL and the work id. onPayOrder then opens the works
 * detail page or shows the payment-type dialog, whose confirmation hands the order to
 * PayOrderHelper. The back key and the detail-page transition both set the activity result with
 * the uploaded path and URL when both are known.
 */
package com.iflytek.uvoice.create.video;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.FileHelper;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.VideoPrice;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.domain.b.UserManager;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.pay.PayOrderHelper;
import com.iflytek.uvoice.http.request.VideoPriceListRequest;
import com.iflytek.uvoice.http.result.Video_price_listResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.VideoPlayPage;
import com.iflytek.uvoice.user.LoginActivity;
import com.iflytek.uvoice.user.PaymentPlatformDialog;

import java.util.HashMap;

public class VideoCompleteView extends VideoPlayPage implements HttpCallback, VideoSaveTask.SaveCallback, PayOrderHelper.PayResultListener, PaymentPlatformDialog.OnPlatformConfirmListener {

	/**
	 * Only stores the inputs. The price list may be null, in which case checkLoginAndPay requests
	 * it before any save starts.
	 */
	public VideoCompleteView(AnimationActivity act, Tag tag, VideoTemplate template, String imagePath, 
			Video_price_listResult priceListResult, String videoPath, String videoUrl) {
		super(act);
		
		this.mTag = tag;
		this.mTemplate = template;
		this.mImagePath = imagePath;
		this.mQualityList = priceListResult;
		this.mVideoPath = videoPath;
		this.mVideoUrl = videoUrl;
	}

	@Override
	protected View createView() {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.synth_complete_layout, null);

		mPlayerLayout = (RelativeLayout) view.findViewById(R.id.player_layout);
		mPreviewBtn   = view.findViewById(R.id.preview_btn);
		mPreviewBtn.setOnClickListener(this);
		
		View innerView = createHeaderView(inflater);
		mPlayerLayout.addView(innerView);
		
		setCoverImage(FileHelper.getVideoThumbnail(activity, mImagePath));
		loadVideoUrl(mImagePath);
		
		hideDescription();
		
		return view;
	}
	
	@Override
	protected void onViewCreated() {
		super.onViewCreated();
		
		// The helper must exist before any payment, because payWithSelectedType does nothing when
		// it is null. Registering here pairs with unregisterPayReceiver in onDestroy.
		mPayHelper = new PayOrderHelper(activity, this);
		mPayHelper.registerPayReceiver();
	}

	@Override
	public void onPause() {
		super.onPause();
		if (null != mPayHelper) {
			mPayHelper.configureActions();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (null != mPayHelper) {
			mPayHelper.unregisterPayReceiver();
		}
	}

	@Override
	public CharSequence getTitle() {
		return null;
	}
	
	@Override
	protected boolean onBackKey() {
		// The result is set before the base back handling, so the caller still receives the upload
		// info when the user leaves without paying.
		setResultWithUpload();
		return super.onBackKey();
	}
	
	@Override
	public void onVideoEmpty() {
		// do nothing
	}

	@Override
	public void onFailed() {
		dismissLoadingDialog();
	}

	@Override
	public void onCancelled() {
		showToast(activity.getResources().getString(R.string.video_upload_failed));
	}

	@Override
	public void onUploaded(String videoPath, String videoUrl) {
		mVideoPath = videoPath;
		mVideoUrl = videoUrl;
		
		showLoadingDialog(-1, false, 5);
	}

	@Override
	public void onPayOrder(Pay_order_genResult result) {
		dismissLoadingDialog();
		
		// mIsFreePrice is set by startFreeSave or startPaidSave before their task runs, so this
		// branch follows whichever save path produced the order.
		if (mIsFreePrice) {
			// 跳转到作品详情，如果是免费的
			openWorksDetail();
		} else {
			mOrder = result;
			if (null != mSelectedPrice) {
				// The order counts as free when the amount for the chosen way is zero:
				// discount_amount in idle mode, real_amount otherwise. On this page mUseIdleWay is
				// only ever false, so a tier with real_amount 0 opens the details page and one
				// with real_amount 5 shows the pay dialog.
				if ((mUseIdleWay && mSelectedPrice.discount_amount == 0) || 
						(!mUseIdleWay && mSelectedPrice.real_amount == 0)) {
					// 点免费，直接进入作品详情
					openWorksDetail();
				} else {
					// 付款
					showPayDialog();
				}
			}
		}
	}

	@Override
	public void onWorksSaved(String videoId) {
		mVideoId = videoId;
	}

	/**
	 * Adds the tag name, template name and template id, plus a fixed video type of "1". A null map
	 * is ignored.
	 */
	private void fillStatParams(HashMap<String, String> map) {
		if (null == map) {
			return;
		}
		
		if (null != mTag) {
			map.put("c_n", mTag.getTagName());
		}
		
		if (null != mTemplate) {
			map.put("vd_tp_n", mTemplate.name);
			map.put("vd_tp_id", mTemplate.id);
		}
		map.put("vd_ty", "1");
	}
	
	// 统计事件
	private void onEvent(String eventId) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", null != mTemplate ? mTemplate.id : "");
		if (null != mSelectedPrice) {
			params.put("real_amount", String.valueOf(mSelectedPrice.real_amount));
			params.put("discount_amount", String.valueOf(mSelectedPrice.discount_amount));
			params.put("level_name", String.valueOf(mSelectedPrice.level_name));
			params.put("idle", mUseIdleWay ? "1" : "0");
		}
		if (null != mPayType) {
			params.put("paytype", mPayType);
		}
		
		SunflowerHelper.onEvent(activity, eventId, params);
	}

	private void startFreeSave() {
		mIsFreePrice = true;
		
		// The free path always uses the first price tier, with idle off and no pay type.
		VideoSaveTask saveTask = new VideoSaveTask(activity, mTemplate, mQualityList.videoPrices.get(0), false, null, -1, this);
		// When an upload is needed, an empty URL is passed so the task uploads first. The loading
		// dialog then comes from onUploaded instead of from here.
		if (needsUpload()) {
			saveTask.startUpload(mVideoId, mImagePath, "");
		} else {
			saveTask.startUpload(mVideoId, mImagePath, mVideoUrl);
			showLoadingDialog(-1, false, 5);
		}
	}
	
	private void startPaidSave() {
		mIsFreePrice = false;
		
		// With a null or empty tier list nothing starts and no dialog appears.
		if (null != mQualityList && !mQualityList.videoPrices.isEmpty()) {
			// This path also takes the first tier, because this page offers no tier picker.
			mSelectedPrice = mQualityList.videoPrices.get(0);
			
			if (mSelectedPrice.real_amount > 0 && mSelectedPrice.discount_amount >= 0) {
				mUseIdleWay = false;
				startSave();
			} else if (mSelectedPrice.real_amount <= 0) {
				// 免费
				mUseIdleWay = false;
				startSave();
			} else {
				mUseIdleWay = false;
				startSave();
			}
		}
	}
	
	private void startSave() {
		VideoSaveTask saveTask = new VideoSaveTask(activity, mTemplate, mSelectedPrice, false, mPayType, -1, this);
		if (needsUpload()) {
			saveTask.startUpload(mVideoId, mImagePath, "");
		} else {
			saveTask.startUpload(mVideoId, mImagePath, mVideoUrl);
			showLoadingDialog(-1, false, 5);
		}
	}
	
	private boolean needsUpload() {
		// An upload is needed unless the path and the URL are both non-blank and the path equals
		// mImagePath. For example, a path set with a blank URL gives true.
		return !StringUtils.isNotBlank(mVideoPath) || !StringUtils.isNotBlank(mVideoUrl) || !mVideoPath.equals(mImagePath);
	}
	
	private void showPayDialog() {
		mPayDialog = new PayTypeDialog(activity, mOrder, this);
		mPayDialog.show();
	}
	
	@Override
	public void onPlatformConfirm(String paymentPlat) {
		mPayType = paymentPlat;
		payWithSelectedType();
		
		// 统计点击确定方式事件
		SunflowerHelper.onEvent(activity, "0604002_01", buildPayParams());
	}
	
	private void payWithSelectedType() {
		if (null != mPayHelper) {
			mPayHelper.startPay(mPayType, mOrder, false);
		}
	}

	@Override
	public void onWeixinLaunched() {
		dismissLoadingDialog();
	}

	@Override
	public void onPayProcessing() {
		dismissLoadingDialog();
	}

	@Override
	public void onPaid(String payType) {
		openWorksDetail();
	}
	
	private HashMap<String, String> buildPayParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		fillStatParams(params);
		
		if (null != mSelectedPrice) {
			params.put("vd_pri_id", mSelectedPrice.id);
			params.put("vd_lev_n", mSelectedPrice.level_name);
		}
		// Maps the pay type to its statistics code: "1" stays "1", "2" becomes "3" and "3" becomes
		// "2". Any other value, including null, stores a null pa_ty.
		String string = null;
		if ("1".equals(mPayType)) {
			string = "1";
		} else if ("2".equals(mPayType)) {
			string = "3";
		} else if ("3".equals(mPayType)) {
			string = "2";
		}
		
		params.put("pa_ty", string);	// 支付类型
		params.put("has_pre_login", mHasPreLoggedIn ? "1" : "0");
		
		return params;
	}
	
	private void setResultWithUpload() {
		Intent intent = getResultIntent();
		if (null != intent) {
			activity.setResult(Activity.RESULT_OK, intent);
		}
	}
	
	/**
	 * Starts the detail page, sets the result and finishes the host activity, then logs its
	 * events. The extra key "vodeo_works_detail" must match the key the detail activity reads.
	 */
	private void openWorksDetail() {
		Intent intent = new Intent(activity, VideoWorksDetailActivity.class);
		VideoWorks works = new VideoWorks();
		works.id = mVideoId;
		if (null != mTemplate) {
			works.name = mTemplate.name;
			works.thumb_url = mTemplate.thumb_url;
			works.mLocalPath = mImagePath;
		}
		
		intent.putExtra("vodeo_works_detail", works);
		activity.startActivityWithAnim(intent);
		
		setResultWithUpload();
		activity.finish();
		
		// On the paid path mOrder is always set, because the paid branch of onPayOrder assigns it
		// before this method runs and onPaid follows payment of that order.
		if (!mIsFreePrice) {
			// 生成付费订单（生成订单成功）
			HashMap<String, String> params = buildPayParams();
			String real_pri = null;
			// Type "1" reads the Shengbi discount, "3" the Wx discount and "2" the Alipay
			// discount. pri stays null when the matching block or its pay_amount is blank, or when
			// the type is none of these.
			if ("1".equals(mPayType)) {
				if (null != mOrder.getShengbiDiscount() && StringUtils.isNotBlank(mOrder.getShengbiDiscount().getPay_amount())) {
					real_pri = mOrder.getShengbiDiscount().getPay_amount();
				}
			} else if ("3".equals(mPayType)) {
				if (null != mOrder.getWxDiscount() && StringUtils.isNotBlank(mOrder.getWxDiscount().getPay_amount())) {
					real_pri = mOrder.getWxDiscount().getPay_amount();
				}
			} else if ("2".equals(mPayType)) {
				if (null != mOrder.getAlipayDiscount() && StringUtils.isNotBlank(mOrder.getAlipayDiscount().getPay_amount())) {
					real_pri = mOrder.getAlipayDiscount().getPay_amount();
				}
			}
			
			params.put("pri", real_pri);	// 支付价格
			
			SunflowerHelper.onEvent(activity, "0604004_03", params);
		}
		
		HashMap<String, String> params1 = new HashMap<String, String>();
		if (null != mTag) {
			params1.put("c_n", mTag.getTagName());
		}
		if (null != mTemplate) {
			params1.put("vd_tp_n", mTemplate.name);
			params1.put("vd_tp_id", mTemplate.id);
		}
		SunflowerHelper.onEvent(activity, "0602009_08", params1);
	}
	
	private void cancelPriceRequest() {
		if (null != mPriceRequest) {
			mPriceRequest.cancel();
			mPriceRequest = null;
		}
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if (view == mPreviewBtn) {
			// Login state is captured at click time, so has_pre_login reports whether the user was
			// already logged in before the flow began.
			mHasPreLoggedIn = UserManager.getInstance().isLoggedIn();
			checkLoginAndPay();
			
			// 统计事件
			HashMap<String, String> params1 = new HashMap<String, String>();
			if (null != mTag) {
				params1.put("c_n", mTag.getTagName());
			}
			if (null != mTemplate) {
				params1.put("vd_tp_n", mTemplate.name);
				params1.put("vd_tp_id", mTemplate.id);
			}
			SunflowerHelper.onEvent(activity, "0602005_01", params1);
		}
	}
	
	private void checkLoginAndPay() {
		syncPlayState();
		
		if (UserManager.getInstance().isLoggedIn()) {
			if (null == mQualityList) {
				// 价格列表未加载
				requestPriceList(true);
			} else {
				// isFree is checked before size. A non-free list with no tiers only shows the
				// server message.
				if (mQualityList.isFree()) {
					startFreeSave();
				} else if (mQualityList.size() > 0) {
					startPaidSave();
				} else {
					showToast(mQualityList.getMessage());
				}
			}
		} else {
			// 跳转到登陆界面
			Intent intent = new Intent(activity, LoginActivity.class);
			intent.putExtra("fromtype", 6);
			// Request code 2 is matched in onActivityResult, which reruns this method after a
			// successful login.
			activity.launchForResult(intent, 2, R.anim.push_left_in, R.anim.push_right_out);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result goes to an open pay dialog first, before the login check below.
		if (null != mPayDialog) {
			mPayDialog.onActivityResult(requestCode, resultCode, data);
		}
		
		// 登录或注册完成之后执行下一次请求
		if (Activity.RESULT_OK == resultCode && requestCode == 2) {
			checkLoginAndPay();
		}
	}
	
	public void handleConfigChange(Configuration config, View navBar) {
		// Landscape hides the navigation bar and the preview button. Any other orientation shows
		// both again.
		if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			navBar.setVisibility(View.GONE);
			mPreviewBtn.setVisibility(View.GONE);
		} else {
			navBar.setVisibility(View.VISIBLE);
			mPreviewBtn.setVisibility(View.VISIBLE);
		}
		
		super.onConfigurationChanged(config);
	}
	
	@Override
	public Intent getResultIntent() {
		Intent intent = null;
		// Both values come from the constructor or from onUploaded. If either is blank, the base
		// class result is returned unchanged.
		if (StringUtils.isNotBlank(mVideoPath) && StringUtils.isNotBlank(mVideoUrl)) {
			intent = new Intent();
			intent.putExtra("name_upload_video_path", mVideoPath);
			intent.putExtra("name_upload_video_url", mVideoUrl);
		} else {
			intent = super.getResultIntent();
		}
		return intent;
	}
	
	// 请求价格列表
	@Override
	public void onResponse(HttpResponse2 response, int callType) {
		// Responses from an earlier, replaced request are dropped by comparing against the current
		// mPriceRequest.
		if (null != response && response.getHttpRequest() == mPriceRequest) {
			handlePriceResult((Video_price_listResult)response, callType);
		}
	}
	
	private void handlePriceResult(Video_price_listResult response, int callType) {
		dismissLoadingDialog();
		
		// callType 1 and 2 are network failures with different toasts and leave mQualityList as it
		// was. Any other value is treated as a completed response.
		if (1 == callType) {
			showToastId(R.string.network_exception_retry_later);
		} else if (2 == callType) {
			showToastId(R.string.network_timeout);
		} else {
			if (response.requestSuccess()) {
				mQualityList = response;
				
				// A successful result replaces the list and starts saving at once. A non-free list
				// goes to startPaidSave, which does nothing when the list has no tiers.
				if (mQualityList.isFree()) {
					// 免费，则提交订单并跳转到作品详情
					startFreeSave();
				} else {
					// 付费，先提交订单，再跳转到付费界面
					startPaidSave();
				}
			} else {
				showToast(response.getMessage());
			}
		}
	}
	
	private void requestPriceList(boolean showLoading) {
		// Without a template no request is sent and no dialog appears. Any earlier request is
		// cancelled first, so at most one is tracked.
		if (null != mTemplate) {
			cancelPriceRequest();
			mPriceRequest = new VideoPriceListRequest(this, mTemplate.id);
			mPriceRequest.send(activity);
			if (showLoading) {
				showLoadingDialog(-1, true, 4);
			}
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		// 用户点击返回键回调
	}
	
	@Override
	public void dismissLoading() {
		// Every dismissal also logs an event with the current pay parameters.
		dismissLoadingDialog();
		
		// 统计界面消失事件
		SunflowerHelper.onEvent(activity, "0604004_04", buildPayParams());
	}
	
	private RelativeLayout mPlayerLayout;
	/**
	 * Its clicks start the login, price and save flow; handleConfigChange hides it in landscape.
	 */
	private View mPreviewBtn;
	
	// 视频素材本地地址
	private String mImagePath;
	// 视频模板类别
	private VideoTemplate mTemplate;
	// 标签
	private Tag mTag;
	// 作品ID
	private String mVideoId;
	// 价格列表
	private Video_price_listResult mQualityList;

	// 选择的价格档
	private VideoPrice mSelectedPrice;
	
	// 付款类型
	private String mPayType;
	// 支付助手
	private PayOrderHelper mPayHelper;
	// 付款订单
	private Pay_order_genResult mOrder;
	// 付款类型选择框
	private PayTypeDialog mPayDialog;
	
	// 是否为免费价格
	private boolean mIsFreePrice = true;
	// 是否使用闲时方式
	private boolean mUseIdleWay = false;
	// 是否预登录
	private boolean mHasPreLoggedIn;
	
	// 请求价格列表
	private VideoPriceListRequest mPriceRequest;
	
	// 上传后的视频本地地址
	private String mVideoPath;
	// 上传后的视频URL
	private String mVideoUrl;
}
