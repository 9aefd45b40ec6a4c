package com.zalrino.books;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import server.Server;

/** Runs the app in Robolectric against the server stand-in, started once in-process. */
public final class AppHost {
	private static Server server;

	private AppHost() {
	}

	/**
	 * Starts the server stand-in on a free port and points the app's setting at it; mounts the SD
	 * card, as on a device (the host starts each test with it removed).
	 */
	public static synchronized Server server() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (server == null) {
			server = Server.start(0);
			System.setProperty("books.server", "http://127.0.0.1:" + server.port());
		}
		return server;
	}

	/** Runs the main looper (and its clock) until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(10);
		}
	}

	/** The next activity that the app started, or null. */
	public static Intent nextStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** The next activity that the app started, left in place. */
	public static Intent peekStarted() {
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
	}

	/** Waits for the app to start an activity, then builds and shows it as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T follow() throws Exception {
		final Intent[] next = new Intent[1];
		waitFor(() -> (next[0] = nextStarted()) != null);
		Class<T> type = (Class<T>) Class.forName(next[0].getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, next[0]);
		return controller.setup().get();
	}
}
