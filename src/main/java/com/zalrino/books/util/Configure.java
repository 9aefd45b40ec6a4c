/*
 * Holds the server endpoints and app-wide constants. The URLs are built once from SERVER when the
 * class loads, so books.server must be set before the class is first used. The fields are public
 * and non-final, so they can be reassigned at run time.
 */
package com.zalrino.books.util;

import android.os.Environment;

/**
 * 服务器地址和应用常量。服务器基址取系统属性 books.server，默认 http://localhost:8090。
 */
public class Configure {

	private static final String SERVER = System.getProperty("books.server",
			"http://localhost:8090");

	/** 业务接口（POST，表单字段 Form） */
	public static String ServiceUrl = SERVER + "/Service";
	/** 登录接口（POST，表单字段 type、GUID、Data） */
	public static String USERLOGINURL = SERVER + "/UserLogin";
	/** 服务器返回的相对文件路径的前缀 */
	public static String SERVICEIP = SERVER + "/";

	public static String APPID = "1";
	public static String LOGINAPPID = "1";

	/** 更新安装包的下载目录 */
	public static String APKPATH = Environment.getExternalStorageDirectory()
			+ "/PointReading/";

	/** 手机号码前三位 */
	public static String[] phone_nunber = { "130", "131", "132", "133", "134",
			"135", "136", "137", "138", "139", "145", "147", "150", "151",
			"152", "153", "155", "156", "157", "158", "159", "170", "176",
			"177", "178", "180", "181", "182", "183", "184", "185", "186",
			"187", "188", "189" };
}
