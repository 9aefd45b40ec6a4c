/*
 * Exercises the book reader end to end through BookHost. Each test downloads book 101 from a fresh
 * shelf and opens it with a chosen clip length, then drives it with taps, swipes, nudges and drawn
 * frames. The shared played list records every clip the player was asked for, so audio order is
 * checked against it. The clip lengths decide how long reading stays on each spot. Tests cover
 * page turning and releasing pictures, catalogue links, touched spots, whole-page reading with
 * pause and stop, going back to the shelf, and the game download offer.
 */
package com.zalrino.books.activitys;

import static com.zalrino.books.activitys.BookHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.zalrino.books.AppHost;
import com.zalrino.books.R;
import com.zalrino.books.beans.GameData;
import com.zalrino.books.dao.GameDataProcess;
import com.zalrino.books.util.BitmapCache;
import com.zalrino.books.util.DatabaseUtil;
import com.zalrino.books.util.DialogBox;
import com.zalrino.books.util.Util;
import com.zalrino.books.widgets.JazzyViewPager;
import com.zalrino.books.widgets.PageLayout;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Reading book 101 once the shelf has downloaded it; a screen of 800 x 1280 px, so pictures show at their own size. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h1280dp-mdpi")
public class BookActivityTest {

	/** Opens on the catalogue; a swipe slides the next page over the resting one; pages two away drop their pictures. */
	@Test
	public void swipesTurnPagesAndFarPagesReleaseTheirPictures() throws Exception {
		// 1000 ms clips keep audio short; this test never reads aloud.
		BookActivity book = open(1000);
		JazzyViewPager pager = pager(book);
		assertEquals(0, pager.getCurrentItem());
		// The catalogue plus two content pages, at positions 0 to 2.
		assertEquals(3, pager.getAdapter().getCount());
		Bitmap first = picture(pager, 0);
		// The page background is the very bitmap the cache holds for that file at scale 1f, not an
		// equal copy.
		assertSame(BitmapCache.getInstance().getBitmap(file("page001/bg.jpg"), 1f), first);

		// Mid-drag, page 0's translation equals the pager's scroll, which cancels it so the
		// resting page stays put. Page 1, untranslated, scrolls in over it.
		long t = drag(book);
		assertTrue(pager.getScrollX() > 0);
		assertEquals(pager.getScrollX(), (int) pager.findViewFromObject(0).getTranslationX());
		assertEquals(0, (int) pager.findViewFromObject(1).getTranslationX());
		release(book, t);
		settle(book, 1);
		assertSame(BitmapCache.getInstance().getBitmap(file("page002/bg.jpg"), 1f), picture(pager, 1));
		// On position 1, page 0 is only one away and keeps its bitmap.
		assertFalse(first.isRecycled());

		swipe(book);
		assertSame(BitmapCache.getInstance().getBitmap(file("page003/bg.jpg"), 1f), picture(pager, 2));
		// After the second swipe, position 0 is two away: the pager holds no view for it and its
		// bitmap has been recycled.
		assertNull(pager.findViewFromObject(0));
		assertTrue(first.isRecycled());
	}

	/** The catalogue shows the config's headings and links where it places them; a link jumps, the catalogue button returns. */
	@Test
	public void catalogueLinkJumpsAndCatalogueButtonReturns() throws Exception {
		BookActivity book = open(1000);
		PageLayout catalogue = page(pager(book), 0);
		String[] texts = { "Unit 1 Hello!", "Let's talk", "Unit 2 Colours", "Let's learn" };
		// Expected left, top, right and bottom in px. Because the screen is mdpi, 1 dp is 1 px, so
		// these are the config's own coordinates.
		int[][] at = { { 100, 120, 660, 180 }, { 140, 200, 660, 260 }, { 100, 320, 660, 380 }, { 140, 400, 660, 460 } };
		assertEquals(4, catalogue.getChildCount());
		for (int i = 0; i < 4; i++) {
			Button b = (Button) catalogue.getChildAt(i);
			assertEquals(texts[i], b.getText().toString());
			assertArrayEquals(at[i], new int[] { b.getLeft(), b.getTop(), b.getRight(), b.getBottom() });
		}
		View catalogueButton = book.findViewById(R.id.imagebutton_catalogue);
		// The catalogue button stays hidden while the catalogue itself is shown.
		assertEquals(View.INVISIBLE, catalogueButton.getVisibility());

		// The fourth link, "Let's learn", leads to position 2.
		tap(catalogue.getChildAt(3));
		settle(book, 2);
		assertEquals(View.VISIBLE, catalogueButton.getVisibility());
		tap(catalogueButton);
		// The test ends once the pager rests back on the catalogue.
		settle(book, 0);
	}

