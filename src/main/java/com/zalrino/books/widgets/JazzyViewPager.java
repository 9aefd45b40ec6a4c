/*
 * Extends the support ViewPager with a stacking page transition, optional fade and outline, and an
 * adjustable scroll speed. Callers register each page's adapter object with setObjectForPosition.
 * onPageScrolled and getChildDrawingOrder use those registrations to map child views back to page
 * numbers. Options come from the layout's JazzyViewPager styleable, or from setTransitionEffect
 * later.
 */
package com.zalrino.books.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import com.zalrino.books.R;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

/**
 * 带翻页效果的 ViewPager。效果名与 attrs 中 style 的枚举顺序一致，目前只实现 Stack：
 * 翻页时下面的一页停在原处，上面的一页从右侧盖上来。
 */
public class JazzyViewPager extends ViewPager {
	private static final String TAG = "JazzyViewPager";

	public enum TransitionEffect {
		/**
		 * The ordinal of each constant is read straight from the style attribute, so the order
		 * here must match the attribute's enum values.
		 */
		Standard, Tablet, CubeIn, CubeOut, FlipVertical, FlipHorizontal, Stack, ZoomIn, ZoomOut, RotateUp, RotateDown, Accordion
	}

	private TransitionEffect mEffect = TransitionEffect.Standard;
	private boolean mFadeEnabled = false;
	private boolean mOutlineEnabled = false;
	private int mOutlineColor = Color.WHITE;
	/** 页码 -> 适配器 instantiateItem 返回的对象 */
	private HashMap<Integer, Object> mObjs = new HashMap<Integer, Object>();
	/** 本次绘制的子 View 顺序：页码小的先画 */
	private Integer[] mDrawingOrder;

	public JazzyViewPager(Context context) {
		this(context, null);
	}

	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without this, ViewPager would never call getChildDrawingOrder.
		setChildrenDrawingOrderEnabled(true);
		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.JazzyViewPager);
		// An integer outside the enum's range throws ArrayIndexOutOfBoundsException.
		mEffect = TransitionEffect.values()[ta.getInt(R.styleable.JazzyViewPager_style, 0)];
		mFadeEnabled = ta.getBoolean(R.styleable.JazzyViewPager_fadeEnabled, false);
		mOutlineEnabled = ta.getBoolean(R.styleable.JazzyViewPager_outlineEnabled, false);
		mOutlineColor = ta.getColor(R.styleable.JazzyViewPager_outlineColor, Color.WHITE);
		ta.recycle();
	}

	public void setTransitionEffect(TransitionEffect effect) {
		mEffect = effect;
	}

	/** 记录某页的对象，翻页动画和 findViewFromObject 用它找到页面的 View */
	public void setObjectForPosition(Object obj, int position) {
		mObjs.put(Integer.valueOf(position), obj);
	}

	/** 找到显示某页的子 View，没有时返回 null */
	public View findViewFromObject(int position) {
		Object o = mObjs.get(Integer.valueOf(position));
		PagerAdapter adapter = getAdapter();
		if (o == null || adapter == null) {
			return null;
		}
		for (int i = 0; i < getChildCount(); i++) {
			View v = getChildAt(i);
			// Scans only the children that are currently attached, so a page that is no longer
			// held gives null.
			if (adapter.isViewFromObject(v, o)) {
				return v;
			}
		}
		return null;
	}

	/**
	 * 放慢（factor > 1）或加快翻页滚动：替换 ViewPager 的 Scroller，时长乘以 factor。
	 */
	public void setScrollDurationFactor(double factor) {
		try {
			// Reads private fields of the support ViewPager through reflection; if they are
			// missing or inaccessible, the error is logged and the default scroller stays.
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			// Reuses ViewPager's own interpolator so that only the timing changes, not the motion
			// curve.
			scroller.set(this, new FactorScroller(getContext(),
					(Interpolator) interpolator.get(null), factor));
		} catch (Exception e) {
			Log.e(TAG, "setScrollDurationFactor: " + e);
		}
	}

	private static class FactorScroller extends Scroller {
		private double factor;

		FactorScroller(Context context, Interpolator interpolator, double factor) {
			super(context, interpolator);
			this.factor = factor;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// e.g. factor 2 turns a 600 ms scroll into 1200 ms; the product is truncated to an
			// int.
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}
	}

	@Override
	protected void onPageScrolled(int position, float offset, int offsetPixels) {
		// position is the page on the left of the current scroll, so this is the page that is
		// leaving.
		View left = findViewFromObject(position);
		if (mEffect == TransitionEffect.Stack) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child == left && offset > 0) {
					// 左边一页随滚动反向平移，看起来停在原处，右边一页盖上来
					child.setTranslationX(offsetPixels);
					// With fade on, e.g. offset 0.25 gives alpha 0.75.
					child.setAlpha(mFadeEnabled ? 1 - offset : 1);
				} else {
					// Every other child is reset, so a translation or alpha left from an earlier
					// scroll does not stay.
					child.setTranslationX(0);
					child.setAlpha(1);
				}
			}
		}
		if (mOutlineEnabled) {
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// The outline shows only while a scroll is in progress and is hidden once offset
				// returns to 0.
				if (child instanceof OutlineContainer) {
					((OutlineContainer) child).setOutlineColor(mOutlineColor);
					((OutlineContainer) child).setOutlineAlpha(offset > 0 ? 1 : 0);
				}
			}
		}
		// ViewPager requires the superclass call and throws IllegalStateException without it; the
		// call also notifies page-change listeners.
		super.onPageScrolled(position, offset, offsetPixels);
	}

	@Override
	protected int getChildDrawingOrder(int childCount, int i) {
		// The order is rebuilt at the start of each draw pass (i == 0) or when the child count
		// changes, and reused for the rest of that pass.
		if (i == 0 || mDrawingOrder == null || mDrawingOrder.length != childCount) {
			final int[] positions = new int[childCount];
			mDrawingOrder = new Integer[childCount];
			for (int c = 0; c < childCount; c++) {
				positions[c] = positionOf(getChildAt(c));
				mDrawingOrder[c] = Integer.valueOf(c);
			}
			// e.g. children 0,1,2 showing pages 5,3,4 sort to [1,2,0], so page 3 is drawn first
			// and page 5 last, on top.
			Arrays.sort(mDrawingOrder, new Comparator<Integer>() {
				@Override
				public int compare(Integer a, Integer b) {
					return positions[a.intValue()] - positions[b.intValue()];
				}
			});
		}
		return mDrawingOrder[i].intValue();
	}

	private int positionOf(View child) {
		PagerAdapter adapter = getAdapter();
		if (adapter != null) {
			for (Integer position : mObjs.keySet()) {
				if (adapter.isViewFromObject(child, mObjs.get(position))) {
					return position.intValue();
				}
			}
		}
		// An unregistered child gets -1, which sorts it first, beneath all registered pages.
		return -1;
	}
}
