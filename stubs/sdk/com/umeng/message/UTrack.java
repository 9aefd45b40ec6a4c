// Stand-in for the Umeng push SDK's click tracker: keeps the clicked messages in memory and logs them.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import java.util.ArrayList;
import java.util.List;

public class UTrack {

	private static UTrack instance;
	private final List<UMessage> clicks = new ArrayList<UMessage>();

	public static synchronized UTrack getInstance(Context context) {
		if (instance == null) {
			instance = new UTrack();
		}
		return instance;
	}

	public synchronized void trackMsgClick(UMessage msg) {
		clicks.add(msg);
		Log.i("UTrack", "click tracked: " + msg);
	}

	public synchronized List<UMessage> getTrackedClicks() {
		return new ArrayList<UMessage>(clicks);
	}
}
