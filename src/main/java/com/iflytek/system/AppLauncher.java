/*
 * Starts other apps through URI intents and checks whether a package is installed by scanning the
 * installed-package list; the two cancel-update strings are shared constants that no code here
 * reads.
 */
package com.iflytek.system;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import java.util.List;

public class AppLauncher {

	public static String cancelUpdateVersionTag = "cacelUpdateVersion";
	public static String cancelUpdateVersionKey = "cancelUpdateVersionKey";
	
	/**
	 * 启动微信APP
	 */
	public static void openWeChat(Context context) {
		openUri(context, "weixin://");
	}
	
	

	/**
	 * 打开Uri
	 */
	public static void openUri(Context context, String uri) {
		// Any failure, such as no app handling the URI, is swallowed, so the call silently does
		// nothing.
		try {
			Intent i = new Intent();
			// NEW_TASK lets a non-Activity context start the activity.
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setData(Uri.parse(uri));
			context.startActivity(i);
		} catch (Exception e) {
		}
	}
	
	/**
	 * 检测手机上是否安装QQ
	 */
	public static boolean isQqInstalled(Context context) {
		return isPackageInstalled(context, "com.tencent.mobileqq");
	}

	/**
	 * 检测手机上是否安装Packages
	 */
	public static boolean isPackageInstalled(Context context, String packages) {
		// Stays false unless the loop finds a match and returns true early.
		boolean result = false;

		// Flag 0 asks for basic package info only; the scan is linear with an exact,
		// case-sensitive name match.
		List<PackageInfo> packageInfos = context.getPackageManager().getInstalledPackages(0);
		if (packageInfos != null) {
			for (int i = 0; i < packageInfos.size(); i++) {
				if (packageInfos.get(i).packageName.equals(packages)) {
					return true;
				}
			}
		}

		return result;
	}


	/**
	 * 检测手机上是否安装微信
	 */
	public static boolean isWeChatInstalled(Context context) {
		return isPackageInstalled(context, "com.tencent.mm");
	}
}
