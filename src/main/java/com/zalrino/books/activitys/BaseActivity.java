/*
 * Base activity that sets up shared app state and handles a double-press of Back to quit. onCreate
 * makes the window fullscreen, initializes preferences, resolution, the shared database helper and
 * strict mode, registers the activity with the application and builds a message handler. A second
 * Back press within two seconds stops playback and clears the session. If the device is online and
 * the login is recent, it submits a logout and leaves the exit to the handler receiving
 * EXIT_PROCESS; otherwise it exits at once.
 */
package com.zalrino.books.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.zalrino.books.application.MyApplication;
import com.zalrino.books.dao.DatabaseHelper;
import com.zalrino.books.download.DownloadThread;
import com.zalrino.books.util.Constants;
import com.zalrino.books.util.DatabaseUtil;
import com.zalrino.books.util.DownloadThreadManagement;
import com.zalrino.books.util.JsonOperation;
import com.zalrino.books.util.NetWorkHelper;
import com.zalrino.books.util.ResolutionUtil;
import com.zalrino.books.util.Session;
import com.zalrino.books.util.StrictModeWrapper;
import com.zalrino.books.util.Util;

@SuppressLint("HandlerLeak")
public class BaseActivity extends Activity {
	/**
	 * Time of the last Back press that showed the toast; starting at 0 makes the first press
	 * always show it.
	 */
	private long exitTime = 0;
	public static final int EXIT_PROCESS = 0x800001;
	private final String TAG = BaseActivity.class.getSimpleName();
	private Context context;
	private Handler handler;
	private JsonOperation operation = null;

	public BaseActivity() {
		context = this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Util.initPreferences(this);
		ResolutionUtil.getResolution(this);
		// Created once and kept in a static field for all activities, built on the application
		// context rather than this activity.
		if (DatabaseUtil.dbHelper == null) {
			// 保存本地信息的数据表
			DatabaseUtil.dbHelper = new DatabaseHelper(context
					.getApplicationContext(), "pointReading.db", null, 1);
		}
		StrictModeWrapper.init(this);
		MyApplication application = (MyApplication) getApplication();
		// Registering here is what lets exitApplication finish every open screen.
		application.activities.add(this);
		createHandler();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a first press at t and a second at t+1500 exits, but a second press at
			// t+2500 shows the toast again and resets exitTime.
			if (System.currentTimeMillis() - exitTime > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();

				exitTime = System.currentTimeMillis();
			} else {

				Util.stop();
				Util.release();
				Session ss = Session.getSession();
				ss.cleanUpSession();
				if (NetWorkHelper.IsHaveInternet(context)) {
					String logintime = null;
					long time;
					try {
						logintime = Util.getLoginTime();
						String currentTime = Util.getCurrentTimestamp();
						// A null or non-numeric login time throws here and takes the catch branch,
						// which exits directly.
						long loginTimestamp = Long.parseLong(logintime);
						time = Long.parseLong(currentTime);
						Log.e("dddddd", "==logintime=" + loginTimestamp + "===time"
								+ time);
						// Within an hour of login, log out on the server before exiting
						if (time - loginTimestamp < 3600L) {
							operation = new JsonOperation(handler, context);
							// The app does not exit in this branch until the handler receives
							// EXIT_PROCESS.
							operation.submitLogoutJsonData();
						} else {
							exitApplication();
						}
					} catch (Exception e) {
						exitApplication();
						return true;
					}
				} else {

					exitApplication();
				}
			}
			// Back is consumed in both the toast and exit paths, so the default finish never runs.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void exitApplication() {
		// 注销
		MyApplication application = (MyApplication) getApplication();
		Log.e(TAG, "activities.size:" + application.activities.size());
		// 关闭线程池
		DownloadThreadManagement downloadThreadManagement = DownloadThreadManagement
				.getDownloadThreadManagement();
		downloadThreadManagement.cleanUpSession();
		if (LoginActivity.tencent != null) {

			LoginActivity.tencent.logout(this);
		}

		for (Activity activity : application.activities) {
			activity.finish();

		}
		DownloadThread.downloadthreadend = true;
	}

	private void createHandler() {

		// Created in onCreate without a Looper argument, so it runs on the main thread.
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case EXIT_PROCESS:

					exitApplication();
					break;

				default:
					break;
				}
			}

		};

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			final Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Activity results are forwarded to the shared SSO handler only once one has been set.
		if (Constants.mSsoHandler != null) {
			Constants.mSsoHandler.authorizeCallBack(requestCode, resultCode,
					intent);
		}
	}
}
