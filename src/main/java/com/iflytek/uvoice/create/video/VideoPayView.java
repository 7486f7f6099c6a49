/*
 * Lists a template's price tiers and turns a tapped tier into a saved work and, unless it is free,
 * a payment. For templates of type "1", a tap starts VideoSaveTask.startUpload straight away.
 * Other templates first ask for idle or immediate mode through TimeSelectDialog when the tier has
 * a positive price and a non-negative discount, and then call submitOrSave. The task reports back
 * through onUploaded, onWorksSaved and onPayOrder. A zero amount for the chosen way finishes at
 * once; otherwise PayTypeDialog collects the platform, PayOrderHelper pays, and onPaid finishes.
 * Finishing opens the works detail for type "1" and the home and works screens otherwise, then
 * logs the paid price.
 */
package com.iflytek.uvoice.create.video;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.DensityUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.bean.Tag;
import com.iflytek.domain.bean.VideoPrice;
import com.iflytek.domain.bean.VideoTemplate;
import com.iflytek.domain.bean.VideoWorks;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.helper.pay.PayOrderHelper;
import com.iflytek.uvoice.http.result.Video_price_listResult;
import com.iflytek.uvoice.http.result.pay.Pay_order_genResult;
import com.iflytek.uvoice.res.HometabActivity;
import com.iflytek.uvoice.user.MyWorksActivity;
import com.iflytek.uvoice.user.PaymentPlatformDialog;

import java.util.HashMap;

public class VideoPayView extends AnimationPageBase implements OnItemClickListener, VideoSaveTask.SaveCallback, TimeSelectDialog.TimeSelectListener, PayOrderHelper.PayResultListener, PaymentPlatformDialog.OnPlatformConfirmListener {
	
	/**
	 * template must be non-null, since its type is read here. loggedIn is reported later as
	 * has_pre_login.
	 */
	public VideoPayView(AnimationActivity act, VideoTemplate template, Tag tag, Video_price_listResult priceList, String imagePath, boolean loggedIn) {
		super(act);
		this.mTemplate = template;
		this.mTag = tag;
		this.mQualityList = priceList;
		this.mIsTypeOne = "1".equals(mTemplate.template_type);
		this.mImagePath = imagePath;
		this.mHasPreLoggedIn = loggedIn;
	}
	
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
		// The video type is "1" for type-one templates and "2" for all others.
		map.put("vd_ty", mIsTypeOne ? "1" : "2");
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
	
	/**
	 * Both lists share the same tier data. With three or more tiers the pay icon shrinks and gets
	 * 25dp top and bottom margins. With more than three the price list height is fixed at 185dp;
	 * for example, four tiers give a 185dp-tall list.
	 */
	private void initQualityList() {
		if (null != mQualityList) {
			mPriceAdapter = new QualityPriceAdapter(activity, mQualityList.videoPrices);
			mPriceList.setAdapter(mPriceAdapter);
			if (mQualityList.size() >= 3) {
				if (mQualityList.size() > 3) {
					RelativeLayout.LayoutParams lps = (RelativeLayout.LayoutParams) mPriceList.getLayoutParams();
					lps.height = DensityUtils.dp2px(185, activity);
					mPriceList.setLayoutParams(lps);
				}
				
				LinearLayout.LayoutParams lps1 = (LinearLayout.LayoutParams) mPayIcon.getLayoutParams();
				// Width and height here are raw pixels, unlike the dp-converted values around
				// them.
				lps1.width = 185;
				lps1.height = 200;
				mPayIcon.setLayoutParams(lps1);
				
				RelativeLayout.LayoutParams lps2 = (RelativeLayout.LayoutParams) mPayIconLayout.getLayoutParams();
				lps2.topMargin = lps2.bottomMargin = DensityUtils.dp2px(25, activity);
				mPayIconLayout.setLayoutParams(lps2);
			}
			
			mDescAdapter = new QualityDescAdapter(activity, mQualityList.videoPrices);
			mDescList.setAdapter(mDescAdapter);
		}
	}
	
	@Override
	protected View createView() {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View view = inflater.inflate(R.layout.videocreate_pay_layout, null);
		mPayIconLayout = view.findViewById(R.id.pay_icon_layout);
		mPayIcon = (ImageView) view.findViewById(R.id.pay_icon);
		mPriceList = (ListView) view.findViewById(R.id.quality_list);
		mDescList = (ListView) view.findViewById(R.id.quality_desc_list);
		
		mPriceList.setOnItemClickListener(this);
		
		return view;
	}

