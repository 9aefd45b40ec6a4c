/*
 * Logs a user in with a third-party platform identity through a chain of background HTTP posts,
 * whose replies all return through one Handler. A login method posts a PlatLoginCheck form. If the
 * server finds no linked account, the code registers a generated username at the user service and
 * then posts PlatLoginSuccess with the new user id. Each step fills the shared nameValuePair and
 * requestType before starting a worker thread, and mHandler dispatches on the step code to begin
 * the next step. Success saves credentials and sends 2 to loginHandler; any failure ends as -1
 * with an error text.
 */
package com.zalrino.books.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak") 
public class ThirdLoginUtil {
	/**
	 * token and requestType are static, so all instances share the latest guid and step code;
	 * RequestThread reads requestType only after its post returns.
	 */
	private static String token = "";
	private static int requestType = 0;
	private String jsonString;
	private final String TAG = "ThirdLoginUtil";
	private String username = "";
	private Handler loginHandler;
	private Context mContext;
	/**
	 * Replaced by each step just before it starts its worker, which reads this field when it runs.
	 */
	private ArrayList<NameValuePair> nameValuePair;
	private String mplatkey = "";

	public ThirdLoginUtil(Context context, Handler loginHandler) {
		mContext = context;
		this.loginHandler = loginHandler;
	}

	public void Thirdlogin(String guid, String platkey) {
		 
		// The generated name is platkey, an underscore and the current timestamp; it is used only
		// if the check finds no account and registration runs.
		username = platkey + "_"+Util.getCurrentTimestamp();
		requestType = 1;
		mplatkey = platkey;
		token = guid;

		nameValuePair = new ArrayList<NameValuePair>();
		JSONObject jsonObject = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("AppID", Configure.APPID);
			data.put("Platkey", platkey);
			data.put("PlatGuid", guid);
			jsonObject.put("Function", "PlatLoginCheck");
			jsonObject.put("Data", data.toString());
		} catch (JSONException e) {
			Log.e("ThirdLoginUtilnnnnn", "3333333333333" + e);
			e.printStackTrace();
		}
		// The whole request goes as a single form field, Form, whose JSON value holds the Data
		// object nested as a string.
		nameValuePair.add(new BasicNameValuePair("Form", jsonObject.toString()));

