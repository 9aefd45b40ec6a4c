/*
 * Opens a mail page in a full-screen WebView, taking the address from the "URL" extra and the
 * title from "mailname". A progress dialog is shown at start and on each step back through
 * history, and the WebChromeClient dismisses it when progress reaches 100. The back key walks back
 * through page history. Once there is none left, a second press within two seconds is needed to
 * finish. A text link returns to LoginActivity, and the header is sized from screen dimensions
 * with the same ratios as the mail list screen.
 */
package com.zalrino.books.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrino.books.R;
import com.zalrino.books.util.FormatTools;
import com.zalrino.books.util.ResolutionUtil;
import com.zalrino.books.widgets.MyProgressDialog;

public class EmailWebActivity extends Activity {
	private WebView webView;
	private ImageView back_iv;
	private TextView backlogin_tv,title_tv;
	private MyProgressDialog dialog;
	private RelativeLayout web_top_bg;
	FormatTools ft = new FormatTools();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both the title removal and the fullscreen flag are applied before setContentView, since
		// a window feature must be requested before content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_emailweb);
		back_iv = (ImageView) findViewById(R.id.back_iv);
		web_top_bg = (RelativeLayout) findViewById(R.id.web_top_bg);
		backlogin_tv = (TextView) findViewById(R.id.backlogin_tv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		Intent intent = getIntent();
		String url = intent.getStringExtra("URL");
		String mailname = intent.getStringExtra("mailname");
		title_tv.setText(mailname);
		webView = (WebView) findViewById(R.id.webview);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setJavaScriptEnabled(true);
		// Wide viewport together with overview mode opens pages zoomed out to fit the screen
		// width, with the zoom settings above letting the user zoom back in.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		Loading();
		Log.e("666666666666666", "==========="+url);
		webView.loadUrl(url);
		webView.setWebViewClient(new WebViewClient() {
			// Loading the link in the same view and returning true keeps every navigation inside
			// this WebView instead of handing it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);// 载入网页
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// Only full progress closes the dialog, so it stays up while a page is partly
				// loaded.
				if (newProgress == 100) {
					disMissDialog();
				}
			}
		});
		backlogin_tv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Starts LoginActivity and finishes this screen, so it is not left on the back
				// stack.
				Intent intent= new Intent(getApplicationContext(), LoginActivity.class);
				EmailWebActivity.this.startActivity(intent);
		    	finish();
			}
		});
		back_iv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();
			}
		});
		int mwidth = ResolutionUtil.screenWidth;
		int mheight = ResolutionUtil.screenHeight;
		// Same sizing as the mail list: a 1280 px height gives 40 px text, and the size factor is
		// 1.0 above 6.0 and 1.5 otherwise.
		int textsize = (int) (40 * mheight / 1280f);
		float mdensity;
		if(ResolutionUtil.Screen_size>6.0){
			mdensity=1.0f;
		}else{
			mdensity=1.5f;
		}
		web_top_bg.setBackgroundDrawable(ft.bitmapBackground(getApplicationContext(),
				R.drawable.register_top));
		RelativeLayout.LayoutParams top_bg_Params=(RelativeLayout.LayoutParams) web_top_bg.getLayoutParams();
		top_bg_Params.height=(int) (mheight*0.046875*mdensity);
		web_top_bg.setLayoutParams(top_bg_Params);
		RelativeLayout.LayoutParams backiv_Params=(RelativeLayout.LayoutParams) back_iv.getLayoutParams();
		backiv_Params.setMargins((int) (mwidth*0.0115), (int) (mheight*0.00681), 0, 0);
		backiv_Params.height=(int) (mwidth*0.05625*mdensity);
		backiv_Params.width=(int) (mwidth*0.05625*mdensity);
		back_iv.setLayoutParams(backiv_Params);
		title_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
	    backlogin_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
	}
	//设置回退
	//覆盖Activity类的onKeyDown(int keyCode,KeyEvent event)方法
	private long exitTime = 0;
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)) { 
			// Steps back one page and shows the dialog again, which the next progress of 100
			// dismisses.
			if(webView.canGoBack()){ //表示按返回键 时的操作
				webView.goBack(); //后退 
				Loading();
				return true; //已处理
			}else{
				// If the first press at time t shows the toast and stores t, a press at t+1500 ms
				// finishes, while one at t+2500 ms shows the toast again and resets the time.
				if ((System.currentTimeMillis() - exitTime) > 2000) {
					 Toast.makeText(getApplicationContext(), "再按一次退出程序",
						Toast.LENGTH_SHORT).show();
					exitTime = System.currentTimeMillis();
				} else {
					finish();
				}
				return true;
			}
		} 
		// Keys other than back are reported as not handled by this method.
		return false; 
	} 

	// 加载提示
	private void Loading() {
			dialog = new MyProgressDialog(this, "网页加载中....");
		dialog.show();
		// Non-cancelable, so the dialog stays until disMissDialog closes it.
		dialog.setCancelable(false);
	}

	// 取消加载提示
	private void disMissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

}
