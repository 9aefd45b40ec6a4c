/*
 * Shows one course's pages in a paging view scaled from an 800x1232 design layout, and can read
 * each page aloud on a background thread. All reading control goes through the static readHandler:
 * READ_CURRENT_PAGE starts a reader thread, STOP_READ_THREAD clears readFlag and interrupts it,
 * TURN_NEXT_PAGE advances or stops at the last page, SKIP_TO_PAGE jumps, and DOWNLOAD_GAME starts
 * a game download. Every page change first calls abortAction so audio and highlights stop, and
 * readFlag then decides whether reading carries on. The game button opens LevelActivity when the
 * game folder is on external storage, and otherwise offers a download.
 */
package com.zalrino.books.activitys;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import java.util.Calendar;

import com.zalrino.books.R;
import com.zalrino.books.adapter.JazzyViewPagerAdapter;
import com.zalrino.books.beans.CourseInfo;
import com.zalrino.books.beans.GameData;
import com.zalrino.books.dao.CourseInfoProcess;
import com.zalrino.books.dao.GameDataProcess;
import com.zalrino.books.download.FileDownloader;
import com.zalrino.books.service.NotificationAlarmReceiver;
import com.zalrino.books.util.ButtonUtil;
import com.zalrino.books.util.DatabaseUtil;
import com.zalrino.books.util.DialogBox;
import com.zalrino.books.util.DownloadThreadManagement;
import com.zalrino.books.util.GameUtil;
import com.zalrino.books.util.Mode_Selecte;
import com.zalrino.books.util.NetWorkHelper;
import com.zalrino.books.util.Session;
import com.zalrino.books.util.Toast_Util;
import com.zalrino.books.util.Util;
import com.zalrino.books.widgets.JazzyViewPager;
import com.zalrino.books.widgets.MyProgressDialog;
import com.zalrino.books.widgets.PageLayout;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.wbtech.ums.UmsAgent;

@SuppressWarnings("deprecation")
public class BookActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener, View.OnTouchListener {

	private final String TAG = "BookActivity";

	private Context context = this;

	/**
	 * Message codes for readHandler; only their being distinct matters to the switch in
	 * createHandler.
	 */
	public static final int TURN_NEXT_PAGE = 0x00020001;
	public static final int READ_CURRENT_PAGE = 0x00020002;
	public static final int STOP_READ_THREAD = 0x00020003;
	public static final int SKIP_TO_PAGE = 0x00020004;
	public static final int TURN_PAGE_PROMPT = 0x00020005;
	public static final int DOWNLOAD_GAME = 0x00020006;

	private RelativeLayout barAbove;
	private RelativeLayout barBelow;
	private ImageButton home;
	private ImageButton game;
	private ImageButton catalogue;
	private ImageButton readFullText;
	private JazzyViewPager mJazzy;

	private LinearLayout linearLayoutBg;
	private RelativeLayout relativeLayoutPage;

	private String courseId;
	private String gameId;

	private CourseInfoProcess courseInfoProcess;
	private GameDataProcess gameDataProcess;
	private CourseInfo courseInfo;

	private JazzyViewPagerAdapter adapter;

	/**
	 * Starts as an unstarted Thread, so STOP_READ_THREAD can call isAlive before any reading has
	 * begun and get false.
	 */
	private Thread readThread = new Thread();

	/**
	 * True while read-aloud mode is on; onPageSelected uses it to keep reading on the newly
	 * selected page.
	 */
	private boolean readFlag = false;

	/**
	 * Design size the layout is drawn for; scale is the screen's short side divided by
	 * standardWidth.
	 */
	private float standardWidth = 800f;
	private float standardHeight = 1232f;
	private float screenWidth;
	private float screenHeight;
	private float scale = 1;

