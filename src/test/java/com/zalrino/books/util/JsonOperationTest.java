/*
 * Exercises the shelf's course downloads against the local test server. It covers the progress
 * wave, the limit of three downloads at once, pause and resume, refusal on a wrong MD5 with full
 * cleanup, and an unzip that fails part way. holdDownloads and releaseDownloads gate the transfers
 * so a test can see a book mid-download. A course's database state reads 1 after a finished
 * install and 0 after a refused one.
 */
package com.zalrino.books.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.zalrino.books.AppHost;
import com.zalrino.books.ShelfHost;
import com.zalrino.books.activitys.BookActivity;
import com.zalrino.books.activitys.CoursesActivity;
import com.zalrino.books.dao.CourseInfoProcess;
import com.zalrino.books.dao.VersionProcess;
import com.zalrino.books.download.FileService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.Server;

@RunWith(RobolectricTestRunner.class)
public class JsonOperationTest {
	private Server server;
	private File study;
	private CoursesActivity shelf;

	@Before
	public void setUp() throws Exception {
		ShelfHost.returningUser();
		Util.saveEditionToPreferences(1, "人教版PEP");
		server = AppHost.server();
		study = new File(Environment.getExternalStorageDirectory(), "PointReading/resource/study");
		shelf = ShelfHost.launch();
	}

