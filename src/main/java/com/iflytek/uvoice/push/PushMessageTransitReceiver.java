/*
 * Handles the click and delete intents attached to push notifications. On a click carrying a
 * message id, it either opens StartUpClientTransitActivity plus the message's jump target when
 * UVoiceService is running, or starts SplashActivity with the message when it is not. Each such
 * click reports pushmsg_open. A delete always reports pushmsg_clear, even when the message extra
 * is missing.
 */
package com.iflytek.uvoice.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.iflytek.system.ServiceChecker;
import com.iflytek.common.util.StringUtils;
import com.iflytek.uvoice.res.SplashActivity;
import com.iflytek.uvoice.res.StartUpClientTransitActivity;
import com.iflytek.uvoice.service.UVoiceService;

/**
 * 推送消息 中转接收器
 */
public class PushMessageTransitReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String act = intent.getAction();
		// The message arrives as the Serializable extra "msg". It may be null, and the click path
		// skips a null message or one with a blank msgId without reporting anything.
		PushMessage message = (PushMessage) intent.getSerializableExtra("msg");
		if ("com.iflytek.uvoice.pushservice.action.notification.CLICK".equals(act)) {
			if (message != null && StringUtils.isNotBlank(message.msgId)) {
				// A running UVoiceService is treated as a sign the app is already started, so the
				// splash screen is skipped.
				if (isServiceRunning(context)){
					openNotificationActivity(context);
					// When the message gives no jump intent, only the transit activity is opened.
					Intent  jumpIntent = message.getJumpIntent(context);
					if(jumpIntent != null)
					   context.startActivity(jumpIntent);
				}else
					launchSplashWithMessage(context, message);
				MyPushMessageReceiver.reportPushEvent(context, "pushmsg_open", message);
			}
		} else if ("com.iflytek.uvoice.pushservice.action.notification.DELETE".equals(act)) {
			MyPushMessageReceiver.reportPushEvent(context, "pushmsg_clear", message);
		}

	}

	private boolean isServiceRunning(Context context) {
		return ServiceChecker.isServiceRunning(context.getApplicationContext(), UVoiceService.class.getName(), context.getPackageName());
	}

	public void openNotificationActivity(Context context) {
		Intent startClientIntent = new Intent(context, StartUpClientTransitActivity.class);
		// NEW_TASK is required because a receiver's context is not an Activity, and starting an
		// activity from it without this flag fails.
		startClientIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(startClientIntent);
	}

	public void launchSplashWithMessage(Context context, PushMessage message) {
		// Builds a launcher-style intent naming SplashActivity explicitly, with the message
		// carried under the key "from_msg_start_msg".
		Intent splash = new Intent(Intent.ACTION_MAIN);
		splash.addCategory(Intent.CATEGORY_LAUNCHER);
		splash.setClassName(context.getPackageName(), SplashActivity.class.getName());
		splash.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		splash.putExtra("from_msg_start_msg", message);
		context.startActivity(splash);
	}
}
