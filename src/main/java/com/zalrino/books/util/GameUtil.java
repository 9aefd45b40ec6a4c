/*
 * Helpers for the game screens. The static methods load and recycle SD-card bitmaps, add up how
 * long a round's audio takes, and show the falling-gift popup; the instance method submits
 * collected gifts from a background thread. The popup and its bitmaps live in static fields, so
 * only one popup exists at a time and PopupWindow_dismiss is the single place that frees them.
 * Results reach the screen only as empty messages on the Handler that was passed in.
 */
package com.zalrino.books.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zalrino.books.R;
import com.zalrino.books.activitys.GameActivity;
import com.zalrino.books.beans.GiftInfo;
import com.zalrino.books.beans.UnitInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 游戏工具：SD卡图片背景、位图回收、回合时长、掉落礼物弹框和礼物提交。
 */
public class GameUtil {

	private static final String TAG = "GameUtil";

	/** 掉落礼物弹框 and the gift bitmaps it shows; both are released by PopupWindow_dismiss. */
	private static PopupWindow popupWindow;
	/**
	 * Every bitmap drawn in the current popup, kept so they can all be recycled when it closes.
	 */
	private static List<Bitmap> popupBitmaps = new ArrayList<Bitmap>();

	private Handler handler;

	public GameUtil(Context context, Handler handler) {
		this.handler = handler;
	}

	/**
	 * Decodes the image file, scales it by scale (design px to screen px) and makes it the
	 * target's background, then recycles old. Returns the new bitmap (null when the file cannot be
	 * decoded; the background is then cleared).
	 */
	@SuppressWarnings("deprecation")
	public static Bitmap setBackgroundFromSD(Bitmap old, String path, View target, float scale) {
		// decodeFile returns null for a missing or unreadable file, and a null result skips the
		// scaling.
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		if (bitmap != null && scale != 1f) {
			// A 1280 by 680 image at scale 1.5 becomes 1920 by 1020; the int cast drops any
			// fraction.
			Bitmap scaled = Bitmap.createScaledBitmap(bitmap, (int) (bitmap.getWidth() * scale),
					(int) (bitmap.getHeight() * scale), true);
			// createScaledBitmap can return the same object when the size does not change, so the
			// source is recycled only when a copy was made.
			if (scaled != bitmap) {
				bitmap.recycle();
			}
			bitmap = scaled;
		}
		target.setBackgroundDrawable(bitmap == null ? null : new BitmapDrawable(target.getResources(), bitmap));
		// The old bitmap is recycled only after the view shows the new one, so the view never
		// draws a recycled bitmap.
		recycleBitmap(old);
		return bitmap;
	}

