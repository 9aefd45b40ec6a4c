// Stand-in for the Sina Weibo SDK 2.x SSO handler: no Weibo app. authorize answers on the main thread,
// as the SSO screen's result would, with a Bundle (access_token, uid, expires_in) for an account
// made from the app key (kept in SharedPreferences, so stable per app key and device).
// authorizeCallBack delivers a result for this handler's request code while one is pending.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.Random;
import java.util.UUID;

public class SsoHandler {

	public static final int REQUEST_CODE_SSO_AUTH = 0x5B01;
	/**
	 * Always 30 days (2,592,000 s); the SDK takes the expiry from the server's answer.
	 */
	private static final String EXPIRES_IN = "2592000";

	private final WeiboAuth weiboAuth;
	private final SharedPreferences prefs;
	private WeiboAuthListener pending;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		this.weiboAuth = weiboAuth;
		prefs = activity.getApplicationContext().getSharedPreferences("weibo_sso", Context.MODE_PRIVATE);
	}

	public void authorize(WeiboAuthListener listener) {
		pending = listener;
		// The SDK opens the Weibo client's SSO screen or a web login; here success is always
		// posted to the main looper, with no user step.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				authorizeCallBack(REQUEST_CODE_SSO_AUTH, Activity.RESULT_OK, null);
			}
		});
	}

	/** RESULT_CANCELED answers onCancel; otherwise onComplete with the intent's extras, or the account's. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_SSO_AUTH || pending == null) {
			return;
		}
		WeiboAuthListener listener = pending;
		pending = null;
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onCancel();
		} else if (data != null && data.getExtras() != null) {
			listener.onComplete(data.getExtras());
		} else {
			listener.onComplete(account());
		}
	}

	private Bundle account() {
		String key = weiboAuth.getAppKey();
		if (!prefs.contains("uid_" + key)) {
			prefs.edit()
					.putString("uid_" + key, String.valueOf(1000000000L + new Random().nextInt(1000000000)))
					.putString("token_" + key, UUID.randomUUID().toString().replace("-", ""))
					.commit();
		}
		Bundle values = new Bundle();
		values.putString("access_token", prefs.getString("token_" + key, null));
		values.putString("uid", prefs.getString("uid_" + key, null));
		values.putString("expires_in", EXPIRES_IN);
		return values;
	}
}
