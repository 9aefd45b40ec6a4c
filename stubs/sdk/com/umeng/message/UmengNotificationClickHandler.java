// Stand-in for the Umeng push SDK's notification click handler: after_open "go_custom" goes to
// dealWithCustomAction, any other action opens the app.
package com.umeng.message;

import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

public class UmengNotificationClickHandler {

	public void handleMessage(Context context, UMessage msg) {
		UTrack.getInstance(context).trackMsgClick(msg);
		if ("go_custom".equals(msg.after_open)) {
			dealWithCustomAction(context, msg);
		} else {
			launchApp(context, msg);
		}
	}

	public void launchApp(Context context, UMessage msg) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	public void dealWithCustomAction(Context context, UMessage msg) {
		launchApp(context, msg);
	}
}
