/*
 * Stores whether push binding succeeded in a private SharedPreferences file, where isEnabled and
 * setBound share one file and one key. It also reads values from the application's manifest
 * meta-data.
 */
package com.iflytek.uvoice.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 推送配置：绑定状态与清单中的 meta-data
 */
public class PushConfig {

	private static final String SP_NAME = "push_sp";
	private static final String KEY_BOUND = "push_bound";

	// 推送是否已绑定成功
	public static boolean isEnabled(Context context) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return sp.getBoolean(KEY_BOUND, false);
	}

	public static void setBound(Context context, boolean bound) {
		SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		// apply writes to disk asynchronously, but isEnabled in the same process sees the new
		// value at once from the in-memory copy.
		sp.edit().putBoolean(KEY_BOUND, bound).apply();
	}

	// 读取 AndroidManifest 中 application 下的 meta-data
	public static String getMetaValue(Context context, String key) {
		if (context == null || key == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			if (metaData != null) {
				Object value = metaData.get(key);
				// toString turns non-string meta-data, such as ints or booleans, into text; a
				// missing key or an absent meta-data Bundle gives null.
				return value != null ? value.toString() : null;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}
}
