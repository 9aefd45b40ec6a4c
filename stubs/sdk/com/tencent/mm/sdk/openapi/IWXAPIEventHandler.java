// Stand-in for the WeChat SDK (libammsdk): receiver of requests and responses from IWXAPI.handleIntent.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {
	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
