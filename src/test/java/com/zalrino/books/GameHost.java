/*
 * Prepares game 301 and book 101 through the same server requests and app classes the app uses,
 * then watches the app's media player. installGame() must run first: it clears leftover static
 * state, opens preferences and the database, and registers a user. It then downloads and unpacks
 * the game package and waits for its database row. The unpacked MP3 files go into a shared list,
 * so the shadow retriever and player report a length derived from each file's size. Every source
 * the player receives is recorded for played(). The click and wait helpers pace actions against
 * the wall clock, which the game's own checks read.
 */
package com.zalrino.books;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.zalrino.books.activitys.CoursesActivity;
import com.zalrino.books.activitys.GameActivity;
import com.zalrino.books.activitys.LevelActivity;
import com.zalrino.books.application.MyApplication;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.books.beans.CourseInfo;
import com.zalrino.books.beans.GameData;
import com.zalrino.books.dao.CourseInfoProcess;
import com.zalrino.books.dao.DatabaseHelper;
import com.zalrino.books.dao.GameDataProcess;
import com.zalrino.books.download.FileDownloader;
import com.zalrino.books.util.Configure;
import com.zalrino.books.util.DatabaseUtil;
import com.zalrino.books.util.DialogBox;
import com.zalrino.books.util.Http_Post;
import com.zalrino.books.util.Util;
import com.zalrino.books.util.ZipExtractorTask;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.time.Duration;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * A signed-up user with game 301 downloaded from the server stand-in and unpacked by the app's own
 * ZipExtractorTask, and a host media player that knows the length of every clip.
 */
public final class GameHost {
	/** Length the host gives the effect sounds, which come from the assets as file descriptors. */
	public static final int EFFECT_MS = 500;

	private GameHost() {
	}

	/**
	 * Registers a user through the server as RegisterAcitivty does, downloads and unpacks game 301
	 * as the game download does, and returns the GameData row the unpacking wrote.
	 */
	public static GameData installGame(String user) throws Exception {
		AppHost.server();
		Context app = RuntimeEnvironment.getApplication();
		// Runs before storage and preferences are set up, so nothing from an earlier test's
		// package, dialog or timers remains.
		reset();
		// Points the shadow storage at the folder Util already holds, so the app's static paths
		// and the environment agree.
		ShadowEnvironment.setExternalStorageDirectory(storage().toPath());
		ShadowBitmapFactory.setAllowInvalidImageData(false);
		Util.initPreferences(app);
		DatabaseUtil.dbHelper = new DatabaseHelper(app, "pointReading.db", null, 1);
		// The id the server returns is saved with the name and password as the signed-in user's
		// data.
		String id = register(user);
		Util.saveUserDataToPreferences(user, "secret1", id);

		JSONObject data = new JSONObject();
		data.put("GradeID", 3);
		data.put("TermID", 1);
		data.put("AppID", Configure.APPID);
		// Grade 3 and term 1 select the game. The reply's UpdateURL names the package, and pattern
		// 1 is passed on to ZipExtractorTask.
		unpack(service("GetGame", data).getJSONObject("Data").getString("UpdateURL"), "game", "301", "3", "1", 1);
		final GameDataProcess rows = new GameDataProcess(DatabaseUtil.dbHelper);
		// The extracting task writes the row in the background, so the wait ends only once the
		// folder name is set.
		AppHost.waitFor(() -> rows.getItemsById("301").getFolderName() != null);
		GameData game = rows.getItemsById("301");
		// Clip lengths are registered after unpacking because they come from the sizes of the
		// unpacked files.
		giveClipLengths(new File(Environment.getExternalStorageDirectory(), "PointReading/resource/game/"
				+ game.getFolderName()));
		return game;
	}

	/**
	 * Undoes what a test leaves in the app's static state for the next: Util's preferences, cached
	 * from this test's application, DialogBox's dialog, the timers of games still running and the
	 * files in the pinned storage folder.
	 */
	public static void reset() throws Exception {
		DialogBox.dialog = null;
		// Only PointReading is removed; the storage folder itself stays, because the app keeps its
		// path.
		delete(new File(storage(), "PointReading"));
		Field preferences = Util.class.getDeclaredField("preferences");
		preferences.setAccessible(true);
		preferences.set(null, null);
		Field timer = GameActivity.class.getDeclaredField("timer");
		timer.setAccessible(true);
		// Cancels the Timer of every GameActivity the application still lists, so their tasks stop
		// firing into the next test.
		for (Activity activity : ((MyApplication) RuntimeEnvironment.getApplication()).activities) {
			if (activity instanceof GameActivity && timer.get(activity) != null) {
				((Timer) timer.get(activity)).cancel();
			}
		}
	}

