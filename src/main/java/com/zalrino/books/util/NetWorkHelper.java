/*
 * Checks the device's active network and, before a network-dependent action, shows a confirmation
 * dialog unless the connection is WiFi. getAPNType sorts the active network into the private WIFI,
 * CMWAP or CMNET codes, or -1. isConnectingdialog uses that code to choose between messaging the
 * caller's Handler at once and asking first. The dialog's sizes and text are scaled from the
 * static screen values in ResolutionUtil, so ResolutionUtil.getResolution must have run first or
 * every size comes out as zero. The outcome reaches the caller through the Handler and the shared
 * isdownload flag.
 */
package com.zalrino.books.util;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.books.R;

/**
 * 获取网络状况
 */
@SuppressLint("DefaultLocale")
public class NetWorkHelper {

	/** NET_WIFI */
	private static final int WIFI = 1; // wifi
	/** NET_CMWAP */
	private static final int CMWAP = 2; // cmwap
	/** NET_CMNET */
	private static final int CMNET = 3; // cmnet
	/**
	 * Set to true when the user confirms in the dialog and false when they cancel; the WiFi path
	 * never touches it, so there it keeps its previous value.
	 */
	public static boolean isdownload = false;
	/**
	 * Recomputed on every isConnectingdialog call; being static, these hold the values of the last
	 * call.
	 */
	private static int mwidth;
	private static int mheight;
	private static int textsize;
	private static float mdensity;

	/**
	 * 判断是否能上网
	 * 
	 * @param mcontext
	 * @return
	 */
	public static boolean IsHaveInternet(Context mcontext) {
		// Any exception thrown while querying the connectivity service is swallowed and leaves the
		// result false.
		boolean retVal = false;
		try {
			ConnectivityManager manager = (ConnectivityManager) mcontext
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			// Requires a connected network, not just an available one, so a network that is still
			// connecting yields false.
			retVal = ((info != null) && (info.isConnected()));
		} catch (Exception e) {
		}

		return retVal;
	}

	/**
	 * 判断网络类型
	 * 
	 * @param mcontext
	 * @return
	 */
	public static int getAPNType(Context mcontext) {
		// -1 is returned both when there is no active network and when the active one is neither
		// mobile nor WiFi.
		int netType = -1;
		ConnectivityManager connMgr = (ConnectivityManager) mcontext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		if (networkInfo == null) {
			return netType;

		}
		int nType = networkInfo.getType();
		System.out.println("networkInfo.getExtraInfo() is "
				+ networkInfo.getExtraInfo());
		// A mobile network whose extra info equals cmnet, ignoring case, gives CMNET (3); any
		// other mobile network, including one with null extra info, gives CMWAP (2).
		if (nType == ConnectivityManager.TYPE_MOBILE) {
			String extraInfo = networkInfo.getExtraInfo();
			if (extraInfo != null && extraInfo.toLowerCase().equals("cmnet")) {
				netType = CMNET;
			} else {
				netType = CMWAP;
			}
		} else if (nType == ConnectivityManager.TYPE_WIFI) {
			netType = WIFI;
		}
		return netType;
	}

