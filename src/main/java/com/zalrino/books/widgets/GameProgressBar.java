/*
 * Draws a countdown bar as a rounded track with a rounded fill whose width is progress/max of the
 * view width. It redraws only when setMax or a changed setProgress value calls invalidate.
 */
package com.zalrino.books.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 游戏倒计时用的横向进度条：圆角底条上画出 progress/max 的长度。
 */
public class GameProgressBar extends View {
	private int max = 100;
	private int progress = 0;
	private Paint trackPaint;
	private Paint barPaint;
	/**
	 * One rectangle is reused for both the track and the fill, so onDraw allocates nothing.
	 */
	private RectF rect = new RectF();

	public GameProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		trackPaint.setColor(Color.parseColor("#66000000"));
		barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		barPaint.setColor(Color.parseColor("#FFF7B500"));
	}

	public void setMax(int max) {
		this.max = max;
		invalidate();
	}

	public void setProgress(int progress) {
		// Skipping an equal value avoids a redraw when a timer sets the same progress repeatedly.
		if (this.progress != progress) {
			this.progress = progress;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight();
		// A radius of half the height turns both ends into semicircles.
		float radius = h / 2;
		rect.set(0, 0, getWidth(), h);
		canvas.drawRoundRect(rect, radius, radius, trackPaint);
		// With max of zero or less, or progress of zero or less, only the empty track is drawn.
		if (max > 0 && progress > 0) {
			// Progress above max is clamped to full width; e.g. width 300, max 60, progress 45
			// gives 300*45/60 = 225 px.
			float w = getWidth() * Math.min(progress, max) / (float) max;
			rect.set(0, 0, w, h);
			canvas.drawRoundRect(rect, radius, radius, barPaint);
		}
	}
}
