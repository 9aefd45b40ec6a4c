// Stand-in for the WeChat SDK (libammsdk): image content of a WXMediaMessage, given as a file path.
package com.tencent.mm.sdk.openapi;

public class WXImageObject {
	public String imagePath;
}
