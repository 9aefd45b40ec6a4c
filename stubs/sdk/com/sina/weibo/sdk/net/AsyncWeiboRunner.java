// Stand-in for the Sina Weibo SDK 2.x request runner: no network. On a background thread it answers
// statuses/upload with the new status built from the posted parameters (without a picture it is refused, as
// Weibo refuses it); any other API gets onWeiboException.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

import org.json.JSONException;
import org.json.JSONStringer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AsyncWeiboRunner {

	public static void requestAsync(final String url, final WeiboParameters params, final String httpMethod,
			final RequestListener listener) {
		new Thread() {
			@Override
			public void run() {
				if (!url.contains("statuses/upload")) {
					listener.onWeiboException(new WeiboException("no answer for " + httpMethod + " " + url));
					return;
				}
				if (params.get("pic") == null) {
					listener.onWeiboException(new WeiboException("miss required parameter (pic)"));
					return;
				}
				try {
					String createdAt = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
					// Holds only created_at and text, not the full status (id, user and more) that
					// Weibo returns.
					listener.onComplete(new JSONStringer().object()
							.key("created_at").value(createdAt)
							.key("text").value(params.get("status"))
							.endObject().toString());
				} catch (JSONException e) {
					listener.onWeiboException(new WeiboException(e.getMessage()));
				}
			}
		}.start();
	}
}
