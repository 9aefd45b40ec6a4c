/*
 * Captures the display's pixel size, density and approximate diagonal in inches into static fields
 * that other screen-sizing code reads.
 */
package com.zalrino.books.util;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;

public class ResolutionUtil {
	//实际屏幕宽度
	public static int screenWidth=0;
	//实际屏幕高度
	public static int screenHeight=0;
	//标准屏幕宽度
	public static float standardWidth=800f;
	//标准屏幕高度
	public static float standardHeight=1232f;
	//dp密度
	public static float density=0;
	//手机屏幕尺寸
	public static double Screen_size =0;
	public static int densityDpi=0;
	//获取屏幕分辨率
	public static void getResolution(Activity activity){
		DisplayMetrics metric = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
		screenWidth=metric.widthPixels;
		screenHeight=metric.heightPixels;
		//添加兼容：有的手机横竖屏分辨率相反可以均调整为：竖屏时，宽小于高
		if(screenWidth>screenHeight){
			screenWidth=metric.heightPixels;
			screenHeight=metric.widthPixels;
		}
		density=metric.density;
		densityDpi=metric.densityDpi;
		// Diagonal pixels divided by dots per inch approximates the size in inches: 1080x1920 at
		// 480 dpi gives about 2203/480 = 4.59, below the 7-inch threshold NetWorkHelper tests.
		Screen_size = Math.sqrt(screenHeight*screenHeight+screenWidth*screenWidth)/densityDpi;
		Log.e("ResolutionUtil===", "screenWidth="+screenWidth+"====="+"screenHeight="+screenHeight);
		Log.e("ResolutionUtil===", "density="+density+"====="+"densityDpi="+densityDpi+"====手机屏幕尺寸="+Screen_size);
	}
	
}
