/*
 * One global click throttle shared by every button in the app.
 */
package com.zalrino.books.util;

/**
 * 防止按钮被快速连续点击。
 */
public class ButtonUtil {
	private static long lastClickTime = 0;

	/**
	 * @param ms 间隔（毫秒）
	 * @return 距上一次被接受的点击不到 ms 毫秒时返回 true（这次点击应忽略）
	 */
	public static synchronized boolean isFastDoubleClick(int ms) {
		long time = System.currentTimeMillis();
		// A rejected click leaves lastClickTime unchanged: with ms 500, clicks at 1000, 1400 and
		// 1600 return false, true and false.
		if (time - lastClickTime < ms) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
