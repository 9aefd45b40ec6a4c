/*
 * Converts between resource images, Bitmaps, Drawables and PNG bytes. Every call decodes or
 * encodes afresh; nothing is cached.
 */
package com.zalrino.books.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片转换工具
 */
public class FormatTools {

	private static FormatTools tools;

	public static FormatTools getInstance() {
		if (tools == null) {
			tools = new FormatTools();
		}
		return tools;
	}

	/**
	 * 从资源流解码（不按屏幕密度放大，省内存），每次返回新的图片
	 */
	public Bitmap bitmapBackground2(Context context, int resId) {
		// The raw stream is decoded as stored. It is closed whether decoding succeeds or not, and
		// decodeStream returns null for unreadable data.
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public Drawable bitmapBackground(Context context, int resId) {
		// Wrapping with the context's Resources gives the drawable that display's density.
		return new BitmapDrawable(context.getResources(), bitmapBackground2(
				context, resId));
	}

	public static byte[] Bitmap2Bytes(Bitmap bm) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 has no effect; the bytes keep alpha.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}

	public InputStream Bitmap2InputStream(Bitmap bm) {
		// The stream reads an in-memory copy of the bytes, not a file.
		return new ByteArrayInputStream(Bitmap2Bytes(bm));
	}
}
