/*
 * Makes short random verification codes and draws a given code as a 120 by 48 noisy image.
 * createCode and getBitmap are independent, so the caller keeps the code it generated and passes
 * it in for drawing. Both use one shared Random.
 */
package com.zalrino.books.util;

import java.util.Random;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * 验证码：生成随机码，把给定的码画成带干扰线的图片
 */
public class Code {

	/**
	 * The alphabet leaves out 0, 1, i, l and o.
	 */
	private static final char[] CHARS = "23456789abcdefghjkmnpqrstuvwxyz"
			.toCharArray();
	private static final int CODE_LENGTH = 4;
	private static final int WIDTH = 120;
	private static final int HEIGHT = 48;
	private static final int LINES = 4;

	private static Code code;
	private static final Random random = new Random();

	public static Code getInstance() {
		if (code == null) {
			code = new Code();
		}
		return code;
	}

	/** 随机码（短信验证码） */
	public static String createCode() {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < CODE_LENGTH; i++) {
			sb.append(CHARS[random.nextInt(CHARS.length)]);
		}
		return sb.toString();
	}

	/** 把 text 画到图片上，字符随机颜色和高低，再加几条干扰线 */
	public Bitmap getBitmap(String text) {
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.WHITE);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(HEIGHT * 0.6f);
		paint.setFakeBoldText(true);
		// Spreads the characters evenly: four characters give step 24 and x positions 14.4, 38.4,
		// 62.4 and 86.4.
		float step = (float) WIDTH / (text.length() + 1);
		for (int i = 0; i < text.length(); i++) {
			paint.setColor(randomColor());
			// The baseline moves around 31.2 by -6 to +5, so y falls between 25.2 and 36.2.
			float y = HEIGHT * 0.65f + random.nextInt(HEIGHT / 4) - HEIGHT / 8;
			canvas.drawText(String.valueOf(text.charAt(i)), step * (i + 0.6f), y, paint);
		}
		paint.setStrokeWidth(2);
		for (int i = 0; i < LINES; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
					random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	private static int randomColor() {
		// Each channel stays below 160, so text and lines are dark against the white background.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
