/*
 * Builds and posts push notifications using a custom layout that shows the current time, the title
 * and the content. show is the entry point. It refuses a null click intent and always posts with
 * id 1, so each new push replaces the one before it.
 */
package com.iflytek.uvoice.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.aerotools.yqry.voicerecoder.R;

import java.text.SimpleDateFormat;
import java.util.Date;

public class PushNotificationHelper {
	
	private static Notification buildNotification(Context context, String ticker,
                                                  String title, String content,
                                                  PendingIntent contentIntent, PendingIntent deleteIntent) {
		// The custom layout fills the time, title and content views; setContent below makes it the
		// displayed view, while the standard title and text are also set on the builder.
		RemoteViews mRemoteViews = new RemoteViews(context.getPackageName(),
		R.layout.custom_notification_item_layout);
		// The time is formatted as HH:mm, for example 14:05, in the device's default time zone.
		mRemoteViews.setTextViewText(R.id.custom_notification_time,formatTime("HH:mm", System.currentTimeMillis()));
		mRemoteViews.setTextViewText(R.id.custom_notification_title,title);
		mRemoteViews.setTextViewText(R.id.custom_notification_content,content);
		// setAutoCancel removes the notification when it is tapped. The delete intent fires when
		// the user clears it, and DEFAULT_SOUND plays only the default sound.
		Notification notification = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.icon_small)
				.setTicker(ticker)
				.setWhen(System.currentTimeMillis())
				.setContentTitle(title)
				.setContentText(content)
				.setContentIntent(contentIntent)
				.setDeleteIntent(deleteIntent)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND)
				.setContent(mRemoteViews)
				.build();
		return notification;
	}

	private static String formatTime(String format, long when) {
		// A new SimpleDateFormat is created on each call, because that class is not thread-safe to
		// share.
		SimpleDateFormat formatter = new SimpleDateFormat(format);
		return formatter.format(new Date(when));
	}

	public static boolean show(Context context, PendingIntent contentIntent,PendingIntent deleteIntent,
			String caption, String message) {
		
		// Without a click intent, no notification is built and false is returned.
		if (contentIntent == null) {
			return false;
		}

		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// The caption is used as both the ticker text and the title.
		Notification notification = buildNotification(context,
				caption, caption,message, contentIntent,deleteIntent);

		// The fixed id 1 makes a newer push replace the current notification rather than stack
		// beside it.
		manager.notify(1, notification);
		return true;
	}
}
