/*
 * Checks the edition picker for a returning user. The server's two editions appear as grid
 * buttons. Tapping the second one finishes the picker and opens the shelf on that edition, showing
 * its single book. Offline, a reopened picker shows the editions kept from the earlier online
 * visit, in the same order.
 */
package com.zalrino.books.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.zalrino.books.AppHost;
import com.zalrino.books.R;
import com.zalrino.books.ShelfHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditionActivityTest {
	@Before
	public void setUp() throws Exception {
		ShelfHost.returningUser();
	}

	/** The server's editions show as buttons; a tap keeps the edition and opens its shelf. */
	@Test
	public void chosenEditionOpensItsShelf() throws Exception {
		// launch returns the screen the returning user lands on, here the picker.
		EditionActivity edition = ShelfHost.launch();
		GridView grid = (GridView) edition.findViewById(R.id.gridView_editions);
		// The grid fills only after the server's reply, so the test polls for both entries.
		AppHost.waitFor(() -> grid.getChildCount() == 2);
		Button second = (Button) grid.getChildAt(1).findViewById(R.id.button_edition);
		assertEquals("外研版", second.getText().toString());
		second.performClick();
		CoursesActivity shelf = AppHost.follow();
		assertTrue(edition.isFinishing());
		assertEquals("外研版", ((TextView) shelf.findViewById(R.id.edition_tv)).getText().toString());
		assertEquals(1, ShelfHost.books(shelf).size());
	}

	/** Offline, the editions kept from the last visit show. */
	@Test
	public void offlineShowsKeptEditions() throws Exception {
		// An online visit comes first, so that there is something kept for the offline one.
		GridView online = (GridView) ShelfHost.launch().findViewById(R.id.gridView_editions);
		AppHost.waitFor(() -> online.getChildCount() == 2);
		ShelfHost.network(false);
		GridView grid = (GridView) Robolectric.buildActivity(EditionActivity.class).setup().get()
				.findViewById(R.id.gridView_editions);
		AppHost.waitFor(() -> grid.getChildCount() == 2);
		// The first edition is still first when shown from what was kept.
		assertEquals("人教版PEP", ((Button) grid.getChildAt(0).findViewById(R.id.button_edition)).getText().toString());
	}
}
