/* Stand-in for the QQ SDK (com.tencent.tauth / com.tencent.connect), which is not present: every request ends as cancelled. */
package com.tencent.connect.auth;

public class QQToken {
	private final String mAppId;
	private String mAccessToken;
	private String mExpiresIn;
	private String mOpenId;

	public QQToken(String appId) {
		mAppId = appId;
	}

	public String getAppId() {
		return mAppId;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
		mExpiresIn = expiresIn;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	public String getOpenId() {
		return mOpenId;
	}
}