	/**
	 * Static so other classes can post to it; createHandler replaces it on each onCreate.
	 */
	public static Handler readHandler;
	// 选择加载弹框
	private Mode_Selecte ms;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_book);
		// Must run before setReadingReminder and the course lookup, since both use courseId and
		// gameId from the intent.
		returnData();
		setReadingReminder();
		// 初始化数据库操作类
		courseInfoProcess = new CourseInfoProcess(DatabaseUtil.dbHelper);
		gameDataProcess = new GameDataProcess(DatabaseUtil.dbHelper);

		Log.e(TAG, "courseId:" + courseId);
		this.courseInfo = courseInfoProcess.getItemsByCourseId(courseId);

		// init builds the adapter from courseInfo, so the lookup above must come first.
		init();

		createHandler();

		/** 弹框逻辑 **/
		Session s = Session.getSession();
		// The session holds a per-course object under courseId + "_Mode_Selecte"; it is absent
		// when no entry was stored, and then no prompt is shown.
		ms = (Mode_Selecte) s.get(courseId + "_Mode_Selecte");
		if (ms != null) {
			ms.prompt = "点击右上角可切换游戏模式啦~";
			// The hint appears only when the game is not downloaded yet and a non-empty game URL
			// is known.
			if (switchJudge() == false) {
				if (!ms.gameurl.equals("")) {
					Toast_Util.ToastString(
							this.getApplicationContext(),
							"亲！点击右上角可以下载游戏哦");
				}
			}
		}
		PushAgent.getInstance(this.getApplicationContext()).onAppStart();
	}

	private void init() {
		barAbove = (RelativeLayout) findViewById(R.id.relativelayout_bar_above);
		home = (ImageButton) findViewById(R.id.imagebutton_home);
		catalogue = (ImageButton) findViewById(R.id.imagebutton_catalogue);
		game = (ImageButton) findViewById(R.id.imagebutton_game);
		barBelow = (RelativeLayout) findViewById(R.id.relativelayout_bar_below);
		readFullText = (ImageButton) findViewById(R.id.imageButton_readfulltext);
		mJazzy = (JazzyViewPager) findViewById(R.id.jazzyviewpager_book);
		linearLayoutBg = (LinearLayout) findViewById(R.id.linearlayout_bg);
		relativeLayoutPage = (RelativeLayout) findViewById(R.id.relativelayout_page);

		linearLayoutBg.setBackgroundDrawable(Util.getResDrawable(context,
				R.drawable.point_reading_bg));

		relativeLayoutPage.setBackgroundDrawable(Util.getResDrawable(context,
				R.drawable.point_reading_frame));

		// Must run before the adapter is built, because scale is computed here and handed to the
		// adapter; otherwise pages would be built at scale 1.
		adaptScreenSize();

		// A factor of 3.0 slows animated page changes to three times the normal scroll time.
		mJazzy.setScrollDurationFactor(3.0);
		mJazzy.setTransitionEffect(JazzyViewPager.TransitionEffect.Stack);

		Log.e(TAG, "scale:" + scale);
		Log.e(TAG, this.courseInfo.getFileName());
		adapter = new JazzyViewPagerAdapter(this.context, this.mJazzy, this.scale,
				this.courseInfo);
		mJazzy.setAdapter(adapter);
		 mJazzy.setPageMargin(30);
		mJazzy.setOnPageChangeListener(this);

		mJazzy.setOnTouchListener(this);

		readFullText.setOnClickListener(this);
		home.setOnClickListener(this);
		game.setOnClickListener(this);
		catalogue.setOnClickListener(this);

		// Hidden at start because pageSetting shows it only past page 0.
		catalogue.setVisibility(View.INVISIBLE);

		// 初始化mediaPlayer
		Util.initPlayer();
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		UmsAgent.onPause(this);
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		MobclickAgent.onEvent(this, "study_mode");
		UmsAgent.onEvent(this, "study_mode");
		UmsAgent.onResume(this);
	}

	private MyProgressDialog dialog = null;

	/**
	 * An empty name gives the default dialog. The dialog field is overwritten on each call, so
	 * disMissDialog only reaches the latest one, which cannot be cancelled by the user.
	 */
	private void Loading(String name) {
		if (name.equals("")) {
			dialog = new MyProgressDialog(context);
		} else {
			Log.e(TAG, "正在进入游戏模式");
			dialog = new MyProgressDialog(context, name);
		}
		dialog.show();
		dialog.setCancelable(false);
	}

	private void disMissDialog() {
		if ((dialog != null) && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	private void adaptScreenSize() {
		DisplayMetrics metric = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(metric);
		int width = metric.widthPixels;
		int height = metric.heightPixels;
		// The short side is always used as width and the long side as height, so sizes match in
		// either orientation. For a 720x1280 screen, scale is 0.9, the frame is 707x999 and its
		// top margin is 1280*40/1232, which truncates to 41.
		this.screenWidth = width > height ? height : width;
		this.screenHeight = width <= height ? height : width;

		this.scale = this.screenWidth / this.standardWidth;

		RelativeLayout.LayoutParams paramsPage = new RelativeLayout.LayoutParams(
				(int) (786 * this.scale), (int) (1110 * this.scale));
		paramsPage.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramsPage
				.setMargins(0, (int) (screenHeight * 40 / this.standardHeight), 0,
						0);
		relativeLayoutPage.setLayoutParams(paramsPage);
		relativeLayoutPage.setPadding((int) (14 * this.scale),
				(int) (19 * this.scale), (int) (14 * this.scale),
				(int) (19 * this.scale));

		RelativeLayout.LayoutParams paramsJazzy = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mJazzy.setLayoutParams(paramsJazzy);

		RelativeLayout.LayoutParams paramsAbo = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				(int) (screenHeight * 83 / this.standardHeight));
		paramsAbo.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		barAbove.setLayoutParams(paramsAbo);

		RelativeLayout.LayoutParams paramsHome = new RelativeLayout.LayoutParams(
				(int) (screenHeight * 158 / this.standardHeight),
				(int) (screenHeight * 48 / this.standardHeight));
		paramsHome.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		paramsHome.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		paramsHome.setMargins((int) (screenHeight * 15 / this.standardWidth),
				0, 0, 0);
		home.setLayoutParams(paramsHome);

		RelativeLayout.LayoutParams paramsCatalogue = new RelativeLayout.LayoutParams(
				(int) (screenHeight * 158 / this.standardHeight),
				(int) (screenHeight * 48 / this.standardHeight));
		paramsCatalogue.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		paramsCatalogue.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		paramsCatalogue.setMargins(
				(int) (screenHeight * 15 / this.standardWidth
						+ screenHeight * 158 / this.standardHeight), 0, 0, 0);
		catalogue.setLayoutParams(paramsCatalogue);

		RelativeLayout.LayoutParams paramsGame = new RelativeLayout.LayoutParams(
				(int) (screenHeight * 65 / this.standardHeight),
				(int) (screenHeight * 65 / this.standardHeight));
		paramsGame.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsGame.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		game.setLayoutParams(paramsGame);

		RelativeLayout.LayoutParams paramsBel = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		paramsBel.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Bottom margin is the design's 1150 scaled by height minus the frame height scaled by
		// width. For 720x1280 this is 1194.8 minus 999, so 195 after truncation.
		paramsBel.setMargins(0, 0, 0,
				(int) (screenHeight * 1150 / this.standardHeight - screenWidth
						* 1110 / this.standardWidth));
		barBelow.setLayoutParams(paramsBel);

		RelativeLayout.LayoutParams paramsFullText = new RelativeLayout.LayoutParams(
				(int) (screenHeight * 94 / this.standardHeight),
				(int) (screenHeight * 95 / this.standardHeight));
		paramsFullText.addRule(RelativeLayout.CENTER_IN_PARENT);
		readFullText.setLayoutParams(paramsFullText);
	}

	private void turnPage() {
		// pageChanged=true resets the current page's last index before leaving it; the caller in
		// TURN_NEXT_PAGE has already checked there is a next page.
		abortAction(true);
		int currentPage = mJazzy.getCurrentItem();
		currentPage += 1;
		skipPage(currentPage);
	}

	/**
	 * Runs on readThread. An interrupt from STOP_READ_THREAD surfaces as InterruptedException,
	 * which is caught so the thread simply ends. It takes the primary item's first child to be a
	 * PageLayout.
	 */
	private void readFullTextThread() {
		ViewGroup currentView = (ViewGroup) this.adapter.getPrimaryItem();
		PageLayout currentPage = (PageLayout) currentView.getChildAt(0);
		try {
			currentPage.readFullText();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// Drops the click when ButtonUtil.isFastDoubleClick(1000) reports a repeat, so one burst
		// of taps cannot start two actions.
		if (ButtonUtil.isFastDoubleClick(1000)) {
			return;
		}

		switch (v.getId()) {
		case R.id.imagebutton_home:
			// Stops reading and stops and releases the player before leaving, as the back key
			// does.
			readHandler.sendEmptyMessage(STOP_READ_THREAD);
			Util.stop();
			Util.release();
			getBackToCourse();
			break;

		case R.id.imagebutton_catalogue:
			skipPage(0);
			break;

		case R.id.imagebutton_game:
			// Needs a network connection even when the game is already downloaded. With the game
			// on disk and a non-empty gameId, it stops reading, passes the GameData and courseId
			// to LevelActivity and finishes this screen.
			if (NetWorkHelper.IsHaveInternet(context)) {
				if (switchJudge()) { // 检查游戏资源是否存在
					if ((gameId != null) && (!gameId.equals(""))) {
						Loading("正在加载游戏模式...");
						readHandler.sendEmptyMessage(STOP_READ_THREAD);
						Util.stop();
						Intent intent = new Intent(context, LevelActivity.class);
						Bundle bundle = new Bundle();
						GameData gd = gameDataProcess.getItemsById(gameId);
						bundle.putSerializable("game", gd);
						intent.putExtras(bundle);
						intent.putExtra("courseid", courseId);
						context.startActivity(intent);
						this.finish();
					} else {
						Toast_Util.ToastString(context, "该功能尚未添加，敬请期待");
					}
				} else { // 游戏资源不存在―进行游戏下载
					Session s = Session.getSession();
					FileDownloader gameLoader = (FileDownloader) s.get(this.courseId
							+ "dailog_game");
					// One downloader per course is kept in the session under courseId +
					// "dailog_game". A new download is offered only when none exists or it has
					// finished, and only while fewer than 3 download threads run.
					if ((gameLoader == null) || gameLoader.isfinish) { // 当前课程没有游戏下载线程
						DownloadThreadManagement dt = DownloadThreadManagement
								.getDownloadThreadManagement();
						if (dt.count_downlaod_thread < 3) {
							DialogBox.createSwitchGameTipsDialog(context,
									readHandler);
						} else {
							Toast_Util.ToastString(context, "当前下载数量过多,先玩点读吧");
						}

					} else if (gameLoader != null && gameLoader.isfinish == false) {
						Toast_Util.ToastString(context, "游戏正在下载中,请稍后。");
					}
				}
			} else {
				Toast_Util.ToastString(context, "无网络连接,请检查网络设置");
			}

			break;

		case R.id.imageButton_readfulltext:
			// switchReadState still sees false here because READ_CURRENT_PAGE has not been handled
			// yet; the handler sets readFlag and switches to the pause icon when it runs.
			if (readFlag == false) {
				adapter.setTurnDirection(true);
				readHandler.sendEmptyMessage(READ_CURRENT_PAGE);
				switchReadState(readFlag);
			} else {
				abortAction(false);
			}
			break;
		}
	}

	/**
	 * True only when a game row exists for gameId, its folder name is non-empty, and checkfile
	 * finds that folder under /PointReading/resource/game/ on external storage.
	 */
	private boolean switchJudge() {
		GameData gameData = gameDataProcess.getItemsById(gameId);
		Log.e(TAG, "gameData:" + gameData);
		if ((gameData != null) && (gameData.getFolderName() != null)
				&& (!gameData.getFolderName().equals(""))
				&& (Mode_Selecte.checkfile(Environment
						.getExternalStorageDirectory()
						+ "/PointReading/resource/game/", gameData.getFolderName()))) {
			// 判断是否已经下载游戏，通过对应的game表中是否存在文件folder_name
			return true;
		} else {
			return false;
		}
	}

	private void switchReadState(boolean reading) {
		if (reading) {
			// Reading shows the pause icon; otherwise the repeat icon is shown.
			readFullText.setBackgroundResource(R.drawable.read_pause);
		} else {
			readFullText.setBackgroundResource(R.drawable.read_repeat);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// A manual drag stops reading as the pause button does and clears readFlag, so the
		// onPageSelected that follows will not restart reading, and the read button cannot be
		// tapped mid-drag.
		if (state == ViewPager.SCROLL_STATE_DRAGGING) {
			if (readFlag) {
				abortAction(false);
			}
			readFlag = false;
			readFullText.setClickable(false);
		} else if (state == ViewPager.SCROLL_STATE_IDLE) {
			readFullText.setClickable(true);
			disMissDialog();
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int position) {
		// abortAction only queues STOP_READ_THREAD, so readFlag still holds its earlier value
		// below. Because the handler runs messages in order, STOP is handled before the
		// READ_CURRENT_PAGE sent here, which then sets readFlag true again.
		abortAction(true);
		pageSetting(position);
		Log.e(TAG, "readFlag" + readFlag);
		if (readFlag) {
			readHandler.sendEmptyMessage(READ_CURRENT_PAGE);
		}
	}

	/**
	 * 翻页按钮显示设置
	 */
	private void pageSetting(int position) {
		// Page 0 shows neither the read button nor the catalogue button.
		if (position > 0) {
			readFullText.setVisibility(View.VISIBLE);
			catalogue.setVisibility(View.VISIBLE);
		} else {
			readFullText.setVisibility(View.INVISIBLE);
			catalogue.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * 终止所有运行动作
	 */
	private void abortAction(boolean pageChanged) {
		// Posted rather than run inline, so readFlag is unchanged until the handler processes it.
		readHandler.sendEmptyMessage(STOP_READ_THREAD);
		Util.stop();
		ViewGroup currentView = (ViewGroup) this.adapter.getPrimaryItem();
		// Skips page cleanup when the adapter has no primary item yet or its container is empty.
		if ((currentView != null) && (currentView.getChildCount() > 0)) {
			PageLayout currentPage = (PageLayout) currentView.getChildAt(0);
			// Changing page resets the page's last index to 0; a pause passes false and leaves the
			// index as it is.
			if (pageChanged) {
				currentPage.setLastIndex(0);
			}
			currentPage.clearRedBox();
		}
		switchReadState(readFlag);
	}

	public void createHandler() {
		// Created in onCreate on the main thread, so handleMessage runs on the UI thread and the
		// reader thread can change views only by posting here.
		readHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case TURN_NEXT_PAGE:
					Log.e("TURN_NEXT_PAGE", "readFlag:" + readFlag);
					// With 10 pages, item 8 turns to item 9; at item 9 reading stops instead.
					if (mJazzy.getCurrentItem() < (adapter.getCount() - 1)) {
						turnPage();
					} else {
						readHandler.sendEmptyMessage(STOP_READ_THREAD);
					}
					break;
				case READ_CURRENT_PAGE:
					readFlag = true;
					switchReadState(readFlag);
					// Each READ_CURRENT_PAGE starts a fresh thread and replaces the reference, so
					// STOP only reaches the most recent one.
					readThread = new Thread() {
						public void run() {
							readFullTextThread();
						}
					};
					readThread.start();
					break;
				case STOP_READ_THREAD:
					readFlag = false;
					switchReadState(readFlag);
					if (readThread.isAlive() && readThread != null) {
						readThread.interrupt();
					}
					break;
				case SKIP_TO_PAGE:
					// The target page index arrives in msg.arg1.
					skipPage(msg.arg1);
					break;
				case DOWNLOAD_GAME:
					// ms comes from the session in onCreate and can be null, in which case no
					// download is started here.
					if (ms != null) {
						ms.gamedownload("点读下载");
					}
					Toast_Util.ToastString(BookActivity.this
									.getApplicationContext(), "正在下载,请稍后...");
					break;
				}
			}
		};
	}

	private void skipPage(int position) {
		int currentPage = mJazzy.getCurrentItem();
		// Jumps of more than one page show a loading dialog, which onPageScrollStateChanged
		// dismisses at SCROLL_STATE_IDLE. For example, catalogue from page 5 to 0 shows it, but
		// page 1 to 0 does not.
		if ((Math.abs((position - currentPage)) > 1)) {
			Loading("");
		}
		// Moving to the same or a later index counts as a forward turn for the adapter.
		if (position >= currentPage) {
			adapter.setTurnDirection(true);
		} else {
			adapter.setTurnDirection(false);
		}
		mJazzy.setCurrentItem(position, true);
		// Hides the read button at once for page 0, before onPageSelected runs.
		if (position < 1) {
			readFullText.setVisibility(View.INVISIBLE);
		}
	}

	private void getBackToCourse() {
		Loading("加载中...");
		Intent intent = new Intent(this, CoursesActivity.class);
		startActivity(intent);
		this.finish();
	}

	protected void onDestroy() {
		super.onDestroy();
		// Dismisses any loading dialog, then frees the adapter's page bitmaps and this screen's
		// own view bitmaps.
		disMissDialog();
		adapter.releaseBitmap();
		releaseAllBitmap();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			this.downX = event.getX();
			this.downY = event.getY();
			Log.d(TAG, "downX:" + this.downX);
			break;

		case MotionEvent.ACTION_UP:
			Log.d(TAG, "event.getX():" + event.getX());
			Log.d(TAG, "event.getX()-downX="
					+ (event.getX() - this.downX));
			// A release more than 10 px right of the press marks a backward turn, and less than
			// -10 px marks a forward turn; moves of 10 px or less change nothing. It returns false
			// so the ViewPager still handles the swipe.
			if ((event.getX() - this.downX) > 10) {
				adapter.setTurnDirection(false);
				if (mJazzy.getCurrentItem() == 0) {
					Toast_Util.ToastString(context, "已经是第一页了");
				}
			} else if ((event.getX() - this.downX) < -10) {
				adapter.setTurnDirection(true);
				if (mJazzy.getCurrentItem() == (adapter.getCount() - 1)) {
					Toast_Util.ToastString(context, "已经是最后一页了");
				}
			}
			break;
		default:

			break;
		}
		return false;
	}

	/**
	 * Set on ACTION_DOWN and compared with the x position on ACTION_UP in onTouch.
	 */
	float downX = 0;
	float downY = 0;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isBack = false;

		// Back leaves the same way as the home button; every other key returns false and is not
		// consumed here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			readHandler.sendEmptyMessage(STOP_READ_THREAD);
			Util.stop();
			Util.release();
			getBackToCourse();
			isBack = true;
		}
		return isBack;
	}

	public void returnData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		Log.e("BookActivity", "111111111");
		// Missing extras leave courseId and gameId null.
		if (bundle != null) {
			if (bundle.containsKey("courseId")) {
				Log.e("Bundle", "接收activity发送的courseId");
				this.courseId = bundle.getString("courseId");
				Log.e(TAG, "courseId:" + courseId);
			}

			if (bundle.containsKey("gameId")) {
				Log.e("Bundle", "接收activity发送的gameId");
				this.gameId = bundle.getString("gameId");
				Log.e(TAG, "gameId:" + gameId);
			}
		}
	}

	/**
	 * 设置每天早读(7点)和晚读(19点)提醒，提醒打开这本书；同样的请求码，最后打开的书替换前一本
	 */
	private void setReadingReminder() {
		AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		int[] hours = { 7, 19 };
		// Request codes 0 and 1 keep the two alarms apart, and FLAG_UPDATE_CURRENT puts the latest
		// extras into an existing one. An hour already past today starts tomorrow: at 10:00 the
		// 7:00 alarm moves to the next day and the 19:00 alarm fires today.
		for (int i = 0; i < hours.length; i++) {
			Intent alarm = new Intent(this, NotificationAlarmReceiver.class);
			alarm.setAction(NotificationAlarmReceiver.NOTIFICATION_ALARM_RECEIVER);
			alarm.putExtra("courseId", courseId);
			alarm.putExtra("gameId", gameId);
			Calendar time = Calendar.getInstance();
			time.set(Calendar.HOUR_OF_DAY, hours[i]);
			time.set(Calendar.MINUTE, 0);
			time.set(Calendar.SECOND, 0);
			if (time.getTimeInMillis() < System.currentTimeMillis()) {
				time.add(Calendar.DAY_OF_MONTH, 1);
			}
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), AlarmManager.INTERVAL_DAY,
					PendingIntent.getBroadcast(this, i, alarm, PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}

	private void releaseAllBitmap() {
		// Runs from onDestroy after the adapter has released its page bitmaps.
		LinearLayout bg = (LinearLayout) findViewById(R.id.linearlayout_bg);
		GameUtil.recycleBitmap(bg);
		GameUtil.recycleBitmap(barAbove);
		GameUtil.recycleBitmap(barBelow);
		GameUtil.recycleBitmap(catalogue);
		GameUtil.recycleBitmap(game);
		GameUtil.recycleBitmap(home);
		GameUtil.recycleBitmap(readFullText);
	}

}