	/**
	 * 初始化对话框
	 * 
	 * @param mcontext
	 * @param handler
	 * @param what
	 */
	public static void isConnectingdialog(final Context mcontext,
			final Handler handler, final int what) {

		mwidth = ResolutionUtil.screenWidth;
		mheight = ResolutionUtil.screenHeight;
		// Text size scales with screen height from 25px at 1280px, so a 1920px-high screen gives
		// (int)(25*1920/1280) = 37.
		textsize = (int) (25f * mheight / 1280f);
		mdensity = 0;
		// mdensity is 1 above a 7-inch diagonal and 1.33 otherwise, but an 800px-wide screen uses
		// the display density instead; it multiplies every size below, so a 5-inch 720x1280 phone
		// gets a card (int)(720*0.5*1.33) = 478px wide.
		if (ResolutionUtil.Screen_size > 7.0) {
			mdensity = 1f;
		} else {
			mdensity = 1.33f;
		}
		if(mwidth==800){
			mdensity=ResolutionUtil.density;
		}
		final int netType = NetWorkHelper.getAPNType(mcontext);
		// Together these conditions mean any code other than WIFI, so the dialog shows on mobile
		// networks and also with no network (-1); only WiFi skips it.
		if (netType == CMWAP || netType == -1 || netType != WIFI) {
			AlertDialog dlg = new AlertDialog.Builder(mcontext).create();
			dlg.show();
			Window window = dlg.getWindow();
			// 关联deletedialog
			window.setContentView(R.layout.dialog_delete);
			// 卡框背景
			LinearLayout deletbg_ll = (LinearLayout) window
					.findViewById(R.id.deletbg_ll);
			// 标题背景
			LinearLayout dialog_title_ll = (LinearLayout) window
					.findViewById(R.id.dialog_title_ll);
			// 标题
			TextView tv = (TextView) window.findViewById(R.id.textView_title);
			// 内容
			TextView conten_tv = (TextView) window
					.findViewById(R.id.conten_tv);
			// 内容相对布局
			RelativeLayout conten_rl = (RelativeLayout) window
					.findViewById(R.id.conten_rl);
			// linearLayoutf
			LinearLayout linearLayout1 = (LinearLayout) window
					.findViewById(R.id.linearLayout1);
			// button_ll
			LinearLayout button_ll = (LinearLayout) window
					.findViewById(R.id.button_ll);
			// 炸弹
			ImageView imageView1 = (ImageView) window
					.findViewById(R.id.imageView1);
			// 标题
			tv.setText("提 示");
			// 提示
			conten_tv.setText(R.string.usewifi);
			imageView1.setVisibility(View.GONE);
			// 左按钮
			Button ok = (Button) window.findViewById(R.id.button_confirm);

			ok.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {

					// netType here is -1, 2 or 3, never 0, so confirming always sets isdownload
					// and sends what.
					if (netType != 0) {
						isdownload = true;
						Message mg = new Message();
						mg.what = what;
						handler.sendMessage(mg);
					}

					dlg.dismiss();
				}
			});
			// 右按钮
			Button cancel = (Button) window.findViewById(R.id.button_cancel);
			cancel.setOnClickListener(new android.view.View.OnClickListener() {
				@Override
				public void onClick(View v) {
					isdownload = false;

					Message mg = new Message();
					// Cancel always sends the fixed code 10 rather than what, so the caller's
					// Handler must treat 10 as the cancel signal.
					mg.what = 10;
					handler.sendMessage(mg);

					dlg.dismiss();
				}
			});

			FormatTools ft = new FormatTools();
			deletbg_ll.setBackgroundDrawable(ft.bitmapBackground(mcontext,
					R.drawable.deletbg));
			dialog_title_ll.setBackgroundDrawable(ft.bitmapBackground(mcontext,
					R.drawable.dialog_game_top));

			// Every size is a fraction of screen width or height times mdensity; for example, the
			// card is half the screen width before scaling, and the two 0.195-wide buttons fit in
			// the 0.3925-wide button row.
			deletbg_ll.getLayoutParams().height = (int) (mheight * 0.2029*mdensity);
			deletbg_ll.getLayoutParams().width = (int) (mwidth * 0.5*mdensity);
			imageView1.getLayoutParams().height = (int) (mheight * 0.0195*mdensity);
			imageView1.getLayoutParams().width = (int) (mwidth * 0.025*mdensity);
			dialog_title_ll.getLayoutParams().width = (int) (mwidth * 0.5*mdensity);
			dialog_title_ll.getLayoutParams().height = (int) (mheight * 0.06*mdensity);
			conten_rl.getLayoutParams().height = (int) (mheight * 0.1461*mdensity);

			// These casts require linearLayout1 and button_ll to sit directly inside a
			// RelativeLayout in dialog_delete, otherwise a ClassCastException is thrown.
			RelativeLayout.LayoutParams linearLayout1fParams = (RelativeLayout.LayoutParams) linearLayout1
					.getLayoutParams();
			linearLayout1fParams.setMargins(0,
					(int) (mheight * 0.0325*mdensity), 0, 0);
			
			RelativeLayout.LayoutParams button_llfParams = (RelativeLayout.LayoutParams) button_ll.getLayoutParams();
			button_llfParams.setMargins(0, 0, 0,
					(int) (mheight * 0.0211*mdensity));
			button_llfParams.height = (int) (mheight * 0.0341*mdensity);
			button_llfParams.width = (int) (mwidth * 0.3925*mdensity);
			
			ok.getLayoutParams().height = (int) (mheight * 0.0341*mdensity);
			ok.getLayoutParams().width = (int) (mwidth * 0.195*mdensity);
			cancel.getLayoutParams().height = (int) (mheight * 0.0341*mdensity);
			cancel.getLayoutParams().width = (int) (mwidth * 0.195*mdensity);

			// Sizes are set in raw pixels so text scales like the layout, e.g. 25 * 1.33 =
			// 33.25px.
			conten_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize * mdensity);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize * mdensity);
			cancel.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize * mdensity);
			ok.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize * mdensity);
		} else {
			// On WiFi the caller is messaged with what at once and no dialog is shown.
			Message mg = new Message();
			mg.what = what;
			handler.sendMessage(mg);

		}
	}
}
