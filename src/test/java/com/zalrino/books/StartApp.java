package com.zalrino.books;

import android.app.Activity;

import com.zalrino.books.activitys.LaunchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start command: LaunchActivity in Robolectric against the server stand-in; prints the screen it reaches. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void start() throws Exception {
		AppHost.server();
		Activity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		System.out.println("Started: " + launch.getClass().getSimpleName());
		Activity next = AppHost.follow();
		System.out.println("Screen reached: " + next.getClass().getSimpleName());
	}
}
