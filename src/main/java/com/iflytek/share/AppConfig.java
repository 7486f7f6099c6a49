/*
 * Process-wide mutable holders for social platform app ids, keys and the weibo redirect URL,
 * filled in by static setters; all start as empty strings.
 */
package com.iflytek.share;

/**
 * 各社交平台的应用配置
 */
public class AppConfig {

	public static String WX_APP_ID = "";
	public static String QQ_APP_ID = "";
	public static String WEIBO_APP_KEY = "";
	public static String WEIBO_REDIRECT_URL = "";
	// 分享到QQ时来源名称的后缀
	public static String titleSuffix = "";

	public static void setSinaConfig(String appKey, String appSecret, String redirectUrl) {
		WEIBO_APP_KEY = appKey;
		WEIBO_REDIRECT_URL = redirectUrl;
	}

	public static void setQqAppId(String appId) {
		QQ_APP_ID = appId;
	}

	public static void setWeixinAppId(String appId, String appSecret) {
		WX_APP_ID = appId;
	}
}
