/*
 * Lets the user change the password of the account whose verified phone is shown at the top.
 * createView wires the three fields to afterTextChanged, which enables the confirm button only
 * while isInputValid passes. A click then checks that the new and confirm values match and sends a
 * UserUpdatePwdRequest with a loading dialog. onResponse handles only the reply to the request
 * held in modifyRequest, and a successful reply returns RESULT_OK and finishes the activity.
 */
package com.iflytek.uvoice.user;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.aerotools.yqry.voicerecoder.R;
import com.iflytek.common.util.StringUtils;
import com.iflytek.commonactivity.AnimationActivity;
import com.iflytek.commonactivity.AnimationPageBase;
import com.iflytek.controlview.dialog.LoadingDialog;
import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.b.UserManager;
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.http.user.UserUpdatePwdRequest;
import com.iflytek.uvoice.util.InputFilterHelper;

public class ModifyPasswordPage extends AnimationPageBase implements TextWatcher, View.OnClickListener, HttpCallback
{
	private TextView accountText;
	private EditText oldPasswordEdit;
	private EditText newPasswordEdit;
	private EditText confirmPasswordEdit;
	private View confirmButton;
	/**
	 * Holds only the latest password request; releaseRequest cancels and clears it before a new
	 * one is built, so onResponse can ignore callbacks from any older request.
	 */
	private UserUpdatePwdRequest modifyRequest;

	public ModifyPasswordPage(AnimationActivity activity)
	{
		super(activity);
	}

	/**
	 * Checks only that the new and confirm values match, because blankness and length are already
	 * enforced by isInputValid before the button can be clicked; for example "abcdef" against
	 * "abcdeg" shows the mismatch toast and sends nothing.
	 */
	private void submitPasswordChange()
	{
		String oldPassword = oldPasswordEdit.getText().toString();
		String newPassword = newPasswordEdit.getText().toString();
		String confirmPassword = confirmPasswordEdit.getText().toString();
		if (!newPassword.equals(confirmPassword)) {
			showToastId(R.string.newpassword_different);
		}else {
			releaseRequest();
			modifyRequest = new UserUpdatePwdRequest(this, oldPassword, newPassword);
			modifyRequest.send(activity);
			// The loading dialog stays up until onResponse receives the reply for this same
			// request.
			showLoadingDialog(-1, false, 0);
		}
	}
	
	private void releaseRequest()
	{
		if (modifyRequest != null) {
			modifyRequest.cancel();
			modifyRequest = null;
		}
	}
	
	// all three fields must be filled with at least 6 characters
	private boolean isInputValid()
	{
		String oldPassword = oldPasswordEdit.getText().toString();
		String newPassword = newPasswordEdit.getText().toString();
		String confirmPassword = confirmPasswordEdit.getText().toString();
		if (!StringUtils.isBlank(oldPassword) && !StringUtils.isBlank(newPassword) && !StringUtils.isBlank(confirmPassword)) {
			if (oldPassword.length() >= 6 && newPassword.length() >= 6 && confirmPassword.length() >= 6) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
	}

	@Override
	public void onTimedOut(LoadingDialog dialog, int requestCode)
	{
	}

	@Override
	public void onResponse(HttpResponse2 response, int errorType)
	{
		// Compares by identity with the current request, so a reply to a cancelled or replaced
		// request is ignored and leaves the dialog untouched.
		if (response.getHttpRequest() == modifyRequest) {
			dismissLoadingDialog();
			// errorType 1 and 2 each map to a network toast; any other value is treated as a
			// server reply and cast to BaseResult.
			if (errorType == 1) {
				showToastId(R.string.network_exception_retry_later);
			}
			else if (errorType == 2) {
				showToastId(R.string.network_timeout);
			}
			else {
				BaseResult result = (BaseResult)response;
				if (result.requestSuccess()) {
					// Success reports RESULT_OK to the caller and closes the screen; a failed
					// reply shows the server's message and keeps the typed input.
					activity.setResult(Activity.RESULT_OK);
					activity.finish();
				}
				else {
					showToast(result.getMessage());
				}
			}
		}
	}
	
	@Override
	public void afterTextChanged(Editable s)
	{
		// Runs after any of the three fields changes and re-checks all of them, so the button is
		// enabled with this as its click listener only while every field has six or more
		// characters; deleting one character from a six-character field disables it again.
		if (isInputValid()) {
			confirmButton.setBackgroundResource(R.drawable.play_create_bg);
			confirmButton.setClickable(true);
			confirmButton.setOnClickListener(this);
		}
		else {
			confirmButton.setBackgroundResource(R.drawable.confirm_gray_bg);
			confirmButton.setClickable(false);
			confirmButton.setOnClickListener(null);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	protected View createView()
	{
		View view = LayoutInflater.from(activity).inflate(R.layout.modify_password_layout, null);
		accountText = (TextView)view.findViewById(R.id.caller);
		oldPasswordEdit = (EditText)view.findViewById(R.id.old_password);
		newPasswordEdit = (EditText)view.findViewById(R.id.new_password);
		confirmPasswordEdit = (EditText)view.findViewById(R.id.confirm_password);
		confirmButton = view.findViewById(R.id.confirmbtn);
		// Starts disabled with no listener; afterTextChanged is the only place that enables it.
		confirmButton.setClickable(false);
		oldPasswordEdit.addTextChangedListener(this);
		newPasswordEdit.addTextChangedListener(this);
		confirmPasswordEdit.addTextChangedListener(this);
		InputFilterHelper.applyInputFilter(activity, oldPasswordEdit);
		InputFilterHelper.applyInputFilter(activity, newPasswordEdit);
		InputFilterHelper.applyInputFilter(activity, confirmPasswordEdit);
		accountText.setText(String.format("\u8d26\u53f7\uff1a%s", UserManager.getInstance().getVerifiedPhone()));
		return view;
	}

	@Override
	public CharSequence getTitle()
	{
		return activity.getString(R.string.modify_password);
	}

	@Override
	public void onCancel(DialogInterface dialog)
	{
	}

	@Override
	public void onClick(View v)
	{
		if (v == confirmButton) {
			submitPasswordChange();
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{

	}

}
