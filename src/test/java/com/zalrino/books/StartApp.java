package com.zalrino.books;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import com.zalrino.books.activitys.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start command: LaunchActivity in Robolectric against the server stand-in; prints the screens it reaches. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppHost.server();
		Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		System.out.println("Screen: " + launch.getClass().getSimpleName());
		AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != null || AppHost.peekStarted() != null);
		Dialog update = ShadowDialog.getLatestDialog();
		if (update != null && update.isShowing()) {
			System.out.println("Update dialog: "
					+ ((EditText) update.findViewById(R.id.updateapp_tv)).getText() + " -> Cancel");
			update.findViewById(R.id.button_game).performClick();
		}
		Activity next = AppHost.follow();
		System.out.println("Screen reached: " + next.getClass().getSimpleName());
	}
}
