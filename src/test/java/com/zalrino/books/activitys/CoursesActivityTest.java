/*
 * Checks the shelf screen for a returning user whose saved edition is 1. The first test checks the
 * user's name, the edition title and that edition's books with covers saved under
 * PointReading/coverpic. It then switches edition through the menu and opens feedback. The second
 * test first visits online so the books are kept, then reopens offline to find those books shown
 * with the prompt image. A newly chosen edition is fetched once the network is back. The chosen
 * edition is saved in preferences, which the first test reads back.
 */
package com.zalrino.books.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.zalrino.books.AppHost;
import com.zalrino.books.R;
import com.zalrino.books.ShelfHost;
import com.zalrino.books.util.Util;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CoursesActivityTest {
	@Before
	public void setUp() throws Exception {
		ShelfHost.returningUser();
		// Saved before launch, so the shelf opens on edition 1.
		Util.saveEditionToPreferences(1, "人教版PEP");
	}

	/** Name, edition and books with the server's covers; the edition menu swaps the books; feedback opens. */
	@Test
	public void shelfShowsEditionBooksAndSwitchesEdition() throws Exception {
		CoursesActivity shelf = ShelfHost.launch();
		assertEquals(Util.getUserDataFromPreferences().get("USER_NAME"),
				((TextView) shelf.findViewById(R.id.username_tv)).getText().toString());
		TextView edition = (TextView) shelf.findViewById(R.id.edition_tv);
		assertEquals("人教版PEP", edition.getText().toString());
		List<View> books = ShelfHost.books(shelf);
		assertEquals(3, books.size());
		// Covers arrive after the list, so the test polls until the first one points at its saved
		// file.
		AppHost.waitFor(() -> ShelfHost.coverFile(books.get(0)).endsWith("/PointReading/coverpic/pep3a.png"));

		// Menu index 1 is the second entry, which is saved as edition 2.
		ShelfHost.chooseEdition(shelf, 1);
		AppHost.waitFor(() -> ShelfHost.books(shelf).size() == 1);
		assertEquals("外研版", edition.getText().toString());
		assertEquals(2, Util.getEditionFromPreferences());

		shelf.findViewById(R.id.feedback_iv).performClick();
		assertEquals(FeedBackActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
	}

	/** Offline the kept books show with the hint; an edition never fetched is fetched when the network returns. */
	@Test
	public void offlineShowsKeptBooksAndFetchesWhenNetworkReturns() throws Exception {
		// A full online visit first, so that the three books are kept.
		ActivityController<CoursesActivity> online = Robolectric.buildActivity(CoursesActivity.class).setup();
		ShelfHost.books(online.get());
		ShelfHost.network(false);
		// The online screen is torn down, so only the offline one is running.
		online.pause().stop().destroy();
		CoursesActivity shelf = Robolectric.buildActivity(CoursesActivity.class).setup().get();
		View hint = shelf.findViewById(R.id.Prompt_iv);
		List<View> kept = ShelfHost.books(shelf);
		assertEquals(3, kept.size());
		assertTrue(ShelfHost.coverFile(kept.get(0)).endsWith("/PointReading/coverpic/pep3a.png"));
		assertEquals(View.VISIBLE, hint.getVisibility());

		// The edition is chosen while offline; its books arrive only once the network is reported
		// back.
		ShelfHost.chooseEdition(shelf, 1);
		ShelfHost.network(true);
		AppHost.waitFor(() -> ShelfHost.books(shelf).size() == 1);
		// The hint hides once fresh books have arrived.
		assertEquals(View.INVISIBLE, hint.getVisibility());
	}
}
