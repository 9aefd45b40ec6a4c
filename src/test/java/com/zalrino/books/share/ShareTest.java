/*
 * Drives the share bar on the level map and on the level-finish panel, then checks every channel.
 * Each test installs its own game under a random id, clears the static Weibo token and handler,
 * and deletes the screenshot. Because the file is deleted first, waiting for a non-empty file
 * proves this test saved it. shareAll checks each channel through its toast and through log lines
 * tagged Tencent and WXAPI that name the saved path.
 */
package com.zalrino.books.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.Gallery;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.zalrino.books.AppHost;
import com.zalrino.books.GameHost;
import com.zalrino.books.R;
import com.zalrino.books.activitys.GameActivity;
import com.zalrino.books.activitys.LevelActivity;
import com.zalrino.books.util.Constants;
import com.zalrino.books.util.DialogBox;
import com.zalrino.books.wxapi.WXEntryActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	private LevelActivity map;
	private File shot;

	/** A new user (no Weibo token) on the level map of game 301. */
	@Before
	public void setUp() throws Exception {
		// These fields are static and outlive a test in the same JVM. Clearing them makes Weibo
		// authorize again, which weiboAuthorizesOnlyWithoutToken relies on.
		Constants.mAccessToken = null;
		Constants.mSsoHandler = null;
		// A random game name keeps one test's installed game and progress from reaching another.
		map = Robolectric.buildActivity(LevelActivity.class, GameHost.levelMap(GameHost.installGame("share-" + UUID.randomUUID())))
				.setup().get();
		shot = new File(ScreenShot.screenshotPath);
		// The path is fixed when ScreenShot first loads; the host gives each test a new SD card.
		shot.getParentFile().mkdirs();
		// File.length() is 0 for a missing file, so the later waits on length() > 0 only pass once
		// the screen is written again.
		shot.delete();
	}

	private static void waitToast(String text) throws Exception {
		GameHost.await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** QQ (Qzone), Weibo and WeChat friend/Moments each share the saved screen and toast the result. */
	private void shareAll(Activity screen) throws Exception {
		GameHost.click(screen.findViewById(R.id.qq_share_iv));
		waitToast("QQ分享成功");
		List<ShadowLog.LogItem> qzone = ShadowLog.getLogsForTag("Tencent");
		// The last Tencent log line must end with the bracketed screenshot path, which shows the
		// Qzone share got the saved file.
		assertTrue(qzone.get(qzone.size() - 1).msg.endsWith("[" + shot + "]"));
		GameHost.click(screen.findViewById(R.id.sina_share_iv));
		waitToast("发送微博成功");
		for (int id : new int[] {R.id.weixinfriend_iv, R.id.weixingroudfriends_iv}) {
			GameHost.click(screen.findViewById(id));
			// Each WeChat button leads to WXEntryActivity, which toasts the result and finishes
			// itself.
			WXEntryActivity entry = AppHost.follow();
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
			assertTrue(entry.isFinishing());
		}
		List<String> sent = new ArrayList<String>();
		// Only lines starting with "send" are kept. The exact list proves friends went to scene 0
		// and Moments to scene 1, once each, with the saved file.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXAPI")) {
			if (item.msg.startsWith("send")) {
				sent.add(item.msg);
			}
		}
		assertEquals(Arrays.asList("send to scene 0: " + shot, "send to scene 1: " + shot), sent);
	}

	/** The share bar drops, the screen is saved once it is down, and each button shares it. */
	@Test
	public void shareFromLevelMap() throws Exception {
		GameHost.click(map.findViewById(R.id.share_iv));
		GameHost.await(() -> shot.length() > 0);
		assertEquals(View.VISIBLE, map.findViewById(R.id.share_ll).getVisibility());
		// A translation within 1 px of 0 means the drop animation has ended.
		assertEquals(0f, map.findViewById(R.id.share_ll).getTranslationY(), 1f);
		shareAll(map);
	}

	/** Weibo authorizes through the stand-in once; with the token kept, the next share only uploads. */
	@Test
	public void weiboAuthorizesOnlyWithoutToken() throws Exception {
		GameHost.click(map.findViewById(R.id.share_iv));
		GameHost.await(() -> shot.length() > 0);
		GameHost.click(map.findViewById(R.id.sina_share_iv));
		waitToast("发送微博成功");
		SsoHandler authorized = Constants.mSsoHandler;
		assertNotNull(authorized);
		assertTrue(Constants.mAccessToken.isSessionValid());
		// The second success toast has the same text as the first, so waiting on the text would
		// pass at once; counting toasts waits for the new one.
		int toasts = ShadowToast.shownToastCount();
		GameHost.click(map.findViewById(R.id.sina_share_iv));
		GameHost.await(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("发送微博成功", ShadowToast.getTextOfLatestToast());
		// The same handler instance shows no second authorization ran.
		assertSame(authorized, Constants.mSsoHandler);
	}

	/** An upload that Weibo refuses (no screen saved to send) closes the dialog and says so. */
	@Test
	public void refusedWeiboUploadClosesDialogAndSaysSo() throws Exception {
		// The share bar was never opened, so no screenshot exists for Weibo to send.
		GameHost.click(map.findViewById(R.id.sina_share_iv));
		waitToast("发送微博失败");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** After a level (played here without answers) the finish panel saves the screen and shares it. */
	@Test
	public void shareFromFinishPanel() throws Exception {
		Gallery levels = map.findViewById(R.id.gallery_levels);
		// The level adapter is set asynchronously after the map starts.
		AppHost.waitFor(() -> levels.getAdapter() != null);
		levels.performItemClick(levels.getAdapter().getView(0, null, levels), 0, 0);
		GameActivity game = AppHost.follow();
		GameHost.idle(10);
		GameHost.click(DialogBox.dialog.findViewById(R.id.button_start_answer));
		// Two gift dialogs come before the finish panel; each one has to appear before its button
		// can be clicked.
		for (int round = 1; round <= 2; round++) {
			GameHost.await(() -> DialogBox.dialog != null && DialogBox.dialog.findViewById(R.id.button_collect_gift) != null);
			GameHost.click(DialogBox.dialog.findViewById(R.id.button_collect_gift));
		}
		// The star-light layout becoming visible marks the finish panel.
		GameHost.await(() -> game.findViewById(R.id.relativelayout_starlignt).getVisibility() == View.VISIBLE);
		GameHost.await(() -> shot.length() > 0);
		shareAll(game);
	}
}
