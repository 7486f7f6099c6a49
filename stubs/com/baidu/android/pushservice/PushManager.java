/*
 * Stand-in for the Baidu push SDK (com.baidu.android.pushservice), which is not present: push is never started,
 * so no bind and no message reach the app's PushMessageReceiver.
 */
package com.baidu.android.pushservice;

import android.content.Context;

public class PushManager {
	public static void startWork(Context context, int loginType, String apiKey) {
	}

	public static void enableLbs(Context context) {
	}
}
