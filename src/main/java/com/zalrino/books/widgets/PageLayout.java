/*
 * Lays out one Button per config entry at scaled coordinates and draws an animated rounded red box
 * around the active entry. Dialog entries play a sound clip, and catalogue entries send a
 * page-jump message to BookActivity.readHandler. setBaseButtonConfigs must run first: it copies
 * the list, sizes the button array, builds the buttons, creates uiHandler and requests layout.
 * onMeasure and onLayout read config i for child i. redBoxData computes the box's start bounds and
 * per-step increments, then animationThread steps the box on a background thread and posts
 * DRAW_RED_BOX so that onDraw repaints on the UI thread.
 */
package com.zalrino.books.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.zalrino.books.R;
import com.zalrino.books.activitys.BookActivity;
import com.zalrino.books.beans.BaseButtonConfig;
import com.zalrino.books.beans.CatalogueButtonConfig;
import com.zalrino.books.beans.DialogButtonConfig;
import com.zalrino.books.util.ButtonUtil;
import com.zalrino.books.util.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义布局及绘图
 *
 */
@SuppressLint({ "ResourceAsColor", "DrawAllocation" })
public class PageLayout extends ViewGroup {
	private final String TAG = "PageLayout";

	// Index i here matches buttons[i] and child view i; onMeasure, onLayout and getButtonData all
	// rely on that order.
	private List<BaseButtonConfig> baseButtonConfigs = new ArrayList<BaseButtonConfig>(); // 每个module的数据

	// Stays null until setBaseButtonConfigs runs, which is why setHotSpotsClickAble checks for
	// null.
	private Button[] buttons;

	private Context context;

	private int position;

	// 缩放比例
	private float scale = 1;
	// Multiplies every x coordinate and width together with scale; HScale does the same for y
	// coordinates and heights.
	private float wScale = 1.0147256F;
	private float HScale = 1.0248566F;

	// Time of the last tap that started a box animation; a tap within 500 ms of it plays its sound
	// without restarting the box.
	private long translateTime = 0; // 移动时间戳

	private int circleColor = 0xffff0000; // 画笔颜色
	// The circle fields hold the target box for the current index, filled by getButtonData.
	private float circleCx = 0; // 红框的左上角x坐标
	private float circleCy = 0; // 红框的左上角y坐标
	private float circleWidth = 0; // 红框的宽度
	private float circleHeight = 0; // 红框的高度
	// The Last fields hold the box the animation starts from, set in redBoxData.
	private float circleCxLast = 0; // 上一个红框的左上角x坐标
	private float circleCyLast = 0; // 上一个红框的左上角y坐标
	private float circleWidthLast = 0; // 上一个红框的宽度
	private float circleHeightLast = 0; // 上一个红框的高度
	// Taken from the measure spec in onMeasure; a tap or the first box of a full read starts its
	// animation from these full bounds.
	private float layoutWidth = 0; // 窗口的宽度
	private float layoutHeight = 0; // 窗口的高度

	// The box as drawn at this moment; the animation thread writes these four fields and onDraw
	// reads them.
	private float top = 0;
	private float left = 0;
	private float bottom = 0;
	private float right = 0;

	// 移动距离
	private float topElem = 0;
	// Per-step change of each edge: the total distance divided by 500 animation steps.
	private float leftElem = 0;
	private float bottomElem = 0;
	private float rightElem = 0;

	// -1 makes onDraw draw nothing; any other value selects the config whose box is drawn.
	private int index = -1; // 当前需要画圆圈的位置
	// readFullText starts its loop here, so a new full read resumes from the last tapped or read
	// entry.
	private int lastIndex = 0; // 上一个需要画圆圈的位置

	// Message codes handled by uiHandler on the thread that created it.
	private final int DRAW_RED_BOX = 0x10001; // 重绘红框
	private final int REMOVE_RED_BOX = 0x10002; // 取消红框
	private Handler uiHandler;

	// redBoxData switches 1 to 2 after the first box; the tap sound's completion listener clears
	// the box only while this is still 0.
	private int readModel = -1; // -1表示初始化，0表示点读单句，1表示朗读该页文字，2表示朗读后续文字
	private String folderName;

