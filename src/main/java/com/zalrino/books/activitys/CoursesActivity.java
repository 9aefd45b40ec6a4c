/*
 * Shows the course shelf for one textbook edition. The edition comes from the starting intent or
 * from saved preferences. When a network is present, courses and the edition list are requested
 * through JsonOperation; when not, they are read from the local database. Server replies come back
 * as messages to mHandler, which parses them, regroups the courses into rows of three through init
 * and refreshes CoursesAdapter. NetworkChangeReceiver turns connectivity broadcasts into messages
 * 2 and 3 on the same handler, which may retry the course request; the static flags isfinish and
 * monpause follow the pause and resume state.
 */
package com.zalrino.books.activitys;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.books.R;
import com.zalrino.books.adapter.CoursesAdapter;
import com.zalrino.books.application.MyApplication;
import com.zalrino.books.beans.CourseInfo;
import com.zalrino.books.beans.EditionData;
import com.zalrino.books.dao.CourseInfoProcess;
import com.zalrino.books.dao.EditionDataProcess;
import com.zalrino.books.util.DatabaseUtil;
import com.zalrino.books.util.DownloadThreadManagement;
import com.zalrino.books.util.FormatTools;
import com.zalrino.books.util.HandlerStrings;
import com.zalrino.books.util.JsonOperation;
import com.zalrino.books.util.NetWorkHelper;
import com.zalrino.books.util.ResolutionUtil;
import com.zalrino.books.util.Toast_Util;
import com.zalrino.books.util.Util;
import com.zalrino.books.widgets.MyProgressDialog;
import com.zalrino.books.widgets.PopMenu;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.wbtech.ums.UmsAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({ "deprecation"})
@SuppressLint({ "HandlerLeak", "InlinedApi" })
public class CoursesActivity extends BaseActivity {

