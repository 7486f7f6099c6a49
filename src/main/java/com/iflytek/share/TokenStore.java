/*
 * Persists only the access token string in a private SharedPreferences file and rebuilds a token
 * object from it on load.
 */
package com.iflytek.share;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.sina.weibo.sdk.a.b_2;

/**
 * 保存新浪微博的授权信息
 */
public class TokenStore {

	private static final String PREFS_NAME = "sina_weibo_token";
	private static final String KEY_ACCESS_TOKEN = "access_token";

	/**
	 * @return 没有保存过时返回null
	 */
	public static b_2 load(Context context) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		String token = preferences.getString(KEY_ACCESS_TOKEN, null);
		// A missing value and an empty stored value both count as never saved.
		if (TextUtils.isEmpty(token)) {
			return null;
		}
		Bundle bundle = new Bundle();
		// The token goes into a Bundle under the same key used for storage before b_2.a is called.
		bundle.putString(KEY_ACCESS_TOKEN, token);
		return b_2.a(bundle);
	}

	public static void save(Context context, b_2 token) {
		if (token == null) {
			return;
		}
		// commit writes synchronously on the calling thread; a null token leaves any stored value
		// untouched.
		context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
				.putString(KEY_ACCESS_TOKEN, token.b()).commit();
	}
}