	// 一级目录背景图
	public int[] stairs = new int[] { R.drawable.stair1, R.drawable.stair2, R.drawable.stair3, R.drawable.stair4 };
	// 二级目录图标
	public int[] secondarys = new int[] { R.drawable.secondary1, R.drawable.secondary2, R.drawable.secondary3,
			R.drawable.secondary4, R.drawable.secondary5, R.drawable.secondary6, R.drawable.secondary7,
			R.drawable.secondary8, R.drawable.secondary9, R.drawable.secondary10, R.drawable.secondary11,
			R.drawable.secondary12 };

	// 目录文字大小
	private final float TEXTSIZE_STAIR = 18.0F;
	// init uses the max size unless some catalogue text has 55 or more characters, in which case
	// it uses the min size.
	private final float TEXTSIZE_SECONDARY_MAX = 25.0F;
	private final float TEXTSIZE_SECONDARY_MIN = 18.0F;

	public PageLayout(Context context) {
		super(context);

		this.context = context;

		// ViewGroup默认不调用onDraw，需开启绘制
		setWillNotDraw(false);
	}

	public PageLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// ViewGroup默认不调用onDraw，需开启绘制
		setWillNotDraw(false);
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void setwScale(float wScale) {
		this.wScale = wScale;
	}

	public void setHScale(float hScale) {
		HScale = hScale;
	}

	// 获取每个module的数据
	public List<BaseButtonConfig> getBaseButtonConfigs() {
		return baseButtonConfigs;
	}

	// Offset that converts a catalogue link page into the page sent with SKIP_TO_PAGE.
	private int firstPage = 1;

	public void setBaseButtonConfigs(List<BaseButtonConfig> baseButtonConfigs, String folderName, int firstPage) {
		// Copies the list, so later changes to the caller's list do not alter this layout; the
		// config objects themselves are shared.
		this.baseButtonConfigs = new ArrayList<BaseButtonConfig>(baseButtonConfigs);

		buttons = new Button[baseButtonConfigs.size()];

		this.folderName = folderName;

		this.firstPage = firstPage;

		Log.d(TAG, "baseButtonConfigs.size():" + baseButtonConfigs.size());

		// 初始化按钮
		init();

		// Creates a new uiHandler on each call; it must exist before animationThread posts
		// DRAW_RED_BOX.
		startHandler();

		// Triggers onMeasure and onLayout so the newly added children get their size and position.
		this.requestLayout();
	}

	// Index -1 makes the next onDraw skip the box.
	public void clearRedBox() {
		setIndex(-1);
		invalidate();
	}

	// 当前需要画圆圈的对象
	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public int getLastIndex() {
		return lastIndex;
	}

	public void setLastIndex(int lastIndex) {
		this.lastIndex = lastIndex;
	}

	/**
	 * 设置所有的点读区域是否可以点击
	 * 
	 * @param clickable
	 */
	public void setHotSpotsClickAble(boolean clickable) {
		// Guard for calls made before setBaseButtonConfigs or with an empty config list.
		if (buttons == null || buttons.length == 0) {
			return;
		}

		for (int i = 0; i < buttons.length; i++) {
			buttons[i].setClickable(clickable);
		}
	}

	/**
	 * 朗读全文
	 * 
	 * @throws InterruptedException
	 */
	public void readFullText() throws InterruptedException {
		// Blocks the calling thread, sleeping twice each clip's length per dialog entry; mode 1
		// makes the first box start from the full layout bounds.
		readModel = 1;

		// An empty page asks for the next page at once; the loop below then does nothing.
		if (baseButtonConfigs.size() == 0) {
			BookActivity.readHandler.sendEmptyMessage(BookActivity.TURN_NEXT_PAGE);
		}

		// Only type 1 (dialog) entries are read; catalogue entries are skipped.
		for (int i = lastIndex; i < baseButtonConfigs.size(); i++) {
			if (baseButtonConfigs.get(i).getType() == 1) {

				final DialogButtonConfig tempDialogButtonConfig = (DialogButtonConfig) baseButtonConfigs.get(i);

				Log.e(TAG, "i:" + i);

				this.setLastIndex(i);
				this.setIndex(i);

				redBoxData(false);
				animationThread();

				// Stays 0 when playback fails, so that entry gets no wait.
				int duration = 0;

				if (Util.play(context, tempDialogButtonConfig.getSoundFilePath(), folderName, true)) {
					duration = Util.mediaPlayer.getDuration();
				}

				// Waits twice the clip length in milliseconds, for example 3000 ms for a 1500 ms
				// clip.
				Thread.currentThread().sleep(duration * 2);

				// The next-page message is sent from inside the dialog branch, when i is the final
				// index.
				if (i == baseButtonConfigs.size() - 1) {
					Util.stop();
					BookActivity.readHandler.sendEmptyMessage(BookActivity.TURN_NEXT_PAGE);
				}
			}
		}
	}

