/*
 * Each time this receiver gets a broadcast, it posts a reminder whose title and text depend on the
 * current hour, with morning wording before 13:00 and evening wording after. The notification
 * plays the default sound and vibration. Every post uses the same id, so a new one replaces the
 * one already shown. Tapping it opens BookActivity with the extras that came with the broadcast.
 */
package com.zalrino.books.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalrino.books.R;
import com.zalrino.books.activitys.BookActivity;

import java.util.Calendar;

/***
 * 早晚读时间通知接收器
 */
public class NotificationAlarmReceiver extends BroadcastReceiver{

	public static final String NOTIFICATION_ALARM_RECEIVER = "com.zalrino.books.service.NOTIFICATION_ALARM_RECEIVER";

	private final String TAG = NotificationAlarmReceiver.class.getSimpleName();

	private String contentTitle = "早读贴士";
	private String contentText = "现在是早读时间哦";

	private String serviceName = Context.NOTIFICATION_SERVICE;
	private NotificationManager notificationManager;
	private Notification notification;
	/**
	 * Fixed id passed to notify, so repeated alarms update one notification rather than stacking
	 * several.
	 */
	private int NOTIFICATION_REF = 0;
	@Override
	public void onReceive(Context context, Intent intent) {
		
		Calendar rightNow = Calendar.getInstance();  
		int hour = rightNow.get(Calendar.HOUR_OF_DAY);  
		// HOUR_OF_DAY runs 0 to 23, so hours 0 through 12 take the morning branch. For example,
		// 12:45 gives hour 12 and is still morning, while 13:00 gives 13 and is evening.
		if (hour<=12){  
			setContentTitle("早读贴士"); 
			setContentText("现在是早读时间哦"); 
		}else{  
			setContentTitle("晚读贴士"); 
			setContentText("现在是晚读时间哦"); 
		}  
		
		notificationManager = (NotificationManager)context.getSystemService(serviceName);
		notification = new Notification(R.drawable.icon, "点读宝", System.currentTimeMillis());		
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE;
		
		Intent notificationIntent = new Intent(context, BookActivity.class);
		// Forwards every extra from the broadcast, so BookActivity gets whatever data the alarm
		// was scheduled with.
		notificationIntent.putExtras(intent);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses any existing matching PendingIntent and
		// replaces its extras with these.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// recoverBuilder keeps the icon, ticker, flags and defaults set above on the legacy
		// object. The title, text and tap action are then added on top.
		notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
		notificationManager.notify(NOTIFICATION_REF, notification);
		
		
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	public String getContentText() {
		return contentText;
	}

	public void setContentText(String contentText) {
		this.contentText = contentText;
	}

}