		new RequestThread().start();
	}
	
	public void hualeilogin(String guid, String accountName) {
		// Unlike Thirdlogin, this derives the username from the account name alone, so the same
		// account always maps to the same name.
		username = "hualei_"+accountName;
		requestType = 1;
		mplatkey = "hualei";
		token = guid;
		Log.e("ThirdLoginUtil===========", "hualei_token received");
		nameValuePair = new ArrayList<NameValuePair>();
		JSONObject jsonObject = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("AppID", Configure.APPID);
			data.put("Platkey", "hualei");
			data.put("PlatGuid", guid);
			jsonObject.put("Function", "PlatLoginCheck");
			jsonObject.put("Data", data.toString());
		} catch (JSONException e) {
			Log.e("ThirdLoginUtilnnnnn", "333333333333300" + e);
			e.printStackTrace();
		}
		nameValuePair.add(new BasicNameValuePair("Form", jsonObject.toString()));

		new RequestThread().start();
	}

	/**
	 * The password is the username plus a fixed suffix, and the same derivation is used when
	 * credentials are saved, so the two must stay in step; the reply arrives as step 2.
	 */
	private void register(String username) {
		nameValuePair = new ArrayList<NameValuePair>();
		JSONObject jsonObject = new JSONObject();
		
		try {
			jsonObject.put("UserName", username);
			jsonObject.put("Password", username + "****8888");
			jsonObject.put("Email", "");
			jsonObject.put("Phone", "");
			jsonObject.put("SchoolID", "");
			jsonObject.put("AppID", Configure.LOGINAPPID);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		nameValuePair.add(new BasicNameValuePair("type", "Register"));
		nameValuePair.add(new BasicNameValuePair("GUID", "123456"));
		nameValuePair.add(new BasicNameValuePair("Data", jsonObject.toString()));
		Log.e(TAG, "register=" + username);
		new registerthread().start();

	}

	/**
	 * Links the platform guid to the new user id; requestType 3 sends the reply to the final
	 * handler case.
	 */
	private void PlatLoginSuccess(String userid, String platkey, String guid) {
		requestType = 3;
		nameValuePair = new ArrayList<NameValuePair>();
		JSONObject jsonObject = new JSONObject();
		JSONObject data = new JSONObject();
		try {
			data.put("AppID", Configure.APPID);
			data.put("Platkey", platkey);
			data.put("PlatGuid", guid);
			data.put("UserID", userid);
			jsonObject.put("Function", "PlatLoginSuccess");
			jsonObject.put("Data", data.toString());
		} catch (JSONException e) {
			Log.e("ThirdLoginUtilnnnnn", "333333333333388" + e);
			e.printStackTrace();
		}
		nameValuePair.add(new BasicNameValuePair("Form", jsonObject.toString()));
		new RequestThread().start();
	}

	private class RequestThread extends Thread {
		public void run() {
			try {
				// The post runs on the worker thread, and the reply is handed to mHandler so
				// parsing and the next step run on mHandler's thread; any exception becomes step
				// -1.
				jsonString = Http_Post.getPost(nameValuePair,
						Configure.ServiceUrl);
				Message msg = new Message();
				msg.what = requestType;
				msg.getData().putString("json", jsonString);
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = -1;
				mHandler.sendMessage(msg);
			}

			super.run();
		}
	}

	private class registerthread extends Thread {
		public void run() {
			try {
				jsonString = Http_Post.getPost(nameValuePair,
						Configure.USERLOGINURL);
				Message msg = new Message();
				msg.what = 2;
				msg.getData().putString("json", jsonString);
				mHandler.sendMessage(msg);

			} catch (Exception e) {
				e.printStackTrace();
				Message msg = new Message();
				msg.what = -1;
				mHandler.sendMessage(msg);
			}

			super.run();
		}
	}

	/**
	 * Built when the instance is constructed, so it binds to that thread's Looper, and the
	 * instance must be created on a thread that has one, such as the main thread.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Message reply = new Message();
			switch (msg.what) {
			case 1:
				String json = msg.getData().getString("json");
				Log.d("ThirdLoginUtil------", "======1111111111111111111=====" + json);
				if (json != null) {

					// The timeout text is checked before parsing and goes straight to loginHandler
					// with its own message instead of passing through case -1.
					if (json.equals("操作超时")) {
						reply.getData().putString("error", "请求失败,操作超时。");
						reply.what = -1;
						loginHandler.sendMessage(reply);
					} else {
						try {
							JSONObject jsonObject = new JSONObject(json);
							JSONObject data = new JSONObject(jsonObject
									.getString("Data"));
							// In the check reply, Success and UserName sit inside the nested Data
							// object; a Success other than true starts registration.
							if (data.getString("Success").equals("true")) {
								String accountName = data
										.getString("UserName");
								Log.e("ThirdLoginUtil------", "======ttttttttttttttttttt=====" + accountName);
								// 保存用户数据
								Util.saveUserDataToPreferences(
										accountName,
										accountName + "****8888",
										data.getString("UserID"));

								Message loggedIn = new Message();
								loggedIn.what = 2;
								loginHandler.sendMessage(loggedIn);

							} else {
								
								register(username);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("ThirdLoginUtil", "--------111----------"
									+ e);
							reply.what = -1;
							// Parse failures go back through mHandler as -1, so case -1 sends the
							// generic error on to loginHandler.
							mHandler.sendMessage(reply);
						}
					}
				} else {
					reply.getData().putString("error", "请求失败,重新登录。");
					reply.what = -1;
					loginHandler.sendMessage(reply);
				}
				break;
			case 2:
				String json2 = msg.getData().getString("json");
				Log.e("ThirdLoginUtil", "22222222222222" + json2);
				if (json2 != null) {

					if (json2.equals("操作超时")) {
						reply.what = -1;
						mHandler.sendMessage(reply);
					} else {
						try {
							JSONObject jsonObject = new JSONObject(json2);
							if (jsonObject.getString("Success").equals("true")) {
								Log.e("ThirdLoginUtilaaaaaaaaaaaaaa", "fffffffffffff");
								// In the register reply Success is top-level and Data is the
								// numeric user id, passed on as a string.
								PlatLoginSuccess(
										jsonObject.getInt("Data") + "",
										mplatkey, token);
							} else {
								reply.what = -1;
								mHandler.sendMessage(reply);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("ThirdLoginUtil", "--------222222----------"
									+ e);
							reply.what = -1;
							mHandler.sendMessage(reply);
						}
					}
				} else {
					reply.what = -1;
					mHandler.sendMessage(reply);
				}
				break;
			case 3:
				String json3 = msg.getData().getString("json");
				Log.e("ThirdLoginUtil", "33333333333333333333" + json3);
				if (json3 == null) {
					reply.what = -1;
					mHandler.sendMessage(reply);
					break;
				}
				try {
					JSONObject jsonObject = new JSONObject(json3);
					JSONObject data = new JSONObject(jsonObject
							.getString("Data"));
					// Here Success is read at the top level while UserID comes from the nested
					// Data, and the locally generated username is what gets saved.
					if (jsonObject.getString("Success").equals("true")) {
						// 保存用户数据
						Util.saveUserDataToPreferences(username, username
								+ "****8888", data.getString("UserID"));
						Message loggedIn = new Message();
						loggedIn.what = 2;
						loginHandler.sendMessage(loggedIn);

					} else {
						reply.what = -1;
						mHandler.sendMessage(reply);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("ThirdLoginUtil", "--------33333333333----------" + e);
					reply.what = -1;
					mHandler.sendMessage(reply);
				}
				break;
			case -1:
				// 交给登录页面：关闭登录进度框并提示
				reply.getData().putString("error", "操作失败,重新登录");
				reply.what = -1;
				loginHandler.sendMessage(reply);
				break;
			default:
				break;
			}
		};
	};
}
