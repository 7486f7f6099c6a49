/*
 * Reads the version name of any installed package through the PackageManager and returns null when
 * that package is not found.
 */
package com.iflytek.system;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * 获取软件版本号
 */
public class AppVersionUtils {

	/**
	 * 获取版本号
	 * @return 指定包的版本名称
	 */
	public static final String getAppVersionName(Context context, String pkgName) {
		String versionName = null;

		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packageInfo = packageManager.getPackageInfo(pkgName, 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// Stays null after NameNotFoundException, which is only printed and not rethrown.
		return versionName;
	}
}