	// 动态生成子View
	private void init() {
		// Clears earlier children so that rebuilding does not add duplicates.
		this.removeAllViews();

		for (int i = 0; i < buttons.length; i++) {
			final int buttonIndex = i;
			if (baseButtonConfigs.get(i).getType() == 1) {
				final DialogButtonConfig tempDialogButtonConfig = (DialogButtonConfig) baseButtonConfigs.get(i);

				buttons[i] = new Button(context);
				buttons[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						// Taps closer together than 1000 ms, as judged by ButtonUtil, are ignored.
						if (!ButtonUtil.isFastDoubleClick(1000)) { // 如果短时间内连续点击，则拦截操作
							readModel = 0;

							// Stops a running full read before this single entry plays; mode 0
							// marks the box as tap-driven.
							BookActivity.readHandler.sendEmptyMessage(BookActivity.STOP_READ_THREAD);

							setLastIndex(buttonIndex);
							setIndex(buttonIndex);

							String filePath;

							if (System.currentTimeMillis() - translateTime > 500) {
								redBoxData(true);
								animationThread();
								filePath = tempDialogButtonConfig.getSoundFilePath();
								translateTime = System.currentTimeMillis();
							} else {
								filePath = tempDialogButtonConfig.getSoundFilePath();
							}

							Util.play(context, filePath, folderName, true);

							// Set on the shared player after play; in mode 0 the box is removed
							// when the clip ends.
							Util.mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer mp) {
									if (readModel == 0) {
										setIndex(-1);
										invalidate();
									}
								}
							});
						}
					}
				});
				// Transparent background keeps the hotspot invisible, so only the red box shows.
				buttons[i].setBackgroundColor(0);
			} else if (baseButtonConfigs.get(i).getType() == 0) {

				// getMaxStringLength casts every config to CatalogueButtonConfig; for example, a
				// longest text of 60 characters gives 18 px times scale.
				int maxTextsize = getMaxStringLength(baseButtonConfigs);
				float secondarySize = TEXTSIZE_SECONDARY_MAX;
				if (maxTextsize >= 55) {
					secondarySize = TEXTSIZE_SECONDARY_MIN;
				}

				final CatalogueButtonConfig tempCatalogueButtonConfig = (CatalogueButtonConfig) baseButtonConfigs.get(i);
				buttons[i] = new Button(context);
				buttons[i].setText(tempCatalogueButtonConfig.getText());

				buttons[i].setBackgroundResource(R.drawable.catalogue_button_style);
				buttons[i].setGravity(Gravity.CENTER_VERTICAL);
				buttons[i].setLines(1);

				Typeface typeface = null;

				switch (tempCatalogueButtonConfig.getGrade()) {
				// 一级目录
				case 1:
					int color = context.getResources().getColor(R.color.catalogue_text);
					buttons[i].setTextColor(color);

					typeface = Typeface.createFromAsset(context.getAssets(), "fonts/CooperBlackStd.ttf");
					buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, TEXTSIZE_STAIR * scale);
					// Negative right padding equal to the scaled config width.
					buttons[i].setPadding(0, 0, (int) (-tempCatalogueButtonConfig.getWidth() * scale), 0);
					// Every grade 1 entry uses the first stair background.
					buttons[i].setBackgroundResource(stairs[0]);

					buttons[i].setClickable(false);
					break;
				// 二级目录
				case 2:
					typeface = Typeface.createFromAsset(context.getAssets(), "fonts/CooperBlackStd-Italic.ttf");

					buttons[i].setTextSize(TypedValue.COMPLEX_UNIT_PX, secondarySize * scale);
					buttons[i].setPadding(0, 0, (int) (-tempCatalogueButtonConfig.getWidth() * scale), 0);
					// The icon is picked by the entry's position in the whole list, so only
					// positions 0 to 11 can get one.
					if (i < secondarys.length) {
						Drawable secondary = context.getResources().getDrawable(secondarys[i]);
						// Scales the icon's intrinsic minimum size by scale so it matches the
						// scaled text.
						secondary.setBounds(0, 0, (int) (secondary.getMinimumWidth() * scale), (int) (secondary.getMinimumHeight() * scale));
						buttons[i].setCompoundDrawables(secondary, null, null, null);
					}

					break;
				}

				buttons[i].setGravity(Gravity.CENTER_VERTICAL);
				// Grades other than 1 and 2 leave typeface null, which gives the default font.
				buttons[i].setTypeface(typeface);

				buttons[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (!ButtonUtil.isFastDoubleClick(1000)) {
							// 根据目录的位置信息跳转到相应的页码
							Message msg = new Message();
							msg.what = BookActivity.SKIP_TO_PAGE;
							// For example, with firstPage 3 and link page 10 the message carries
							// page 8.
							msg.arg1 = tempCatalogueButtonConfig.getLinkPagination() - (firstPage - 1);
							BookActivity.readHandler.sendMessage(msg);
						}
					}
				});
			}

			// 将buttons[i]加入到PageLayout中
			this.addView(buttons[i]);
		}
	}

	/**
	 * 获取目录中最长的文字字数
	 * 
	 * @param baseButtonConfigs
	 * @return 最长的文字字数
	 */
	private int getMaxStringLength(List<BaseButtonConfig> baseButtonConfigs) {
		// Returns 0 for an empty list.
		int max = 0;

		for (int i = 0; i < baseButtonConfigs.size(); i++) {
			if (max < ((CatalogueButtonConfig) baseButtonConfigs.get(i)).getText().length()) {
				max = ((CatalogueButtonConfig) baseButtonConfigs.get(i)).getText().length();
			}
		}

		return max;
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// Takes the full spec size whatever the spec mode, and sizes each child at its unscaled
		// config size; scaling is applied in onLayout.
		int childCount = this.getChildCount();
		Log.i(TAG, "the size of this ViewGroup is ----> " + childCount);

		int cWidth = 0;
		int cHeight = 0;

		Log.i(TAG, "***** onMeasure start *****");
		// 调用getSize()，获取父容器为我们设置的最大宽度
		int specWidth = MeasureSpec.getSize(widthMeasureSpec);
		int specHeight = MeasureSpec.getSize(heightMeasureSpec);

		layoutWidth = specWidth;
		layoutHeight = specHeight;

		Log.i(TAG, "**** specSize_Widht " + specWidth + " * specSize_Heigth   *****" + specHeight);

		setMeasuredDimension(specWidth, specHeight);

		// 按配置测量每个子View
		for (int i = 0; i < childCount; i++) {

			View childView = getChildAt(i);

			// Assumes child i was built from config i, which init guarantees by adding buttons in
			// list order.
			cWidth = baseButtonConfigs.get(i).getWidth();
			cHeight = baseButtonConfigs.get(i).getHeight();

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(cWidth, cHeight);

			childView.setLayoutParams(params);
			measureChild(childView, widthMeasureSpec, heightMeasureSpec);
		}

	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {

		int childCount = this.getChildCount();

		// 遍历所有的孩子
		int cl = 0, ct = 0, cr = 0, cb = 0;

		Log.i(TAG, "**** onLayout start ****");
		for (int i = 0; i < childCount; i++) {
			View child = getChildAt(i);

			// For example, cX 100 with scale 2 gives about 202 px, truncated to an int.
			cl = (int) (baseButtonConfigs.get(i).getcX() * wScale * this.getScale()); // 开始绘图
																						// x坐标
			ct = (int) (baseButtonConfigs.get(i).getcY() * HScale * this.getScale()); // 开始绘图
																						// y坐标

			Log.i(TAG, "**** MeasuredWidth ****" + child.getMeasuredWidth());
			Log.i(TAG, "**** MeasuredHeight ****" + child.getMeasuredHeight());

			// Right and bottom scale the measured size the same way getButtonData scales the
			// config size, so the red box ends exactly on the button.
			cr = cl + (int) (child.getMeasuredWidth() * wScale * this.getScale());// 绘制的结束
																					// x坐标
			cb = ct + (int) (child.getMeasuredHeight() * HScale * this.getScale());// 绘制的结束
																					// y坐标

			child.layout(cl, ct, cr, cb);

		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// 当前index不为初始值
		if (this.index != -1) {
			Log.d("开始重绘", "开始重绘");
			Log.d("按钮编号", index + "");

			Paint paint = new Paint();
			paint.setColor(circleColor);
			// The stroke scales with the page, but the 15 px corner radius below does not.
			paint.setStrokeWidth(3 * this.getScale());
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeCap(Paint.Cap.SQUARE); // 定义线段断点形状
			paint.setStrokeJoin(Paint.Join.ROUND); // 定义线段连接处的模式
			paint.setAntiAlias(true);
			paint.setDither(true);

			Log.i(TAG, "**** circleWidth ****" + circleWidth);
			Log.i(TAG, "**** circleHeight ****" + circleHeight);

			RectF r = new RectF(left, top, right, bottom);
			canvas.drawRoundRect(r, 15, 15, paint);
		}
	}

	// 获取当前按钮的位置和宽高
	@SuppressLint("DrawAllocation")
	private void getButtonData() {
		// Uses the same formulas as onLayout, so the target box matches the button's laid-out
		// bounds.
		circleCx = baseButtonConfigs.get(index).getcX() * wScale * this.getScale(); // 开始绘图
																					// x坐标
		circleCy = baseButtonConfigs.get(index).getcY() * HScale * this.getScale(); // 开始绘图
																					// y坐标
		circleWidth = baseButtonConfigs.get(index).getWidth() * wScale * this.getScale(); // 绘图的宽度，是相对距离
		circleHeight = baseButtonConfigs.get(index).getHeight() * HScale * this.getScale(); // 绘图的高度，是相对距离
	}

	// 重绘的对象的起点和终点的位置信息
	private void redBoxData(boolean fromTap) {
		// In mode 0 without a tap, the Last fields are left from the previous call.
		getButtonData();

		// A tap (fromTap true) always starts the box from the full layout bounds. Mode 1 does the
		// same once, then switches to mode 2 so that later boxes start from the previous entry.
		if (fromTap) {
			// 从左上角移动
			circleCxLast = 0;
			circleCyLast = 0;

			circleWidthLast = layoutWidth;
			circleHeightLast = layoutHeight;
		} else if (readModel == 1) { // 朗读全文并且第一次画框的情况
			// 从左上角移动
			circleCxLast = 0;
			circleCyLast = 0;

			circleWidthLast = layoutWidth;
			circleHeightLast = layoutHeight;

			readModel = 2;
		} else if (readModel == 2) { // 朗读全文并且后续画框的情况
			// 从上次位置移动
			circleCxLast = baseButtonConfigs.get(index - 1).getcX() * wScale * this.getScale();
			circleCyLast = baseButtonConfigs.get(index - 1).getcY() * HScale * this.getScale();

			circleWidthLast = baseButtonConfigs.get(index - 1).getWidth() * wScale * this.getScale();
			circleHeightLast = baseButtonConfigs.get(index - 1).getHeight() * HScale * this.getScale();
		}

		// For example, a target x of 200 starting from 0 gives 0.4 per step, reaching 200 after
		// 500 steps.
		leftElem = (circleCx - circleCxLast) / 500;
		topElem = (circleCy - circleCyLast) / 500;

		rightElem = (circleCx + circleWidth - (circleCxLast + circleWidthLast)) / 500;
		bottomElem = (circleCy + circleHeight - (circleCyLast + circleHeightLast)) / 500;
	}

	// 开启线程绘图
	private void animationThread() {
		// Runs 501 frames (i from 0 to 500), so the first frame is the start box and the last is
		// the target; each frame sleeps at least 1 ms.
		new Thread() {
			@Override
			public void run() {
				super.run();
				for (int i = 0; i <= 500; i++) {
					left = circleCxLast + i * leftElem;
					top = circleCyLast + i * topElem;
					right = circleCxLast + circleWidthLast + i * rightElem;
					bottom = circleCyLast + circleHeightLast + i * bottomElem;

					// invalidate is routed through uiHandler so that it runs on the handler's
					// thread, not on this worker thread.
					uiHandler.sendEmptyMessage(DRAW_RED_BOX);

					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	// handler,创建绘图
	public void startHandler() {
		// A Handler made without a Looper binds to the calling thread's looper, so this must be
		// called on the UI thread for invalidate to be valid.
		uiHandler = new Handler() {
			@SuppressLint("HandlerLeak")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				// 重绘红框
				case DRAW_RED_BOX:
					invalidate();
					break;
				// Sets index from arg1, so sending -1 removes the box.
				case REMOVE_RED_BOX:
					Log.e(TAG, "取消红框" + "" + msg.arg1);
					setIndex(msg.arg1);
					invalidate();
					break;
				}
			}
		};
	}

}
