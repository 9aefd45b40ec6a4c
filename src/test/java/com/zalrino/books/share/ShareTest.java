package com.zalrino.books.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.zalrino.books.AppHost;
import com.zalrino.books.R;
import com.zalrino.books.activitys.CoursesActivity;
import com.zalrino.books.activitys.LevelActivity;
import com.zalrino.books.beans.GameData;
import com.zalrino.books.dao.DatabaseHelper;
import com.zalrino.books.dao.GameDataProcess;
import com.zalrino.books.util.Configure;
import com.zalrino.books.util.Constants;
import com.zalrino.books.util.DatabaseUtil;
import com.zalrino.books.util.Http_Post;
import com.zalrino.books.util.Util;
import com.zalrino.books.util.ZipExtractorTask;
import com.zalrino.books.wxapi.WXEntryActivity;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
	@Before
	public void setUp() throws Exception {
		AppHost.server();
	}

	private static String post(String url, String... pairs) throws Exception {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		for (int i = 0; i < pairs.length; i += 2) {
			form.add(new BasicNameValuePair(pairs[i], pairs[i + 1]));
		}
		return Http_Post.getPost(form, url);
	}

	/** Registers a user, fetches game 301 and unpacks it as the shelf does; returns the level map. */
	private static LevelActivity openLevelMap() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String name = "share" + UUID.randomUUID().toString().substring(0, 8);
		JSONObject user = new JSONObject().put("UserName", name).put("Password", "secret1").put("Email", "")
				.put("Phone", "").put("SchoolID", "").put("AppID", Configure.LOGINAPPID);
		String id = new JSONObject(post(Configure.USERLOGINURL, "type", "Register", "GUID", "123456", "Data",
				user.toString())).getString("Data");
		Util.initPreferences(app);
		Util.saveUserDataToPreferences(name, "secret1", id);
		JSONObject form = new JSONObject().put("ID", UUID.randomUUID().toString()).put("Function", "GetGame")
				.put("Data", new JSONObject().put("GradeID", 3).put("TermID", 1).put("AppID", Configure.APPID).toString());
		JSONObject game = new JSONObject(new JSONObject(post(Configure.ServiceUrl, "Form", form.toString())).getString("Data"));
		String url = game.getString("UpdateURL");
		File dir = new File(Environment.getExternalStorageDirectory(), "PointReading/resource/game");
		dir.mkdirs();
		File zip = new File(dir, url.substring(url.lastIndexOf('/') + 1));
		try (InputStream in = new URL(url).openStream()) {
			Files.copy(in, zip.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		DatabaseUtil.dbHelper = new DatabaseHelper(app, "pointReading.db", null, 1);
		// The shelf is the running screen while the app unpacks a game.
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo shelf = new ActivityManager.RunningTaskInfo();
		shelf.topActivity = new ComponentName(app, CoursesActivity.class);
		shadowOf(am).setTasks(Collections.singletonList(shelf));
		ZipExtractorTask task = new ZipExtractorTask(am,
				"301", "3", "1", zip.getPath(), dir.getPath() + "/", app, true, 1, null, url);
		task.execute();
		AppHost.waitFor(() -> !task.iszip);
		GameData gd = new GameDataProcess(DatabaseUtil.dbHelper).getItemsById("301");
		Intent intent = new Intent(app, LevelActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("game", gd);
		intent.putExtras(bundle);
		intent.putExtra("courseid", "101");
		return Robolectric.buildActivity(LevelActivity.class, intent).setup().get();
	}

	private long lastClick;

	/** Clicks a share button once the app's 1 s guard against double taps has passed. */
	private void click(Activity a, int id) throws Exception {
		AppHost.waitFor(() -> System.currentTimeMillis() - lastClick > 1100);
		lastClick = System.currentTimeMillis();
		a.findViewById(id).performClick();
	}

	private static void waitToast(String text) throws Exception {
		AppHost.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The share bar drops, the screen is saved, and each button shares it: QQ, Weibo (authorized first), WeChat. */
	@Test
	public void shareFromLevelMap() throws Exception {
		Constants.mAccessToken = null;
		Constants.mSsoHandler = null;
		LevelActivity level = openLevelMap();
		File shot = new File(ScreenShot.screenshotPath);
		shot.delete();
		click(level, R.id.share_iv);
		AppHost.waitFor(() -> shot.length() > 0);
		assertEquals(View.VISIBLE, level.findViewById(R.id.share_ll).getVisibility());
		assertEquals(0f, level.findViewById(R.id.share_ll).getTranslationY(), 1f);
		click(level, R.id.qq_share_iv);
		waitToast("QQ分享成功");
		List<ShadowLog.LogItem> qzone = ShadowLog.getLogsForTag("Tencent");
		assertTrue(qzone.get(qzone.size() - 1).msg.endsWith("[" + shot + "]"));
		click(level, R.id.sina_share_iv);
		waitToast("发送微博成功");
		SsoHandler authorized = Constants.mSsoHandler;
		assertNotNull(authorized);
		int toasts = ShadowToast.shownToastCount();
		click(level, R.id.sina_share_iv);
		AppHost.waitFor(() -> ShadowToast.shownToastCount() > toasts);
		assertEquals("发送微博成功", ShadowToast.getTextOfLatestToast());
		assertSame("kept token: no new authorization", authorized, Constants.mSsoHandler);
		for (int id : new int[] {R.id.weixinfriend_iv, R.id.weixingroudfriends_iv}) {
			click(level, id);
			WXEntryActivity entry = AppHost.follow();
			assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
			assertTrue(entry.isFinishing());
		}
		List<String> sent = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("WXAPI")) {
			sent.add(item.msg);
		}
		assertEquals(Arrays.asList("registered app " + WXEntryActivity.wxappid, "send to scene 0: " + shot,
				"send to scene 1: " + shot), sent);
	}
}
