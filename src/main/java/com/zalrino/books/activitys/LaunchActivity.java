/*
 * Shows a fading splash image and, while it plays, asks the server on a background thread for the
 * newest app version. If the server's version is newer, the thread posts to the shared handler,
 * which opens an update dialog; otherwise the end of the fade hands off to the intro, edition or
 * courses screen, depending on saved login data and edition choice. An accepted update is
 * downloaded on another thread, which reports its progress back through the handler. A finished
 * zip package is checked against the server's MD5 before it is counted and extracted. The flag
 * isShowingDialog stops the fade's end from leaving the screen while the update dialog is open.
 */
package com.zalrino.books.activitys;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrino.books.R;
import com.zalrino.books.application.MyApplication;
import com.zalrino.books.download.DownloadProgressListener;
import com.zalrino.books.download.FileDownloader;
import com.zalrino.books.download.FileService;
import com.zalrino.books.util.Configure;
import com.zalrino.books.util.DatabaseUtil;
import com.zalrino.books.util.FormatTools;
import com.zalrino.books.util.Http_Post;
import com.zalrino.books.util.JsonOperation;
import com.zalrino.books.util.Mode_Selecte;
import com.zalrino.books.util.NetWorkHelper;
import com.zalrino.books.util.ResolutionUtil;
import com.zalrino.books.util.Toast_Util;
import com.zalrino.books.util.Util;
import com.zalrino.books.util.ZipExtractorTask;
import com.umeng.message.PushAgent;
import com.wbtech.ums.UmsAgent;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class LaunchActivity extends BaseActivity implements Animation.AnimationListener {
	private final String TAG = "LaunchActivity";
	private ImageView launchView;
	/** 闪屏界面 */
	private Animation alphaAnimation;
	private Context context = this;
	private Intent intent;
	private Bitmap bm;
	private boolean showinternetdialog = true;
	private Map<String, String> userDatas = null;
	/**
	 * Stays -1 until firstChooseEdition reads the stored edition.
	 */
	private int editionId = -1;
	private JsonOperation jot = null;
	private AlertDialog dlg = null;
	private Button cancel;
	private Button update;
	/**
	 * apk_url, APK_Version, apkupdateMD5, IsUpdate and Description are filled by
	 * CheckVersionThread and read later on the main thread by the dialog, the download and the MD5
	 * check.
	 */
	private String apk_url = "";
	private String fileName = "";
	private String lastName = "";
	private ProgressBar mdownloadbar;
	private TextView tView;
	private final int APKDOWNLOAD = 9; // APK下载更新
	private final int ERROR = 10;
	private final int UPDATEPROGRESSBAR = 101;
	/**
	 * Total size from FileDownloader.getFileSize; updatebar uses it as the progress bar maximum
	 * and resets it to 0 when a download finishes.
	 */
	private int filelength = 0;
	/**
	 * Static, so each createHandler call replaces it; worker threads and other classes given this
	 * handler post to whichever instance is current.
	 */
	public static Handler handler;
	private String apkupdateMD5 = "";
	/**
	 * When true the cancel button is hidden, so the dialog offers only the update.
	 */
	private boolean IsUpdate = false;
	private int size;
	private int mwidth, mheight; // 宽度 高度
	private float mdensity;
	private String APK_Version = "";
	private String Description = "";
	private ArrayList<NameValuePair> nameValuePair;
	// umeng 推送
	private PushAgent mPushAgent;
	/**
	 * Set when the update dialog opens and cleared only by its cancel button; skipActivity2 does
	 * nothing while it is true.
	 */
	private boolean isShowingDialog = false;
	ActivityManager activityManager;
	private int textsize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_launch);

		NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.cancelAll();
		activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		// getResolution must run before Resolution(), which copies the screen values it leaves in
		// ResolutionUtil.
		ResolutionUtil.getResolution(this);
		Resolution();
		// umeng 推送
		mPushAgent = PushAgent.getInstance(this);
		mPushAgent.onAppStart();
		mPushAgent.enable(MyApplication.mRegisterCallback);
		UmsAgent.setBaseURL("http://203.0.113.77:8086/index.php?");
		UmsAgent.update(this);
		UmsAgent.onError(this);
		UmsAgent.setDefaultReportPolicy(this, 1);
		UmsAgent.postClientData(this);
		updateStatus();

		Util.createNomedia();
		Util.initPreferences(this);
		// The handler is built here on the main thread, and dlg is created before the version
		// check starts, because the check thread may post APKDOWNLOAD and that case shows dlg.
		this.createHandler();
		dlg = new AlertDialog.Builder(this).create();
		Check_APPVersion();

		launchView = (ImageView) this.findViewById(R.id.imageView_lauch);
		FormatTools ft = new FormatTools();
		bm = ft.bitmapBackground2(getApplicationContext(), R.drawable.launch);
		BitmapDrawable bitmapDrawable = new BitmapDrawable(bm);
		launchView.setBackgroundDrawable(bitmapDrawable);

		alphaAnimation = AnimationUtils.loadAnimation(context
				.getApplicationContext(), R.anim.welcome_alpha);
		alphaAnimation.setFillEnabled(true);// 使视图保持动画结束时的状态
		alphaAnimation.setFillAfter(true);// 使视图保持动画结束时的状态

		this.launchView.setAnimation(alphaAnimation);
		// 设置动画监听器
		alphaAnimation.setAnimationListener(this);
		// The animation listener is registered before the fade ends, and onAnimationEnd is the
		// normal path off this screen.
		PushAgent.getInstance(context).onAppStart();
		DeleteApk();
	}

	/**
	 * 更新数据
	 */
	private void updateStatus() {
		String pkgName = getApplicationContext().getPackageName();
		String info = String.format("enabled:%s  isRegistered:%s  DeviceToken:%s",
				mPushAgent.isEnabled(), mPushAgent.isRegistered(),
				mPushAgent.getRegistrationId());
		Log.e(TAG, "====应用包名：" + pkgName + "\n" + info);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			String deviceToken = mPushAgent.getRegistrationId();
			Log.e("===============",
					"updateStatus:"
							+ String.format("enabled:%s  isRegistered:%s",
									mPushAgent.isEnabled(),
									mPushAgent.isRegistered()));
			Log.e("==============", "==========deviceToken====" + deviceToken);
		}
	}

	/**
	 * Deletes every file in Configure.APKPATH whose text after the last dot is "apk". A name with
	 * no dot is compared whole, since lastIndexOf returns -1 and the substring starts at 0.
	 */
	private void DeleteApk() {
		String url = Configure.APKPATH;
		File file = new File(url);
		// 如果这个URL是目录
		if (file.isDirectory()) {
			// 获得这个目录下所有子文件
			File[] childFile = file.listFiles();
			for (int i = 0; i < childFile.length; i++) {
				String lastName = childFile[i].getName().substring(
						childFile[i].getName().lastIndexOf('.') + 1);
				Log.e("123", "==文件名字==" + childFile[i].getName() + "====>>lastName"
						+ lastName);
				if (lastName.equals("apk")) {

					childFile[i].delete();
				}

			}
		}
	}

	/**
	 * Derives the layout scale used by the update dialog. Text size scales with height from a 1280
	 * base, e.g. height 1920 gives (int)(25*1920/1280) = 37 px. Screens over 7 in the Screen_size
	 * measure get scale 1, smaller ones 1.33, and a width of exactly 800 takes
	 * ResolutionUtil.density instead.
	 */
	private void Resolution() {
		mwidth = ResolutionUtil.screenWidth;
		mheight = ResolutionUtil.screenHeight;
		textsize = (int) (25f * mheight / 1280f);
		mdensity = 0f;
		if (ResolutionUtil.Screen_size > 7f) {
			mdensity = 1f;
		} else {
			mdensity = 1.33f;
		}
		if (mwidth == 800) {
			mdensity = ResolutionUtil.density;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		UmsAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		UmsAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns false without calling the superclass, so none of the superclass key handling
		// runs on this screen.
		return false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The splash bitmap from onCreate is recycled only once, and the field is cleared so it is
		// not used again.
		if (bm != null) {
			if (!bm.isRecycled()) {
				bm.recycle();
				bm = null;
			}
		}
		System.gc();
	}

	/**
	 * True when either the stored user name or the stored password is missing, which sends the
	 * user to the intro pages instead of logging in.
	 */
	private boolean FirstLoginJudge() {
		// 获取账号密码
		userDatas = Util.getUserDataFromPreferences();
		if (userDatas.get("USER_NAME") == null
				|| userDatas.get("PASS_WORD") == null) {
			return true;
		} else {
			return false;
		}
	}

	private boolean firstChooseEdition() {
		// 获取用户选择的版本
		editionId = Util.getEditionFromPreferences();
		// Only an edition id of exactly 0 counts as no choice; any other stored value goes to the
		// courses screen.
		if (editionId == 0) {
			return false;
		} else {
			return true;
		}
	}

	private void createHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// Cases -1 and ERROR read an "error" string from the message data; -1 shows it
				// only while the activity is not finishing and then navigates through
				// skipActivity.
				case -1:
					String error = msg.getData().getString("error");
					if (!LaunchActivity.this.isFinishing()) {
						Toast_Util.ToastString(context, error);
					}
					skipActivity();
					break;
				case 5:
					String apkname = msg.getData().getString("apkname");
					installApk(apkname);
					break;
				// What 8 is the value passed to NetWorkHelper.isConnectingdialog in downloadAPK.
				// Clearing showinternetdialog first makes the repeated downloadAPK call skip that
				// network check.
				case 8:
					showinternetdialog = false;
					downloadAPK();
					break;
				case APKDOWNLOAD:
					if (!LaunchActivity.this.isFinishing()) {
						updateapk_dialog();
					}
					break;
				// Re-enables both dialog buttons so the user can retry or cancel; skipActivity2
				// acts only when isShowingDialog is false.
				case ERROR:
					cancel.setVisibility(View.VISIBLE);
					update.setVisibility(View.VISIBLE);
					update.setEnabled(true);
					cancel.setEnabled(true);
					String errorstr = msg.getData().getString("error");
					Toast_Util.ToastString(context.getApplicationContext(),
							errorstr);
					skipActivity2();
					break;
				case UPDATEPROGRESSBAR:
					// Only "size" is read from the message; the maximum comes from the filelength
					// field set before the download started.
					size = msg.getData().getInt("size");
					updatebar();
					break;
				case -10:
					String error1 = msg.getData().getString("error");
					Toast.makeText(
							LaunchActivity.this.context.getApplicationContext(),
							"==" + error1 + "==", Toast.LENGTH_SHORT).show();
					intent = new Intent(LaunchActivity.this, LoginActivity.class);
					startActivity(intent);
					finish();
					break;
				case 20:
					Log.e("aaaaaaaaaaaaaaaaaaaaaaaaaaa", "apk安装完成打开=");
					openApk(context);
					break;
				}
			}
		};
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		skipActivity2();
	}

	/**
	 * With no saved credentials it opens the intro pages. Otherwise it submits the saved user name
	 * and password through JsonOperation with the shared handler, then goes straight on to
	 * skipActivity without waiting for the reply.
	 */
	private void skipActivity2() {
		if (isShowingDialog != true) {
			if (this.FirstLoginJudge() == true) {
				Log.e("跳转至", "登陆界面");
				intent = new Intent(this, Introductory_Pages_Activity.class);
				startActivity(intent);
				finish();
			} else {
				jot = new JsonOperation(handler, getApplicationContext());
				jot.SubmitUserJsonData(userDatas.get("USER_NAME"),
						userDatas.get("PASS_WORD"));
				skipActivity();
			}
		}
	}

	private void skipActivity() {
		// An edition id of 0 opens the edition screen and any other value opens the courses
		// screen; the launch activity finishes either way.
		if (!this.firstChooseEdition()) {
			Log.e("跳转至", "版本界面");
			intent = new Intent(this, EditionActivity.class);
		} else {
			Log.e("跳转至", "课程界面");
			intent = new Intent(this, CoursesActivity.class);
		}
		startActivity(intent);
		finish();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	private void updateapk_dialog() {
		// The dialog is shown before its window gets the custom layout, and the views below are
		// looked up in that window. Both steps must happen in this order.
		dlg.show();
		isShowingDialog = true;
		Window window = dlg.getWindow();
		dlg.setCanceledOnTouchOutside(true);
		dlg.setCancelable(false);
		window.setContentView(R.layout.dialog_updateapp);

		RelativeLayout model_bg_rl = (RelativeLayout) window
				.findViewById(R.id.model_bg_rl);
		mdownloadbar = (ProgressBar) window.findViewById(R.id.progressBar1); // 下载进度条
		tView = (TextView) window.findViewById(R.id.download_tv); // 下载进度
		View mview = (View) window.findViewById(R.id.top_view);
		EditText updateapp_tv = (EditText) window
				.findViewById(R.id.updateapp_tv);
		cancel = (Button) window.findViewById(R.id.button_game);
		update = (Button) window.findViewById(R.id.button_study);
		updateapp_tv.setText(Description);

		// Hides cancel when the server marks the update as required.
		if (IsUpdate) {
			cancel.setVisibility(View.GONE);
		} else {
			cancel.setVisibility(View.VISIBLE);
		}

		update.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Makes the progress views visible before downloadAPK; downloadAPK hides them
				// again if the network check does not allow the download.
				mdownloadbar.setVisibility(View.VISIBLE);
				tView.setVisibility(View.VISIBLE);
				downloadAPK();
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is cleared before skipActivity2 so that the call actually navigates
				// away.
				isShowingDialog = false;
				skipActivity2();
				dlg.dismiss(); // 关掉
			}
		});
		FormatTools ft = new FormatTools();
		model_bg_rl.setBackgroundDrawable(ft.bitmapBackground(
				getApplicationContext(), R.drawable.updateappbg));
		// Sizes are fractions of the screen times mdensity, e.g. width 1080, height 1920, scale
		// 1.33: height (int)(1920*0.2775*1.33) = 708, width (int)(1080*0.705*1.33) = 1012.
		model_bg_rl.getLayoutParams().height = (int) (mheight * 0.277500 * mdensity);
		model_bg_rl.getLayoutParams().width = (int) (mwidth * 0.705 * mdensity);
		update.getLayoutParams().height = (int) (mheight * 0.040625 * mdensity);
		update.getLayoutParams().width = (int) (mwidth * 0.205 * mdensity);
		cancel.getLayoutParams().height = (int) (mheight * 0.040625 * mdensity);
		cancel.getLayoutParams().width = (int) (mwidth * 0.205 * mdensity);
		mview.getLayoutParams().height = (int) (mheight * 0.046875 * mdensity);
		// Both sides use mheight, so this view is square.
		mview.getLayoutParams().width = (int) (mheight * 0.046875 * mdensity);
		// -----------------------------------------LayoutParams--------------------------
		RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) tView.getLayoutParams();
		tvParams.setMargins((int) (mwidth * 0.04375 * mdensity), 0,
				(int) (mwidth * 0.04375 * mdensity), 0);
		RelativeLayout.LayoutParams updateapp_tvParams = (RelativeLayout.LayoutParams) updateapp_tv
				.getLayoutParams();
		updateapp_tvParams.setMargins((int) (mwidth * 0.04375 * mdensity), 0,
				(int) (mwidth * 0.04375 * mdensity), 0);
		RelativeLayout.LayoutParams pbarParams = (RelativeLayout.LayoutParams) mdownloadbar.getLayoutParams();
		pbarParams.setMargins((int) (mwidth * 0.04375 * mdensity), 0,
				(int) (mwidth * 0.04375 * mdensity), (int) (mheight * 0.015625 * mdensity));
		LinearLayout.LayoutParams gameParams = (LinearLayout.LayoutParams) cancel
				.getLayoutParams();
		gameParams.setMargins((int) (mwidth * 0.025 * mdensity), 0, 0, 0);
		// ----------------------------------------setTextSize--------------------------------------
		tView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize * mdensity);
		updateapp_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize * mdensity);
		cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize * mdensity);
		update.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize * mdensity);
	}

	// 检查APP最新版本
	private void Check_APPVersion() {
		// The form sent is a single "Form" field holding JSON whose "Data" member is itself a JSON
		// string carrying the AppID, not a nested object.
		nameValuePair = new ArrayList<NameValuePair>();
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		try {
			jsonObject.put("ID", "");
			jsonObject.put("Function", "GetNewAppVersion");
			jsonObject2.put("AppID", Configure.APPID);
			jsonObject.put("Data", jsonObject2.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		nameValuePair.add(new BasicNameValuePair("Form", jsonObject.toString()));
		CheckVersionThread cvt = new CheckVersionThread();
		// The request runs off the main thread; the splash animation and the rest of onCreate go
		// on without waiting.
		cvt.start();
	}

	private class CheckVersionThread extends Thread {
		@Override
		public void run() {
			String jsonString;
			try {
				jsonString = Http_Post.getPost(nameValuePair,
						Configure.ServiceUrl);
				Log.e(TAG, "APPVersionjsonString==" + jsonString);
				JSONObject jsonObject = new JSONObject(jsonString);
				// Any non-"true" Success, missing key or exception sends nothing, so no dialog
				// opens and the fade's end navigates as usual.
				if (jsonObject.getString("Success").equals("true")) {
					JSONObject jsonObject2 = new JSONObject(
							jsonObject.getString("Data"));
					apk_url = jsonObject2.getString("UpdateURL");
					APK_Version = jsonObject2.getString("Version");
					apkupdateMD5 = jsonObject2.getString("UpdateMD5");
					IsUpdate = jsonObject2.getBoolean("IsUpdate");
					Description = "更新版本:" + APK_Version + "\n"
							+ jsonObject2.getString("Description");
					// The first character of the server version is dropped before comparing, e.g.
					// "V2.1" becomes "2.1"; it is compared against this app's versionName.
					String latestVersion = APK_Version.substring(1,
							APK_Version.length());
					String currentVersion = getVersion();
					Log.e("eeeeeeeee<<="
							+ APK_Version.substring(1, APK_Version.length())
							+ "=>>", "<<=" + (Util.compareVersion(currentVersion, latestVersion) < 0) + "=>>eeeeeeeee"
							+ "version2=" + currentVersion + "====" + latestVersion);
					// The dialog is requested only when compareVersion reports the current version
					// as older; an equal or newer version sends no message.
					if (Util.compareVersion(currentVersion, latestVersion) < 0) {
						// 发出apk下载更新请求
						Message mg = new Message();
						mg.what = APKDOWNLOAD;
						handler.sendMessage(mg);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();
		}
	}

	private void downloadAPK() {
		// Both names are taken from the URL, e.g. ".../pkg_2.zip" gives fileName "pkg_2.zip" and
		// lastName "zip"; updatebar uses them to find and classify the finished file.
		fileName = apk_url.substring(apk_url.lastIndexOf('/') + 1);
		lastName = apk_url.substring(apk_url.lastIndexOf('.') + 1);
		Log.e("LaunchActivity========file.length()===========",
				"==========url===========" + apk_url);
		Log.e("LaunchActivity========file.length()===========",
				"========后缀名(apk)========" + lastName);
		// Only on the first attempt: isdownload is reset, then NetWorkHelper is given the handler
		// and message 8. If isdownload is still false afterwards, the progress views are hidden
		// and the method returns so the download can start later through case 8.
		if (this.showinternetdialog == true) {
			NetWorkHelper.isdownload = false;
			NetWorkHelper.isConnectingdialog(this, handler, 8);
			if (!NetWorkHelper.isdownload) {
				mdownloadbar.setVisibility(View.INVISIBLE);
				tView.setVisibility(View.INVISIBLE);
				return;
			}
		}
		// The buttons stay disabled for the whole download and are re-enabled only by the ERROR
		// case or a failed MD5 check.
		update.setEnabled(false);
		cancel.setEnabled(false);
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			final File dir = new File(Mode_Selecte.SDPATH + "/PointReading");
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Log.e("LaunchActivity22222222",
								"2yyyyyyyyyyyyyyy=");
						FileDownloader apkloader = new FileDownloader(
								LaunchActivity.this, apk_url, dir, 3);
						// The size is read before download starts, so progress messages can carry
						// it and updatebar has a maximum.
						filelength = apkloader.getFileSize();
						Log.e("22222222", "22222222==" + filelength);
						apkloader
								.download(new DownloadProgressListener() {
									@Override
									public void onDownloadSize(int size) {
										Log.e("dddddddd", ">>>>>>>="
												+ size);
										Message mg = new Message();
										mg.what = UPDATEPROGRESSBAR;
										mg.getData().putInt("size", size);
										mg.getData().putInt("length",
												filelength);
										handler.sendMessage(mg);
									}
								});
					} catch (Exception e) {
						Log.e("下载失败", "下载失败APKurl:" + apk_url);
						Log.e("下载失败", "下载失败" + e);
						Message ms = new Message();
						ms.what = ERROR;
						ms.getData().putString("error", "APK下载更新失败,再次打开将继续更新");
						handler.sendMessage(ms);
					}
				}
			}).start();
		} else {
			Toast_Util.ToastString(this, getString(R.string.spaceisfull));
		}
	}

	/**
	 * Shows progress as a one-decimal percentage, e.g. size 512000 of 2048000 gives 0.25 and
	 * "25.0%". When the bar reaches its maximum, the views and counters are reset before the
	 * finished file is handled.
	 */
	private void updatebar() {
		Log.e("LaunchActivity", "=======size+size2=" + size
				+ "========length+length2=" + filelength);
		int length = filelength;
		int progress = size;
		DecimalFormat df = new DecimalFormat("0.0");
		mdownloadbar.setMax(length);
		mdownloadbar.setProgress(progress);
		mdownloadbar.setVisibility(View.VISIBLE);
		tView.setVisibility(View.VISIBLE);
		float Progress = (float) progress / length;
		tView.setText("正在下载更新 " + df.format(Progress * 100) + "%");
		if (mdownloadbar.getProgress() == mdownloadbar.getMax()) {
			mdownloadbar.setVisibility(View.INVISIBLE);
			tView.setVisibility(View.INVISIBLE);
			tView.setText("正在下载更新 " + "0" + "%");
			filelength = 0;
			size = 0;
			mdownloadbar.setProgress(0);
			// Only a zip package gets the MD5 check and extraction here; other extensions finish
			// with the reset above and nothing more.
			if (lastName.equals("zip")) {
				File file = new File(Mode_Selecte.SDPATH + "/PointReading/"
						+ fileName);
				// 更新APK文件MD5校验
				String md5 = null;
				try {
					md5 = Util.getFileMD5String(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
				// On a match, the download is counted, the zip is extracted into the PointReading
				// folder with the shared handler, and the dialog is closed. On a mismatch, the
				// buttons come back and the FileService record for apk_url is deleted.
				if (Util.checkMD5(md5, apkupdateMD5)) {
					AddAppDownLoadTimes();
					Toast_Util.ToastString(context, "下载更新完成");
					ZipExtractorTask task = new ZipExtractorTask(
							activityManager, "", "", "", Mode_Selecte.SDPATH
							+ "/PointReading/" + fileName,
							Mode_Selecte.SDPATH + "/PointReading/", context,
							true, -1, handler, apk_url);
					task.execute();
					dlg.dismiss();
				} else {
					update.setEnabled(true);
					cancel.setEnabled(true);
					FileService fs = new FileService(DatabaseUtil.dbHelper);
					fs.delete(apk_url);
					Toast_Util.ToastString(getApplicationContext(),
							"APK更新失败,数据包不全,请重新下载。");
				}
			}
		}
	}

	/**
	 * Opens the system package installer on the named file in the PointReading folder and finishes
	 * this activity.
	 */
	private void installApk(String apk_name) {
		File file = new File(Mode_Selecte.SDPATH + "/PointReading/" + apk_name);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
		finish();
	}

	/**
	 * Reads the package name from the fixed archive path and launches that package's start
	 * activity; nothing happens when the archive cannot be parsed.
	 */
	private void openApk(Context context) {
		String url = Mode_Selecte.SDPATH + "/PointReading/zalrino.apk";
		PackageManager manager = context.getPackageManager();
		PackageInfo info = manager.getPackageArchiveInfo(url,
				PackageManager.GET_ACTIVITIES);
		if (info != null) {
			Intent intent = manager
					.getLaunchIntentForPackage(info.applicationInfo.packageName);
			startActivity(intent);
		}
	}

	public String getVersion() {
		String versionName;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			versionName = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the version falls back to "V1.0" so the version comparison still gets
			// a string.
			versionName = "V1.0";
		}
		return versionName;
	}

	/**
	 * Reuses the shared nameValuePair list, clearing it first so only this request's form is sent;
	 * each request gets a fresh random UUID as its ID.
	 */
	private void AddAppDownLoadTimes() {
		JSONObject jsonObject = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			jsonObject.put("ID", UUID.randomUUID().toString());
			jsonObject.put("Function", "AddAppDownLoadTimes");
			data.put("ID", Configure.APPID);
			jsonObject.put("Data", data.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		nameValuePair.clear();
		nameValuePair.add(new BasicNameValuePair("Form", jsonObject.toString()));
		Log.e("LaunchActivity====AddAppDownLoadTimes",
				"jsonString==" + jsonObject.toString());
		Addthread mt = new Addthread();
		mt.start();
		Log.e("LaunchActivity====AddAppDownLoadTimes",
				"jsonString==" + jsonObject.toString());
	}

	/**
	 * Posts the form and only logs the response; errors are printed and otherwise ignored, so
	 * counting never blocks the update.
	 */
	private class Addthread extends Thread {
		@Override
		public void run() {
			String jsonString;
			try {
				jsonString = Http_Post.getPost(nameValuePair,
						Configure.ServiceUrl);
				Log.e("LaunchActivity====Http_Post", "jsonString==" + jsonString);
			} catch (Exception e) {
				e.printStackTrace();
			}
			super.run();
		}
	}
}
