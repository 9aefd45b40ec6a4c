package com.zalrino.books.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.zalrino.books.AppHost;
import com.zalrino.books.activitys.BookActivity;

import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationAlarmReceiverTest {
	private final TimeZone zone = TimeZone.getDefault();

	@Before
	public void setUp() throws Exception {
		AppHost.server();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** Broadcasts the reminder action with the local clock at hh:30; returns the notification posted. */
	private static Notification remindAt(int hour) {
		long now = System.currentTimeMillis() % 86400000L;
		TimeZone.setDefault(new SimpleTimeZone((int) ((hour * 60 + 30) * 60000L - now), "reminder"));
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(NotificationAlarmReceiver.NOTIFICATION_ALARM_RECEIVER));
		shadowOf(Looper.getMainLooper()).idle();
		NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(0);
	}

	/** The manifest's receiver posts the reminder, whose tap opens the book. */
	@Test
	public void broadcastPostsReminder() throws Exception {
		Notification n = remindAt(7);
		assertEquals("早读贴士", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("现在是早读时间哦", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(BookActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	/** Up to 12:59 it is the morning reminder, from 13:00 the evening one. */
	@Test
	public void morningUntilOneOClockThenEvening() throws Exception {
		assertEquals("早读贴士", remindAt(12).extras.getString(Notification.EXTRA_TITLE));
		Notification evening = remindAt(13);
		assertEquals("晚读贴士", evening.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("现在是晚读时间哦", evening.extras.getString(Notification.EXTRA_TEXT));
	}
}
