/* Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, named by its obfuscated names), which is not present: Weibo is reported as not installed and nothing is sent. */
package com.sina.weibo.sdk.api.a;

import android.app.Activity;
import android.content.Intent;

/** IWeiboShareAPI: a() = registerApp, a(Intent, handler) = handleWeiboResponse, a(Activity, ...) = sendRequest. */
public interface f {
	boolean a();

	boolean a(Intent intent, e_2.a_2 handler);

	boolean a(Activity activity, i request, com.sina.weibo.sdk.a.a_2 authInfo, String token,
			com.sina.weibo.sdk.a.c_2 listener);
}
