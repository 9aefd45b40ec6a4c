// Stand-in for the Umeng push SDK's message handler: a custom message goes to dealWithCustomMessage,
// any other message becomes the notification from getNotification, posted via NotificationManager.
package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {

	private static int notificationId = 0;

	public void handleMessage(Context context, UMessage msg) {
		if ("custom".equals(msg.display_type)) {
			dealWithCustomMessage(context, msg);
		} else {
			Notification notification = getNotification(context, msg);
			NotificationManager manager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.notify(++notificationId, notification);
		}
	}

	public void dealWithCustomMessage(Context context, UMessage msg) {
		Log.i("UmengMessageHandler", "custom message: " + msg.custom);
	}

	/** Default notification: app icon, the message's title and text; a tap opens the app. */
	@SuppressWarnings("deprecation")
	public Notification getNotification(Context context, UMessage msg) {
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launch, 0);
		return new Notification.Builder(context)
				.setSmallIcon(context.getApplicationInfo().icon)
				.setTicker(msg.title)
				.setContentTitle(msg.title)
				.setContentText(msg.text)
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.build();
	}
}
