// Stand-in for the QQ (Tencent open) SDK: no QQ app and no network. login answers for an account made
// from the app id (openid kept in SharedPreferences, so stable per app id and device) with a fresh
// access token; shareToQzone answers {"ret":0}. Answers come on the main thread.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class Tencent {

	private static final Map<String, Tencent> instances = new HashMap<String, Tencent>();

	private final String appId;
	private final SharedPreferences prefs;
	private String accessToken;

	private Tencent(String appId, Context context) {
		this.appId = appId;
		prefs = context.getApplicationContext().getSharedPreferences("tencent_qq", Context.MODE_PRIVATE);
	}

	public static synchronized Tencent createInstance(String appId, Context context) {
		Tencent tencent = instances.get(appId);
		if (tencent == null) {
			tencent = new Tencent(appId, context);
			instances.put(appId, tencent);
		}
		return tencent;
	}

	public boolean isSessionValid() {
		// No expiry here: any token that is set counts as valid, unlike the QQ SDK's expiring
		// session.
		return accessToken != null;
	}

	/**
	 * activity and scope are ignored; no QQ screen appears, so onError and onCancel never come,
	 * and the answer lacks the SDK's expires_in.
	 */
	public void login(Activity activity, String scope, final IUiListener listener) {
		String key = "openid_" + appId;
		if (!prefs.contains(key)) {
			prefs.edit().putString(key, newId()).commit();
		}
		accessToken = newId();
		final JSONObject values = new JSONObject();
		try {
			values.put("ret", 0);
			values.put("openid", prefs.getString(key, null));
			values.put("access_token", accessToken);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		answer(listener, values);
	}

	public void logout(Context context) {
		accessToken = null;
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		Log.i("Tencent", "Qzone share: " + params.getString("title") + " " + params.getStringArrayList("imageUrl"));
		JSONObject values = new JSONObject();
		try {
			values.put("ret", 0);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		answer(listener, values);
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "").toUpperCase();
	}

	private static void answer(final IUiListener listener, final JSONObject values) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}
}
