/*
 * Groups the app's static helpers. It reads and writes one private preferences file, counts and
 * deletes page folders under the app's external storage directory, and hashes files with MD5. It
 * plays sounds through one shared MediaPlayer, and reads attribute-only XML configs into bean
 * lists. initPreferences must run before any preference getter or setter, because those
 * dereference the static preferences field directly. All sound methods lock on the Util class, so
 * a play call and a stop or release call never interleave.
 */
package com.zalrino.books.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import android.app.ActivityManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.Xml;
import android.widget.ImageView;

import com.zalrino.books.beans.CatalogueButtonConfig;
import com.zalrino.books.beans.DialogButtonConfig;
import com.zalrino.books.beans.HotSpotConfig;

/**
 * 公共工具：首选项、声音播放、文件、MD5、配置文件解析
 */
public class Util {

	private static final String TAG = "Util";

	/** 应用目录 SD/PointReading */
	private static final String APP_PATH = Environment.getExternalStorageDirectory()
			+ "/PointReading";

	/**
	 * The file name and the key names below are stored on the device, so renaming them loses
	 * values already saved.
	 */
	private static final String PREFS_NAME = "zalrino_books";
	private static final String USER_NAME = "USER_NAME";
	private static final String PASS_WORD = "PASS_WORD";
	private static final String USER_ID = "USER_ID";
	private static final String EDITION_ID = "EDITION_ID";
	private static final String EDITION_NAME = "EDITION_NAME";
	private static final String LOGIN_TIME = "LOGIN_TIME";
	private static final String FIRST_START = "FIRST_START";
	private static final String GAME_ID = "GAME_ID";

	/**
	 * Stays null until initPreferences runs, and every preference method below dereferences it.
	 */
	private static SharedPreferences preferences;

	/** 全局共用的播放器，所有 play 方法都用它 */
	public static MediaPlayer mediaPlayer;

	// ---------------- 首选项 ----------------

