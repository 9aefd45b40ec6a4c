/*
 * Tests deleting a book from the shelf with a long press. Before each test the user is stored, the
 * edition is set so the shelf opens with books, and the first book is downloaded. Book folders are
 * checked on external storage, and book state in the database through CourseInfoProcess and
 * GameDataProcess. choice() opens the first book's dialog and waits until it is ready. The second
 * test holds the server's downloads to catch books mid-download and releases them at the end.
 */
package com.zalrino.books.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.zalrino.books.AppHost;
import com.zalrino.books.R;
import com.zalrino.books.ShelfHost;
import com.zalrino.books.activitys.BookActivity;
import com.zalrino.books.activitys.CoursesActivity;
import com.zalrino.books.beans.CourseInfo;
import com.zalrino.books.dao.CourseInfoProcess;
import com.zalrino.books.dao.GameDataProcess;
import com.zalrino.books.util.DatabaseUtil;
import com.zalrino.books.util.Util;

import java.io.File;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoursesAdapterTest {
	/**
	 * The book views on the shelf, in order; index 0 is the one downloaded in setUp.
	 */
	private List<View> books;
	/**
	 * The study and game folders of the first book, which delete must remove.
	 */
	private File study, game;

	@Before
	public void setUp() throws Exception {
		ShelfHost.returningUser();
		Util.saveEditionToPreferences(1, "人教版PEP");
		CoursesActivity shelf = ShelfHost.launch();
		books = ShelfHost.books(shelf);
		ShelfHost.download(books.get(0));
		study = new File(Environment.getExternalStorageDirectory(), "PointReading/resource/study/PEP3A");
		game = new File(Environment.getExternalStorageDirectory(), "PointReading/resource/game/PEP3AGAME");
	}

	private static CourseInfo course(String id) {
		// Reads a fresh CourseInfo from the database on every call, so assertions see the latest
		// state.
		return new CourseInfoProcess(DatabaseUtil.dbHelper).getItemsByCourseId(id);
	}

	private Dialog choice() throws Exception {
		ShelfHost.tap(ShelfHost.cover(books.get(0)));
		Dialog choice = ShelfHost.dialog(R.id.button_game);
		// The dialog fills in asynchronously; new_game_iv becoming visible is taken as the sign
		// that it is ready.
		AppHost.waitFor(() -> choice.findViewById(R.id.new_game_iv).getVisibility() == View.VISIBLE);
		return choice;
	}

	/** A long press asks, then deletes the study and game folders, marks the book not downloaded and says so. */
	@Test
	public void longPressDeletesStudyAndGame() throws Exception {
		ShelfHost.tap(choice().findViewById(R.id.button_game));
		// The activity started by the game tap is taken here, so the later started() call sees
		// only the activity from the later tap.
		ShelfHost.started();
		View book = books.get(0);
		assertTrue(ShelfHost.cover(book).performLongClick());
		Dialog ask = ShelfHost.dialog(R.id.button_confirm);
		// The confirm dialog's title is the book's name.
		assertEquals("三年级上册", ((TextView) ask.findViewById(R.id.textView_title)).getText().toString());
		ask.findViewById(R.id.button_confirm).performClick();
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		AppHost.waitFor(() -> !study.exists() && !game.exists());
		// The course record goes back to state 0 with an empty file name, and its game record is
		// gone.
		assertEquals(0, course("101").getState());
		assertEquals("", course("101").getFileName());
		assertNull(new GameDataProcess(DatabaseUtil.dbHelper).getgameid("3", "1").getId());
		assertEquals(View.VISIBLE, ShelfHost.downloadIcon(book).getVisibility());
		ShelfHost.tap(ShelfHost.cover(book));
		// After the delete, tapping the book starts BookActivity.
		assertEquals(BookActivity.class.getName(), ShelfHost.started().getComponent().getClassName());
	}

	/** A book still downloading can't be deleted: one on the shelf not yet, one whose game downloads not now. */
	@Test
	public void bookStillDownloadingIsNotDeleted() throws Exception {
		// Held downloads stay in progress until releaseDownloads, which lets the test catch the
		// in-between state.
		AppHost.server().holdDownloads();
		ShelfHost.tap(ShelfHost.cover(books.get(1)));
		AppHost.waitFor(() -> ShelfHost.label(books.get(1)).startsWith("已下载"));
		// Even once the label starts with 已下载, a long press on this book gives the 请先下载课本 toast.
		assertTrue(ShelfHost.cover(books.get(1)).performLongClick());
		assertEquals("请先下载课本", ShadowToast.getTextOfLatestToast());

		Dialog choice = choice();
		ShelfHost.tap(choice.findViewById(R.id.button_game));
		AppHost.waitFor(() -> ((TextView) choice.findViewById(R.id.download_tv)).getText().toString().startsWith("正在下载游戏"));
		choice.findViewById(R.id.close_iv).performClick();
		// While the game download is held, confirming the delete is refused, and state 1 and the
		// study folder stay.
		assertTrue(ShelfHost.cover(books.get(0)).performLongClick());
		ShelfHost.dialog(R.id.button_confirm).findViewById(R.id.button_confirm).performClick();
		assertEquals("资源正在下载，不能删除", ShadowToast.getTextOfLatestToast());
		assertEquals(1, course("101").getState());
		assertTrue(study.isDirectory());
		// Releasing lets the held game download finish, which shows in course 103's state and in
		// the game folder.
		AppHost.server().releaseDownloads();
		AppHost.waitFor(() -> course("103").getState() == 1 && game.isDirectory());
	}
}
