// Stand-in for the Sina Weibo SDK 2.x: the parameters of an API request (text or picture values).
package com.sina.weibo.sdk.net;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

public class WeiboParameters {

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public void put(String key, String value) {
		values.put(key, value);
	}

	public void put(String key, Bitmap value) {
		values.put(key, value);
	}

	Object get(String key) {
		return values.get(key);
	}
}
