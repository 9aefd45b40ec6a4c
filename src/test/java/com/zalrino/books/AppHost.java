package com.zalrino.books;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

import com.zalrino.books.activitys.LaunchActivity;

import server.Server;

/** Runs the app in Robolectric against the server stand-in, started once in-process. */
public final class AppHost {
	private static Server server;

	private AppHost() {
	}

	/** Starts the server stand-in on a free port and points the app's setting at it. */
	public static synchronized Server server() throws Exception {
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

	/**
	 * Starts the app as the launcher does, on a fast network: the splash waits until the version
	 * check has answered, then plays out (held frames keep the clock from running ahead of it).
	 */
	public static LaunchActivity launch() throws Exception {
		ShadowChoreographer.setPaused(true);
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		long end = System.currentTimeMillis() + 20000;
		boolean checking = true;
		while (checking) {
			checking = false;
			Thread[] threads = new Thread[Thread.activeCount() + 16];
			for (int i = Thread.enumerate(threads) - 1; i >= 0; i--) {
				checking |= threads[i].getClass().getName().endsWith("LaunchActivity$CheckVersionThread");
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(10);
		}
		ShadowChoreographer.setPaused(false);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		return launch;
	}
}
