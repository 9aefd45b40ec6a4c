/*
 * Fills the view from its bottom edge up to a level set through setWaterLevel or stopWave, with a
 * sine-shaped top while waving, and prints the uncovered share as a percentage in the middle. Each
 * onDraw while waving shifts the phase and schedules the next frame, so the animation lasts only
 * as long as the view keeps redrawing.
 */
package com.zalrino.books.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * 水波遮罩：从底部按水位画一块带正弦波面的颜色，中间画出已完成的百分比（1 - 水位）。
 * startWave() 让波面流动，stopWave() 让它静止。
 */
public class WaterWaveView extends View {
	private static final long FRAME_DELAY = 30;
	private Paint wavePaint;
	private Paint textPaint;
	private Path path = new Path();
	/** 水位：0 没有水，1 整个 View 都是水 */
	private float waterLevel = 1f;
	private boolean waving = false;
	private float phase = 0;

	public WaterWaveView(Context context) {
		this(context, null);
	}

	public WaterWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		wavePaint.setColor(Color.parseColor("#a7000000"));
		textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void startWave() {
		waving = true;
		invalidate();
	}

	/** 波面静止在 percent% 已完成的位置 */
	public void stopWave(int percent) {
		waving = false;
		// Percent 30 gives level 0.7, so 70% of the height is filled and "30%" is drawn.
		setWaterLevel(1 - percent / 100f);
	}

	public void setWaterLevel(float level) {
		// Clamped so the surface always lies inside the view.
		waterLevel = Math.max(0f, Math.min(1f, level));
		invalidate();
	}

	public void setColor(int color) {
		wavePaint.setColor(color);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		if (w == 0 || h == 0) {
			return;
		}
		float surface = h * (1 - waterLevel);
		// The wave flattens when stopped and at an empty or full level, and that also ends the
		// frame loop below.
		float amplitude = waving && waterLevel > 0 && waterLevel < 1 ? h * 0.03f : 0;
		path.reset();
		path.moveTo(0, h);
		for (int x = 0; x <= w; x += 4) {
			path.lineTo(x, surface + amplitude * (float) Math.sin(2 * Math.PI * x / w + phase));
		}
		// Ends exactly at the right edge even when the width is not a multiple of the 4-pixel
		// step: for width 102 the loop stops at x = 100.
		path.lineTo(w, surface + amplitude * (float) Math.sin(2 * Math.PI + phase));
		path.lineTo(w, h);
		path.close();
		canvas.drawPath(path, wavePaint);

		textPaint.setTextSize(h / 6f);
		int percent = Math.round((1 - waterLevel) * 100);
		// Shifting the baseline by half of ascent plus descent centres the text vertically on h/2.
		canvas.drawText(percent + "%", w / 2f, h / 2f - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);

		if (amplitude > 0) {
			// Runs only while the wave has height, so a stopped, empty or full view posts no more
			// frames.
			phase += 0.2f;
			postInvalidateDelayed(FRAME_DELAY);
		}
	}
}
