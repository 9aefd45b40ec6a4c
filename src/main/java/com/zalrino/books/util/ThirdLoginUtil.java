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
	private static String token = "";
	private static int T = 0;
	private String jsonString;
	private final String TAG = "ThirdLoginUtil";
	private String username = "";
	private Handler loginHandler;
	private Context mContext;
	private ArrayList<NameValuePair> nameValuePair;
	private String mplatkey = "";

	public ThirdLoginUtil(Context context, Handler mloginHandler) {
		mContext = context;
		loginHandler = mloginHandler;
	}

	public void Thirdlogin(String Guid, String platkey) {
		 
		username = platkey + "_"+Util.getCurrentTimestamp();
		T = 1;
		mplatkey = platkey;
		token = Guid;

		nameValuePair = new ArrayList<NameValuePair>();
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		try {
			jsonObject2.put("AppID", Configure.APPID);
			jsonObject2.put("Platkey", platkey);
			jsonObject2.put("PlatGuid", Guid);
			jsonObject.put("Function", "PlatLoginCheck");
			jsonObject.put("Data", jsonObject2.toString());
		} catch (JSONException e) {
			Log.e("ThirdLoginUtilnnnnn", "3333333333333" + e);
			e.printStackTrace();
		}
		nameValuePair.add(new BasicNameValuePair("Form", jsonObject.toString()));

		mthread et = new mthread();
		et.start();
	}
	
	public void hualeilogin(String Guid, String musername) {
		username = "hualei_"+musername;
		T = 1;
		mplatkey = "hualei";
		token = Guid;
		Log.e("ThirdLoginUtil===========", "hualei_token received");
		nameValuePair = new ArrayList<NameValuePair>();
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		try {
			jsonObject2.put("AppID", Configure.APPID);
			jsonObject2.put("Platkey", "hualei");
			jsonObject2.put("PlatGuid", Guid);
			jsonObject.put("Function", "PlatLoginCheck");
			jsonObject.put("Data", jsonObject2.toString());
		} catch (JSONException e) {
			Log.e("ThirdLoginUtilnnnnn", "333333333333300" + e);
			e.printStackTrace();
		}
		nameValuePair.add(new BasicNameValuePair("Form", jsonObject.toString()));

		mthread et = new mthread();
		et.start();
	}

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
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		nameValuePair.add(new BasicNameValuePair("type", "Register"));
		nameValuePair.add(new BasicNameValuePair("GUID", "123456"));
		nameValuePair.add(new BasicNameValuePair("Data", jsonObject.toString()));
		Log.e(TAG, "register=" + username);
		registerthread rt = new registerthread();
		rt.start();

	}

	private void PlatLoginSuccess(String userid, String platkey, String Guid) {
		T = 3;
		nameValuePair = new ArrayList<NameValuePair>();
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObject2 = new JSONObject();
		try {
			jsonObject2.put("AppID", Configure.APPID);
			jsonObject2.put("Platkey", platkey);
			jsonObject2.put("PlatGuid", Guid);
			jsonObject2.put("UserID", userid);
			jsonObject.put("Function", "PlatLoginSuccess");
			jsonObject.put("Data", jsonObject2.toString());
		} catch (JSONException e) {
			Log.e("ThirdLoginUtilnnnnn", "333333333333388" + e);
			e.printStackTrace();
		}
		nameValuePair.add(new BasicNameValuePair("Form", jsonObject.toString()));
		mthread et = new mthread();
		et.start();
	}

	private class mthread extends Thread {
		public void run() {
			try {
				jsonString = Http_Post.getPost(nameValuePair,
						Configure.ServiceUrl);
				Message msg = new Message();
				msg.what = T;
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

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Message msg1 = new Message();
			switch (msg.what) {
			case 1:
				String json = msg.getData().getString("json");
				Log.d("ThirdLoginUtil------", "======1111111111111111111=====" + json);
				if (json != null) {

					if (json.equals("操作超时")) {
						msg1.getData().putString("error", "请求失败,操作超时。");
						msg1.what = -1;
						loginHandler.sendMessage(msg1);
					} else {
						try {
							JSONObject jsonObject = new JSONObject(json);
							JSONObject jsonObject2 = new JSONObject(jsonObject
									.getString("Data"));
							if (jsonObject2.getString("Success").equals("true")) {
								String musername = jsonObject2
										.getString("UserName");
								Log.e("ThirdLoginUtil------", "======ttttttttttttttttttt=====" + musername);
								// 保存用户数据
								Util.saveUserDataToPreferences(
										musername,
										musername + "****8888",
										jsonObject2.getString("UserID"));

								Message ms = new Message();
								ms.what = 2;
								loginHandler.sendMessage(ms);

							} else {
								
								register(username);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("ThirdLoginUtil", "--------111----------"
									+ e);
							msg1.what = -1;
							mHandler.sendMessage(msg1);
						}
					}
				} else {
					msg1.getData().putString("error", "请求失败,重新登录。");
					msg1.what = -1;
					loginHandler.sendMessage(msg1);
				}
				break;
			case 2:
				String json2 = msg.getData().getString("json");
				Log.e("ThirdLoginUtil", "22222222222222" + json2);
				if (json2 != null) {

					if (json2.equals("操作超时")) {
						msg1.what = -1;
						mHandler.sendMessage(msg1);
					} else {
						try {
							JSONObject jsonObject2 = new JSONObject(json2);
							if (jsonObject2.getString("Success").equals("true")) {
								Log.e("ThirdLoginUtilaaaaaaaaaaaaaa", "fffffffffffff");
								PlatLoginSuccess(
										jsonObject2.getInt("Data") + "",
										mplatkey, token);
							} else {
								msg1.what = -1;
								mHandler.sendMessage(msg1);
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Log.e("ThirdLoginUtil", "--------222222----------"
									+ e);
							msg1.what = -1;
							mHandler.sendMessage(msg1);
						}
					}
				} else {
					msg1.what = -1;
					mHandler.sendMessage(msg1);
				}
				break;
			case 3:
				String json3 = msg.getData().getString("json");
				Log.e("ThirdLoginUtil", "33333333333333333333" + json3);
				if (json3 == null) {
					msg1.what = -1;
					mHandler.sendMessage(msg1);
					break;
				}
				try {
					JSONObject jsonObject3 = new JSONObject(json3);
					JSONObject jsonObject4 = new JSONObject(jsonObject3
							.getString("Data"));
					if (jsonObject3.getString("Success").equals("true")) {
						// 保存用户数据
						Util.saveUserDataToPreferences(username, username
								+ "****8888", jsonObject4.getString("UserID"));
						Message ms = new Message();
						ms.what = 2;
						loginHandler.sendMessage(ms);

					} else {
						msg1.what = -1;
						mHandler.sendMessage(msg1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Log.e("ThirdLoginUtil", "--------33333333333----------" + e);
					msg1.what = -1;
					mHandler.sendMessage(msg1);
				}
				break;
			case -1:
				// 交给登录页面：关闭登录进度框并提示
				msg1.getData().putString("error", "操作失败,重新登录");
				msg1.what = -1;
				loginHandler.sendMessage(msg1);
				break;
			default:
				break;
			}
		};
	};
}
