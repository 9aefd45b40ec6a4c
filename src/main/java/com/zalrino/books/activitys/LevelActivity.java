/*
 * Shows the levels of one game in a Gallery, lets the player open an unlocked level, and offers a
 * slide-down share panel. onCreate scales the views to the screen and starts a worker thread that
 * posts the unit request; its reply is passed back through the shared field jsonString. mHandler
 * runs the results on the UI thread: it fills the adapter and picks a level, starts GameActivity
 * when a level config arrives, and switches to BookActivity or back to CoursesActivity. The share
 * panel is toggled with property animations on SDK 14 and later and with view animations below
 * that, and a screenshot is taken once the panel has finished sliding in. isshwoshare, onclicktime
 * and isfinish are shared by the click, lifecycle and animation code.
 */
package com.zalrino.books.activitys;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.books.R;
import com.zalrino.books.adapter.LevelAdapter;
import com.zalrino.books.beans.CourseInfo;
import com.zalrino.books.beans.GameData;
import com.zalrino.books.beans.UnitInfo;
import com.zalrino.books.dao.CourseInfoProcess;
import com.zalrino.books.download.FileDownloader;
import com.zalrino.books.share.QQShare;
import com.zalrino.books.share.ScreenShot;
import com.zalrino.books.share.SinaShare;
import com.zalrino.books.share.WeixinShare;
import com.zalrino.books.util.Configure;
import com.zalrino.books.util.DatabaseUtil;
import com.zalrino.books.util.DialogBox;
import com.zalrino.books.util.FormatTools;
import com.zalrino.books.util.GetUnitRound;
import com.zalrino.books.util.HandlerStrings;
import com.zalrino.books.util.Http_Post;
import com.zalrino.books.util.Mode_Selecte;
import com.zalrino.books.util.ResolutionUtil;
import com.zalrino.books.util.Session;
import com.zalrino.books.util.Toast_Util;
import com.zalrino.books.util.Util;
import com.zalrino.books.widgets.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.wbtech.ums.UmsAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LevelActivity extends BaseActivity implements AdapterView.OnItemSelectedListener, View.OnClickListener {

	/**
	 * Resolved once, when the class loads. STUDYURL is the folder in which the study-mode switch
	 * looks for the course file.
	 */
	static final String SDPATH = Environment.getExternalStorageDirectory()
			.toString();
	static final String STUDYURL = SDPATH + "/PointReading/resource/study/";

	private String TAG = "LevelActivity";
	private RelativeLayout gamebg;
	private ImageView people_image;
	private LinearLayout share_ll;
	private ImageView exchangegifts_iv, share_iv;
	private ImageView qq_share_iv, sina_share_iv, weixingroudfriends_iv,
			weixinfriend_iv;
	private MyProgressDialog dialog;
	private Gallery levels;
	private LevelAdapter adapter;
	private TextView share_tv;
	private int mwidth, mheight, textsize;
	private float mdensity;
	private ImageButton imageButton1;
	/**
	 * GetGameUnitInfo fills this before it starts tthread, and the thread reads it to build the
	 * POST body.
	 */
	ArrayList<NameValuePair> nameValuePair;
	/**
	 * Written on the worker thread and read in handler case 1. A null value and the timeout text
	 * both send the user back to the course list.
	 */
	String jsonString = "";
	List<UnitInfo> munitInfo = new ArrayList<UnitInfo>();
	/**
	 * Set by the level click from the row's tag. Handler case 2 later reads its unit-collect
	 * value, so it must be set before a config reply arrives.
	 */
	private UnitInfo uif = null;
	private GameData gd;
	private WeixinShare wShare;
	private View view;
	private String courseid = "";
	/**
	 * True while the share panel is slid down and the touch-blocking overlay is visible. share40,
	 * share23 and Hiddenshare all flip it.
	 */
	private boolean isshwoshare = false;
	/**
	 * One timestamp covers every share button, so any accepted share click blocks all of them for
	 * 1000 ms. Example: a click at 5000 is accepted, one at 5600 is ignored, and one at 6000 is
	 * accepted.
	 */
	private long onclicktime = 0;
	/**
	 * Set in onPause and cleared in onResume. getHomeMenu skips the screenshot while it is true.
	 */
	private boolean isfinish = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_level);

		gamebg = (RelativeLayout) findViewById(R.id.game_bg);
		share_ll = (LinearLayout) findViewById(R.id.share_ll);
		levels = (Gallery) findViewById(R.id.gallery_levels);
		share_tv = (TextView) findViewById(R.id.share_tv);
		imageButton1 = (ImageButton) findViewById(R.id.imageButton1);
		exchangegifts_iv = (ImageView) findViewById(R.id.exchangegifts_iv);

		share_iv = (ImageView) findViewById(R.id.share_iv);
		qq_share_iv = (ImageView) findViewById(R.id.qq_share_iv);
		sina_share_iv = (ImageView) findViewById(R.id.sina_share_iv);
		weixingroudfriends_iv = (ImageView) findViewById(R.id.weixingroudfriends_iv);
		weixinfriend_iv = (ImageView) findViewById(R.id.weixinfriend_iv);

		share_iv = (ImageView) findViewById(R.id.share_iv);
		people_image = (ImageView) findViewById(R.id.people_image);
		view = (View) findViewById(R.id.view);
		levels.setOnItemSelectedListener(this);

		imageButton1.setOnClickListener(this);
		view.setOnClickListener(this);
		exchangegifts_iv.setOnClickListener(this);
		share_iv.setOnClickListener(this);
		qq_share_iv.setOnClickListener(this);
		sina_share_iv.setOnClickListener(this);
		weixingroudfriends_iv.setOnClickListener(this);
		weixinfriend_iv.setOnClickListener(this);
		Intent intent = getIntent();
		// gd must not be null. The level click, GetGameUnitInfo and handler cases 2 and
		// GAME_SWITCH_TO_STUDY all call its getters.
		gd = (GameData) intent.getSerializableExtra("game");
		wShare = new WeixinShare(this);
		courseid = intent.getStringExtra("courseid");

		// Music starts here and is started again in onResume, after onPause has stopped it.
		Util.initPlayer();
		Util.play(this, 1);

		levels.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v,
					final int position, long arg3) {
				// The row's views carry the data in their tags: the layout holds the UnitInfo and
				// the index image holds a Boolean unlocked flag, which must be non-null to unbox.
				LinearLayout la = (LinearLayout) v
						.findViewById(R.id.levelbg_ll);

				ImageView iv = (ImageView) v
						.findViewById(R.id.imageView_level_index);
				uif = (UnitInfo) la.getTag();
				boolean unlocked = (Boolean) iv.getTag();
				if (unlocked) {
					// Level folders are numbered from 1, so position 0 maps to ".../level1".
					// listFiles gives null when the path is missing or is not a directory. An
					// existing empty folder yields an empty array and still passes this check.
					File file = new File(SDPATH + "/PointReading/resource/game/" + gd.getFolderName()+"/level"+(position+1));
					if (file.listFiles()!=null) {
						// The progress dialog stays up until handler case 2 dismisses it when the
						// config reply arrives.
						Loading();
						new GetUnitRound().GetGameConfig(uif.getUnitid(), mHandler, gd.getId());
					}else{
						Toast_Util.ToastString(LevelActivity.this,
								R.string.no_resources);
					}
				} else {
					Toast_Util.ToastString(LevelActivity.this,
							R.string.collect_more_gifts);
				}
			}
		});
		
		// Touches on the full-screen overlay are consumed here and close the share panel, so taps
		// cannot reach the views behind it while the panel is open.
		view.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				
				Hiddenshare();
				return true;
			}
		});

		PushAgent.getInstance(getApplicationContext()).onAppStart();
		MobclickAgent.onEvent(this, "game_mode");
		UmsAgent.onEvent(this, "game_mode");

		// The layout is sized before the unit request goes out. The version check comes last, so
		// its dialog appears over the loading dialog.
		adaptivePage();
		GetGameUnitInfo();
        getversion();
	}
	
	/**
	 * 
	 * 检查版本，不符合时提示并返回课程列表
	 * 
	 * */
	private void getversion(){
		// When the check fails, a dialog is shown whose only button opens CoursesActivity and
		// finishes this screen.
		boolean bl=Util.getVersion();
		if(!bl){
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setMessage(R.string.dialogMessage);
			builder.setTitle(R.string.dialogtitle);
			builder.setPositiveButton(R.string.dialogbutton, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					Intent in = new Intent(LevelActivity.this,
							CoursesActivity.class);
					startActivity(in);
					finish();
				}
			});
			builder.create().show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sina_share_iv:
			// 微博分享
			if(System.currentTimeMillis()-onclicktime>=1000){
				onclicktime=System.currentTimeMillis();
				Log.e("sina_share_iv", "sina_share_iv");
				SinaShare ss = new SinaShare(this);
				ss.startShare();
			}
			
			break;

		case R.id.weixinfriend_iv:
			// 微信好友
			if(System.currentTimeMillis()-onclicktime>=1000){
				onclicktime=System.currentTimeMillis();
				Log.e("weixinfriend_iv", "weixinfriend_iv");
				wShare.sendImg(false);
			}
			break;

		case R.id.qq_share_iv:
			// QQ分享
			if(System.currentTimeMillis()-onclicktime>=1000){
				onclicktime=System.currentTimeMillis();
				Log.e("qq_share_iv", "qq_share_iv");
				QQShare qShare = new QQShare(this);
				qShare.startShare();
			}
			break;

		case R.id.weixingroudfriends_iv:
			// 朋友圈
			if(System.currentTimeMillis()-onclicktime>=1000){
				onclicktime=System.currentTimeMillis();
				Log.e("weixingroudfriends_iv", "weixingroudfriends_iv");
				wShare.sendImg(true);
			}
			break;
		case R.id.view:
			Hiddenshare();
			break;
		case R.id.exchangegifts_iv:
			Toast_Util.ToastString(getApplicationContext(),R.string.no_function);
			break;
		case R.id.share_iv:
			if(System.currentTimeMillis()-onclicktime>=1000){
				onclicktime=System.currentTimeMillis();
				// SDK 14 and newer animate the real translationY in share40. Older versions use
				// TranslateAnimation in share23, which only moves the drawn image.
				if(Build.VERSION.SDK_INT>=14){
					share40();
				}else{
					share23();
				}
			}
			break;
		case R.id.imageButton1:
			// mHandler is passed so the exit dialog can post its choice back to this activity.
			DialogBox.createExitGameDialog(LevelActivity.this, mHandler, 0);
			break;
		}
	}
	
	/**
	 * Toggles the panel. Hiding slides it from 0 to minus its height with an overshoot over 1000
	 * ms. Showing first places it fully above, then bounces it down to 0 over 1000 ms. The panel's
	 * height is read on each call, so it must already be laid out.
	 */
	private void share40(){
		if(isshwoshare){
			share_iv.setBackgroundResource(R.drawable.share_hover);
			ObjectAnimator animX1 = ObjectAnimator.ofFloat(share_ll, "translationY",
					new float[]{0, -share_ll.getHeight()});
			animX1.setInterpolator(new OvershootInterpolator());
			animX1.setDuration(1000);
			animX1.start();
			isshwoshare=false;
			view.setVisibility(View.GONE);
		}else{
			view.setVisibility(View.VISIBLE);
			ObjectAnimator animX1 = ObjectAnimator.ofFloat(share_ll, "translationY",
					new float[]{0, -share_ll.getHeight()});
			animX1.setInterpolator(new OvershootInterpolator());
			// Zero duration makes this a jump: the panel is parked at minus its height before it
			// is made visible, so it does not flash at rest.
			animX1.setDuration(0);
			animX1.start();
			
			share_iv.setBackgroundResource(R.drawable.share_press);
			share_ll.setVisibility(View.VISIBLE);
			ObjectAnimator animX3 = ObjectAnimator.ofFloat(share_ll, "translationY",
					new float[]{-share_ll.getHeight(), 0});
			animX3.setInterpolator(new BounceInterpolator());
			animX3.setDuration(1000);
			animX3.start();
			Log.e("==============","===================="+"start="+System.currentTimeMillis());
			// Called on every animation frame. Only frames at or past 1000 ms of play time request
			// the screenshot, so it captures the panel at rest.
			animX3.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

	            @Override
	            public void onAnimationUpdate(ValueAnimator animation) {
	            	if(animation.getCurrentPlayTime()>=1000){
	            		getHomeMenu();
	            	}
	            	Log.e("=============="+animation.getCurrentPlayTime(),"===Paused="+System.currentTimeMillis()+"===="+animation.isRunning());
	            	
	            }
	        });
			isshwoshare=true;
		}
	}
	
	/**
	 * View-animation toggle for old SDKs. TranslateAnimation does not change the view's real
	 * position, so the hide path sets the panel INVISIBLE on end, or it would reappear at rest.
	 * The show path takes the screenshot when the slide-in ends.
	 */
	private void share23(){
		if(isshwoshare){
			share_iv.setBackgroundResource(R.drawable.share_hover);
			TranslateAnimation mAnimation2 = new TranslateAnimation(0, 0, 0, -share_ll.getHeight());
			mAnimation2.setDuration(500);
			share_ll.startAnimation(mAnimation2);
			mAnimation2.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					share_ll.setVisibility(View.INVISIBLE);
					
				}
			});
			isshwoshare=false;
			view.setVisibility(View.GONE);
		}else{
			view.setVisibility(View.VISIBLE);
			share_iv.setBackgroundResource(R.drawable.share_press);
			share_ll.setVisibility(View.VISIBLE);
			TranslateAnimation mAnimation = new TranslateAnimation(0, 0, -share_ll.getHeight(), 0);
			mAnimation.setDuration(500);
			share_ll.startAnimation(mAnimation);
			mAnimation.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animation arg0) {
					
				}
				
				@Override
				public void onAnimationEnd(Animation arg0) {
					getHomeMenu();
					
				}
			});
			isshwoshare=true;
		}
	}
	
	/**
	 * 适配界面
	 */
	private void adaptivePage() {
		FormatTools ft = new FormatTools();
		mwidth = ResolutionUtil.screenWidth;
		mheight = ResolutionUtil.screenHeight;
		// Text size scales with screen height from 25 px at a height of 1280. Example: a height of
		// 720 gives 25*720/1280 = 14.06, which becomes 14 px.
		textsize = (int) (25 * mheight / 1280f);

		share_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

		mdensity = 0;
		// Screens larger than 6 keep the base sizes and no gallery spacing. Smaller screens scale
		// the icons by 1.5 and use -70 spacing, so neighbouring levels overlap.
		if (ResolutionUtil.Screen_size > 6) {
			mdensity = 1f;
			levels.setSpacing(0);
		} else {
			mdensity = 1.5f;
			levels.setSpacing(-70);
		}

		gamebg.setBackgroundDrawable(ft.bitmapBackground(
				getApplicationContext(), R.drawable.game_bg));
		share_ll.setBackgroundDrawable(ft.bitmapBackground(
				getApplicationContext(), R.drawable.share_bg));
		share_iv.setBackgroundDrawable(ft.bitmapBackground(
				getApplicationContext(), R.drawable.share_hover));

		people_image.setBackgroundDrawable(ft.bitmapBackground(
				getApplicationContext(), R.drawable.dudu));

		RelativeLayout.LayoutParams exchangegifts_iv_Params = (RelativeLayout.LayoutParams) exchangegifts_iv
				.getLayoutParams();
		exchangegifts_iv_Params.setMargins((int) (mwidth * 0.0375),
				(int) (mheight * 0.0125), 0, 0);
		// Icons are square and sized from the width. Example: a width of 1280 on a small screen
		// gives 1280*0.075*1.5 = 144 px.
		exchangegifts_iv_Params.height = (int) (mwidth * 0.075 * mdensity);
		exchangegifts_iv_Params.width = (int) (mwidth * 0.075 * mdensity);
		exchangegifts_iv.setLayoutParams(exchangegifts_iv_Params);

		RelativeLayout.LayoutParams share_iv_Params = (RelativeLayout.LayoutParams) share_iv
				.getLayoutParams();
		share_iv_Params.setMargins((int) (mwidth * 0.0125),
				(int) (mheight * 0.0125), 0, 0);
		share_iv_Params.height = (int) (mwidth * 0.075 * mdensity);
		share_iv_Params.width = (int) (mwidth * 0.075 * mdensity);
		share_iv.setLayoutParams(share_iv_Params);

		RelativeLayout.LayoutParams share_ll_Params = (RelativeLayout.LayoutParams) share_ll
				.getLayoutParams();
		share_ll_Params.setMargins((int) (mwidth * 0.0125), 0, 0, 0);
		// The panel height is 0.125 of the width, which leaves room for the 0.075-width icons
		// inside it.
		share_ll_Params.height = (int) (mwidth * 0.125 * mdensity);
		share_ll_Params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		share_ll.setLayoutParams(share_ll_Params);

		RelativeLayout.LayoutParams imageButton1_Params = (RelativeLayout.LayoutParams) imageButton1
				.getLayoutParams();
		imageButton1_Params.setMargins(0, 0, (int) (mwidth * 0.0625), 0);
		imageButton1_Params.height = (int) (mheight * 0.0633 * mdensity);
		imageButton1_Params.width = (int) (mwidth * 0.10625 * mdensity);
		imageButton1.setLayoutParams(imageButton1_Params);

		RelativeLayout.LayoutParams people_image_Params = (RelativeLayout.LayoutParams) people_image
				.getLayoutParams();
		people_image_Params.setMargins(0, 0, (int) (mwidth * 0.0625), 0);
		people_image_Params.height = (int) (mwidth * 0.26125);
		people_image_Params.width = (int) (mheight * 0.203125);
		people_image.setLayoutParams(people_image_Params);

		LinearLayout.LayoutParams qq_share_iv_Params = (LinearLayout.LayoutParams) qq_share_iv
				.getLayoutParams();
		qq_share_iv_Params.setMargins(0, 0, (int) (mwidth * 0.0125), 0);
		qq_share_iv_Params.height = (int) (mwidth * 0.075 * mdensity);
		qq_share_iv_Params.width = (int) (mwidth * 0.075 * mdensity);
		qq_share_iv.setLayoutParams(qq_share_iv_Params);

		LinearLayout.LayoutParams sina_share_iv_Params = (LinearLayout.LayoutParams) sina_share_iv
				.getLayoutParams();
		sina_share_iv_Params.setMargins(0, 0, (int) (mwidth * 0.0125), 0);
		sina_share_iv_Params.height = (int) (mwidth * 0.075 * mdensity);
		sina_share_iv_Params.width = (int) (mwidth * 0.075 * mdensity);
		sina_share_iv.setLayoutParams(sina_share_iv_Params);

		LinearLayout.LayoutParams weixinfriend_iv_Params = (LinearLayout.LayoutParams) weixinfriend_iv
				.getLayoutParams();
		weixinfriend_iv_Params.setMargins(0, 0, (int) (mwidth * 0.0125), 0);
		weixinfriend_iv_Params.height = (int) (mwidth * 0.075 * mdensity);
		weixinfriend_iv_Params.width = (int) (mwidth * 0.075 * mdensity);
		weixinfriend_iv.setLayoutParams(weixinfriend_iv_Params);

		LinearLayout.LayoutParams weixingroudfriends_iv_Params = (LinearLayout.LayoutParams) weixingroudfriends_iv
				.getLayoutParams();
		weixingroudfriends_iv_Params.setMargins(0, 0,
				(int) (mwidth * 0.0125), 0);
		weixingroudfriends_iv_Params.height = (int) (mwidth * 0.075 * mdensity);
		weixingroudfriends_iv_Params.width = (int) (mwidth * 0.075 * mdensity);
		weixingroudfriends_iv.setLayoutParams(weixingroudfriends_iv_Params);
	}

	/**
	 * Created while the activity is built on the main thread, so handleMessage runs on the UI
	 * thread. That makes it safe to touch views when tthread posts here.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// The request threw an exception. The dialog is closed and the user goes back to the
			// course list with the edition saved in preferences.
			case -1:
				disMissDialog();
				String EditionName2 = Util.getEditionNameFromPreferences();
				int EditionID2 = Util.getEditionFromPreferences();
				Toast_Util.ToastString(getApplicationContext(),
						R.string.no_network);
				Intent intent2 = new Intent(LevelActivity.this,
						CoursesActivity.class);
				intent2.putExtra("editionId", EditionID2);
				intent2.putExtra("editionName", EditionName2);
				startActivity(intent2);
				finish();
				break;
			// Reply to GetGameUnitInfo. The null and timeout branches finish without closing the
			// loading dialog, which is left to onDestroy.
			case 1:
				String EditionName = Util.getEditionNameFromPreferences();
				int EditionID = Util.getEditionFromPreferences();

				if (jsonString == null) {
					Toast_Util.ToastString(getApplicationContext(),
							R.string.no_network);
					Intent intent = new Intent(LevelActivity.this,
							CoursesActivity.class);
					intent.putExtra("editionId", EditionID);
					intent.putExtra("editionName", EditionName);
					startActivity(intent);
					finish();
				} else {
					if (jsonString.equals("操作超时")) {
						Toast_Util.ToastString(getApplicationContext(),
								R.string.no_network);
						Intent intent = new Intent(LevelActivity.this,
								CoursesActivity.class);
						intent.putExtra("editionId", EditionID);
						intent.putExtra("editionName", EditionName);
						startActivity(intent);
						finish();
					} else {
						disMissDialog();
						try {
							JSONObject jsonObject = new JSONObject(jsonString);
							if (jsonObject.getString("Success").equals("false")) {
								Toast_Util.ToastString(getApplicationContext(),
										R.string.data_load_error);
								Intent intent = new Intent(LevelActivity.this,
										CoursesActivity.class);
								intent.putExtra("editionId", EditionID);
								intent.putExtra("editionName", EditionName);
								startActivity(intent);
								finish();
							} else {

								Gson gson = new Gson();
								String unit = jsonObject.getString("Data");
								munitInfo = gson
										.fromJson(
												unit,
												new TypeToken<List<UnitInfo>>() {
												}.getType());
								adapter = new LevelAdapter(LevelActivity.this,
										munitInfo);
								levels.setAdapter(adapter);
								// 选中最后一个已解锁的关卡
								int k = 0;
								for (int i = 0; i < munitInfo.size(); i++) {
									if (adapter.unclok(munitInfo.get(i))) {
										k++;
									}
								}
								if(munitInfo.size()==k){
									k-=1;
								}
								
								levels.setSelection(k);
							}

						} catch (JSONException e) {
							Log.e("LevelActivity","=====erroe===========" + e);
							Toast_Util.ToastString(getApplicationContext(),
									R.string.data_load_error);
							e.printStackTrace();
						}
					}
				}

				break;
			// Reply to the level-config request, read from the Bundle key "json". A Success of
			// "true" opens GameActivity with the unit data, the clicked unit's collect value, the
			// game and the course id. Any other reply leaves this screen open with the dialog
			// closed.
			case 2:
				disMissDialog();
				String jsonstr = msg.getData().getString("json");
				if (jsonstr != null) {
					try {
						JSONObject json = new JSONObject(jsonstr);
						if (json.getString("Success").equals("true")) {
							Intent intent = new Intent(LevelActivity.this,
									GameActivity.class);
							intent.putExtra("Unit", json.getString("Data"));
							intent.putExtra("Unitcollect",
									uif.getUnitcollect());
							intent.putExtra("game", gd);
							intent.putExtra("courseid",courseid);
							startActivity(intent);
							finish();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			// Message that only closes this activity.
			case -69905:
				finish();
				break;
			// Switch to study mode. A download of the same course recorded in Session under
			// courseid+"dailog_read" that is not yet finished blocks the switch. Otherwise
			// BookActivity opens only if the course file is present under STUDYURL.
			case HandlerStrings.GAME_SWITCH_TO_STUDY:
				Session ss=Session.getSession();
				FileDownloader readfd=(FileDownloader) ss.get(courseid+"dailog_read");
				if(readfd!=null&&!readfd.isfinish){
					Toast_Util.ToastString(getApplicationContext(), "点读课程正在下载中...");
					return;
				}
				try{
					Loading();
					Log.e(TAG+"kkkkkkkkkkkkkkkkk", "-----------courseid="+courseid);
					if(null!=courseid&&!courseid.equals("")){
						CourseInfoProcess courseInfoProcess = new CourseInfoProcess(
								DatabaseUtil.dbHelper);
						CourseInfo mcourseInfo = courseInfoProcess.getItemsByCourseId(courseid);
						 // Exceptions on this path, such as from the database lookup, are only
						 // logged. The finally block still closes the loading dialog.
						 if (Mode_Selecte.checkfile(STUDYURL,mcourseInfo.getFileName())) { 
							 Intent i = new Intent();
							 i.putExtra("courseId", courseid);
							 i.putExtra("gameId", gd.getId());
							 i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
							 i.setClass(LevelActivity.this, BookActivity.class);
							 startActivity(i); 
							 finish(); 
							 DialogBox.dimissDialog();
						 }else{
							 disMissDialog();
							 Toast_Util.ToastString(getApplicationContext(), R.string.disabled); 
						 }
					}else{
						disMissDialog();
						Toast_Util.ToastString(getApplicationContext(), R.string.disabled); 
					}
				 }catch (Exception e) {
					 Log.e(TAG+"kkkkkkkkkkkkkkkkk", "----------------------------"+e);
				 }finally{
					 disMissDialog();
				}
				break;
			// The player is released here because the next screen is the shelf, not another game
			// screen.
			case HandlerStrings.GAME_BACK_TO_SHELF:
				Loading();
				Intent intent = new Intent(LevelActivity.this,
						CoursesActivity.class);
				Util.release();
				startActivity(intent);
				finish();
				break;
			}
		}

	};

	/**
	 * Runs the blocking POST off the UI thread. The body is passed back through jsonString rather
	 * than inside the message: what 1 signals a returned reply and -1 signals a thrown exception.
	 */
	private class tthread extends Thread {
		@Override
		public void run() {
			try {
				jsonString = Http_Post.getPost(nameValuePair,
						Configure.ServiceUrl);
				Log.e(TAG + "*****************88888", "=========》》===="
						+ jsonString);
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				Log.e(TAG + "$$$$$$$$$$$$$$$$", "^^^^^^^^^^66==" + e);
				Message msg = new Message();
				msg.what = -1;
				mHandler.sendMessage(msg);// 加载网络数据出错
				e.printStackTrace();
			}
			super.run();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Util.stop();
		isfinish=true;
		Hiddenshare();
		MobclickAgent.onPause(this);
		UmsAgent.onPause(this);
	}
	
	/**
	 * Does nothing unless the panel is shown. Otherwise it mirrors the hide branch of share40 or
	 * share23 for the current SDK, and it also hides the overlay.
	 */
	private void Hiddenshare(){
		if(isshwoshare){
			view.setVisibility(View.GONE);
			if(Build.VERSION.SDK_INT>=14){
					share_iv.setBackgroundResource(R.drawable.share_hover);
					ObjectAnimator animX1 = ObjectAnimator.ofFloat(share_ll, "translationY",
							new float[]{0, -share_ll.getHeight()});
					animX1.setInterpolator(new OvershootInterpolator());
					animX1.setDuration(1000);
					animX1.start();
					isshwoshare=false;
			}else{
				share_iv.setBackgroundResource(R.drawable.share_hover);
				TranslateAnimation mAnimation2 = new TranslateAnimation(0, 0, 0, -share_ll.getHeight());
				mAnimation2.setDuration(500);
				share_ll.startAnimation(mAnimation2);
				mAnimation2.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation arg0) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animation arg0) {
						
					}
					
					@Override
					public void onAnimationEnd(Animation arg0) {
						share_ll.setVisibility(View.INVISIBLE);
						// Hidden again after the old-SDK slide-out ends, matching the state set
						// before the animation.
						view.setVisibility(View.GONE);
						
					}
				});
				isshwoshare=false;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with Util.stop in onPause. The player is set up again before play is called.
		Util.initPlayer();
		isfinish=false;
		Util.play(this, 1);
		MobclickAgent.onResume(this);
		UmsAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
        // The dialog is closed so its window does not outlive the activity.
        super.onDestroy();
        
        disMissDialog();
        System.gc();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		Log.e(TAG,"滑动关卡");
		// Keeps the adapter's highlighted item in step with the centred gallery item. The listener
		// only fires once setAdapter has run in handler case 1.
		adapter.setSelectItem(position);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	/**
	 * Builds the request as one "Form" field whose "Data" member is itself a JSON string holding
	 * Creator (the stored user id) and ID (the game id). It then starts tthread to send it.
	 */
	private void GetGameUnitInfo() {
		Loading();
		nameValuePair = new ArrayList<NameValuePair>();
		JSONObject data = new JSONObject();
		JSONObject form = new JSONObject();
		try {
			String userid = Util.getUserDataFromPreferences().get(
					"USER_ID");
			form.put("Function", "GetGameUnitInfo");
			data.put("Creator", userid);
			data.put("ID", gd.getId());
			form.put("Data", data.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG, "==error==" + e);
		}
		Log.e(TAG + "*-----------", "============jsonString="
				+ form.toString());
		nameValuePair.add(new BasicNameValuePair("Form", form.toString()));
		new tthread().start();
	}

	/**
	 * Each call creates a new dialog and replaces the field, so disMissDialog reaches only the
	 * most recent one. Cancel is turned off, so back cannot close it.
	 */
	private void Loading() {
		dialog = new MyProgressDialog(this, "加载中...");
		dialog.show();
		dialog.setCancelable(false);
	}

	/**
	 * Safe to call repeatedly or before any dialog exists: it only dismisses a dialog that is
	 * showing.
	 */
	private void disMissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}


    /**
     * The screenshot is taken on the UI thread (the decor view may not be drawn from another
     * thread) and skipped while isfinish is set.
     */
    private void getHomeMenu(){
    	if(!isfinish){
    		// The task is used for its onPreExecute hook, which runs on the thread that calls
    		// execute, here the UI thread. doInBackground returns null and the other hooks are
    		// empty.
    		new AsyncTask<String, Integer, Object> (){

    			@Override
    			protected void onPreExecute() {
    				ScreenShot.takeScreenShot(LevelActivity.this);
    			}
    			
    			@Override
    			protected Object doInBackground(String... params) {
    				return null;
    			}
    			
    			@Override
    			protected void onProgressUpdate(Integer... values) {
    				
    			}
    			
    			@Override
    			protected void onPostExecute(Object result) {
    				
    			}
    			
    		}.execute();
    	}
	}

}