	/** Touching a spot moves the red box onto it and plays its clip; touching another switches to that one. */
	@Test
	public void touchedSpotGetsRedBoxAndPlaysItsClip() throws Exception {
		// Ten-minute clips keep the first spot's clip playing while the second spot is tapped, so
		// the switch is seen mid-play.
		BookActivity book = open(600000);
		swipe(book);
		final PageLayout page = page(pager(book), 1);
		// Spots are the page's first two children, on the book's second page.
		for (int spot = 0; spot < 2; spot++) {
			final View button = page.getChildAt(spot);
			tap(button);
			// The box is drawn with float coordinates, so it is rounded before comparing it with
			// the button's integer bounds.
			AppHost.waitFor(() -> {
				RectF box = redBox(page);
				return box != null && Math.round(box.left) == button.getLeft() && Math.round(box.top) == button.getTop()
						&& Math.round(box.right) == button.getRight() && Math.round(box.bottom) == button.getBottom();
			});
			assertEquals(clip("page002/s0" + (spot + 1) + ".mp3"), shadowOf(Util.mediaPlayer).getDataSource());
			assertTrue(Util.mediaPlayer.isPlaying());
		}
		// Exactly two requests were made: touching the second spot started only its own clip.
		assertEquals(Arrays.asList(clip("page002/s01.mp3"), clip("page002/s02.mp3")), played);
	}

	/** Reading the whole page plays its spots in order, turns the page, reads that one and stops at the end of the book. */
	@Test
	public void readWholePagePlaysSpotsInOrderAcrossPages() throws Exception {
		// 150 ms clips let the whole two-page sequence finish within the wait.
		BookActivity book = open(150);
		swipe(book);
		View read = book.findViewById(R.id.imageButton_readfulltext);
		tap(read);
		// Frames are drawn on each poll because the page turn only advances on draws. Reading has
		// ended when four clips have played and the button shows its idle picture again.
		frames(book, () -> played.size() == 4 && resId(read) == R.drawable.read_repeat);
		assertEquals(Arrays.asList(clip("page002/s01.mp3"), clip("page002/s02.mp3"), clip("page003/s01.mp3"),
				clip("page003/s02.mp3")), played);
		// Reading stops on the last page, position 2, without trying to go further.
		assertEquals(2, pager(book).getCurrentItem());
	}

	/** A tap on the button stops the reading and a second one goes on from the spot it stopped at; a swipe stops it too. */
	@Test
	public void tapPausesReadingAndSwipeStopsIt() throws Exception {
		BookActivity book = open(150);
		// Only the second spot's clip is long, so the reading is caught while it plays.
		lengths.put(clip("page002/s02.mp3"), 600000);
		swipe(book);
		View read = book.findViewById(R.id.imageButton_readfulltext);
		tap(read);
		// Two requests while playing means s01 has finished and s02 is under way.
		AppHost.waitFor(() -> played.size() == 2 && Util.mediaPlayer.isPlaying());
		assertEquals(R.drawable.read_pause, resId(read));
		tap(read);
		assertEquals(R.drawable.read_repeat, resId(read));
		assertFalse(Util.mediaPlayer.isPlaying());
		// Pausing also takes the red box off the page.
		assertNull(redBox(page(pager(book), 1)));

		tap(read);
		// The third request repeats s02: reading resumes at the paused spot, not at the next one.
		AppHost.waitFor(() -> played.size() == 3 && Util.mediaPlayer.isPlaying());
		assertEquals(clip("page002/s02.mp3"), played.get(2));
		swipe(book);
		assertEquals(R.drawable.read_repeat, resId(read));
		assertFalse(Util.mediaPlayer.isPlaying());
		// Half a second later no further clip has been requested, so the swipe stopped the
		// sequence rather than pausing it.
		pause(500);
		assertEquals(3, played.size());
	}

