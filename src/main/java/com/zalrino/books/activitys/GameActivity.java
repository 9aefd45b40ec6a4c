/*
 * Runs one level of a listening game. A question sound plays, the player taps the hotspot on the
 * round's scene that answers it, and the gifts dropped each round decide whether the level is
 * passed. Nearly every step is a message to the Handler built in createHandler, which walks
 * through the start dialog, the 3-2-1 countdown, round setup, a millisecond round timer,
 * questions, answer checks, gift drops and the collect timer, then the finish panel. MediaPlayer
 * completions and Timer tasks feed the same queue. The flag fields and the counters roundDuration,
 * collectTime, roundIndex and currentIndex are shared by all these paths, and the Timer thread
 * writes some of them.
 */
package com.zalrino.books.activitys;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.books.R;
import com.zalrino.books.beans.CourseInfo;
import com.zalrino.books.beans.GameData;
import com.zalrino.books.beans.GiftInfo;
import com.zalrino.books.beans.HotSpotConfig;
import com.zalrino.books.beans.HotSpotConfigSet;
import com.zalrino.books.beans.RoundConfigData;
import com.zalrino.books.beans.UnitInfo;
import com.zalrino.books.dao.CourseInfoProcess;
import com.zalrino.books.download.FileDownloader;
import com.zalrino.books.share.QQShare;
import com.zalrino.books.share.ScreenShot;
import com.zalrino.books.share.SinaShare;
import com.zalrino.books.share.WeixinShare;
import com.zalrino.books.util.BitmapCache;
import com.zalrino.books.util.ButtonUtil;
import com.zalrino.books.util.Configure;
import com.zalrino.books.util.DatabaseUtil;
import com.zalrino.books.util.DialogBox;
import com.zalrino.books.util.GameUtil;
import com.zalrino.books.util.GetUnitRound;
import com.zalrino.books.util.HandlerStrings;
import com.zalrino.books.util.Http_Post;
import com.zalrino.books.util.Mode_Selecte;
import com.zalrino.books.util.Session;
import com.zalrino.books.util.Toast_Util;
import com.zalrino.books.util.Util;
import com.zalrino.books.widgets.GameProgressBar;
import com.zalrino.books.widgets.GameScreen;
import com.zalrino.books.widgets.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.wbtech.ums.UmsAgent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnCompletionListener so the end of each question or answer-effect sound decides the
 * next step, and OnClickListener for the study button and the game screen.
 */
