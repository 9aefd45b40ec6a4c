/*
 * Shared steps for the account screen tests. newPhone() and register() create an account on the
 * server with the Register screen's request. openLogin() walks a fresh install from launch through
 * the update offer and the guide to Login. openShelf() chains these into a logged-in shelf. Screen
 * changes go through AppHost.follow(), so each step returns the activity it reaches.
 */
package com.zalrino.books.activitys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.zalrino.books.AppHost;
import com.zalrino.books.R;
import com.zalrino.books.util.Configure;
import com.zalrino.books.util.Http_Post;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Steps of the account screens shared by their tests: a new user's way to Login, a tap, the latest toast. */
final class AccountSteps {
	private static final Random RANDOM = new Random();

	private AccountSteps() {
	}

	/** An unused 11-digit mobile number. */
	static String newPhone() {
		// Zero-padded to eight digits after 139, so the number is always 11 digits: a draw of 42
		// gives 13900000042.
		return "139" + String.format("%08d", RANDOM.nextInt(100000000));
	}

	/** Registers an account on the server with the request the Register screen sends. */
	static void register(String name, String password) throws Exception {
		JSONObject data = new JSONObject().put("UserName", name).put("Password", password).put("Email", "")
				.put("Phone", "").put("SchoolID", "").put("AppID", Configure.LOGINAPPID);
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("type", "Register"));
		form.add(new BasicNameValuePair("GUID", "123456"));
		form.add(new BasicNameValuePair("Data", data.toString()));
		String reply = Http_Post.getPost(form, Configure.USERLOGINURL);
		// Fails the test with the raw reply whenever the server reports no success.
		if (!new JSONObject(reply).getBoolean("Success")) {
			throw new AssertionError(reply);
		}
	}

	/** A fresh install's way to Login: the update offer declined, the guide's last dot tapped, then its button. */
	static LoginActivity openLogin() throws Exception {
		AppHost.server();
		AppHost.launch();
		// Declines the update offer, so the launch goes on to the guide.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_game).performClick();
		Introductory_Pages_Activity guide = AppHost.follow();
		RadioGroup dots = (RadioGroup) guide.findViewById(R.id.dotGroupButton);
		// Clicks the guide's last page dot before its start button is pressed.
		dots.getChildAt(dots.getChildCount() - 1).performClick();
		guide.findViewById(R.id.immediately_experience_bt).performClick();
		return AppHost.follow();
	}

	/** Logs in on the Login screen and returns the screen it opens. */
	static <T extends Activity> T logIn(LoginActivity login, String name, String password) throws Exception {
		((TextView) login.findViewById(R.id.login_account_et)).setText(name);
		((TextView) login.findViewById(R.id.password_et)).setText(password);
		// The caller's type parameter names the expected screen; a different activity fails with
		// ClassCastException where the result is assigned.
		login.findViewById(R.id.login_bt).performClick();
		return AppHost.follow();
	}

	/** A new account by phone, logged in, its first edition chosen: the shelf. */
	static CoursesActivity openShelf(String phone) throws Exception {
		register(phone, "secret1");
		EditionActivity edition = logIn(openLogin(), phone, "secret1");
		final GridView grid = (GridView) edition.findViewById(R.id.gridView_editions);
		// The editions arrive from the server, so the grid is polled until its adapter holds at
		// least one.
		AppHost.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		// Robolectric does not lay out the grid by itself; populating it creates the child views
		// that getChildAt reads.
		shadowOf(grid).populateItems();
		grid.getChildAt(0).findViewById(R.id.button_edition).performClick();
		return AppHost.follow();
	}

	/** A finger's tap: down, then up. */
	static void tap(View view) {
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
		// The up event follows the down 50 ms later at the same point (1, 1), so the two together
		// count as a short tap.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
	}

	/** Waits until the latest toast holds the text. */
	static void waitForToast(final String text) throws Exception {
		// Matches a substring of the latest toast only, so an earlier toast with the text does not
		// count.
		AppHost.waitFor(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(text));
	}
}
