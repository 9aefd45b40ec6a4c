/*
 * Holds a ShapeDrawable with a position and an alpha, exposed as float getter and setter pairs so
 * an animator can drive x, y and alpha by name; only alpha is pushed into the drawable itself.
 */
package com.zalrino.books.widgets;

import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;

/**
 * 一个可被 ObjectAnimator 按属性名（x、y、alpha）驱动的图形：位置、透明度和画笔。
 */
public class ShapeHolder {
	private float x = 0, y = 0;
	private ShapeDrawable shape;
	private Paint paint;
	private float alpha = 1f;

	public ShapeHolder(ShapeDrawable shape) {
		this.shape = shape;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public ShapeDrawable getShape() {
		return shape;
	}

	public void setPaint(Paint paint) {
		this.paint = paint;
	}

	public float getAlpha() {
		return alpha;
	}

	/** 0 到 1，同时设到图形上 */
	public void setAlpha(float alpha) {
		this.alpha = alpha;
		// Maps 0..1 onto the drawable's 0..255 with rounding: 0.5 gives 127.5 + 0.5 = 128.
		shape.setAlpha((int) (alpha * 255f + .5f));
	}
}
