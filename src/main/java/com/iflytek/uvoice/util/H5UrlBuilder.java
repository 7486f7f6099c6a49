/*
 * Builds an H5 page address by appending the app version, an Android platform marker and the
 * channel name as query parameters to the given address. It returns null when the input is blank.
 */
package com.iflytek.uvoice.util;

import android.content.Context;

import com.iflytek.system.AppVersionUtils;
import com.iflytek.common.util.StringUtils;
import com.iflytek.domain.b.AppConstants;

// H5地址生成器
public class H5UrlBuilder {
	// android平台信息
	private static final String parOS_android = "&os=Android";
	// 渠道前缀
	private static final String parChannel_Prefix = "&channel=";

	// 拼接H5地址
	public static String buildUrl(String inUrl, Context context) {
		String outUrl = null;
		if (StringUtils.isNotBlank(inUrl)) {
			// For the input page, the result is page?version=V&os=Android&channel=C, where V is
			// the installed version name and C is AppConstants.channelName; the query always
			// starts with a new '?'.
			StringBuilder sb = new StringBuilder(inUrl);
			// 版本
			sb.append("?version="
					+ AppVersionUtils.getAppVersionName(context,
							context.getPackageName()));
			// 点明是android平台
			sb.append(parOS_android);
			// 渠道信息
			sb.append(parChannel_Prefix + AppConstants.channelName);

			outUrl = sb.toString();
		}

		return outUrl;
	}
}
