// Stand-in for the Sina Weibo SDK 2.x: result callback of AsyncWeiboRunner.requestAsync.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
