/*
 * Shares a fixed title, summary and link, plus the image at ScreenShot.screenshotPath, to Qzone
 * through the Tencent SDK. startShare shows a progress dialog that cannot be cancelled, builds the
 * parameter Bundle, and hands it to doShareToQzone. That method creates the Tencent instance kept
 * on LoginActivity if there is none yet, then calls shareToQzone on a new thread. The SDK
 * callbacks send codes 0 for error, 1 for cancel and 2 for success to mHandler, which closes the
 * dialog and shows a toast.
 */
package com.zalrino.books.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.zalrino.books.activitys.LoginActivity;
import com.zalrino.books.util.Toast_Util;
import com.zalrino.books.widgets.MyProgressDialog;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.wbtech.ums.UmsAgent;

import java.util.ArrayList;

public class QQShare {

	private final String TAG="QQShare=";
	/**
	 * Static, so constructing another QQShare changes the context used by every instance and by
	 * pending callbacks.
	 */
	private static Context mContext;
	private MyProgressDialog dialog;
	private int shareType = 1;
	public QQShare(Context context){
		mContext = context;
	}
	
	private void Loading() {
		dialog = new MyProgressDialog(mContext, "分享中...");
		dialog.show();
		dialog.setCancelable(false);
	}

	private void disMissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
	//分享
	public void startShare(){
		Loading();
		final Bundle params = new Bundle();
		params.putInt("req_type", shareType);
		params.putString("title", "点读宝：口袋中的同步教材~随时随地创建语境，寓教于乐轻松学英语~");
		params.putString("summary", "点读宝游戏");
		params.putString(
				"targetUrl",
				"http://a.app.qq.com/o/simple.jsp?pkgname=com.zalrino.books");
		ArrayList<String> imageUrls = new ArrayList<String>();
		// The path is sent as it is, so the image shared is whatever ScreenShot.takeScreenShot
		// last saved there.
		imageUrls.add(ScreenShot.screenshotPath);
		Log.e("QQSharewwwwwwwwww","screenshotPath="+ScreenShot.screenshotPath);
		params.putStringArrayList("imageUrl", imageUrls);
		doShareToQzone(params);
	}


	
	
	private void doShareToQzone(final Bundle params) {
		// The context passed to the constructor has to be an Activity, or this cast throws
		// ClassCastException.
		final Activity activity =  (Activity)mContext;
		// The instance is created lazily and stored statically on LoginActivity, so the login and
		// share flows use the same one.
		if (LoginActivity.tencent == null) {
			LoginActivity.tencent = Tencent.createInstance(LoginActivity.APP_ID, mContext);
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				LoginActivity.tencent.shareToQzone(activity, params, new IUiListener() {

					@Override
					public void onCancel() {
						Message msg = new Message();
						msg.what = 1;
						mHandler.sendMessage(msg); 
					}

					@Override
					public void onError(UiError e) {
						Log.e("QQShare=1111111111111111","===="+e.errorMessage);
						Message msg = new Message();
						msg.what = 0;
						msg.getData().putString("error", e.errorMessage);
						mHandler.sendMessage(msg); 
					}

					@Override
					public void onComplete(final Object response) {
						Message msg = new Message();
						msg.what = 2;
						mHandler.sendMessage(msg); 
						
						// The analytics events are recorded only when the share completes, not on
						// cancel or error.
						MobclickAgent.onEvent(mContext, "qq_share");
						UmsAgent.onEvent(mContext, "qq_share");
					}

				});
			}
		}).start();
	}
	
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is dismissed before the switch, so it closes for every message code,
			// including codes not listed.
			disMissDialog();
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				String error = msg.getData().getString("error");
				Toast_Util.ToastString(mContext, ""+error);
				break;
			case 1:
				Toast_Util.ToastString(mContext, "取消QQ分享");
				break;
			case 2:
				Toast_Util.ToastString(mContext, "QQ分享成功");
				break;
			default:
				break;
			}
		}
	};

}
