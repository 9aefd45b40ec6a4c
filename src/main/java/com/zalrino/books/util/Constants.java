package com.zalrino.books.util;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

/**
 * 新浪微博授权的共享状态（登录和分享共用）。
 */
public class Constants {

	/** 微博授权得到的令牌 */
	public static Oauth2AccessToken mAccessToken;
	/** 进行中的 SSO 授权，授权结果由 BaseActivity.onActivityResult 转交 */
	public static SsoHandler mSsoHandler;
}
