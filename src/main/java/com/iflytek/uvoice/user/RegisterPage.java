/*
 * Registers a new account from the phone number, SMS code and password collected by
 * SmsCodeBaseFragment, and logs analytics events along the way. The register button leads to
 * onSendSmsClicked, which stops on any blank field and otherwise sends a UserRegisterRequest under
 * a cancellable loading dialog tagged 1. The response listener toasts a network error, a timeout
 * or the server message. On success it saves the returned user info, binds it to the analytics
 * collector, starts two service tasks and finishes the activity with RESULT_OK and a login_success
 * extra. Cancelling the tagged dialog cancels the pending request.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.common.util.StringUtils;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.domain.b.UserManager;
import com.iflytek.domain.bean.UserInfo;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.sunflower.entity.UserEntity;
import com.iflytek.uvoice.UVoiceApplication;
import com.iflytek.uvoice.helper.SunflowerHelper;
import com.iflytek.uvoice.http.result.user.User_registerResult;
import com.iflytek.uvoice.http.user.UserRegisterRequest;
import com.iflytek.uvoice.service.UVoiceService;

import java.util.HashMap;

public class RegisterPage extends SmsCodeBaseFragment{
	///////////////////////////////////////////////////
	private int loginType;
	
	public RegisterPage(AnimationActivity activity,int loginType) {
		super(activity);
		this.loginType=loginType;
		countryCode="1";
		HashMap<String, String> hashMap=new HashMap<String, String>(5);
		hashMap.put("login_re", String.valueOf(loginType));
		SunflowerHelper.onEvent(activity, "0901000_06", hashMap);
	}
	
	@Override
	public void initViews(){
		phoneEdit.setHint(R.string.caller_edit_hint_register);
		passwordEdit.setHint(R.string.password_edit_hint_register);
		registerButton.setText("注册");
	}

	@Override
	public void onRegisterClicked() {
		onSendSmsClicked();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	
	@Override
	public void onTimedOut(LoadingDialog dialog, int timedOutTag) {
	}
	
	/**
	 * The message text is ignored; only an analytics event is recorded.
	 */
	@Override
	public void showMessage(String message) {
		SunflowerHelper.onEvent(activity, "0901001_01");
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		SunflowerHelper.onPageEnd(activity, "0901000_07", "0901000_06");
	}
	
	///////////////////////////////////////////////////
	private UserRegisterRequest request;
	
	private HttpCallback listener=new HttpCallback(){
		@Override
		public void onResponse(HttpResponse2 object,int action){
			// Action 1 gets the network-exception text and action 2 the timeout text. Both dismiss
			// the dialog and log error event 0901003_09 with type 2, while server-side failures
			// below log type 1 with the returned status.
			if (action==1) {
				dismissLoadingDialog();
				String desc=UVoiceApplication.getInstance().getString(R.string.network_exception_retry_later);
				showToast(desc);
				SunflowerHelper.onErrorEvent(activity, "0901003_09", "", "2",desc);
			}else{
				if (action==2) {
					dismissLoadingDialog();
					String desc=UVoiceApplication.getInstance().getString(R.string.network_timeout);
					showToast(desc);
					SunflowerHelper.onErrorEvent(activity, "0901003_09", "", "2",desc);
				}else{
					// Any other action is taken to carry a User_registerResult; the cast throws if
					// a different response type arrives.
					User_registerResult result=(User_registerResult)object;
					if (result.requestSuccess()) {
						HashMap<String, String> hashMap=new HashMap<String, String>(5);
						hashMap.put("login_re", String.valueOf(loginType));
						SunflowerHelper.onEvent(activity, "0901003_08", hashMap);
						// The loading dialog is not dismissed on this path; the page finishes
						// inside onRegisterSuccess.
						onRegisterSuccess(result);
					}else{
						dismissLoadingDialog();
						showToast(result.getMessage());
						SunflowerHelper.onErrorEvent(activity, "0901003_09", result.status, "1",result.getMessage());
					}
				}
			}
		}
	};
	
	private void bindSunflowerUser(UserInfo info){
		UserEntity userEntity=new UserEntity();
		userEntity.setuId(info.id);
		userEntity.setUNumber(info.phone);
		userEntity.setUtype(String.valueOf(info.u_type));
		userEntity.setuName(info.nickname);
		FlowerCollector.bindUser(activity.getApplicationContext(), FlowerCollector.UserState.Register, userEntity);
		FlowerCollector.flush(activity.getApplicationContext());
	}
	
	private void onRegisterSuccess(User_registerResult result) {
		UserManager userManager=UserManager.getInstance();
		// The new user is saved first, then bound to the collector using the same UserInfo, and
		// only then are the service tasks started.
		userManager.saveUserInfo(activity, result.userInfo);
		bindSunflowerUser(result.userInfo);
		UVoiceService.startUserExtInfo(activity);
		UVoiceService.startUpdateVirtualSpeakers(activity);
		Intent intent=new Intent();
		intent.putExtra("login_success", true);
		activity.setResult(Activity.RESULT_OK,intent);
		activity.finish();
	}
	
	private void requestRegister(String phone, String captcha, String password) {
		// Any earlier request is cancelled first, so the field never holds more than one request.
		cancelSmsRequest();
		request=new UserRegisterRequest(listener, phone, captcha, password);
		request.send(activity);
		// Tag 1 is the value onCancel checks when deciding to cancel this request after the user
		// dismisses the dialog.
		showLoadingDialog(-1, true, 1);
	}
	
	private void onSendSmsClicked(){
		String caller=getPhoneNumber();
		// Each blank field ends the attempt silently; no request is sent and no analytics event is
		// logged.
		if (StringUtils.isBlank(caller)) {
			return;
		}
		
		String captcha = getSmsCode();
		if (StringUtils.isBlank(captcha)) {
			return;
		}
		
		String password=getPassword();
		if (StringUtils.isBlank(password)) {
			return;
		}
		requestRegister(caller, captcha, password);
		SunflowerHelper.onEvent(activity, "0901002_01");
	}
	
	private void cancelSmsRequest(){
		if (request!=null) {
			request.cancel();
			request=null;
		}
	}
	
	@Override
	public void onCancel(DialogInterface dialog) {
		super.onCancel(dialog);
		// Assumes every dialog reaching this callback is a LoadingDialog; tags other than 1 are
		// ignored.
		LoadingDialog loadingDialog=(LoadingDialog)dialog;
		int tag=loadingDialog.getTag();
		switch (tag) {
		case 1:
			cancelSmsRequest();
			break;

		default:
			break;
		}
	}

	@Override
	public CharSequence getTitle() {
		return "注册";
	}
}
