/*
 * Wraps one page in a FrameLayout and draws a rectangular outline over its children when the alpha
 * is above zero. JazzyViewPager sets the colour and alpha while pages scroll.
 */
package com.zalrino.books.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 包住一页内容的 FrameLayout，翻页时可在边缘画一圈轮廓线。
 */
public class OutlineContainer extends FrameLayout {
	private Paint mOutlinePaint;
	private float mOutlineAlpha = 0;

	public OutlineContainer(Context context) {
		this(context, null);
	}

	public OutlineContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		mOutlinePaint = new Paint();
		mOutlinePaint.setAntiAlias(true);
		mOutlinePaint.setStyle(Paint.Style.STROKE);
		// The stroke is 4 dp, e.g. 8 px at density 2.
		mOutlinePaint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
		mOutlinePaint.setColor(Color.WHITE);
	}

	public void setOutlineColor(int color) {
		mOutlinePaint.setColor(color);
		invalidate();
	}

	/** 0 不画，1 完全不透明 */
	public void setOutlineAlpha(float alpha) {
		// An unchanged value skips the redraw, so repeated calls during a scroll stay cheap.
		if (mOutlineAlpha != alpha) {
			mOutlineAlpha = alpha;
			invalidate();
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The children are drawn first, so the outline lies on top of the page content.
		super.dispatchDraw(canvas);
		if (mOutlineAlpha > 0) {
			// A half-stroke inset keeps the whole line inside the bounds, e.g. an 8 px stroke is
			// inset 4 px.
			float inset = mOutlinePaint.getStrokeWidth() / 2;
			int color = mOutlinePaint.getColor();
			// setAlpha changes the paint's colour, e.g. alpha 255 at 0.5 becomes 127.
			mOutlinePaint.setAlpha((int) (Color.alpha(color) * mOutlineAlpha));
			canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, mOutlinePaint);
			// Restores the saved colour so the next draw scales from the full alpha again, not
			// from the one already reduced.
			mOutlinePaint.setColor(color);
		}
	}
}
