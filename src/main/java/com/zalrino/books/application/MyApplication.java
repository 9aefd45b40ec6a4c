/*
 * Sets up crash handling and push messaging once, when the application process starts. onCreate
 * installs the crash handler first, then gets the push agent and registers four hooks on it: a
 * custom-message handler, a notification builder, a click handler for custom actions, and register
 * and unregister callbacks. Custom messages are marked as clicked and shown as a toast.
 * Notifications whose builder_id is not 1 are rebuilt with the app icon and open CoursesActivity.
 * Registering and unregistering both send the same broadcast, with no extras.
 */
package com.zalrino.books.application;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.zalrino.books.R;
import com.zalrino.books.activitys.CoursesActivity;
import com.zalrino.books.util.FormatTools;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.IUmengUnregisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.Calendar;

public class MyApplication extends Application implements Thread.UncaughtExceptionHandler{
	
    public ArrayList<Activity> activities=new ArrayList<Activity>();
	
	/**
	 * Action of the broadcast sent after registration and after unregistration; a receiver cannot
	 * tell which event happened.
	 */
	public static final String CALLBACK_RECEIVER_ACTION = "callback_receiver_action";
	
	private PushAgent mPushAgent;
	
	/**
	 * Static so other classes can reach these callbacks; they stay null until onCreate assigns
	 * them.
	 */
	public static IUmengRegisterCallback mRegisterCallback;
	public static IUmengUnregisterCallback mUnregisterCallback;
	
	@Override
	public void onCreate() {
		super.onCreate();
		// Installed before any push setup runs.
		CrashHandler crashHandler = CrashHandler.getInstance();  
        crashHandler.init(this);
        
        mPushAgent = PushAgent.getInstance(this);
		mPushAgent.setDebugMode(true);
		
		final Calendar calendar= Calendar.getInstance(); 
		String time = calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE); 
		UmengMessageHandler messageHandler = new UmengMessageHandler() {
			@Override
			public void dealWithCustomMessage(final Context context, final UMessage msg) {
				// Posting to the main looper lets the Toast be shown whichever thread calls this
				// handler.
				new Handler(getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						// The message is recorded as clicked as soon as it arrives, before the
						// toast shows msg.custom.
						UTrack.getInstance(getApplicationContext()).trackMsgClick(msg);
						Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
					}
				});
			}

			//通知栏样式自定义
			@SuppressWarnings("deprecation")
			@Override
			public Notification getNotification(Context context,
					UMessage msg) {
				// builder_id picks the style: 1 keeps the SDK default, and any other value, 0
				// included, takes the custom branch.
				switch (msg.builder_id) {
				case 1:
					return super.getNotification(context, msg);
				default:
					FormatTools fts = new FormatTools();
					Notification notification = new Notification(R.drawable.icon, msg.title, System.currentTimeMillis());
					notification.defaults = Notification.DEFAULT_ALL;
					notification.when=System.currentTimeMillis();
					notification.icon=R.drawable.icon;
					notification.iconLevel=0;
					notification.largeIcon = fts.bitmapBackground2(getApplicationContext(), R.drawable.icon);
					Intent intent = new Intent(getApplicationContext(),CoursesActivity.class);
					// Request code 0 with no extras, so every such notification shares one
					// PendingIntent that opens CoursesActivity.
					PendingIntent pendingIntent= PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
					// recoverBuilder turns the notification built above into a
					// Notification.Builder, so title, text and tap intent come from the message
					// while defaults and icons are kept.
					notification = Notification.Builder.recoverBuilder(getApplicationContext(), notification).setContentTitle(msg.title).setContentText(msg.text).setContentIntent(pendingIntent).build();
					return notification;
				}
			}
		};
		mPushAgent.setMessageHandler(messageHandler);

		/**
		 * 自定义行为的回调处理
		 * */
		UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler() {
			@Override
			public void dealWithCustomAction(Context context, UMessage msg) {
				// Runs when a notification with a custom action is tapped and shows its custom
				// payload.
				Toast.makeText(context, msg.custom, Toast.LENGTH_LONG).show();
			}
		};
		mPushAgent.setNotificationClickHandler(notificationClickHandler);
		
		
		/**
		 * 发送获取device token广播
		 */
		mRegisterCallback = new IUmengRegisterCallback() {
			@Override
			public void onRegistered(String registrationId) {
				// registrationId is not put into the intent; the broadcast only signals that
				// registration finished.
				Intent intent = new Intent(CALLBACK_RECEIVER_ACTION);
				sendBroadcast(intent);
			}
		};
		mPushAgent.setRegisterCallback(mRegisterCallback);
		
		mUnregisterCallback = new IUmengUnregisterCallback() {
			@Override
			public void onUnregistered(String registrationId) {
				Intent intent = new Intent(CALLBACK_RECEIVER_ACTION);
				sendBroadcast(intent);
			}
		};
		mPushAgent.setUnregisterCallback(mUnregisterCallback);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
	}
}
