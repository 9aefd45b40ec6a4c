/*
 * Runs the app in Robolectric against an in-process server and drives it as the system would.
 * server() must come first in each test. It starts the server once per JVM and publishes its
 * address through the books.server property. On seeing a new Robolectric application, it resets
 * the app's static state and storage through newProcess(). launch() and follow() then move from
 * screen to screen, taking started intents from the shadow application, while waitFor() advances
 * the main looper against a wall-clock limit.
 */
package com.zalrino.books;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.zalrino.books.activitys.CoursesActivity;
import com.zalrino.books.activitys.LoginActivity;
import com.zalrino.books.download.DownloadThread;
import com.zalrino.books.util.DatabaseUtil;
import com.zalrino.books.util.DownloadThreadManagement;
import com.zalrino.books.util.JsonOperation;
import com.zalrino.books.util.NetWorkHelper;
import com.zalrino.books.util.Session;
import com.zalrino.books.util.Util;
import com.zalrino.books.util.ZipExtractorList;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowChoreographer;

import com.zalrino.books.activitys.LaunchActivity;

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
		// Done on every call, not only the first, because each test begins with the card removed.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		if (server == null) {
			// Port 0 asks the system for any free port; the chosen one is read back through
			// port().
			server = Server.start(0);
			System.setProperty("books.server", "http://127.0.0.1:" + server.port());
		}
		// Robolectric makes a new application per test, so comparing with the one last seen runs
		// newProcess() once per test.
		if (RuntimeEnvironment.getApplication() != process) {
			process = RuntimeEnvironment.getApplication();
			newProcess();
		}
		return server;
	}

	/**
	 * Starts each test as a new app process would: Robolectric keeps the app's static fields from test to test
	 * and gives each test another storage folder, while the app keeps that folder's path in static constants. So
	 * one storage folder serves the whole run (emptied here, with free space), the app's process-wide state is
	 * cleared, and the running task reports the activity last resumed, as the system does.
	 */
	private static void newProcess() throws Exception {
		if (server != null) {
			// Lets the server give up downloads it was holding for the previous test.
			server.releaseDownloads();
		}
		if (storage == null) {
			// Created once and reused, because the app keeps the first storage path in static
			// constants.
			storage = Files.createTempDirectory("books-sd").toFile();
		}
		// Only the children are deleted, so the folder itself stays where the app's constants
		// point.
		for (File f : storage.listFiles()) {
			Util.RecursionDeleteFile(f);
		}
		ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 100000 blocks, with 50000 free and 50000 available, for this folder, so
		// free-space checks find room.
		ShadowStatFs.registerStats(storage, 100000, 50000, 50000);
		// Closed and dropped so the next database is opened on this test's application.
		if (DatabaseUtil.dbHelper != null) {
			DatabaseUtil.dbHelper.close();
			DatabaseUtil.dbHelper = null;
		}
		setStatic(Util.class, "preferences", null);
		Util.mediaPlayer = null;
		Session.getSession().cleanUpSession();
		DownloadThreadManagement.getDownloadThreadManagement().cleanUpSession();
		ZipExtractorList.zel = null;
		NetWorkHelper.isdownload = false;
		setStatic(JsonOperation.class, "mHandler", null);
		CoursesActivity.monpause = false;
		CoursesActivity.isfinish = true;
		CoursesActivity.isinternet = false;
		LoginActivity.instance = null;
		DownloadThread.downloadthreadend = false;
		// Registered on each new application, because callbacks added to an earlier one belong to
		// that application.
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new TopActivity());
	}

	private static File storage;
	/** The application of the test that newProcess() last ran for (Robolectric makes one per test). */
	private static Application process;

	private static void setStatic(Class<?> type, String name, Object value) throws Exception {
		// Reflection reaches private statics such as Util's preferences and JsonOperation's
		// mHandler; a missing field throws NoSuchFieldException.
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, value);
	}

	/** Keeps ActivityManager.getRunningTasks() naming the resumed activity on top. */
	private static class TopActivity implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityResumed(Activity activity) {
			ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
			task.topActivity = activity.getComponentName();
			// Replaces the whole task list with one entry, so the latest resumed activity is
			// always the one reported on top.
			shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
					.setTasks(Collections.singletonList(task));
		}

		public void onActivityCreated(Activity a, Bundle b) {}
		public void onActivityStarted(Activity a) {}
		public void onActivityPaused(Activity a) {}
		public void onActivityStopped(Activity a) {}
		public void onActivitySaveInstanceState(Activity a, Bundle b) {}
		public void onActivityDestroyed(Activity a) {}
	}

	/** Runs the main looper (and its clock) until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The limit is on the wall clock, while each pass moves the looper's clock 100 ms. With at
		// least 10 ms of sleep per pass, 20 s allows at most about 2000 passes.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			// The short real sleep lets background threads, such as network requests, make
			// progress between passes.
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
		// An array holds the intent because the lambda cannot assign a local. nextStarted() also
		// takes the intent off the queue.
		waitFor(() -> (next[0] = nextStarted()) != null);
		Class<T> type = (Class<T>) Class.forName(next[0].getComponent().getClassName());
		ActivityController<T> controller = Robolectric.buildActivity(type, next[0]);
		// setup() takes the activity through create, start and resume, so it is on screen when
		// returned.
		return controller.setup().get();
	}

	/**
	 * Starts the app as the launcher does, on a fast network: the splash waits until the version
	 * check has answered, then plays out (held frames keep the clock from running ahead of it).
	 */
	public static LaunchActivity launch() throws Exception {
		// Held frames stop choreographer-driven animation from advancing while the version check
		// is still running.
		ShadowChoreographer.setPaused(true);
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		long end = System.currentTimeMillis() + 20000;
		boolean checking = true;
		while (checking) {
			checking = false;
			// Sized with 16 spare slots, so threads started between activeCount() and enumerate()
			// are still seen.
			Thread[] threads = new Thread[Thread.activeCount() + 16];
			for (int i = Thread.enumerate(threads) - 1; i >= 0; i--) {
				// Matched by class name because the thread class is nested in LaunchActivity; the
				// loop ends on the first pass that finds none.
				checking |= threads[i].getClass().getName().endsWith("LaunchActivity$CheckVersionThread");
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(10);
		}
		ShadowChoreographer.setPaused(false);
		// Lets three seconds of looper time pass after the check, so the splash plays out.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		return launch;
	}
}
