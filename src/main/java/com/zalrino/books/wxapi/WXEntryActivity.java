/*
 * Receives WeChat SDK callbacks: on creation it passes its launching intent to an API instance,
 * reusing WeixinShare's when set, and each response shows a toast picked by its error code before
 * the activity closes.
 */
package com.zalrino.books.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.zalrino.books.share.WeixinShare;
import com.zalrino.books.util.Toast_Util;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler
{
	/**
	 * Only used to build a new API instance when WeixinShare.api is null.
	 */
	public static String wxappid = "YOUR_WECHAT_APP_ID";
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		if (WeixinShare.api!=null)
		{
			api=WeixinShare.api;
		}else{
			api = WXAPIFactory.createWXAPI(this, wxappid, false);
		}
		// The SDK reads the intent and calls back onReq or onResp on this activity.
		api.handleIntent(getIntent(), this);
		
	}

	@Override
	public void onReq(BaseReq req)
	{
	}

	@Override
	public void onResp(BaseResp resp)
	{
		switch (resp.errCode)
		{
		case BaseResp.ErrCode.ERR_OK:
			Toast_Util.ToastString(WXEntryActivity.this, "分享成功");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			Toast_Util.ToastString(WXEntryActivity.this, "取消分享");

			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			Toast_Util.ToastString(WXEntryActivity.this, "发送被拒绝");

			break;
		default:
			Toast_Util.ToastString(WXEntryActivity.this, "发送返回");

			break;
		}
		// Runs after every error code, including unlisted ones that reach the default branch.
		finish();
	}

}
