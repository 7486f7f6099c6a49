/*
 * Base page for a phone-number registration form: it inflates the register layout, binds the
 * phone, SMS code and password fields and the two buttons, and leaves initViews, showMessage and
 * onRegisterClicked to subclasses. Tapping send validates the phone number, replaces any pending
 * request with a new SMS-code request carrying countryCode, and shows a loading dialog. The
 * response callback dismisses the dialog and, on success, starts a 60-second countdown whose Timer
 * ticks post through messageHandler to relabel the button. A failure, or reaching zero, restores
 * the button. The getters toast and return null on invalid input.
 */
package com.iflytek.uvoice.user;

import android.content.DialogInterface;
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
import com.iflytek.network.http.HttpCallback;
import com.iflytek.network.http.HttpResponse2;
import com.iflytek.uvoice.http.user.UserSendSmsRequest;
import com.iflytek.uvoice.util.InputFilterHelper;

import java.util.Timer;
import java.util.TimerTask;

public abstract class SmsCodeBaseFragment extends AnimationPageBase implements
		View.OnClickListener {
	protected EditText phoneEdit;
	protected EditText smsCodeEdit;
	protected TextView sendSmsButton;

	// 倒计时时间
	private static final int TOTALSECOND = 60;
	/**
	 * Seconds left in the running countdown; startCountdown resets it to TOTALSECOND and each tick
	 * lowers it by one.
	 */
	private int countdownSeconds = TOTALSECOND;
	protected Timer countDownTimer;
	private TimerTask countdownTask;
	private UserSendSmsRequest smsRequest;
	protected String countryCode = "1";

	protected EditText passwordEdit;

	protected TextView registerButton;

	public SmsCodeBaseFragment(AnimationActivity activity) {
		super(activity);
	}

	@Override
	protected View createView() {
		LayoutInflater inflater = LayoutInflater.from(activity);
		View contentView = inflater.inflate(R.layout.register_layout, null);
		phoneEdit = (EditText) contentView.findViewById(R.id.caller_edit);
		smsCodeEdit = (EditText) contentView.findViewById(R.id.smscode_edit);
		sendSmsButton = (TextView) contentView.findViewById(R.id.sendsmscode);

		passwordEdit = (EditText) contentView.findViewById(R.id.password_edit);
		InputFilterHelper.applyInputFilter(activity, passwordEdit);
		registerButton = (TextView) contentView
				.findViewById(R.id.regitserbtn);

		sendSmsButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		// Runs after every field is bound and both listeners are set, so subclasses can use them
		// here.
		initViews();
		return contentView;
	}

	public abstract void initViews();

	private void requestSmsCode(String phoneNum) {
		// Drops any earlier request so that smsRequest only tracks the newest one, which onCancel
		// and cancelSmsRequest act on.
		cancelSmsRequest();
		smsRequest = new UserSendSmsRequest(smsResponseListener, phoneNum,
				this.countryCode);
		smsRequest.send(activity);
		showLoadingDialog(-1, true, 0);
	}

	private void onSendSmsClicked() {
		String phoneNum = getPhoneNumber();
		// A null here means getPhoneNumber has already shown a toast, so no request is sent.
		if (phoneNum != null) {
			requestSmsCode(phoneNum);
			this.showMessage(phoneNum);
		}
	}

	public abstract void showMessage(String msg);

	public abstract void onRegisterClicked();

	@Override
	public void onCancel(DialogInterface dialog) {
		// Only a cancelled dialog whose tag is 0 cancels the SMS request; other tags are ignored.
		switch (((LoadingDialog) dialog).getTag()) {
		case 0:
			cancelSmsRequest();
			break;
		default:
			break;
		}
	}

	@Override
	public void onTimedOut(LoadingDialog dialog, int button) {
	}

	@Override
	public void onClick(View v) {
		if (v == registerButton) {
			onRegisterClicked();
		} else if (v == sendSmsButton) {
			onSendSmsClicked();
		}
	}

	private void cancelSmsRequest() {
		if (smsRequest != null) {
			smsRequest.cancel();
			smsRequest = null;
		}
	}

	private HttpCallback smsResponseListener = new HttpCallback() {
		@Override
		public void onResponse(HttpResponse2 response, int errcode) {
			dismissLoadingDialog();
			if (errcode == 1) {
				showToastId(R.string.network_exception_retry_later);
				return;
			}

			if (errcode == 2) {
				showToastId(R.string.network_timeout);
				return;
			}

			// Reached only when errcode is neither 1 nor 2, so the response is read as a
			// BaseResult.
			BaseResult result = (BaseResult) response;

			if (result.requestSuccess()) {
				showToastId(R.string.sendsmscode_success);
				startCountdown();
			} else {
				showToast(result.getMessage());
				// Also resets the button label and makes it tappable again; the null checks let
				// this run when no countdown was ever started.
				stopCountdown();
			}
		}
	};

	// 每秒刷新一次倒计时
	private void tickCountdown() {
		// TimerTask runs on the Timer's background thread, so the view update is posted through
		// messageHandler.
		messageHandler.post(new Runnable() {
			@Override
			public void run() {
				// With 60 the first tick shows "60s", later ticks count down to "1s", and the 61st
				// tick finds 0 and calls stopCountdown.
				if (countdownSeconds > 0) {
					sendSmsButton.setText(String.format("%ss",
							String.valueOf(countdownSeconds)));
					countdownSeconds--;
				} else if (countdownSeconds == 0) {
					stopCountdown();
				}
			}
		});

	}

	private void startCountdown() {
		// Clears any old code and blocks new requests until the countdown ends.
		smsCodeEdit.setText("");
		sendSmsButton.setClickable(false);
		countdownSeconds = TOTALSECOND;
		countDownTimer = new Timer();
		countdownTask = new TimerTask() {
			@Override
			public void run() {
				tickCountdown();
			}
		};
		// A delay of 0 gives the first tick at once, then one tick every 1000 ms.
		countDownTimer.schedule(countdownTask, 0, 1000);
	}

	private void stopCountdown() {
		sendSmsButton.setText("重新获取");
		sendSmsButton.setClickable(true);
		if (countdownTask != null) {
			countdownTask.cancel();
		}
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}

	protected String getPhoneNumber() {
		String phoneNum = phoneEdit.getText().toString().trim();
		// The trimmed text must be exactly 11 characters long; any other length shows a toast and
		// yields null.
		if (phoneNum == null || phoneNum.length() != 11) {
			this.showToastId(R.string.please_input_correct_phonenum);
			phoneNum = null;
		}
		return phoneNum;
	}

	protected String getSmsCode() {
		String randomCode = smsCodeEdit.getText().toString().trim();
		// A blank code is rejected; there is no length rule for the code.
		if (StringUtils.isBlank(randomCode)) {
			this.showToastId(R.string.please_input_correct_randomcode);
			randomCode = null;
		}
		return randomCode;
	}

	protected String getPassword() {
		String passwordSet = passwordEdit.getText().toString().trim();

		if (StringUtils.isBlank(passwordSet)) {
			this.showToastId(R.string.please_set_password);
			passwordSet = null;
		} else if (passwordSet.length() < 6) {
			this.showToastId(R.string.please_input_enough_password_set);
			passwordSet = null;
		}
		return passwordSet;
	}
}
