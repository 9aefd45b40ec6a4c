/*
 * Gson target for the user record in the login reply. Each field name is its JSON key, so a rename
 * silently leaves that value at its default. The String fields start as "" so a key missing from
 * the reply reads as empty, not null; UserID is 0 in that case. The setters let callers fill or
 * change the record without Gson.
 */
package com.zalrino.books.beans;

/**
 * <p>Title: UserInfo</p>
 * <p>Description: 登录返回的用户信息，字段名与服务器 Data 的键相同（Gson）</p>
 */
public class UserInfo {

	private int UserID;
	private String UserName = "";
	private String Password = "";
	private String Email = "";
	private String Phone = "";
	private String SchoolID = "";
	private String AppID = "";

	public int getUserID() {
		return UserID;
	}

	public void setUserID(int userID) {
		UserID = userID;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getPassword() {
		return Password;
	}

	public void setPassword(String password) {
		Password = password;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getSchoolID() {
		return SchoolID;
	}

	public void setSchoolID(String schoolID) {
		SchoolID = schoolID;
	}

	public String getAppID() {
		return AppID;
	}

	public void setAppID(String appID) {
		AppID = appID;
	}
}