	@Override
	protected void onViewCreated() {
		super.onViewCreated();
		
		mPayHelper = new PayOrderHelper(activity, this);
		mPayHelper.registerPayReceiver();
		
		// This page-start event pairs with the onPageEnd call in onDestroy.
		SunflowerHelper.onPageStart(activity, "0604000_06");
	}

	@Override
	protected void onDelayedTask() {
		// The lists are filled in the delayed task rather than in createView, so the views exist
		// before their layout params are read.
		initQualityList();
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
		
		SunflowerHelper.onPageEnd(activity, "0604000_07", "0604000_06");
	}
	
	@Override
	public CharSequence getTitle() {
		return activity.getString(R.string.videocreate_title);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (null != mPayDialog) {
			mPayDialog.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onTimedOut(LoadingDialog dialog, int requestId) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Taps on positions outside the loaded tier list are ignored.
		if (null != mQualityList && 0 <= position && position < mQualityList.size()) {
			mSelectedPrice = mQualityList.videoPrices.get(position);
			// A positive price with a non-negative discount pays at once for type one, while other
			// types first ask for a mode. A zero or negative real_amount, or a negative discount,
			// goes straight to startPay with idle off.
			if (mSelectedPrice.real_amount > 0 && mSelectedPrice.discount_amount >= 0) {
				if (mIsTypeOne) {
					// 选档后，直接进入付款阶段
					mUseIdleWay = false;
					startPay();
				} else {
					// 选档后，需要先选择闲时还是即时方式
					new TimeSelectDialog(activity, mSelectedPrice, this).show();
				}
			} else if (mSelectedPrice.real_amount <= 0) {
				// 免费
				mUseIdleWay = false;
				startPay();
			} else {
				mUseIdleWay = false;
				startPay();
			}
			
			// The tier-selection event is logged for every accepted tap, whichever branch ran
			// above.
			HashMap<String, String> params = new HashMap<String, String>();
			fillStatParams(params);
			params.put("vd_pri_id", mSelectedPrice.id);
			params.put("vd_lev_n", mSelectedPrice.level_name);
			SunflowerHelper.onEvent(activity, "0604001_01", params);
		}
	}
	
	// 开始选择付款
	private void startPay() {
		// Non-type-one templates submit or save with the chosen idle flag. Type one uploads, and
		// mAutoPay decides whether the stored URL is reused.
		if (!mIsTypeOne) {
			VideoSaveTask saveTask = new VideoSaveTask(activity, mTemplate, mSelectedPrice, mUseIdleWay, mPayType, -1, this);
			saveTask.submitOrSave(mVideoId);
			showLoadingDialog(-1, false, 1);
		} else {
			VideoSaveTask saveTask = new VideoSaveTask(activity, mTemplate, mSelectedPrice, false, mPayType, -1, this);
			// mAutoPay starts true and onUploaded clears it. So the first attempt passes an empty
			// URL to force an upload and gets its dialog from onUploaded, while later attempts
			// reuse mVideoUrl and show the dialog here.
			if (mAutoPay) {
				saveTask.startUpload(mVideoId, mImagePath, "");
			} else {
				saveTask.startUpload(mVideoId, mImagePath, mVideoUrl);
				showLoadingDialog(-1, false, 1);
			}
		}
	}
	
	@Override
	public void onWorksSaved(String videoId) {
		mVideoId = videoId;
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
		mAutoPay = false;
		// mImagePath is replaced by the uploaded path, so later uploads and the detail page use
		// that path.
		mImagePath = videoPath;
		mVideoUrl = videoUrl;
		
		showLoadingDialog(-1, false, 1);
	}
	
	@Override
	public void onPayOrder(Pay_order_genResult result) {
		dismissLoadingDialog();
		
		mOrder = result;
		if (null != mSelectedPrice) {
			// In idle mode discount_amount decides whether the order is free, otherwise
			// real_amount does. For example, idle mode with discount 0 and real 5 finishes without
			// paying.
			if ((mUseIdleWay && mSelectedPrice.discount_amount == 0) || 
					(!mUseIdleWay && mSelectedPrice.real_amount == 0)) {
				// 点免费，直接进入作品详情
				finishWithResult();
			} else {
				// 付款
				showPayDialog();
			}
		}
	}
	
	private void showPayDialog() {
		mPayDialog = new PayTypeDialog(activity, mOrder, this);
		mPayDialog.show();
	}
	
	@Override
	public void onPlatformConfirm(String paymentPlat) {
		// The platform is stored first, because payment and both statistics builders read
		// mPayType.
		mPayType = paymentPlat;
		payWithSelectedType();
		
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
		finishWithResult();
	}
	
	// 跳转到作品页面并统计支付结果
	private void finishWithResult() {
		Intent intent;
		// Other template types open the home screen switched to the mine tab, then start the works
		// list with loc_video 1 after it. Type one opens the works detail page for the saved id.
		if (!mIsTypeOne) {
			Intent homeIntent = new Intent(activity, HometabActivity.class);
			homeIntent.putExtra("key_switch_tab_mine", true);
			activity.startActivity(homeIntent);
			
			intent = new Intent(activity, MyWorksActivity.class);
			intent.putExtra("loc_video", 1);
		} else {
			intent = new Intent(activity, VideoWorksDetailActivity.class);
			VideoWorks works = new VideoWorks();
			works.id = mVideoId;
			if (null != mTemplate) {
				works.name = mTemplate.name;
				works.thumb_url = mTemplate.thumb_url;
				works.mLocalPath = mImagePath;
			}
			intent.putExtra("vodeo_works_detail", works);
		}
		
		activity.startActivityWithAnim(intent);
		activity.finish();
		
		HashMap<String, String> params = buildPayParams();
		String real_pri = null;
		// The logged price is the pay_amount from the discount block matching the type: "1"
		// Shengbi, "3" Wx, "2" Alipay. It stays null if that amount is blank.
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
	
	private HashMap<String, String> buildPayParams() {
		HashMap<String, String> params = new HashMap<String, String>();
		fillStatParams(params);
		
		if (null != mSelectedPrice) {
			params.put("vd_pri_id", mSelectedPrice.id);
			params.put("vd_lev_n", mSelectedPrice.level_name);
		}
		String string = null;
		// The statistics code swaps "2" and "3" and keeps "1". A null or unknown type stores a
		// null pa_ty.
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
	
	// 选择闲时方式
	@Override
	public void onIdleSelected() {
		// Idle mode is recorded before startPay, so both the task and onPayOrder see it. The event
		// is logged afterwards.
		mUseIdleWay = true;
		if (mSelectedPrice.discount_amount == 0) {
			startPay();
		} else {
			startPay();
		}
		
		onEvent("video_template_create_pay_selidle");
	}
	
	// 选择即时方式
	@Override
	public void onNowSelected() {
		// Immediate mode clears the idle flag, so onPayOrder judges the order by real_amount.
		mUseIdleWay = false;
		startPay();
		onEvent("video_template_create_pay_selnow");
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// 弹框取消回调
	}
	
	@Override
	public void dismissLoading() {
		dismissLoadingDialog();
		
		// 统计界面消失事件
		SunflowerHelper.onEvent(activity, "0604004_04", buildPayParams());
	}
	
	// 视频模板类别
	private VideoTemplate mTemplate;
	// 标签
	private Tag mTag;
	// 模板类型是否为"1"
	private boolean mIsTypeOne;

	// 本地文件路径
	private String mImagePath;

	// 价格列表
	private Video_price_listResult mQualityList;
	
	// 选择的价格档
	private VideoPrice mSelectedPrice;
	
	// 付款类型
	private String mPayType;
	
	// 作品ID
	private String mVideoId;
	
	// 视频地址
	private String mVideoUrl;
	
	// 是否还未上传
	private boolean mAutoPay = true;
	
	// 是否使用闲时方式
	private boolean mUseIdleWay = false;
	
	/**
	 * Its item taps drive onItemClick, and positions map directly onto mQualityList.videoPrices.
	 */
	private ListView mPriceList;
	private ListView mDescList;
	private View mPayIconLayout;
	private ImageView mPayIcon;
	
	private QualityPriceAdapter mPriceAdapter;
	private QualityDescAdapter mDescAdapter;
	
	// 支付助手
	private PayOrderHelper mPayHelper;
	
	// 付款订单
	private Pay_order_genResult mOrder;
	
	// 付款类型选择框
	private PayTypeDialog mPayDialog;
	
	/**
	 * Whether the user was logged in before reaching this page; it is sent as has_pre_login in the
	 * pay statistics.
	 */
	private boolean mHasPreLoggedIn;
}
