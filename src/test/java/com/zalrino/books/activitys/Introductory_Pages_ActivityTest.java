/*
 * Runs the app from launch through the splash's update dialog into the guide pager. It swipes the
 * pager with synthetic touches and checks the radio-dot indicator and the entry button along the
 * way. A second launch then checks that the guide finishes at once and goes straight to login.
 * setUp gets AppHost's stub server before each test, which the launch's version check talks to.
 */
package com.zalrino.books.activitys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RadioGroup;

import com.zalrino.books.AppHost;
import com.zalrino.books.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class Introductory_Pages_ActivityTest {
	@Before
	public void setUp() throws Exception {
		AppHost.server();
	}

	private static void swipeLeft(ViewPager pager) {
		long t = SystemClock.uptimeMillis();
		// Drags along the vertical middle of the pager.
		int w = pager.getWidth(), y = pager.getHeight() / 2;
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w * 0.8f, y, 0));
		for (int i = 1; i <= 5; i++) {
			// Five moves of 12% of the width each take the finger from 0.8w to 0.2w in 50 ms:
			// 0.68, 0.56, 0.44, 0.32, 0.20.
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, w * (0.8f - 0.12f * i), y, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, w * 0.2f, y, 0));
	}

	/** Splash, the four guide pages swiped with the dots following, the last page's button to Login; the next start skips the guide. */
	@Test
	public void guideLeadsToLoginOnceOnly() throws Exception {
		AppHost.launch();
		// On the update dialog this button skips the update and goes on to the guide.
		ShadowDialog.getLatestDialog().findViewById(R.id.button_game).performClick();
		Introductory_Pages_Activity guide = AppHost.follow();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.testViewPager);
		RadioGroup dots = (RadioGroup) guide.findViewById(R.id.dotGroupButton);
		View go = guide.findViewById(R.id.immediately_experience_bt);
		assertEquals(4, dots.getChildCount());
		// The dots' ids equal page indices, so the checked id follows the current page.
		assertEquals(0, dots.getCheckedRadioButtonId());
		for (int page = 1; page < 4; page++) {
			assertEquals(View.INVISIBLE, go.getVisibility());
			swipeLeft(pager);
			final int p = page;
			// Paging animates, so the test waits for the pager to settle on the next page.
			AppHost.waitFor(() -> pager.getCurrentItem() == p);
			assertEquals(page, dots.getCheckedRadioButtonId());
		}
		assertEquals(View.VISIBLE, go.getVisibility());
		go.performClick();
		assertTrue(AppHost.follow() instanceof LoginActivity);
		assertTrue(guide.isFinishing());

		// The first pass through the guide is remembered, so this launch skips it.
		AppHost.launch();
		ShadowDialog.getLatestDialog().findViewById(R.id.button_game).performClick();
		Introductory_Pages_Activity again = AppHost.follow();
		assertTrue(again.isFinishing());
		assertTrue(AppHost.follow() instanceof LoginActivity);
	}
}
