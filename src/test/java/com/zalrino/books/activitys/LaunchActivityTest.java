/*
 * Checks the launch activity's update handling against the stub server. An update is offered only
 * when the server's version is newer than the installed versionName, compared part by part. The
 * update flow runs through the mobile-data prompt, then the download with progress, the MD5 check,
 * the download report, unzipping and the install intent. setUp keeps the Server so the test can
 * read its count of download reports.
 */
package com.zalrino.books.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.zalrino.books.AppHost;
import com.zalrino.books.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
	private Server server;

	@Before
	public void setUp() throws Exception {
		// Kept to read the download-report count in updateDownloadsAndInstallsTheApk.
		server = AppHost.server();
	}

	/** A fresh install shows the splash, offers the server's newer version, and Cancel goes on to the guide. */
	@Test
	public void freshInstallOffersUpdateThenReachesGuide() throws Exception {
		AppHost.launch();
		Dialog update = ShadowDialog.getLatestDialog();
		String description = ((EditText) update.findViewById(R.id.updateapp_tv)).getText().toString();
		assertTrue(description, description.startsWith("更新版本:V1.1"));
		assertEquals(View.VISIBLE, update.findViewById(R.id.button_game).getVisibility());
		update.findViewById(R.id.button_game).performClick();
		assertTrue(AppHost.follow() instanceof Introductory_Pages_Activity);
	}

	/** The server's V1.1 is no update for an installed 1.1: no offer, straight on to the guide. */
	@Test
	public void sameVersionIsNotOffered() throws Exception {
		// The installed versionName is changed before launch, since the version check reads it at
		// start.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.zalrino.books").versionName = "1.1";
		AppHost.launch();
		assertNull(ShadowDialog.getLatestDialog());
		assertTrue(AppHost.follow() instanceof Introductory_Pages_Activity);
	}

	/** Versions compare part by part: the server's V1.1 is newer than an installed 1.0.9, so it is offered. */
	@Test
	public void olderThreePartVersionIsOffered() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo("com.zalrino.books").versionName = "1.0.9";
		AppHost.launch();
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.button_game).isShown());
	}

	/** Update brings the mobile-data prompt again after it was declined; past it, the update downloads the zip with progress, checks its MD5, reports the download, unzips it and asks the system to install its apk. */
	@Test
	public void updateDownloadsAndInstallsTheApk() throws Exception {
		// Mounted external storage is where the zip is saved and its apk unpacked.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		LaunchActivity launch = AppHost.launch();
		// The activity manager reports one running task with the launch activity on top.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = launch.getComponentName();
		shadowOf((ActivityManager) launch.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		// Reports so far, so the later wait can expect exactly one more.
		int reports = server.downloads("app:1");
		Dialog update = ShadowDialog.getLatestDialog();
		// This is the update button; its first press brings the mobile-data prompt.
		update.findViewById(R.id.button_study).performClick();
		Dialog prompt = ShadowDialog.getLatestDialog();
		prompt.findViewById(R.id.button_cancel).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Declining the prompt leaves the launch activity and the update dialog as they were, with
		// both buttons usable.
		assertFalse(launch.isFinishing());
		assertTrue(update.isShowing());
		assertTrue(update.findViewById(R.id.button_study).isEnabled() && update.findViewById(R.id.button_game).isEnabled());
		update.findViewById(R.id.button_study).performClick();
		// A second press shows a new prompt rather than the dismissed one.
		assertNotSame(prompt, ShadowDialog.getLatestDialog());
		ShadowDialog.getLatestDialog().findViewById(R.id.button_confirm).performClick();
		AppHost.waitFor(() -> AppHost.peekStarted() != null);
		Intent install = AppHost.nextStarted();
		assertEquals("下载更新完成", ShadowToast.getTextOfLatestToast());
		// The progress bar got a nonzero max from the download.
		assertTrue(((ProgressBar) update.findViewById(R.id.progressBar1)).getMax() > 0);
		File apk = new File(Environment.getExternalStorageDirectory(), "PointReading/zalrino_v1.1.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		// The unzipped apk is byte for byte the stub server's package.
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/content/packages/app_v1.1/zalrino_v1.1.apk")),
				Files.readAllBytes(apk.toPath()));
		// The download report reaches the server after the install intent, so the test waits for
		// it.
		AppHost.waitFor(() -> server.downloads("app:1") == reports + 1);
		assertTrue(launch.isFinishing());
	}
}
