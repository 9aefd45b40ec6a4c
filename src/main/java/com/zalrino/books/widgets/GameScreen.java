/*
 * Lays transparent, initially unclickable buttons over hot spots of a scaled picture, reports taps
 * to a caller's handler, outlines one chosen hot spot with a circle, and plays a star burst
 * animation. setRoundConfigData copies the configs, builds one button per config, installs the
 * static cHandler and requests layout. onMeasure sizes each child from its config and onLayout
 * places it scaled by widthScale and heightScale. Messages sent to cHandler set index and redraw;
 * onDraw paints the stars in balls and then the circle for index, and each animation frame calls
 * invalidate so the stars repaint.
 */
package com.zalrino.books.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;

import com.zalrino.books.beans.HotSpotConfig;
import com.zalrino.books.util.HandlerStrings;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class GameScreen extends ViewGroup implements ValueAnimator.AnimatorUpdateListener{

	private final String TAG = "GameScreen";
	private Button[] hotSpots;
	private List<HotSpotConfig> hotSpotConfigs;
	private float widthScale = 1;
	private float heightScale = 1;
	/**
	 * Shared across instances: startHandler replaces it and onDetachedFromWindow clears it, so
	 * senders must check for null. Both handled messages copy arg1 into index, so clearing the
	 * circle needs a message whose arg1 is -1.
	 */
	public static Handler cHandler;
	/**
	 * Position in hotSpotConfigs of the hot spot to outline, or -1 for no circle.
	 */
	private int index = -1;
	private int circleColor = Color.RED;
	private Handler handler;
	private Context context;
	/**
	 * star images used by the disperse animation
	 */
	Bitmap[] bitmap;
	int animationflag;
	/**
	 * Star shapes drawn by onDraw in list order: addBall appends one and the end of its fade
	 * removes it.
	 */
	public final ArrayList<ShapeHolder> balls = new ArrayList<ShapeHolder>();
	AnimatorSet animation = null;
	
	public GameScreen(Context context) {
		super(context);
		this.context = context;
		setWillNotDraw(false);
	}

	public GameScreen(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setWillNotDraw(false);
	}

	public float getWidthScale() {
		return widthScale;
	}

	public void setWidthScale(float widthScale) {
		this.widthScale = widthScale;
	}

	public float getHeightScale() {
		return heightScale;
	}

	public void setHeightScale(float heightScale) {
		this.heightScale = heightScale;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Order matters: init builds the buttons from the copied list, then the message handler is
	 * installed, then layout runs with the new children. Taps arrive on handler as CHECK_ANSWER
	 * with arg1 set to the hot spot position and obj set to its config.
	 */
	public void setRoundConfigData(List<HotSpotConfig> hotSpotConfigs,Handler handler) {
		this.hotSpotConfigs = new ArrayList<HotSpotConfig>(hotSpotConfigs);
		hotSpots = new Button[hotSpotConfigs.size()];
		this.handler = handler;
		init();
		startHandler();
		requestLayout();
	}
	
	public void setBitmap(Bitmap[] bitmap){
		this.bitmap = bitmap;
	}

	/**
	 * Removing old views and resetting index lets a new round replace the previous one. Each
	 * listener captures its own position and config, and every button stays unclickable until
	 * setHotSpotsClickAble(true).
	 */
	private void init() {
		removeAllViews();
		setIndex(-1);
		for (int i=0;i<hotSpots.length;i++) {
			final HotSpotConfig hotSpotConfig = hotSpotConfigs.get(i);
			final int tempIndex = i;
			hotSpots[i] = new Button(context);
			hotSpots[i].setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Message msg = new Message();
					msg.what = HandlerStrings.CHECK_ANSWER;
					msg.arg1 = tempIndex;
					msg.obj = hotSpotConfig;
					handler.sendMessage(msg);
				}
			});
			hotSpots[i].setBackgroundColor(0);
			hotSpots[i].setClickable(false);
			addView(hotSpots[i]);
		}
	}
	
	public void setHotSpotsClickAble(boolean flag){
		if (null == hotSpots || hotSpots.length == 0) {
			return;
		}
		for (int i=0;i<hotSpots.length;i++) {
			hotSpots[i].setClickable(flag);
		}
	}

	@Override
	protected void onMeasure(final int widthMeasureSpec,
			final int heightMeasureSpec) {
		// Child i is paired with config i, so the child count must not exceed the config list. The
		// view takes the spec sizes whatever their mode, and each child gets its unscaled config
		// width and height as exact layout params.
		final int childCount = getChildCount();
		Log.i(TAG, "the size of this ViewGroup is ----> " + childCount);
		Log.i(TAG, "***** onMeasure start *****");
		//设置GameScreen大小
		final int specSize_Widht = MeasureSpec.getSize(widthMeasureSpec);
		final int specSize_Heigth = MeasureSpec.getSize(heightMeasureSpec);
		Log.i(TAG, "**** specSize_Widht " + specSize_Widht + " * specSize_Heigth   *****" + specSize_Heigth);
		setMeasuredDimension(specSize_Widht, specSize_Heigth);
		// 遍历子节点
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			int moduleWidth = hotSpotConfigs.get(i).getWidth();
			int moduleHeight = hotSpotConfigs.get(i).getHeight();
			//设计热区大小
			ViewGroup.LayoutParams layoutParams = new LayoutParams(moduleWidth, moduleHeight);
			child.setLayoutParams(layoutParams);
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
		}
	}
    
	@Override
	protected void onLayout(final boolean changed, final int l, final int t,
			final int r, final int b) {
		final int childCount = getChildCount();
		Log.i(TAG, "**** onLayout start ****");
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);
			// Config coordinates are scaled to pixels here. For example cx 100, width 80 and
			// widthScale 1.5 give left 150 and right 150 + 80 * 1.5 = 270.
			int startLeft = (int) (hotSpotConfigs.get(i).getCx() * getWidthScale());
			int startTop = (int) (hotSpotConfigs.get(i).getCy() * getHeightScale());
			Log.i(TAG, "**** MeasuredWidth ****" + child.getMeasuredWidth());
			Log.i(TAG, "**** MeasuredHeight ****" + child.getMeasuredHeight());
			child.layout(startLeft, startTop, startLeft
					+ (int) ((child.getMeasuredWidth() * getWidthScale())),
					startTop + (int) ((child.getMeasuredHeight() * getHeightScale())));
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Stars are drawn first so the outline circle lies on top of them.
		for(int i = 0; i < balls.size(); ++i) {
            ShapeHolder shapeHolder = balls.get(i);
            canvas.save();
            canvas.translate(shapeHolder.getX(), shapeHolder.getY());
            shapeHolder.getShape().draw(canvas);
            canvas.restore();
        }
		if (index != -1) {
			Log.d("开始重绘", "开始重绘");
			Log.d("按钮编号", "" + index);
			Paint paint = new Paint();
			paint.setColor(circleColor);
			paint.setStrokeWidth(3 * getWidthScale());
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.SQUARE);
			paint.setStrokeJoin(Paint.Join.ROUND);
			paint.setAntiAlias(true);
			paint.setDither(true); // 绘制的颜色很均匀
			// Center and radius are found in config units and scaled when drawn; width / 2 and
			// height / 2 are integer divisions. For example cx 100, cy 50, width 80, height 60
			// give center (140, 80) and radius 30 (half the shorter side); with scales 1.5 and 2
			// the circle is drawn at (210, 160) with radius 45, since the radius uses only
			// widthScale.
			int cx = hotSpotConfigs.get(index).getCx();
			float x = cx + hotSpotConfigs.get(index).getWidth() / 2;
			int cy = hotSpotConfigs.get(index).getCy();
			float y = cy + hotSpotConfigs.get(index).getHeight() / 2;
			float r;
			if (hotSpotConfigs.get(index).getWidth() >= hotSpotConfigs
					.get(index).getHeight()) {
				r = hotSpotConfigs.get(index).getHeight() / 2;
			} else {
				r = hotSpotConfigs.get(index).getWidth() / 2;
			}
			canvas.drawCircle(x * getWidthScale(), y * getHeightScale(), r * getWidthScale(),
					paint);
		}
	}
	
	public void startHandler(){
		// The Handler is bound to the looper of the thread that calls startHandler.
		cHandler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case HandlerStrings.DRAW_RED_CIRCLE:
					Log.e(TAG, "画红圈" + msg.arg1);
					setIndex(msg.arg1);
					GameScreen.this.invalidate();
					break;
				case HandlerStrings.REMOVE_RED_CIRCLE:
					Log.e(TAG, "取消红圈" + msg.arg1);
					setIndex(msg.arg1);
					GameScreen.this.invalidate();
					break;
				default:
					break;
				}
			}
		};
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The static handler would keep this screen and its activity after the activity is gone.
		cHandler = null;
	}
	
	/**
	 * Centers a bitmap-sized rectangle on (x, y) and fills it with the bitmap through a clamped
	 * shader, so setBitmap must have run first.
	 */
	private ShapeHolder addBall(float x, float y, int starIndex) {
        RectShape rect = new RectShape();
        rect.resize(bitmap[starIndex].getWidth(), bitmap[starIndex].getHeight());
        Shader mBitmapShader = new BitmapShader(bitmap[starIndex], Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        ShapeDrawable drawable = new ShapeDrawable(rect);
        ShapeHolder shapeHolder = new ShapeHolder(drawable);
        shapeHolder.setX(x - bitmap[starIndex].getWidth()/2f);
        shapeHolder.setY(y - bitmap[starIndex].getHeight()/2f);
        Paint paint = drawable.getPaint();
        paint.setShader(mBitmapShader);
        shapeHolder.setPaint(paint);
        balls.add(shapeHolder);
        return shapeHolder;
    }
	
	/**
	 * Places 12 stars (one every 30 degrees, starting straight up and going clockwise) on each of
	 * 3 rings, 36 in all, with ring radii r/3, 2r/3 and r, where r is half the longer side. For
	 * example width 90 and height 60 give rings of 15, 30 and 45 pixels, and the 90 degree star on
	 * the inner ring ends at (center x + 15, center y). Coordinates are used as given, with no
	 * scaling.
	 */
	public void disperseAnimation(float x, float y, float width, float height, int hotSpotIndex){
		animationflag = 0;
		final float positionX = x + width/2;
		final float positionY = y + height/2;
		final float positionR = width > height ? width  : height;
		final float r = positionR/2;
		int angle = 30;//degree
		int level = 3;
		float levelRadius = r / level;
		int part = 360 / angle;//一个角度的点
        for (int j = 0; j < level; j++) {
		for (int i = 0; i < part; i++) {
			float starX = (float) (positionX + ((j + 1) * levelRadius) * Math.sin(Math.toRadians(angle * i))) ;
			float starY = (float) (positionY - ((j + 1) * levelRadius) * Math.cos(Math.toRadians(angle * i))) ;
			Random random = new Random();
			// nextInt(2) yields only 0 or 1, and % 3 leaves that unchanged, so just the first two
			// bitmaps are used.
			int starIndex = random.nextInt(2) % 3;
			ShapeHolder shapeHolder = addBall(starX, starY, starIndex);
			final int animDuration = 800;
			// Each star flies from the burst center out to the spot addBall gave it over 800 ms,
			// slowing down, then fades over 200 ms.
			ObjectAnimator moveX = ObjectAnimator.ofFloat(shapeHolder, "x", positionX - bitmap[starIndex].getWidth()/2f, shapeHolder.getX());
			moveX.setDuration(animDuration);
			moveX.setInterpolator(new DecelerateInterpolator());
			moveX.addUpdateListener(this);
			ObjectAnimator moveY = ObjectAnimator.ofFloat(shapeHolder, "y", positionY - bitmap[starIndex].getHeight()/2f, shapeHolder.getY());
			moveY.setDuration(animDuration);
			moveY.setInterpolator(new DecelerateInterpolator());
			moveY.addUpdateListener(this);
			
			AnimatorSet animatorSet1 = new AnimatorSet();
			animatorSet1.play(moveX).with(moveY);
			
			ValueAnimator fade = ObjectAnimator.ofFloat(shapeHolder, "alpha", 1f, 0f);
			fade.setDuration(200);
            fade.addUpdateListener(this);
            fade.addListener(new AnimatorListenerAdapter () {
            	@Override
            	public void onAnimationEnd(Animator animation) {
            		// The target is the ShapeHolder, so the faded star stops being drawn.
            		balls.remove(((ObjectAnimator)animation).getTarget());
            	}
			});
            AnimatorSet animatorSet2 = new AnimatorSet();
            animatorSet2.play(fade).after(animatorSet1);
            animatorSet2.start();
		   }
        }
	}
	
	private float randomScale(){
        Random random = new Random();
        // nextInt(4) % 4 + 1 gives 1 to 4, so the result is 0.5, 1, 1.5 or 2.
        int scale = random.nextInt(4) % 4 + 1;
        return scale / 2f;
    }

	@Override
	public void onAnimationUpdate(ValueAnimator valueAnimator) {
		// Called for every frame of each move and fade animator, so onDraw picks up the changed
		// star positions and alpha.
		invalidate();
	}

}
