/*
 * Extracts a downloaded zip archive on a background thread into an output directory while a
 * horizontal ProgressDialog shows progress, then records the result as a textbook or a digital
 * game. unzip first publishes the total uncompressed size as a two-value update that sets the
 * bar's maximum. Each write through ProgressReportingOutputStream then publishes the running byte
 * total. onPostExecute deletes the archive and its download record, dismisses the dialog, updates
 * the course and game tables and sends a what=5 message to zipHandler. zipfilename is set during
 * extraction and names what was installed.
 */
package com.zalrino.books.util;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;

import com.zalrino.books.activitys.CoursesActivity;
import com.zalrino.books.adapter.CoursesAdapter;
import com.zalrino.books.dao.CourseInfoProcess;
import com.zalrino.books.dao.GameDataProcess;
import com.zalrino.books.download.FileService;
import com.umeng.analytics.MobclickAgent;
import com.wbtech.ums.UmsAgent;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

/**
 * 异步方式解压缩大文件
 */
public class ZipExtractorTask extends AsyncTask<Void, Integer, Long> {

	private final String TAG = ZipExtractorTask.class.getSimpleName();

	private final File mInput, mOutput;
	public ProgressDialog mDialog;// 解压进度条对话框
	private boolean mReplaceAll;
	private CourseInfoProcess courseInfoProcess;// 数据库操作
	private GameDataProcess gamedataprocess;// 数字游戏数据库操作
	/**
	 * Cumulative bytes written across every entry, never reset, so the bar measures the whole
	 * archive rather than one file.
	 */
	private int mProgress = 0;

	private Context mContext;
	private String courseid = "", mgradeid = "", mtermid = "";
	private int pattern = 0;
	private String zipfilename = "";
	private Handler zipHandler;
	public boolean isshow = false;// 记录进度条是否在显示中
	public boolean iszip=false;//记录是否在解压状态中，true=在解压中，false=解压完成或停止
	ActivityManager activityManager;
	private String mpath = "";// 文件路径
	/**
	 * Total uncompressed size taken from the first two-value progress update; zero until that
	 * update arrives.
	 */
	int max = 0;

