/*
 * Posts a fixed status text with the saved screenshot to Weibo's statuses/upload endpoint.
 * startShare reloads the screenshot each time. Without an access token in Constants, and with a
 * network connection, it starts SSO authorization, and AuthListener calls startShare again once a
 * token parses. With a token, it shows a progress dialog and posts asynchronously, and mListener
 * closes the dialog, shows the outcome and recycles the image. fetchTokenAsync is another route:
 * it exchanges an authorization code for a token and then shares. The token and SsoHandler are
 * static on Constants, so every instance shares them.
 */
package com.zalrino.books.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.zalrino.books.util.Constants;
import com.zalrino.books.util.NetWorkHelper;
import com.zalrino.books.util.Toast_Util;
import com.zalrino.books.widgets.MyProgressDialog;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.LogUtil;
import com.umeng.analytics.MobclickAgent;
import com.wbtech.ums.UmsAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

public class SinaShare {
	
	private final String TAG="SinaShare==>";
	/**
	 * Static, so the most recently constructed SinaShare sets the context that all callbacks use.
	 */
	private static Context mcontext;
	private WeiboAuth mWeiboAuth;
	private MyProgressDialog dialog;
	private Bitmap screenshot = null;
	public SinaShare(Context context){
		mcontext = context;
	}
	
	private void Loading() {
		dialog = new MyProgressDialog(mcontext, "分享中...");
		dialog.show();
		dialog.setCancelable(false);
	}

	private void disMissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	//新浪微博分享
	public void startShare(){

		// Re-read from disk on every call, since the listeners recycle it after each post.
		// getbitmap yields null if no file has been saved.
		screenshot = ScreenShot.getbitmap();
		if (Constants.mAccessToken == null) {
			if (NetWorkHelper.IsHaveInternet(mcontext)){
				mWeiboAuth = new WeiboAuth(mcontext, "YOUR_WEIBO_APP_KEY",
						"http://open.weibo.com/apps/YOUR_WEIBO_APP_KEY/info/advanced",
						"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
				// The SsoHandler is kept statically on Constants rather than on this instance.
				Constants.mSsoHandler  = new SsoHandler((Activity) mcontext, mWeiboAuth);
				// The authorization result arrives in AuthListener, which restarts the share on
				// success.
				Constants.mSsoHandler.authorize(new SinaShare.AuthListener());
			}else{
				// Without a network connection, no dialog is shown and nothing is sent.
				Toast_Util.ToastString(mcontext, "无法连接到网络，请检查网络配置");
			}
		}else{
			Loading();
			WeiboParameters wbparams = new WeiboParameters();
			wbparams.put("access_token", Constants.mAccessToken.getToken());
			wbparams.put("status", "点读宝：口袋中的同步教材~随时随地创建语境，寓教于乐轻松学英语~http://a.app.qq.com/o/simple.jsp?pkgname=com.zalrino.books");
			wbparams.put("visible", "0");
			wbparams.put("list_id", "");
			wbparams.put("pic",screenshot);
			wbparams.put("lat", "0.0");
			wbparams.put("long", "0.0");
			wbparams.put("annotations", "");
			AsyncWeiboRunner.requestAsync("https://api.weibo.com/2/statuses/upload.json",wbparams, "POST", mListener);
		}
	}

	private RequestListener mListener = new RequestListener() {
		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				disMissDialog();
				// Success is judged only by the response starting with a created_at field. Any
				// other non-empty body counts as failure and is logged.
				if (response.startsWith("{\"created_at\"")) {
					Toast_Util.ToastString(mcontext,"发送微博成功");
					MobclickAgent.onEvent(mcontext, "sina_share");
					UmsAgent.onEvent(mcontext, "sina_share");
				} else {
					Log.e("11111111111111111", "!!!!!!!!="+response);
					Toast_Util.ToastString(mcontext,"发送微博失败");
				}
				
				// The screenshot is recycled after success or failure, and the next share loads a
				// fresh copy.
				if (null != screenshot && !screenshot.isRecycled()) {
					screenshot.recycle();
					screenshot = null;
				}
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Log.e("SinaShare****************************888",
					e.getMessage() + "--------");
			disMissDialog();
			Toast_Util.ToastString(mcontext,"发送微博失败");
			if (null != screenshot && !screenshot.isRecycled()) {
				screenshot.recycle();
				screenshot = null;
			}
		}
	};
	
	/**
	 * 登录授权的回调接口，授权成功后继续分享
	 */
	class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			if (values != null) {
				String code = values.getString("code");
				// 从 Bundle 中解析 Token
				Constants.mAccessToken = Oauth2AccessToken.parseAccessToken(values);
				if (Constants.mAccessToken != null) {
					startShare();
				}
				if (TextUtils.isEmpty(code)) {
				}
			}
		}

		/**
		 * No dialog has been shown during authorization, so cancelling needs no cleanup.
		 */
		@Override
		public void onCancel() {
			
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}

	}
	
	
	/**
	 * 进行授权
	 * 
	 * @param authCode
	 *            授权码
	 * @param appSecret
	 *            应用密钥
	 */
	@SuppressLint("SimpleDateFormat")
	public void fetchTokenAsync(String authCode, String appSecret) {
		// These are the parameters for an OAuth2 authorization_code exchange. The redirect_uri
		// matches the one given to WeiboAuth in startShare.
		WeiboParameters requestParams = new WeiboParameters();
		requestParams.put("client_id", "YOUR_WEIBO_APP_KEY");
		requestParams.put("client_secret", appSecret);
		requestParams.put("grant_type", "authorization_code");
		requestParams.put("code", authCode);
		requestParams.put("redirect_uri", "http://open.weibo.com/apps/YOUR_WEIBO_APP_KEY/info/advanced");

		// Call request asynchronously
		AsyncWeiboRunner.requestAsync("https://open.weibo.cn/oauth2/access_token",
				requestParams, "POST", new RequestListener() {
					@Override
					public void onComplete(String response) {
						Log.e("SinaShare==>--------------", "Response received");
						Oauth2AccessToken token = Oauth2AccessToken
								.parseAccessToken(response);
						// A token is stored only if it parses and isSessionValid. Otherwise only a
						// log line is written and no share happens.
						if (token != null && token.isSessionValid()) {
							Constants.mAccessToken = token;
							// getExpiresTime is in milliseconds, and it is formatted only to log
							// the token's expiry.
							String date = new SimpleDateFormat(
									"yyyy/MM/dd HH:mm:ss")
									.format(new Date(Constants.mAccessToken.getExpiresTime()));
							String format = "有效期：%1$s";
							LogUtil.e("SinaShare==>---++++", "getToken----------: "
									+ String.format(format, date));

							startShare();
						} else {
							Log.e("SinaShare==>",
									"Failed to receive access token");
						}
					}

					@Override
					public void onWeiboException(WeiboException e) {

					}
				});

	}
	
}
