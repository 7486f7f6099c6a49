/*
 * Receives Baidu push service callbacks and logs each one. onMessage turns a pass-through message
 * into a local notification: it parses the body (or the custom content when the body is blank) as
 * JSON into a PushMessage, shows it through PushNotificationHelper if its type is supported, and
 * reports a receive event. onBind records a successful binding in PushConfig. reportPushEvent is
 * static so PushMessageTransitReceiver can report open and clear events with the same parameters.
 */
package com.iflytek.uvoice.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.baidu.android.pushservice.PushMessageReceiver;
import com.iflytek.common.util.StringUtils;
import com.iflytek.uvoice.helper.SunflowerHelper;

import java.util.HashMap;
import java.util.List;

public class MyPushMessageReceiver extends PushMessageReceiver {

	public static final String TAG = MyPushMessageReceiver.class.getSimpleName();

	/**
	 * Sends the event with title, mt and type taken from the message name, mode and type. A null
	 * message still sends the event, just with an empty map.
	 */
	public static void reportPushEvent(Context context, String event, PushMessage message) {
		HashMap<String, String> map = new HashMap<>();
		if (message != null) {
			map.put("title", message.name);
			map.put("mt", String.valueOf(message.mode));
			map.put("type", String.valueOf(message.type));
		}
		SunflowerHelper.onEvent(context, event, map);
	}

	@Override
	public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
		String responseString = "onBind errorCode=" + errorCode + " appid=" + appid + " userId=" + userId + " channelId=" + channelId
				+ " requestId=" + requestId;
		Log.d(TAG, responseString);
		if (errorCode == 0) {
			// 绑定成功
			Log.d(TAG, "绑定成功");
		}

		// The bound flag is set only when the error code is 0 and both userId and channelId are
		// non-blank. A failed bind leaves the flag as it was.
		if (errorCode == 0 && StringUtils.isNotBlank(userId) && StringUtils.isNotBlank(channelId)) {
			// 已绑定
			PushConfig.setBound(context, true);
		}
		updateContent(context, responseString);
	}

	@Override
	public void onDelTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onDelTags errorCode=" + errorCode + " sucessTags=" + sucessTags + " failTags=" + failTags + " requestId="
				+ requestId;
		Log.d(TAG, responseString);
		updateContent(context, responseString);
	}

	@Override
	public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
		String responseString = "onListTags errorCode=" + errorCode + " tags=" + tags;
		Log.d(TAG, responseString);

		updateContent(context, responseString);
	}

	/**
	 * 接收透传消息的函数
	 */
	@Override
	public void onMessage(Context context, String message, String customContentString) {
		String messageString = "透传消息 onMessage=\"" + message + "\" customContentString=" + customContentString;
		Log.d(TAG, messageString);

		// Prefers the message body. If the body is null, empty or whitespace, it uses
		// customContentString; if that is also empty, nothing is shown.
		String pushString = !StringUtils.isBlank(message) ? message : customContentString;
		if (!TextUtils.isEmpty(pushString)) {
			try {
				// Malformed JSON throws JSONException, which is caught and printed, so the
				// callback still reaches updateContent.
				JSONObject json = JSONObject.parseObject(pushString);
				if (json != null) {
					PushMessage msg = new PushMessage(json);
					// Messages of unsupported types are dropped with neither a notification nor an
					// event.
					if (msg.isSupportedType()) {
						// show posts nothing when the click intent is null, but the receive event
						// below is still reported because the return value is not checked.
						PushNotificationHelper.show(context, msg.getClickIntent(context), msg.getDeleteIntent(context), msg.name, msg.alert);
						reportPushEvent(context, "pushmsg_receive", msg);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		updateContent(context, messageString);
	}

	/**
	 * 接收通知到达的函数
	 */
	@Override
	public void onNotificationArrived(Context context, String title, String description, String customContentString) {
		String notifyString = "通知到达 onNotificationArrived  title=\"" + title + "\" description=\"" + description + "\" customContent="
				+ customContentString;
		Log.d(TAG, notifyString);

		// 自定义内容获取方式，mykey和myvalue对应通知推送时自定义内容中设置的键和值
		if (!TextUtils.isEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				// The "mykey" value is read and discarded, so this block only parses the custom
				// content. A parse error is printed and the callback continues.
				customJson = JSONObject.parseObject(customContentString);
				if (customJson.containsKey("mykey")) {
					customJson.getString("mykey");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		updateContent(context, notifyString);
	}

	/**
	 * 接收通知点击的函数
	 */
	@Override
	public void onNotificationClicked(Context context, String title, String description, String customContentString) {
		String notifyString = "通知点击 onNotificationClicked title=\"" + title + "\" description=\"" + description + "\" customContent="
				+ customContentString;
		Log.d(TAG, notifyString);

		// 自定义内容获取方式，mykey和myvalue对应通知推送时自定义内容中设置的键和值
		if (!TextUtils.isEmpty(customContentString)) {
			JSONObject customJson = null;
			try {
				// Same handling as for an arrived notification: the value is discarded, and a
				// parse error is only printed.
				customJson = JSONObject.parseObject(customContentString);
				if (customJson.containsKey("mykey")) {
					customJson.getString("mykey");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		updateContent(context, notifyString);
	}

	@Override
	public void onSetTags(Context context, int errorCode, List<String> sucessTags, List<String> failTags, String requestId) {
		String responseString = "onSetTags errorCode=" + errorCode + " sucessTags=" + sucessTags + " failTags=" + failTags + " requestId="
				+ requestId;
		Log.d(TAG, responseString);
		updateContent(context, responseString);
	}

	@Override
	public void onUnbind(Context context, int errorCode, String requestId) {
		String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
		Log.d(TAG, responseString);

		if (errorCode == 0) {
			// 解绑定成功
			Log.d(TAG, "解绑成功");
		}
		updateContent(context, responseString);
	}

	/**
	 * Writes a fixed debug line. Each callback ends by calling it.
	 */
	private void updateContent(Context context, String content) {
		Log.d(TAG, "updateContent");
	}
}