	/** Lists edition 1 as the shelf does and downloads and unpacks book 101 as the read download does. */
	public static void installBook() throws Exception {
		JSONObject edition = new JSONObject();
		edition.put("EditionID", 1);
		// CourseList is itself a JSON string inside Data, so Gson parses it into CourseInfo
		// objects.
		List<CourseInfo> courses = new Gson().fromJson(service("QueryCourseByEdition", edition).getJSONObject("Data")
				.getString("CourseList"), new TypeToken<List<CourseInfo>>() {
				}.getType());
		final CourseInfoProcess rows = new CourseInfoProcess(DatabaseUtil.dbHelper);
		// The rows must exist before unpacking, since the wait below reads the row for course 101.
		rows.insertItemIgnoreState(courses);
		JSONObject course = new JSONObject();
		course.put("ID", "101");
		// A book uses empty grade and term and pattern 0, against 3, 1 and 1 for the game.
		unpack(service("AddCourseDownLoadTimes", course).getJSONObject("Data").getString("UpdateURL"), "study", "101",
				"", "", 0);
		// The file name PEP3A appears in the row once extraction has recorded the book.
		AppHost.waitFor(() -> "PEP3A".equals(rows.getItemsByCourseId("101").getFileName()));
	}

	/** Downloads a package into resource/<folder>/ and unpacks it with the app's ZipExtractorTask. */
	private static void unpack(String url, String folder, String id, String grade, String term, int pattern)
			throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File dir = new File(Environment.getExternalStorageDirectory(), "PointReading/resource/" + folder + "/");
		new FileDownloader(app, url, dir, 1).download(size -> {
		});
		ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName(app, CoursesActivity.class);
		// ZipExtractorTask is handed this ActivityManager, so its running tasks are set to show
		// CoursesActivity on top.
		shadowOf(am).setTasks(Collections.singletonList(top));
		// The archive path is the folder plus the URL's last segment: a URL ending in /301.zip
		// gives resource/game/301.zip.
		new ZipExtractorTask(am, id, grade, term, dir + "/" + url.substring(url.lastIndexOf('/') + 1), dir + "/", app,
				true, pattern, null, url).execute();
	}

	private static long lastClick;

	/**
	 * Clicks a view guarded by ButtonUtil.isFastDoubleClick, which reads the wall clock: waits until
	 * 1.5 s have passed since the previous click made here.
	 */
	public static void click(View view) throws InterruptedException {
		guarded(view::performClick);
	}

	/** Runs a click made otherwise (a touch) after the same wait. */
	public static void guarded(Runnable click) throws InterruptedException {
		// lastClick starts at 0, so the first click never waits. If the last click was at 1000 ms
		// and now is 2000 ms, the wait is 600 ms. The 1600 ms leaves a margin over the 1.5 s
		// guard.
		long wait = lastClick + 1600 - System.currentTimeMillis();
		if (wait > 0) {
			Thread.sleep(wait);
		}
		// Stamped just before the click runs, so the next wait is measured from the start of this
		// click.
		lastClick = System.currentTimeMillis();
		click.run();
	}

	/** Runs the main looper for ms of its clock. */
	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Like AppHost.waitFor, for the game's own timers, which run on the wall clock (a round and its collecting take up to ~20 s). */
	public static void await(Callable<Boolean> condition) throws Exception {
		// Sixty seconds of wall clock, because the game's rounds run on real timers rather than
		// the looper clock.
		long end = System.currentTimeMillis() + 60000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			// Larger looper steps than AppHost.waitFor, so posted work keeps pace over long waits.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			Thread.sleep(10);
		}
	}

	/** The intent the game download starts the level map with. */
	public static Intent levelMap(GameData game) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LevelActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("game", game);
		intent.putExtras(bundle);
		intent.putExtra("courseid", "101");
		return intent;
	}

	/** The gifts the server keeps for the user and a unit of game 301 (GetGameUnitInfo's unitcollect). */
	public static String collected(String unitId) throws Exception {
		JSONObject data = new JSONObject();
		// USER_ID comes from the preferences that installGame() saved, so that must have run.
		data.put("Creator", Util.getUserDataFromPreferences().get("USER_ID"));
		data.put("ID", "301");
		org.json.JSONArray units = service("GetGameUnitInfo", data).getJSONArray("Data");
		for (int i = 0; i < units.length(); i++) {
			if (units.getJSONObject(i).getString("unitid").equals(unitId)) {
				// Returns null when the server sends JSON null for unitcollect and also, below,
				// when no unit has this id.
				return units.getJSONObject(i).isNull("unitcollect") ? null : units.getJSONObject(i).getString("unitcollect");
			}
		}
		return null;
	}

	/** Stores gifts for the user as the gift submit does. */
	public static void submitGifts(String unitId, String giftList) throws Exception {
		JSONObject data = new JSONObject();
		data.put("Creator", Util.getUserDataFromPreferences().get("USER_ID"));
		data.put("ID", "301");
		data.put("UnitID", unitId);
		// giftList must be JSON array text; anything else throws JSONException before any request
		// is sent.
		data.put("GiftList", new org.json.JSONArray(giftList));
		service("AddUserGiftCount", data);
	}

	private static String register(String user) throws Exception {
		List<NameValuePair> form = new ArrayList<NameValuePair>();
		JSONObject data = new JSONObject();
		data.put("UserName", user);
		data.put("Password", "secret1");
		data.put("AppID", Configure.LOGINAPPID);
		form.add(new BasicNameValuePair("type", "Register"));
		// Same form fields as the Register screen with a fixed GUID; the reply's Data field is the
		// new user's id.
		form.add(new BasicNameValuePair("GUID", "123456"));
		form.add(new BasicNameValuePair("Data", data.toString()));
		return new JSONObject(Http_Post.getPost(form, Configure.USERLOGINURL)).getString("Data");
	}

	private static JSONObject service(String function, JSONObject data) throws Exception {
		JSONObject form = new JSONObject();
		// Each request gets a fresh random ID, and the data travels as a JSON string nested inside
		// the Form field.
		form.put("ID", UUID.randomUUID().toString());
		form.put("Function", function);
		form.put("Data", data.toString());
		List<NameValuePair> fields = new ArrayList<NameValuePair>();
		fields.add(new BasicNameValuePair("Form", form.toString()));
		return new JSONObject(Http_Post.getPost(fields, Configure.ServiceUrl));
	}

	/**
	 * The app keeps the storage folder in static fields (Util, LevelActivity, LevelAdapter) from the
	 * first time they load, while the host gives each test a new one: these tests all use the one
	 * Util took.
	 */
	private static File storage() throws Exception {
		Field appPath = Util.class.getDeclaredField("APP_PATH");
		appPath.setAccessible(true);
		// Reading Util's private APP_PATH by reflection yields the folder Util fixed when it first
		// loaded; its parent is taken as the storage root.
		return new File((String) appPath.get(null)).getParentFile();
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		// Children are deleted first because File.delete() does not remove a directory that still
		// has entries; a missing path is simply skipped.
		file.delete();
	}

	private static final List<File> clips = new ArrayList<File>();
	private static final List<String> played = new ArrayList<String>();

	/**
	 * Gives the host's retriever and player the length of every clip of the game (16 kbit/s MP3, so
	 * a byte is half a millisecond) and EFFECT_MS for the effects, and notes what the player takes.
	 */
	private static void giveClipLengths(final File folder) {
		// The lists are static and outlive a test, so they are emptied before each game is
		// scanned.
		clips.clear();
		played.clear();
		collect(folder, clips);
		for (File clip : clips) {
			ShadowMediaMetadataRetriever.addMetadata(clip.getAbsolutePath(),
					MediaMetadataRetriever.METADATA_KEY_DURATION, "" + length(clip));
		}
		// Called for each data source the player is given; any source not among the clips counts
		// as an effect.
		ShadowMediaPlayer.setMediaInfoProvider(source -> {
			File clip = find(source);
			// Paths are relative to the game folder, so folder/unit1/a.mp3 is recorded as
			// unit1/a.mp3.
			played.add(clip == null ? "effect" : folder.toPath().relativize(clip.toPath()).toString());
			return new ShadowMediaPlayer.MediaInfo(clip == null ? EFFECT_MS : length(clip), 0);
		});
	}

	private static File find(DataSource source) {
		for (File clip : clips) {
			// Converts each clip path to a DataSource so it can be compared with the one the
			// player holds.
			if (DataSource.toDataSource(clip.getAbsolutePath()).equals(source)) {
				return clip;
			}
		}
		return null;
	}

	/** The game clip the app's player has now, or null when it has an effect sound. */
	public static File clip() {
		return find(shadowOf(Util.mediaPlayer).getDataSource());
	}

	/** What the player took so far: clips relative to the game folder, "effect" for the effects. */
	public static List<String> played() {
		return played;
	}

	public static int length(File clip) {
		// At 16 kbit/s a clip takes 2000 bytes a second, so each byte is half a millisecond: a
		// 40000-byte file lasts 20000 ms.
		return (int) (clip.length() / 2);
	}

	private static void collect(File folder, List<File> clips) {
		File[] children = folder.listFiles();
		if (children != null) {
			for (File child : children) {
				if (child.isDirectory()) {
					collect(child, clips);
				} else if (child.getName().endsWith(".mp3")) {
					clips.add(child);
				}
			}
		}
	}
}
