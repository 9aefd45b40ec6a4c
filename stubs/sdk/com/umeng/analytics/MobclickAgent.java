// Stand-in for the Umeng analytics SDK: nothing is sent; events and page starts/ends are kept in an
// in-memory list (readable with getRecords()) and logged.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class MobclickAgent {

	private static final List<String> records = new ArrayList<String>();

	private static synchronized void record(String entry) {
		records.add(entry);
		Log.i("MobclickAgent", entry);
	}

	public static void onEvent(Context context, String eventId) {
		record("event " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		record("event " + eventId + " " + label);
	}

	public static void onResume(Context context) {
		record("resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		record("pause " + context.getClass().getSimpleName());
	}

	public static synchronized List<String> getRecords() {
		return new ArrayList<String>(records);
	}
}
