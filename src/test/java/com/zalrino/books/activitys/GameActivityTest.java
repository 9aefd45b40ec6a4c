/*
 * Drives the game activity under Robolectric. Each test installs its own named game through
 * GameHost and opens it from the level map with start(). It then polls GameHost's record of played
 * clips and the screen's clickable hot spots to learn which question is being asked. Answers are
 * given by clicking or touching hot spots, and the test reads the round-result dialog, the top
 * bar, the gift-drop popup and the finish panel. GameHost keeps installed games, played clips and
 * collected gifts across calls, so tearDown resets it after every test. Configure.ServiceUrl is a
 * static, so tests that point it at a closed port restore it in a finally block.
 */
package com.zalrino.books.activitys;

import static com.zalrino.books.activitys.LevelActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.PopupWindow;

import com.zalrino.books.AppHost;
import com.zalrino.books.GameHost;
import com.zalrino.books.R;
import com.zalrino.books.beans.GameData;
import com.zalrino.books.beans.HotSpotConfig;
import com.zalrino.books.util.Configure;
import com.zalrino.books.util.DialogBox;
import com.zalrino.books.util.Util;
import com.zalrino.books.widgets.GameProgressBar;
import com.zalrino.books.widgets.GameScreen;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A landscape screen smaller than the 1280x752 design, so that hot spots are scaled. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h600dp-land-mdpi")
public class GameActivityTest {

	/**
	 * Start dialog, 3-2-1, the round's banner and sound, its scene, hot spots and countdown bar; the
	 * questions in order of first appearance in config.xml: a wrong tap replays the question, a right
	 * one (any spot of the question) bursts stars and asks the next, and no tap in time moves on.
	 */
	@Test
	public void levelPlaysItsQuestionsInOrder() throws Exception {
		GameActivity game = start(GameHost.installGame("play-1"), 0);
		final GameScreen screen = game.findViewById(R.id.game_screen);
		// await only returns once the first question's clip plays and its hot spots take taps, so
		// every dialog shown before then (countdown, banner) is already in ShadowDialog's list.
		await(screen, "apple.mp3");
		int countdowns = 0;
		String banner = null;
		// The countdown image is counted across all shown dialogs, and three of them carry it;
		// banner keeps the round-number text of the last dialog that has one.
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			countdowns += shown.findViewById(R.id.imageView_321_countdown) != null ? 1 : 0;
			banner = shown.findViewById(R.id.textView_round_number) != null
					? text(shown.getWindow().getDecorView(), R.id.textView_round_number) : banner;
		}
		assertEquals(3, countdowns);
		assertEquals("Round 1", banner);
		// clips() strips the "effect" entries, leaving the round's start sound followed by the
		// first question's clip.
		assertEquals(Arrays.asList("sound_effect/start/round1.mp3", "level1/round1/sound/apple.mp3"), clips());
		// The background bitmap was made from another bitmap, which was made from a file, so two
		// shadow hops are needed to reach the scene's path.
		String scene = shadowOf(shadowOf(((BitmapDrawable) screen.getBackground()).getBitmap()).getCreatedFromBitmap())
				.getCreatedFromPath();
		assertTrue(scene, scene.endsWith("PEP3AGAME/level1/round1/scene.jpg"));
		// One child view per hot spot in round 1's config.
		assertEquals(3, screen.getChildCount());
		// The second question's clip is looked up beside the playing one, in the same sound
		// folder.
		File sound = new File(GameHost.clip().getParentFile(), "banana.mp3");
		// The bar's max is both clips' lengths plus 5000 per question; with two questions that
		// adds 10000 to the summed clip lengths.
		assertEquals(GameHost.length(GameHost.clip()) + GameHost.length(sound) + 2 * 5000,
				field(game.findViewById(R.id.progressBar_count_down), "max"));

