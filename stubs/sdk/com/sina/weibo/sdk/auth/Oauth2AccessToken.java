// Stand-in for the Sina Weibo SDK 2.x access token: read from a Bundle or JSON text with the keys
// access_token, uid and expires_in (seconds from now).
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Oauth2AccessToken {

	private String token;
	private long expiresTime;

	private Oauth2AccessToken(String token, String expiresIn) {
		this.token = token;
		if (!TextUtils.isEmpty(expiresIn)) {
			expiresTime = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000L;
		}
	}

	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		// Only the token and expiry are read; the SDK's token also keeps the uid and refresh
		// token.
		return new Oauth2AccessToken(values.getString("access_token"), values.getString("expires_in"));
	}

	/** Null when the text is not a JSON object. */
	public static Oauth2AccessToken parseAccessToken(String json) {
		try {
			JSONObject object = new JSONObject(json);
			return new Oauth2AccessToken(object.optString("access_token", null), object.optString("expires_in", null));
		} catch (JSONException e) {
			return null;
		}
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && System.currentTimeMillis() < expiresTime;
	}

	public String getToken() {
		return token;
	}

	public long getExpiresTime() {
		return expiresTime;
	}
}