	public static void recycleBitmap(Bitmap bitmap) {
		// Null and already recycled bitmaps are ignored, so repeated calls do no harm.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * Clears the view's background. Drawables from resources are shared through the resource
	 * cache, so they are only detached, never recycled.
	 */
	@SuppressWarnings("deprecation")
	public static void recycleBitmap(View view) {
		if (view != null) {
			view.setBackgroundDrawable(null);
		}
	}

	/**
	 * 回合时长(ms)：each question clip (*.mp3 in soundDir) plays once and is followed by
	 * answerTimeSec seconds of answer time.
	 */
	public static int getMP3DurationFromPath(Context context, int answerTimeSec, File soundDir) {
		int total = 0;
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		// Only the sum is used, so file order does not matter: clips of 3000 and 4500 ms with
		// answerTimeSec 5 give 3000 + 5000 + 4500 + 5000 = 17500. Other files and subdirectories
		// add nothing.
		for (File file : soundDir.listFiles()) {
			if (file.isFile() && file.getName().toLowerCase().endsWith(".mp3")) {
				// One retriever is reused for every file and released once at the end.
				retriever.setDataSource(file.getAbsolutePath());
				total += duration(retriever) + answerTimeSec * 1000;
			}
		}
		release(retriever);
		return total;
	}

	/**
	 * 答题音效时长(ms): the longer of the right (3) and wrong (4) answer effects, which play
	 * after a tap.
	 */
	public static int getMP3Duration(Context context) {
		int longest = 0;
		for (int n = 3; n <= 4; n++) {
			// Each effect gets a fresh retriever. One that fails to open is logged and skipped, so
			// the result is 0 if neither opens.
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {
				AssetFileDescriptor afd = context.getAssets().openFd("sounds/effect" + n + ".mp3");
				retriever.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				longest = Math.max(longest, duration(retriever));
			} catch (IOException e) {
				Log.e(TAG, "effect" + n + ": " + e);
			}
			release(retriever);
		}
		return longest;
	}

	/** The file's length in ms, 0 when the retriever finds none. */
	private static int duration(MediaMetadataRetriever retriever) {
		String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
		// The metadata is a decimal string of milliseconds; a missing value counts as 0.
		return ms == null ? 0 : Integer.parseInt(ms);
	}

	private static void release(MediaMetadataRetriever retriever) {
		try {
			retriever.release();
		} catch (IOException e) {
			Log.e(TAG, "release: " + e);
		}
	}

	/**
	 * 掉落礼物弹框：shows each round gift with a count above 0, adds the count to the top-bar text
	 * of the level gift with the same giftid (topCounts[i] belongs to levelGifts.get(i)), then
	 * starts the collect timer (GAME_START_COLLECT_TASK). GAME_ROUND_INDEX closes it through
	 * PopupWindow_dismiss.
	 */
	public static void dialog_getgift(Context context, Handler handler, List<GiftInfo> roundGifts,
			List<GiftInfo> levelGifts, TextView[] topCounts) {
		// Closes any previous popup first, so its bitmaps are recycled and only one popup is on
		// screen.
		PopupWindow_dismiss();
		View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_getgift, null);
		LinearLayout box = (LinearLayout) contentView.findViewById(R.id.box_bg);
		String giftPath = Environment.getExternalStorageDirectory() + "/PointReading/resource/game/giftimg/";
		// Design sizes are multiplied by GameActivity.scale: 96 design px becomes 144 px at scale
		// 1.5.
		int size = (int) (96 * GameActivity.scale);
		for (GiftInfo gift : roundGifts) {
			// A gift with no count this round gets no cell and adds nothing to the top bar.
			if (gift.getGiftcount() <= 0) {
				continue;
			}
			LinearLayout cell = new LinearLayout(context);
			cell.setOrientation(LinearLayout.VERTICAL);
			cell.setGravity(Gravity.CENTER_HORIZONTAL);
			ImageView image = new ImageView(context);
			// The image file is named by gift id. The bitmap is kept for recycling; a missing file
			// adds null, which recycleBitmap ignores.
			popupBitmaps.add(setBackgroundFromSD(null, giftPath + gift.getGiftid() + ".png", image,
					GameActivity.scale));
			cell.addView(image, new LinearLayout.LayoutParams(size, size));
			TextView count = new TextView(context);
			count.setText("×" + gift.getGiftcount());
			count.setTextColor(Color.WHITE);
			count.setTextSize(TypedValue.COMPLEX_UNIT_PX, 28 * GameActivity.scale);
			cell.addView(count);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.leftMargin = params.rightMargin = (int) (20 * GameActivity.scale);
			box.addView(cell, params);
			// Every level gift with a matching id is updated. The top-bar text must hold a plain
			// integer: "2" plus a round count of 3 shows "5".
			for (int i = 0; i < levelGifts.size(); i++) {
				if (levelGifts.get(i).getGiftid().equals(gift.getGiftid())) {
					int collected = Integer.parseInt(topCounts[i].getText().toString().trim());
					topCounts[i].setText((collected + gift.getGiftcount()) + "");
				}
			}
		}
		popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// context must be an Activity; the popup is centred on its window.
		popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);
		// 礼物从上方落下
		TranslateAnimation drop = new TranslateAnimation(0, 0, -3 * size, 0);
		// The box starts three cell sizes above its place, 432 px at scale 1.5, and bounces into
		// place over 800 ms.
		drop.setDuration(800);
		drop.setInterpolator(new BounceInterpolator());
		box.startAnimation(drop);
		// The collect timer starts as soon as the popup shows, without waiting for the animation
		// to end.
		handler.sendEmptyMessage(HandlerStrings.GAME_START_COLLECT_TASK);
	}

	public static void PopupWindow_dismiss() {
		if (popupWindow != null) {
			// The popup is removed before its bitmaps are recycled, so nothing on screen draws a
			// recycled bitmap.
			popupWindow.dismiss();
			popupWindow = null;
		}
		for (Bitmap bitmap : popupBitmaps) {
			recycleBitmap(bitmap);
		}
		// Clearing the list keeps a later dismiss from touching these bitmaps again.
		popupBitmaps.clear();
	}

	/**
	 * 提交关卡礼物：levelGifts holds the level's running totals, which replace the stored list for
	 * (user, game, unit). Success shows the finish panel (GAME_LEVEL_FINISH_DIALOG); no reply, a
	 * timeout or Success false shows the timeout dialog (GAME_OFF_LINE), whose retry submits again.
	 */
	public void AddUserGiftCount(UnitInfo unitInfo, List<GiftInfo> levelGifts, String gameId) {
		final ArrayList<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
		JSONObject form = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			// Creator comes from the stored user data and ID is the game. GiftList holds the level
			// totals, turned into JSON by Gson and parsed back into an array.
			data.put("Creator", Util.getUserDataFromPreferences().get("USER_ID"));
			data.put("ID", gameId);
			data.put("UnitID", unitInfo.getUnitid());
			data.put("GiftList", new JSONArray(new Gson().toJson(levelGifts)));
			// Each request gets a new random id. Data is sent as a JSON string inside the form,
			// not as a nested object.
			form.put("ID", UUID.randomUUID().toString());
			form.put("Function", "AddUserGiftCount");
			form.put("Data", data.toString());
		} catch (JSONException e) {
			Log.e(TAG, "AddUserGiftCount: " + e);
		}
		nameValuePair.add(new BasicNameValuePair("Form", form.toString()));
		// The POST runs off the calling thread, so the outcome comes back only as a handler
		// message.
		new Thread() {
			@Override
			public void run() {
				try {
					String reply = Http_Post.getPost(nameValuePair, Configure.ServiceUrl);
					// Any other outcome falls through to GAME_OFF_LINE: a null reply, the timeout
					// marker, malformed JSON, a missing Success key or a value other than "true".
					if (reply != null && !reply.equals(Http_Post.TIME_OUT)
							&& new JSONObject(reply).getString("Success").equals("true")) {
						handler.sendEmptyMessage(HandlerStrings.GAME_LEVEL_FINISH_DIALOG);
						return;
					}
				} catch (Exception e) {
					Log.e(TAG, "AddUserGiftCount: " + e);
				}
				handler.sendEmptyMessage(HandlerStrings.GAME_OFF_LINE);
			}
		}.start();
	}
}
