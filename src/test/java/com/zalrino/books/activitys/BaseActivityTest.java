/*
 * Drives Back presses on real activities and checks the app's two exit paths. A first press shows
 * a warning toast and leaves the screen open. When there is a recent login, a second press logs
 * out on the server and finishes every activity the application tracks. With a login over an hour
 * old, or none, the second press exits without telling the server. Each test uses a fresh phone
 * number from AccountSteps, so the server's online check reflects only that account.
 */
package com.zalrino.books.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import com.zalrino.books.AppHost;
import com.zalrino.books.application.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	/**
	 * Sends both halves of a press, key down then key up, so the activity gets what a hardware
	 * Back key delivers whichever half it reacts to.
	 */
	private static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	/** On the shelf, a first Back only warns; a second within 2 s logs out on the server and closes every screen. */
	@Test
	public void backTwiceLogsOutAndFinishesEveryScreen() throws Exception {
		Server server = AppHost.server();
		String phone = AccountSteps.newPhone();
		final CoursesActivity shelf = AccountSteps.openShelf(phone);
		assertTrue(server.online(phone));
		back(shelf);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(shelf.isFinishing());
		back(shelf);
		// The second press's effect is polled for rather than asserted at once, because the logout
		// goes through the server before the shelf finishes.
		AppHost.waitFor(() -> shelf.isFinishing());
		assertFalse(server.online(phone));
		// MyApplication keeps its own list of activities; every one of them must be finishing, not
		// just the shelf.
		for (Activity activity : ((MyApplication) RuntimeEnvironment.getApplication()).activities) {
			assertTrue(activity.toString(), activity.isFinishing());
		}
	}

	/** A login over an hour old, or none at all, exits at once without LOGOUT. */
	@Test
	public void loginOverAnHourOldExitsWithoutLogout() throws Exception {
		Server server = AppHost.server();
		String phone = AccountSteps.newPhone();
		AccountSteps.register(phone, "secret1");
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// With no login yet, two presses on a fresh login screen finish it directly.
		back(login);
		back(login);
		assertTrue(login.isFinishing());
		login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		EditionActivity edition = AccountSteps.logIn(login, phone, "secret1");
		assertTrue(server.online(phone));
		// Back-dates the stored LOGIN_TIME by 3601 seconds, one past the hour, as a string of
		// whole seconds since the epoch. This puts the next exit on the branch that skips LOGOUT.
		RuntimeEnvironment.getApplication().getSharedPreferences("zalrino_books", 0).edit()
				.putString("LOGIN_TIME", String.valueOf(System.currentTimeMillis() / 1000 - 3601)).commit();
		back(edition);
		back(edition);
		assertTrue(edition.isFinishing());
		// The account is still online on the server, which shows that no LOGOUT was sent.
		assertTrue(server.online(phone));
	}
}