	/** 绑定当前应用的首选项（新的应用实例不沿用旧实例的） */
	public static void initPreferences(Context context) {
		// Uses the application context so the static field does not keep the passed-in Activity
		// alive.
		preferences = context.getApplicationContext().getSharedPreferences(
				PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** 用户数据，键 USER_NAME、PASS_WORD、USER_ID，没有保存时值为 null */
	public static Map<String, String> getUserDataFromPreferences() {
		Map<String, String> map = new HashMap<String, String>();
		map.put(USER_NAME, preferences.getString(USER_NAME, null));
		map.put(PASS_WORD, preferences.getString(PASS_WORD, null));
		map.put(USER_ID, preferences.getString(USER_ID, null));
		return map;
	}

	public static void saveUserDataToPreferences(String userName, String password,
			String userId) {
		// commit writes synchronously on the calling thread; a null argument stores null for that
		// key.
		preferences.edit().putString(USER_NAME, userName)
				.putString(PASS_WORD, password).putString(USER_ID, userId)
				.commit();
	}

	public static void saveEditionToPreferences(int editionId, String editionName) {
		preferences.edit().putInt(EDITION_ID, editionId)
				.putString(EDITION_NAME, editionName).commit();
	}

	/** 选择的教材版本，0 表示还没有选 */
	public static int getEditionFromPreferences() {
		return preferences.getInt(EDITION_ID, 0);
	}

	public static String getEditionNameFromPreferences() {
		return preferences.getString(EDITION_NAME, "");
	}

	/** 保存登录成功的时间（Unix 秒） */
	public static void saveLoginTime() {
		// The time is stored as a decimal string, not a number, so it must be read back with
		// getString.
		preferences.edit().putString(LOGIN_TIME, getCurrentTimestamp()).commit();
	}

	/** 登录时间（Unix 秒），没有登录过为 null */
	public static String getLoginTime() {
		return preferences.getString(LOGIN_TIME, null);
	}

	/** 首次启动时间，没有启动过登录页为 null */
	public static String getfirstStart() {
		return preferences.getString(FIRST_START, null);
	}

	public static void savefirstStart(Context context) {
		initPreferences(context);
		// Writes only once: later launches find the stored value and leave the original time in
		// place.
		if (getfirstStart() == null) {
			preferences.edit().putString(FIRST_START, getCurrentTimestamp()).commit();
		}
	}

	public static void saveGameID(String gameId) {
		preferences.edit().putString(GAME_ID, gameId).commit();
	}

	/** 当前时间戳（Unix 秒） */
	public static String getCurrentTimestamp() {
		// Integer division drops the milliseconds, e.g. 12345 ms gives "12".
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	/**
	 * 游戏模式要求的系统版本：游戏界面按 Android 4.0（API 14，清单的 minSdkVersion）编写
	 */
	public static boolean getVersion() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/** 按点分各段的数值比较版本号（"1.10" 新于 "1.9"），v1 较新时返回正数 */
	public static int compareVersion(String v1, String v2) {
		// Segments are compared as integers, so a non-numeric segment such as "1b" throws
		// NumberFormatException.
		String[] a = v1.split("\\."), b = v2.split("\\.");
		// A missing segment counts as 0, e.g. "1.0" vs "1" gives 0; and "1.10" vs "1.9" differs at
		// i=1 with 10-9=1.
		for (int i = 0; i < Math.max(a.length, b.length); i++) {
			int d = (i < a.length ? Integer.parseInt(a[i]) : 0) - (i < b.length ? Integer.parseInt(b[i]) : 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

	// ---------------- 文件 ----------------

	/** 在应用目录放 .nomedia，图库不扫描课本和游戏图片 */
	public static void createNomedia() {
		File dir = new File(APP_PATH);
		// mkdirs is harmless when the directory already exists; createNewFile leaves an existing
		// .nomedia untouched.
		dir.mkdirs();
		File nomedia = new File(dir, ".nomedia");
		try {
			nomedia.createNewFile();
		} catch (IOException e) {
			Log.e(TAG, "createNomedia: " + e);
		}
	}

	/** 课本目录下 pageNNN 页面文件夹的个数 */
	public static int getFileNum(String path) {
		int num = 0;
		// listFiles returns null when the path is missing or is not a directory, which yields a
		// count of 0.
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File f : files) {
				if (isPageFolder(f)) {
					num++;
				}
			}
		}
		return num;
	}

	/** 课本目录下最小的页码 NNN（pageNNN），没有页面文件夹时为 0 */
	public static int GetFirstPageNumFromFile(String path) {
		int first = 0;
		File[] files = new File(path).listFiles();
		if (files != null) {
			for (File f : files) {
				if (isPageFolder(f)) {
					// substring(4) drops the "page" prefix, e.g. folders page003, page001, page010
					// give 3, 1 and 10, so the result is 1.
					int page = Integer.parseInt(f.getName().substring(4));
					// 0 serves as the "none found yet" marker, so the first page folder seen
					// always sets first.
					if (first == 0 || page < first) {
						first = page;
					}
				}
			}
		}
		return first;
	}

	private static boolean isPageFolder(File f) {
		// Requires at least one digit after "page", so "page", "pageA" and plain files are not
		// counted.
		return f.isDirectory() && f.getName().matches("page\\d+");
	}

	/** 删除文件或整个文件夹（点读课本目录） */
	public static void RecursionDeleteFile(File file) {
		// Children are deleted first because File.delete fails on a non-empty directory; failed
		// deletes are not reported.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					RecursionDeleteFile(child);
				}
			}
		}
		file.delete();
	}

	/**
	 * 删除游戏目录。目录本身也要删掉：Mode_Selecte.checkfile 只看目录名是否存在，留下空目录会被当成已下载
	 */
	public static void RecursionDeleteFile2(File file) {
		RecursionDeleteFile(file);
	}

	/**
	 * 在后台下载图片保存为 dir + fileName，完成后在主线程设为 imageView 的背景
	 */
	public void saveFile(final Context context, String dir, final String url,
			String fileName, final ImageView imageView) throws IOException {
		// Only a failure to create the folder is thrown to the caller; download failures happen
		// later on the worker thread and are only logged.
		File folder = new File(dir);
		if (!folder.isDirectory() && !folder.mkdirs()) {
			throw new IOException("cannot create " + dir);
		}
		final File file = new File(folder, fileName);
		new Thread() {
			@Override
			public void run() {
				try {
					// A null stream means nothing was fetched; the method returns without creating
					// a file or touching the view.
					InputStream in = Http_Post.getImgetUrl(url);
					if (in == null) {
						return;
					}
					try {
						OutputStream out = new FileOutputStream(file);
						try {
							byte[] buffer = new byte[8192];
							int len;
							while ((len = in.read(buffer)) != -1) {
								out.write(buffer, 0, len);
							}
						} finally {
							out.close();
						}
					} finally {
						in.close();
					}
				} catch (IOException e) {
					// 不留下半截文件，否则调用方会当成已下载
					file.delete();
					Log.e(TAG, "saveFile " + url + ": " + e);
					return;
				}
				// Decoding also runs on the worker thread; if the saved bytes are not an image,
				// the file stays and the view is left unchanged.
				final Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
				if (bitmap != null) {
					// Views may only be changed on the main thread, so only the finished bitmap is
					// handed over through the main looper.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							imageView.setBackgroundDrawable(new BitmapDrawable(
									context.getResources(), bitmap));
						}
					});
				}
			}
		}.start();
	}

	/** 每次新解码的资源图片（调用方会回收它） */
	public static Drawable getResDrawable(Context context, int resId) {
		return new FormatTools().bitmapBackground(context, resId);
	}

	/** 前台任务最上面的 Activity 的类名（不含包名） */
	public static String getRunningActivityName(ActivityManager activityManager) {
		String name = activityManager.getRunningTasks(1).get(0).topActivity
				.getClassName();
		// Keeps the text after the last dot, e.g. "a.b.MainActivity" becomes "MainActivity".
		return name.substring(name.lastIndexOf('.') + 1);
	}

	// ---------------- MD5 ----------------

	public static String getFileMD5String(File file) throws IOException {
		MessageDigest digest;
		try {
			digest = MessageDigest.getInstance("MD5");
		} catch (NoSuchAlgorithmException e) {
			// Wraps the missing-algorithm case so callers handle a single exception type.
			throw new IOException(e.getMessage());
		}
		InputStream in = new FileInputStream(file);
		try {
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				digest.update(buffer, 0, len);
			}
		} finally {
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : digest.digest()) {
			// Masking with 0xff turns a negative byte into 0..255, e.g. -1 becomes "ff"; 16 digest
			// bytes give 32 lowercase hex characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** 文件的 MD5 与服务器给的 MD5 是否一致（不区分大小写） */
	public static boolean checkMD5(String md5, String expected) {
		// A null md5 or a null expected value gives false.
		return md5 != null && md5.equalsIgnoreCase(expected);
	}

	// ---------------- 声音 ----------------

	/** 换一个新的播放器（旧的释放掉，监听器随之清除） */
	public static synchronized void initPlayer() {
		// Releasing first frees the old native player, because the field is overwritten with a new
		// instance.
		if (mediaPlayer != null) {
			mediaPlayer.release();
		}
		mediaPlayer = new MediaPlayer();
	}

	public static synchronized void stop() {
		// Calling stop in a state other than playing is not allowed by MediaPlayer, so the check
		// skips prepared or idle players.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
		}
	}

	public static synchronized void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			// Nulling the field makes the next play call create a fresh player through
			// preparePlayer.
			mediaPlayer = null;
		}
	}

	/** 播放音效 assets/sounds/effect<n>.mp3 */
	public static synchronized boolean play(Context context, int effect) {
		try {
			AssetFileDescriptor afd = context.getAssets().openFd(
					"sounds/effect" + effect + ".mp3");
			try {
				// The player must be reset before setDataSource, because reset clears the source
				// of the previous sound.
				preparePlayer();
				mediaPlayer.setDataSource(afd.getFileDescriptor(),
						afd.getStartOffset(), afd.getLength());
			} finally {
				// The descriptor is closed whether or not setDataSource succeeds, and before
				// prepare runs.
				afd.close();
			}
			// Any failure, such as a missing asset or a bad data source, is logged and reported as
			// false.
			return startPlayer();
		} catch (Exception e) {
			Log.e(TAG, "play effect" + effect + ": " + e);
			return false;
		}
	}

	/**
	 * 播放 SD/PointReading/resource/study/folder/soundPath（study 为 true）或
	 * SD/PointReading/resource/game/folder/soundPath；同步准备，返回是否开始播放
	 */
	public static synchronized boolean play(Context context, String soundPath,
			String folder, boolean study) {
		// e.g. soundPath "a.mp3", folder "unit1", study true gives APP_PATH +
		// "/resource/study/unit1/a.mp3".
		return playFile(APP_PATH + "/resource/" + (study ? "study/" : "game/")
				+ folder + "/" + soundPath);
	}

	/** 播放游戏目录下的 relPath */
	public static synchronized boolean play(Context context, String gameFolder,
			String relPath) {
		// Note that the argument order is swapped: gameFolder becomes folder and relPath becomes
		// soundPath.
		return play(context, relPath, gameFolder, false);
	}

	/**
	 * Not synchronized itself; it is only reached from the synchronized play, which already holds
	 * the Util class lock.
	 */
	private static boolean playFile(String path) {
		try {
			preparePlayer();
			mediaPlayer.setDataSource(path);
			return startPlayer();
		} catch (Exception e) {
			Log.e(TAG, "play " + path + ": " + e);
			return false;
		}
	}

	/** 复用同一个播放器；reset 保留已设的监听器 */
	private static void preparePlayer() {
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		// reset returns the player to its idle state, whatever state it was in, so that a new data
		// source may be set.
		mediaPlayer.reset();
	}

	private static boolean startPlayer() throws IOException {
		// prepare is synchronous, so the calling thread blocks until the file is ready.
		mediaPlayer.prepare();
		mediaPlayer.start();
		return true;
	}

	// ---------------- 配置文件解析 ----------------

	/** page001/CatalogueButtonConfig.xml 的目录按钮；文件不存在或读不了时为空列表 */
	public static List<CatalogueButtonConfig> doParseCatalogueButtons(
			Context context, String path) {
		List<CatalogueButtonConfig> list = new ArrayList<CatalogueButtonConfig>();
		try {
			// Only IOException is caught; a missing or non-numeric integer attribute throws from
			// intAttr and reaches the caller.
			for (Map<String, String> a : parseElements(path,
					"CatalogueButtonConfig")) {
				list.add(new CatalogueButtonConfig(intAttr(a, "id"), intAttr(a,
						"cX"), intAttr(a, "cY"), intAttr(a, "width"), intAttr(a,
						"height"), intAttr(a, "grade"), intAttr(a,
						"linkPagination"), a.get("text")));
			}
		} catch (IOException e) {
			Log.e(TAG, "doParseCatalogueButtons " + path + ": " + e);
		}
		return list;
	}

	/** pageNNN/DialogButtonConfig.xml 的对话按钮；文件不存在时为空列表 */
	public static List<DialogButtonConfig> doParseDialogButtons(Context context,
			String path) throws IOException {
		List<DialogButtonConfig> list = new ArrayList<DialogButtonConfig>();
		// Unlike the catalogue and hot-spot parsers, read and XML errors are thrown to the caller
		// here.
		for (Map<String, String> a : parseElements(path, "DialogButtonConfig")) {
			list.add(new DialogButtonConfig(intAttr(a, "id"), intAttr(a, "cX"),
					intAttr(a, "cY"), intAttr(a, "width"), intAttr(a, "height"),
					a.get("soundFilePath")));
		}
		return list;
	}

	/** 回合目录 config.xml 的热点；文件不存在或读不了时为空列表 */
	public static List<HotSpotConfig> doParseHotSpots(Context context, String path) {
		List<HotSpotConfig> list = new ArrayList<HotSpotConfig>();
		try {
			for (Map<String, String> a : parseElements(path, "HotSpotConfig")) {
				// Attribute names are case-sensitive, so this file must use lowercase "cx" and
				// "cy", unlike the "cX"/"cY" of the button configs.
				list.add(new HotSpotConfig(intAttr(a, "id"), intAttr(a, "cx"),
						intAttr(a, "cy"), intAttr(a, "width"), intAttr(a,
						"height"), a.get("answerPath")));
			}
		} catch (IOException e) {
			Log.e(TAG, "doParseHotSpots " + path + ": " + e);
		}
		return list;
	}

	/** 文件中所有名为 tag 的元素的属性 */
	private static List<Map<String, String>> parseElements(String path, String tag)
			throws IOException {
		List<Map<String, String>> elements = new ArrayList<Map<String, String>>();
		File file = new File(path);
		// A missing file gives an empty list, not an IOException.
		if (!file.exists()) {
			return elements;
		}
		InputStream in = new FileInputStream(file);
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, null);
			// Matching elements are collected at any depth and in document order.
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser
					.next()) {
				// Only start tags are checked, so an element's text content is ignored and only
				// its attributes are kept.
				if (event == XmlPullParser.START_TAG && tag.equals(parser.getName())) {
					Map<String, String> attrs = new HashMap<String, String>();
					for (int i = 0; i < parser.getAttributeCount(); i++) {
						attrs.put(parser.getAttributeName(i), parser.getAttributeValue(i));
					}
					elements.add(attrs);
				}
			}
		} catch (XmlPullParserException e) {
			// XML errors are rethrown as IOException, so callers see a single failure type for
			// read and parse problems.
			throw new IOException(e.getMessage());
		} finally {
			in.close();
		}
		return elements;
	}

	private static int intAttr(Map<String, String> attrs, String name) {
		// trim accepts values such as " 12 "; a missing attribute throws NullPointerException and
		// non-digits throw NumberFormatException.
		return Integer.parseInt(attrs.get(name).trim());
	}
}
