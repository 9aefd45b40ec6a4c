/*
 * Tests the application's push handling with the local test server running. Starting from the
 * splash enables the push agent, and its registration callback broadcasts
 * CALLBACK_RECEIVER_ACTION. Reaching the shelf then sets an alias. The message handler is also fed
 * a custom message and a notification message directly. The results are read from toasts, the
 * shadow notification manager and the next started activity.
 */
package com.zalrino.books.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;

import com.zalrino.books.AppHost;
import com.zalrino.books.R;
import com.zalrino.books.activitys.CoursesActivity;
import com.zalrino.books.activitys.LaunchActivity;
import com.zalrino.books.util.Util;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyApplicationTest {
	/**
	 * The Robolectric application; the push agent and the preferences are both obtained from it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		AppHost.server();
	}

	/** At start the splash enables push, whose register callback broadcasts; the shelf then sets the alias. */
	@Test
	public void startRegistersPushAndShelfKeepsAlias() throws Exception {
		Util.initPreferences(app);
		// A stored user and edition let the start end on the shelf, as asserted below.
		Util.saveUserDataToPreferences("pushuser", "secret1", "1");
		Util.saveEditionToPreferences(1, "人教版PEP");
		Robolectric.buildActivity(LaunchActivity.class).setup();
		PushAgent agent = PushAgent.getInstance(app);
		// The broadcast of the callback action marks registration as finished; only after it are
		// the enabled state and the id checked.
		AppHost.waitFor(() -> shadowOf(app).getBroadcastIntents().stream()
				.anyMatch(i -> MyApplication.CALLBACK_RECEIVER_ACTION.equals(i.getAction())));
		assertTrue(agent.isEnabled() && agent.getRegistrationId().length() > 0);
		// The update offer shows if the version reply beats the splash; its cancel goes on.
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null || AppHost.peekStarted() != null);
		// No started activity means the dialog came first, so its button_game is pressed to go on.
		if (AppHost.peekStarted() == null) {
			ShadowDialog.getLatestDialog().findViewById(R.id.button_game).performClick();
		}
		assertTrue(AppHost.follow() instanceof CoursesActivity);
		// The alias is set asynchronously after the shelf opens, so it is polled for.
		AppHost.waitFor(() -> agent.getAlias("hnj") != null);
		assertEquals("kingsunbook", agent.getAlias("hnj"));
	}

	/** A custom message shows as a toast; a notification message is the app's own, and its tap opens the shelf. */
	@Test
	public void pushMessagesToastOrNotifyToShelf() throws Exception {
		PushAgent agent = PushAgent.getInstance(app);
		// Messages are handed to the handler directly, with no push server involved.
		agent.getMessageHandler().handleMessage(app,
				new UMessage(new JSONObject("{\"display_type\":\"custom\",\"custom\":\"新课本上线\"}")));
		AppHost.waitFor(() -> "新课本上线".equals(ShadowToast.getTextOfLatestToast()));
		agent.getMessageHandler().handleMessage(app,
				new UMessage(new JSONObject("{\"title\":\"点读宝\",\"text\":\"今天读一页\"}")));
		NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		// get(0) relies on this notification being the first one posted in this test.
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("点读宝", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("今天读一页", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(R.drawable.icon, n.icon);
		// Sending the content intent starts the shelf, which nextStarted returns.
		n.contentIntent.send();
		assertEquals(CoursesActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
	}
}
