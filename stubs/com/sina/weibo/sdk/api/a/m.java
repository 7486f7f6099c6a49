/*
 * Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk, named by its obfuscated names), which is not present:
 * m.a(Context, appKey) (createWeiboAPI) gives an API that cannot register (Weibo not installed), sends nothing
 * and hands no response to a handler, so no share succeeds.
 */
package com.sina.weibo.sdk.api.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class m {
	public static f a(Context context, String appKey) {
		return new f() {
			@Override
			public boolean a() {
				return false;
			}

			@Override
			public boolean a(Intent intent, e_2.a_2 handler) {
				return false;
			}

			@Override
			public boolean a(Activity activity, i request, com.sina.weibo.sdk.a.a_2 authInfo, String token,
					com.sina.weibo.sdk.a.c_2 listener) {
				return false;
			}
		};
	}
}
