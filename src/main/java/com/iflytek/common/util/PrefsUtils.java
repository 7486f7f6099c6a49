/*
 * Opens the named SharedPreferences file in MODE_PRIVATE, so it is private to the calling app.
 */
package com.iflytek.common.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 配置工具
 *
 */
public class PrefsUtils {
	/**
	 * 获取preference文件
	 */
	public static SharedPreferences getSharedPreferences(Context context, String name) {
		return context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
