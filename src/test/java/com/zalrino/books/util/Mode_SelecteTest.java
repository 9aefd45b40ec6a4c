/*
 * With book 101 downloaded in setUp, a tap on its cover brings up the study-or-game dialog, and
 * the tests check both paths. The dialog's new_game_iv and new_study_iv dots are set
 * asynchronously, so each check waits for them. The second test rolls back the stored version and
 * deletes a page, then checks that Study restores both before opening.
 */
package com.zalrino.books.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import com.zalrino.books.AppHost;
import com.zalrino.books.R;
import com.zalrino.books.ShelfHost;
import com.zalrino.books.activitys.BookActivity;
import com.zalrino.books.activitys.CoursesActivity;
import com.zalrino.books.activitys.LevelActivity;
import com.zalrino.books.beans.GameData;
import com.zalrino.books.dao.GameDataProcess;
import com.zalrino.books.dao.VersionProcess;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Mode_SelecteTest {
	private View book;

	@Before
	public void setUp() throws Exception {
		ShelfHost.returningUser();
		Util.saveEditionToPreferences(1, "人教版PEP");
		CoursesActivity shelf = ShelfHost.launch();
		book = ShelfHost.books(shelf).get(0);
		ShelfHost.download(book);
	}

	/** A downloaded book offers study or game: study opens the book, game downloads the game and opens its levels. */
	@Test
	public void studyOpensBookAndGameDownloadsThenOpensLevels() throws Exception {
		ShelfHost.tap(ShelfHost.cover(book));
		Dialog choice = ShelfHost.dialog(R.id.button_study);
		// The game is not downloaded yet, so its dot shows, while study is current and its dot
		// stays hidden.
		AppHost.waitFor(() -> choice.findViewById(R.id.new_game_iv).getVisibility() == View.VISIBLE);
		assertEquals(View.INVISIBLE, choice.findViewById(R.id.new_study_iv).getVisibility());
		ShelfHost.tap(choice.findViewById(R.id.button_study));
		Intent read = ShelfHost.started();
		assertEquals(BookActivity.class.getName(), read.getComponent().getClassName());
		assertEquals("101", read.getStringExtra("courseId"));

		ShelfHost.tap(ShelfHost.cover(book));
		Dialog again = ShelfHost.dialog(R.id.button_study);
		AppHost.waitFor(() -> again.findViewById(R.id.new_game_iv).getVisibility() == View.VISIBLE);
		ShelfHost.tap(again.findViewById(R.id.button_game));
		Intent play = ShelfHost.started();
		assertEquals(LevelActivity.class.getName(), play.getComponent().getClassName());
		// LevelActivity takes the course under the lowercase key courseid, unlike BookActivity's
		// courseId.
		assertEquals("101", play.getStringExtra("courseid"));
		GameData game = (GameData) play.getSerializableExtra("game");
		assertEquals("301", game.getId());
		assertEquals("PEP3AGAME", game.getFolderName());
		// The downloaded game is also stored in the database and can be looked up there.
		assertEquals("301", new GameDataProcess(DatabaseUtil.dbHelper).getgameid("3", "1").getId());
		// The game package was unpacked into its folder.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "PointReading/resource/game/PEP3AGAME/level1").isDirectory());
	}

	/** A server version newer than the one kept shows the "new" dot; Study then updates the package and opens it. */
	@Test
	public void newerVersionShowsDotAndUpdatesBeforeOpening() throws Exception {
		VersionProcess versions = new VersionProcess(DatabaseUtil.dbHelper);
		// The server offers V1.0, so V0.9 counts as older and the update dot appears.
		versions.updateVersion("101", "V0.9");
		File page = new File(Environment.getExternalStorageDirectory(), "PointReading/resource/study/PEP3A/page002/bg.jpg");
		// The delete must succeed, so the file existed. Its return after Study shows the package
		// was unpacked again, not just given a new version number.
		assertTrue(page.delete());
		ShelfHost.tap(ShelfHost.cover(book));
		Dialog choice = ShelfHost.dialog(R.id.button_study);
		AppHost.waitFor(() -> choice.findViewById(R.id.new_study_iv).getVisibility() == View.VISIBLE);
		ShelfHost.tap(choice.findViewById(R.id.button_study));
		assertEquals(BookActivity.class.getName(), ShelfHost.started().getComponent().getClassName());
		assertEquals("V1.0", versions.getVersionById("101"));
		assertTrue(page.isFile());
	}
}
