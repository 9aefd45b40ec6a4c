/*
 * Sends the saved screenshot as an image message through the share SDK. Creating an instance
 * builds the static api and registers the app id, so an instance must exist before sendImg runs or
 * WXEntryActivity uses api. Each new instance replaces api for every user of it.
 */
package com.zalrino.books.share;

import android.content.Context;

import com.zalrino.books.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;

/**
 * 微信分享：把截屏图片发给好友或朋友圈。The result comes back to WXEntryActivity, which reuses
 * {@link #api}.
 */
public class WeixinShare {

	public static IWXAPI api;

	public WeixinShare(Context context) {
		api = WXAPIFactory.createWXAPI(context, WXEntryActivity.wxappid, false);
		api.registerApp(WXEntryActivity.wxappid);
	}

	/**
	 * Sends the saved screenshot (ScreenShot.screenshotPath) as an image message.
	 * 
	 * @param toTimeline
	 *            true 朋友圈, false 微信好友
	 */
	public void sendImg(boolean toTimeline) {
		// The image comes from whatever path ScreenShot.screenshotPath holds at call time, so the
		// screenshot must be written first.
		WXImageObject imgObj = new WXImageObject();
		imgObj.imagePath = ScreenShot.screenshotPath;
		WXMediaMessage msg = new WXMediaMessage();
		msg.mediaObject = imgObj;
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// A per-call value that the SDK returns with the response, so a reply can be matched to
		// its request.
		req.transaction = "img" + System.currentTimeMillis();
		req.message = msg;
		req.scene = toTimeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
}
