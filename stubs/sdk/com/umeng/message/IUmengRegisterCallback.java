// Stand-in for the Umeng push SDK: callback answered with the registration id PushAgent makes.
package com.umeng.message;

public interface IUmengRegisterCallback {
	void onRegistered(String registrationId);
}
