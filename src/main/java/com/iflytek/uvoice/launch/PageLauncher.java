/*
 * Starts SceneSelectActivity with the int extra "scene type" set to 1 from any context, and
 * ignores a null context.
 */
package com.iflytek.uvoice.launch;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.iflytek.uvoice.res.scene.SceneSelectActivity;

/**
 * 打开制作入口（场景选择页）
 */
public class PageLauncher {

	public static void launch(Context context) {
		if (context == null) {
			return;
		}
		Intent intent = new Intent(context, SceneSelectActivity.class);
		intent.putExtra("scene type", 1);
		// Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
		// context, such as an Application.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
