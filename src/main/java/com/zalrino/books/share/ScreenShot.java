/*
 * Captures the current activity's whole window from its drawing cache. The capture is decoded
 * again at reduced size and written as a PNG to one fixed file on external storage, and the share
 * classes later read that file back. The steps run in order: takeScreenShot, then
 * FormatTools.Bitmap2Bytes, then getSmallBitmap with a bounds pass and a sampled pass, then
 * savePic. Each capture overwrites the previous file. screenshotPath is built once when the class
 * loads. If storage is not mounted at that moment, its prefix is empty, and the path is not
 * recomputed later.
 */
package com.zalrino.books.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import com.zalrino.books.util.FormatTools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ScreenShot {

	/**
	 * 截屏图片的保存路径
	 */
	public static String screenshotPath = getSDCardPath()+"/PointReading/ScreenImages" + "/" + "Screen.png" ;
	
	/**
	 * 进行截屏,将当前activity整个渲染页面缩小后保存到本地
	 * 
	 * @param activity
	 */
	   public static void takeScreenShot(Activity activity){  
	        try {  
	            View view = activity.getWindow().getDecorView();  
	            view.clearFocus();  
	            view.setPressed(false);  
	            // Records the view's caching state and background color so both can be put back
	            // after the capture.
	            boolean willNotCache = view.willNotCacheDrawing();  
	            view.setWillNotCacheDrawing(false);  
	            int color = view.getDrawingCacheBackgroundColor();  
	            // A background of 0 is used for the capture. If the previous background was
	            // nonzero, the old cache is destroyed first so buildDrawingCache redraws with the
	            // new one.
	            view.setDrawingCacheBackgroundColor(0);  
	            if(color != 0){  
	                view.destroyDrawingCache();  
	            }  
	            view.buildDrawingCache();  
	            Bitmap cacheBitmap = view.getDrawingCache();  
	            
	            // getDrawingCache can return null. In that case nothing is written and any earlier
	            // Screen.png stays in place.
	            if (cacheBitmap != null) {  
	            	Bitmap bitmap = getSmallBitmap(FormatTools.Bitmap2Bytes(cacheBitmap));
	                  
	                // savePic recycles the bitmap it is given. The cache bitmap itself is released
	                // by destroyDrawingCache.
	                savePic(bitmap);  
	                //设置不缓存后再恢复原来的状态  
	                view.destroyDrawingCache();  
	                view.setWillNotCacheDrawing(willNotCache);  
	                view.setDrawingCacheBackgroundColor(color);  
	            }  
	        } catch (Exception e) {  
	          // Any exception during capture is only logged, so the caller cannot tell whether a
	          // new file was written.
	          Log.e("ScreenShot==============", "@@@@@@@@@@@@@@@@@@@=="+e);
	        }    
	    }

	
	/***
	 * 保存到本地
	 * 
	 * @param bm
	 */
	public static void savePic(Bitmap bm) {
		FileOutputStream fos = null;
		try {
			File file = new File(getSDCardPath()+"/PointReading/ScreenImages" + "/" );
			if (!file.exists()) {
				file.mkdirs();
			}
			// Opening the stream truncates an existing file, which is why each screenshot replaces
			// the last one at the same path.
			fos = new FileOutputStream(screenshotPath);
			if (null != fos) {
				// PNG is lossless, so the quality argument of 100 has no effect on the output.
				bm.compress(Bitmap.CompressFormat.PNG, 100, fos); 
				fos.flush();
				fos.close();
			}
		} catch (FileNotFoundException e) {
			Log.e("ScreenImages", "--------FileNotFoundException--"+e);
		} catch (IOException e) {
			Log.e("ScreenImages", "--------Exception--"+e);
		} finally {
			if (null != fos) {
				try {
					fos.close();
				} catch (IOException e) {
				}
			}
			// The bitmap is recycled whether or not the write succeeded, so callers must not use
			// it after this call.
			if (null != bm && !bm.isRecycled()) {
				bm.recycle();
				bm = null;
			}
		}
	}
	
	/***
	 * 从本地路径中获取图片
	 * 
	 * @return
	 */
	public static Bitmap getbitmap(){
		BitmapFactory.Options opt = new BitmapFactory.Options();  
		// RGB_565 uses 2 bytes per pixel and has no alpha, half the memory of ARGB_8888.
		// decodeFile returns null if the file is missing or cannot be decoded.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;   
		opt.inPurgeable = true;  
		opt.inInputShareable = true; 
		return BitmapFactory.decodeFile(screenshotPath,opt);
	}
	/**
	 * 说明:获取SD卡的根目录
	 * 
	 * @return
	 */
	public static String getSDCardPath() {
		File sdcardDir = null;
		// Only the MEDIA_MOUNTED state counts, so read-only or absent storage yields an empty
		// string.
		boolean sdcardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);

		if (sdcardExist) {
			sdcardDir = Environment.getExternalStorageDirectory();
		}
		return sdcardDir == null ? "" : sdcardDir.toString();
	}
	
	
	/***
	 * 图片压缩
	 * 
	 * @param b
	 * @param size
	 * @return
	 * @throws IOException
	 */
	private static Bitmap revitionImageSize(Bitmap b,int size) throws IOException {
		InputStream temp = FormatTools.getInstance().Bitmap2InputStream(b);
		int be = 0;
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(temp, null, options);
		temp.close();
		while (true) {
			// be ends as the smallest shift that brings both dimensions to size or less. For
			// 1080x1920 with size 500, 1920>>1 is 960 and 1920>>2 is 480, so be is 2.
			if ((options.outWidth >> be > size)|| (options.outHeight >> be > size)) {
				be += 1;
			} else {
				break;
			}
		}
		temp = FormatTools.getInstance().Bitmap2InputStream(b);
		// Continuing the example, 1.8 squared is 3.24, which is truncated to an inSampleSize of 3.
		options.inSampleSize = (int) Math.pow(1.8, be);
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeStream(temp, null, options);

		if (null != b && !b.isRecycled()) {
			b.recycle();
			b = null;
		}
		
		return bitmap;
	}	
	
	
	
	
	
	
	private static Bitmap getSmallBitmap(byte[] b){
	    BitmapFactory.Options options = new BitmapFactory.Options();
	    //开始读入图片，此时把options.inJustDecodeBounds 设回true了
	    options.inJustDecodeBounds = true;
	    
	    
	    // This first decode only fills outWidth and outHeight and allocates no pixels.
	    BitmapFactory.decodeByteArray(b, 0, b.length,options);
	    
	    //Calculate inSampleSize
	    options.inSampleSize = calculateInSampleSize(options, 1000, 620);
	    //Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    return BitmapFactory.decodeByteArray(b, 0, b.length,options);
	}

	
	/**
	 * Each ratio is rounded, and the smaller one is used. For a 1080x1920 image, the width ratio
	 * is round(1.08)=1 and the height ratio is round(3.10)=3, giving 1, so it is kept at full
	 * size. For 2160x1280, both ratios round to 2.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,int reqWidth, int reqHeight){
	    //Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    Log.e("-------------------", "=height="+height+"=width="+width);
	    int inSampleSize = 1;
	    
	    // When both dimensions are already within 1000x620, the sample size stays 1.
	    if (height > reqHeight || width > reqWidth){

	        //Calculate ratios of height and width to requested height and width
	        final int heightRatio = Math.round((float) height/ (float) reqHeight);
	        final int widthRatio = Math.round((float) width / (float) reqWidth);
	        Log.e("a________________", "heightRatio="+heightRatio+"=="+"widthRatio="+widthRatio);
	        //Choose the smallest ratio as inSampleSize value, this will guarantee
	        //a final image with both dimensions larger than or equal to the
	        //requested height and width.
	        inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
	    }
	    Log.e("!!!!!!!!11", "************inSampleSize="+inSampleSize);
	    
	    return inSampleSize;
	}
	

	
	
}
