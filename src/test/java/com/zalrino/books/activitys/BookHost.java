/*
 * Test fixture for the reader. It builds a fresh shelf, taps book 101 so the app downloads and
 * opens it, then offers user-level gestures and probes. A Robolectric media-info provider records
 * each clip the app asks for into played. It answers with a length from lengths, or else the
 * default passed to open, so tests control the timing. Gestures are sent as MotionEvents through
 * the window, and frames draws the decor view on every poll because the pager's scroll only moves
 * when drawn. open must come first in each test, since it resets the static collections that later
 * checks read.
 */
package com.zalrino.books.activitys;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zalrino.books.AppHost;
import com.zalrino.books.R;
import com.zalrino.books.ShelfHost;
import com.zalrino.books.beans.CourseInfo;
import com.zalrino.books.util.DialogBox;
import com.zalrino.books.util.Mode_Selecte;
import com.zalrino.books.util.Session;
import com.zalrino.books.util.Util;
import com.zalrino.books.widgets.JazzyViewPager;
import com.zalrino.books.widgets.PageLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Book 101 downloaded from the shelf as a user does it, and the reader's screen as a user meets it. */
public final class BookHost {
	/** Clips in the order the app asked the player for them. */
	static final List<DataSource> played = new ArrayList<DataSource>();
	/** Clip lengths other than the one given to open(). */
	static final Map<DataSource, Integer> lengths = new HashMap<DataSource, Integer>();

	/**
	 * No instances; every member is static.
	 */
	private BookHost() {
	}

	/** Fresh app on the shelf of edition 1 (saved as the edition screen saves it), on Wi-Fi; pictures only from image files. */
	static CoursesActivity shelf() throws Exception {
		// Ensures the test server exists; the returned handle is not needed here.
		AppHost.server();
		// Undecodable image data now fails instead of giving a placeholder bitmap.
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		ShelfHost.network(true);
		// Clears any dialog an earlier test left in the static field, so DialogBox.dialog refers
		// only to this run's dialogs.
		DialogBox.dialog = null;
		Util.initPreferences(RuntimeEnvironment.getApplication());
		Util.saveEditionToPreferences(1, "人教版PEP");
		return Robolectric.buildActivity(CoursesActivity.class).setup().get();
	}

	/** The shelf's first cover, once the shelf shows it: book 101. */
	static View cover(CoursesActivity shelf) throws Exception {
		final ListView list = (ListView) shelf.findViewById(R.id.books_lv);
		// The list fills only after the server's reply, so the first row is polled for.
		AppHost.waitFor(() -> list.getChildCount() > 0);
		View cover = list.getChildAt(0).findViewById(R.id.imageView_cover1);
		// The cover carries its CourseInfo under tag_second. Checking the id makes a reordered
		// list fail loudly instead of opening another book.
		if (!"101".equals(((CourseInfo) cover.getTag(R.id.tag_second)).getID())) {
			throw new AssertionError("first cover is not book 101");
		}
		return cover;
	}

