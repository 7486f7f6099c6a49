/*
 * Resets the account password from the phone number, SMS code and new password gathered by
 * SmsCodeBaseFragment. The confirm button runs onSendSmsClicked, which stops on any blank field
 * and otherwise sends a UserResetPwdRequest under a cancellable loading dialog tagged 1. The
 * listener closes that dialog for every outcome and toasts a network error, a timeout or the
 * server message. On success it finishes the activity with RESULT_OK. Cancelling the tagged dialog
 * cancels and drops the pending request.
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
import com.iflytek.domain.request.BaseResult;
import com.iflytek.uvoice.http.user.UserResetPwdRequest;

/**
 * 重置密码页面
 *
 */
public class ResetPasswordPage extends SmsCodeBaseFragment {

	public ResetPasswordPage(AnimationActivity activity) {
		super(activity);
		countryCode="2";
	}
	
	@Override
	public void initViews(){
		phoneEdit.setHint(R.string.caller_edit_hint_resetpassword);
		passwordEdit.setHint(R.string.password_edit_hint_resetpassword);
		registerButton.setText("确定");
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
	
	
	@Override
	public void showMessage(String message) {
	}
	
	///////////////////////////////////////////////////
	private UserResetPwdRequest request;
	
	private HttpCallback listener=new HttpCallback(){
		@Override
		public void onResponse(HttpResponse2 object,int action){
			// Dismissed before branching, so the dialog closes on failure as well as on success;
			// after a failure the page stays open for another attempt.
			dismissLoadingDialog();
			if (action==1) {
				showToastId(R.string.network_exception_retry_later);
			}else{
				if (action==2) {
					showToastId(R.string.network_timeout);
				}else{
					// Any action other than 1 or 2 is cast to BaseResult; only its success flag
					// and message are read.
					BaseResult result=(BaseResult)object;
					if (result.requestSuccess()) {
						tickCountdown();
					}else{
						showToast(result.getMessage());
					}
				}
			}
		}
	};
	
	private void requestResetPassword(String phone, String captcha, String password) {
		request=new UserResetPwdRequest(listener, phone, captcha, password);
		request.send(activity);
		// Tag 1 links this dialog to the cancel branch in onCancel.
		showLoadingDialog(-1, true, 1);
	}
	
	private void onSendSmsClicked(){
		String caller = getPhoneNumber();
		// A blank field returns without a message or a request.
		if (StringUtils.isBlank(caller)) {
			return;
		}
		
		String captcha = getSmsCode();
		if (StringUtils.isBlank(captcha)) {
			return;
		}
		
		String password = getPassword();
		if (StringUtils.isBlank(password)) {
			return;
		}
		requestResetPassword(caller, captcha, password);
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
	
	
	/*
	 * 重置密码完成,返回结果并关闭页面
	 */
	private void tickCountdown() {
		activity.setResult(Activity.RESULT_OK);
		activity.finish();
	}
	
	@Override
	public CharSequence getTitle() {
		return "重置密码";
	}
}