		// Spot 1 does not answer the apple question.
		tap(screen, 1);
		await(screen, "apple.mp3");
		// The entry before the replayed apple clip, which is the last one played, is the
		// wrong-answer effect.
		assertEquals("effect", GameHost.played().get(GameHost.played().size() - 2));
		// Spot 2 answers it: stars are on screen at once, before the next question is asked.
		tap(screen, 2);
		assertFalse(screen.balls.isEmpty());
		await(screen, "banana.mp3");
		// banana.mp3 gets no tap, so the round ends by timeout and the result dialog appears.
		View result = roundResult().getWindow().getDecorView();
		assertEquals(Arrays.asList("sound_effect/start/round1.mp3", "level1/round1/sound/apple.mp3",
				"level1/round1/sound/apple.mp3", "level1/round1/sound/banana.mp3"), clips());
		// One wrong tap, one right tap and one timeout leave both counts at 1.
		assertEquals("1", text(result, R.id.textView_wrong_count));
		assertEquals("1", text(result, R.id.textView_right_count));
	}

	/**
	 * A touch hits the hot spot whose config rectangle, scaled to the screen, holds it: inside the
	 * unscaled rectangle only is a wrong tap, inside the scaled one only is right.
	 */
	@Test
	public void touchHitsTheScaledHotSpot() throws Exception {
		GameActivity game = start(GameHost.installGame("play-2"), 0);
		final GameScreen screen = game.findViewById(R.id.game_screen);
		await(screen, "apple.mp3");
		int before = GameHost.played().size();
		// The point (300, 380) lies inside a hot spot's unscaled config rectangle only, so it is a
		// wrong touch.
		GameHost.guarded(() -> touch(screen, 300, 380));
		await(screen, "apple.mp3");
		// Exactly two clips follow that touch: the effect, then the question again.
		assertEquals(Arrays.asList("effect", "level1/round1/sound/apple.mp3"), GameHost.played().subList(before,
				GameHost.played().size()));
		// No stars, since the touch was not a right answer.
		assertTrue(screen.balls.isEmpty());
		// The point (100, 170) lies inside the right spot's scaled rectangle.
		touch(screen, 100, 170);
		assertFalse(screen.balls.isEmpty());
		await(screen, "banana.mp3");
		// sx = 960/1280 = 0.75 and sy = (600 - 43200/752)/680 ≈ 542.55/680 ≈ 0.798, so the design
		// point (640, 480) lands near (480, 383) on this screen.
		float sx = 960 / 1280f, sy = (600 - 600 * 72 / 752f) / 680;
		touch(screen, 640 * sx, 480 * sy);
		// Both questions are now answered right, so the count is 2.
		assertEquals("2", text(roundResult().getWindow().getDecorView(), R.id.textView_right_count));
	}

	/**
	 * A round's gifts come in the share of its questions answered right: half of level 2's first
	 * round gives one of its three stars.
	 */
	@Test
	public void roundGiftsFollowTheShareOfRightAnswers() throws Exception {
		GameData data = GameHost.installGame("play-3");
		// Unit 1's gifts on the server already reach its asks (3 of g1, 1 of g2), so the level at
		// position 1 is open.
		GameHost.submitGifts("1", "[{giftid:g1,giftcount:3},{giftid:g2,giftcount:1}]");
		GameActivity game = start(data, 1);
		GameScreen screen = game.findViewById(R.id.game_screen);
		await(screen, "red.mp3");
		// Only the first of the two questions is answered; the second times out.
		answer(screen, true);
		await(screen, "green.mp3");
		Dialog result = roundResult();
		assertEquals("1", text(result.getWindow().getDecorView(), R.id.textView_right_count));
		GameHost.click(result.findViewById(R.id.button_collect_gift));
		GameHost.idle(10);
		// One right answer out of two yields a single star.
		assertEquals(Arrays.asList("×1"), drop());
		// This level's top bar has one counter.
		assertEquals(Arrays.asList("1"), topBar(game));
	}

	/**
	 * After each round the result dialog's collecting drops the round's gifts into the top bar;
	 * after the last round they go to the server, and the map counts them.
	 */
	@Test
	public void collectedGiftsAreSubmittedAndCountOnTheMap() throws Exception {
		GameActivity game = start(GameHost.installGame("play-4"), 0);
		GameScreen screen = game.findViewById(R.id.game_screen);
		// Both gift counters start at zero before any round.
		assertEquals(Arrays.asList("0", "0"), topBar(game));
		for (int round = 1; round <= 2; round++) {
			for (String question : round == 1 ? new String[] { "apple.mp3", "banana.mp3" } : new String[] { "cat.mp3",
					"dog.mp3" }) {
				await(screen, question);
				answer(screen, true);
			}
			Dialog result = roundResult();
			assertEquals("0", text(result.getWindow().getDecorView(), R.id.textView_wrong_count));
			assertEquals("2", text(result.getWindow().getDecorView(), R.id.textView_right_count));
			GameHost.click(result.findViewById(R.id.button_collect_gift));
			GameHost.idle(10);
			// Round 1 drops two of g1 and one of g2, round 2 two more of g1, making the totals 4
			// and 1 checked on the next line.
			assertEquals(round == 1 ? Arrays.asList("×2", "×1") : Arrays.asList("×2"), drop());
			assertEquals(round == 1 ? Arrays.asList("2", "1") : Arrays.asList("4", "1"), topBar(game));
		}
		// Round 2 began with its own start sound.
		assertTrue(GameHost.played().contains("sound_effect/start/round2.mp3"));
		final View panel = game.findViewById(R.id.relativelayout_starlignt);
		// The finish panel appears only after the last round's gifts were submitted.
		GameHost.await(() -> panel.getVisibility() == View.VISIBLE);
		// The server's stored record for unit 1 now holds the summed counts, g1 first.
		JSONArray stored = new JSONArray(GameHost.collected("1"));
		assertEquals("g1", stored.getJSONObject(0).getString("giftid"));
		assertEquals(4, stored.getJSONObject(0).getInt("giftcount"));
		assertEquals(1, stored.getJSONObject(1).getInt("giftcount"));

		GameHost.click(game.findViewById(R.id.button_back_to_map));
		LevelActivity map = AppHost.follow();
		final Gallery levels = map.findViewById(R.id.gallery_levels);
		AppHost.waitFor(() -> levels.getAdapter() != null);
		// The map shows collected over required, so 4 of g1 against 3 asked, and the next level is
		// now open.
		assertEquals("4/3", text(levels.getAdapter().getView(0, null, levels), R.id.countgifi1_tv));
		assertEquals(true, levels.getAdapter().getView(1, null, levels).findViewById(R.id.imageView_level_index).getTag());
	}

	/**
	 * The finish panel counts the level's gifts up against what it asks, ticks each one met and, with
	 * all met, offers the next level, which the button opens (when the server does not answer, it
	 * says so and stays).
	 */
	@Test
	public void passedLevelOffersTheNextLevel() throws Exception {
		GameData data = GameHost.installGame("play-5");
		GameHost.submitGifts("1", "[{giftid:g1,giftcount:3},{giftid:g2,giftcount:1}]");
		// No answers are given, so the finish panel shows only the counts submitted beforehand.
		GameActivity game = finishWithoutAnswers(start(data, 0));
		final List<String> counted = Arrays.asList("3/3 tick", "1/1 tick");
		// The rows count up over time, so the test waits for the final values before asserting.
		GameHost.await(() -> counted.equals(finishRows(game)));
		assertEquals(counted, finishRows(game));
		assertEquals("下一关", text(game.getWindow().getDecorView(), R.id.button_next_level));
		String service = Configure.ServiceUrl;
		// Nothing listens on this address, so the level-info request fails quickly.
		Configure.ServiceUrl = closedPort();
		try {
			GameHost.click(game.findViewById(R.id.button_next_level));
			// The toast checked here is the one shown for a failed request.
			GameHost.await(() -> "网络连接超时！".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Configure.ServiceUrl = service;
		}
		// The loading dialog is closed after the failure.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// With the real address back, the same button opens level 2.
		GameHost.click(game.findViewById(R.id.button_next_level));
		GameActivity next = AppHost.follow();
		GameHost.idle(10);
		assertEquals("第2关", text(DialogBox.dialog.getWindow().getDecorView(), R.id.textView_title));
		// Opening the next level passes no collected-gifts extra; replaying the same level does,
		// as the failing-level test checks.
		assertNull(next.getIntent().getStringExtra("Unitcollect"));
	}

	/** When the level-info request throws or its reply is no JSON, the loading dialog closes and says so. */
	@Test
	public void levelInfoRequestThatFailsClosesTheLoadingDialog() throws Exception {
		GameActivity game = finishWithoutAnswers(start(GameHost.installGame("play-9"), 0));
		String service = Configure.ServiceUrl;
		try {
			// The first address gets no answer; the second answers with a PNG file, which is not
			// JSON.
			for (String address : new String[] { "http://127.0.0.1/no such path",
					service.replace("/Service", "/files/gifts/g1.png") }) {
				Configure.ServiceUrl = address;
				// Clears the previous pass's toast so the wait below cannot succeed on it.
				ShadowToast.reset();
				GameHost.click(game.findViewById(R.id.button_next_level));
				GameHost.await(() -> "网络连接超时！".equals(ShadowToast.getTextOfLatestToast()));
				assertFalse(ShadowDialog.getLatestDialog().isShowing());
			}
		} finally {
			Configure.ServiceUrl = service;
		}
	}

	/** A level fails unless every gift reaches its number; a failed level offers to replay it. */
	@Test
	public void levelFailsUnlessEveryGiftIsMet() throws Exception {
		GameData data = GameHost.installGame("play-6");
		// g1 exceeds its ask, but g2 at 0 of 1 is enough to fail the level.
		GameHost.submitGifts("1", "[{giftid:g1,giftcount:5},{giftid:g2,giftcount:0}]");
		GameActivity game = finishWithoutAnswers(start(data, 0));
		final List<String> counted = Arrays.asList("5/3 tick", "0/1 -");
		GameHost.await(() -> counted.equals(finishRows(game)));
		assertEquals(counted, finishRows(game));
		assertEquals("重玩本关", text(game.getWindow().getDecorView(), R.id.button_next_level));
		GameHost.click(game.findViewById(R.id.button_next_level));
		GameActivity again = AppHost.follow();
		GameHost.idle(10);
		assertEquals("第1关", text(DialogBox.dialog.getWindow().getDecorView(), R.id.textView_title));
		// A replay carries unit 1's collected gifts into the new game.
		assertEquals(GameHost.collected("1"), again.getIntent().getStringExtra("Unitcollect"));
	}

	/**
	 * The back key pauses the round with the exit dialog and "continue" resumes it with the question
	 * again; the switch-to-study button's dialog returns to the level map, or goes to the book.
	 */
	@Test
	public void pauseContinuesOrLeavesForTheMapOrTheBook() throws Exception {
		GameData data = GameHost.installGame("play-7");
		GameHost.installBook();
		GameActivity game = start(data, 0);
		GameScreen screen = game.findViewById(R.id.game_screen);
		View bar = game.findViewById(R.id.progressBar_count_down);
		await(screen, "apple.mp3");
		// The back key is consumed and opens the exit dialog.
		assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		GameHost.idle(10);
		// In the game this button's label differs from the map's, because here it leads back to
		// the level map.
		assertEquals("返回关卡", text(DialogBox.dialog.getWindow().getDecorView(), R.id.button_to_bookshelf));
		// progress is sampled, then real time is let pass: it stays put while paused.
		int paused = field(bar, "progress");
		Thread.sleep(300);
		GameHost.idle(100);
		assertEquals(paused, field(bar, "progress"));
		int before = GameHost.played().size();
		GameHost.click(DialogBox.dialog.findViewById(R.id.button_continue_game));
		GameHost.idle(10);
		await(screen, "apple.mp3");
		// Continuing plays exactly one clip, the question again, with no effect sound.
		assertEquals(before + 1, GameHost.played().size());
		Thread.sleep(300);
		GameHost.idle(100);
		// Resumed, the countdown moves again, so progress falls below the paused value.
		assertTrue(field(bar, "progress") < paused);

		GameHost.click(game.findViewById(R.id.imageButton_switch_study));
		GameHost.idle(10);
		GameHost.click(DialogBox.dialog.findViewById(R.id.button_to_bookshelf));
		LevelActivity map = AppHost.follow();
		assertTrue(game.isFinishing());
		final Gallery levels = map.findViewById(R.id.gallery_levels);
		AppHost.waitFor(() -> levels.getAdapter() != null);
		// The map is reopened on level 1, to reach the study button from a fresh game.
		levels.performItemClick(levels.getAdapter().getView(0, null, levels), 0, 0);
		game = AppHost.follow();
		GameHost.idle(10);
		GameHost.click(DialogBox.dialog.findViewById(R.id.button_start_answer));
		await((GameScreen) game.findViewById(R.id.game_screen), "apple.mp3");
		GameHost.click(game.findViewById(R.id.imageButton_switch_study));
		GameHost.idle(10);
		GameHost.click(DialogBox.dialog.findViewById(R.id.button_to_study));
		GameHost.idle(10);
		Intent book = AppHost.nextStarted();
		assertEquals(BookActivity.class.getName(), book.getComponent().getClassName());
		// courseId and gameId come from the book installed by GameHost.installBook.
		assertEquals("101", book.getStringExtra("courseId"));
		assertEquals("301", book.getStringExtra("gameId"));
		assertTrue(game.isFinishing());
	}

	/** When the gift submit gets no answer, the timeout dialog's button submits again. */
	@Test
	public void giftSubmitIsRetriedAfterNoAnswer() throws Exception {
		start(GameHost.installGame("play-8"), 0);
		// The first round's result is collected; the server submit is checked after the last
		// round.
		GameHost.click(roundResult().findViewById(R.id.button_collect_gift));
		Dialog last = roundResult();
		String service = Configure.ServiceUrl;
		// From here the submit finds nothing listening.
		Configure.ServiceUrl = closedPort();
		try {
			GameHost.click(last.findViewById(R.id.button_collect_gift));
			// The submit failure shows a tips dialog, which is what the wait looks for.
			GameHost.await(() -> DialogBox.dialog != null && DialogBox.dialog.findViewById(R.id.textView_tips) != null);
		} finally {
			Configure.ServiceUrl = service;
		}
		assertEquals("网络连接超时，请重试", text(DialogBox.dialog.getWindow().getDecorView(), R.id.textView_tips));
		// Nothing reached the server yet.
		assertNull(GameHost.collected("1"));
		// The tips dialog's button resends once the address is restored.
		GameHost.click(DialogBox.dialog.findViewById(R.id.button_start_answer));
		GameHost.await(() -> GameHost.collected("1") != null);
	}

	@After
	public void tearDown() throws Exception {
		// Clears GameHost's shared records so no test sees another's games, clips or gifts.
		GameHost.reset();
	}

	/** Opens the map, taps the level at position, and presses "start" on the game's start dialog. */
	private static GameActivity start(GameData data, int position) throws Exception {
		// LevelActivityTest.open builds the map and waits until its gallery has an adapter.
		Gallery levels = LevelActivityTest.open(data).findViewById(R.id.gallery_levels);
		levels.performItemClick(levels.getAdapter().getView(position, null, levels), position, position);
		// follow() hands back the activity the map started.
		GameActivity game = AppHost.follow();
		GameHost.idle(10);
		// The game shows its start dialog first; nothing is asked until it is pressed.
		GameHost.click(DialogBox.dialog.findViewById(R.id.button_start_answer));
		return game;
	}

	/** Waits until the question with this clip is asked (its clip playing, the hot spots taking taps). */
	private static void await(final GameScreen screen, final String clip) throws Exception {
		// All three must hold: hot spots exist, they take clicks (so a question is being asked)
		// and the clip playing is the one named. The last check tells a replay or the next
		// question apart.
		GameHost.await(() -> screen.getChildCount() > 0 && screen.getChildAt(0).isClickable()
				&& GameHost.clip() != null && GameHost.clip().getName().equals(clip));
	}

	/** Taps the first hot spot that answers the question asked right, or the first that does not. */
	private static void answer(GameScreen screen, boolean right) {
		File clip = GameHost.clip();
		// config.xml lies two levels above the clip (round folder, then sound/), and spot i in it
		// matches child i of the screen.
		List<HotSpotConfig> spots = Util.doParseHotSpots(null, clip.getParentFile().getParent() + "/config.xml");
		for (int i = 0; i < spots.size(); i++) {
			// A spot answers when its answer path is "sound/" plus the clip's name. Comparing that
			// to right selects a right or wrong spot; if none qualifies, nothing is tapped.
			if (spots.get(i).getAnswerPath().equals("sound/" + clip.getName()) == right) {
				tap(screen, i);
				return;
			}
		}
	}

	/** A service address where nothing answers. */
	private static String closedPort() throws Exception {
		// Port 0 takes any free port; once it is closed, connections to it are refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		return "http://127.0.0.1:" + closed.getLocalPort() + "/Service";
	}

	private static void tap(GameScreen screen, int spot) {
		// performClick skips hit testing, so spot is a child index, not a screen position.
		screen.getChildAt(spot).performClick();
		GameHost.idle(10);
	}

	private static void touch(View view, float x, float y) {
		long now = SystemClock.uptimeMillis();
		// Down and up at the same view-relative point, 50 ms apart, pass through GameScreen's own
		// touch handling, which uses the scaled rectangles.
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		GameHost.idle(10);
	}

	private static Dialog roundResult() throws Exception {
		// DialogBox.dialog holds the dialog shown last; only the round-result dialog has a
		// collect-gift button.
		GameHost.await(() -> DialogBox.dialog != null && DialogBox.dialog.findViewById(R.id.button_collect_gift) != null);
		return DialogBox.dialog;
	}

	/** Lets every question of both rounds time out and collects (nothing) after each round. */
	private static GameActivity finishWithoutAnswers(GameActivity game) throws Exception {
		// Each roundResult() call waits out that round's unanswered questions.
		for (int round = 1; round <= 2; round++) {
			GameHost.click(roundResult().findViewById(R.id.button_collect_gift));
		}
		final View panel = game.findViewById(R.id.relativelayout_starlignt);
		GameHost.await(() -> panel.getVisibility() == View.VISIBLE);
		// Gives the finish panel's count-up time to run.
		GameHost.idle(1000);
		return game;
	}

	/** The finish panel's rows as "collected/required" and whether each is ticked. */
	private static List<String> finishRows(GameActivity game) {
		ViewGroup rows = game.findViewById(R.id.linearlayout4);
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < rows.getChildCount(); i++) {
			View row = rows.getChildAt(i);
			// Each row becomes "result/condition", followed by " tick" when its pass mark shows
			// and " -" when it does not.
			texts.add(text(row, R.id.textView_gift_result) + "/" + text(row, R.id.textView_gift_condition)
					+ (row.findViewById(R.id.imageView_gift_pass).getVisibility() == View.VISIBLE ? " tick" : " -"));
		}
		return texts;
	}

	/** The counts in the top bar, left to right. */
	private static List<String> topBar(GameActivity game) {
		ViewGroup bar = game.findViewById(R.id.relativelayout_bar_top);
		List<String> counts = new ArrayList<String>();
		for (int i = 0; i < bar.getChildCount(); i++) {
			// Only children with a count text are gift counters; other views in the bar are
			// skipped.
			if (bar.getChildAt(i).findViewById(R.id.textView_count) != null) {
				counts.add(text(bar.getChildAt(i), R.id.textView_count));
			}
		}
		return counts;
	}

	/** The counts in the gift-drop popup. */
	private static List<String> drop() {
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup box = popup.getContentView().findViewById(R.id.box_bg);
		List<String> counts = new ArrayList<String>();
		for (int i = 0; i < box.getChildCount(); i++) {
			// Each entry in the popup's box is a group whose second child shows the count.
			counts.add(((android.widget.TextView) ((ViewGroup) box.getChildAt(i)).getChildAt(1)).getText().toString());
		}
		return counts;
	}

	private static List<String> clips() {
		List<String> clips = new ArrayList<String>(GameHost.played());
		// removeAll drops every "effect", not just the first.
		clips.removeAll(Arrays.asList("effect"));
		return clips;
	}

	private static int field(Object target, String name) throws Exception {
		// The field is looked up on GameProgressBar, so target must be one; reads "max" or
		// "progress".
		Field field = GameProgressBar.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.getInt(target);
	}
}
