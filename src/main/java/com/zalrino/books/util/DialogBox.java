/*
 * Builds and shows the app's modal pop-ups through one static AlertDialog slot, so at most one of
 * them is referenced at a time. Every builder checks that slot first and builds nothing while the
 * current dialog is still showing. Otherwise it creates a new AlertDialog, shows it, inflates a
 * layout, resizes views from design-pixel numbers scaled to the screen size held in ResolutionUtil
 * or GameActivity, and installs the view as content. Most button clicks and animation ends send an
 * empty message to the caller's Handler and close through dimissDialog, which empties the slot so
 * the next builder can run. The countdown and round dialogs have no buttons and close themselves
 * when their animation ends.
 */
package com.zalrino.books.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.books.R;
import com.zalrino.books.activitys.BookActivity;
import com.zalrino.books.activitys.GameActivity;
import com.zalrino.books.beans.CourseInfo;
import com.qualcomm.vuforia.samples.VuforiaSamples.app.CloudRecognition.CloudReco;

/**
 * AlertDialog弹出框
 *
 */
public class DialogBox {

	public final String TAG = "DialogBox";
	/**
	 * The single shared dialog used by every builder here. It is replaced each time a builder
	 * passes its guard and is set back to null by dimissDialog. A dialog closed any other way
	 * stays referenced here until the next builder overwrites it.
	 */
	public static AlertDialog dialog = null;
	/**
	 * Message code that the exit dialog's bookshelf button sends; createExitGameDialog picks it
	 * from its flag argument.
	 */
	public static int backMessage = -69905;// 要执行的msg标志


