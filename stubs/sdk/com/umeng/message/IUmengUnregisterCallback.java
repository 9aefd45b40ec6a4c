// Stand-in for the Umeng push SDK: callback for unregistration (kept by PushAgent).
package com.umeng.message;

public interface IUmengUnregisterCallback {
	void onUnregistered(String registrationId);
}
