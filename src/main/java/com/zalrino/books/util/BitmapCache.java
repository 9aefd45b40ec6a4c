/*
 * Process-wide cache of decoded page backgrounds, keyed by file path. Values are soft references,
 * so the system may drop them under memory pressure and the next request decodes the file again.
 * All access is synchronized on the single instance.
 */
package com.zalrino.books.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 页面背景图缓存，按文件路径保存软引用。
 */
public class BitmapCache {
	private static BitmapCache cache;
	private Map<String, SoftReference<Bitmap>> bitmapRefs = new HashMap<String, SoftReference<Bitmap>>();

	private BitmapCache() {
	}

	public static synchronized BitmapCache getInstance() {
		if (cache == null) {
			cache = new BitmapCache();
		}
		return cache;
	}

	/**
	 * 取得图片，缓存中没有时从文件解码。scale 小于 0.75 时按一半尺寸解码。
	 * 
	 * @return 解码失败时为 null
	 */
	public synchronized Bitmap getBitmap(String path, float scale) {
		SoftReference<Bitmap> ref = bitmapRefs.get(path);
		// An entry that has been cleared or already recycled counts as a miss and is decoded
		// again.
		if (ref != null) {
			Bitmap bitmap = ref.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				return bitmap;
			}
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The key is the path alone, so the first call's scale fixes the sample size until the
		// entry goes away. A scale of 0.5 decodes at half width and height; 0.8 decodes at full
		// size.
		options.inSampleSize = scale < 0.75 ? 2 : 1;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null) {
			bitmapRefs.put(path, new SoftReference<Bitmap>(bitmap));
		}
		return bitmap;
	}

	/** 从缓存移除并回收一张不再显示的图片 */
	public synchronized void releaseImage(String path) {
		// Callers must stop drawing this bitmap first, because recycle makes it unusable.
		SoftReference<Bitmap> ref = bitmapRefs.remove(path);
		if (ref != null) {
			Bitmap bitmap = ref.get();
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}

	/** 清空缓存（仍在显示的图片不回收，由系统在不再使用后释放） */
	public synchronized void releaseImageCache() {
		bitmapRefs.clear();
	}
}