	/**
	 * @param in
	 *            解压目标文件
	 * @param out
	 *            文件输出路径
	 * @param context
	 *            进度条对话框所用的上下文
	 */
	public ZipExtractorTask(ActivityManager activityManager, String courseid,String gradeid,String termid,
			String in, String out, Context context, boolean replaceAll,
			int pattern,  Handler zipHandler,String path) {
		// Set at construction and cleared only at the end of onPostExecute.
		this.iszip=true;
		this.activityManager = activityManager;
		this.courseid = courseid;
		this.mgradeid = gradeid;
		this.mtermid = termid;
		this.pattern = pattern;
		this.mpath=path;
		String dirstr = "";
		this.zipHandler = zipHandler;
		
        try {
			// Encodes out as ISO-8859-1 bytes and decodes them as GB2312; if that throws, dirstr
			// stays empty and mOutput is built from it.
			dirstr = new String(out.getBytes("8859_1"), "GB2312");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
        Log.e("解压文件", "解压路径==="+in+"==文件输出路径=="+out);
		mInput = new File(in);
		mOutput = new File(dirstr);
		Log.e("解压文件￥￥￥￥￥￥￥￥￥￥￥￥", "解压路context==="+context+"==activity=="+CoursesAdapter.getContext());
		// The adapter's context is preferred, and the constructor argument is used only when that
		// is null.
		mContext = CoursesAdapter.getContext();
		if (mContext == null) {
			mContext = context;
		}
			try {
				// A dialog is created only while CoursesActivity.isfinish is true, otherwise the
				// task runs with no visible progress; if the block throws, creation is tried once
				// more in the catch.
				if (CoursesActivity.isfinish) {
					if (mDialog == null) {
						mDialog = new ProgressDialog(mContext);
					}
				}else {
					mDialog=null;
				}
			} catch (Exception e) {
				if (mDialog == null) {
					mDialog = new ProgressDialog(mContext);
				}
			}
			
		mReplaceAll = replaceAll;
	}

	// 执行一个异步后台程序
	@Override
	protected Long doInBackground(Void... params) {
		return unzip();
	}

	@Override
	/** 异步解压结束 */
	protected void onPostExecute(Long result) {
		// The archive and its download record are removed whatever unzip returned. A book or
		// game whose extraction failed (-1) is neither opened nor marked installed.
		mInput.delete();
		FileService fs = new FileService(DatabaseUtil.dbHelper);
		String activity = Util.getRunningActivityName(activityManager);
		// Removes the download record keyed by the same path passed in at construction.
		fs.delete(mpath);
		
		Message msg = new Message();
		// One message code serves both the APK case and a successful book or game install; the
		// bundle's keys tell them apart.
		msg.what = 5;

		try {
			if (this.pattern == -1) {// 压缩包是下载的APK
				Dialogdismiss(activity);
				if (zipHandler != null) {
					msg.getData().putString("apkname", zipfilename);
					zipHandler.sendMessage(msg);
				}

			} else if (result < 0) {// 课本或游戏解压失败
				Dialogdismiss(activity);
			} else {// 压缩包是下载的非APK
				Dialogdismiss(activity);
				

				courseInfoProcess = new CourseInfoProcess(DatabaseUtil.dbHelper);
				gamedataprocess = new GameDataProcess(DatabaseUtil.dbHelper);
				// 更新页数到CourseInfo表中
				String url = mOutput+"/"+zipfilename;
				int pageNum = Util.getFileNum(url);

				if (this.pattern == 0) {// 0为电子课本
					courseInfoProcess.updateFileName(courseid, zipfilename);// 更新目录文件名
					msg.getData().putString("model", "read");
					MobclickAgent.onEvent(mContext, "study_download",
							zipfilename);
					UmsAgent.onEvent(mContext, "study_download",
							zipfilename, 1);
					
					int firstPage = Util.GetFirstPageNumFromFile(url);
					
					courseInfoProcess.updateFirstPage(courseid, firstPage);
				} else {// 数字游戏
					msg.getData().putString("model", "game");
					MobclickAgent.onEvent(mContext, "game_download",
							zipfilename);
					UmsAgent.onEvent(mContext, "game_download", zipfilename, 1);
					// 更新数字游戏信息到数据库表中
					gamedataprocess.insert(courseid, zipfilename, mgradeid,
							mtermid,mpath);
				}
				// Runs for both books and games; state 1 marks the course as installed.
				courseInfoProcess.updatePageNum(courseid, pageNum);
				courseInfoProcess.updateState(courseid, 1);

				if (zipHandler != null) {
					// The message goes out only while CoursesActivity is running and flagged, so
					// elsewhere the tables change without notifying the handler.
					if (CoursesActivity.isfinish&&activity.equals("CoursesActivity")) {
						zipHandler.sendMessage(msg);
					}
				}

			}
		} catch (Exception e) {
		}
		// Reached even when the block above threw, since every exception there is swallowed.
		iszip=false;
		if (isCancelled()) {
		}
	}

	/**
	 * An empty activity name dismisses any showing dialog; any other name dismisses it only when
	 * CoursesActivity is in front, so the dialog can stay up otherwise. isshow is cleared only on
	 * an actual dismiss.
	 */
	private void Dialogdismiss(String activity) {

		try {
			if (activity.equals("")) {
				if (mDialog != null) {
					if (mDialog.isShowing()) {
						mDialog.dismiss();
						isshow = false;
					}
				}
			} else {
				if (mDialog != null) {
					if (mDialog.isShowing()) {
						if (CoursesActivity.isfinish
								&& activity.equals("CoursesActivity")) {
							mDialog.dismiss();
							isshow = false;
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	// 执行异步进度条
	@Override
	protected void onPreExecute() throws WindowManager.BadTokenException {
			InitDialog();
	}


	/**
	 * Lets a caller attach a dialog with a fresh context, e.g. when the constructor left mDialog
	 * null, and show it again.
	 */
	public void ShowDialog(Context context){
		if (mDialog == null) {
			mDialog = new ProgressDialog(context);
		}
		InitDialog();
	}
	
	private void InitDialog() {
		Log.e("解压文件", "~~~~~~~~~~~~~~onPreExecute~~~~~~~~~~~~~~~~~.="
				+ mDialog+ "=");
		isshow=true;
		try {
			if (mDialog != null) {
				Log.e("解压文件", "请稍后,正在安装资源...=");
				mDialog.setTitle("请稍后,正在安装资源...");
				mDialog.setCanceledOnTouchOutside(false);
				// Back and outside touches cannot cancel, so the listener below fires only when
				// cancel() is called on the dialog itself.
				mDialog.setCancelable(false);
				mDialog.setMessage(mInput.getName());
				mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				
				mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

					@Override
					public void onCancel(DialogInterface dialog) {
						// Once cancelled, AsyncTask skips onPostExecute, so the archive is kept
						// and iszip stays true.
						cancel(true);
					}
				});
				mDialog.show();
				Log.e("解压文件", "请##################S=");

			}
		} catch (Exception e) {
			Log.e("解压文件", "请####解压对话框显示失败#####S=");
		}
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void onProgressUpdate(Integer... values) {
		// Two values set the maximum, one value sets progress: publishProgress(0, 5000000) sets
		// max to 5000000, then publishProgress(8192) shows 8192 of it.
		if (values.length > 1) {
			max = values[1];
		} else {
			if (mDialog != null) {
				// 设定值,以百分比显示
				mDialog.setMax(max);
				mDialog.setProgress(values[0]);
			}
		}
	}

	/**
	 * 解压方法
	 * 
	 * @return 解压后的实际文件大小，解压失败时为 -1
	 */
	@SuppressWarnings({ "unchecked", "resource" })
	private long unzip() {
		// Returns the sum of bytes copied, or -1 after a ZipException or IOException; files
		// already written before the failure stay on disk.
		long extractedSize = 0L;
		Enumeration entries;
		ZipFile zip = null;
		try {
			zip = new ZipFile(mInput);
			long uncompressedSize = getOriginalSize(zip);
			publishProgress(0, (int) uncompressedSize);
			for (entries = zip.entries(); entries.hasMoreElements();) {
				ZipEntry entry = (ZipEntry) entries.nextElement();
				if (entry.isDirectory()) {
					continue;
				}
				isshow = true;
				// Takes the text before the first '/'; for a name without one, indexOf gives -1,
				// substring throws and the whole name is used, e.g. "math3/p1.jpg" gives "math3"
				// and "readme.txt" stays "readme.txt".
				try {
					zipfilename = entry.getName().substring(0,
							entry.getName().indexOf('/'));
				} catch (Exception e) {
					zipfilename = entry.getName();
				}

				File destination = new File(mOutput, entry.getName());
				// 跳过解压后会落在输出目录之外的条目
				if (!destination.getCanonicalPath().startsWith(
						mOutput.getCanonicalPath() + File.separator)) {
					continue;
				}
				if (!destination.getParentFile().exists()) {
					destination.getParentFile().mkdirs();
				}
				if (destination.exists() && (mContext != null)) {
				}

				ProgressReportingOutputStream outStream = new ProgressReportingOutputStream(
						destination);
				extractedSize += copy(zip.getInputStream(entry), outStream);
				// copy has already closed this stream through its buffered wrapper, and closing a
				// FileOutputStream again does nothing.
				outStream.close();
			}
		} catch (ZipException ze) {
			ze.printStackTrace();
			extractedSize = -1;
		} catch (IOException e) {
			e.printStackTrace();
			extractedSize = -1;
		} finally {
			if (zip != null) {
				try {
					zip.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return extractedSize;
	}

	/** 返回压缩文件在解压之后的大小 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private long getOriginalSize(ZipFile file) {
		Enumeration entries = file.entries();
		long originalSize = 0;
		while (entries.hasMoreElements()) {
			ZipEntry entry = (ZipEntry) entries.nextElement();
			// getSize returns -1 when the size is unknown; such entries add nothing, so progress
			// can run past max.
			if (entry.getSize() >= 0) {
				originalSize += entry.getSize();
			}
		}
		return originalSize;
	}

	/** 解压文件复制 */
	private int copy(InputStream input, OutputStream output) throws IOException {
		// Counts bytes for a single entry as an int; on an IOException both streams are closed and
		// the exception is rethrown to unzip.
		byte[] bufferOutput = new byte[8192];
		BufferedInputStream in = new BufferedInputStream(input, 8192);
		BufferedOutputStream out = new BufferedOutputStream(output, 8192);
		int count = 0, n = 0;
		try {
			while ((n = in.read(bufferOutput, 0, 8192)) != -1) {
				out.write(bufferOutput, 0, n);
				count += n;
			}
			out.flush();
		} catch (IOException ioe) {
			ioe.printStackTrace();
			throw ioe;
		} finally {
			try {
				out.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
			try {
				in.close();
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
		return count;
	}

	/** 进度显示实现类 */
	private final class ProgressReportingOutputStream extends FileOutputStream {

		public ProgressReportingOutputStream(File file)
				throws FileNotFoundException {
			super(file);
		}

		@Override
		public void write(byte[] buffer, int byteOffset, int byteCount)
				throws IOException {
			// Called by the BufferedOutputStream in chunks of up to 8192 bytes, so the bar
			// advances once per chunk rather than per byte.
			super.write(buffer, byteOffset, byteCount);
			mProgress += byteCount;
			publishProgress(mProgress);
		}
	}
}
