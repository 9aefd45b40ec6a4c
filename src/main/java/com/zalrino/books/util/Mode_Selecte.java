/*
 * Drives the course mode dialog, which offers a point-reading (study) package and a game package
 * for one course, grade and term. The constructor runs Modeinit. Offline, Modeinit only greys out
 * buttons whose files are missing; online, it posts two service requests on Readthread and
 * gamethread, and their answers come back as messages to downHandler, which marks updates, opens
 * activities or reports errors. readdownload and gamedownload fetch a package on a worker thread
 * through FileDownloader, sharing a three-slot counter and a waiting queue in
 * DownloadThreadManagement. Progress messages drive downloadbar, which restarts stalled downloads
 * and, on completion, checks the MD5, records the version and hands the zip to extraction.
 */
package com.zalrino.books.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zalrino.books.R;
import com.zalrino.books.activitys.BookActivity;
import com.zalrino.books.activitys.CoursesActivity;
import com.zalrino.books.activitys.LevelActivity;
import com.zalrino.books.beans.GameData;
import com.zalrino.books.dao.GameDataProcess;
import com.zalrino.books.dao.VersionProcess;
import com.zalrino.books.download.DownloadProgressListener;
import com.zalrino.books.download.FileDownloader;
import com.zalrino.books.download.FileService;
import com.zalrino.books.service.BookActivityService;
import com.zalrino.books.widgets.MyProgressDialog;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class Mode_Selecte {
	private final String TAG = "Mode_Selecte";
	private String mcourseId = ""; // 课程id
	/**
	 * Game entity for the current grade and term, loaded from the local game table; Modeinit
	 * reloads it, and MONRESUME reloads it by gameid when its id is empty.
	 */
	public GameData mgamedata = null; // 游戏信息实体
	private GameDataProcess gameDataProcess;
	/**
	 * Filled from the ID field of the GetGame answer; used as the version table key, for the
	 * download count report and for reloading mgamedata.
	 */
	private String gameid = ""; // 游戏id
	private String mgradeid = ""; // 年级id
	private String mtermid = ""; // 学期id
	/**
	 * Name looked for directly inside readpath to decide whether the study package is already on
	 * the device.
	 */
	private String mreadfilename = ""; // 点读文件名

	/**
	 * Derived from readurl in readdownload; lastName equal to "zip" is what lets downloadbar
	 * verify and extract the study package.
	 */
	private String fileName = "";// 点读文件名
	private String lastName = "";// 点读文件后缀名

	/**
	 * Same pair for gameurl, set in gamedownload.
	 */
	private String fileName2 = "";// 游戏文件名
	private String lastName2 = "";// 游戏文件后缀名

	/**
	 * Set by Readthread from UpdateURL and again by the STARTREADDOWNLOAD message.
	 */
	private String readurl = ""; // 点读下载地址
	/**
	 * Passed to BookActivity as the gameurl extra when point-reading opens.
	 */
	public String gameurl = ""; // 游戏下载地址

	/**
	 * Latest downloaded amount reported for each package; downloadbar adds them, and a nonzero
	 * value with the other at zero tells which package is running.
	 */
	private int size = 0;// 点读下载进度值
	private int size2 = 0;// 游戏下载进度值
	public ProgressBar mdownloadbar = null;// 下载进度条
	public TextView tView;// 下载百分比

	public Button readbt;// 点读按钮
	public Button gamebt;// 游戏按钮

	/**
	 * Mode dialog, dismissed when an activity or service is started or a download completes.
	 */
	public AlertDialog dlg;

	/**
	 * Version strings from the service, stored in the version table only after the downloaded file
	 * passes its MD5 check.
	 */
	private String gameVersion = "";
	private String studyVersion = "";
	
	/**
	 * Expected MD5 values from the service, compared in downloadbar against the file on storage.
	 */
	private String gameupdateMD5 = "";
	private String studyupdateMD5 = "";
	
	/**
	 * Form parameter for the course request; AddGameDownLoadTimes clears and refills the same
	 * list, and each request thread reads it when it runs.
	 */
	private ArrayList<NameValuePair> nameValuePair;// 存放post方式的参数
	
	/**
	 * Form parameter for the game request, rebuilt on each gameJson call.
	 */
	private ArrayList<NameValuePair> nameValuePair2;// 存放post方式的参数

	ActivityManager activityManager;// 当前系统的所有activity组件
	/**
	 * Directories searched by checkfile and used as download targets; SDPATH is static, so it is
	 * set before these instance fields.
	 */
	private final String readpath = SDPATH + "/PointReading/resource/study/";// 点读地址
	private final String gamepath = SDPATH + "/PointReading/resource/game/";// 游戏地址
	public Context mcontext;
	public FileDownloader readloader;
	public FileDownloader gameloader;
	/**
	 * Total sizes from FileDownloader.getFileSize. Their sum is the progress bar maximum, and each
	 * is reset to 0 once its package is handled, so the completion block runs once per download.
	 */
	private int filelength = 0;
	private int filelength2 = 0;
	private VersionProcess versionProcess;// 资源包数据表对象
	/**
	 * While true, each download first goes through the network prompt; the DIALOGISNEED and
	 * GAMEDIALOGISNEED cases set it false before re-entering the download.
	 */
	private boolean showinternetdialog = true;
	// 下载提示框
	private MyProgressDialog dialog;
	/**
	 * Message codes for downHandler; DIALOGISNEED, GAMEDIALOGISNEED and MONRESUME are declared
	 * after the handler.
	 */
	private static final int ERROR = 1;
	private static final int STARTREADDOWNLOAD = 2;
	private static final int STARTGAMEDOWNLOAD = 3;
	private static final int READDOWNLOADING = 4;
	private static final int GAMEDOWNLOADING = 7;
	private static final int ISNEW = 6;
	private static final int DELEGETDATA = 10;
	/**
	 * Set when the service reports a newer version or when the package file is missing; while
	 * false, an existing file opens directly instead of downloading.
	 */
	public boolean studynew = false;
	public boolean gamenew = false;
	/**
	 * Update markers shown next to each button.
	 */
	public ImageView new_study, new_game;// 更新提示

	public static final String SDPATH = Environment
			.getExternalStorageDirectory().toString();// sd卡的目录
	
	/**
	 * Created without an explicit Looper, so messages run on the thread that builds this object;
	 * worker threads post here instead of touching widgets.
	 */
	@SuppressLint({ "ShowToast", "HandlerLeak" })
	Handler downHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Mode_Selecte.STARTREADDOWNLOAD:
				readurl = msg.getData().getString("readurl");
				// 进行是否有更新资源的提示
				boolean isexist = checkfile(readpath, mreadfilename);
				// A file that is present and not newer leaves the marker hidden; otherwise the
				// marker shows and studynew is set, so a later readdownload downloads instead of
				// opening.
				if(isexist 	&& studynew == false)
					break;
				new_study.setVisibility(View.VISIBLE);
				studynew = true;
				break;

			case Mode_Selecte.STARTGAMEDOWNLOAD:
				gameurl = msg.getData().getString("gameurl");
				
				// Only the game answer closes the loading dialog; the study answer leaves it open.
				disMissDialog();
				// 进行是否有更新资源的提示
				boolean isgameexist = checkfile(gamepath, mgamedata.getFolderName());
				// Same rule for the game, looking for the folder named by mgamedata.
				if(  isgameexist && gamenew == false)
					break;
				new_game.setVisibility(View.VISIBLE);
				gamenew = true;
				break;
			case Mode_Selecte.READDOWNLOADING:
				// Only the latest amount is kept; downloadbar recomputes the whole bar from both
				// sizes.
				size = msg.getData().getInt("size");
				// 下载进度条
				Log.e("Mode_Selecte----------", "~~~~~~~~~点读~~~~~~~~~"+size);
				downloadbar();
				break;
			case Mode_Selecte.GAMEDOWNLOADING:
				size2 = msg.getData().getInt("size2");
				downloadbar();
				break;
			// Raised by either download thread; the toast depends on whether the network is up,
			// and the bar and its text are hidden.
			case Mode_Selecte.ERROR:
				// 关闭下载提示框
				disMissDialog();
				if (NetWorkHelper.IsHaveInternet(mcontext)) {
					Toast_Util.ToastString(mcontext, "该功能尚未添加，敬请期待。");
				} else {
					Toast_Util.ToastString(mcontext, R.string.no_network);
				}
				mdownloadbar.setVisibility(View.GONE);
				tView.setVisibility(View.GONE);
				break;
			// Sent when the service returns no URL or no success. For the game, the button is
			// greyed only if its folder is missing; for study, the button is greyed
			// unconditionally.
			case Mode_Selecte.ISNEW:
				String key = msg.getData().getString("key");
				// 关闭下载提示框
				disMissDialog();
				if (key.equals("game")) {
					Log.e(TAG, "=====无游戏信息资源=====");
					gamefile();
					new_game.setVisibility(View.INVISIBLE);
				} else {// 无点读资源
					readbt.setBackgroundResource(R.drawable.study_model_button_false);
					// 点读更新红点隐藏
					new_study.setVisibility(View.INVISIBLE);
				}
				break;
			// Closes the version table connection and the mode dialog.
			case Mode_Selecte.DELEGETDATA:
				versionProcess.closeDatabase();
				dlg.dismiss();
				break;
			// Sent back through NetWorkHelper's prompt; turning the prompt off keeps readdownload
			// from asking again.
			case DIALOGISNEED:
				showinternetdialog = false;
				readdownload();
				break;
			// Same for the game download, through GAMEDIALOGISNEED.
			case GAMEDIALOGISNEED:
				showinternetdialog = false;
				gamedownload("9999");
				break;
			case MONRESUME:
				disMissDialog();
				
				// The mode comes from the message and is kept, so onResume can resend it.
				model = msg.getData().getString("model");
				// While CoursesActivity is paused and an extraction is running, this object is
				// parked in the session under "monpause" and nothing opens; onResume clears iszip
				// and resends the message.
				if(CoursesActivity.monpause && iszip){
					ss.put("monpause", Mode_Selecte.this);
					break;
				}
				dlg.dismiss();
				
				if (model.equals("game")) {// 启动游戏
					Intent intent = new Intent(mcontext, LevelActivity.class);
					Bundle bundle = new Bundle();
					// An empty id means the grade and term lookup found no game, so the entity is
					// reloaded by the id from GetGame.
					if (mgamedata.getId() == null || mgamedata.getId().equals("")) {
						mgamedata = gameDataProcess.getItemsById(gameid);
					}
					bundle.putSerializable("game", mgamedata);
					intent.putExtras(bundle);
					intent.putExtra("courseid", mcourseId);
					mcontext.startActivity(intent);
				} else {// 直接进入点读
					Intent i = new Intent();
					i.putExtra("courseId", mcourseId);
					i.putExtra("gameId", gameid);
					i.putExtra("gameurl", gameurl);
					Log.e("Mode_Selecte===========","gameurlgameurl="+gameurl);
					i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setClass(mcontext, BookActivity.class);
					mcontext.startActivity(i);
				}
				// Tells the owning handler to close the courses screen once the new screen has
				// been started.
				mHandler.sendEmptyMessage(HandlerStrings.COURSES_CLOSEACTIVITY);
				
				versionProcess.closeDatabase();
				break;
			}
		}
	};
	
	private static final int DIALOGISNEED = 8;
	private static final int GAMEDIALOGISNEED = 9;
	private static final int MONRESUME = 5;
	
	/**
	 * Process-wide session used to publish the loaders and this object.
	 */
	private Session ss;
	/**
	 * Owner's handler; receives COURSES_CLOSEACTIVITY.
	 */
	private Handler mHandler;
	/**
	 * True from the start of an extraction until onResume; makes MONRESUME wait while
	 * CoursesActivity is paused.
	 */
	public boolean iszip = false;
	/**
	 * Last mode opened through MONRESUME, "read" or "game", replayed by onResume.
	 */
	private String model = "";

	// 构造函数
	public Mode_Selecte(ActivityManager mactivityManager,
			FileDownloader mloader,Handler handler, Context mContext, String courseId,
			String readfilename, Button mread, Button mgame, ProgressBar progressBar,
			TextView mTextView, AlertDialog mdlg, int gradeid,int termid, ImageView new_game2, ImageView new_study2) {
		// The downloader passed in becomes the game loader, so a game download already running is
		// seen by the busy check in readdownload.
		activityManager = mactivityManager;
		mHandler = handler;
		new_game = new_game2;
		new_study = new_study2;
		
		gameloader = mloader;

		// Both table objects share DatabaseUtil.dbHelper; versionProcess is closed whenever the
		// dialog is left.
		versionProcess = new VersionProcess(DatabaseUtil.dbHelper);
		nameValuePair = new ArrayList<NameValuePair>();		
		
		mcontext = mContext;
		mcourseId = courseId;
		mgradeid = gradeid + "";
		mtermid = termid + "";
		readbt = mread;
		tView = mTextView;
		gamebt = mgame;
		dlg = mdlg;
		mdownloadbar = progressBar;
		mreadfilename = readfilename;
		gameDataProcess = new GameDataProcess(DatabaseUtil.dbHelper);
		mgamedata = gameDataProcess.getgameid(gradeid + "", termid+"");
		Log.e("Mode_Selecte>>>>>>>>>>>>>>>>>>>>======", "<<<<<<<<<<<<<>>>>>>>>>>>>>"+gradeid+">>>>>>="+termid);
		Log.e("Mode_Selecte>>>>>>>>>>>>>>>>>>>>======", "<<<<<<<333333333>>>>>>>>"+mgamedata.getId()+">>>>>>="+mgamedata.getFolderName());
		
		// Runs before ss is assigned; nothing it reaches synchronously uses the session.
		Modeinit(gradeid, termid);
		ss = Session.getSession();
	}
	
	/**
	 * Clears both update flags and reloads the game entity from the stored grade and term strings.
	 * It then either checks local files offline or asks the service online; the int arguments
	 * reach only the game request.
	 */
	public void Modeinit(int gradeid, int termid) {
		studynew = false;
		gamenew = false;
		mgamedata = gameDataProcess.getgameid(mgradeid + "", mtermid + "");
		// 判断网络是否可用
		if(!NetWorkHelper.IsHaveInternet(mcontext)){
			// Offline, a missing package only greys its button; no marker logic runs.
			boolean exists = checkfile(readpath, mreadfilename);
			if(!exists)
				readbt.setBackgroundResource(R.drawable.study_model_button_false);
			gamefile();
		}else{
			ReadJson(mcourseId);
			gameJson(gradeid, termid);
			Loading();
		}
	}
	
	private void gamefile(){
		boolean exists = checkfile(gamepath, mgamedata.getFolderName());
		if(!exists){
			Log.e(TAG, "=========没有游戏===========");
			// Posted, because the game request thread calls this too.
			gamebt.post(new Runnable() {
				public void run() {
					gamebt.setBackgroundResource(R.drawable.game_model_button_false);
				}
			});
		}
	}

	// 点读模式
	public void Read_Mode(String courseId, String filename) {
		Log.e("--------------", "filename=" + filename);
		Log.e("--------------", "readpath=" + readpath);
		// Checks the given filename, not mreadfilename. When it is present, point-reading starts
		// through BookActivityService and the dialog closes; otherwise the course request is
		// repeated.
		boolean exists = checkfile(readpath, filename);
		if(exists){
			BookActivityService.startSerice(mcontext, mcourseId,mgamedata.getId());
			
			versionProcess.closeDatabase();
			dlg.dismiss();
		}
		else{
			if(!NetWorkHelper.IsHaveInternet(mcontext)){
				Toast_Util.ToastString(mcontext, "无法连接网络,请检查网络设置");
			}else{
				ReadJson(courseId);
				Loading();
			}
		}
	}

	/**
	 * Builds the service envelope: a random request ID, the function name and Data holding the
	 * course object as a JSON string, not a nested object. For course 12, Data is the text
	 * {"ID":"12"}.
	 */
	private void ReadJson(String courseId) {// 获取点读更新请求
		
		JSONObject jsonObject = new JSONObject();
		JSONObject data = new JSONObject();
		 try {
			jsonObject.put("ID", UUID.randomUUID().toString());
			jsonObject.put("Function", "AddCourseDownLoadTimes");
			data.put("ID", courseId);
			jsonObject.put("Data", data.toString());
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e("updatedownload", "error=="+e);
		}
		
		nameValuePair.clear();
		// 所有名称与值写入nameValuePair中
		nameValuePair.add(new BasicNameValuePair("Form", jsonObject.toString()));
		// The answer is handled on Readthread, which reports through downHandler.
		Readthread mt = new Readthread();
		mt.start();
		Log.e("updatedownload", "jsonString=="+jsonObject.toString());
	}

	// 游戏模式
	public void Game_Mode(int gradeid, int termid) {
		// Opens LevelActivity directly when the game folder named by mgamedata exists; an empty
		// folder name or a missing folder falls back to a GetGame request with the loading dialog.
		if(!NetWorkHelper.IsHaveInternet(mcontext)){
			Toast_Util.ToastString(mcontext, "无法连接网络,请检查网络设置");
		}else{
			Log.e("======Game_Mode=========", "mgamedata.getFolderName()<=>"+mgamedata);
			if(mgamedata.getFolderName() != null && !mgamedata.getFolderName().equals("")){
				boolean exists = checkfile(gamepath, mgamedata.getFolderName());
				if(exists){
					Intent intent = new Intent(mcontext, LevelActivity.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("game", mgamedata);
					intent.putExtras(bundle);
					intent.putExtra("courseid", mcourseId);
					mcontext.startActivity(intent);
					
					versionProcess.closeDatabase();
					dlg.dismiss();
				}else{
					gameJson(gradeid, termid);
					Loading();
				}
			}else{
				gameJson(gradeid, termid);
				Loading();
			}
		}
	}

	// 获取游戏更新请求
	public void gameJson(int gradeid, int termid) {
		// Data carries GradeID and TermID as numbers plus the app id, again serialized into a
		// string.
		if(!NetWorkHelper.IsHaveInternet(mcontext)){
			Toast_Util.ToastString(mcontext, "无法连接网络,请检查网络设置");
		}else{
			nameValuePair2 = new ArrayList<NameValuePair>();
			JSONObject jsonObject = new JSONObject();
			JSONObject jsonObject2 = new JSONObject();
			try {
				jsonObject2.put("Function", "GetGame");
				jsonObject2.put("ID", UUID.randomUUID().toString());
				jsonObject.put("GradeID", gradeid);
				jsonObject.put("TermID", termid);
				jsonObject.put("AppID", Configure.APPID);
				jsonObject2.put("Data", jsonObject.toString());
			} catch (JSONException e) {
				e.printStackTrace();
				Log.e("updatedownload", "ddddderror="+e);
			}
			Log.e("Mode_SelecteFFFFFFFFFFFFFFFF", "jsonObject="+jsonObject2.toString());
			nameValuePair2.clear();
			// 所有名称与值写入nameValuePair中
			nameValuePair2.add(new BasicNameValuePair("Form", jsonObject2.toString()));
			gamethread gt = new gamethread();
			gt.start();
		}
	}

	// 点读资源包下载
	public void readdownload() {
		// For a readurl ending in res/course12.zip, fileName is course12.zip and lastName is zip.
		// Without a dot, lastName is the whole URL, so downloadbar skips extraction.
		fileName = readurl.substring(readurl.lastIndexOf('/') + 1);
		lastName = readurl.substring(readurl.lastIndexOf('.') + 1);
		
		Log.e("Mode_Selecte========file.length()===========", "==========url==========="+readurl);
		boolean exists = checkfile(readpath, mreadfilename);
		// Checks in order: an existing package that is not newer opens via MONRESUME, a running
		// game download blocks this one, and three used slots in the shared counter block it too.
		if (exists && studynew == false) {
			Message mg = new Message();
			mg.what = MONRESUME;
			mg.getData().putString("model", "read");
			downHandler.sendMessage(mg);
		} else if (gameloader != null && !gameloader.isfinish) {
			Toast_Util.ToastString(mcontext, "游戏资源正在下载中,请稍后。");
		} else if (dtm.count_downlaod_thread >= 3) {
			Toast_Util.ToastString(mcontext, "当前下载数量过多,请稍后...");
		} else {
			// isConnectingdialog gets the DIALOGISNEED code; if it leaves isdownload false, this
			// call stops and the prompt's message re-enters with the prompt turned off.
			if (showinternetdialog) {
				NetWorkHelper.isdownload = false;
				NetWorkHelper.isConnectingdialog(mcontext, downHandler,DIALOGISNEED);
				if(!NetWorkHelper.isdownload){
					return;
				}
			}
			
			// Takes one shared slot; startdownlaod, resetdownload and the stop methods give it
			// back.
			if(dtm.count_downlaod_thread < 3){
				dtm.count_downlaod_thread++;
			}
			
			// Clears pause so downloadbar shows percentages again.
			ispause = false;
			// 检查sd卡是否可用
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				final File dir = new File(SDPATH + "/PointReading/resource/study");
				// 新建下载线程
				Log.e("Mode_Selecteddddddddddd","ddddddddddddd=="+mcontext);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// A loader is reused unless it is missing or finished with an MD5
							// mismatch; in both of those cases a new FileDownloader with 3 threads
							// is made.
							if (readloader == null) // 如果下载线程不存在，则创建下载线程
								readloader = new FileDownloader(mcontext, readurl, dir, 3);
							else if (readloader.isfinish && readmd5error) {
								readloader = new FileDownloader(mcontext, readurl, dir, 3);
							}
							// Published in the session under the course id plus "dailog_read".
							ss.put(mcourseId+"dailog_read", readloader);
							// Set before downloading starts because downloadbar uses it as part of
							// the bar maximum.
							filelength = readloader.getFileSize();
							Log.e("22222222", "22222222=="+filelength);
							readloader.download(new DownloadProgressListener() {
								@Override
								public void onDownloadSize(int size) {
									Message mg = new Message();
									mg.what = READDOWNLOADING;
									mg.getData().putInt("size", size);
									mg.getData().putInt("length", filelength);
									downHandler.sendMessage(mg);
								}
							});
						} catch (Exception e) {
							Log.e("下载失败","下载失败readurl:"+readurl);
							Log.e("下载失败", "下载失败" + e);
							Message ms = new Message();
							ms.what = ERROR;
							ms.getData().putString("error", "下载失败");
							downHandler.sendMessage(ms);
						}
					}
				}).start();
			} else {
				/*
				 * sd卡不可用
				 */
				Toast_Util.ToastString(mcontext, R.string.Have_no_access);
			}
		}
	}
	
	/**
	 * caller is only used in the log message. Callers pass "9999" after the network prompt and "重启" on
	 * a stall restart.
	 */
	public void gamedownload(String caller) {
		fileName2 = gameurl.substring(gameurl.lastIndexOf('/') + 1);
		lastName2 = gameurl.substring(gameurl.lastIndexOf('.') + 1);
		
		Log.e("Mode_Selecte===============222====<"+caller+">===" +dtm.count_downlaod_thread, lastName2+"===========444444444444444=========="+gameurl+"---44--"+fileName2);
		boolean exists = checkfile(gamepath, mgamedata.getFolderName());
		// An unfinished read loader blocks the game download, just as a game download blocks
		// reading. The rest mirrors readdownload with gamepath, the dailog_game key, size2 and
		// GAMEDIALOGISNEED.
		if (exists && gamenew == false) {
			Message mg = new Message();
			mg.what = MONRESUME;
			mg.getData().putString("model", "game");
			downHandler.sendMessage(mg);
		} else if (readloader != null && !readloader.isfinish) {
			Toast_Util.ToastString(mcontext, "点读资源正在下载中,请稍后。");
		} else if (dtm.count_downlaod_thread >= 3) {
			Toast_Util.ToastString(mcontext, "当前下载数量过多,请稍后...");
		} else {
			if (showinternetdialog) {
				NetWorkHelper.isdownload = false;
				NetWorkHelper.isConnectingdialog(mcontext, downHandler,GAMEDIALOGISNEED);
				if(!NetWorkHelper.isdownload){
					return;
				}
			}
			
			if(dtm.count_downlaod_thread < 3){
				Log.e("Mode_Selecte===下载线程佳佳===", "count_downlaod_threadcount_downlaod_thread==");
				dtm.count_downlaod_thread++;
			}
			
			
			ispause = false;
			// 检查sd卡是否可用
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				final File dir = new File(gamepath);
				Log.e("Mode_Selecte", "ddddddddddddd2222222=="+mcontext);
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Log.e("Mode_Selecte$$$$$$$$$$$$$$$$$$$$$$", "mcourseId==" + mcourseId);
							Log.e("Mode_Selecte呵呵呵呵呵呵呵呵呵而后", "gameloader==" + gameloader);
							if (gameloader == null) // 如果下载线程不存在，则创建下载线程
								gameloader = new FileDownloader(mcontext, gameurl, dir, 3);
							else if (gameloader.isfinish && gamemd5error) {
								gameloader = new FileDownloader(mcontext, gameurl, dir, 3);
							}
							Log.e("Mode_Selecte$$$$$$$$$$$$$$$$$$$$$$", "gameloader==" + gameloader);
							
							ss.put(mcourseId+"dailog_game", gameloader);
							filelength2 = gameloader.getFileSize();
							Log.e("Mode_Selecte22222222", "2222======2222=="+filelength2);
							gameloader.download(new DownloadProgressListener() {
								@Override
								public void onDownloadSize(int size) {
									Message mg = new Message();
									mg.what = GAMEDOWNLOADING;
									mg.getData().putInt("size2", size);
									Log.e("Mode_Selecte+++++", "++++游戏+size=="+size+"++++="+filelength2);
									downHandler.sendMessage(mg);
								}
							});
						} catch (Exception e) {
							Log.e("Mode_Selecte下载失败",gameurl+">>gameUrl下载失败2222"+e);
							Message ms = new Message();
							ms.what = ERROR;
							downHandler.sendMessage(ms);
						}
					}
				}).start();
			} else {
				/*
				 * sd卡不可用
				 */
				Toast_Util.ToastString(mcontext, R.string.Have_no_access);
			}

		}
	}
	
	public void onResume() {
		// Cleared first so the resent MONRESUME opens the mode instead of parking again.
		iszip = false;
		
		Message ms = new Message();
		ms.what = MONRESUME;
		ms.getData().putString("model", model);
		downHandler.sendMessage(ms);
	}
	
	
    /**
     * Counts consecutive progress updates whose total did not change; set to -30 after a restart.
     */
    private int No_data_change = 0;
    private int flow = 0;
    /**
     * Total of the previous update, compared with the current one.
     */
    private int flow2 = 0;
    //是否在暂停下载
	public boolean ispause = false;
    /**
     * Restarts only when exactly one package has progress; with both sizes nonzero or both zero,
     * nothing happens. The loader is stopped, and the matching download method runs again.
     */
    private void resetdownload(){
    	if(size > 0 && size2 == 0){
    		if(readloader != null){
    			// The slot is given back first, because readdownload takes one again.
    			if(dtm.count_downlaod_thread > 0){
    				dtm.count_downlaod_thread --;
    			}
    			Log.e(TAG, "======重启点读下载线程======");
	    		readloader.exit();
		    	readdownload();
    		}
    	}else
    	if(size2 > 0 && size == 0){
    		if(gameloader != null){
    			if(dtm.count_downlaod_thread > 0){
    				dtm.count_downlaod_thread --;
    			}
    			Log.e(TAG, "======重启游戏下载线程======");
    			gameloader.exit();
    			gamedownload("重启");
    		}
    	}
    }

	private void isClick(boolean click) {
	}

	// 下载进度条
	public void downloadbar() {
		// Called for every progress message. Both packages share one bar: the maximum is the sum
		// of the file lengths and the progress is the sum of the sizes.
		DecimalFormat df = new DecimalFormat("0.0"); // 取精度

		int max = filelength + filelength2; //获取文件大小
		int flow = size + size2;
		// 进度连续多次无变化时重启下载
		if(flow == flow2){
			No_data_change ++;
			if(No_data_change >= 10){
				resetdownload();
				No_data_change = -30;
			}
		}else{
			No_data_change = 0;
		}
		flow2 = flow;
		mdownloadbar.setMax(max); //设置进度条总值

		mdownloadbar.setProgress(flow);
		mdownloadbar.setVisibility(View.VISIBLE);
		tView.setVisibility(View.VISIBLE);
		
		// While paused, the percentage and the completion block are skipped.
		if(ispause == true){
			tView.setText("暂停下载...");
			return;
		}
		
		
		// Example: filelength 2,000,000, filelength2 0 and size 500,000 give 0.25, shown as 25.0%.
		float Progress = (float) flow/ max;

		// The label names the package whose size is nonzero; with both nonzero it reports an
		// update.
		if (size2 > 0 && size == 0) {
			tView.setText("正在下载游戏 " + df.format(100 * Progress) + "%");
		} else if (size > 0 && size2 == 0) {
			tView.setText("正在下载点读 " + df.format(100 * Progress) + "%");
		} else {
			tView.setText("正在下载更新 " + df.format(100 * Progress) + "%");
		}
		
		// Completion needs a nonzero bar at its maximum. Sizes, bar and pause are reset so later
		// messages skip this block, and the slot is given back before extraction starts.
		if(mdownloadbar.getProgress() == mdownloadbar.getMax()
				&& mdownloadbar.getProgress() != 0 
				&& mdownloadbar.getMax() != 0)
		{
			mdownloadbar.setVisibility(View.GONE);
			tView.setVisibility(View.GONE);
			isdownloadfinish = true;
			ispause = true;
			size = 0;	
			size2 = 0;
			mdownloadbar.setProgress(0);
			Log.e(TAG, "===========lastName="+lastName+"=========lastName2="+lastName2);
			startdownlaod();
			
			// filelength is zeroed first, so this block runs once per study download.
			if(lastName.equals("zip") && filelength > 0){
				filelength = 0;
				Toast_Util.ToastString(mcontext, "点读下载完成");
				Log.e("Mode_Selecte解压。。。。。。。。。。。。。", "解压点读。。。。。。。。。。。。。lastName="+lastName);
				File file = new File(SDPATH
						+ "/PointReading/resource/study/" + fileName);
				
				String md5 = null;
				try {
					md5 = Util.getFileMD5String(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				Log.e("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!11", "!!!!!study!!!!!!========"+md5);
				Log.e("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!11", "!!!!!studyupdateMD5!!!!!========"+studyupdateMD5);
				
				// On a match, the version is stored and extraction type 0 runs with downHandler.
				// On a mismatch, the download record for readurl is deleted and readmd5error makes
				// the next attempt use a new loader.
				if(Util.checkMD5(md5, studyupdateMD5)){
					Log.e("sssssssssssssssssssssssssssss", "studyVersion=" + studyVersion+"==mcourseId="+mcourseId);
					versionProcess.insertItem(mcourseId, studyVersion);
					iszip = true;
					ZipExtractorTask task = new ZipExtractorTask(activityManager,
							mcourseId, "", "", SDPATH
							+ "/PointReading/resource/study/" + fileName,
							SDPATH + "/PointReading/resource/study/", mcontext,
							true, 0,downHandler,readurl);
					ZipExtractorList zel = ZipExtractorList.getZipExtractorList();
					zel.startzip(task);
					lastName = "";
				}else{
					Toast_Util.ToastString(mcontext, "点读资源包数据不全,请重新下载。");
					Log.e("Mode_SelecteBBBBBBBBBBBBB++++++++++=====", "点读资源包数据不全,请重新下载。");
					readloader = null;
					fs.delete(readurl);
					readmd5error = true;
				}
				
			}
			if(lastName2.equals("zip") && filelength2 > 0){
				filelength2 = 0;
				// A non-empty prompt replaces the default completion toast.
				if (prompt.equals("")) {
					Toast_Util.ToastString(mcontext, "游戏下载完成");
				} else {
					Toast_Util.ToastString(mcontext, prompt);
				}
				Log.e("------#########################--000-----", "mgamedata="+mgamedata);
				Log.e("Mode_Selecte解压。。。。。。。。。。。。。", "解压游戏。。。。。。。。。。。。。");
				
				File file = new File(SDPATH
						+ "/PointReading/resource/game/" + fileName2);
				
				String md5 = null;
				try {
					md5 = Util.getFileMD5String(file);
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				Log.e("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!11", "!!!!!$$$$$!!!!!!!!!!!!!========"+md5);
				Log.e("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!11", "!!!!!gameupdateMD5!!!!!========"+gameupdateMD5);
				
				// A game match also reports the download count and extracts with type 1 and the
				// grade and term ids.
				if(Util.checkMD5(md5, gameupdateMD5)){
					versionProcess.insertItem(gameid, gameVersion);
					AddGameDownLoadTimes(gameid);
					iszip = true;
					ZipExtractorTask task = new ZipExtractorTask(activityManager,
							gameid, mgradeid,
							mtermid, SDPATH
							+ "/PointReading/resource/game/" + fileName2,
							SDPATH + "/PointReading/resource/game/", mcontext,
							true, 1,downHandler,gameurl);
					ZipExtractorList zel = ZipExtractorList.getZipExtractorList();
					zel.startzip(task);
					lastName2 = "";
				}else{
					Toast_Util.ToastString(mcontext, "游戏资源包数据不全,请重新下载。");
					Log.e("Mode_Selecteaaaaaaaaaaaaa++++++++++=====", "游戏资源包数据不全,请重新下载。");
					gameloader = null;
					fs.delete(gameurl);
					gamemd5error = true;
				}
			}
			// Runs on completion whatever the MD5 outcome.
			versionProcess.closeDatabase();
			dlg.dismiss();
		}
	}

	/**
	 * 从指定目录匹配是否存在指定文件，存在返回true，不存在返回false
	 * 
	 * @param url
	 * @param filename
	 * @return
	 */
	public static boolean checkfile(String url, String filename) {
		// Compares only the direct children of url, by exact name. A missing directory makes
		// listFiles return null, the loop throws, and the catch turns that into false; a null
		// filename also gives false.
		try {
			File file = new File(url);
			File[] files = file.listFiles();
			
			for (File f : files) {
				if (f.getName().equals(filename)) {
					return true;
				}
			}
		} catch (Exception e) {
			Log.e("mode_select---checkfile()", "bbbbbbbbbbbbbbbbbbbbb" + e);
		}
		
		return false;
	}

	private void Loading() {
		// Builds a new dialog on each call but shows it only while CoursesActivity.isfinish is set
		// and CoursesActivity is the running activity.
		String className = Util.getRunningActivityName(activityManager);// 当前组件名称
		dialog = new MyProgressDialog(mcontext, "加载中...");
		if (dialog != null && CoursesActivity.isfinish
				&& className.equals("CoursesActivity"))
			dialog.show();
		dialog.setCancelable(false);
	}

	private void disMissDialog() {
		// Called from the request threads as well as the handler, so any exception is logged
		// instead of ending the caller.
		try {
			String className = Util.getRunningActivityName(activityManager);// 当前组件名称
			if ((dialog != null) && dialog.isShowing()
					&& CoursesActivity.isfinish
					&& className.equals("CoursesActivity"))
				dialog.dismiss();
		} catch (Exception e) {
			Log.e("Mode_Selecte", "===========模式选择对话框关闭异常==================");
		}
	}

	public void gamedownload_stop(){
		// Pause is set first so the bar shows the pause text; the slot is released and the first
		// waiting download started only when the loader is still running.
		ispause = true;
		Log.e("Mode_Selecte", "==================*****************gameloader*=="+gameloader);
		if(gameloader != null && !gameloader.isFinish()){
			startdownlaod();
			gameloader.exit();
		}
	}
	public void readdownload_stop(){
		// Same sequence for the study loader.
		ispause = true;
		if(readloader != null && !readloader.isFinish()){
			startdownlaod();
			readloader.exit();
		}
	}
	
	/**
	 * Shared singleton: count_downlaod_thread limits running downloads to three, and mapnamelist
	 * orders the keys of waiting JsonOperation downloads.
	 */
	DownloadThreadManagement dtm = DownloadThreadManagement.getDownloadThreadManagement();
	
	private void startdownlaod(){
		// Gives back one slot without going below zero, then starts the first queued JsonOperation
		// with its study URL and removes it from the queue; a null entry stays in place.
		if(dtm.count_downlaod_thread > 0){
			dtm.count_downlaod_thread --;
		}
		
		Log.e("Mode_Selecte", "==================*****************@@@@@@*");
		// 启动等待队列中的第一个下载
		if(dtm.mapnamelist != null && dtm.mapnamelist.size() > 0){
			JsonOperation jst = (JsonOperation) dtm.get(dtm.mapnamelist.get(0));
			Log.e("Mode_Selecte", "==================" + jst);
			if(jst != null){
				jst.readdownload(jst.studyUrl);
				jst.isdownlaodwaiting = false;
				jst.ispause = false;
				dtm.remove(dtm.mapnamelist.get(0));
				Log.e("Mode_Selecte", "==================******************");
			}
		}
	}

	/**
	 * Set on an MD5 mismatch; makes the download thread build a new loader.
	 */
	public boolean gamemd5error = false;
	public boolean readmd5error = false;
	
	/**
	 * Download record store; delete is given the URL of a package that failed its MD5 check.
	 */
	FileService fs = new FileService(DatabaseUtil.dbHelper);
	
	public boolean isdownloadfinish = false;
	
	/**
	 * When non-empty, replaces the game completion toast.
	 */
	public String prompt = "";
	
	// 线程运行，获取点读更新结果解析
	private class Readthread extends Thread {

		@Override
		public void run() {
			// null or the timeout text only closes the loading dialog. Success with a URL sends
			// STARTREADDOWNLOAD whether or not the version is newer, and only a newer version also
			// sets studynew; no URL or a failed answer sends ISNEW with key read.
			String jsonString;
			try {
				jsonString = Http_Post.getPost(nameValuePair,
						Configure.ServiceUrl);
				Log.e("Mode_Selecte----------mmm-------", "downloadbackthreadjsonString=" + jsonString);
				
				// 返回结果等于空，直接return
				if (jsonString == null) {
					disMissDialog();
					return;
				} else if (jsonString.equals("操作超时")) {
					disMissDialog();
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(jsonString);
					
					if(jsonObject.getString("Success").equals("true")){
						
						JSONObject jsonObject2 = new JSONObject(
								jsonObject.getString("Data"));
						readurl = jsonObject2.getString("UpdateURL");
						studyVersion = jsonObject2.getString("Version");
						studyupdateMD5 = jsonObject2.getString("UpdateMD5");
						
						// A missing or empty local version makes VersionContrast return false,
						// leaving the missing-file check in the handler to mark the update.
						String localVersion = versionProcess.getVersionById(mcourseId);
						Log.d(TAG, "==studyVersion=="+studyVersion+"=======version2="+localVersion);
						if (readurl != null && !readurl.equals("")) {
							if(VersionContrast(studyVersion, localVersion)){
								studynew = true;
								Message mg = new Message();
								mg.what = Mode_Selecte.STARTREADDOWNLOAD;
								mg.getData().putString("readurl", readurl);
								downHandler.sendMessage(mg);
							}else{
								Message mg = new Message();
								mg.what = Mode_Selecte.STARTREADDOWNLOAD;
								mg.getData().putString("readurl", readurl);
								downHandler.sendMessage(mg);
							}
						}else {
							Message mg = new Message();
							mg.what = Mode_Selecte.ISNEW;
							mg.getData().putString("key", "read");
							downHandler.sendMessage(mg);
						}
					}else{
						Message mg = new Message();
						mg.what = Mode_Selecte.ISNEW;
						mg.getData().putString("key", "read");
						downHandler.sendMessage(mg);
					}
					
				} catch (Exception e) {
					disMissDialog();
					Log.e("Mode_Selecte------Readthread-----------", "ExceptionExceptionExceptionException="+e);
				}
			} catch (Exception e) {
				Log.e("-----------------", "eeeeeeee="+e);
				e.printStackTrace();
			}
			super.run();
		}
	}

	/** 获取游戏更新结果类 */
	private class gamethread extends Thread {

		@Override
		public void run() {
			// Same flow as Readthread, except that null, the timeout text and transport exceptions
			// also run gamefile, which greys the button when the folder is missing.
			String jsonString2;
			try {
				// 获取post请求返回结果
				jsonString2 = Http_Post.getPost(nameValuePair2,
						Configure.ServiceUrl);
				Log.e("Mode_Selecte---------222--------", "jsonString2=" + jsonString2);
				// 返回结果等于空，直接return
				if (jsonString2 == null) {
					disMissDialog();
					Log.e(TAG, "=====获取游戏信息失败=null=");
					gamefile();
					return;
				} else if (jsonString2.equals("操作超时")) {
					disMissDialog();
					gamefile();
					Log.e(TAG, "=====获取游戏信息失败=操作超时=");
					return;
				}
				try {
					JSONObject jsonObject = new JSONObject(jsonString2);
					// 从JsonObject对象中获取响应结果数据
					
					if(jsonObject.getString("Success").equals("true")){
						
						JSONObject jsonObject2 = new JSONObject(
								jsonObject.getString("Data"));
						gameurl = jsonObject2.getString("UpdateURL");
						gameVersion = jsonObject2.getString("Version");
						gameupdateMD5 = jsonObject2.getString("UpdateMD5");
						// Later steps use the server's id for the version lookup, download report
						// and entity reload.
						gameid = jsonObject2.getString("ID");
						
						String localVersion = versionProcess.getVersionById(gameid);
						Log.e("Mode_Selecteaaaaaaaaaaaaaaaaaaaaa", "------gameVersion=------" + gameVersion+"===version2="+localVersion);
						if (gameurl != null && !gameurl.equals("")) {
							if(VersionContrast(gameVersion, localVersion)){
								gamenew = true;
								Message mg = new Message();
								mg.what = Mode_Selecte.STARTGAMEDOWNLOAD;
								mg.getData().putString("gameurl", gameurl);
								downHandler.sendMessage(mg);
							}else{
								// When not newer, grade and term are taken from the answer;
								// Modeinit and the game extraction use them.
								mgradeid = jsonObject2.getString("GradeID");
								mtermid = jsonObject2.getString("TermID");
								
								Message mg = new Message();
								mg.what = Mode_Selecte.STARTGAMEDOWNLOAD;
								mg.getData().putString("gameurl", gameurl);
								downHandler.sendMessage(mg);
							}
						}else {
							Message mg = new Message();
							mg.what = Mode_Selecte.ISNEW;
							mg.getData().putString("key", "game");
							downHandler.sendMessage(mg);
						}
					}else{
						Message mg = new Message();
						mg.what = Mode_Selecte.ISNEW;
						mg.getData().putString("key", "game");
						downHandler.sendMessage(mg);
					}
					
				} catch (Exception e) {
					disMissDialog();
					Log.e("Mode_Selecte-------gamethread--------", "eeeegamethreadgamethreadgamethreadgamethreadeeee="+e);
				}
			} catch (Exception e) {
				Log.e("Mode_Selecte-------gamethread-------", "eeeeeeee="+e);
				disMissDialog();
				gamefile();
				e.printStackTrace();
			}
			super.run();
		}
	}

	// 比较版本号（去掉首字符后按点分各段的数值比较），newVersion 大于 oldVersion 返回true
	private boolean VersionContrast(String newVersion, String oldVersion) {
		// Drops the first character of both strings, so V1.2 is compared as 1.2. A null or empty
		// string throws inside the try and yields false.
		try{
			String newNumber = newVersion.substring(1, newVersion.length());
			String oldNumber = oldVersion.substring(1, oldVersion.length());
			if(Util.compareVersion(newNumber, oldNumber) > 0){
				return true;
			}
			else{
				return false;
			}
		}catch(Exception e){
			return false;
		}
	}

	public void AddGameDownLoadTimes(String GameID) {
		// Reports a completed game download with the same envelope as ReadJson; it clears and
		// reuses nameValuePair, the list Readthread posts.
		JSONObject jsonObject = new JSONObject();
		JSONObject data = new JSONObject();
		 try {
			jsonObject.put("ID", UUID.randomUUID().toString());
			jsonObject.put("Function", "AddGameDownLoadTimes");
			data.put("ID", GameID);
			jsonObject.put("Data", data.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		nameValuePair.clear();
		// 所有名称与值写入nameValuePair中
		nameValuePair.add(new BasicNameValuePair("Form", jsonObject.toString()));
		Log.e("AddGameDownLoadTimes", "jsonString=="+jsonObject.toString());
		AddGamethread mt = new AddGamethread();
		mt.start();
		Log.e("AddGameDownLoadTimes", "jsonString=="+jsonObject.toString());
	
	}
	
	// 线程运行，上报游戏下载次数
	private class AddGamethread extends Thread {

		@Override
		public void run() {
						
			// Posts and discards the answer; failures are only printed.
			try {
				Http_Post.getPost(nameValuePair,
						Configure.ServiceUrl);
			} catch (Exception e) {
				e.printStackTrace();
			}

			super.run();
		}

		
	} 

}
