/*
 * Runs a password-recovery screen where the user types a phone number or email address plus a
 * picture code. On creation it asks ForGetPasswrodUtil for a picture code. Every reply comes back
 * as a Message on mHandler, which stores the code's text in applyCode and draws it with Code into
 * code_iv. Submitting first calls validate, which checks the account format and compares the typed
 * code with applyCode. A phone number then gets an SMS carrying a locally made messageCode, and
 * success opens ResetpasswordActivity. An email address gets a mail request, and success shows a
 * dialog that leads to EmailList_Activity.
 */
package com.zalrino.books.activitys;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.books.R;
import com.zalrino.books.util.Code;
import com.zalrino.books.util.Configure;
import com.zalrino.books.util.ForGetPasswrodUtil;
import com.zalrino.books.util.FormatTools;
import com.zalrino.books.util.NetWorkHelper;
import com.zalrino.books.util.ResolutionUtil;
import com.zalrino.books.util.Toast_Util;
import com.zalrino.books.util.Verificat;
import com.zalrino.books.widgets.MyProgressDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity implements OnClickListener{

	private ImageView back_iv,code_iv;
	private Button forget_password_bt;
	private EditText forget_password_et,code_et;
	private TextView code_tv,updatecode_tv,title_tv;
	private LinearLayout register_bg;
	private RelativeLayout top_bg,code_rlt;
	private ProgressBar progressBar;
	/**
	 * Size multiplier set in adaptivePage and reused by Dialog: 1 when ResolutionUtil.Screen_size
	 * is above 6.0, otherwise 1.5.
	 */
	private float mdensity;
	/**
	 * Screen size in pixels, copied from ResolutionUtil, plus the default pixel text size derived
	 * from the height.
	 */
	private int mwidth,mheight,textsize;
	private final String TAG="ForgetPasswordActivity";
	/**
	 * Most recent progress dialog made by Loading; stays null until the first submit, which is why
	 * disMissDialog checks for null.
	 */
	private MyProgressDialog dialog;
	/**
	 * Sends every network request; its results reach mHandler, which is passed in at construction.
	 */
	private ForGetPasswrodUtil fp=null;
	/**
	 * applyCode holds the server's picture-code text and stays empty until a what=0 message
	 * arrives. messageCode is made fresh for each SMS send and passed on to the reset screen.
	 */
	private String applyCode="",messageCode="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forget_password);

		progressBar=(ProgressBar) findViewById(R.id.progressBar1);
		register_bg=(LinearLayout) findViewById(R.id.register_bg);
		back_iv=(ImageView) findViewById(R.id.back_iv);
		code_iv=(ImageView) findViewById(R.id.code_iv);
		code_tv=(TextView) findViewById(R.id.code_tv);
		forget_password_et=(EditText) findViewById(R.id.forget_password_et);
		code_et=(EditText) findViewById(R.id.code_et);
		forget_password_bt=(Button) findViewById(R.id.forget_password_bt);
		updatecode_tv=(TextView) findViewById(R.id.updatecode_tv);
		title_tv=(TextView) findViewById(R.id.title_tv);
		top_bg=(RelativeLayout) findViewById(R.id.top_bg);
		code_rlt=(RelativeLayout) findViewById(R.id.code_rlt);
		back_iv.setOnClickListener(this);
		code_iv.setOnClickListener(this);
		forget_password_bt.setOnClickListener(this);
		
		// The spinner is shown first; the offline branch hides it again and shows code_tv in place
		// of the image.
		progressBar.setVisibility(View.VISIBLE);
		fp=new ForGetPasswrodUtil(mHandler);
		if(!NetWorkHelper.IsHaveInternet(this)){
			progressBar.setVisibility(View.INVISIBLE);
			code_iv.setVisibility(View.INVISIBLE);
			code_tv.setVisibility(View.VISIBLE);
		}else{
			code_tv.setVisibility(View.INVISIBLE);
			fp.QueryApplyCode();
		}
		// Touching the refresh label requests a new picture code on press and restores its
		// background on release.
		updatecode_tv.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					//按下
					v.setBackgroundColor(Color.parseColor("#D8D3D0"));
					if(!NetWorkHelper.IsHaveInternet(ForgetPasswordActivity.this)){
						progressBar.setVisibility(View.INVISIBLE);
						code_iv.setVisibility(View.INVISIBLE);
						code_tv.setVisibility(View.VISIBLE);
					}else{
						progressBar.setVisibility(View.VISIBLE);
						code_iv.setVisibility(View.INVISIBLE);
						code_tv.setVisibility(View.INVISIBLE);
						fp.QueryApplyCode();
					}
				}else if(event.getAction()==MotionEvent.ACTION_UP){
					//松开
					v.setBackgroundResource(R.drawable.et);
				}
				// Returning true consumes the press, so this listener also receives the matching
				// ACTION_UP that restores the background.
				return true;
			}
		});
		// Runs only after every view above is bound, because it rewrites their layout params.
		adaptivePage();
	}

	/**
	 * 适配页面
	 */
	private void adaptivePage() {
		mwidth=ResolutionUtil.screenWidth;
		mheight=ResolutionUtil.screenHeight;
		//默认字体大小
		textsize=(int) (40f*mheight/1280f);
		mdensity=0;
		if(ResolutionUtil.Screen_size>6.0){//平板
			mdensity=1;
		}else{
			mdensity=1.5f;
		}
		FormatTools ft=new FormatTools();
		register_bg.setBackgroundDrawable(ft.bitmapBackground(getApplicationContext(),R.drawable.register_bg));
		top_bg.setBackgroundDrawable(ft.bitmapBackground(getApplicationContext(),R.drawable.register_top));
		RelativeLayout.LayoutParams backiv_Params=(RelativeLayout.LayoutParams) back_iv.getLayoutParams();
		// Margins are fractions of the screen size, e.g. a 720px width gives (int)(720*0.0115) =
		// 8px on the left.
		backiv_Params.setMargins((int)(mwidth*0.0115d), (int)(mheight*0.00681d), 0, 0);
		// Square icon: with width 720 and mdensity 1.5, 720*0.05625*1.5 = 60.75, cast to 60px.
		backiv_Params.height = (int) (mwidth*0.05625*mdensity);
		backiv_Params.width=(int) (mwidth*0.05625*mdensity);
		back_iv.setLayoutParams(backiv_Params);
		LinearLayout.LayoutParams top_bg_Params=(LinearLayout.LayoutParams) top_bg.getLayoutParams();
		top_bg_Params.height=(int) (mheight*0.046875*mdensity);
		top_bg.setLayoutParams(top_bg_Params);
		LinearLayout.LayoutParams forget_password_et_Params=(LinearLayout.LayoutParams) forget_password_et.getLayoutParams();
		forget_password_et_Params.setMargins((int) (mwidth*0.08375), (int) (mheight*0.03125), (int) (mwidth*0.08375), 0);
		forget_password_et_Params.height=(int) (mheight*0.046875*mdensity);
		forget_password_et.setLayoutParams(forget_password_et_Params);
		LinearLayout.LayoutParams code_rlt_Params=(LinearLayout.LayoutParams) code_rlt.getLayoutParams();
		code_rlt_Params.setMargins((int) (mwidth*0.08375), (int) (mheight*0.03125), (int) (mwidth*0.08375), 0);
		code_rlt.setLayoutParams(code_rlt_Params);
		RelativeLayout.LayoutParams code_et_Params=(RelativeLayout.LayoutParams) code_et.getLayoutParams();
		code_et_Params.height=(int) (mheight*0.046875*mdensity);
		// The code field, code image and refresh label get fixed fractions of the width (0.30,
		// 0.225, 0.35) so they sit side by side in code_rlt.
		code_et_Params.width=(int) (mwidth*0.30);
		code_et.setLayoutParams(code_et_Params);
		
		RelativeLayout.LayoutParams code_iv_Params=(RelativeLayout.LayoutParams) code_iv.getLayoutParams();
		code_iv_Params.setMargins((int) (mwidth*0.01875), 0, 0, 0);
		code_iv_Params.height=(int) (mheight*0.046875*mdensity);
		code_iv_Params.width=(int) (mwidth*0.225);
		code_iv.setLayoutParams(code_iv_Params);
		RelativeLayout.LayoutParams code_tv_Params=(RelativeLayout.LayoutParams) code_tv.getLayoutParams();
		code_tv_Params.setMargins((int) (mwidth*0.01875), 0, 0, 0);
		code_tv_Params.height=(int) (mheight*0.046875*mdensity);
		code_tv_Params.width=(int) (mwidth*0.225);
		code_tv.setLayoutParams(code_tv_Params);
		
		RelativeLayout.LayoutParams updatecode_tv_Params=(RelativeLayout.LayoutParams) updatecode_tv.getLayoutParams();
		updatecode_tv_Params.setMargins((int) (mwidth*0.01875), 0, 0, 0);
		updatecode_tv_Params.height=(int) (mheight*0.046875*mdensity);
		updatecode_tv_Params.width=(int) (mwidth*0.35);
		updatecode_tv.setLayoutParams(updatecode_tv_Params);
		
		LinearLayout.LayoutParams forget_password_bt_Params=(LinearLayout.LayoutParams) forget_password_bt.getLayoutParams();
		forget_password_bt_Params.setMargins((int) (mwidth*0.08375), (int) (mheight*0.03125), (int) (mwidth*0.08375), 0);
		forget_password_bt_Params.height=(int) (mheight*0.0430d*mdensity);
		forget_password_bt.setLayoutParams(forget_password_bt_Params);
		//设置字体大小
		title_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		forget_password_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		code_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		// Secondary labels use 30px at a 1280px height instead of the 40px default.
		code_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30f*mheight/1280f));
		forget_password_bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		updatecode_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (30f*mheight/1280f));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
		// Tapping the image fetches a new code; the spinner stays up until mHandler gets what 0 or
		// -1.
		case R.id.code_iv:
			progressBar.setVisibility(View.VISIBLE);
			code_iv.setVisibility(View.INVISIBLE);
			code_tv.setVisibility(View.INVISIBLE);
			fp.QueryApplyCode();
			break;
		case R.id.forget_password_bt:
			String username=forget_password_et.getText().toString().trim();
			// The network is checked before validation, so nothing is validated or sent while
			// offline.
			if(!NetWorkHelper.IsHaveInternet(this)){
				Toast_Util.ToastString(this, "网络连接失败，请检查网络设置");
			}else{
				if(validate()){
					// The same phoneFormat test as in validate picks SMS or email, so the branch
					// always matches the rules already checked.
					if(Verificat.phoneFormat(username)){
						Loading("发送短信中...");
						// The code is created before sending so the value delivered by SMS equals
						// the one forwarded to ResetpasswordActivity in what=1.
						messageCode=Code.createCode();
						fp.Sendmessage(username, applyCode,messageCode);
					}else{
						Loading("发送邮件中...");
						fp.SendEmail(username);
					}
				}
			}
			break;
		default:
			break;
		}
	}
	/**
	 * 获取焦点
	 */
	private void focusAccount() {
		forget_password_et.setFocusable(true);
		forget_password_et.requestFocus();
	}

	/**
	 * 校验
	 */
	private boolean validate() {
		String username=forget_password_et.getText().toString().trim();
		// Lowercased so the comparison with applyCode, also lowercased, ignores letter case.
		String inputCode=code_et.getText().toString().trim().toLowerCase();
		// Counts prefixes tried so far; reaching the array length means no prefix matched.
		int mismatchCount=1;
		if(username.equals("") || username.length() ==0){
			focusAccount();
			Toast_Util.ToastString(getApplicationContext(), "请输入手机号码或邮箱账号");
			return false;
		}
		/**
		 * 判断输入的是手机号码或电子邮箱
		 */
		if(Verificat.phoneFormat(username)){
			// Any phoneFormat match that is not exactly 11 characters is rejected before the
			// prefix check.
			if(username.length()!=11){
				focusAccount();
				Toast_Util.ToastString(getApplicationContext(), "非法手机号码");
				return false;
			}else{
				// The first three digits must equal an entry of Configure.phone_nunber. With three
				// entries and no match, mismatchCount goes 1, 2, 3 and fails at i=2. A match at
				// i=2 breaks out before that check. An empty array skips the loop and accepts the
				// number.
				for (int i = 0; i < Configure.phone_nunber.length; i++) {
					if (Configure.phone_nunber[i].equals(username.substring(0, 3))) {
						break;
					}else if (mismatchCount == Configure.phone_nunber.length) {
						focusAccount();
						Toast_Util.ToastString(getApplicationContext(), "非法手机号码");
						return false;
					}
					mismatchCount++;
				}
			}
		}else{
			// Anything not matching phoneFormat is treated as an email, limited to 30 characters
			// before the format check.
			if(username.length()>30){
				//输入邮箱账号过长
				Toast_Util.ToastString(getApplicationContext(), "输入邮箱账号过长,请输入小于30个字符");
				return false;
			}
			//判断是否邮箱格式
			if(!Verificat.emailFormat(username)){
				focusAccount();
				//输入邮箱格式错误
				Toast_Util.ToastString(getApplicationContext(), "输入邮箱格式错误");
				return false;
			}
		}
		if(inputCode.equals("") || inputCode.length() ==0){
			code_et.requestFocus();
			Toast_Util.ToastString(getApplicationContext(), "输入验证码");
			return false;
		}
		// The typed code must match the last code received. If none has arrived, applyCode is
		// empty, and an empty input was already rejected above.
		if (!inputCode.equals(applyCode.toLowerCase())) {
			code_et.requestFocus();
			Toast_Util.ToastString(getApplicationContext(), "输入验证码错误");
			return false;
		}
		return true;
	}

	/**
	 * 发送邮件提示框
	 */
	private void Dialog(String username) {
		// The window content is replaced only after show(), because the dialog installs its own
		// layout when first shown.
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dialog_email);
		LinearLayout dialog_bg=(LinearLayout) window.findViewById(R.id.dialog_bg);
		LinearLayout titile_bg=(LinearLayout) window.findViewById(R.id.titile_bg);
		TextView textView_title=(TextView) window.findViewById(R.id.textView_title);
		RelativeLayout dialog_conten_rlt=(RelativeLayout) window.findViewById(R.id.dialog_conten_rlt);
		TextView conten_tv=(TextView) window.findViewById(R.id.conten_tv);
		Button ok_bt=(Button) window.findViewById(R.id.button_confirm);
		conten_tv.setText("请登录到您的注册邮箱 "+username+"上,进行密码修改。");
		ok_bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Confirming opens the email list, closes the dialog and also finishes this
				// screen.
				Intent intent=new Intent(getApplicationContext(),EmailList_Activity.class);
				startActivity(intent);
				dlg.dismiss();
				finish();
			}
		});
		// Dialog sizes use the same screen fractions and mdensity as the page, e.g. width
		// 720*0.5075*1.5 = 548px.
		LinearLayout.LayoutParams dialog_bg_Params=(LinearLayout.LayoutParams) dialog_bg.getLayoutParams();
		dialog_bg_Params.height=(int) (mheight*0.1953125*mdensity);
		dialog_bg_Params.width=(int) (mwidth*0.5075*mdensity);
		dialog_bg.setLayoutParams(dialog_bg_Params);
		LinearLayout.LayoutParams titile_bg_Params=(LinearLayout.LayoutParams) titile_bg.getLayoutParams();
		titile_bg_Params.height=(int) (mheight*0.05859375*mdensity);
		titile_bg_Params.width=(int) (mwidth*0.5075*mdensity);
		titile_bg.setLayoutParams(titile_bg_Params);
		LinearLayout.LayoutParams dialog_conten_rlt_Params=(LinearLayout.LayoutParams) dialog_conten_rlt.getLayoutParams();
		dialog_conten_rlt_Params.height=(int) (mheight*0.140625*mdensity);
		dialog_conten_rlt_Params.width=(int) (mwidth*0.5075*mdensity);
		dialog_conten_rlt.setLayoutParams(dialog_conten_rlt_Params);
		RelativeLayout.LayoutParams conten_tv_Params=(RelativeLayout.LayoutParams) conten_tv.getLayoutParams();
		conten_tv_Params.setMargins((int) (mwidth*0.03125), 0, (int) (mheight*0.0078125), 0);
		conten_tv.setLayoutParams(conten_tv_Params);
		RelativeLayout.LayoutParams ok_bt_Params=(RelativeLayout.LayoutParams) ok_bt.getLayoutParams();
		ok_bt_Params.setMargins(0,0, 0, (int) (mheight*0.0234375));
		ok_bt_Params.height = (int) (mheight*0.0328125*mdensity);
		ok_bt_Params.width=(int)(mwidth*0.195*mdensity);
		ok_bt.setLayoutParams(ok_bt_Params);
		// The int cast applies before multiplying by mdensity, so at a 1280px height the size is
		// 25*1.5 = 37.5px.
		ok_bt.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (25f*mheight/1280f)*mdensity);
		conten_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,(int) (25f*mheight/1280f)*mdensity);
		textView_title.setTextSize(TypedValue.COMPLEX_UNIT_PX,textsize);
	}

	/**
	 * Created during construction on the UI thread, so results from fp are handled there and may
	 * touch views. Message codes: 0 picture code fetched, -1 picture-code failure, 2 email result,
	 * 1 SMS result.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 获取图形验证码成功
				String json=msg.getData().getString("json");
				progressBar.setVisibility(View.GONE);
				try {
					JSONObject jsonObject=new JSONObject(json);
					// "Data" is read as a string and parsed again as its own JSON object before
					// "value" is taken from it.
					JSONObject data=new JSONObject(jsonObject.getString("Data"));
					applyCode=data.getString("value");
					@SuppressWarnings("deprecation")
					Drawable drawable = new BitmapDrawable(Code.getInstance().getBitmap(applyCode));
					code_iv.setBackgroundDrawable(drawable);
					code_iv.setVisibility(View.VISIBLE);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			// Falls back to the text label in place of the image, and closes any progress dialog
			// still showing.
			case -1:
				// 获取图形验证码失败
				String error=msg.getData().getString("json_error");
				Log.e("ForgetPasswordActivity---------------", "--------------------"+error);
				Toast_Util.ToastString(getApplicationContext(), error);
				code_tv.setVisibility(View.VISIBLE);
				code_iv.setVisibility(View.INVISIBLE);
				progressBar.setVisibility(View.INVISIBLE);
				disMissDialog();
				break;
				
			// The reply's "Success" flag decides between the email dialog and a toast showing
			// "ErrorMsg"; a parse failure also shows a toast.
			case 2:
				// 发送邮件成功
				String emailJson=msg.getData().getString("json");
				try {
					JSONObject emailResult=new JSONObject(emailJson);
					if(emailResult.getBoolean("Success")){
						// The username is read from the field again at reply time, so it shows
						// whatever the field holds then.
						String   username=forget_password_et.getText().toString().trim();
						Dialog(username);
					}else{
						Toast_Util.ToastString(getApplicationContext(), "操作失败"+emailResult.getString("ErrorMsg"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast_Util.ToastString(getApplicationContext(), "操作失败");
				}
				disMissDialog();
				break;
				
			// On "Success" this screen hands off to the reset screen and finishes. Otherwise the
			// server's "ErrorMsg" is shown and the user stays here.
			case 1:
				// 手机找回密码---发送消息成功
				String smsJson=msg.getData().getString("json");
				Log.e("ForgetPasswordActivityeeeeeeeeeeeeeeeee", "ddddddddddddd");
				try {
					JSONObject smsResult=new JSONObject(smsJson);
					Log.e("ForgetPasswordActivityeeeeeeeeeeeeeeeee", "-----------------"+smsResult.getString("ErrorMsg"));
					if(smsResult.getBoolean("Success")){
						Intent intent=new Intent(getApplicationContext(),ResetpasswordActivity.class);
						// The reset screen receives the account, the picture code and the SMS code
						// under these extra keys.
						intent.putExtra("username", forget_password_et.getText().toString().trim());
						intent.putExtra("servicmcode", applyCode);
						intent.putExtra("mcode", messageCode);
						startActivity(intent);
						finish();
					}else{
						Toast_Util.ToastString(getApplicationContext(), "操作失败"+smsResult.getString("ErrorMsg"));
						disMissDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast_Util.ToastString(getApplicationContext(), "短信发送失败,请再重新发送。");
				}
				disMissDialog();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 加载进度条
	 */
	private void Loading(String message) {
		// Each call makes a new dialog and replaces the field, so disMissDialog closes only the
		// latest one.
		dialog=new MyProgressDialog(this,message);
		dialog.show();
		// Not cancelable, so the back key cannot close it while a request is pending; only
		// disMissDialog or finishing the screen removes it.
		dialog.setCancelable(false);
	}

	/**
	 * 关闭进度条
	 */
	private void disMissDialog(){
		// Safe to call with no dialog or one already closed; the handler calls it on both success
		// and error paths.
		if(dialog!=null && dialog.isShowing()){
			dialog.dismiss();
		}
	}
}
