// Stand-in for the WeChat SDK (libammsdk): message carried by SendMessageToWX.Req.
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public WXImageObject mediaObject;
}