	/** A slight drag that keeps the page stops the reading as a pause does; reading again goes on alone from that spot. */
	@Test
	public void slightDragStopsReadingAndReadingAgainRunsOnce() throws Exception {
		BookActivity book = open(150);
		// A 1.5 s first clip is long enough to still be playing when the nudge lands.
		lengths.put(clip("page002/s01.mp3"), 1500);
		swipe(book);
		View read = book.findViewById(R.id.imageButton_readfulltext);
		tap(read);
		AppHost.waitFor(() -> played.size() == 1 && Util.mediaPlayer.isPlaying());
		nudge(book);
		// Frames are drawn until the read button is clickable again before its state is checked.
		frames(book, () -> read.isClickable());
		assertEquals(1, pager(book).getCurrentItem());
		assertEquals(R.drawable.read_repeat, resId(read));
		assertFalse(Util.mediaPlayer.isPlaying());
		tap(read);
		// The test waits for at least five requests, so any extra request shows up as a list
		// mismatch rather than a timeout.
		frames(book, () -> played.size() >= 5 && resId(read) == R.drawable.read_repeat);
		// s01 appears twice: reading again restarts the interrupted spot, then runs once through
		// to the end of page 3.
		assertEquals(Arrays.asList(clip("page002/s01.mp3"), clip("page002/s01.mp3"), clip("page002/s02.mp3"),
				clip("page003/s01.mp3"), clip("page003/s02.mp3")), played);
	}

	/** Home and Back both go back to the shelf. */
	@Test
	public void homeAndBackGoBackToShelf() throws Exception {
		BookActivity book = open(1000);
		tap(book.findViewById(R.id.imagebutton_home));
		assertTrue(book.isFinishing());
		CoursesActivity shelf = AppHost.follow();
		book = study(shelf);
		// Only ACTION_DOWN is sent; that alone finishes the reader.
		book.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(book.isFinishing());
		// Back explicitly starts the shelf, rather than only finishing the reader.
		assertEquals(CoursesActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
	}

	/** Without the book's game the game button offers it, and "download" fetches it; once installed the button opens its level map. */
	@Test
	public void gameButtonOffersDownloadThenOpensLevelMap() throws Exception {
		BookActivity book = open(1000);
		// The offer depends on the server's game answer, so the test waits for it before tapping.
		gameChecked();
		tap(book.findViewById(R.id.imagebutton_game));
		Dialog offer = DialogBox.dialog;
		assertTrue(offer.isShowing());
		tap(offer.findViewById(R.id.button_click_to_download));
		assertFalse(offer.isShowing());
		// The download counts as done once the game folder exists on external storage and the
		// database row for game 301 names that folder.
		File folder = new File(Environment.getExternalStorageDirectory(), "PointReading/resource/game/PEP3AGAME");
		GameDataProcess games = new GameDataProcess(DatabaseUtil.dbHelper);
		AppHost.waitFor(() -> folder.isDirectory() && "PEP3AGAME".equals(games.getItemsById("301").getFolderName()));

		tap(book.findViewById(R.id.imagebutton_home));
		// The book is reopened through the shelf's Study path before the game button is tried
		// again.
		book = study(AppHost.follow());
		tap(book.findViewById(R.id.imagebutton_game));
		Intent level = AppHost.nextStarted();
		assertEquals(LevelActivity.class.getName(), level.getComponent().getClassName());
		assertEquals("PEP3AGAME", ((GameData) level.getSerializableExtra("game")).getFolderName());
		// Besides the game, the level map receives book id 101 under courseid.
		assertEquals("101", level.getStringExtra("courseid"));
	}
}
