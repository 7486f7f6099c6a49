/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, named by its obfuscated names), which is not present: Weibo is reported as not installed and nothing is sent. */
package com.sina.weibo.sdk.a;

import android.os.Bundle;

/** Oauth2AccessToken: b() = the token, a(Bundle) = parse from an authorization result. */
public class b_2 {
	private final String mUid;
	private final String mToken;
	private final String mRefreshToken;
	private final long mExpiresTime;

	public b_2(String uid, String token, String refreshToken, long expiresTime) {
		mUid = uid;
		mToken = token;
		mRefreshToken = refreshToken;
		mExpiresTime = expiresTime;
	}

	public static b_2 a(Bundle bundle) {
		if (bundle == null) {
			return null;
		}
		long expiresTime = 0;
		String expiresIn = bundle.getString("expires_in");
		if (expiresIn != null && expiresIn.length() > 0 && !"0".equals(expiresIn)) {
			try {
				expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
			} catch (NumberFormatException e) {
				expiresTime = 0;
			}
		}
		return new b_2(bundle.getString("uid"), bundle.getString("access_token"), bundle.getString("refresh_token"),
				expiresTime);
	}

	public String b() {
		return mToken;
	}

	public String getUid() {
		return mUid;
	}

	public String getRefreshToken() {
		return mRefreshToken;
	}

	public long getExpiresTime() {
		return mExpiresTime;
	}
}
