package com.zalrino.books.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.zalrino.books.AppHost;
import com.zalrino.books.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {
	@Before
	public void setUp() throws Exception {
		AppHost.server();
	}

	/** A fresh install shows the splash, offers the server's newer version, and Cancel goes on to the guide. */
	@Test
	public void freshInstallOffersUpdateThenReachesGuide() throws Exception {
		Robolectric.buildActivity(LaunchActivity.class).setup();
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null);
		Dialog update = ShadowDialog.getLatestDialog();
		String description = ((EditText) update.findViewById(R.id.updateapp_tv)).getText().toString();
		assertTrue(description, description.startsWith("更新版本:V1.1"));
		assertEquals(View.VISIBLE, update.findViewById(R.id.button_game).getVisibility());
		update.findViewById(R.id.button_game).performClick();
		assertTrue(AppHost.follow() instanceof Introductory_Pages_Activity);
	}
}
