/*
 * Replaces the process-wide uncaught-exception handler with a singleton that writes a crash report
 * to external storage and then passes the same exception on to whichever handler was installed
 * before it. init must run once, with a context, before any crash is handled, because the report
 * reads the package name from that context.
 */
package com.zalrino.books.application;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 未捕获异常处理：把崩溃信息写到 SD卡/PointReading/crash/ 下的文件，再交给系统原来的处理器。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashHandler";
	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	/**
	 * Lazily creates the one instance; synchronized so two threads cannot each create one.
	 */
	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		// The previous handler is kept so the crash still reaches it after the report is written.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// The report is saved before delegating, because the handler it passes to may end the
		// process.
		saveCrashInfo(thread, ex);
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo(Thread thread, Throwable ex) {
		StringWriter writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		// The report is built in memory first: package, device and thread lines, then the full
		// stack trace with its causes.
		printWriter.println("package: " + context.getPackageName());
		printWriter.println("device: " + Build.MANUFACTURER + " " + Build.MODEL
				+ ", Android " + Build.VERSION.RELEASE);
		printWriter.println("thread: " + thread.getName());
		ex.printStackTrace(printWriter);
		printWriter.close();
		// Locale.US keeps the digits in the file name ASCII whatever the device locale is.
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.US).format(new Date());
		try {
			File dir = new File(Environment.getExternalStorageDirectory(), "PointReading/crash");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(new File(dir, "crash-" + time + ".log"));
			fos.write(writer.toString().getBytes("UTF-8"));
			fos.close();
		} catch (Exception e) {
			Log.e(TAG, "saving the crash log failed", e);
		}
	}
}
