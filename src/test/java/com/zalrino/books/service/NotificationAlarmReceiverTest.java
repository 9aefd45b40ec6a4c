/*
 * Tests the reading reminders. Opening a book makes its reader schedule two daily alarms, one at
 * 07:00 and one at 19:00. Each test fires one alarm after shifting the default time zone so that
 * local time is a chosen hour, then checks the title and tap target of the notification posted
 * with id 0. The default time zone is JVM-wide state, so tearDown must restore it after every
 * test.
 */
package com.zalrino.books.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.zalrino.books.AppHost;
import com.zalrino.books.R;
import com.zalrino.books.ShelfHost;
import com.zalrino.books.activitys.BookActivity;
import com.zalrino.books.activitys.BookHost;
import com.zalrino.books.activitys.CoursesActivity;
import com.zalrino.books.beans.CourseInfo;
import com.zalrino.books.widgets.JazzyViewPager;

import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

@RunWith(RobolectricTestRunner.class)
public class NotificationAlarmReceiverTest {
	/**
	 * Taken when the test instance is built, before remindAt replaces the default zone, so
	 * tearDown can put the real zone back for later tests in the same JVM.
	 */
	private final TimeZone zone = TimeZone.getDefault();

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** Opens the downloaded book 101; returns the reminder alarms its reader set. */
	private static ScheduledAlarm[] openBook() throws Exception {
		BookHost.open(1000);
		return reminders();
	}

	/** The reminder alarms set, daily at 07:00 and at 19:00, in that order. */
	private static ScheduledAlarm[] reminders() {
		// Exactly two alarms must exist, so reopening another book has to replace the alarms
		// rather than add to them.
		List<ScheduledAlarm> set = alarms().getScheduledAlarms();
		assertEquals(2, set.size());
		// The alarms are indexed by local hour, so the order the reader scheduled them in does not
		// matter. If both alarms share one hour, the second overwrites the first and one of the
		// notNull checks fails.
		ScheduledAlarm[] byHour = new ScheduledAlarm[24];
		for (ScheduledAlarm alarm : set) {
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.triggerAtTime);
			// Each alarm must repeat daily and fall on minute 0 of its local hour.
			assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
			assertEquals(0, at.get(Calendar.MINUTE));
			byHour[at.get(Calendar.HOUR_OF_DAY)] = alarm;
		}
		assertNotNull(byHour[7]);
		assertNotNull(byHour[19]);
		return new ScheduledAlarm[] { byHour[7], byHour[19] };
	}

	private static ShadowAlarmManager alarms() {
		return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
	}

	/** Fires the reader's alarm with the local clock at hh:30; returns the notification posted. */
	private static Notification remindAt(ScheduledAlarm alarm, int hour) {
		// The milliseconds since UTC midnight, ignoring the zone.
		long now = System.currentTimeMillis() % 86400000L;
		// The raw offset is hh:30 minus the current UTC time of day, so local time becomes hh:30.
		// For example, at 03:00 UTC (10,800,000 ms) with hour 7, the offset is 27,000,000 −
		// 10,800,000 = 16,200,000 (+4:30). The offset goes negative when the target is earlier
		// than UTC. The :30 keeps the receiver's reading away from an hour boundary.
		TimeZone.setDefault(new SimpleTimeZone((int) ((hour * 60 + 30) * 60000L - now), "reminder"));
		alarms().fireAlarm(alarm);
		// The receiver's queued work runs before the notification is read.
		shadowOf(Looper.getMainLooper()).idle();
		Application app = RuntimeEnvironment.getApplication();
		NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		// Both reminders are read under id 0, so the evening post replaces the morning one in the
		// same slot.
		return shadowOf(nm).getNotification(0);
	}

	/** The reader's morning alarm posts the reminder, whose tap opens that book on its pages. */
	@Test
	public void readerAlarmPostsReminderThatOpensTheBook() throws Exception {
		Notification n = remindAt(openBook()[0], 7);
		assertEquals("早读贴士", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("现在是早读时间哦", n.extras.getString(Notification.EXTRA_TEXT));
		// Sending the tap intent must start BookActivity for the course the reminder names.
		n.contentIntent.send();
		BookActivity book = AppHost.follow();
		assertEquals("101", book.getIntent().getStringExtra("courseId"));
		JazzyViewPager pager = (JazzyViewPager) book.findViewById(R.id.jazzyviewpager_book);
		// Book 101 has three pages, and the first one shows a background.
		assertEquals(3, pager.getAdapter().getCount());
		assertNotNull(pager.findViewFromObject(0).getBackground());
	}

	/** Up to 12:59 it is the morning reminder, from 13:00 the evening one; both open the book opened last. */
	@Test
	public void morningUntilOneOClockThenEveningForTheBookOpenedLast() throws Exception {
		// 12:30 still counts as morning.
		assertEquals("早读贴士", remindAt(openBook()[0], 12).extras.getString(Notification.EXTRA_TITLE));
		CoursesActivity shelf = Robolectric.buildActivity(CoursesActivity.class).setup().get();
		View second = ShelfHost.books(shelf).get(1);
		String secondId = ((CourseInfo) ShelfHost.cover(second).getTag(R.id.tag_second)).getID();
		// Opening the second shelf book makes it the last one opened. reminders() below then
		// checks that only two alarms remain.
		ShelfHost.tap(ShelfHost.cover(second));
		AppHost.follow();
		// 13:30 is past the switch, so the evening title is used.
		Notification evening = remindAt(reminders()[1], 13);
		assertEquals("晚读贴士", evening.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("现在是晚读时间哦", evening.extras.getString(Notification.EXTRA_TEXT));
		// The reminder's saved intent points at the second book, not book 101.
		assertEquals(secondId, shadowOf(evening.contentIntent).getSavedIntent().getStringExtra("courseId"));
	}
}
