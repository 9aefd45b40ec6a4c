/*
 * Shows short toasts from any thread. A call made off the main thread is reposted to the main
 * looper, where the same method runs again and passes the thread check.
 */
package com.zalrino.books.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 短时提示，可从任意线程调用（工作线程的提示转到主线程显示）；空文本显示为空提示
 */
public class Toast_Util {

	public static void ToastString(final Context context, final String text) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					ToastString(context, text);
				}
			});
			return;
		}
		Toast.makeText(context, text == null ? "" : text, Toast.LENGTH_SHORT).show();
	}

	public static void ToastString(Context context, int resId) {
		// The string is resolved on the calling thread before any repost to the main thread.
		ToastString(context, context.getString(resId));
	}
}
