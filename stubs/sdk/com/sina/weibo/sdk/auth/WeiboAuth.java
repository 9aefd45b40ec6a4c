// Stand-in for the Sina Weibo SDK 2.x: the app's authorization settings; only the app key is used
// (SsoHandler makes one account per app key).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	private final String appKey;

	/**
	 * Context, redirect URL and scope are dropped here; the SDK's WeiboAuth keeps them for its
	 * authorization request.
	 */
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
	}

	public String getAppKey() {
		return appKey;
	}
}
