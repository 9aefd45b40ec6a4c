/*
 * Checks that ScreenShot saves the current screen at half size into its fixed Screen.png path,
 * even when a file is already there.
 */
package com.zalrino.books.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.zalrino.books.AppHost;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class ScreenShotTest {
	/** A 2560x1504 screen is halved (the smaller of the rounded ratios to 1000x620) into PointReading/ScreenImages/Screen.png, replacing the last one. */
	@Test
	@Config(qualifiers = "w1280dp-h752dp-xhdpi")
	public void screenSavedAsHalfSizePng() throws Exception {
		AppHost.server();
		File shot = new File(ScreenShot.screenshotPath);
		assertTrue(shot.getPath(), shot.getPath().endsWith("/PointReading/ScreenImages/Screen.png"));
		shot.getParentFile().mkdirs();
		// A one-byte file already sits at the path before the shot is taken.
		java.nio.file.Files.write(shot.toPath(), new byte[] {1});
		ScreenShot.takeScreenShot(Robolectric.setupActivity(Activity.class));
		Bitmap saved = ScreenShot.getbitmap();
		// 2560/2 = 1280 and 1504/2 = 752, so the saved bitmap is exactly half the screen.
		assertEquals(1280, saved.getWidth());
		assertEquals(752, saved.getHeight());
	}
}
