// Stand-in for the QQ (Tencent open) SDK: result callback of login and share.
package com.tencent.tauth;

public interface IUiListener {
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
