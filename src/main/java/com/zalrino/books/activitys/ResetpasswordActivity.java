/*
 * Lets a user set a new password after a verification code has been sent to them, and sizes the
 * form to the screen. A background countdown thread posts ticks to mHandler each second; on each
 * tick the handler compares the typed code with messageCode and unlocks the password fields once
 * they match. The resend button makes a new code, sends it through fp and replaces the countdown
 * thread. The confirm button checks both passwords and posts a ChangePassword request on another
 * thread, and its reply reaches the same handler as message 2.
 */
package com.zalrino.books.activitys;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.books.R;
import com.zalrino.books.util.Code;
import com.zalrino.books.util.Configure;
import com.zalrino.books.util.ForGetPasswrodUtil;
import com.zalrino.books.util.FormatTools;
import com.zalrino.books.util.Http_Post;
import com.zalrino.books.util.ResolutionUtil;
import com.zalrino.books.util.Toast_Util;
import com.zalrino.books.widgets.MyProgressDialog;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 重置密码
 */

public class ResetpasswordActivity extends BaseActivity implements View.OnClickListener{

	private EditText phone_verification_et,resetpassword_et,resetpassword2_et,username_et;
	private Button verification_bt,ascertain_bt;
	private ImageView back_iv;
	private	TextView code_error_tv,time_tv,title_tv;
	private RelativeLayout top_bg;
	private LinearLayout reset_password_bg,phone_code_ll;
	private final String TAG = ResetpasswordActivity.class.getSimpleName();
	private MyProgressDialog dialog;
	private ArrayList<NameValuePair> nameValuePair;
	/**
	 * Holds the last raw reply from the password-change request; the handler reads the copy sent
	 * in the message bundle instead.
	 */
	private String jsonString="";
	/**
	 * Keeps the countdown loop running; both the handler and the resend button change it while the
	 * countdown thread reads it.
	 */
	private boolean counting=true;
	/**
	 * Seconds left before the code expires; the countdown thread lowers it and the handler shows
	 * it, so it links the two threads.
	 */
	private int secondsLeft=60;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.acitvity_reset_password);
		time_tv=(TextView)findViewById(R.id.time_tv);
		title_tv=(TextView)findViewById(R.id.title_tv);
		code_error_tv=(TextView)findViewById(R.id.code_error_tv);
		top_bg=(RelativeLayout)findViewById(R.id.top_bg);
		phone_verification_et=(EditText)findViewById(R.id.phone_verification_et);
		resetpassword_et=(EditText)findViewById(R.id.resetpassword_et);
		resetpassword2_et=(EditText)findViewById(R.id.resetpassword2_et);
		username_et=(EditText)findViewById(R.id.username_et);
		verification_bt=(Button)findViewById(R.id.verification_bt);
		ascertain_bt=(Button)findViewById(R.id.ascertain_bt);
		back_iv=(ImageView)findViewById(R.id.back_iv);
		phone_code_ll=(LinearLayout)findViewById(R.id.phone_code_ll);
		reset_password_bg=(LinearLayout)findViewById(R.id.reset_password_bg);
		// fp gets mHandler, so any messages it posts go to the same handler as the countdown and
		// the request thread.
		fp=new ForGetPasswrodUtil(mHandler);
		back_iv.setOnClickListener(this);
		verification_bt.setOnClickListener(this);
		ascertain_bt.setOnClickListener(this);
		phone_verification_et.setFocusable(true);
		phone_verification_et.requestFocus();
		try{
			Intent intent=getIntent();
			applyCode=intent.getStringExtra("servicmcode");
			messageCode=intent.getStringExtra("mcode");
			String username=intent.getStringExtra("username");
			username_et.setText(username);
		}catch(Exception e){
			Log.e("bbbbbbbbbb", "mcode="+applyCode);
		}
		// The countdown starts straight away because a code was already sent before this screen
		// opened, and the field starts at 60 seconds.
		countdownThread=new CountdownThread();
		countdownThread.start();
		adaptivePage();
	}

	@Override
	protected void onDestroy() {
		// Clearing the reference stops the countdown, because its loop runs only while
		// countdownThread is that same thread; it ends after at most one more second of sleep.
		countdownThread=null;// 停止倒计时
		super.onDestroy();
	}
	
	@SuppressLint("NewApi")
	private void adaptivePage(){
		int mwidth=ResolutionUtil.screenWidth;
		int mheight=ResolutionUtil.screenHeight;
		float mdensity;
		// Text sizes scale with screen height from a 1280-pixel base, so a 1280-pixel-high screen
		// gives 1280*40/1280 = 40 px.
		int textsize=(int)(mheight*40/1280f);
		// mdensity scales the heights of fields and buttons: 1 above size 6, otherwise 1.5. For
		// example, at 720x1280 with mdensity 1.5 a field is (int)(1280*0.043*1.5) = 82 px high,
		// and with mdensity 1 it is 55 px.
		if (ResolutionUtil.Screen_size>6) {
			mdensity=1;
		}else {
			mdensity=1.5f;
		}
		reset_password_bg.setBackgroundDrawable(ft.bitmapBackground(getApplicationContext(), R.drawable.register_bg));
		top_bg.setBackgroundDrawable(ft.bitmapBackground(getApplicationContext(), R.drawable.register_top));
		
		LinearLayout.LayoutParams ascertain_bt_Params=(LinearLayout.LayoutParams)ascertain_bt.getLayoutParams();
		// The side margins are 8.375% of the width and the top margin is 3.125% of the height, so
		// 720x1280 gives 60 px at the sides and 40 px on top.
		ascertain_bt_Params.setMargins((int)(mwidth*0.08375), (int)(mheight*0.03125), (int)(mwidth*0.08375), 0);
		ascertain_bt_Params.height=(int)(mheight*0.043*mdensity);
		ascertain_bt.setLayoutParams(ascertain_bt_Params);
		
		LinearLayout.LayoutParams username_et_Params=(LinearLayout.LayoutParams)username_et.getLayoutParams();
		username_et_Params.setMargins((int)(mwidth*0.08375), (int)(mheight*0.03125), (int)(mwidth*0.08375), 0);
		username_et_Params.height=(int)(mheight*0.043*mdensity);
		username_et.setLayoutParams(username_et_Params);
		
		LinearLayout.LayoutParams resetpassword_et_Params=(LinearLayout.LayoutParams)resetpassword_et.getLayoutParams();
		resetpassword_et_Params.setMargins((int)(mwidth*0.08375), (int)(mheight*0.03125), (int)(mwidth*0.08375), 0);
		resetpassword_et_Params.height=(int)(mheight*0.043*mdensity);
		resetpassword_et.setLayoutParams(resetpassword_et_Params);
		
		LinearLayout.LayoutParams resetpassword2_et_Params=(LinearLayout.LayoutParams)resetpassword2_et.getLayoutParams();
		resetpassword2_et_Params.setMargins((int)(mwidth*0.08375), (int)(mheight*0.03125), (int)(mwidth*0.08375), 0);
		resetpassword2_et_Params.height=(int)(mheight*0.043*mdensity);
		resetpassword2_et.setLayoutParams(resetpassword2_et_Params);
		
		LinearLayout.LayoutParams phone_code_ll_Params=(LinearLayout.LayoutParams)phone_code_ll.getLayoutParams();
		phone_code_ll_Params.setMargins((int)(mwidth*0.08375), (int)(mheight*0.03125), (int)(mwidth*0.08375), 0);
		phone_code_ll.setLayoutParams(phone_code_ll_Params);
		
		LinearLayout.LayoutParams phone_verification_et_Params=(LinearLayout.LayoutParams)phone_verification_et.getLayoutParams();
		phone_verification_et_Params.height=(int)(mheight*0.043*mdensity);
		phone_verification_et_Params.width=(int)(mwidth*0.375);
		phone_verification_et.setLayoutParams(phone_verification_et_Params);
		
		LinearLayout.LayoutParams verification_bt_Params=(LinearLayout.LayoutParams)verification_bt.getLayoutParams();
		verification_bt_Params.setMargins((int)(mwidth*0.0125), 0, 0, 0);
		verification_bt_Params.height=(int)(mheight*0.048*mdensity);
		verification_bt.setLayoutParams(verification_bt_Params);
		
		LinearLayout.LayoutParams time_tv_Params=(LinearLayout.LayoutParams)time_tv.getLayoutParams();
		time_tv_Params.setMargins((int)(mwidth*0.0125), 0, 0, 0);
		time_tv_Params.height=(int)(mheight*0.043*mdensity);
		time_tv_Params.width=(int)(mwidth*0.125);
		time_tv.setLayoutParams(time_tv_Params);
		
		top_bg.getLayoutParams().height=(int)(mheight*0.046875*mdensity);
		
		RelativeLayout.LayoutParams backiv_Params=(RelativeLayout.LayoutParams)back_iv.getLayoutParams();
		backiv_Params.setMargins((int)(mwidth*0.0115), (int)(mheight*0.00681), 0, 0);
		backiv_Params.height=(int)(mwidth*0.05625*mdensity);
		backiv_Params.width=(int)(mwidth*0.05625*mdensity);
		back_iv.setLayoutParams(backiv_Params);

		time_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		phone_verification_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		resetpassword_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		resetpassword2_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		username_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		verification_bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mheight*30/1280f));
		ascertain_bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		title_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		code_error_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (int)(mheight*25/1280f));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_iv:
			finish();
			break;
        case R.id.verification_bt://重新获取验证码

			// Each resend makes a fresh code, and the handler checks the typed code only against
			// this newest value.
			messageCode=Code.createCode();
			fp.Sendmessage(username_et.getText().toString().trim(), applyCode, messageCode);
			// These two fields must be reset before the new thread starts, or it would stop at
			// once or post the timeout straight away.
			counting=true;
			secondsLeft=60;
			phone_verification_et.setEnabled(true);
			phone_verification_et.setFocusable(true);
			phone_verification_et.requestFocus();
			// Assigning the new thread makes the old one fail its identity check, so only one
			// countdown sends ticks.
			countdownThread=new CountdownThread();
		    countdownThread.start();
			break;
        case R.id.ascertain_bt://确认更新密码
        	// The checks run in order: empty, then length 6 to 16, then the same for the
        	// confirmation, then whether the two match. Each failure focuses the field, shows a
        	// toast and leaves the switch through break.
        	String pwd=resetpassword_et.getText().toString().trim();
        	String pwd2=resetpassword2_et.getText().toString().trim();
        	if (pwd.equals("")) {
        		resetpassword_et.setFocusable(true);
        		resetpassword_et.requestFocus();
				Toast_Util.ToastString(getApplicationContext(), "输入密码为空");
				break;
			}else if(pwd.length()<6||pwd.length()>16){
				resetpassword_et.setFocusable(true);
				resetpassword_et.requestFocus();
				Toast_Util.ToastString(getApplicationContext(), "密码长度应在6~16位");
				break;
			}
        	if (pwd2.equals("")) {
        		resetpassword2_et.setFocusable(true);
        		resetpassword2_et.requestFocus();
				Toast_Util.ToastString(getApplicationContext(), "输入确认密码为空");
				break;
			}else if(pwd2.length()<6||pwd2.length()>16){
				resetpassword2_et.setFocusable(true);
				resetpassword2_et.requestFocus();
				Toast_Util.ToastString(getApplicationContext(), "确认密码长度应在6~16位");
				break;
			}
        	if (!pwd.equals(pwd2)) {
        		resetpassword2_et.setFocusable(true);
        		resetpassword2_et.requestFocus();
				Toast_Util.ToastString(getApplicationContext(), "输入两次密码不一致");
				break;
			}
        	// The progress dialog cannot be cancelled, so it stays until the handler's message 2
        	// closes it.
        	Loading();
        	// pwd2 is sent, and it equals pwd after the match check above.
        	submitjson(username_et.getText().toString().trim(), pwd2);
			break;
		default:
			break;
		}
	}
	
	private void submitjson(String username,String password){
		// The list is stored in a field because the request thread reads it later, not through a
		// parameter.
		nameValuePair = new ArrayList<NameValuePair>();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserName", username);
			jsonObject.put("Password", password);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The form has three pairs: the action type, a GUID and the user name and password as a
		// JSON string in Data.
		nameValuePair.add(new BasicNameValuePair("type", "ChangePassword"));
		nameValuePair.add(new BasicNameValuePair("GUID", "123456789"));
		nameValuePair.add(new BasicNameValuePair("Data", jsonObject.toString()));
		new updatepasswrodthread().start();
	}
	
	private class updatepasswrodthread extends Thread {
		public void run() {
			try {
				// Http_Post.getPost runs on this background thread because it is a network call,
				// and the result goes to the main thread through mHandler.
				jsonString = Http_Post.getPost(nameValuePair, Configure.USERLOGINURL);
				Message msg = new Message();
				msg.what = 2;
				msg.getData().putString("jsonString", jsonString);
				mHandler.sendMessage(msg);
			} catch (Exception e) {
				e.printStackTrace();
				// An empty message has no "jsonString" in its bundle, so the handler reads null
				// and reports a network failure.
				mHandler.sendEmptyMessage(2);
			}
			super.run();
		}
	}
	
	private void Loading() {
		dialog = new MyProgressDialog(this, "修改密码中...");
		dialog.show();
		// setCancelable is called after show, so the dialog cannot be dismissed by the back key.
		dialog.setCancelable(false);
	}

	private void disMissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	
	/** 验证码倒计时，每秒通知一次界面，计到0时通知超时；重新开始或离开页面后旧线程停止 */
	class CountdownThread extends Thread {
   		@Override
   		public void run() {
   			super.run(); 
   			// The loop stops when counting is false, or when countdownThread no longer points to
   			// this thread because of a resend or onDestroy.
   			while (counting && countdownThread == this) {
   				// The tick is posted before the sleep and the decrement, so the screen shows 60
   				// down to 1; after the 60th decrement secondsLeft is 0 and the timeout is posted.
   				if (secondsLeft!=0) {
   					Message msg=new Message();
   	   				msg.what=0;
   	   				mHandler.sendMessage(msg);
   	   				
   	   				try {
   	   					sleep(1000);
   	   				} catch (Exception e) {
   	   				}
   	   				secondsLeft--;
				}else{
					// Message -1 is posted only once, after which the thread ends.
					Message msg=new Message();
	   				msg.what=-1;
	   				mHandler.sendMessage(msg);
	   				break;
				}
			}
   		}
   	}
	
	/**
	 * applyCode comes from the "servicmcode" extra and is passed on with every resend.
	 */
	private String applyCode="";
	/**
	 * The code the user must type, first from the "mcode" extra and then from each resend; the
	 * comparison ignores case.
	 */
	private String messageCode="";
	private ForGetPasswrodUtil fp=null;
	/**
	 * volatile lets the countdown thread see at once when the main thread replaces or clears this
	 * field.
	 */
	private volatile CountdownThread countdownThread;
	FormatTools ft=new FormatTools();
	/**
	 * The handler is created while the activity is built, so it is bound to the main looper, and
	 * all view changes from the worker threads run here.
	 */
	Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0://倒计时中
				time_tv.setText(secondsLeft+"秒");
				verification_bt.setVisibility(View.GONE);
				time_tv.setVisibility(View.VISIBLE);
				code_error_tv.setVisibility(View.GONE);
				// Once the typed code matches, the code field is locked and the password fields
				// are enabled; this check runs only on a tick, so a match shows up within a
				// second.
				if (phone_verification_et.getText().toString().toLowerCase().equals(messageCode.toLowerCase())) {
					phone_verification_et.setEnabled(false);
					resetpassword_et.setEnabled(true);
					resetpassword2_et.setEnabled(true);
					resetpassword_et.setFocusable(true);
				}
				break;
			case -1://倒计时结束，验证码失效
				// Setting counting to false also makes any countdown still running stop at its
				// next check.
				counting=false;
				code_error_tv.setVisibility(View.VISIBLE);
				time_tv.setVisibility(View.GONE);
				verification_bt.setVisibility(View.VISIBLE);
				phone_verification_et.setEnabled(false);
				break;
			case 2:
				String jsonString = msg.getData().getString("jsonString");
				// A null reply covers both a thrown exception and an empty message; TIME_OUT is
				// the value Http_Post returns when the request times out.
				if (jsonString == null || jsonString.equals(Http_Post.TIME_OUT)) {// 无应答或超时
					Toast_Util.ToastString(getApplicationContext(), "网络连接失败，请检查网络设置");
					disMissDialog();
					break;
				}
				try {
					JSONObject json = new JSONObject(jsonString);
					// getString throws JSONException if "Success" is missing, and that lands in
					// the catch below. Only the exact string "false" counts as failure, and any
					// other value is treated as success.
					String isSuccess=json.getString("Success");
					if (isSuccess.equals("false")) {// 修改密码失败
						Toast_Util.ToastString(getApplicationContext(), "密码修改失败！请重新修改");
						phone_verification_et.setText("");
						resetpassword_et.setText("");
						resetpassword2_et.setText("");
						// Stopping the countdown here posts no -1, so the resend button is shown
						// directly and the user must get a new code.
						counting=false;
						time_tv.setVisibility(View.GONE);
						verification_bt.setVisibility(View.VISIBLE);
						phone_verification_et.setEnabled(false);
					} else {// 重置密码成功
						Toast_Util.ToastString(getApplicationContext(), "密码修改成功！");
						// On success the user goes to LoginActivity, and this screen closes.
						Intent intent=new Intent(getApplicationContext(),LoginActivity.class);
						startActivity(intent);
						finish();
					}
				} catch (JSONException e) {
					// On a reply that cannot be parsed, the dialog is closed and nothing else
					// changes on screen.
					e.printStackTrace();
					disMissDialog();
				}
				disMissDialog();
				break;
			default:
				break;
			}
		};
	};
}