	/**
	 * 点击学习关闭弹窗，点击游戏提示暂无游戏模式
	 * @param context
	 * @param handler
	 */
	public static void createDialog(final Context context, final Handler handler) {
		
		// The guard lets a new dialog replace the slot when the slot is empty or holds a dialog
		// that is no longer on screen. While one is showing, this call does nothing and the
		// handler is unused.
		if(dialog == null || !dialog.isShowing()){
			// A fresh AlertDialog is built on every pass, and its content is supplied later
			// through setContentView rather than through the builder's title or message.
			dialog = new AlertDialog.Builder(context).create();
			// With both flags off, neither an outside touch nor the back key can close this
			// dialog, so one of its two buttons is the only way out.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.show();
			
			View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_model, null);
			
			// Both buttons are looked up on the inflated view before it becomes the dialog's
			// content. Each listener captures the final context, and both close the dialog through
			// dimissDialog, which also clears the shared slot.
			Button buttonStudy = (Button) contentView.findViewById(R.id.button_study);
			Button buttonGame = (Button) contentView.findViewById(R.id.button_game);
			
			//点击学习关闭弹窗
			buttonStudy.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// A click is acted on only when ButtonUtil.isFastDoubleClick(1000) returns
					// false. The same check wraps every button in this class.
					if(!ButtonUtil.isFastDoubleClick(1000)){
						dimissDialog();
					}
				}
			});
			
			//点击游戏，提示暂无游戏模式，敬请期待
			buttonGame.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!ButtonUtil.isFastDoubleClick(1000)){
						// The toast is shown before closing so that it still has the caller's
						// context. The dialog then closes just as the study button does.
						Toast_Util.ToastString(context, "暂无游戏模式，敬请期待");
						dimissDialog();
					}
				}
			});

			// setContentView runs after show() because AlertDialog installs its own layout when it
			// is first shown, which would replace any content set before that.
			dialog.setContentView(contentView);
			
		}
		
		
	}
	
	
	/**
	 * 切换游戏提示弹窗，可下载离线包
	 * @param context
	 * @param handler
	 */
	public static void createSwitchGameTipsDialog(final Context context, final Handler handler) {
		
		if(dialog == null || !dialog.isShowing()){
			dialog = new AlertDialog.Builder(context).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			// Centres the dialog window. This is set before show() so the first layout already
			// uses it.
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.show();
			
			View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_switch_game, null);
			
			// All sizes below are screen pixels computed from design pixels. For example,
			// (int)(mwidth*550f/standardWidth) on a screen twice the standard width gives 1100,
			// and the cast drops any fraction.
			int mwidth = ResolutionUtil.screenWidth;
			int mheight = ResolutionUtil.screenHeight;
			
			// scale multiplies the text sizes read from the inflated layout, so fonts grow or
			// shrink with the same width ratio as the widths.
			float scale = mwidth/ResolutionUtil.standardWidth;
			
			LinearLayout linearLayoutSwitchGame = (LinearLayout) contentView.findViewById(R.id.linearlayout_switch_game);
			RelativeLayout relativeLayoutTop = (RelativeLayout) contentView.findViewById(R.id.relativelayout_top);
			TextView textViewTitle = (TextView) contentView.findViewById(R.id.textView_title);
			LinearLayout linearLayoutBottom = (LinearLayout) contentView.findViewById(R.id.linearlayout_bottom);
			LinearLayout linearlayoutBottomTop = (LinearLayout) contentView.findViewById(R.id.linearlayout_bottom_top);
			TextView textViewTipsDownload = (TextView) contentView.findViewById(R.id.textView_tips_download);
			TextView textViewTipsNetwork = (TextView) contentView.findViewById(R.id.textView_tips_network);
			LinearLayout linearlayout4 = (LinearLayout) contentView.findViewById(R.id.linearlayout4);
			Button buttonDownOfflinePack = (Button) contentView.findViewById(R.id.button_click_to_download);
			Button buttonNexttime = (Button) contentView.findViewById(R.id.button_next_time);
			
			
			// Because the root sits inside a RelativeLayout, it needs RelativeLayout params pinned
			// to the top-left. Its width is the 550 design-pixel value, and its height wraps the
			// content.
			RelativeLayout.LayoutParams linearLayoutParamsSwitchGame = new RelativeLayout.LayoutParams((int)(mwidth*550f/ResolutionUtil.standardWidth), LinearLayout.LayoutParams.WRAP_CONTENT);
			linearLayoutParamsSwitchGame.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			linearLayoutParamsSwitchGame.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			linearLayoutSwitchGame.setLayoutParams(linearLayoutParamsSwitchGame);
			
			// The header height is scaled by the height ratio rather than the width ratio, so on a
			// screen with a different aspect ratio than the design, horizontal and vertical sizes
			// scale differently.
			LinearLayout.LayoutParams relativeLayoutParamsTop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(mheight*78f/ResolutionUtil.standardHeight));
			relativeLayoutTop.setLayoutParams(relativeLayoutParamsTop);
			
			// getTextSize returns pixels, so the scaled value is set back in COMPLEX_UNIT_PX.
			// Since the view is freshly inflated on each call, the scaling is applied once and
			// does not compound across repeated dialogs.
			float titleSize = textViewTitle.getTextSize()* scale;
			textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
			
			
			LinearLayout.LayoutParams linearLayoutParamsBottom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(mheight*220f/ResolutionUtil.standardHeight));
			linearLayoutBottom.setLayoutParams(linearLayoutParamsBottom);
			
			LinearLayout.LayoutParams linearlayoutParamsBottomTop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// A 40 design-pixel gap above the centred row, scaled by height.
			linearlayoutParamsBottomTop.topMargin = (int)(mheight*40f/ResolutionUtil.standardHeight);
			linearlayoutParamsBottomTop.gravity = Gravity.CENTER_HORIZONTAL;
			linearlayoutBottomTop.setLayoutParams(linearlayoutParamsBottomTop);
			
			LinearLayout.LayoutParams textViewTipsDownloadParams = new LinearLayout.LayoutParams((int)(mwidth*124f/ResolutionUtil.standardWidth), (int)(mheight*121f/ResolutionUtil.standardHeight));
			float textViewTipsDownloadSize = textViewTipsDownload.getTextSize()*scale;
			textViewTipsDownload.setTextSize(TypedValue.COMPLEX_UNIT_PX, textViewTipsDownloadSize);
			
			LinearLayout.LayoutParams layoutParamsTextvienTipsNetwork = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// The network tip is offset 10 design pixels down, scaled by height, and 10 across,
			// scaled by width.
			layoutParamsTextvienTipsNetwork.topMargin = (int)(mheight*10f/ResolutionUtil.standardHeight);
			layoutParamsTextvienTipsNetwork.leftMargin = (int)(mwidth*10f/ResolutionUtil.standardWidth);
			textViewTipsNetwork.setLayoutParams(layoutParamsTextvienTipsNetwork);
			
			float textViewTipsNetworkSize = textViewTipsNetwork.getTextSize()*scale;
			textViewTipsNetwork.setTextSize(TypedValue.COMPLEX_UNIT_PX, textViewTipsNetworkSize);
			
			LinearLayout.LayoutParams linearLayoutParams4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// The row that holds the two buttons sits 24 design pixels below the tips and is
			// centred horizontally.
			linearLayoutParams4.topMargin = (int)(mheight*24f/ResolutionUtil.standardHeight);
			linearLayoutParams4.gravity = Gravity.CENTER_HORIZONTAL;
			linearlayout4.setLayoutParams(linearLayoutParams4);
			
			
			// Both buttons are 160 by 48 design pixels. The second one gets a 24 design-pixel left
			// margin, which separates it from the first within the same row.
			LinearLayout.LayoutParams buttonDownParams = new LinearLayout.LayoutParams((int)(mwidth*160f/ResolutionUtil.standardWidth), (int)(mheight*48f/ResolutionUtil.standardHeight));
			
			buttonDownOfflinePack.setLayoutParams(buttonDownParams);
			// Button text is rescaled in the same way as the TextViews, since Button extends
			// TextView.
			float buttonDownSize = buttonDownOfflinePack.getTextSize()*scale;
			buttonDownOfflinePack.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonDownSize);
			
			LinearLayout.LayoutParams buttonNextTimeParams = new LinearLayout.LayoutParams((int)(mwidth*160f/ResolutionUtil.standardWidth), (int)(mheight*48f/ResolutionUtil.standardHeight));
			buttonNextTimeParams.leftMargin = (int)(mwidth*24f/ResolutionUtil.standardWidth);

			buttonNexttime.setLayoutParams(buttonNextTimeParams);
			float buttonNextTimeSize = buttonNexttime.getTextSize()*scale;
			buttonNexttime.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonNextTimeSize);
			
			buttonDownOfflinePack.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!ButtonUtil.isFastDoubleClick(1000)){
						// Queues DOWNLOAD_GAME for the handler and then closes. The "next time" button
						// only closes.
						handler.sendEmptyMessage(BookActivity.DOWNLOAD_GAME);
						dimissDialog();
					}
				}
			});
			
			// This button only closes the dialog. The handler is not told, so the caller sees no
			// message when the user declines.
			buttonNexttime.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!ButtonUtil.isFastDoubleClick(1000)){
						dimissDialog();
					}
				}
			});
			// The content is set after show() for the same reason as in createDialog.
			dialog.setContentView(contentView);

		}
		
	}

	/**
	 * 展示游戏开始弹窗
	 * @param context
	 * @param handler
	 * @param levelId
	 */
	public static void createGameStartDialog(final Context context, final Handler handler, String levelId) {
		
		// The same one-at-a-time guard applies here. The handler and levelId are used only by this
		// dialog's button and title.
		if(dialog == null || !dialog.isShowing()){
			dialog = new AlertDialog.Builder(context).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.show();
			
			View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_start_game, null);
			
			LinearLayout linearLayoutStartGame = (LinearLayout) contentView.findViewById(R.id.linearlayout_start_game);
			RelativeLayout relativeLayoutTop = (RelativeLayout) contentView.findViewById(R.id.relativelayout_top);
			TextView textViewTitle = (TextView) contentView.findViewById(R.id.textView_title);
			LinearLayout linearLayoutBottom = (LinearLayout) contentView.findViewById(R.id.linearlayout_bottom);
			LinearLayout linearlayoutBottomTop = (LinearLayout) contentView.findViewById(R.id.linearlayout_bottom_top);
			ImageView imageViewLabel = (ImageView) contentView.findViewById(R.id.imageView_label);
			TextView textViewTips = (TextView) contentView.findViewById(R.id.textView_tips);
			Button buttonStartAnswer = (Button) contentView.findViewById(R.id.button_start_answer);
			
			
			// These sizes come from GameActivity's static screen and standard dimensions and its
			// scale, not ResolutionUtil. Those values must be set before this dialog is built.
			RelativeLayout.LayoutParams linearLayoutParamsStartGame = new RelativeLayout.LayoutParams((int)(GameActivity.screenWidth*506f/GameActivity.standardWidth), RelativeLayout.LayoutParams.WRAP_CONTENT);
			linearLayoutParamsStartGame.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			linearLayoutParamsStartGame.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			linearLayoutStartGame.setLayoutParams(linearLayoutParamsStartGame);
			
			LinearLayout.LayoutParams relativeLayoutParamsTop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(GameActivity.screenHeight*78f/GameActivity.standardHeight));
			relativeLayoutTop.setLayoutParams(relativeLayoutParamsTop);
			
			// The level id is placed inside the title as given. For example, "3" gives 第3关, and a
			// null id would show as the text "null".
			textViewTitle.setText("第"+levelId+"关");
			// Title text is scaled by GameActivity.scale in pixels, on the freshly inflated view.
			float titleSize = textViewTitle.getTextSize()* GameActivity.scale;
			textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
			
			
			// The body height of 291 design pixels is scaled by the height ratio. The label image
			// inside it is 124 by 121 design pixels.
			LinearLayout.LayoutParams linearLayoutParamsBottom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(GameActivity.screenHeight*291f/GameActivity.standardHeight));
			linearLayoutBottom.setLayoutParams(linearLayoutParamsBottom);
			
			LinearLayout.LayoutParams linearlayoutParamsBottomTop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linearlayoutParamsBottomTop.topMargin = (int)(GameActivity.screenHeight*40f/GameActivity.standardHeight);
			linearlayoutParamsBottomTop.gravity = Gravity.CENTER_HORIZONTAL;
			linearlayoutBottomTop.setLayoutParams(linearlayoutParamsBottomTop);
			
			LinearLayout.LayoutParams imageViewLabelParams = new LinearLayout.LayoutParams((int)(GameActivity.screenWidth*124f/GameActivity.standardWidth), (int)(GameActivity.screenHeight*121f/GameActivity.standardHeight));
			imageViewLabel.setLayoutParams(imageViewLabelParams);
			
			float textViewTipsSize = textViewTips.getTextSize()*GameActivity.scale;
			textViewTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, textViewTipsSize);
			
			// The start button is 200 by 60 design pixels with a 40 design-pixel top margin,
			// centred horizontally.
			LinearLayout.LayoutParams buttonStartAnswerParams = new LinearLayout.LayoutParams((int)(GameActivity.screenWidth*200f/GameActivity.standardWidth), (int)(GameActivity.screenHeight*60f/GameActivity.standardHeight));
			buttonStartAnswerParams.topMargin = (int)(GameActivity.screenHeight*40f/GameActivity.standardHeight);
			buttonStartAnswerParams.gravity = Gravity.CENTER_HORIZONTAL;
			buttonStartAnswer.setLayoutParams(buttonStartAnswerParams);
			
			float buttonStartAnswerSize = buttonStartAnswer.getTextSize()*GameActivity.scale;
			buttonStartAnswer.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonStartAnswerSize);
			
			buttonStartAnswer.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!ButtonUtil.isFastDoubleClick(1000)){
						// This sends GAME_321_COUNTDOWN, the same code that create321CountDown
						// sends when its animation ends. The message is queued before the dialog
						// is dismissed.
						handler.sendEmptyMessage(HandlerStrings.GAME_321_COUNTDOWN);
						dimissDialog();
					}
				}
			});
			
			dialog.setContentView(contentView);

		}
		
		
		
		
	}
	
	/**
	 * 对象识别模式开始弹窗
	 * @param context
	 * @param handler
	 * @param courseInfo
	 * @param jot
	 */
	public static void createScanStartDialog(final Context context, final Handler handler, final CourseInfo courseInfo, final String jot) {
		
		// The guard is the same as in the other builders. This dialog reads its sizes from
		// ResolutionUtil like the switch-game dialog does.
		if(dialog == null || !dialog.isShowing()){
			dialog = new AlertDialog.Builder(context).create();
			// Unlike the others, this dialog can be closed by the back key or an outside tap. That
			// path skips dimissDialog, so the static field keeps the closed dialog, and the
			// isShowing check in the next builder's guard still lets it be replaced.
			dialog.setCanceledOnTouchOutside(true);
			dialog.setCancelable(true);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.show();
			
			
			int mwidth = ResolutionUtil.screenWidth;
			int mheight = ResolutionUtil.screenHeight;
			// The width ratio that scales all text sizes in this dialog.
			float scale = mwidth/ResolutionUtil.standardWidth;
			
			View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_start_scan, null);
			
			LinearLayout linearLayoutStartGame = (LinearLayout) contentView.findViewById(R.id.linearlayout_start_game);
			RelativeLayout relativeLayoutTop = (RelativeLayout) contentView.findViewById(R.id.relativelayout_top);
			TextView textViewTitle = (TextView) contentView.findViewById(R.id.textView_title);
			LinearLayout linearLayoutBottom = (LinearLayout) contentView.findViewById(R.id.linearlayout_bottom);
			LinearLayout linearlayoutBottomTop = (LinearLayout) contentView.findViewById(R.id.linearlayout_bottom_top);
			ImageView imageViewLabel = (ImageView) contentView.findViewById(R.id.imageView_label);
			TextView textViewTips = (TextView) contentView.findViewById(R.id.textView_tips);
			Button buttonStartAnswer = (Button) contentView.findViewById(R.id.button_start_answer);
			
			
			// The root is 530 design pixels wide and pinned to the top-left of its RelativeLayout
			// parent.
			RelativeLayout.LayoutParams linearLayoutParamsStartGame = new RelativeLayout.LayoutParams((int)(mwidth*530f/ResolutionUtil.standardWidth), RelativeLayout.LayoutParams.WRAP_CONTENT);
			linearLayoutParamsStartGame.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			linearLayoutParamsStartGame.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			linearLayoutStartGame.setLayoutParams(linearLayoutParamsStartGame);
			
			LinearLayout.LayoutParams relativeLayoutParamsTop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(mheight*78f/ResolutionUtil.standardHeight));
			relativeLayoutTop.setLayoutParams(relativeLayoutParamsTop);
			
			float titleSize = textViewTitle.getTextSize()* scale;
			textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
			
			
			// The body is 250 design pixels tall, scaled by the height ratio.
			LinearLayout.LayoutParams linearLayoutParamsBottom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(mheight*250f/ResolutionUtil.standardHeight));
			linearLayoutBottom.setLayoutParams(linearLayoutParamsBottom);
			
			LinearLayout.LayoutParams linearlayoutParamsBottomTop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linearlayoutParamsBottomTop.topMargin = (int)(mheight*40f/ResolutionUtil.standardHeight);
			linearlayoutParamsBottomTop.gravity = Gravity.CENTER_HORIZONTAL;
			linearlayoutBottomTop.setLayoutParams(linearlayoutParamsBottomTop);
			
			// The label here is a 30 by 30 design-pixel icon, much smaller than the 124 by 121
			// image in the game-start layout.
			LinearLayout.LayoutParams imageViewLabelParams = new LinearLayout.LayoutParams((int)(mwidth*30f/ResolutionUtil.standardWidth), (int)(mheight*30f/ResolutionUtil.standardHeight));
			imageViewLabel.setLayoutParams(imageViewLabelParams);
			
			float textViewTipsSize = textViewTips.getTextSize()*scale;
			textViewTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, textViewTipsSize);
			
			LinearLayout.LayoutParams buttonStartAnswerParams = new LinearLayout.LayoutParams((int)(mwidth*200f/ResolutionUtil.standardWidth), (int)(mheight*60f/ResolutionUtil.standardHeight));
			buttonStartAnswerParams.topMargin = (int)(mheight*40f/ResolutionUtil.standardHeight);
			buttonStartAnswerParams.gravity = Gravity.CENTER_HORIZONTAL;
			buttonStartAnswer.setLayoutParams(buttonStartAnswerParams);
			
			float buttonStartAnswerSize = buttonStartAnswer.getTextSize()*scale;
			buttonStartAnswer.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonStartAnswerSize);
			
			buttonStartAnswer.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!ButtonUtil.isFastDoubleClick(1000)){
						// The intent is built at click time, so courseInfo must be non-null then.
						// Its ID is passed as "courseid" and jot as "jot", and CloudReco reads
						// them under those keys.
						Intent intent = new Intent(context, CloudReco.class);
						intent.putExtra("courseid", courseInfo.getID());
						intent.putExtra("jot", jot);
						context.startActivity(intent);
						// The dialog is closed after the activity start is requested, and the slot
						// is cleared.
						dimissDialog();
					}
				}
			});
			
			dialog.setContentView(contentView);

		}
		
		
		
		
		
		
		
		
	}
	
	

	/**
	 * 321倒计时弹窗
	 * @param context
	 * @param handler
	 * @param img
	 */
	public static void create321CountDown(final Context context, final Handler handler, int img) {
		
		// Shows an image with a one-shot animation and no buttons. The dialog cannot be cancelled,
		// so it closes only when its animation ends.
		if(dialog == null || !dialog.isShowing()){
			dialog = new AlertDialog.Builder(context).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.show();
			
			View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_321_countdown, null);
			
			ImageView imageView = (ImageView) contentView.findViewById(R.id.imageView_321_countdown);
			
			
			// Both sides are taken from the screen height, so the image stays square at 503 design
			// pixels whatever the screen's aspect ratio.
			RelativeLayout.LayoutParams layoutParamsImageView = new RelativeLayout.LayoutParams((int)(GameActivity.screenHeight*503f/GameActivity.standardHeight), (int)(GameActivity.screenHeight*503f/GameActivity.standardHeight));
			layoutParamsImageView.addRule(RelativeLayout.CENTER_IN_PARENT);
			imageView.setLayoutParams(layoutParamsImageView);
			
			FormatTools tools = new FormatTools();
			// The drawable for the resource id img comes from FormatTools.bitmapBackground and is
			// set as the view's background, not its image source.
			imageView.setBackgroundDrawable(tools.bitmapBackground(context, img));
			
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.countdown_321);
			// fillAfter keeps the animation's last frame applied after it ends, so the image does
			// not jump back before the dialog closes.
			anim.setFillAfter(true);
			
			imageView.startAnimation(anim);
			
			// The listener is attached after startAnimation but still receives onAnimationStart,
			// because the animation begins on the view's next draw, which happens after this
			// method returns on the UI thread.
			anim.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					Util.play(context, 7);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					// When the animation ends, GAME_321_COUNTDOWN is queued for the handler and
					// then the dialog closes, so the next step depends on that message.
					handler.sendEmptyMessage(HandlerStrings.GAME_321_COUNTDOWN);
					dimissDialog();
				}
			});
			
			dialog.setContentView(contentView);
			
		}
		
	}

	/**
	 * 开始轮次
	 * @param context
	 * @param handler
	 * @param roundIndex
	 */
	public static void createRoundNumber(final Context context, final Handler handler, int roundIndex) {
		// Shows a centred round label that animates once and then closes itself. The dialog cannot
		// be cancelled.
		if(dialog == null || !dialog.isShowing()){
			dialog = new AlertDialog.Builder(context).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.show();
			
			View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_round_number, null);
			
			TextView textViewRoundNumber = (TextView) contentView.findViewById(R.id.textView_round_number);
			

			// The label wraps its text and is centred in its RelativeLayout parent, so only its
			// font size is scaled.
			RelativeLayout.LayoutParams layoutParamsTextViewRoundNumber = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layoutParamsTextViewRoundNumber.addRule(RelativeLayout.CENTER_IN_PARENT);
			textViewRoundNumber.setLayoutParams(layoutParamsTextViewRoundNumber);
			
			// Font scaling uses GameActivity.scale on the freshly inflated view.
			textViewRoundNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX, textViewRoundNumber.getTextSize()*GameActivity.scale);
			// The text is built from the index, so roundIndex 3 shows "Round 3".
			textViewRoundNumber.setText("Round "+roundIndex);
			
			
			Animation anim = AnimationUtils.loadAnimation(context, R.anim.round_number);
			// fillAfter holds the final frame until onAnimationEnd dismisses the dialog.
			anim.setFillAfter(true);
			
			textViewRoundNumber.startAnimation(anim);
			
			anim.setAnimationListener(new AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
					// GAME_ROUND_SOUND is posted when the round label's animation begins.
					// GAME_LEVEL_START is posted when it ends, just before the dialog closes.
					handler.sendEmptyMessage(HandlerStrings.GAME_ROUND_SOUND);
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					handler.sendEmptyMessage(HandlerStrings.GAME_LEVEL_START);
					dimissDialog();
				}
			});
			
			dialog.setContentView(contentView);
		}
		
	}
	
	/**
	 * 链接超时
	 * @param context
	 * @param handler
	 */
	public static void createTimeOutDialog(final Context context, final Handler handler) {
		
		// This message is sent on every call, before the guard. The handler is told to dismiss
		// loading even when a dialog is already showing and no timeout dialog is built.
		handler.sendEmptyMessage(HandlerStrings.GAME_DISMISS_LOADING);
		
		if(dialog == null || !dialog.isShowing()){
			dialog = new AlertDialog.Builder(context).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.show();
			
			// Reuses the game-start layout and sizes. Only the tips text, the button label and the
			// button's message differ, and the title keeps the layout's own text.
			View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_start_game, null);
			
			LinearLayout linearLayoutStartGame = (LinearLayout) contentView.findViewById(R.id.linearlayout_start_game);
			RelativeLayout relativeLayoutTop = (RelativeLayout) contentView.findViewById(R.id.relativelayout_top);
			TextView textViewTitle = (TextView) contentView.findViewById(R.id.textView_title);
			LinearLayout linearLayoutBottom = (LinearLayout) contentView.findViewById(R.id.linearlayout_bottom);
			LinearLayout linearlayoutBottomTop = (LinearLayout) contentView.findViewById(R.id.linearlayout_bottom_top);
			ImageView imageViewLabel = (ImageView) contentView.findViewById(R.id.imageView_label);
			TextView textViewTips = (TextView) contentView.findViewById(R.id.textView_tips);
			Button buttonStartAnswer = (Button) contentView.findViewById(R.id.button_start_answer);
			
			
			RelativeLayout.LayoutParams linearLayoutParamsStartGame = new RelativeLayout.LayoutParams((int)(GameActivity.screenWidth*506f/GameActivity.standardWidth), RelativeLayout.LayoutParams.WRAP_CONTENT);
			linearLayoutParamsStartGame.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			linearLayoutParamsStartGame.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			linearLayoutStartGame.setLayoutParams(linearLayoutParamsStartGame);
			
			LinearLayout.LayoutParams relativeLayoutParamsTop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(GameActivity.screenHeight*78f/GameActivity.standardHeight));
			relativeLayoutTop.setLayoutParams(relativeLayoutParamsTop);
			
			float titleSize = textViewTitle.getTextSize()* GameActivity.scale;
			textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);
			
			
			LinearLayout.LayoutParams linearLayoutParamsBottom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(GameActivity.screenHeight*291f/GameActivity.standardHeight));
			linearLayoutBottom.setLayoutParams(linearLayoutParamsBottom);
			
			LinearLayout.LayoutParams linearlayoutParamsBottomTop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linearlayoutParamsBottomTop.topMargin = (int)(GameActivity.screenHeight*40f/GameActivity.standardHeight);
			linearlayoutParamsBottomTop.gravity = Gravity.CENTER_HORIZONTAL;
			linearlayoutBottomTop.setLayoutParams(linearlayoutParamsBottomTop);
			
			LinearLayout.LayoutParams imageViewLabelParams = new LinearLayout.LayoutParams((int)(GameActivity.screenWidth*124f/GameActivity.standardWidth), (int)(GameActivity.screenHeight*121f/GameActivity.standardHeight));
			imageViewLabel.setLayoutParams(imageViewLabelParams);
			
			// The tip text is replaced before scaling. setText leaves the font size alone, so the
			// scaling that follows still applies.
			textViewTips.setText("网络连接超时，请重试");
			
			float textViewTipsSize = textViewTips.getTextSize()*GameActivity.scale;
			textViewTips.setTextSize(TypedValue.COMPLEX_UNIT_PX, textViewTipsSize);
			
			LinearLayout.LayoutParams buttonStartAnswerParams = new LinearLayout.LayoutParams((int)(GameActivity.screenWidth*200f/GameActivity.standardWidth), (int)(GameActivity.screenHeight*60f/GameActivity.standardHeight));
			buttonStartAnswerParams.topMargin = (int)(GameActivity.screenHeight*40f/GameActivity.standardHeight);
			buttonStartAnswerParams.gravity = Gravity.CENTER_HORIZONTAL;
			buttonStartAnswer.setLayoutParams(buttonStartAnswerParams);
			
			// The start button is relabelled as a confirm button but keeps the start button's size
			// and placement.
			buttonStartAnswer.setText("确定");
			
			float buttonStartAnswerSize = buttonStartAnswer.getTextSize()*GameActivity.scale;
			buttonStartAnswer.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonStartAnswerSize);
			
			buttonStartAnswer.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!ButtonUtil.isFastDoubleClick(1000)){
						// Confirming sends GAME_LEVEL_FINISH and closes. The dialog cannot be
						// cancelled, so this button is the only exit.
						handler.sendEmptyMessage(HandlerStrings.GAME_LEVEL_FINISH);
						dimissDialog();
					}
				}
			});
			
			dialog.setContentView(contentView);

		}
	}
	

	/**
	 * 退出游戏，提示弹窗，flag为0，退回书架，flag为1，退回关卡
	 * @param context
	 * @param handler
	 * @param flag
	 */
	public static void createExitGameDialog(final Context context, final Handler handler, int flag) {
		
		float mwidth = ResolutionUtil.screenWidth;
		float mheight = ResolutionUtil.screenHeight;
		float standardwidth = 1280f;
		float standardheight = 752f;
		float scale = mheight/standardwidth;
		
		// stopFlag is cleared on every call, before the guard, so it is reset even when an
		// existing dialog blocks this one from being built.
		GameActivity.stopFlag = false;
		if(dialog == null || !dialog.isShowing()){
			dialog = new AlertDialog.Builder(context).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.show();
			
			View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_exit_game, null);

			LinearLayout linearLayout1 = (LinearLayout) contentView.findViewById(R.id.linearlayout1);
			RelativeLayout relativeLayout1 = (RelativeLayout) contentView.findViewById(R.id.relativelayout1);
			TextView textView1 = (TextView) contentView.findViewById(R.id.textView1);
			LinearLayout linearLayout2 = (LinearLayout) contentView.findViewById(R.id.linearlayout2);
			LinearLayout linearLayout4 = (LinearLayout) contentView.findViewById(R.id.linearlayout4);
			Button buttonContinueGame = (Button) contentView.findViewById(R.id.button_continue_game);
			Button buttonToStudy = (Button) contentView.findViewById(R.id.button_to_study);
			Button buttonToBookShelf = (Button) contentView.findViewById(R.id.button_to_bookshelf);

			RelativeLayout.LayoutParams linearLayoutParams1 = new RelativeLayout.LayoutParams((int)(mheight*506f/standardwidth), RelativeLayout.LayoutParams.WRAP_CONTENT);
			linearLayoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			linearLayoutParams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			linearLayout1.setLayoutParams(linearLayoutParams1);
			
			LinearLayout.LayoutParams relativeLayoutParamsTop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(mwidth*78f/standardheight));
			relativeLayout1.setLayoutParams(relativeLayoutParamsTop);
			
			
			textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView1.getTextSize()*scale);
			
			LinearLayout.LayoutParams linearLayoutParamsBottom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(mwidth*291f/standardheight));
			linearLayout2.setLayoutParams(linearLayoutParamsBottom);
			
			LinearLayout.LayoutParams linearlayoutParamsBottomTop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linearlayoutParamsBottomTop.topMargin = (int)(mwidth*30f/standardheight);
			linearlayoutParamsBottomTop.gravity = Gravity.CENTER_HORIZONTAL;
			linearLayout4.setLayoutParams(linearlayoutParamsBottomTop);
			
			LinearLayout.LayoutParams continueGameButtonParams = new LinearLayout.LayoutParams((int)(mheight*200f/standardwidth), (int)(mwidth*60f/standardheight));
			buttonContinueGame.setLayoutParams(continueGameButtonParams);
			buttonContinueGame.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonContinueGame.getTextSize()*scale);
			
			LinearLayout.LayoutParams buttonToStudyParams = new LinearLayout.LayoutParams((int)(mheight*200f/standardwidth), (int)(mwidth*60f/standardheight));
			buttonToStudyParams.topMargin = (int)(mheight*20f/standardwidth);
			buttonToStudy.setLayoutParams(buttonToStudyParams);
			buttonToStudy.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonToStudy.getTextSize()*scale);
			
			LinearLayout.LayoutParams buttonToBookShelfParams = new LinearLayout.LayoutParams((int)(mheight*200f/standardwidth), (int)(mwidth*60f/standardheight));
			buttonToBookShelfParams.topMargin = (int)(mheight*20f/standardwidth);
			buttonToBookShelf.setLayoutParams(buttonToBookShelfParams);
			buttonToBookShelf.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonToBookShelf.getTextSize()*scale);
			
		
			String buttonStr = "";
			// flag picks both the third button's label and the message code that button will send.
			if(flag == 0){
				buttonStr = "返回书架";
				// backMessage is static and is read only when the bookshelf button is clicked, so it
				// holds the value chosen by the most recent build of this dialog. Any flag other
				// than 0 or 1 leaves the label empty and leaves backMessage at its previous value.
				// Before any exit dialog has set it, that value is -69905.
				backMessage = HandlerStrings.GAME_BACK_TO_SHELF;
			}else if(flag == 1){
				buttonStr = "返回关卡";
				backMessage = HandlerStrings.BACK_TO_LEVEL;
			}
			// The label is set even when flag matches neither case, leaving the button with empty
			// text.
			buttonToBookShelf.setText(buttonStr);
			
			buttonContinueGame.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!ButtonUtil.isFastDoubleClick(1000)){
						// Continue closes the dialog first and then queues GAME_LEVEL_CONTINUE.
						dimissDialog();
						handler.sendEmptyMessage(HandlerStrings.GAME_LEVEL_CONTINUE);
					}
				}
			});
			
			buttonToStudy.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!ButtonUtil.isFastDoubleClick(1000)){
						// This button sends GAME_SWITCH_TO_STUDY without dismissing. The dialog
						// stays showing and keeps the slot, so every builder's guard skips until
						// something calls dimissDialog.
						handler.sendEmptyMessage(HandlerStrings.GAME_SWITCH_TO_STUDY);
					}
				}
			});
			
			buttonToBookShelf.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!ButtonUtil.isFastDoubleClick(1000)){
						dimissDialog();
						// backMessage is read when the button is clicked, not when the dialog is
						// built, so it uses whatever value is stored at that moment.
						handler.sendEmptyMessage(backMessage);
					}
				}
			});
			
			dialog.setContentView(contentView);
		}
	}
	

	/**
	 * 答题游戏，结果展示
	 * @param context
	 * @param handler
	 * @param wrongAnswerCount
	 * @param rightAnswerCount
	 */
	public static void createAnswerResultDialog(final Context context, final Handler handler, int wrongAnswerCount, int rightAnswerCount) {
		
		// The message, the sound stop and the message removals below happen only when a new result
		// dialog is actually built, not when one is already showing.
		if(dialog == null || !dialog.isShowing()){
			
			handler.sendEmptyMessage(HandlerStrings.GAME_STOP_VOICE_LISTENER);
			
			dialog = new AlertDialog.Builder(context).create();
			dialog.setCanceledOnTouchOutside(false);
			dialog.setCancelable(false);
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.show();
			
			// Util.stop() is called right after the dialog is shown and before the view is
			// inflated.
			Util.stop();
			
			// Pending judge, next-voice and play-voice messages are removed from the handler's
			// queue, so none of them is delivered after the results appear.
			handler.removeMessages(HandlerStrings.GAME_NEXT_JUDGE);
			handler.removeMessages(HandlerStrings.GAME_NEXT_VOICE);
			handler.removeMessages(HandlerStrings.GAME_PLAY_VOICE);
			
			View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_answer_result, null);
			LinearLayout linearLayout1 = (LinearLayout) contentView.findViewById(R.id.linearlayout1);
			RelativeLayout relativeLayout1 = (RelativeLayout) contentView.findViewById(R.id.relativelayout1);
			TextView textView1 = (TextView) contentView.findViewById(R.id.textView1);
			LinearLayout linearLayout2 = (LinearLayout) contentView.findViewById(R.id.linearLayout2);
			LinearLayout linearLayout3 = (LinearLayout) contentView.findViewById(R.id.linearLayout3);
			TextView textViewWrong = (TextView) contentView.findViewById(R.id.textView_wrong_count);
			ImageView imageViewWrong = (ImageView) contentView.findViewById(R.id.imageView_cry);
			LinearLayout linearLayout5 = (LinearLayout) contentView.findViewById(R.id.linearLayout5);
			TextView textViewRight = (TextView) contentView.findViewById(R.id.textView_right_count);
			ImageView imageViewRight = (ImageView) contentView.findViewById(R.id.imageView_smile);
			Button buttonCollectGift = (Button) contentView.findViewById(R.id.button_collect_gift);
			
			// The root here gets LinearLayout params and no pinning rules, unlike the other
			// dialogs, which use RelativeLayout params aligned to the top-left.
			LinearLayout.LayoutParams linearLayoutParams1 = new LinearLayout.LayoutParams((int)(GameActivity.screenWidth*506f/GameActivity.standardWidth), LinearLayout.LayoutParams.WRAP_CONTENT);
			linearLayout1.setLayoutParams(linearLayoutParams1);
			
			LinearLayout.LayoutParams relativeLayoutParamsTop = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(GameActivity.screenHeight*78f/GameActivity.standardHeight));
			relativeLayout1.setLayoutParams(relativeLayoutParamsTop);
			
			RelativeLayout.LayoutParams textView1Params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textView1.setLayoutParams(textView1Params);
			float title = textView1.getTextSize()*GameActivity.scale;
			textView1.setTextSize(TypedValue.COMPLEX_UNIT_PX, title);
			
			LinearLayout.LayoutParams linearLayoutParamsBottom = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(GameActivity.screenHeight*291f/GameActivity.standardHeight));
			linearLayout2.setLayoutParams(linearLayoutParamsBottom);
			
			LinearLayout.LayoutParams linearLayoutParams3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			linearLayoutParams3.topMargin = (int)(GameActivity.screenHeight*30f/GameActivity.standardHeight);
			linearLayoutParams3.gravity = Gravity.CENTER_HORIZONTAL;
			linearLayout3.setLayoutParams(linearLayoutParams3);
			
			LinearLayout.LayoutParams textViewWrongParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textViewWrong.setLayoutParams(textViewWrongParams);
			float textWrong = textViewWrong.getTextSize()*GameActivity.scale;
			textViewWrong.setTextSize(TypedValue.COMPLEX_UNIT_PX, textWrong);
			
			// Both result icons are squares of 100 design pixels scaled by height, each 10 design
			// pixels below its count.
			LinearLayout.LayoutParams imageViewCryParams = new LinearLayout.LayoutParams((int)(GameActivity.screenHeight*100f/GameActivity.standardHeight), (int)(GameActivity.screenHeight*100f/GameActivity.standardHeight));
			imageViewCryParams.topMargin = (int)(GameActivity.screenHeight*10f/GameActivity.standardHeight);
			imageViewWrong.setLayoutParams(imageViewCryParams);
			
			LinearLayout.LayoutParams linearLayoutParams5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// A 50 design-pixel left margin, scaled by width, separates the right-answer column
			// from the wrong-answer column.
			linearLayoutParams5.leftMargin = (int)(GameActivity.screenWidth*50f/GameActivity.standardWidth);
			linearLayout5.setLayoutParams(linearLayoutParams5);
			
			LinearLayout.LayoutParams textViewRightParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			textViewRight.setLayoutParams(textViewRightParams);
			float textRight = textViewRight.getTextSize()*GameActivity.scale;
			textViewRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, textRight);
			
			LinearLayout.LayoutParams imageViewSmileParams = new LinearLayout.LayoutParams((int)(GameActivity.screenHeight*100f/GameActivity.standardHeight), (int)(GameActivity.screenHeight*100f/GameActivity.standardHeight));
			imageViewSmileParams.topMargin = (int)(GameActivity.screenHeight*10f/GameActivity.standardHeight);
			imageViewRight.setLayoutParams(imageViewSmileParams);
			
			LinearLayout.LayoutParams LinearParams = new LinearLayout.LayoutParams((int)(GameActivity.screenWidth*200f/GameActivity.standardWidth), (int)(GameActivity.screenHeight*60f/GameActivity.standardHeight));
			LinearParams.topMargin = (int)(GameActivity.screenHeight*30f/GameActivity.standardHeight);
			LinearParams.gravity = Gravity.CENTER_HORIZONTAL;
			buttonCollectGift.setLayoutParams(LinearParams);
			
			float continueSize = buttonCollectGift.getTextSize()*GameActivity.scale;
			buttonCollectGift.setTextSize(TypedValue.COMPLEX_UNIT_PX, continueSize);
			
			// Concatenating with "" turns each count into text. Passing the int straight to
			// setText would be read as a string resource id. For example, 0 shows as "0".
			textViewWrong.setText(wrongAnswerCount+"");
			textViewRight.setText(rightAnswerCount+"");
			
			buttonCollectGift.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(!ButtonUtil.isFastDoubleClick(1000)){
						// The collect button queues GAME_COLLECT_GIFT and then closes the dialog.
						// The dialog cannot be cancelled, so this is its only exit.
						handler.sendEmptyMessage(HandlerStrings.GAME_COLLECT_GIFT);
						dimissDialog();
					}
				}
			});
			
			dialog.setContentView(contentView);
		}
	}




	/**
	 * 关闭弹窗
	 */
	public static void dimissDialog() {
		// The shared dialog is closed and cleared only if it is currently showing. A null field or
		// a dialog already closed another way is left as it is.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
			// Clearing the field lets the next builder's guard pass through its null branch.
			dialog = null;
		}
	}

}