	private final String TAG = "CoursesActivity==>";
	// Zero until returnData finds an edition in the intent extras or preferences; picking an entry
	// in the popup menu replaces it.
	private int editionId = 0;
	private String editionName = "";
	private List<CourseInfo> courseInfos = null;
	// Rows handed to CoursesAdapter, each a list of up to three CourseInfo; init clears and
	// rebuilds it on every call.
	private List<List> courseInfos_list = new ArrayList<List>();
	private CoursesAdapter coursesAdapter = null;
	private List<EditionData> editionDatas = null;
	private RelativeLayout download_bg, top_rl;
	private TextView username_tv;
	// Static, so other classes can read it; true from onPause until the next onResume, and also
	// set by onDestroy.
	public static boolean monpause = false;
	private TextView edition_tv;
	private ListView list_books;
	private ImageView down_iv, sun_iv, Prompt_iv, feedback_iv;
	private JsonOperation jsonOperation = null;
	private MyProgressDialog dialog; // 进度对话框
	private CourseInfoProcess courseInfoProcess = null; // 数据库操作对象
	private EditionDataProcess editionDataProcess = null; // 版本数据库操作对象
	private PopMenu versions;// 自定义PopupWindow
	public static boolean isfinish = true; // 对话框是否销毁程序退出或者跳转到其他程序
	public static boolean isinternet = false;
	// Set when a course request is sent and cleared when a course reply arrives, so message 2 does
	// not start a second request while one is pending.
	private boolean refreshing = false;
	IntentFilter intentFilter = null;
	NetworkChangeReceiver changeReceiver = null;
	private PushAgent mPushAgent;
	ActivityManager activityManager;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_book);
		//取消所有通知
		NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		download_bg = (RelativeLayout) findViewById(R.id.download_bg);
		edition_tv = (TextView) findViewById(R.id.edition_tv);
		editionDataProcess = new EditionDataProcess(DatabaseUtil.dbHelper);
		/* 温习版本自定义弹出菜单 */
		versions = new PopMenu(getApplicationContext());
		list_books = (ListView) findViewById(R.id.books_lv);
		username_tv = (TextView) findViewById(R.id.username_tv);
		top_rl = (RelativeLayout) findViewById(R.id.top_rl);
		down_iv = (ImageView) findViewById(R.id.down_iv);
		sun_iv = (ImageView) findViewById(R.id.sun_iv);
		feedback_iv = (ImageView) findViewById(R.id.feedback_iv);
		// Without the shared database helper nothing below can load, so the screen goes back to
		// LaunchActivity; the receiver is then never registered, which is why onDestroy checks
		// changeReceiver for null.
		if (DatabaseUtil.dbHelper == null) {
			Intent intent = new Intent(getApplicationContext(),
					LaunchActivity.class);
			startActivity(intent);
			finish();
		} else {
			courseInfoProcess = new CourseInfoProcess(DatabaseUtil.dbHelper);
			Prompt_iv = (ImageView) findViewById(R.id.Prompt_iv);
			// Must run before IsHaveInternet and getEdition, since it fills editionId and
			// editionName, which both use.
			returnData();
			Log.e("==============", "&&&&&&&&&&&&&&&&&7777");
			
			versions.setOnItemClickListener(new PopMenu.OnItemClickListener() {
				
				@Override
				public void onItemClick(int index) {
					String EditionName = editionDatas.get(index).getEditionName();
					editionId = editionDatas.get(index).getEditionID();
					edition_tv.setText(EditionName);
					// Saving the choice lets returnData restore this edition the next time the
					// screen opens without extras.
					Util.saveEditionToPreferences(editionId, EditionName); 
					IsHaveInternet(editionId);
					
				}
			});
			feedback_iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(CoursesActivity.this,FeedBackActivity.class);
					startActivity(intent);
				}
			});
			// Runs before getEdition because getEdition branches on the isinternet flag that this
			// call sets.
			IsHaveInternet(editionId);
			adaptivePage();
			getEdition();
			// 在应用开始或没启动的时候都会启动push服务
			mPushAgent = PushAgent.getInstance(this);
			// Registration and enabling happen only when not yet registered, while onAppStart on
			// the application context below runs on every create.
			if (!mPushAgent.isRegistered()) {
				mPushAgent.onAppStart();
				mPushAgent.enable(MyApplication.mRegisterCallback);
			}

			PushAgent.getInstance(getApplicationContext()).onAppStart();

			intentFilter = new IntentFilter();
			intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			changeReceiver = new NetworkChangeReceiver();
			// Connectivity changes reach NetworkChangeReceiver from here until onDestroy
			// unregisters it.
			registerReceiver(changeReceiver, intentFilter);
			addAlias();
		}
	}
	/**
	 * 自适应分辨率
	 */
	private void adaptivePage() {
		FormatTools ft = new FormatTools();
		int mwidth = ResolutionUtil.screenWidth; // 获取宽
		int mheight = ResolutionUtil.screenHeight;// 获取高
		// Text scales from a 1280-pixel-high reference: a 1920-pixel screen gives 25 * 1920 / 1280
		// = 37.5, cast to 37, and with mdensity 1.5 the text is later set to 55.5 px.
		int textsize = (int) (25 * mheight / 1280f);
		float mdensity = 0.0f;
		// Screens larger than 6.0 in ResolutionUtil.Screen_size keep factor 1; smaller ones
		// enlarge the scaled icons and text by 1.5.
		if(ResolutionUtil.Screen_size > 6.0){
			mdensity = 1;
		}else{
			mdensity = 1.5f;
		}
		edition_tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				versions.showAsDropDown(v);
			}
		});
		download_bg.setBackgroundDrawable(ft.bitmapBackground(
				getApplicationContext(), R.drawable.download_bg));
		top_rl.setBackgroundDrawable(ft.bitmapBackground(
				getApplicationContext(), R.drawable.download_top));
		down_iv.setBackgroundDrawable(ft.bitmapBackground(
				getApplicationContext(), R.drawable.download_down));
		sun_iv.setBackgroundDrawable(ft.bitmapBackground(
				getApplicationContext(), R.drawable.sun));
		Prompt_iv.setBackgroundDrawable(ft.bitmapBackground(
				getApplicationContext(), R.drawable.prompt));
		RelativeLayout.LayoutParams bookShelfParams = (RelativeLayout.LayoutParams) this.list_books
				.getLayoutParams();
		// Margins are fractions of the screen size; on a 720-pixel-wide screen the side margins
		// are (int)(720 * 0.0205) = 14 px, and the negative top margin shifts the list upward.
		bookShelfParams.setMargins((int) (mwidth * 0.0205),
				(int) (-mheight * 0.015625), (int) (mwidth * 0.0205),
				(int) (mheight * 0.0390625));
		this.list_books.setLayoutParams(bookShelfParams);

		RelativeLayout.LayoutParams username_tvParams = (RelativeLayout.LayoutParams)username_tv.getLayoutParams();
		username_tvParams.setMargins((int) (mwidth * 0.0250),
				(int) (mheight * 0.0162), 0, 0);
		username_tv.setLayoutParams(username_tvParams);
		RelativeLayout.LayoutParams edition_tvParams = (RelativeLayout.LayoutParams)edition_tv.getLayoutParams();
		edition_tvParams.setMargins(0, (int) (mheight * 0.0162), (int) (mwidth * 0.0125), 0);
		edition_tv.setLayoutParams(edition_tvParams);

		RelativeLayout.LayoutParams sun_ivParams = (RelativeLayout.LayoutParams) this.sun_iv
				.getLayoutParams();
		sun_ivParams.setMargins((int) (mwidth * 0.0375), 0, 0,
				(int) (mheight * 0.016233));
		sun_ivParams.height = (int) (mheight * 0.1015*mdensity);
		sun_ivParams.width = (int) (mwidth * 0.1955*mdensity);
		this.sun_iv.setLayoutParams(sun_ivParams);

		RelativeLayout.LayoutParams Prompt_ivParams = (RelativeLayout.LayoutParams) this.Prompt_iv
				.getLayoutParams();
		Prompt_ivParams.setMargins(0, 0, 0, (int) (mheight * 0.12));
		Prompt_ivParams.height = (int) (mheight * 0.0276*mdensity);
		Prompt_ivParams.width = (int) (mwidth * 0.26875*mdensity);
		this.Prompt_iv.setLayoutParams(Prompt_ivParams);

		this.edition_tv.getLayoutParams().width = (int) (mwidth * 0.3125*mdensity);
		this.username_tv.getLayoutParams().width = (int) (mwidth * 0.3125*mdensity);
		this.top_rl.getLayoutParams().height = (int) (mheight * 0.09140625);
		this.down_iv.getLayoutParams().height = (int) (mheight * 0.0633*mdensity);
		RelativeLayout.LayoutParams feedback_iv_Params = (RelativeLayout.LayoutParams) this.feedback_iv
				.getLayoutParams();
		feedback_iv_Params.setMargins(0, 0, (int) (mwidth * 0.0625), (int) (mheight * 0.010233));
		feedback_iv_Params.height = (int) (mheight * 0.07*mdensity);
		feedback_iv_Params.width = (int) (mheight * 0.06*mdensity);
		feedback_iv_Params.setMargins(0, 0, 0, (int) (mheight * 0.016233));
		feedback_iv.setLayoutParams(feedback_iv_Params);
		username_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize*mdensity);
		edition_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize*mdensity);
	}
	/**
	 * 有网络时从服务器请求课程信息,否则从数据库读取
	 */
	private void IsHaveInternet(int meditionId) {
		// Online: show the loading dialog and mark a request pending through refreshing. With
		// meditionId -1 no request is sent. Offline: clear isinternet, read the database and
		// rebuild the list only when it has rows.
		if (NetWorkHelper.IsHaveInternet(getApplicationContext())) {
			jsonOperation = new JsonOperation(mHandler,
					getApplicationContext());
			Loading();
			refreshing = true;
			isinternet = true;
			if (meditionId != -1) {
				jsonOperation.submitEditionId(meditionId);
			}
		} else {
			isinternet = false;
			// Offline, the stored rows for this edition are used; when there are none, init is
			// skipped and the list keeps whatever adapter it already had.
			courseInfos = courseInfoProcess.getItemsByIdList(meditionId);
			if (courseInfos.size() > 0) {
				init();
			}
		}
	}

	/**
	 * 获取版本列表
	 */
	private void getEdition() {		
		edition_tv.setText(editionName);
		// isinternet holds the result of the last IsHaveInternet check; online, the edition list
		// arrives later as message 0 and fills the menu there.
		if (isinternet) {
			jsonOperation = new JsonOperation(mHandler,
					getApplicationContext());
			jsonOperation.SubmitJsonData();
		} else {
			editionDatas = editionDataProcess.getItemsByIdList();
			for(int i=0;i<editionDatas.size();i++){
				versions.addItem(editionDatas.get(i).getEditionName());
			}
		}
	}
	/**
	 * 将课程信息分组存储
	 */
	private void init() {
		// With seven courses, the loop closes rows [0,1,2] and [3,4,5]. The leftover row holding
		// course 6 is never added; the remainder block rebuilds it from index 7 / 3 * 3 = 6. The
		// result is three course rows plus the four empty rows appended below.
		courseInfos_list.clear();
		// An empty list while online falls back to the stored rows for editionId; a null list
		// leaves courseInfos_list cleared and the current adapter untouched.
		if ((courseInfos != null) && (courseInfos.size() == 0) && (isinternet)) {
			courseInfos = courseInfoProcess
					.getItemsByIdList(editionId);
		}
		if (courseInfos == null) {
			return;
		}
		int rowSize = 0;
		List<CourseInfo> row = new ArrayList<CourseInfo>();
		for (int i = 0; i < courseInfos.size(); i++) {
			rowSize++;
			row.add(courseInfos.get(i));
			if (rowSize == 3) {
				rowSize = 0;
				courseInfos_list.add(row);
				row = new ArrayList<CourseInfo>();
			}
		}
		if (courseInfos.size() % 3 != 0) {
			row = new ArrayList<CourseInfo>();
			for (int j = 0; j < courseInfos.size() % 3; j++) {
				row.add(courseInfos.get(courseInfos.size() / 3 * 3
						+ j));
			}
			courseInfos_list.add(row);
		}
		// 末尾追加四个空行
		row = new ArrayList<CourseInfo>();
		courseInfos_list.add(row);
		courseInfos_list.add(row);
		courseInfos_list.add(row);
		courseInfos_list.add(row);
		// A new adapter is built on every call; the handler's setitem calls afterwards pass this
		// same list again.
		coursesAdapter = new CoursesAdapter(activityManager,CoursesActivity.this, courseInfos_list,
				mHandler);
		list_books.setAdapter(coursesAdapter);
	}

	/**
	 * 进度条对话框
	 */
	private void Loading() {
		// The dialog is not cancelable, so it stays until disMissDialog, called from handler
		// messages, or onDestroy closes it.
		dialog = new MyProgressDialog(this, "加载中...");
		dialog.show();
		dialog.setCancelable(false);
	}

	/**
	 * 销毁对话框
	 */
	private void disMissDialog() {
		// Both branches dismiss only while isfinish is true, that is between onResume and onPause.
		// The second differs only by logging when the running activity name is not
		// CoursesActivity. Any exception, including one from the name lookup, is caught and
		// logged.
		try {
			String activity = Util.getRunningActivityName(activityManager);
			if ((dialog != null) && (dialog.isShowing()) && (isfinish)
					&& (activity.equals("CoursesActivity"))) {
				dialog.dismiss();
			} else if ((dialog != null) && (dialog.isShowing()) && (isfinish)) {
				dialog.dismiss();
				Log.e("CoursesActivity==>",
						"===========书架页无法关闭对话框==========disMissDialog========");
			}
		} catch (Exception e) {
			Log.e("CoursesActivity==>",
					"===========书架页对话框关闭异常==================");
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		// Runs on the main thread that created the handler; cases 0 and COURSESINFO use the
		// jsonOperation field to parse the reply.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			String jsonstr = null;
			switch (msg.what) {
			case HandlerStrings.COURSES_CLOSEACTIVITY:
				disMissDialog();
				break;
			case HandlerStrings.COURSESINFO:// 获取课本信息
				disMissDialog();
				// Any reply clears the pending flag, so a later reconnect may request again.
				refreshing = false;
				jsonstr = msg.getData().getString("json"); // 获取后台返回的json数据
				// A null reply and the timeout text both keep the current courseInfos and rebuild
				// the rows from them after a toast asking the user to refresh the edition.
				if (jsonstr == null) {
					Toast_Util.ToastString(getApplicationContext(), "请求失败,请刷新版本获取数据。");
					init();
					if (coursesAdapter != null) {
						coursesAdapter.setitem(courseInfos_list);
						coursesAdapter.notifyDataSetChanged();
					}
				} else if(jsonstr.equals("操作超时")){
					Toast_Util.ToastString(getApplicationContext(), "网络操作超时,请刷新版本获取数据。");
					init();
					if (coursesAdapter != null) {
						coursesAdapter.setitem(courseInfos_list);
						coursesAdapter.notifyDataSetChanged();
					}
				} else {
					// Parsed courses replace courseInfos; if the parse yields an empty list, init
					// loads the stored rows for editionId instead.
					courseInfos = jsonOperation
							.getGsonCourse(jsonstr);
					init();
					if (coursesAdapter != null) {			
						coursesAdapter.setitem(courseInfos_list);
						coursesAdapter.notifyDataSetChanged();
					}
				}
				break;
			case 0:// 获取版本信息
				disMissDialog();
				// Clearing first keeps a repeated edition reply from duplicating menu entries.
				versions.clearItems();
				jsonstr = msg.getData().getString("json"); // 获取后台返回的json数据
				editionDatas = jsonOperation.getGson(jsonstr);
				// An empty server list falls back to the editions stored in the database.
				if (editionDatas.size() == 0) {
					editionDatas = editionDataProcess.getItemsByIdList();
					for (int i = 0; i < editionDatas.size(); i++) {
						versions.addItem(editionDatas.get(i).getEditionName());
					}
				} else {
					for (int i = 0; i < editionDatas.size(); i++) {
						versions.addItem(editionDatas.get(i).getEditionName());
					}
				}
				break;
			case HandlerStrings.DISMISS_LOAD_DIALOG:
				disMissDialog();
				break;
			case HandlerStrings.SHOW_LOAD_DIALOG:
				Loading();
				break;
			case 2:// 网络已连接
				// The offline hint is hidden. A new course request is made only when the screen
				// was marked offline, no request is pending, and courseInfos is null or empty.
				Prompt_iv.setVisibility(View.INVISIBLE);
				if (courseInfos != null) {
					if (!(isinternet)) {
						if (courseInfos.size() == 0) {
							if (!(refreshing))
								IsHaveInternet(editionId);
						}
					}
				} else {
					if (!(isinternet)) {
						if (!(refreshing))
							IsHaveInternet(editionId);
					}
				}
				// Set even when no request was made, so later 2 messages do nothing until a 3
				// message clears it.
				isinternet = true;
				break;
			case 3:// 网络已断开
				isinternet = false;
				Prompt_iv.setVisibility(View.VISIBLE);
				break;
			default:
				break;
			}
		};
	};
	/**
	 * 接收activity传递过来的版本ID,姓名
	 */
	public void returnData() {
		// Intent extras take priority over preferences; when neither holds an edition, editionId
		// stays 0 and editionName stays empty. Any exception is swallowed, keeping whatever was
		// set before it.
		Intent intent = getIntent();
		String username;
		Bundle bundle = intent.getExtras();
		try {
			username = Util.getUserDataFromPreferences().get("USER_NAME");
			username_tv.setText(username);
			if ((bundle != null) && (bundle.containsKey("editionId"))) {
				Log.e("Bundle", "接收activity发送的editionId");
				editionId = bundle.getInt("editionId");
				editionName = bundle.getString("editionName");
			} else if (Util.getEditionFromPreferences() != 0) {
				editionId = Util.getEditionFromPreferences();
				editionName = Util.getEditionNameFromPreferences();
				Log.e("Preferences", "从首选项中获取editionId");
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		Log.e("CoursesActivity==>=onDestroy", "关闭书架页面");
		DownloadThreadManagement dtm = DownloadThreadManagement
				.getDownloadThreadManagement();
		// Stops the download sessions held by the shared DownloadThreadManagement instance when
		// the shelf closes.
		dtm.cleanUpSession();
		if (changeReceiver != null) {
			unregisterReceiver(changeReceiver);
		}
		if (DatabaseUtil.dbHelper != null) {
			// DatabaseUtil.dbHelper is a static field, so this closes the helper object shared by
			// every user of that field.
			DatabaseUtil.dbHelper.close();
		}
		// onPause has already cleared isfinish, so disMissDialog would keep an open dialog.
		if ((dialog != null) && (dialog.isShowing())) {
			dialog.dismiss();
		}
		// Left false so a late handler message cannot dismiss anything through disMissDialog.
		isfinish = false;
		monpause = true;
		System.gc();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.e("CoursesActivity==>=onPause", "关闭书架页面");
		// Clearing isfinish keeps disMissDialog from dismissing the loading dialog while this
		// screen is paused.
		monpause = true;
		isfinish = false;
		MobclickAgent.onPause(this);
		UmsAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Restoring isfinish lets disMissDialog close dialogs again once the screen is back in
		// front.
		monpause = false;
		isfinish = true;
		MobclickAgent.onResume(this);
		UmsAgent.onResume(this);
	}
	
	private void addAlias() {
		String alias = "kingsunbook";// 别名
		String aliasType = "hnj";// 别名类型
		// The alias is sent only when push registration has already completed; nothing here
		// retries it later.
		if (mPushAgent.isRegistered()) {
			new AddAliasTask(alias, aliasType).execute();
		}
	}

	// addAlias runs on a background thread; any exception is printed and reported as false, and
	// onPostExecute logs only success.
	class AddAliasTask extends AsyncTask<Void, Void, Boolean> {

		String alias;
		String aliasType;

		public AddAliasTask(String alias, String aliasType) {
			this.alias = alias;
			this.aliasType = aliasType;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				return mPushAgent.addAlias(alias, aliasType);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (Boolean.TRUE.equals(result)) {
				Log.i(TAG, "alias was set successfully.");
			}
		}
	}
	// Each connectivity broadcast becomes message 2 (network available) or 3 (network lost), so
	// all state changes happen on the handler's thread.
	class NetworkChangeReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (NetWorkHelper.IsHaveInternet(getApplicationContext())) {
				Message msg = new Message();
				msg.what = 2;
				mHandler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = 3;
				mHandler.sendMessage(msg);
			}
		}		
	}
}
