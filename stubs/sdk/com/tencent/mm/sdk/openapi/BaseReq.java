// Stand-in for the WeChat SDK (libammsdk): base of requests sent with IWXAPI.sendReq.
package com.tencent.mm.sdk.openapi;

public class BaseReq {
	public String transaction;
}
