/*
 * Builds a small book on external storage whose page folders run from page002 to page004, next to
 * a non-page folder and a stray text file. It checks that the Util counters and
 * JazzyViewPagerAdapter number pages from the first page folder and not from 1. A catalogue button
 * on the first page links to pagination 3. Tapping it must send BookActivity.readHandler a
 * SKIP_TO_PAGE message with arg1 2.
 */
package com.zalrino.books.adapter;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.zalrino.books.AppHost;
import com.zalrino.books.R;
import com.zalrino.books.activitys.BookActivity;
import com.zalrino.books.beans.CourseInfo;
import com.zalrino.books.util.Util;
import com.zalrino.books.widgets.JazzyViewPager;
import com.zalrino.books.widgets.PageLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Page numbering of a book whose folders start at page002: first page, page count, pager position of a folder and of a link. */
@RunWith(RobolectricTestRunner.class)
public class JazzyViewPagerAdapterTest {
	/**
	 * Each page folder gets a copied background image and one config file with the elements inside
	 * a Configs root; Files.copy without a replace option throws if the image already exists.
	 */
	private static void page(File book, String name, String config, String elements) throws Exception {
		File dir = new File(book, name);
		dir.mkdirs();
		// The source path is resolved against the working directory.
		Files.copy(Paths.get("stubs/server/content/packages/pep3a_book/PEP3A/page001/bg.jpg"), new File(dir, "bg.jpg").toPath());
		Files.write(new File(dir, config).toPath(), ("<Configs>" + elements + "</Configs>").getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void pagesAndLinksCountFromTheFirstPageFolder() throws Exception {
		AppHost.server();
		File book = new File(Environment.getExternalStorageDirectory(), "PointReading/resource/study/BOOK2");
		page(book, "page002", "CatalogueButtonConfig.xml",
				"<CatalogueButtonConfig id=\"1\" cX=\"1\" cY=\"1\" width=\"9\" height=\"9\" grade=\"2\" linkPagination=\"3\" text=\"Unit 2\"/>");
		page(book, "page003", "DialogButtonConfig.xml", "<DialogButtonConfig id=\"1\" cX=\"1\" cY=\"1\" width=\"9\" height=\"9\" soundFilePath=\"page003/a.mp3\"/>");
		page(book, "page004", "DialogButtonConfig.xml", "<DialogButtonConfig id=\"1\" cX=\"1\" cY=\"1\" width=\"9\" height=\"9\" soundFilePath=\"page004/a.mp3\"/>"
				+ "<DialogButtonConfig id=\"2\" cX=\"1\" cY=\"1\" width=\"9\" height=\"9\" soundFilePath=\"page004/b.mp3\"/>");
		new File(book, "audio").mkdirs();
		// Neither audio nor page001.txt counts as a page, so the first page is still 2 and the
		// count 3.
		new File(book, "page001.txt").createNewFile();
		assertEquals(2, Util.GetFirstPageNumFromFile(book.getPath()));
		assertEquals(3, Util.getFileNum(book.getPath()));

		CourseInfo course = new CourseInfo();
		course.setFileName("BOOK2");
		// The course is filled by hand with the same first page and page count that the counters
		// returned.
		course.setFirstPage(2);
		course.setPageNum(3);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		JazzyViewPager pager = new JazzyViewPager(activity);
		JazzyViewPagerAdapter adapter = new JazzyViewPagerAdapter(activity, pager, 1f, course);
		// The count equals the page number, 3, and position 0 holds page002.
		assertEquals(3, adapter.getCount());
		PageLayout catalogue = (PageLayout) ((View) adapter.instantiateItem(pager, 0)).findViewById(R.id.pagelayout_page);
		assertEquals("Unit 2", ((Button) catalogue.getChildAt(0)).getText().toString());
		// Position 2 is page004, whose two dialog buttons make two children.
		assertEquals(2, ((PageLayout) ((View) adapter.instantiateItem(pager, 2)).findViewById(R.id.pagelayout_page)).getChildCount());

		final Message[] sent = new Message[1];
		// The static handler is replaced to capture the click's message; Message.obtain copies it
		// because the original is recycled after handling.
		BookActivity.readHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				sent[0] = Message.obtain(msg);
			}
		};
		final long free = System.currentTimeMillis() + 1100; // taps less than a second apart are ignored
		AppHost.waitFor(() -> System.currentTimeMillis() > free);
		catalogue.getChildAt(0).performClick();
		AppHost.waitFor(() -> sent[0] != null);
		assertEquals(BookActivity.SKIP_TO_PAGE, sent[0].what);
		assertEquals(2, sent[0].arg1);
	}
}
