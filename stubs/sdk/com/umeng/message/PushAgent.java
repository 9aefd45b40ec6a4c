// Stand-in for the Umeng push SDK's PushAgent: no push service and no network. Registration makes
// a device id (kept in SharedPreferences) and answers the register callback with it; messages reach
// the app only when a caller hands a UMessage to getMessageHandler() / getNotificationClickHandler().
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PushAgent {

	private static final String TAG = "PushAgent";
	private static PushAgent instance;

	private final Context app;
	private final SharedPreferences prefs;
	private final Map<String, String> aliases = new HashMap<String, String>();
	private boolean debugMode;
	private UmengMessageHandler messageHandler = new UmengMessageHandler();
	private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();
	private IUmengRegisterCallback registerCallback;
	private IUmengUnregisterCallback unregisterCallback;

	private PushAgent(Context context) {
		app = context.getApplicationContext();
		prefs = app.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
	}

	/** One agent per application (a new application, as in a new process, gets a new one). */
	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null || instance.app != context.getApplicationContext()) {
			instance = new PushAgent(context);
		}
		return instance;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	/** Counts an app start and registers the device when push is enabled. */
	public void onAppStart() {
		if (debugMode) {
			Log.d(TAG, "onAppStart");
		}
		if (isEnabled()) {
			register();
		}
	}

	public void enable(IUmengRegisterCallback callback) {
		registerCallback = callback;
		prefs.edit().putBoolean("enabled", true).commit();
		register();
	}

	/** Makes the registration id once, then answers the register callback on the main thread. */
	private void register() {
		final String id;
		synchronized (this) {
			if (!isRegistered()) {
				// A random local hex id, not a device token from Umeng's push server.
				prefs.edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "")).commit();
			}
			id = getRegistrationId();
		}
		if (debugMode) {
			Log.d(TAG, "registered: " + id);
		}
		final IUmengRegisterCallback callback = registerCallback;
		if (callback != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					callback.onRegistered(id);
				}
			});
		}
	}

	public boolean isEnabled() {
		return prefs.getBoolean("enabled", false);
	}

	public boolean isRegistered() {
		return prefs.contains("registration_id");
	}

	public String getRegistrationId() {
		return prefs.getString("registration_id", "");
	}

	public boolean addAlias(String alias, String aliasType) {
		// Kept in memory only and always true; no alias reaches a push server.
		aliases.put(aliasType, alias);
		if (debugMode) {
			Log.d(TAG, "alias " + aliasType + "=" + alias);
		}
		return true;
	}

	/** The alias kept for that type (null when none). */
	public String getAlias(String aliasType) {
		return aliases.get(aliasType);
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		messageHandler = handler;
	}

	/** The handler set by the app; a test hands it a UMessage to deliver a push message. */
	public UmengMessageHandler getMessageHandler() {
		return messageHandler;
	}

	public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
		notificationClickHandler = handler;
	}

	/** The click handler set by the app; a test hands it a UMessage to simulate a notification tap. */
	public UmengNotificationClickHandler getNotificationClickHandler() {
		return notificationClickHandler;
	}

	public void setRegisterCallback(IUmengRegisterCallback callback) {
		registerCallback = callback;
	}

	public void setUnregisterCallback(IUmengUnregisterCallback callback) {
		unregisterCallback = callback;
	}
}
