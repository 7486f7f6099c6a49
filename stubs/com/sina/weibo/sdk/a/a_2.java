/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, named by its obfuscated names), which is not present: Weibo is reported as not installed and nothing is sent. */
package com.sina.weibo.sdk.a;

import android.content.Context;

/** AuthInfo. */
public class a_2 {
	public a_2(Context context, String appKey, String redirectUrl, String scope) {
	}
}