public class GameActivity extends BaseActivity implements
		MediaPlayer.OnCompletionListener, View.OnClickListener
{

	private final String TAG = "GameActivity";


	/**
	 * 游戏资源文件路径
	 */
	public static final String gamePath = "/PointReading/resource/game/";
	/**
	 * 学习资源文件路径
	 */
	public static final String studyPath = "/PointReading/resource/study/";
	/**
	 * 屏幕宽度
	 */
	public static float screenWidth; // 屏幕宽度（像素）
	/**
	 * adaptScreenSize fills both: screenWidth gets the longer display side and screenHeight the
	 * shorter, so layout is always worked out as landscape.
	 */
	public static float screenHeight; // 屏幕高度（像素）

	/**
	 * 目标分辨率（加载的图片是基于该分辨率绘制的）
	 */
	public static float standardWidth = 1280f;
	/**
	 * Sizes in this class are design values on a 1280 by 752 canvas, turned into pixels by
	 * multiplying with screenWidth/1280 or screenHeight/752; for example 72 design units of top
	 * bar become about 103 px on a 1080 px high screen.
	 */
	public static float standardHeight = 752f;

	/**
	 * 缩放比例
	 */
	public static float scale = 1.0f;

	/**
	 * 倒计时图片
	 */
	private static int[] countDownImgs = { R.drawable.countdown1,
			R.drawable.countdown2, R.drawable.countdown3 };

	/**
	 * 创建上下文
	 */
	private Context context = GameActivity.this;
	/**
	 * Dialog布局填充器
	 */
	private LayoutInflater inflater;

	/**
	 * 控件
	 */
	private GameScreen gameScreen;
	private RelativeLayout topBar;
	private GameProgressBar countDown;
	private ImageView clock;
	private ImageButton goToStudy;
	/**
	 * 背景图片
	 */
	private Bitmap sceneBitmap = null;

	BitmapCache bitmapCache = BitmapCache.getInstance();
	/**
	 * 关卡路径
	 */
	private String levelPath = "";
	/**
	 * 回合路径
	 */
	private String roundPath = "";
	/**
	 * 当前热点数据
	 */
	private HotSpotConfig currentHotSpot = null;
	/**
	 * 所有回合数据
	 */
	private List<RoundConfigData> roundConfigDatas;
	/**
	 * 回合数据
	 */
	private List<HotSpotConfig> hotSpotConfigs;
	/**
	 * 分组后的回合数据
	 */
	private List<HotSpotConfigSet> hotSpotConfigSets;
	/**
	 * 全局变量
	 */
	private int roundIndex = 0;// 当前关卡回合下标
	/**
	 * Counts distinct answer paths answered right in this round, so it stays at or below the
	 * number of hotspot groups; the result dialog shows groups minus this as the wrong count.
	 */
	private int correctCounts = 0;// 当前回合答对数量
	/**
	 * Indexes hotSpotConfigSets, the groups, not hotSpotConfigs; next() advances it, and
	 * GAME_LEVEL_CONTINUE advances it after a right answer made before a pause.
	 */
	private int currentIndex = 0;// 当前声音播放下标
	/**
	 * Time left in the round, counted in milliseconds; each 1 ms tick of countDownTask lowers it
	 * by one, and GAME_STOP_COUNTDOWN folds what is left into collectTime.
	 */
	private int roundDuration = 0;// 回合总时长
	/**
	 * Added to the unit answer time when onCompletion schedules GAME_NEXT_JUDGE, so the wait also
	 * covers the length of an answer effect.
	 */
	private int soundEffectDuration = 0;// 音效总时长

	/**
	 * Set by a tap, by CHECK_ANSWER and by pause; GAME_NEXT_JUDGE then clears it and stays on the
	 * question instead of sending GAME_NEXT_VOICE.
	 */
	private boolean answerFlag = false;// 是否点击答案标识
	private boolean answerEffectFlag = false;// 是否点击答案标识(针对音效完毕的消息启动)
	/**
	 * While set, GAME_NEXT_VOICE is ignored; GAME_LEVEL_CONTINUE clears it.
	 */
	private boolean pauseFlag = false;// 暂停标识
	/**
	 * Set by GAME_STOP_COUNTDOWN and GAME_ROUND_RWSULT; play(), next(), GAME_PLAY_VOICE and
	 * GAME_NEXT_JUDGE do nothing while it is true, until GAME_CONTINUE_COUNT_DOWN or
	 * GAME_ROUND_INDEX clears it.
	 */
	private boolean soundStopFlag = false;// 解决bug禁止点击控件
	/**
	 * Makes GAME_ROUND_RWSULT go out once per round, whichever of the timer task or next() reaches
	 * the end first; both test and set it while holding the activity's monitor, and startRounds
	 * resets it.
	 */
	private boolean roundDialogFlag = false;// 阻止倒计时弹框标识
	private boolean levelDialogFlag = false;// 阻止游戏最后弹框标识
	/**
	 * Index into countDownImgs that GAME_321_COUNTDOWN lowers after each use, so the images show
	 * as countdown3, countdown2, countdown1, and at -1 the first round starts; GAME_START_DIALOG
	 * sets it back to 2.
	 */
	private int countDownNum = 2;
	/**
	 * 关卡属性
	 */
	private UnitInfo unitInfo;
	/**
	 * Level totals, one entry per gift id, kept index for index with the top-bar arrays; the
	 * top-bar TextViews hold the live counts and updateLevelGifts copies them back here.
	 */
	private List<GiftInfo> levelGifts;
	/**
	 * This round's gifts; roundDropGifts replaces each count with the number actually dropped.
	 */
	private List<GiftInfo> roundGifts;
	/**
	 * Hotspots already answered right this round, matched by answer path, so a group holding
	 * several hotspots for one sound is counted once; GAME_ROUND_INDEX clears it.
	 */
	private List<HotSpotConfig> correctConfigs;

	private Thread stopVoice;

	/**
	 * 倒计时时间与答题时间
	 */
	private int collectTime = 0;
	/**
	 * Marks the collect phase; while it is true, onPause cancels collectTask and onResume starts a
	 * new one from the remaining collectTime.
	 */
	private boolean collectFlag = false;
	/**
	 * 数字定时器
	 */
	private Timer timer;
	/**
	 * 倒计时任务
	 */
	TimerTask collectTask;
	/**
	 * Both tasks run on the one Timer, which startRounds replaces each round; each task is rebuilt
	 * before scheduling because a cancelled TimerTask cannot be scheduled again.
	 */
	TimerTask countDownTask;
	/**
	 * 缩放比例
	 */
	float widthScale = 1.0f;// 水平
	/**
	 * CHECK_ANSWER and GameScreen multiply hotspot design positions by widthScale horizontally and
	 * heightScale vertically.
	 */
	float heightScale = 1.0f;// 垂直

	/**
	 * Set by play() when a question sound starts, so onCompletion can tell the end of a question
	 * from the end of an answer effect; cleared once the answer wait is scheduled.
	 */
	private boolean questionFlag = false;
	/**
	 * Result of the last answer; onCompletion uses it to go on or replay the question, and
	 * GAME_LEVEL_CONTINUE uses it to skip past a question answered right before the pause.
	 */
	private boolean isRightOrNot = false;

	/*
	 * 关卡图片背包式数量提示
	 */
	private View[] giftCounts;
	/**
	 * Parallel to giftCounts and levelGifts: index i is one top-bar item with its icon view,
	 * decoded icon and count text.
	 */
	private ImageView[] gifts;
	private Bitmap[] giftBitmap;
	private TextView[] counts;

	/**
	 * Three sizes of the star image, decoded per round in initStars, handed to gameScreen and
	 * recycled in GAME_ROUND_RWSULT.
	 */
	private Bitmap[] starBitmap;

	/**
	 * Created on the main thread in createHandler; the Timer, the request thread, the media player
	 * callback and the views all send to it, so its cases run one at a time on that thread.
	 */
	private Handler handler;

	private GameUtil gameUtil;

	/**
	 * Parses the intent first, because the top bar gets one item per level gift and every size
	 * depends on adaptScreenSize; it then lays out the bar, progress bar, clock and study button,
	 * disables taps on the game screen and registers this activity on the shared media player.
	 */
	private void init()
	{
		Log.e(TAG, "init");
		getConfigDatas();
		adaptScreenSize();
		correctConfigs = new ArrayList<HotSpotConfig>();
		inflater = LayoutInflater.from(context);

		topBar = (RelativeLayout) findViewById(R.id.relativelayout_bar_top);

		// All four arrays share the index of levelGifts.
		giftCounts = new View[levelGifts.size()];
		gifts = new ImageView[levelGifts.size()];
		giftBitmap = new Bitmap[levelGifts.size()];
		counts = new TextView[levelGifts.size()];

		// Top bar height is 72 design units, e.g. 1080 * 72 / 752 = 103 px.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 72 / standardHeight));
		topBar.setLayoutParams(layoutParams);
		RelativeLayout.LayoutParams layoutParams2 = null, layoutParams3 = null;
		for (int i = 0; i < giftCounts.length; i++)
		{
			giftCounts[i] = inflater.inflate(R.layout.item_gift_count, null);
			gifts[i] = (ImageView) giftCounts[i]
					.findViewById(R.id.imageView_gift);
			counts[i] = (TextView) giftCounts[i]
					.findViewById(R.id.textView_count);
			// Gift icons are loaded from external storage by gift id, not from app resources.
			String giftPath = Environment.getExternalStorageDirectory()
					+ "/PointReading/resource/game/giftimg/"
					+ levelGifts.get(i).getGiftid() + ".png";
			Log.e(TAG, "giftPath: " + giftPath);
			giftBitmap[i] = GameUtil.setBackgroundFromSD(giftBitmap[i], giftPath,
					gifts[i], scale);
			counts[i].setText(levelGifts.get(i).getGiftcount() + "");
		
				// Each item is 140 by 40 design units, e.g. 201 by 57 px on a 1080 px high screen.
				layoutParams2 = new RelativeLayout.LayoutParams(
						(int) (screenHeight * 140 / standardHeight), (int) (screenHeight * 40 / standardHeight));
				layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
				// Items sit side by side with 30*scale gaps: with scale 1.5 and width 201, item 0
				// starts at 45 px and item 1 at 90 + 201 = 291 px.
				layoutParams2.leftMargin = (int) ((i + 1) * 30 * scale + i
						* layoutParams2.width);
	
			giftCounts[i].setLayoutParams(layoutParams2);
			// The icon is square with the item's height and sits 5*scale from the item's left
			// edge; the count text is pinned to the right.
			RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams(
					layoutParams2.height, layoutParams2.height);
			layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			layoutParams4.leftMargin = (int) (5 * scale);
			gifts[i].setLayoutParams(layoutParams4);

			layoutParams3 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					layoutParams2.height);
			layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams3.rightMargin = (int) (20 * scale);
			counts[i].setLayoutParams(layoutParams3);
			// The layout's text size is multiplied by scale, so text grows with screen width like
			// the other sizes.
			counts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
					counts[i].getTextSize() * scale);
			topBar.addView(giftCounts[i]);

		}

		countDown = (GameProgressBar) findViewById(R.id.progressBar_count_down);
		clock = (ImageView) findViewById(R.id.imageView_clock);
		goToStudy = (ImageButton) findViewById(R.id.imageButton_switch_study);
		gameScreen = (GameScreen) findViewById(R.id.game_screen);
		// 进度条：创建规格(宽和高),定宽高
		RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(
				(int) (screenHeight * 167 / standardHeight), (int) (screenHeight * 42 / standardHeight));

		layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams5.addRule(RelativeLayout.CENTER_VERTICAL);
		// Starts after the last gift item plus a 100*scale gap; it reads layoutParams2, the params
		// of the last item built in the loop, so this layout needs at least one level gift.
		layoutParams5.leftMargin = (int) ((giftCounts.length + 1) * 30 * scale
				+ giftCounts.length * layoutParams2.width + 100 * scale);
		countDown.setLayoutParams(layoutParams5);

		RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(
				(int) (screenHeight * 40 / standardHeight), (int) (screenHeight * 42 / standardHeight));
		layoutParams6.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams6.addRule(RelativeLayout.CENTER_VERTICAL);
		// The clock sits directly to the right of the progress bar.
		layoutParams6.leftMargin = layoutParams5.leftMargin
				+ layoutParams5.width;
		clock.setLayoutParams(layoutParams6);

		RelativeLayout.LayoutParams layoutParams7 = new RelativeLayout.LayoutParams(
				layoutParams.height * 84 / 78, layoutParams.height);
		layoutParams7.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		layoutParams7.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams7.rightMargin = (int) (30 * scale);
		goToStudy.setLayoutParams(layoutParams7);
		goToStudy.setOnClickListener(this);
		// Screen clicks stay off until play() turns them on for a question.
		gameScreen.setOnClickListener(this);
		gameScreen.setClickable(false);

		Util.initPlayer();
		// All sounds go through Util's shared player, so every completion, question or effect,
		// arrives in onCompletion.
		Util.mediaPlayer.setOnCompletionListener(this);
		// stopFlag stays false until GAME_LEVEL_START; onPause only pauses a level while it is
		// true.
		stopFlag = false;
		// Sizes the level-finish panel now so it is ready when createLevelFinishDialog shows it.
		zishipei();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// init does not touch handler, so the handler can be built after it; it must exist before
		// the message below, which starts the whole flow with the start dialog.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		init();
		createHandler();

		PushAgent.getInstance(getApplicationContext()).onAppStart();
		handler.sendEmptyMessage(HandlerStrings.GAME_START_DIALOG);
	}

	/**
	 * Decodes the same star resource three times with sample sizes (2i+1)*scale cut to int, giving
	 * copies of falling size; with scale 1.5 the requested sizes are 1, 4 and 7.
	 */
	private void initStars() throws IOException
	{
		BitmapFactory.Options opt = new BitmapFactory.Options();
		starBitmap = new Bitmap[3];
		for (int i = 0; i < starBitmap.length; i++)
		{
			opt.inSampleSize = (int) ((i * 2 + 1) * scale);
			InputStream is = getResources().openRawResource(R.drawable.star);
			starBitmap[i] = BitmapFactory.decodeStream(is, null, opt);
			is.close();
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		UmsAgent.onPause(this);
		// stopFlag true means a round is running: leaving pauses it and shows the exit dialog, and
		// clearing the flag keeps a second onPause from doing it again.
		if (stopFlag == true)
		{
			handler.sendEmptyMessage(HandlerStrings.GAME_LEVEL_PAUSE);
			DialogBox.createExitGameDialog(context, handler, 1);
			stopFlag = false;

		}

		// Collection stops while the activity is in the background; onResume starts a fresh task
		// from the collectTime left.
		if (collectFlag == true)
		{
			handler.sendEmptyMessage(HandlerStrings.GAME_STOP_COLLECT_TASK);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		MobclickAgent.onResume(this);
		UmsAgent.onResume(this);
		if (collectFlag == true)
		{
			handler.sendEmptyMessage(HandlerStrings.GAME_START_COLLECT_TASK);
		}
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// The progress dialog is attached to this activity's window, so it is closed before the
		// activity goes away, and the round timer's thread is ended.
		disMissDialog();
		if (timer != null)
		{
			timer.cancel();
		}
	}

	private void adaptScreenSize()
	{
		// Fills screenWidth and screenHeight and the three scale values from the real display.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels; // 屏幕宽度（像素）
		int height = metric.heightPixels; // 屏幕高度（像素）
		// The longer side becomes the width whatever orientation the display reports.
		screenWidth = width > height ? width : height;
		screenHeight = width > height ? height : width;

		widthScale = screenWidth / standardWidth;
		// Scale for the play area under the 72-unit top bar: (h - 72h/752)/680 simplifies to
		// h/752, so at h = 1080 both this and the bar use about 1.436.
		heightScale = (screenHeight - screenHeight * 72 / standardHeight)
				/ (standardHeight - 72);
		// Margins and text sizes follow width; at 1920 px wide scale is 1.5.
		scale = widthScale;

	}

	// 在游戏前接收关卡数据配置
	public void receiveDataFromActivity() throws JSONException
	{
		// Reads the four extras. 'Unit' and 'game' have to be present, because levelPath at the
		// end uses unitInfo and gameData whatever the bundle held, and 'Unit' is read before
		// 'Unitcollect', whose empty case walks the rounds.
		Intent in = getIntent();
		Bundle bn = in.getExtras();
		Log.e(TAG, "receiveDataFromActivity");
		if (bn != null)
		{
			Gson gson = new Gson();
			if (bn.containsKey("Unit"))
			{
				Log.e("Bundle", "接收activity发送的关卡配置数据");
				// The 'Unit' extra is JSON text whose own 'Unit' member is read as a string and
				// parsed again; that object gives the UnitInfo fields and a 'Round' array.
				JSONObject data = new JSONObject(bn.getString("Unit"));
				Log.e("receiveDataFromActivity", "data:" + data.toString());
				JSONObject unit = new JSONObject(data.getString("Unit"));
				Log.e("receiveDataFromActivity", "unit:" + unit.toString());

				unitInfo = gson
						.fromJson(unit.toString(), UnitInfo.class);
				Log.e(TAG, "unitInfo.getUnitid():" + unitInfo.getUnitid());
				roundConfigDatas = gson.fromJson(unit.getString("Round"),
						new TypeToken<List<RoundConfigData>>()
						{
						}.getType());
				for (int i = 0; i < roundConfigDatas.size(); i++)
				{
					Log.e(TAG, "roundConfigDatas" + i + ":"
							+ roundConfigDatas.get(i).toString());
				}
				Log.e(TAG, "roundConfigDatas.size:" + roundConfigDatas.size());
			}
			if (bn.containsKey("Unitcollect"))
			{
				Log.e("Bundle", "接收activity发送的关卡礼物收集数据");
				// No saved collection: every gift starts at zero, one entry per gift id in the
				// order first met across rounds; gifts a, b in round 1 and b, c in round 2 give a,
				// b, c.
				if (bn.getString("Unitcollect") == null
						|| bn.getString("Unitcollect").isEmpty())
				{
					levelGifts = new ArrayList<GiftInfo>();
					for (int i = 0; i < roundConfigDatas.size(); i++)
					{
						for (int j = 0; j < roundConfigDatas.get(i)
								.getRoundGift().size(); j++)
						{
							if (!judgeGift(
									levelGifts,
									roundConfigDatas.get(i).getRoundGift()
											.get(j)))
							{
								GiftInfo info = new GiftInfo(
										roundConfigDatas.get(i).getRoundGift()
												.get(j).getGiftid(),
										roundConfigDatas.get(i).getRoundGift()
												.get(j).getGiftname(), 0,
										roundConfigDatas.get(i).getRoundGift()
												.get(j).getGiftsrc());
								levelGifts.add(info);
							}
						}

					}
					Log.e(TAG, "levelGifts.size:" + levelGifts.size());
				} else
				{
					// Otherwise the saved totals are used as sent, one GiftInfo per element.
					levelGifts = gson.fromJson(bn.getString("Unitcollect"),
						new TypeToken<List<GiftInfo>>(){}.getType());

					Log.e(TAG, "levelGifts.size:" + levelGifts.size());
				}

			}
			if (bn.containsKey("game"))
			{
				Log.e("Bundle", "接收activity发送的关卡礼物收集数据");
				gameData = (GameData) bn.getSerializable("game");
				Log.e(TAG, "gameData:" + gameData.getId());
			}
			if (bn.containsKey("courseid"))
			{
				Log.e("Bundle", "接收activity发送的关卡礼物收集数据");
				courseId = bn.getString("courseid");
				Log.e(TAG, "courseId:" + courseId);
			}

		}
		// Folder of this level's rounds under external storage: gamePath, the game folder, then
		// level<unit id>; GAME_ROUND_INDEX appends /round<round id>.
		levelPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath() + gamePath
				+ gameData.getFolderName() + "/level"
				+ unitInfo.getUnitid();
	}

	/**
	 * Returns true when giftInfos already has an entry with giftInfo's id: it counts the entries
	 * with other ids and any shortfall means a match, e.g. 3 entries with one match give 2 != 3.
	 * An empty list gives 0 == 0, so false.
	 */
	private boolean judgeGift(List<GiftInfo> giftInfos, GiftInfo giftInfo)
	{
		int flag = 0;
		for (int i = 0; i < giftInfos.size(); i++)
		{
			if (!giftInfos.get(i).getGiftid().equals(giftInfo.getGiftid()))
			{
				flag += 1;
			}
		}
		return flag != giftInfos.size();
	}

	// 计时器
	private void createCountDownTask()
	{
		// Builds a fresh round task each time, since a cancelled TimerTask cannot be scheduled
		// again; the earlier task is cancelled first so two never count down together.
		if (countDownTask != null)
		{
			countDownTask.cancel();
		}
		countDownTask = new TimerTask()
		{
			@Override
			public void run()
			{
				roundDuration--;
				// Progress goes to the main thread as arg1, because views may only be changed
				// there.
				Message msg = new Message();
				msg.what = HandlerStrings.GAME_COUNTDOWN_PROGRESS;
				msg.arg1 = roundDuration;
				handler.sendMessage(msg);
				if (roundDuration <= 0)
				{
					cancel();
					// Queued question steps are dropped so no sound starts after time is up.
					handler.removeMessages(HandlerStrings.GAME_NEXT_JUDGE);
					handler.removeMessages(HandlerStrings.GAME_NEXT_VOICE);
					handler.removeMessages(HandlerStrings.GAME_PLAY_VOICE);
					// Same monitor as next() uses, so only one of them sends the round result.
					synchronized (GameActivity.this)
					{
						if (roundDialogFlag != true)
						{
							handler.sendEmptyMessage(HandlerStrings.GAME_ROUND_RWSULT);
							roundDialogFlag = true;
						}
					}
				}
			}
		};
	}

	/**
	 * Builds the task for the collect phase after a round; it lowers collectTime once per tick on
	 * the shared Timer, and GAME_START_COLLECT_TASK schedules it.
	 */
	private void createCollectGiftTask()
	{
		if (collectTask != null)
		{
			collectTask.cancel();
		}
		collectTask = new TimerTask()
		{
			@Override
			public void run()
			{
				Log.e(TAG, "collectTime:" + collectTime);
				// When collectTime reaches 0, GAME_ROUND_INDEX starts the next round or settles the
				// level.
				collectTime--;
				if (collectTime <= 0)
				{
					cancel();
					Log.e("aaaaaaaaaaaaaaaaaa", "ddddddddddddddd");
					handler.sendEmptyMessage(HandlerStrings.GAME_ROUND_INDEX);
				}
			}
		};
	}

	/**
	 * Prepares the round at roundIndex: a new Timer, zeroed counters, the round's gifts, the scene
	 * image, the hotspots from the round's config.xml grouped by answer sound, and the star
	 * images, all handed to gameScreen. GAME_ROUND_INDEX calls it with roundPath already set.
	 */
	private void startRounds()
	{
		Log.e(TAG, "startRounds");
		// Per-round state is reset here; roundIndex itself only moves in GAME_COLLECT_GIFT.
		roundDialogFlag = false;
		if (timer != null)
		{
			timer.cancel();
		}
		// A cancelled Timer cannot take new tasks, so each round gets its own.
		timer = new Timer();
		correctCounts = 0;
		currentIndex = 0;
		Log.e("startRounds", "roundIndex:" + roundIndex);
		Log.e(TAG, "roundConfigDatas" + roundIndex + ":"
				+ roundConfigDatas.get(roundIndex).getRoundGift().toString());
		// A new list, but its GiftInfo objects are the ones held in roundConfigDatas, so the
		// counts roundDropGifts sets are seen there too.
		roundGifts = new ArrayList<GiftInfo>(roundConfigDatas.get(roundIndex)
				.getRoundGift());
		Log.e(TAG, "roundGifts:" + roundGifts.toString());
		Log.e(TAG, "roundPath:" + roundPath);
		Log.e(TAG, "RootDirectory:" + Environment.getRootDirectory().getAbsolutePath());
		// The previous round's scene is recycled before the new one is decoded, so only one is
		// held at a time.
		GameUtil.recycleBitmap(sceneBitmap);
		// imagePath is null when the round folder has no file whose name contains "scene".
		String imagePath = getImagePath(roundPath);
		sceneBitmap = GameUtil.setBackgroundFromSD(sceneBitmap, imagePath,
				gameScreen, scale);
		hotSpotConfigs = new ArrayList<HotSpotConfig>();
		hotSpotConfigs.addAll(Util.doParseHotSpots(this,roundPath + "/config.xml"));
		Log.e(TAG, "hotSpotConfigs.size:" + hotSpotConfigs.size());
		for (int i = 0; i < hotSpotConfigs.size(); i++)
		{
			Log.e(TAG, "hotSpotConfigs" + i + hotSpotConfigs.get(i).toString());
		}
		// getHotSpotConfigSets empties the list it gets, so it works on a copy. hotSpotConfigs
		// keeps the original order that the hotspot indices in CHECK_ANSWER rely on.
		List<HotSpotConfig> copyConfigs = new ArrayList<HotSpotConfig>();
		copyConfigs.addAll(hotSpotConfigs);
		hotSpotConfigSets = new ArrayList<HotSpotConfigSet>();
		getHotSpotConfigSets(copyConfigs);
		Log.e(TAG, "hotSpotConfigSets.size:" + hotSpotConfigSets.size());
		for (int i = 0; i < hotSpotConfigSets.size(); i++)
		{
			Log.e(TAG, "hotSpotConfigSets:"
					+ hotSpotConfigSets.get(i).getSameSounds().toString());
		}
		try
		{
			// Stars are decoded again each round because GAME_ROUND_RWSULT recycles them.
			initStars();
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		gameScreen.setBitmap(starBitmap);
		gameScreen.setWidthScale(widthScale);
		gameScreen.setHeightScale(heightScale);
		// gameScreen also gets the handler; CHECK_ANSWER reads its arg1 as an index into this same
		// list.
		gameScreen.setRoundConfigData(hotSpotConfigs, handler);

	}

	/**
	 * Returns the absolute path of the last plain file in path, in listFiles order, whose trimmed
	 * name contains "scene"; null when path is not a directory, cannot be listed, or has no such
	 * file.
	 */
	private String getImagePath(String path)
	{
		String imagePath = null;
		File file = new File(path);
		if (file != null && file.isDirectory())
		{
			File[] files = file.listFiles();
			if (files != null)
			{
				for (int i = 0; i < files.length; i++)
				{
					if (!files[i].isDirectory()
							&& files[i].getName().trim().indexOf("scene") != -1)
					{
						imagePath = files[i].getAbsolutePath();
					}
				}
				return imagePath;
			}
		}
		return imagePath;
	}

	// 按相同答案声音把热点分组
	private void getHotSpotConfigSets(List<HotSpotConfig> configs)
	{
		// Groups hotspots that share an answer sound, consuming configs: each call moves every
		// hotspot whose answer path equals the first one's into a new set, adds that set to
		// hotSpotConfigSets and recurses on the rest. Answers A, B, A, C give sets [A, A], [B],
		// [C], in order of first appearance.
		List<HotSpotConfig> tempConfigs = new ArrayList<HotSpotConfig>();
		int index = -1;
		for (int i = 0; i < configs.size(); i++)
		{
			index = tempConfigs.indexOf(configs.get(i));
			if (index == -1)
			{

				// The first config left always joins; later ones join only with the same answer
				// path as the set's first member.
				if (tempConfigs.size() == 0
						|| tempConfigs.size() != 0
						&& tempConfigs.get(0).getAnswerPath()
								.equals(configs.get(i).getAnswerPath()))
				{
					tempConfigs.add(configs.get(i));
					configs.remove(i);
					// After a removal the scan restarts from index 0 (the loop's i++ turns -1 into
					// 0), since removal shifts later elements down.
					i = -1;
				}
			}
		}

		HotSpotConfigSet configSet = new HotSpotConfigSet();
		configSet.setSameSounds(tempConfigs);
		hotSpotConfigSets.add(configSet);
		// Recursion depth equals the number of distinct answer paths.
		if (configs.size() != 0)
		{
			getHotSpotConfigSets(configs);
		}

	}

	/**
	 * True when some config in the list has the same answer path as config; CHECK_ANSWER uses it
	 * so a sound counts as right at most once per round.
	 */
	private boolean indexOfHotSpot(HotSpotConfig config,
			List<HotSpotConfig> configs)
	{
		boolean flag = false;
		for (int i = 0; i < configs.size(); i++)
		{
			if (config.getAnswerPath().equals(configs.get(i).getAnswerPath()))
			{
				flag = true;
				break;
			}
		}
		return flag;
	}

	// 播放声音
	private void play()
	{
		// Plays the question of group currentIndex and opens the screen for taps; it returns
		// without effect once rounds or groups are used up, the sound is stopped or the round
		// result has been sent.
		if (!(roundIndex < roundConfigDatas.size())
				|| (currentIndex) >= hotSpotConfigSets.size()
				|| soundStopFlag == true || roundDialogFlag == true)// 超出下标
			return;
		Log.e(TAG, "currentIndex=" + currentIndex);
		Log.e(TAG, "roundIndex=" + roundIndex);
		// Each group's first hotspot stands for the group; CHECK_ANSWER compares answer paths, so
		// a tap on any hotspot of the group counts.
		currentHotSpot = hotSpotConfigSets.get(currentIndex).getSameSounds()
				.get(0);
		if (currentHotSpot == null || soundStopFlag == true
				|| roundDialogFlag == true)
		{
			return;
		}
		// Answer state is reset per question so flags from an earlier tap cannot steer this
		// question's completion.
		isRightOrNot = false;
		answerFlag = false;// 重新初始化答题状态
		answerEffectFlag = false;
		questionFlag = true;
		Util.stop();
		// Along with the answer path, the round's folder under the game is passed, formed as <game
		// folder>/level<unit id>/round<round id>.
		Util.play(
				context,
				currentHotSpot.getAnswerPath(),
				gameData.getFolderName() + "/level"
						+ unitInfo.getUnitid() + "/round"
						+ roundConfigDatas.get(roundIndex).getRoundID(), false);
		gameScreen.setHotSpotsClickAble(true);
		gameScreen.setClickable(true);

	}

	// 下一个声音
	private void next()
	{
		// Moves to the next group and asks for it to be played, or after the last group sends the
		// round result.
		if ((currentIndex) < hotSpotConfigSets.size() - 1)
		{
			if (soundStopFlag == true || roundDialogFlag == true)
				return;
		
			currentIndex++;
			handler.sendEmptyMessage(HandlerStrings.GAME_PLAY_VOICE);
		} else
		{
			Log.e(TAG, "答题正确数：" + correctCounts);
			// Same monitor as the timer task's check, so the result is sent once even if time runs
			// out at the same moment.
			synchronized (this)
			{
				if (roundDialogFlag != true)
				{
					// When the last group ends early, GAME_STOP_COUNTDOWN adds the roundDuration
					// still left to the collect time.
					handler.sendEmptyMessage(HandlerStrings.GAME_ROUND_RWSULT);
					roundDialogFlag = true;
				}
			}

		}
	}

	/**
	 * A JSONException is printed and swallowed; fields not reached by then keep their previous
	 * values.
	 */
	private void getConfigDatas()
	{
		Log.e(TAG, "getConfigDatas");
		try
		{
			receiveDataFromActivity();
		} catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Turns a round's score into how many of dropCount gifts drop, with percent = correctCounts /
	 * amount. All right drops everything; lower bands drop a random share in tenths with integer
	 * division, e.g. 4 of 5 right (0.8) and dropCount 10 gives 6 to 9.
	 */
	private int dropGiftCounts(int correctCounts, int amount, int dropCount)
	{
		int num = 0;
		float percent = (float) correctCounts / amount;
		Log.e(TAG, "percent:" + percent);
		Random random = new Random();
		if (percent == 1)
		{
			num = dropCount;
		} else if (percent >= 0.7f && percent < 1)// 0.7,1
		{
			// nextInt(9) % 4 is 0 to 3, so 60 to 90 percent; with dropCount 5 that is 3 or 4 after
			// integer division.
			num = (random.nextInt(9) % 4 + 6) * dropCount / 10;
		} else if (percent >= 0.5f && percent < 0.7f)// 0.5,0.7
		{
			// nextInt(5) % 2 is 0 or 1, so 40 or 50 percent.
			num = (random.nextInt(5) % 2 + 4) * dropCount / 10;
		} else if (percent >= 0.3f && percent < 5)// 0.3,0.5
		{
			// Reached only from 0.3 up to below 0.5, as higher values were taken above; nextInt(3)
			// % 2 gives 0, 1 or 0, so 20 percent two times in three and 30 percent otherwise.
			num = (random.nextInt(3) % 2 + 2) * dropCount / 10;
		} else if (percent > 0 && percent < 0.3f)// 0,0.3
		{
			// Ten percent cut down to whole gifts, so a dropCount below 10 drops nothing here.
			num = (dropCount / 10);
		} else if (percent == 0)
		{
			num = 0;
		}
		return num;
	}

	// 回合礼物掉落
	private void roundDropGifts()
	{
		// Replaces each round gift's count with the dropped number, scored against the number of
		// hotspot groups, which is the number of questions this round. As these GiftInfo objects
		// are shared with roundConfigDatas, the round's configured counts change too.
		Log.e("roundDropGifts", "correctCounts:" + correctCounts);
		for (int i = 0; i < roundGifts.size(); i++)
		{
			Log.e("roundDropGifts", "roundGifts" + i + ":"
					+ roundGifts.get(i).getGiftcount());
			int givenGiftCount = dropGiftCounts(correctCounts,
					hotSpotConfigSets.size(), roundGifts.get(i).getGiftcount());
			roundGifts.get(i).setGiftcount(givenGiftCount);
		}
	}

	// 判断当前剩余回合礼物是否掉落完
	private boolean judgeDropGiftsCount()
	{
		// True when every round gift dropped zero, including when the round has no gifts;
		// GAME_COLLECT_GIFT then skips the gift popup.
		int num = 0;
		for (int i = 0; i < roundGifts.size(); i++)
		{
			Log.e(TAG, "roundGifts" + i + ":"
					+ roundGifts.get(i).getGiftcount());
			if (roundGifts.get(i).getGiftcount() == 0)
			{
				num++;
			}
		}
		return num == roundGifts.size();
	}

	/**
	 * 更新关卡收集礼物数量
	 */
	private void updateLevelGifts()
	{
		// Copies the numbers shown in the top-bar TextViews back into levelGifts, index for index;
		// the texts are the live totals, so they must hold plain integers or parseInt throws.
		for (int i = 0; i < levelGifts.size(); i++)
		{
			levelGifts
					.get(i)
					.setGiftcount(
							Integer.parseInt(counts[i].getText().toString()
									.trim()));
		}
	}


	/**
	 * Built on the main thread, so each case runs there one at a time. A level passes through
	 * GAME_START_DIALOG, GAME_321_COUNTDOWN, GAME_ROUND_INDEX, GAME_LEVEL_START,
	 * GAME_GET_ROUND_DURATION and GAME_COUNT_DOWN, then question messages up to GAME_ROUND_RWSULT,
	 * gift dropping and collection, and back to GAME_ROUND_INDEX; some links between these are
	 * sent from the dialogs opened here.
	 */
	private void createHandler()
	{
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				switch (msg.what)
				{
				// -1 and 2 are plain codes for a failed and a completed config request; 2 reads
				// its reply from the data key "json".
				case -1:
					disMissDialog();
					Toast_Util.ToastString(context, "请求服务器失败！");
					break;

				// When Success is "true" this activity is replaced by a new GameActivity carrying
				// the returned unit data, the unit's saved collection and the same game and
				// course.
				case 2:
				{
					// 关卡配置请求返回
					disMissDialog();
					String jsonstr = msg.getData().getString("json");
					if (jsonstr == null)
					{
						Toast_Util.ToastString(context, "请求服务器失败！");
						break;
					}
					try
					{
						JSONObject json = new JSONObject(jsonstr);
						if (json.getString("Success").equals("true"))
						{
							Intent intent2 = new Intent(GameActivity.this,
									GameActivity.class);
							intent2.putExtra("Unit", json.getString("Data"));
							intent2.putExtra("Unitcollect", unitInfo.getUnitcollect());
							intent2.putExtra("game", gameData);
							intent2.putExtra("courseid", courseId);
							startActivity(intent2);
							finish();
						}
					} catch (JSONException e)
					{
						e.printStackTrace();
					}
					break;
				}

				// Resets the level to round 0 and the countdown image index to 2; clearing
				// levelDialogFlag lets back and menu pause again.
				case HandlerStrings.GAME_START_DIALOG:
					// 重新开始游戏
					levelDialogFlag = false;
					DialogBox.createGameStartDialog(context, handler,
							unitInfo.getUnitid());
					countDownNum = 2;
					roundIndex = 0;
					break;

				// Shows one countdown image per message while countDownNum is 0 or more, then
				// starts the first round.
				case HandlerStrings.GAME_321_COUNTDOWN:
					// 3、2、1倒计时
					if (countDownNum >= 0)
					{
						DialogBox.create321CountDown(context, handler,
								countDownImgs[countDownNum--]);
					} else
					{
						handler.sendEmptyMessage(HandlerStrings.GAME_ROUND_INDEX);
					}
					break;

				// Marks a round as running for onPause, then either runs the round at roundIndex
				// or, past the last round, finishes the level.
				case HandlerStrings.GAME_LEVEL_START:

					Log.e(TAG, "游戏开始");
					if (stopFlag == false)
						stopFlag = true;
					if (roundIndex < roundConfigDatas.size())
					{
						handler.sendEmptyMessage(HandlerStrings.GAME_GET_ROUND_DURATION);// 进入到该回合
					} else
					{
						handler.sendEmptyMessage(HandlerStrings.GAME_LEVEL_FINISH);
					}
					break;

				// Starts the round clock and the first question; the 1 ms period fits
				// roundDuration counted in milliseconds, e.g. 30000 ticks for 30 s.
				case HandlerStrings.GAME_COUNT_DOWN:

					Log.e(TAG, "开始计时：GAME_COUNT_DOWN");
					Log.e(TAG, "roundDuration：" + roundDuration);
					goToStudy.setClickable(true);// 允许退出按钮点击
					countDown.setMax(roundDuration);
					Log.e(TAG, "countDown.setMax");
					createCountDownTask();
					timer.scheduleAtFixedRate(countDownTask, 0, 1);
					handler.sendEmptyMessage(HandlerStrings.GAME_PLAY_VOICE);
					break;

				case HandlerStrings.GAME_COUNTDOWN_PROGRESS:// 设置当前进度条刷新
					Log.e(TAG, "roundDuration:" + roundDuration);
					countDown.setProgress(msg.arg1);
					break;

				// Resumes from the roundDuration left at pause with a fresh task, and lifts
				// soundStopFlag so the GAME_PLAY_VOICE queued right after it is not ignored.
				case HandlerStrings.GAME_CONTINUE_COUNT_DOWN:
					// 恢复回合倒计时
					soundStopFlag = false;
					createCountDownTask();
					timer.scheduleAtFixedRate(countDownTask, 0, 1);
					break;

				// Ends the round; GAME_STOP_COUNTDOWN is queued and runs after this case, setting
				// the collect time from what is left of roundDuration.
				case HandlerStrings.GAME_ROUND_RWSULT:// 当前回合倒计时结束
					handler.sendEmptyMessage(HandlerStrings.GAME_STOP_COUNTDOWN);
					soundStopFlag = true;
					questionFlag = false;
					Util.stop();
					handler.removeMessages(HandlerStrings.GAME_NEXT_JUDGE);
					handler.removeMessages(HandlerStrings.GAME_NEXT_VOICE);
					handler.removeMessages(HandlerStrings.GAME_PLAY_VOICE);
					gameScreen.setHotSpotsClickAble(false);
					gameScreen.setClickable(false);
					goToStudy.setClickable(false);
					Log.e(TAG, "回合答题结果");
					if (stopFlag == true)
						stopFlag = false;
					// Drop counts are worked out before the result dialog, so they are ready for
					// GAME_COLLECT_GIFT.
					roundDropGifts();
					// 释放回合的图片资源
					for (int i = 0; i < starBitmap.length; i++)
					{
						GameUtil.recycleBitmap(starBitmap[i]);
					}
					// The wrong count is groups minus right answers, e.g. 5 groups and 3 right
					// show 2 wrong and 3 right.
					DialogBox.createAnswerResultDialog(context, handler,
							hotSpotConfigSets.size() - correctCounts,
							correctCounts);
					Log.e(TAG, "4444444444");
					break;

				// roundIndex moves on here, before any gifts show, so the next GAME_ROUND_INDEX
				// loads the next round or ends the level.
				case HandlerStrings.GAME_COLLECT_GIFT:
					// 回合结束后掉落礼物
					roundIndex++;
					if (judgeDropGiftsCount())
					{
						Log.e(TAG, "没有礼物可掉");
						handler.sendEmptyMessage(HandlerStrings.GAME_ROUND_INDEX);
					} else
					{
						Log.e(TAG, "掉礼物");
						GameUtil.dialog_getgift(context, handler, roundGifts,
								levelGifts, counts);
					}
					break;

				// Ends the level with a loading dialog open: the shown totals are copied into
				// levelGifts first, then GameUtil.AddUserGiftCount gets the unit, the totals and
				// the game id.
				case HandlerStrings.GAME_LEVEL_FINISH:
					Loading();
					if (stopFlag == true)
					{
						stopFlag = false;
					}
					updateLevelGifts();
					gameUtil = new GameUtil(context, handler);
					gameUtil.AddUserGiftCount(unitInfo,levelGifts,gameData.getId());
					break;

				// Plays the current question, or sends the round result once currentIndex has
				// passed the last group.
				case HandlerStrings.GAME_PLAY_VOICE:
					Log.e(TAG, "播放声音：GAME_PLAY_VOICE");
					if (currentIndex < hotSpotConfigSets.size())
					{ // 超出下标
						if (soundStopFlag == false && roundDialogFlag == false)
						{
							play();
						}
					} else
					{
						handler.sendEmptyMessage(HandlerStrings.GAME_ROUND_RWSULT);
					}
					break;

				// Ignored while paused, stopped or after the round result.
				case HandlerStrings.GAME_NEXT_VOICE:
					// 下一个声音
					if (pauseFlag == false && soundStopFlag == false
							&& roundDialogFlag == false)
					{
						next();
					}
					break;

				case HandlerStrings.GAME_GET_ROUND_DURATION:

					Log.e(TAG, "设置回合时间");

					// The round length comes from the unit answer time and the round's sound
					// folder; GAME_COUNT_DOWN uses it as the progress-bar maximum.
					roundDuration = GameUtil.getMP3DurationFromPath(context,
							unitInfo.getUnitAnswerTime(),new File( roundPath+"/sound"));
					// The effect length joins the answer wait in onCompletion.
					soundEffectDuration = GameUtil.getMP3Duration(context);
					Log.e(TAG, "soundEffectDuration=" + soundEffectDuration);
					Log.e(TAG, "roundDuration=" + roundDuration);

					handler.sendEmptyMessage(HandlerStrings.GAME_COUNT_DOWN);

					break;

				// Returns to LevelActivity with the same game and course; finish() takes this game
				// off the back stack.
				case HandlerStrings.BACK_TO_LEVEL:
				{
					Loading();
					intent = new Intent(GameActivity.this,LevelActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("game", gameData);
					intent.putExtras(bundle);
					intent.putExtra("courseid", courseId);
					startActivity(intent);
					finish();
					break;
				}

				case HandlerStrings.GAME_BACK_TO_SHELF:
				{
					Loading();
						Intent intent2 = new Intent(GameActivity.this,
								CoursesActivity.class);
						// Util.release is called before leaving for the course list.
						Util.release();
						startActivity(intent2);
						finish();

					break;
				}

				// Switching to study is refused while the course's reading download, stored in the
				// Session under courseId + "dailog_read", is unfinished; return leaves
				// handleMessage at once.
				case HandlerStrings.GAME_SWITCH_TO_STUDY:
				{
					// 答题界面切换学习界面
					Session ss = Session.getSession();
				    FileDownloader readfd = (FileDownloader) ss.get(courseId+"dailog_read");
					if(readfd != null && !readfd.isfinish){
						Toast_Util.ToastString(getApplicationContext(), "点读课程正在下载中...");
						 return;
					}
					 Loading();
						// 页面切换
					    if(switchJudge()){
					        Intent i = new Intent();
									i.putExtra("courseId", courseId);
									i.putExtra("gameId", gameData.getId());
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									i.setClass(context,BookActivity.class);
									context.startActivity(i);
									finish();
									DialogBox.dimissDialog();
						}else{
							disMissDialog();
							 Toast_Util.ToastString(context, "无对应课程资源");
						}
					  
					
					break;
				}

				case HandlerStrings.GAME_OFF_LINE:
					DialogBox.createTimeOutDialog(context, handler);
					break;

				// A hotspot tap from gameScreen: arg1 is its index in hotSpotConfigs and obj its
				// HotSpotConfig. Taps are closed and the pending answer wait dropped first, so one
				// question takes one answer.
				case HandlerStrings.CHECK_ANSWER:
				{
					gameScreen.setHotSpotsClickAble(false);
					gameScreen.setClickable(false);
					handler.removeMessages(HandlerStrings.GAME_NEXT_JUDGE);
					answerFlag = true;// 该热点是否可重复点击
					answerEffectFlag = true;// 该热点是否可重复点击
					Log.e(TAG, "核对答案:currentIndex=" + currentIndex);
					// 显示点中的热点
					int hotSpotIndex = msg.arg1;
					HotSpotConfig answerConfig = (HotSpotConfig) msg.obj;
					Log.e(TAG, "answerConfig.getId()=" + answerConfig.getId());
					Log.e(TAG,
							"currentHotSpot.getId()=" + currentHotSpot.getId());
					// Right when the tapped hotspot's answer path equals the current question's,
					// so any hotspot sharing that sound is right.
					if (answerConfig.getAnswerPath().equals(
							currentHotSpot.getAnswerPath())
							&& currentIndex < hotSpotConfigSets.size())// 核对答案
					{
						isRightOrNot = true;// 答案正确
						if (!indexOfHotSpot(answerConfig, correctConfigs))
						{
							correctConfigs.add(answerConfig);
							correctCounts++;
						}
						
						
						// The burst animation uses the hotspot's design position and size turned
						// into pixels, e.g. cx 640 at widthScale 1.5 gives 960.
						gameScreen.disperseAnimation(
								hotSpotConfigs.get(hotSpotIndex).getCx()
										* widthScale,
								hotSpotConfigs.get(hotSpotIndex).getCy()
										* heightScale,
								hotSpotConfigs.get(hotSpotIndex).getWidth()
										* widthScale,
								hotSpotConfigs.get(hotSpotIndex).getHeight()
										* heightScale, hotSpotIndex);
						
						// Effect 3 after a right answer, 4 after a wrong one; when it ends,
						// answerEffectFlag sends onCompletion to the next question or a replay.
						Util.play(context, 3);
					} else
					{
						isRightOrNot = false;// 答案错误
						Util.play(context, 4);

					}

					break;
				}

				case HandlerStrings.GAME_STOP_COLLECT_TASK:
					// This pairs with GAME_START_COLLECT_TASK, which starts a new collect task on
					// resume.
					collectTask.cancel();
					break;
				// Starts the round at roundIndex, or past the last one sends GAME_LEVEL_START,
				// which then finishes the level; the per-question flags and the right-answer list
				// are reset so nothing carries over.
				case HandlerStrings.GAME_ROUND_INDEX:
					GameUtil.PopupWindow_dismiss();
					questionFlag = false;
					isRightOrNot = false;// 答案错误
					answerFlag = false;// 重新初始化答题状态
					answerEffectFlag = false;
					collectFlag = false;
					soundStopFlag = false;
				
					if (correctConfigs != null)
					{
						correctConfigs.clear();
					} else
					{
						correctConfigs = new ArrayList<HotSpotConfig>();
					}
					if (roundIndex < roundConfigDatas.size())
					{
						// roundPath must be set before startRounds, which reads the scene,
						// config.xml and sound folder from it.
						roundPath = levelPath
								+ "/round"
								+ roundConfigDatas.get(roundIndex).getRoundID();
						startRounds();
						// The shown number is 1-based: roundIndex 0 shows round 1.
						DialogBox.createRoundNumber(context, handler,
								roundIndex + 1);
					} else
					{
						handler.sendEmptyMessage(HandlerStrings.GAME_LEVEL_START);
					}
					break;

				// Fires when the answer time after a question has passed; with no answer it moves
				// to the next question, otherwise it only clears answerFlag, since the answer
				// effect's completion moves on by itself.
				case HandlerStrings.GAME_NEXT_JUDGE:
					// 答题等待时间结束
					if (soundStopFlag == false && roundDialogFlag == false)
					{
						if (answerFlag == false)
						{
							Log.e(TAG, "未点击答题");
							handler.sendEmptyMessage(HandlerStrings.GAME_NEXT_VOICE);
						} else
						{
							Log.e(TAG, "点击答题");
							answerFlag = false;
						}
					}
					break;

				// Starts collection from the collectTime GAME_STOP_COUNTDOWN set; at 0 the task
				// sends GAME_ROUND_INDEX.
				case HandlerStrings.GAME_START_COLLECT_TASK:
					collectFlag = true;
					createCollectGiftTask();
					timer.scheduleAtFixedRate(collectTask, 0, 1);
					Log.e(TAG, "collectTime:" + collectTime);
					break;

				case HandlerStrings.GAME_LEVEL_PAUSE:
					Log.e(TAG, "游戏暂停");
					handler.sendEmptyMessage(HandlerStrings.GAME_STOP_COUNTDOWN);
					Util.stop();
					// answerFlag makes a pending answer-wait end without moving on, and pauseFlag
					// blocks GAME_NEXT_VOICE until play resumes.
					answerFlag = true;// 暂停时点击热点可不执行播放下一音效
					pauseFlag = true;
					break;

				// Stops the round clock and the queued question steps, and turns what is left of
				// the round into collect time.
				case HandlerStrings.GAME_STOP_COUNTDOWN:
					handler.removeMessages(HandlerStrings.GAME_NEXT_JUDGE);
					handler.removeMessages(HandlerStrings.GAME_NEXT_VOICE);
					handler.removeMessages(HandlerStrings.GAME_PLAY_VOICE);
					soundStopFlag = true;
					if (countDownTask != null)
					{
						countDownTask.cancel();
					}
					// The unit collect time is in seconds: 4000 ms left and a collect time of 5
					// give 9000.
					collectTime = roundDuration+(unitInfo.getUnitCollectTime()*1000);
					Log.e(TAG, "剩余时间：" + roundDuration);
					break;

				// Resumes after the exit dialog; stopFlag marks the round as running again.
				case HandlerStrings.GAME_LEVEL_CONTINUE:
					Log.e(TAG, "游戏继续");
					if (stopFlag == false)
						stopFlag = true;
					// A question answered right before the pause is skipped; a wrong or unanswered
					// one is asked again.
					if (isRightOrNot)
					{
						++currentIndex;
					}
					// Order matters: GAME_CONTINUE_COUNT_DOWN clears soundStopFlag before
					// GAME_PLAY_VOICE runs, or play() would return at once.
					handler.sendEmptyMessage(HandlerStrings.GAME_CONTINUE_COUNT_DOWN);
					handler.sendEmptyMessage(HandlerStrings.GAME_PLAY_VOICE);
					pauseFlag = false;
					break;

				case HandlerStrings.GAME_ROUND_SOUND:
					Log.e(TAG, "播放回合声音");
				// The round sound is picked by the 1-based round number, e.g. round2.mp3 for
				// roundIndex 1.
				Util.play(context, gameData.getFolderName(), "sound_effect/start/round"+(roundIndex+1)+".mp3");
					break;

				// From the finish panel: obj is passFlag, true to load the next unit id and false
				// to reload this one; unit ids must be numeric for parseInt.
				case HandlerStrings.GAME_NEXT_LEVEL:
				{
					boolean passFlag = (Boolean) msg.obj;
					unitId = "";
					Log.e(TAG, "passFlag:" + passFlag);
					String path;
					if (passFlag == true)
					{
						Log.e(TAG, "下一关");
						unitId = (Integer.parseInt(unitInfo.getUnitid()) + 1)
								+ "";
						path = Environment.getExternalStorageDirectory().toString() + gamePath + gameData.getFolderName() + "/level"
								+(Integer.parseInt(unitInfo.getUnitid()) + 1);	
							
					} else
					{
						Log.e(TAG, "本关");
						unitId = unitInfo.getUnitid();
						path = Environment.getExternalStorageDirectory().toString() + gamePath + gameData.getFolderName() + "/level"
								+Integer.parseInt(unitInfo.getUnitid());	

					}
					File levelFile=new File(path);
					Log.e(TAG, "levelFile:" + levelFile.getAbsolutePath());
					// listFiles is null when the level folder does not exist or is not a
					// directory, so only levels present on storage are requested.
					File[] listContent = levelFile.listFiles();
					if (listContent != null)
					{
						GetGameUnitInfo();
					}else {
							Toast_Util.ToastString(context, "未有该关卡内容，敬请期待");
					
					}
					break;
				}

				case HandlerStrings.GAME_GET_LEVELS_DATA:
				{
					// 关卡信息请求返回; no reply (null) is a failure like the timeout text, and both
					// close the loading dialog that GetGameUnitInfo opened.
					if (jsonString == null || jsonString.equals("操作超时"))
					{
						disMissDialog();
						Toast_Util.ToastString(context, "网络连接超时！");
						break;
					}
					try
					{
						JSONObject jsonObject = new JSONObject(jsonString);
						if (jsonObject.getString("Success").equals("false"))
						{
							disMissDialog();
							Toast_Util.ToastString(context, "网络连接超时！");
							break;
						}
						Gson gson = new Gson();
						// Data lists the game's units; the entry whose id equals unitId is copied
						// field by field into unitInfo, which then holds the chosen unit's id.
						munitInfo = gson.fromJson(jsonObject.getString("Data"),
								new TypeToken<List<UnitInfo>>(){}.getType());
						for (int i = 0; i < munitInfo.size(); i++)
						{
							if (munitInfo.get(i).getUnitid().equals(unitId))
							{
								unitInfo.setUnitAnswerTime(munitInfo.get(i).getUnitAnswerTime());
								unitInfo.setUnitcollect(munitInfo.get(i).getUnitcollect());
								unitInfo.setUnitCollectTime(munitInfo.get(i).getUnitCollectTime());
								unitInfo.setUnitgift(munitInfo.get(i).getUnitgift());
								unitInfo.setUnitid(munitInfo.get(i).getUnitid());
							}
						}
						// Asks for the chosen unit's round configuration with this handler as
						// receiver.
						new GetUnitRound().GetGameConfig(unitInfo.getUnitid(), handler,
								gameData.getId());
					} catch (JSONException e)
					{
						Log.e("LevelActivity", "=====erroe===========" + e);
						disMissDialog();
						Toast_Util.ToastString(context, "网络连接超时！");
						e.printStackTrace();
					}
					break;
				}

				case HandlerStrings.GAME_SHOW_LOADING:
					Loading();
					break;
				case HandlerStrings.GAME_DISMISS_LOADING:
					disMissDialog();
					break;
				// Shows the finish panel with the level totals against the unit's required gifts.
				case HandlerStrings.GAME_LEVEL_FINISH_DIALOG:
					createLevelFinishDialog(handler, giftBitmap, levelGifts,
					unitInfo.getUnitgift());
		    		break;
				case HandlerStrings.GAME_STOP_VOICE_LISTENER:
					if(stopVoice!=null&&stopVoice.isAlive()){
						stopVoice.interrupt();
					}
					 stopVoice = new Thread(){
						 @Override
						 public void run(){
							 super.run();
							 while(roundDialogFlag)	{
						    	if(Util.mediaPlayer.isPlaying()){
						            Util.stop();
						             }
						    }
						 }
					 };
					break;
				default:
					break;
				}
				

			}

		};
	}
	
	
	
	/**
	 * True when the course is in the local database with a non-empty file name and
	 * Mode_Selecte.checkfile reports that file under the study resource folder.
	 */
	private boolean switchJudge(){
		courseInfoProcess = new CourseInfoProcess(DatabaseUtil.dbHelper);
		courseInfo=new CourseInfo();
	    courseInfo = courseInfoProcess.getItemsByCourseId(courseId);
	    Log.e("GameActivity", "courseInfo:"+courseInfo);
		if (courseInfo != null && courseInfo.getFileName() != null && !courseInfo.getFileName().isEmpty()) {
			if (Mode_Selecte.checkfile(Environment.getExternalStorageDirectory()+ studyPath, courseInfo.getFileName())) {
				
				return true;
			}
		}
		
		return false;
	}

	private GameData gameData;
	private String courseId;
	private String unitId;// 记录下一关卡或者这一关卡
	/**
	 * Request body for tthread, set by GetGameUnitInfo just before the thread starts.
	 */
	private ArrayList<NameValuePair> nameValuePair;
	/**
	 * The most recent loading dialog; Loading replaces it on each call.
	 */
	private MyProgressDialog dialog;
	private Intent intent;
	private LinearLayout levelFinishPanel;
	private LinearLayout finishBody;
	private LinearLayout finishSummary;
	private LinearLayout giftResults;
	private LinearLayout finishButtons;
	private LinearLayout shareBar;
	private RelativeLayout finishTitleBar;
	private TextView finishTitle;
	private Button backToMap;
	private Button nextLevel;
	private ImageView expression;
	private ImageView situation;
	private View line;
	private ImageView sina;
	private ImageView qq;
	private ImageView weixinfriend;
	private ImageView weixingroudfriends;
	private TextView shareLabel;
	/**
	 * True from GAME_LEVEL_START or GAME_LEVEL_CONTINUE until the round result, a pause or the
	 * level finish; onPause pauses only while it is set.
	 */
	public static boolean stopFlag = false;
	/**
	 * Set by createLevelFinishDialog and read by the next-level button, which sends it with
	 * GAME_NEXT_LEVEL.
	 */
	static boolean passFlag = false;
	static Bitmap bm = null;

	/**
	 * Posts a GetGameUnitInfo request for this game with the user id from preferences as Creator;
	 * the reply comes back through tthread as GAME_GET_LEVELS_DATA.
	 */
	private void GetGameUnitInfo()
	{
		Loading();
		nameValuePair = new ArrayList<NameValuePair>();
		JSONObject data = new JSONObject();
		JSONObject form = new JSONObject();
		try
		{
			
			String userid = Util.getUserDataFromPreferences().get("USER_ID");
			form.put("Function", "GetGameUnitInfo");
			data.put("Creator",userid);
			data.put("ID", gameData.getId());
			// Data goes into form as a JSON string, not as a nested object, so the server gets it
			// encoded twice.
			form.put("Data", data.toString());
		
		} catch (JSONException e)
		{
			e.printStackTrace();
			Log.e(TAG, "==error==" + e);
		}
		Log.e(TAG+"*-----------", "============jsonString=" + form.toString());
		// The whole form travels as one POST field named Form.
		nameValuePair.add(new BasicNameValuePair("Form", form.toString()));
		
		new tthread().start();
	}

	/**
	 * Written by tthread before it sends GAME_GET_LEVELS_DATA, and read when that message is
	 * handled.
	 */
	private String jsonString = "";// 服务器请求数据返回数据
	private List<UnitInfo> munitInfo = new ArrayList<UnitInfo>();

	/**
	 * Single-use thread for the unit-info request; GetGameUnitInfo starts a new one each time.
	 */
	private class tthread extends Thread
	{

		@Override
		public void run()
		{
			try
			{
				// The request runs off the main thread; the reply is left in jsonString and
				// handled on the main thread through GAME_GET_LEVELS_DATA.
				jsonString = Http_Post
						.getPost(nameValuePair, Configure.ServiceUrl);
				Log.e(TAG+"*****************88888", "=============" + jsonString);
				Message msg = new Message();
				msg.what = HandlerStrings.GAME_GET_LEVELS_DATA;
				handler.sendMessage(msg);
			} catch (Exception e)
			{
				Log.e(TAG+"$$$$$$$$$$$$$$$$", "^^^^^^^^^^66==" + e);
				handler.sendEmptyMessage(HandlerStrings.GAME_DISMISS_LOADING);
				Toast_Util.ToastString(context, "网络连接超时！");
				e.printStackTrace();
			}
			super.run();
		}
	}

	/**
	 * Opens a new non-cancelable loading dialog and keeps it in dialog, dropping the reference to
	 * any earlier one, so disMissDialog closes only the latest.
	 */
	private void Loading()
	{
		dialog = new MyProgressDialog(this, "加载中...");
		dialog.show();
		dialog.setCancelable(false);
	}

	/**
	 * Does nothing when no dialog was opened or it is already closed.
	 */
	private void disMissDialog()
	{
		if (dialog != null && dialog.isShowing())
		{
			dialog.dismiss();
		}
	}
	
	private void releaseAllBitmap(){
		GameUtil.recycleBitmap(topBar);
		for (int i = 0; i < giftCounts.length; i++)
		{
			GameUtil.recycleBitmap(giftCounts[i]);
		}
		for (int i = 0; i < gifts.length; i++)
		{
			GameUtil.recycleBitmap(gifts[i]);
		}
		for (int i = 0; i < giftBitmap.length; i++)
		{
			GameUtil.recycleBitmap(giftBitmap[i]);
		}
		for (int i = 0; i < starBitmap.length; i++)
		{
			GameUtil.recycleBitmap(starBitmap[i]);
		}
		GameUtil.recycleBitmap(clock);
		GameUtil.recycleBitmap(goToStudy);
		GameUtil.recycleBitmap(gameScreen);
		GameUtil.recycleBitmap(sceneBitmap);
	}

	// 关卡结束弹框的屏幕适配
	private void zishipei()
	{
		// Scales the level-finish panel from the layout to this screen: widths and x margins use
		// screenWidth/1280, heights use screenHeight/752, and text sizes are multiplied by scale.
		// It also sets the success images, which createLevelFinishDialog replaces on a fail.
		starlight = (RelativeLayout) findViewById(R.id.relativelayout_starlignt);
		starlight.setBackgroundDrawable(Util.getResDrawable(context,
				R.drawable.starlight_bg));
		levelFinishPanel = (LinearLayout) findViewById(R.id.linearlayout_level_finish);
		finishTitleBar = (RelativeLayout) findViewById(R.id.relativelayout1);
		finishTitleBar.setBackgroundDrawable(Util.getResDrawable(context,
				R.drawable.dialog_game_top));
		finishTitle = (TextView) findViewById(R.id.textView1);
		finishBody = (LinearLayout) findViewById(R.id.linearlayout2);
		finishBody.setBackgroundDrawable(Util.getResDrawable(context,
				R.drawable.dialog_game_bottom));
		finishSummary = (LinearLayout) findViewById(R.id.linearlayout3);
		expression = (ImageView) findViewById(R.id.imageView_level_expression);
		expression.setBackgroundDrawable(Util.getResDrawable(context,
				R.drawable.level_success));
		giftResults = (LinearLayout) findViewById(R.id.linearlayout4);
		finishButtons = (LinearLayout) findViewById(R.id.linearlayout5);
		backToMap = (Button) findViewById(R.id.button_back_to_map);
		nextLevel = (Button) findViewById(R.id.button_next_level);
		situation = (ImageView) findViewById(R.id.imageView_level_situation);
		situation.setBackgroundDrawable(Util.getResDrawable(context,
				R.drawable.success));
		line = findViewById(R.id.view_line);
		shareBar = (LinearLayout) findViewById(R.id.linearlayout6);
		shareLabel = (TextView) findViewById(R.id.textview_share);
		sina = (ImageView) findViewById(R.id.sina_share_iv);
		weixinfriend = (ImageView) findViewById(R.id.weixinfriend_iv);
		qq = (ImageView) findViewById(R.id.qq_share_iv);
		weixingroudfriends = (ImageView) findViewById(R.id.weixingroudfriends_iv);

		// The panel is 560 design units wide, e.g. 560 * 1920 / 1280 = 840 px.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) (560 * screenWidth / standardWidth),
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		levelFinishPanel.setLayoutParams(params);
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (62 * screenHeight / standardHeight));
		finishTitleBar.setLayoutParams(params2);
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params3.rightMargin = (int) (64 * screenWidth / standardWidth);
		finishTitle.setLayoutParams(params3);
		finishTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, finishTitle.getTextSize() * scale);
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) (380 * screenHeight / standardHeight));
		finishBody.setLayoutParams(params4);
		LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
				(int) (208 * screenWidth / standardWidth),
				(int) (196 * screenHeight / standardHeight));
		params5.leftMargin = (int) (80 * screenWidth / standardWidth);
		expression.setLayoutParams(params5);
		LinearLayout.LayoutParams params6 = new LinearLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		params6.topMargin = (int) (24 * screenHeight / standardHeight);
		giftResults.setLayoutParams(params6);
		LinearLayout.LayoutParams params7 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params7.gravity = Gravity.CENTER_HORIZONTAL;
		params7.topMargin = (int) (24 * screenHeight / standardHeight);
		finishButtons.setLayoutParams(params7);
		LinearLayout.LayoutParams params8 = new LinearLayout.LayoutParams(
				(int) (160 * screenWidth / standardWidth),
				(int) (48 * screenHeight / standardHeight));
		backToMap.setLayoutParams(params8);
		backToMap.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				backToMap.getTextSize() * scale);
		LinearLayout.LayoutParams params9 = new LinearLayout.LayoutParams(
				(int) (160 * screenWidth / standardWidth),
				(int) (48 * screenHeight / standardHeight));
		params9.leftMargin = (int) (48 * screenWidth / standardWidth);
		nextLevel.setLayoutParams(params9);
		nextLevel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				nextLevel.getTextSize() * scale);
		RelativeLayout.LayoutParams params10 = new RelativeLayout.LayoutParams(
				(int) (88 * screenWidth / standardWidth),
				(int) (89 * screenHeight / standardHeight));
		situation.setLayoutParams(params10);
		LinearLayout.LayoutParams params16 = new LinearLayout.LayoutParams(
				(int) (500 * screenHeight / standardHeight),
				(int) (1 * screenHeight / standardHeight));
		params16.topMargin = (int) (20 * screenWidth / standardWidth);
		params16.gravity = Gravity.CENTER_HORIZONTAL;
		line.setLayoutParams(params16);
		LinearLayout.LayoutParams params17 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				(int) (50 * screenHeight / standardHeight));
		params17.topMargin = (int) (15 * screenWidth / standardWidth);
		params17.gravity = Gravity.CENTER_HORIZONTAL;
		shareBar.setLayoutParams(params17);
		shareLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX, shareLabel.getTextSize() * scale);
		// The four share icons take both sides from the height scale, so they stay square.
		LinearLayout.LayoutParams params18 = new LinearLayout.LayoutParams(
				(int) (50 * screenHeight / standardHeight),
				(int) (50 * screenHeight / standardHeight));
		params18.leftMargin = (int) (20 * screenWidth / standardWidth);
		sina.setLayoutParams(params18);
		LinearLayout.LayoutParams params19 = new LinearLayout.LayoutParams(
				(int) (50 * screenHeight / standardHeight),
				(int) (50 * screenHeight / standardHeight));
		params19.leftMargin = (int) (20 * screenWidth / standardWidth);
		weixinfriend.setLayoutParams(params19);
		LinearLayout.LayoutParams params20 = new LinearLayout.LayoutParams(
				(int) (50 * screenHeight / standardHeight),
				(int) (50 * screenHeight / standardHeight));
		params20.leftMargin = (int) (20 * screenWidth / standardWidth);
		weixingroudfriends.setLayoutParams(params20);
		LinearLayout.LayoutParams params21 = new LinearLayout.LayoutParams(
				(int) (50 * screenHeight / standardHeight),
				(int) (50 * screenHeight / standardHeight));
		params21.leftMargin = (int) (20 * screenWidth / standardWidth);
		qq.setLayoutParams(params21);

	}

	private RelativeLayout starlight;
	/**
	 * Set when a row's count-up reaches its final number; gates sharing and, together with
	 * anim_end, the screenshot.
	 */
	private boolean giftcount_end;
	private boolean anim_end;
	private Handler dHandler = new Handler();
	/**
	 * Takes a screenshot of this activity on the main thread once the count-up and the result
	 * animation have both ended.
	 */
	private Runnable DRunnable = new Runnable()
	{

		@Override
		public void run()
		{
			ScreenShot.takeScreenShot((Activity) context);
		}
	};
	/**
	 * Shows the finish panel with one row per required gift: its icon, the required count and the
	 * collected count rising from 0. The level passes only if every gift's collected count meets
	 * its requirement, so giftInfos and unitGifts must list the same gifts in the same order;
	 * sharing waits for the count-up.
	 */
	public void createLevelFinishDialog(final Handler handler, Bitmap[] bitmaps,
			final List<GiftInfo> giftInfos, final List<GiftInfo> unitGifts)
	{
		disMissDialog();
		// While this panel is shown, levelDialogFlag keeps back and menu from opening the exit
		// dialog; GAME_START_DIALOG clears it.
		levelDialogFlag = true;
		starlight.setVisibility(View.VISIBLE);
		giftcount_end = false;
		anim_end = false;
		// Local arrays for the panel rows; inside this method they shadow the top-bar gifts and
		// counts fields.
		final View[] statistics = new View[unitGifts.size()];

		final ImageView[] gifts = new ImageView[unitGifts.size()];
		final TextView[] conditions = new TextView[unitGifts.size()];
		final TextView[] lines = new TextView[unitGifts.size()];
		final TextView[] counts = new TextView[unitGifts.size()];
		final ImageView[] draws = new ImageView[unitGifts.size()];
		for (int i = 0; i < unitGifts.size(); i++)
		{
			statistics[i] = inflater.inflate(R.layout.item_level_finish, null);
			gifts[i] = (ImageView) statistics[i]
					.findViewById(R.id.imageView_gift);
			conditions[i] = (TextView) statistics[i]
					.findViewById(R.id.textView_gift_condition);
			lines[i] = (TextView) statistics[i]
					.findViewById(R.id.textView_gift_line);
			counts[i] = (TextView) statistics[i]
					.findViewById(R.id.textView_gift_result);
			draws[i] = (ImageView) statistics[i]
					.findViewById(R.id.imageView_gift_pass);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(int) (48 * screenHeight / standardHeight), (int) (48 * screenHeight / standardHeight));
			gifts[i].setLayoutParams(params);
			LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params2.leftMargin = (int) (16 * screenWidth / standardWidth);
			conditions[i].setLayoutParams(params2);
			conditions[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
					conditions[i].getTextSize() * scale);
			LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params3.leftMargin = (int) (16 * screenWidth / standardWidth);
			lines[i].setLayoutParams(params3);
			lines[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
					lines[i].getTextSize() * scale);
			LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params4.leftMargin = (int) (16 * screenWidth / standardWidth);
			counts[i].setLayoutParams(params4);
			counts[i].setTextSize(TypedValue.COMPLEX_UNIT_PX,
					counts[i].getTextSize() * scale);
			LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(
					(int) (22 * screenHeight / standardHeight), (int) (21 * screenHeight / standardHeight));
			params5.leftMargin = (int) (16 * screenWidth / standardWidth);
			draws[i].setLayoutParams(params5);
			giftResults.addView(statistics[i]);

		}
		final String giftPath = Environment.getExternalStorageDirectory()
				 + "/PointReading/resource/game/giftimg/";
		int passNum = 0;

		// Row updates from the counting threads: what is the row index and arg1 the number to
		// show.
		final Handler uiHandler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				counts[msg.what].setText("" + msg.arg1);
				// Reaching the final number ends that row: the pass mark shows when collected
				// meets required, and both buttons become clickable.
				if (msg.arg1 == giftInfos.get(msg.what).getGiftcount())
				{
					
					if (giftInfos.get(msg.what).getGiftcount() >= unitGifts
							.get(msg.what).getGiftcount())
					{
						draws[msg.what].setVisibility(View.VISIBLE);
					} else
					{
						draws[msg.what].setVisibility(View.INVISIBLE);
					}
					// giftcount_end and anim_end are each set on finishing; whichever is set
					// second posts the screenshot.
					giftcount_end = true;
					if (anim_end)
					{

						dHandler.postDelayed(DRunnable, 0);
					}

					backToMap.setClickable(true);
					nextLevel.setClickable(true);
				}

			}
		};
		for (int i = 0; i < unitGifts.size(); i++)
		{
			final int index = i;
			// Icons are loaded by the required gift's id into bitmaps[i], index for index with
			// unitGifts.
			bitmaps[i] = GameUtil.setBackgroundFromSD(bitmaps[i],giftPath + unitGifts.get(i).getGiftid()
					+ ".png", gifts[i], scale);
			conditions[i].setText("" + unitGifts.get(i).getGiftcount());
			// 礼物数量逐步上升的动画
			new Thread()
			{
				@Override
				public void run()
				{
					super.run();
					// Sends 0 up to the collected count, one step every 10 ms, so 50 gifts take
					// about half a second.
					for (int j = 0; j <= giftInfos.get(index).getGiftcount(); j++)
					{
						Message msg = new Message();
						msg.what = index;
						msg.arg1 = j;
						uiHandler.sendMessage(msg);
						try
						{
							Thread.sleep(10);
						} catch (InterruptedException e)
						{
							e.printStackTrace();
						}
					}
				}
			}.start();
			// passNum counts gifts whose collected total meets the requirement, e.g. required 5
			// and 3 with 6 and 2 collected gives 1.
			if (giftInfos.get(i).getGiftcount() >= unitGifts.get(i).getGiftcount())
			{
				passNum++;
			}

		}
		Animation anim = AnimationUtils.loadAnimation(context,
				R.anim.level_pass_judge);
		anim.setFillAfter(true);
		// Every gift must meet its requirement: in that example 1 != 2, so the level fails and the
		// button offers replaying this level.
		if (passNum == giftInfos.size())
		{
			Util.play(context, 9);
			passFlag = true;

			nextLevel.setText("下一关");

			starlight.setBackgroundResource(R.drawable.starlight_bg);
			expression.setBackgroundResource(R.drawable.level_success);
			situation.setBackgroundResource(R.drawable.success);

		} else
		{
			Util.play(context, 8);
			passFlag = false;
			nextLevel.setText("重玩本关");
			starlight.setBackgroundDrawable(null);
			expression.setBackgroundResource(R.drawable.level_fail);
			situation.setBackgroundResource(R.drawable.fail);
		}

		situation.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener()
		{

			@Override
			public void onAnimationStart(Animation animation)
			{
				situation.setVisibility(View.VISIBLE);
				expression.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{

			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				// 动画显示flag
				anim_end = true;
				if (giftcount_end)
				{
					dHandler.postDelayed(DRunnable, 0);
				}
			}
		});

		// Both buttons are gated by ButtonUtil.isFastDoubleClick(1500) before sending their
		// message.
		backToMap.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (!ButtonUtil.isFastDoubleClick(1500))
				{
					handler.sendEmptyMessage(HandlerStrings.BACK_TO_LEVEL);
					if (bm != null && !bm.isRecycled())
					{
						bm.recycle();
						bm = null;
					}
				}

			}
		});
		// passFlag decides in GAME_NEXT_LEVEL whether the next unit or this unit is loaded.
		nextLevel.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (!ButtonUtil.isFastDoubleClick(1500))
				{
					Message msg = new Message();
					msg.what = HandlerStrings.GAME_NEXT_LEVEL;
					msg.obj = passFlag;
					handler.sendMessage(msg);
					if (bm != null && !bm.isRecycled())
					{
						bm.recycle();
						bm = null;
					}
				
				}
			}
		});
		// Each share action runs only after the count-up has ended; before that a message asks the
		// player to wait.
		sina.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (!ButtonUtil.isFastDoubleClick(1500))
				{
					if(giftcount_end){
						SinaShare ss=new SinaShare(context);
						ss.startShare();
						}else{
							Toast_Util.ToastString(context, "礼物数量还在上升中,请稍后分享更多的礼物数量");
						}
				}
			}
		});
		
		weixinfriend.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (!ButtonUtil.isFastDoubleClick(1500))
				{
					if(giftcount_end){
					WeixinShare wShare=new WeixinShare(context);
					wShare.sendImg(false);
					}else{
						Toast_Util.ToastString(context, "礼物数量还在上升中,请稍后分享更多的礼物数量");
					}
				}

			}
		});
		weixingroudfriends.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (!ButtonUtil.isFastDoubleClick(1500))
				{
					if(giftcount_end){
					WeixinShare wShare=new WeixinShare(context);
					wShare.sendImg(true);
					}else{
						Toast_Util.ToastString(context, "礼物数量还在上升中,请稍后分享更多的礼物数量");
					}
				}

			}
		});
		qq.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (!ButtonUtil.isFastDoubleClick(1500))
				{
					if(giftcount_end){
						QQShare qShare=new QQShare(context);
						qShare.startShare();
						}else{
							Toast_Util.ToastString(context, "礼物数量还在上升中,请稍后分享更多的礼物数量");
						}
				}

			}
		});

	}

	/**
	 * Called for every sound on the shared player, since init registered this activity; the two
	 * flags tell which kind just ended, and any other completion, such as a round sound, does
	 * nothing.
	 */
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// answerEffectFlag marks that the sound that just ended was an answer effect. After a right
		// answer the next question follows; after a wrong one the same question is played again.
		if (answerEffectFlag == true)
		{
			if (isRightOrNot)
			{
				Log.e(TAG, "答对音效完进入下一题");
				handler.sendEmptyMessage(HandlerStrings.GAME_NEXT_VOICE);
			} else
			{
				Log.e(TAG, "答错音效完仍播放该题");
				handler.sendEmptyMessage(HandlerStrings.GAME_PLAY_VOICE);
			}

			answerEffectFlag = false;
		} else if (questionFlag == true)
		{
			// The question sound has ended. The wait is the unit's answer time in seconds plus the
			// effect length in ms, after which GAME_NEXT_JUDGE moves on unless an answer came in.
			// Clearing questionFlag keeps this wait from being scheduled twice.
			Log.e(TAG, "播放完成等待答题时间结束进入下一题");
			handler.sendEmptyMessageDelayed(HandlerStrings.GAME_NEXT_JUDGE,
					unitInfo.getUnitAnswerTime() * 1000 + soundEffectDuration);
			questionFlag = false;
		}

	}

	// 当答题页面时，根据onKeyDown方法：返回键时弹出退出游戏DIALOG,同时防止多次点击再次弹出
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{

		// Back and menu both pause and ask to exit, except while the level-finish panel is shown,
		// when they are passed on.
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) && levelDialogFlag == false)
		{
			handler.sendEmptyMessage(HandlerStrings.GAME_LEVEL_PAUSE);
			DialogBox.createExitGameDialog(context, handler, 1);
			return true;
		}
		return false;
	}

	/**
	 * A click that ButtonUtil.isFastDoubleClick(1000) reports as a double click is dropped.
	 */
	@Override
	public void onClick(View v)
	{
		if (ButtonUtil.isFastDoubleClick(1000))
		{
			return;
		}

		switch (v.getId())
		{
		// Pauses first so the question flow stops while the exit dialog is shown.
		case R.id.imageButton_switch_study:
			// 退出游戏进入学习界面
			handler.sendEmptyMessage(HandlerStrings.GAME_LEVEL_PAUSE);
			DialogBox.createExitGameDialog(context, handler, 1);
			break;
		// A click on the game screen itself, outside the CHECK_ANSWER path, counts as a wrong
		// answer: the wait is dropped, taps close, effect 4 plays and onCompletion replays the
		// same question.
		case R.id.game_screen:
			handler.removeMessages(HandlerStrings.GAME_NEXT_JUDGE);
			answerFlag = true;
			answerEffectFlag = true;
			isRightOrNot = false;
			gameScreen.setHotSpotsClickAble(false);
			gameScreen.setClickable(false);
			Util.play(context, 4);
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Set by switchJudge for the course lookup.
	 */
	private CourseInfoProcess courseInfoProcess;
	private CourseInfo courseInfo;
	
}
