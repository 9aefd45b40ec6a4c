/*
 * Turns on StrictMode detection only when the application info carries the debuggable flag.
 * Violations are only logged, and other builds skip both policies.
 */
package com.zalrino.books.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.StrictMode;

/**
 * 可调试的安装包打开 StrictMode，把主线程的磁盘/网络操作和泄漏写到日志。
 */
public class StrictModeWrapper {
	public static void init(Context context) {
		if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
			// The thread policy applies only to the thread that calls init, so init must run on
			// the main thread for main-thread disk and network checks to take effect.
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectAll().penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectAll().penaltyLog().build());
		}
	}
}
