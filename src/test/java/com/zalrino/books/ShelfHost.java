/*
 * Prepares and reads the bookshelf screens. It signs up a user on the server and saves that user
 * in the app's preferences, so the app finds a remembered user when launched. It also controls the
 * shadow network state and reads the shelf's list rows by child position. Taps are spaced on the
 * wall clock, and waits go through AppHost.waitFor, which advances the main looper while polling.
 * returningUser() must come before launch(), since it starts the server and prepares the
 * preferences.
 */
package com.zalrino.books;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrino.books.activitys.CoursesActivity;
import com.zalrino.books.util.Configure;
import com.zalrino.books.util.Http_Post;
import com.zalrino.books.util.Util;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** The shelf screens as a returning user meets them: signed up before, the app started from its launcher. */
public final class ShelfHost {
	private static int users;
	/**
	 * Wall-clock time of the last tap() call; it starts at 0, so the first tap does not wait.
	 */
	private static long lastTap;

	private ShelfHost() {
	}

	/**
	 * A new process of the app for a user signed up on the server and remembered by the app, as after an earlier
	 * session, on Wi-Fi. Images decode only from real image files (Robolectric's default makes one up for any path).
	 */
	public static void returningUser() throws Exception {
		AppHost.server();
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		network(true);
		// nanoTime modulo 10^8 plus a counter keeps names apart within a run: 12345678 with users
		// at 0 gives shelf123456780.
		String name = "shelf" + System.nanoTime() % 100000000 + (users++);
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		form.add(new BasicNameValuePair("type", "Register"));
		form.add(new BasicNameValuePair("GUID", "test"));
		form.add(new BasicNameValuePair("Data", "{\"UserName\":\"" + name + "\",\"Password\":\"pw123456\",\"AppID\":\"1\"}"));
		String id = new org.json.JSONObject(Http_Post.getPost(form, Configure.USERLOGINURL)).getString("Data");
		// Preferences are opened on this test's application before the user is saved into them.
		Util.initPreferences(RuntimeEnvironment.getApplication());
		Util.saveUserDataToPreferences(name, "pw123456", id);
	}

	/**
	 * Starts the app from its launcher, declines the update offer and shows the screen it goes on to.
	 */
	public static <T extends Activity> T launch() throws Exception {
		AppHost.launch();
		// The latest dialog is taken as the update offer, and its button_game declines it.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_game).performClick();
		return AppHost.follow();
	}

	/** Wi-Fi on, or no network at all; with the system's sticky broadcast of the change. */
	public static void network(boolean on) {
		Context app = RuntimeEnvironment.getApplication();
		NetworkInfo info = on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null;
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
		// Sticky, so receivers registered after this call still receive the latest change.
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	/** The shelf's books in order (slots book_rl1..3 of each row that hold a course), once all are shown. */
	public static List<View> books(CoursesActivity shelf) throws Exception {
		ListView list = (ListView) shelf.findViewById(R.id.books_lv);
		List<View> books = new ArrayList<View>();
		AppHost.waitFor(() -> {
			// Rebuilt on every pass, so a partly filled list from an earlier pass never reaches
			// the result.
			books.clear();
			for (int i = 0; i < list.getChildCount(); i++) {
				for (int slot : new int[] { R.id.book_rl1, R.id.book_rl2, R.id.book_rl3 }) {
					View book = list.getChildAt(i).findViewById(slot);
					// A slot counts as a book only when its cover carries a tag_second tag; empty
					// slots are skipped.
					if (cover(book).getTag(R.id.tag_second) != null) {
						if (book.getVisibility() != View.VISIBLE) {
							// A tagged but hidden slot means the rows are still being filled, so
							// the wait goes on.
							return false;
						}
						books.add(book);
					}
				}
			}
			// At least one book must show before the wait ends.
			return !books.isEmpty();
		});
		return books;
	}

	/** A book slot's parts, the same in each slot: cover, water-wave overlay, label, download icon, pause icon. */
	public static View cover(View book) {
		// The indices here and below follow the slot layout's child order; a change there moves
		// them.
		return ((ViewGroup) book).getChildAt(0);
	}

	/** The file the cover's picture was decoded from ("" for none). */
	public static String coverFile(View book) {
		Drawable picture = cover(book).getBackground();
		String file = picture instanceof BitmapDrawable
				? shadowOf(((BitmapDrawable) picture).getBitmap()).getCreatedFromPath() : null;
		return file == null ? "" : file;
	}

	public static View wave(View book) {
		return ((ViewGroup) book).getChildAt(1);
	}

	public static String label(View book) {
		// Child 2 is a group whose first child is the label's TextView.
		return ((TextView) ((ViewGroup) ((ViewGroup) book).getChildAt(2)).getChildAt(0)).getText().toString();
	}

	public static View downloadIcon(View book) {
		return ((ViewGroup) book).getChildAt(3);
	}

	public static View pauseIcon(View book) {
		return ((ViewGroup) book).getChildAt(4);
	}

	/** Picks an edition from the shelf's edition menu. */
	public static void chooseEdition(CoursesActivity shelf, int index) throws Exception {
		shelf.findViewById(R.id.edition_tv).performClick();
		ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listView);
		// Waits for both menu rows to be laid out, since a missing child cannot be clicked.
		AppHost.waitFor(() -> items.getChildCount() == 2);
		// The index serves as both position and id.
		items.performItemClick(items.getChildAt(index), index, index);
	}

	/** Taps a view once the shelf takes taps again (it ignores taps within a second of the last one). */
	public static void tap(View view) throws Exception {
		// 1100 ms keeps a margin over the one-second guard, and the looper keeps running during
		// the wait.
		AppHost.waitFor(() -> System.currentTimeMillis() - lastTap > 1100);
		lastTap = System.currentTimeMillis();
		view.performClick();
	}

	/** Downloads a book with a tap, as the shelf does, and leaves the book it opens unshown. */
	public static void download(View book) throws Exception {
		tap(cover(book));
		// started() takes the intent off the queue without building the activity.
		started();
	}

	/** Waits for the app to start an activity and answers its intent. */
	public static Intent started() throws Exception {
		Intent[] next = new Intent[1];
		AppHost.waitFor(() -> (next[0] = AppHost.nextStarted()) != null);
		return next[0];
	}

	/** The latest showing dialog that holds a view with this id, once one shows. */
	public static Dialog dialog(int viewId) throws Exception {
		Dialog[] found = new Dialog[1];
		AppHost.waitFor(() -> {
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d.isShowing() && d.findViewById(viewId) != null) {
					// Later matches overwrite earlier ones, so the last shown dialog holding the
					// view wins.
					found[0] = d;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}
}