	/** Taps book 101 on a fresh shelf; it downloads, unpacks and opens on the screen it starts. */
	public static BookActivity open(int clipMillis) throws Exception {
		played.clear();
		lengths.clear();
		// getOrDefault falls back to clipMillis. For example, open(150) gives every clip 150 ms
		// unless a test puts another length for it.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			// Requests are recorded in order; a clip requested twice appears twice.
			played.add(source);
			return new ShadowMediaPlayer.MediaInfo(lengths.getOrDefault(source, clipMillis), 0);
		});
		cover(shelf()).performClick();
		// follow returns the activity that the click started, here the reader once the download is
		// done.
		return AppHost.follow();
	}

	/** Taps the downloaded book on a shelf, waits for the mode dialog's checks, then taps Study. */
	static BookActivity study(CoursesActivity shelf) throws Exception {
		cover(shelf).performClick();
		Dialog modes = ShelfHost.dialog(R.id.button_study);
		gameChecked();
		// 1100 ms keeps the Study click clear of the one-second gap the app enforces after the
		// cover click.
		pause(1100);
		modes.findViewById(R.id.button_study).performClick();
		return AppHost.follow();
	}

	/** Waits until the book's mode chooser has the server's answer about its game. */
	static void gameChecked() throws Exception {
		// The chooser is read from the session under the key 101_Mode_Selecte. An empty gameurl
		// counts as no answer yet.
		AppHost.waitFor(() -> !((Mode_Selecte) Session.getSession().get("101_Mode_Selecte")).gameurl.equals(""));
	}

	/** The unpacked book's file, e.g. "page002/s01.mp3". */
	static String file(String path) {
		// Paths hang off the external storage root, under the folder where the book is unpacked.
		return Environment.getExternalStorageDirectory() + "/PointReading/resource/study/PEP3A/" + path;
	}

	/**
	 * Wraps a book file as a DataSource, so it compares equal to the entries in played and to the
	 * player shadow's data source.
	 */
	static DataSource clip(String path) {
		return DataSource.toDataSource(file(path));
	}

	static JazzyViewPager pager(Activity book) {
		return (JazzyViewPager) book.findViewById(R.id.jazzyviewpager_book);
	}

	/** The page shown at a pager position, or null when the pager holds none there. */
	static PageLayout page(JazzyViewPager pager, int position) {
		// findViewFromObject is the pager's own lookup by position and gives null for positions it
		// has released.
		View page = pager.findViewFromObject(position);
		return page == null ? null : (PageLayout) page.findViewById(R.id.pagelayout_page);
	}

	/** The picture a page shows. */
	static Bitmap picture(JazzyViewPager pager, int position) {
		// The page view's background is cast to BitmapDrawable; any other drawable makes this
		// throw.
		return ((BitmapDrawable) pager.findViewFromObject(position).getBackground()).getBitmap();
	}

	/** The red box a page draws, or null when it draws none. */
	static RectF redBox(PageLayout page) {
		// A one-element array lets the anonymous canvas hand back its result.
		final RectF[] box = new RectF[1];
		// Draws onto a 1x1 bitmap through a canvas that only watches drawRoundRect; nothing needs
		// to be visible.
		page.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRoundRect(RectF rect, float rx, float ry, Paint paint) {
				// Only opaque pure red counts, and if several such rectangles are drawn the last
				// one wins.
				if (paint.getColor() == 0xffff0000) {
					box[0] = new RectF(rect);
				}
			}
		});
		return box[0];
	}

	/** Runs the looper and draws the screen as the display does (scrolling moves on when drawn), until the condition holds. */
	static void frames(Activity activity, Callable<Boolean> condition) throws Exception {
		final View root = activity.getWindow().getDecorView();
		// The canvas is sized to the decor view, allocated once and reused on every poll.
		final Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
		AppHost.waitFor(() -> {
			// Drawing happens before the check, so the condition sees the state after this frame.
			root.draw(canvas);
			return condition.call();
		});
	}

	/** Waits until the pager rests on a page (its scroll ends on the frame after it arrives). */
	static void settle(Activity book, int position) throws Exception {
		final JazzyViewPager pager = pager(book);
		final int[] still = new int[1];
		frames(book, () -> {
			// A page's resting scroll is its position times the pager width plus margin. For
			// example, an 800 px pager with no margin rests at 1600 for position 2.
			boolean there = pager.getCurrentItem() == position
					&& pager.getScrollX() == position * (pager.getWidth() + pager.getPageMargin());
			// Counts consecutive frames at rest and resets on any miss. More than two are required
			// because the scroll only ends on the frame after arriving.
			return (still[0] = there ? still[0] + 1 : 0) > 2;
		});
	}

	/** A finger tap on a view, through its window as the touch screen delivers it. */
	static void tap(View view) throws Exception {
		pause(1100); // the app ignores taps less than a second apart
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The centre of the view, in window coordinates.
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View root = view.getRootView();
		root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// The up event comes 50 ms after down, short enough to count as a tap.
		root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Runs the main thread's queued work, so the tap's effects are done before returning.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** A touch event of a gesture begun at t, the finger `left` px left of where it went down (near the page's right edge, halfway down). */
	private static void finger(Activity book, int action, long t, long at, float left) {
		JazzyViewPager pager = pager(book);
		int[] in = new int[2];
		pager.getLocationInWindow(in);
		// The finger's x is 90% across the pager minus left, and y is halfway down. t is the
		// gesture's down time and at is this event's time.
		book.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(t, at, action,
				in[0] + pager.getWidth() * 0.9f - left, in[1] + pager.getHeight() / 2f, 0));
	}

	/** Starts a swipe across the page towards the next page and holds the finger halfway; returns the gesture's start time. */
	static long drag(Activity book) {
		long t = SystemClock.uptimeMillis();
		finger(book, MotionEvent.ACTION_DOWN, t, t, 0);
		// Six moves 10 ms apart, each 10% of the width further left. On an 800 px pager that gives
		// offsets of 80, 160 and so on up to 480 px, 60% of the width.
		for (int i = 1; i <= 6; i++) {
			finger(book, MotionEvent.ACTION_MOVE, t, t + 10 * i, pager(book).getWidth() * 0.1f * i);
		}
		return t;
	}

	/** Lifts the finger of a drag; the pager goes on to the next page. */
	static void release(Activity book, long t) {
		// The finger lifts at the last drag offset, 10 ms after the last move, so the quick, long
		// drag carries the pager on.
		finger(book, MotionEvent.ACTION_UP, t, t + 70, pager(book).getWidth() * 0.6f);
	}

	/** Moves the finger a little towards the next page and back, and lifts it on the way back: the pager stays on its page. */
	static void nudge(Activity book) {
		long t = SystemClock.uptimeMillis();
		finger(book, MotionEvent.ACTION_DOWN, t, t, 0);
		// The finger goes out to 60 px and back to 30 px, so its last movement points back towards
		// the current page.
		int[] left = { 20, 40, 60, 45, 30 };
		for (int i = 0; i < left.length; i++) {
			finger(book, MotionEvent.ACTION_MOVE, t, t + 10 * (i + 1), left[i]);
		}
		// It lifts at 30 px, 10 ms after the last move, still heading back.
		finger(book, MotionEvent.ACTION_UP, t, t + 60, 30);
	}

	/** Swipes to the next page and waits until it rests there. */
	static void swipe(Activity book) throws Exception {
		// The target is taken from the current page before the gesture starts.
		int next = pager(book).getCurrentItem() + 1;
		release(book, drag(book));
		settle(book, next);
	}

	/** Lets the looper run for a while of real time, as a user pauses between taps. */
	static void pause(final long ms) throws Exception {
		// Uses wall-clock time, not uptime, so the looper really runs that long.
		final long end = System.currentTimeMillis() + ms;
		AppHost.waitFor(() -> System.currentTimeMillis() > end);
	}

	static int resId(View view) {
		// Returns the resource id the background was created from, which tells the read button's
		// pictures apart.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}
}