	/**
	 * Fetches the exact zip the server offers, so a test can damage a copy of it.
	 */
	private static byte[] served(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return in.readAllBytes();
		}
	}

	private static int state(String course) {
		// Reads through the shared DatabaseUtil.dbHelper, the same store the app writes to.
		return new CourseInfoProcess(DatabaseUtil.dbHelper).getItemsByCourseId(course).getState();
	}

	/** A tap shows the wave with the percentage while the zip downloads, then checks, unzips, marks and opens it. */
	@Test
	public void tapDownloadsChecksUnzipsAndOpensBook() throws Exception {
		server.holdDownloads();
		View book = ShelfHost.books(shelf).get(0);
		ShelfHost.tap(ShelfHost.cover(book));
		AppHost.waitFor(() -> ShelfHost.label(book).equals("已下载 33%"));
		assertEquals(View.VISIBLE, ShelfHost.wave(book).getVisibility());
		assertEquals(View.INVISIBLE, ShelfHost.downloadIcon(book).getVisibility());
		server.releaseDownloads();
		// After release, the chain of download, check, unzip, mark and open runs to the start of
		// BookActivity.
		Intent open = ShelfHost.started();
		assertEquals(BookActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("101", open.getStringExtra("courseId"));
		assertEquals(1, state("101"));
		assertTrue(new File(study, "PEP3A/page003/DialogButtonConfig.xml").isFile());
		// The zip is removed once it has been unpacked.
		assertFalse(new File(study, "pep3a_book.zip").exists());
	}

	/** Three download at once; a fourth waits and starts when one of them ends. */
	@Test
	public void fourthDownloadWaitsForAFreeSlot() throws Exception {
		server.holdDownloads();
		List<View> books = ShelfHost.books(shelf);
		for (View book : books) {
			ShelfHost.tap(ShelfHost.cover(book));
			// Each book must show progress before the next tap, so the first three hold all the
			// slots.
			AppHost.waitFor(() -> ShelfHost.label(book).startsWith("已下载 3"));
		}
		// The other edition shows one book, course 201.
		ShelfHost.chooseEdition(shelf, 1);
		AppHost.waitFor(() -> ShelfHost.books(shelf).size() == 1);
		View fourth = ShelfHost.books(shelf).get(0);
		ShelfHost.tap(ShelfHost.cover(fourth));
		AppHost.waitFor(() -> ShelfHost.label(fourth).equals("等待中"));
		// A waiting book has not even created its zip file.
		assertFalse(new File(study, "wy5a_book.zip").exists());
		server.releaseDownloads();
		// 201 finishes only after a slot frees, and by then the first three have finished too.
		AppHost.waitFor(() -> state("201") == 1);
		for (String course : new String[] { "101", "102", "103" }) {
			assertEquals(1, state(course));
		}
	}

	/** A tap on a downloading book pauses it, a tap on its pause icon resumes it to the end. */
	@Test
	public void tapPausesAndResumes() throws Exception {
		server.holdDownloads();
		View book = ShelfHost.books(shelf).get(0);
		ShelfHost.tap(ShelfHost.cover(book));
		AppHost.waitFor(() -> ShelfHost.label(book).equals("已下载 33%"));
		ShelfHost.tap(ShelfHost.cover(book));
		// The pause shows with no wait, so the tap is handled synchronously.
		assertEquals("暂停中", ShelfHost.label(book));
		assertEquals(View.VISIBLE, ShelfHost.pauseIcon(book).getVisibility());
		server.releaseDownloads();
		// Downloads are already released, so resuming runs straight through to opening the book.
		ShelfHost.tap(ShelfHost.pauseIcon(book));
		assertEquals(View.INVISIBLE, ShelfHost.pauseIcon(book).getVisibility());
		assertEquals(BookActivity.class.getName(), ShelfHost.started().getComponent().getClassName());
		assertEquals(1, state("101"));
	}

	/** A zip whose MD5 is not the server's (here a damaged part left from an earlier run) is refused and not kept. */
	@Test
	public void wrongMd5ShowsMessageAndKeepsNothing() throws Exception {
		String url = "http://127.0.0.1:" + server.port() + "/files/pep3a_book.zip";
		byte[] zip = served(url);
		// Flipping one bit mid-file keeps the size but changes the MD5.
		zip[zip.length / 2] ^= 1;
		study.mkdirs();
		Files.write(new File(study, "pep3a_book.zip").toPath(), zip);
		Map<Integer, Integer> done = new HashMap<Integer, Integer>();
		// This is a ceiling division into three blocks. For 1000 bytes, block = 334, so the parts
		// are 334, 334 and 1000 − 668 = 332. Recording all three as complete makes the damaged
		// file count as fully downloaded.
		int block = (zip.length + 2) / 3;
		for (int i = 0; i < 3; i++) {
			done.put(i + 1, Math.min(block, zip.length - block * i));
		}
		FileService records = new FileService(DatabaseUtil.dbHelper);
		records.save(url, done);

		View book = ShelfHost.books(shelf).get(0);
		ShelfHost.tap(ShelfHost.cover(book));
		AppHost.waitFor(() -> "点读资源包数据不全,请重新下载".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, state("101"));
		assertEquals("", new VersionProcess(DatabaseUtil.dbHelper).getVersionById("101"));
		assertFalse(new File(study, "PEP3A").exists());
		// The download records for the URL are cleared along with the file.
		assertTrue(records.getData(url).isEmpty());
		assertEquals(View.VISIBLE, ShelfHost.downloadIcon(book).getVisibility());
		// Nothing was started after the refusal.
		assertNull(AppHost.nextStarted());

		// With the bad file and records gone, a second tap downloads a good copy and opens it.
		ShelfHost.tap(ShelfHost.cover(book));
		assertEquals(BookActivity.class.getName(), ShelfHost.started().getComponent().getClassName());
		assertEquals(1, state("101"));
	}

	/** An archive whose last entry's data is damaged unpacks part way: the book is neither marked installed nor opened. */
	@Test
	public void archiveFailingPartWayIsNotInstalled() throws Exception {
		String url = "http://127.0.0.1:" + server.port() + "/files/pep3a_book.zip";
		byte[] zip = served(url);
		int last = zip.length - 4;
		// Scans back from the last four bytes for a ZIP local file header signature, which finds
		// the last entry.
		while (!(zip[last] == 'P' && zip[last + 1] == 'K' && zip[last + 2] == 3 && zip[last + 3] == 4)) {
			last--;
		}
		// The local header is 30 bytes, followed by the name and extra field, whose lengths sit at
		// offsets 26 and 28. Only the low bytes are read, so both lengths must be under 256.
		zip[last + 30 + (zip[last + 26] & 0xff) + (zip[last + 28] & 0xff)] = (byte) 0xff; // a reserved block type
		study.mkdirs();
		File archive = new File(study, "pep3a_book.zip");
		Files.write(archive.toPath(), zip);
		List<Integer> sent = new ArrayList<Integer>();
		// Records every message the task sends. An empty list shows it reported nothing, so
		// nothing was opened.
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				sent.add(msg.what);
			}
		};
		ZipExtractorTask task = new ZipExtractorTask((ActivityManager) shelf.getSystemService(Context.ACTIVITY_SERVICE),
				"101", "", "", archive.getPath(), study.getPath() + "/", shelf, true, 0, handler, url);
		task.execute();
		// The task clears iszip when it ends.
		AppHost.waitFor(() -> !task.iszip);
		// The entries before the damaged one were extracted, yet the course stays uninstalled.
		assertTrue(new File(study, "PEP3A").isDirectory());
		assertEquals(0, state("101"));
		assertTrue(sent.isEmpty());
	}
}
