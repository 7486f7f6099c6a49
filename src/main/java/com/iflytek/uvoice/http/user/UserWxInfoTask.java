/*
 * Repeats UserWxInfoGetRequest through PollingTask with a 1000 ms interval, and finishes once a
 * reply carries user info, which it hands to the listener.
 */
package com.iflytek.uvoice.http.user;

import com.iflytek.domain.request.BaseResult;
import com.iflytek.domain.request.BaseRequest;
import com.iflytek.uvoice.helper.pay.PollingTask;
import com.iflytek.uvoice.http.result.user.User_loginResult;

public class UserWxInfoTask extends PollingTask {

	private String code;
	public UserWxInfoTask(String code) {
		this.code = code;
		setIntervalMillis(1000L);
	}

	@Override
	public BaseRequest createRequest() {
		// A new request is built on each call, with this task passed as its HttpCallback.
		return new UserWxInfoGetRequest(this, code);
	}

	@Override
	public boolean isComplete(BaseResult result) {
		// The cast requires a User_loginResult or null. A null result or a missing userInfo
		// returns false without notifying, and onSuccess is called only when the result is
		// complete and a listener is set.
		User_loginResult r = (User_loginResult) result;
		boolean complete = false;
		if (r != null && r.userInfo != null) {
			complete = true;
		}
		if (complete && listener != null) {
			listener.onSuccess(r, this);
		}
		return complete;
	}
}
