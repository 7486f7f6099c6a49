/*
 * Saves an authorization result (openid, token and lifetime) to private shared preferences,
 * turning the lifetime in seconds into an absolute expiry time in milliseconds.
 */
package com.iflytek.auth;

import android.content.Context;
import android.content.SharedPreferences;

public class QqTokenStore {
	/**
	 * 保存授权信息,保存时计算了过期时间
	 */
	public static void saveAuthorization(Context context, String openid,
			String token, String expires_in) {

		SharedPreferences preferences = context.getSharedPreferences(
				"qq_authorize_config.xml", Context.MODE_PRIVATE);
		preferences
				.edit()
				.putString("openid", openid)
				.putString("accesstoken", token)
				.putLong("expiresin",
						System.currentTimeMillis() + Long.parseLong(expires_in)
								* 1000L).commit();
	}

	public static void save(Context context, String openid, String token,
			String expires_in) {
		saveAuthorization(context, openid, token, expires_in);
	}

}
