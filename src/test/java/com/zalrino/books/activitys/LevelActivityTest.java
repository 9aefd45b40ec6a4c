/*
 * Tests the level map, built from a game installed through GameHost. Gallery items carry a Boolean
 * tag on the level-index image for open or locked, and "collected/required" texts per gift. A
 * level opens once the previous level has met every gift it asks for, with counts taken from gifts
 * submitted to the server for that unit. Some tests build LevelAdapter directly over made-up units
 * to check unlocking past the fifteenth level and which item is enlarged. open() and text() are
 * shared with GameActivityTest.
 */
package com.zalrino.books.activitys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;

import com.zalrino.books.AppHost;
import com.zalrino.books.GameHost;
import com.zalrino.books.R;
import com.zalrino.books.adapter.LevelAdapter;
import com.zalrino.books.beans.GiftInfo;
import com.zalrino.books.beans.UnitInfo;
import com.zalrino.books.beans.GameData;
import com.zalrino.books.util.DialogBox;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LevelActivityTest {
	@After
	public void tearDown() throws Exception {
		// Clears GameHost's shared records between tests.
		GameHost.reset();
	}

	/**
	 * The map shows the game's units with their gifts (images fetched and kept), the first level
	 * open and the next locked; a locked level or one without its folder says so, and an open one
	 * asks its config and opens the game.
	 */
	@Test
	public void mapShowsLevelsWithGiftsAndOpensAnUnlockedOne() throws Exception {
		GameData game = GameHost.installGame("map-1");
		LevelActivity map = open(game);
		final Gallery levels = map.findViewById(R.id.gallery_levels);
		// The installed game has two units, one level each.
		assertEquals(2, levels.getCount());
		final View first = levels.getAdapter().getView(0, null, levels);
		View second = levels.getAdapter().getView(1, null, levels);
		assertEquals(true, first.findViewById(R.id.imageView_level_index).getTag());
		// Nothing is collected yet, so each gift shows 0 against its ask.
		assertEquals("0/3", text(first, R.id.countgifi1_tv));
		assertEquals("0/1", text(first, R.id.countgifi3_tv));
		assertEquals(false, second.findViewById(R.id.imageView_level_index).getTag());
		assertEquals("0/4", text(second, R.id.countgifi1_tv));
		// The second unit asks for fewer gifts, so its third gift slot is hidden.
		assertEquals(View.INVISIBLE, second.findViewById(R.id.gift3_iv).getVisibility());

		// Gift images are kept under external storage, named by gift id.
		final File g2 = new File(Environment.getExternalStorageDirectory(), "PointReading/resource/game/giftimg/g2.png");
		// The image is fetched in the background, so the test waits until the slot's background is
		// decoded from the kept file.
		AppHost.waitFor(() -> fromFile(first.findViewById(R.id.gift3_iv).getBackground(), g2));
		assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/content/gifts/g2.png")), Files.readAllBytes(g2.toPath()));

		levels.performItemClick(second, 1, 1);
		assertEquals(map.getString(R.string.collect_more_gifts), ShadowToast.getTextOfLatestToast());

		// Moving the level's folder aside makes the open level lack its resources; it is moved
		// back before the last click.
		File folder = new File(Environment.getExternalStorageDirectory(), "PointReading/resource/game/PEP3AGAME/level1");
		File away = new File(folder.getParentFile(), "away");
		assertTrue(folder.renameTo(away));
		levels.performItemClick(first, 0, 0);
		assertEquals(map.getString(R.string.no_resources), ShadowToast.getTextOfLatestToast());
		assertTrue(away.renameTo(folder));

		levels.performItemClick(first, 0, 0);
		AppHost.waitFor(() -> AppHost.peekStarted() != null);
		Intent play = AppHost.nextStarted();
		assertEquals(GameActivity.class.getName(), play.getComponent().getClassName());
		// The "Unit" extra is JSON whose "Unit" field is itself a JSON string, so it is parsed
		// twice.
		JSONObject unit = new JSONObject(new JSONObject(play.getStringExtra("Unit")).getString("Unit"));
		assertEquals("1", unit.getString("unitid"));
		assertEquals(2, unit.getJSONArray("Round").length());
		assertNull(play.getStringExtra("Unitcollect"));
		assertEquals("PEP3AGAME", ((GameData) play.getSerializableExtra("game")).getFolderName());
		// Opening a game finishes the map.
		assertTrue(map.isFinishing());
	}

	/** A level opens once the level before it has collected every gift it asks for. */
	@Test
	public void levelUnlocksWhenThePreviousLevelsGiftsAreCollected() throws Exception {
		GameData game = GameHost.installGame("map-2");
		GameHost.submitGifts("1", "[{giftid:g1,giftcount:2},{giftid:g2,giftcount:1}]");
		Gallery levels = open(game).findViewById(R.id.gallery_levels);
		View first = levels.getAdapter().getView(0, null, levels);
		// 2 of 3 for g1 is short, so level 2 stays locked and the selection stays on level 1.
		assertEquals("2/3", text(first, R.id.countgifi1_tv));
		assertEquals("1/1", text(first, R.id.countgifi3_tv));
		assertEquals(false, levels.getAdapter().getView(1, null, levels).findViewById(R.id.imageView_level_index).getTag());
		assertEquals(0, levels.getSelectedItemPosition());

		// The map reads the counts when it opens, so it is opened again after the new submit.
		GameHost.submitGifts("1", "[{giftid:g1,giftcount:3},{giftid:g2,giftcount:1}]");
		levels = open(game).findViewById(R.id.gallery_levels);
		assertEquals("3/3", text(levels.getAdapter().getView(0, null, levels), R.id.countgifi1_tv));
		assertEquals(true, levels.getAdapter().getView(1, null, levels).findViewById(R.id.imageView_level_index).getTag());
		// With level 2 open, the map selects it.
		assertEquals(1, levels.getSelectedItemPosition());
	}

	/** A level whose previous level collected only one of its two gifts stays locked. */
	@Test
	public void levelStaysLockedWhenOnlyOneOfTwoGiftsIsCollected() throws Exception {
		GameData game = GameHost.installGame("map-4");
		// No g2 record at all counts as 0 of 1.
		GameHost.submitGifts("1", "[{giftid:g1,giftcount:3}]");
		Gallery levels = open(game).findViewById(R.id.gallery_levels);
		assertEquals("3/3", text(levels.getAdapter().getView(0, null, levels), R.id.countgifi1_tv));
		assertEquals(false, levels.getAdapter().getView(1, null, levels).findViewById(R.id.imageView_level_index).getTag());
	}

	/** Levels past the fifteenth show once unlocked. */
	@Test
	public void levelsPastTheFifteenthShowWhenUnlocked() throws Exception {
		// The adapter is built over 17 units, each meeting its ask; position 15 is the sixteenth
		// level.
		LevelAdapter adapter = new LevelAdapter(open(GameHost.installGame("map-5")), units(17));
		assertEquals(true, adapter.getView(15, null, null).findViewById(R.id.imageView_level_index).getTag());
	}

	/** Only the selected level is enlarged, also after the selection jumps past its neighbour. */
	@Test
	public void onlyTheSelectedLevelIsEnlarged() throws Exception {
		LevelAdapter adapter = new LevelAdapter(open(GameHost.installGame("map-6")), units(3));
		View first = adapter.getView(0, null, null).findViewById(R.id.levelbg_ll);
		int enlarged = first.getLayoutParams().width;
		// The selection jumps from 0 to 2, skipping 1.
		adapter.setSelectItem(2);
		adapter.getView(0, null, null);
		assertEquals(enlarged, adapter.getView(2, null, null).findViewById(R.id.levelbg_ll).getLayoutParams().width);
		// The view handed out earlier for position 0 was shrunk too, so the adapter updates views
		// it returned before, not only the one being built.
		assertTrue(first.getLayoutParams().width < enlarged);
	}

	/** From the map the exit dialog continues, goes to the downloaded book, or back to the shelf. */
	@Test
	public void exitDialogContinuesOrGoesToBookOrShelf() throws Exception {
		GameData game = GameHost.installGame("map-3");
		GameHost.installBook();
		LevelActivity map = open(game);
		map.findViewById(R.id.imageButton1).performClick();
		// On the map this button goes back to the shelf, unlike the game's version of the same
		// dialog.
		assertEquals("返回书架", ((Button) DialogBox.dialog.findViewById(R.id.button_to_bookshelf)).getText().toString());
		GameHost.click(DialogBox.dialog.findViewById(R.id.button_continue_game));
		// Continuing closes the dialog and clears DialogBox.dialog.
		assertNull(DialogBox.dialog);
		assertFalse(map.isFinishing());

		map.findViewById(R.id.imageButton1).performClick();
		GameHost.click(DialogBox.dialog.findViewById(R.id.button_to_study));
		GameHost.idle(100);
		Intent book = AppHost.nextStarted();
		assertEquals(BookActivity.class.getName(), book.getComponent().getClassName());
		assertEquals("101", book.getStringExtra("courseId"));
		assertEquals("301", book.getStringExtra("gameId"));

		// A new map is opened for the shelf branch.
		map = open(game);
		map.findViewById(R.id.imageButton1).performClick();
		GameHost.click(DialogBox.dialog.findViewById(R.id.button_to_bookshelf));
		GameHost.idle(100);
		assertEquals(CoursesActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
		assertTrue(map.isFinishing());
	}

	/** Opens the level map as the game download does and waits for its levels. */
	static LevelActivity open(GameData game) throws Exception {
		// GameHost.levelMap gives the intent the game download would send; setup() runs the
		// activity to resumed.
		final LevelActivity map = Robolectric.buildActivity(LevelActivity.class, GameHost.levelMap(game)).setup().get();
		AppHost.waitFor(() -> ((Gallery) map.findViewById(R.id.gallery_levels)).getAdapter() != null);
		// Lets the gallery's posted work run after the adapter is set.
		GameHost.idle(100);
		return map;
	}

	/** Units of one gift each, every one with its gift collected. */
	private static List<UnitInfo> units(int count) {
		List<UnitInfo> units = new ArrayList<UnitInfo>();
		for (int i = 1; i <= count; i++) {
			// Each unit asks for one g1 and has collected one, so each one unlocks the next.
			units.add(new UnitInfo("" + i, Arrays.asList(new GiftInfo("g1", "星星", 1, "files/gifts/g1.png")), 5, 8,
					"[{giftid:g1,giftcount:1}]"));
		}
		return units;
	}

	static String text(View parent, int id) {
		// Package-private so GameActivityTest can read texts the same way.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private static boolean fromFile(Drawable drawable, File file) {
		// True only when the background is a bitmap whose shadow records creation from exactly
		// this file's path.
		return drawable instanceof BitmapDrawable
				&& file.getPath().equals(shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromPath());
	}
}
