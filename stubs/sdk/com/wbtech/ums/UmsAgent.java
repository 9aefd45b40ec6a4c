// Stand-in for the Cobub (UMS) analytics SDK: nothing is sent and no crash handler is installed;
// each call is kept in an in-memory list (readable with getRecords()) and logged.
package com.wbtech.ums;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Each call only appends a line to the list and logs it; the base URL and report policy are merely
 * quoted in records, while Cobub's agent posts data to that server.
 */
public class UmsAgent {

	private static final List<String> records = new ArrayList<String>();
	private static String baseURL;
	private static int reportPolicy;

	private static synchronized void record(String entry) {
		records.add(entry);
		Log.i("UmsAgent", entry);
	}

	public static void setBaseURL(String url) {
		baseURL = url;
	}

	public static void update(Context context) {
		record("update check (server " + baseURL + ")");
	}

	public static void onError(Context context) {
		record("error reporting on");
	}

	public static void setDefaultReportPolicy(Context context, int policy) {
		reportPolicy = policy;
	}

	public static void postClientData(Context context) {
		record("client data (server " + baseURL + ", policy " + reportPolicy + ")");
	}

	public static void onResume(Context context) {
		record("resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		record("pause " + context.getClass().getSimpleName());
	}

	public static void onEvent(Context context, String eventId) {
		record("event " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label, int count) {
		record("event " + eventId + " " + label + " x" + count);
	}

	public static synchronized List<String> getRecords() {
		return new ArrayList<String>(records);
	}
}
