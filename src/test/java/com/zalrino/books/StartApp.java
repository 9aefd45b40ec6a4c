/*
 * A single Robolectric test that starts the server, launches the app and prints each screen it
 * reaches. It declines the update dialog when one shows, then follows the app to the next screen.
 */
package com.zalrino.books;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The start command: LaunchActivity in Robolectric against the server stand-in; prints the screens it reaches. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppHost.server();
		Activity launch = AppHost.launch();
		System.out.println("Screen: " + launch.getClass().getSimpleName());
		Dialog update = ShadowDialog.getLatestDialog();
		// Only a showing dialog is answered; otherwise follow() goes straight to the started
		// screen.
		if (update != null && update.isShowing()) {
			System.out.println("Update dialog: "
					+ ((EditText) update.findViewById(R.id.updateapp_tv)).getText() + " -> Cancel");
			update.findViewById(R.id.button_game).performClick();
		}
		Activity next = AppHost.follow();
		System.out.println("Screen reached: " + next.getClass().getSimpleName());
	}
}
