/*
 * Reads connectivity and carrier state from system services. Every method accepts a null context
 * and returns a neutral value (false, -1 or "") when the service or its data is unavailable.
 */
package com.iflytek.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态工具
 *
 */
public class NetworkUtils {

	/**
	 * 网络是否可用
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// True only when an active network exists and is connected, not merely connecting.
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络类型(ConnectivityManager.TYPE_*)，无网络时返回 -1
	 */
	public static int getNetworkType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null ? info.getType() : -1;
	}

	/**
	 * 运营商(MCC+MNC)，取不到时返回空串
	 */
	public static String getNetworkOperator(Context context) {
		if (context == null) {
			return "";
		}
		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String operator = tm != null ? tm.getNetworkOperator() : null;
			// Yields the operator string the telephony service reports, or "" if the service is
			// missing, returns null or throws.
			return operator != null ? operator : "";
		} catch (Exception e) {
			return "";
		}
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		if (context == null) {
			return null;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			return cm != null ? cm.getActiveNetworkInfo() : null;
		} catch (Exception e) {
			return null;
		}
	}
}
