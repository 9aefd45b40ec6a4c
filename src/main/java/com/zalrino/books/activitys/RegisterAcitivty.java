/*
 * Runs a sign-up screen where the user registers with either a phone number or an email address
 * plus a password entered twice. A click on the register button validates the input, shows a
 * blocking progress dialog and posts a form request on a background thread. The thread stores the
 * raw response in a field and signals the main-thread handler, which parses it, saves the returned
 * user id with the credentials and opens a success dialog. A phone/email flag is shared by
 * validation, the input hint and the analytics event. Every size, margin and text size is computed
 * from the screen's pixel dimensions rather than taken from the layout.
 */
package com.zalrino.books.activitys;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrino.books.R;
import com.zalrino.books.util.Configure;
import com.zalrino.books.util.FormatTools;
import com.zalrino.books.util.Http_Post;
import com.zalrino.books.util.NetWorkHelper;
import com.zalrino.books.util.ResolutionUtil;
import com.zalrino.books.util.Toast_Util;
import com.zalrino.books.util.Util;
import com.zalrino.books.util.Verificat;
import com.zalrino.books.widgets.MyProgressDialog;
import com.umeng.analytics.MobclickAgent;
import com.wbtech.ums.UmsAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterAcitivty extends Activity implements OnClickListener {
	private EditText phone_number_et;
	private EditText register_pwd_et;
	private EditText register_pwd2_et;
	private TextView phone_register_tv;
	private TextView email_register_tv;
	private Button register_bt;
	/**
	 * Selects the mode for the single account field: true validates it as a phone number, false as
	 * an email; it also picks the analytics label after a successful registration.
	 */
	private boolean isphone_register = true;
	/**
	 * Time in milliseconds of the last counted key event in the success dialog; the dialog's key
	 * listener compares against it to detect a second press within two seconds.
	 */
	private long exitTime = 0;
	private MyProgressDialog dialog;
	FormatTools ft = new FormatTools();
	private ImageView back_iv;
	private TextView title_tv;
	private LinearLayout inputusername_llt;
	private TextView username_tv, setpassword_tv, enterpassword_tv;
	private LinearLayout setpassword_llt, enterpassword_llt, inputbg_ll;
	private RelativeLayout register_top_bg;
	/**
	 * Written on the main thread in SubmitJsonData and then read by RegisterThread, so it must be
	 * fully built before the thread starts.
	 */
	private List<NameValuePair> nameValuePair;
	/**
	 * Written by RegisterThread before it posts its message, and read by mHandler when that
	 * message arrives; the message queue keeps that order.
	 */
	private String jsonString;
	/**
	 * Text size in pixels, scaled from a base of 40 px at a screen height of 1280, e.g. 60 px at a
	 * height of 1920.
	 */
	private int textsize;
	private int mwidth;
	private int mheight;
	private LinearLayout register_bg;
	private View line1;
	private View line2;
	/**
	 * Extra scale factor for a few heights and widths: 1 when the reported screen size is above 6,
	 * otherwise 1.5.
	 */
	private float mdensity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_register);

		// Must run after setContentView, because every findViewById here needs the inflated
		// layout.
		Initialization();

	}

	private void Initialization() {
		register_bg = (LinearLayout) findViewById(R.id.register_bg);
		phone_number_et = (EditText) findViewById(R.id.phone_number_et);
		register_pwd_et = (EditText) findViewById(R.id.register_pwd_et);
		register_pwd2_et = (EditText) findViewById(R.id.register_pwd2_et);
		phone_register_tv = (TextView) findViewById(R.id.phone_register_tv);
		email_register_tv = (TextView) findViewById(R.id.email_register_tv);
		register_bt = (Button) findViewById(R.id.register_bt);
		// Phone mode is the starting state, matching isphone_register = true.
		phone_number_et.setInputType(InputType.TYPE_CLASS_PHONE);
		inputbg_ll = (LinearLayout) findViewById(R.id.inputbg_ll);

		inputusername_llt = (LinearLayout) findViewById(R.id.inputusername_llt);
		back_iv = (ImageView) findViewById(R.id.back_iv);
		title_tv = (TextView) findViewById(R.id.title_tv);
		username_tv = (TextView) findViewById(R.id.username_tv);
		setpassword_tv = (TextView) findViewById(R.id.setpassword_tv);
		enterpassword_tv = (TextView) findViewById(R.id.enterpassword_tv);
		setpassword_llt = (LinearLayout) findViewById(R.id.setpassword_llt);
		enterpassword_llt = (LinearLayout) findViewById(R.id.enterpassword_llt);
		line1 = (View) findViewById(R.id.line1);
		line2 = (View) findViewById(R.id.line2);
		register_top_bg = (RelativeLayout) findViewById(R.id.register_top_bg);

		phone_register_tv.setOnClickListener(this);
		email_register_tv.setOnClickListener(this);
		register_bt.setOnClickListener(this);
		back_iv.setOnClickListener(this);

		adaptivePage();

	}

	/**
	 * Each cast to LinearLayout.LayoutParams or RelativeLayout.LayoutParams assumes the view's
	 * parent in activity_register has that type; if the layout changes, this throws
	 * ClassCastException. Values are fractions of width or height truncated to int, e.g. a margin
	 * of 0.08375 × 720 = 60.3 gives 60 px.
	 */
	private void adaptivePage() {
		mwidth = ResolutionUtil.screenWidth;
		mheight = ResolutionUtil.screenHeight;
		textsize = (int) (40f * mheight / 1280);
		mdensity = 0;
		if (ResolutionUtil.Screen_size > 6) {
			mdensity = 1;
		} else {
			mdensity = 1.5f;
		}

		register_bg.setBackgroundDrawable(ft.bitmapBackground(
				getApplicationContext(), R.drawable.register_bg));
		register_top_bg.setBackgroundDrawable(ft.bitmapBackground(
				getApplicationContext(), R.drawable.register_top));
		inputbg_ll.setBackgroundDrawable(ft.bitmapBackground(
				getApplicationContext(), R.drawable.register_phone));

		LinearLayout.LayoutParams inputlinearParams = (LayoutParams) inputbg_ll
				.getLayoutParams();
		inputlinearParams.setMargins((int) (mwidth * 0.08375),
				(int) (mwidth * 0.08375), (int) (mwidth * 0.08375), 0);
		inputlinearParams.height = (int) (mheight * 0.3218);
		inputbg_ll.setLayoutParams(inputlinearParams);

		LinearLayout.LayoutParams register_Params = (LayoutParams) register_bt
				.getLayoutParams();
		register_Params.setMargins((int) (mwidth * 0.08375),
				(int) (mheight * 0.03125), (int) (mwidth * 0.08375), 0);
		// With mdensity 1.5 on a 1280 px tall screen: 1280 × 0.043 × 1.5 = 82.56, truncated to 82
		// px.
		register_Params.height = (int) (mheight * 0.043 * mdensity); // 55
		register_bt.setLayoutParams(register_Params);

		LinearLayout.LayoutParams line1_Params = (LayoutParams) line1
				.getLayoutParams();
		line1_Params.setMargins((int) (mwidth * 0.0375),
				(int) (mheight * 0.015625), (int) (mwidth * 0.0375),
				(int) (mheight * 0.0234));
		line1.setLayoutParams(line1_Params);

		LinearLayout.LayoutParams line2_Params = (LayoutParams) line2
				.getLayoutParams();
		line2_Params.setMargins((int) (mwidth * 0.0375),
				(int) (mheight * 0.015625), (int) (mwidth * 0.0375),
				(int) (mheight * 0.0234));
		line2.setLayoutParams(line2_Params);

		LinearLayout.LayoutParams phone_register_Params = (LayoutParams) phone_register_tv
				.getLayoutParams();
		phone_register_Params.setMargins((int) (mwidth * 0.075),
				(int) (mheight * 0.0078), (int) (mwidth * 0.075), 0);
		phone_register_Params.height = (int) (mheight * 0.0625); // 80
		phone_register_tv.setLayoutParams(phone_register_Params);

		LinearLayout.LayoutParams email_register_Params = (LayoutParams) email_register_tv
				.getLayoutParams();
		email_register_Params.setMargins((int) (mwidth * 0.05),
				(int) (mheight * 0.0078), (int) (mwidth * 0.125), 0);
		email_register_Params.height = (int) (mheight * 0.0625);
		email_register_tv.setLayoutParams(email_register_Params);

		LinearLayout.LayoutParams input_llt_Params = (LayoutParams) inputusername_llt
				.getLayoutParams();
		input_llt_Params.setMargins((int) (mwidth * 0.025),
				(int) (mheight * 0.02734), (int) (mwidth * 0.025), 0);
		inputusername_llt.setLayoutParams(input_llt_Params);

		LinearLayout.LayoutParams enterpassword_Params = (LayoutParams) enterpassword_llt
				.getLayoutParams();
		enterpassword_Params.setMargins((int) (mwidth * 0.025), 0,
				(int) (mwidth * 0.025), 0);
		enterpassword_llt.setLayoutParams(enterpassword_Params);

		LinearLayout.LayoutParams setpassword_Params = (LayoutParams) setpassword_llt
				.getLayoutParams();
		setpassword_Params.setMargins((int) (mwidth * 0.025), 0,
				(int) (mwidth * 0.025), 0);
		setpassword_llt.setLayoutParams(setpassword_Params);

		RelativeLayout.LayoutParams backiv_Params = (RelativeLayout.LayoutParams) back_iv
				.getLayoutParams();
		backiv_Params.setMargins((int) (mwidth * 0.0115),
				(int) (mheight * 0.00681), 0, 0);
		// Square icon sized from the width, e.g. 720 × 0.05625 × 1.5 = 60.75, giving 60 px.
		backiv_Params.height = (int) (mwidth * 0.05625 * mdensity);
		backiv_Params.width = (int) (mwidth * 0.05625 * mdensity);
		back_iv.setLayoutParams(backiv_Params);

		LinearLayout.LayoutParams register_top_bg_Params = (LayoutParams) register_top_bg
				.getLayoutParams();
		register_top_bg_Params.height = (int) (mheight * 0.046875 * mdensity); // 60
		register_top_bg.setLayoutParams(register_top_bg_Params);

		title_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		username_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		setpassword_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		enterpassword_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		phone_number_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		register_pwd_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		register_pwd2_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
		register_bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		UmsAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		UmsAgent.onResume(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.back_iv:
				finish();
				break;
			case R.id.register_bt:
				// Checks run in a fixed order: local validation, then connectivity, then the
				// progress dialog, and only then the request. The dialog is shown before the
				// thread starts and cannot be cancelled, so it covers the form until mHandler
				// dismisses it.
				if (Verification()) {
					if (NetWorkHelper.IsHaveInternet(this)) {
						Loading();
						SubmitJsonData();
					} else {
						Toast_Util.ToastString(this, R.string.no_network);
					}
				}
				break;
			case R.id.phone_register_tv:
				// Switching modes keeps any text already typed; only the hint, keyboard type and
				// background change, and validation follows the new mode on the next submit.
				isphone_register = true;
				phone_number_et.setHint(R.string.input_phone_number);
				phone_number_et.setInputType(InputType.TYPE_CLASS_PHONE);
				inputbg_ll.setBackgroundDrawable(ft.bitmapBackground(
						getApplicationContext(), R.drawable.register_phone));
				break;
			case R.id.email_register_tv:
				isphone_register = false;
				phone_number_et.setHint(R.string.input_email);
				phone_number_et.setInputType(InputType.TYPE_CLASS_TEXT);
				inputbg_ll.setBackgroundDrawable(ft.bitmapBackground(
						getApplicationContext(), R.drawable.register_email));
				break;
			default:
				break;
		}
	}

	/**
	 * Returns true only when the account and both passwords pass every check. On the first failure
	 * it shows one toast, usually moves focus to the field at fault, and stops. Phone mode needs
	 * exactly 11 characters, phoneFormat and a known prefix; email mode needs at most 30
	 * characters and emailFormat. Both passwords must be 6 to 16 characters and equal.
	 */
	private boolean Verification() {
		boolean flag = false;
		String account = phone_number_et.getText().toString();
		String pwd = register_pwd_et.getText().toString();
		String pwd2 = register_pwd2_et.getText().toString();
		int mismatchCount = 1;
		if (isphone_register) {
			if (account.equals("") || account.length() == 0) {
				Toast_Util.ToastString(getApplicationContext(),
						R.string.input_phone_number);
				phone_number_et.setFocusable(true);
				phone_number_et.requestFocus();
				return flag;
			} else if (account.length() != 11) {
				Toast_Util.ToastString(getApplicationContext(),
						R.string.illegal_phone_number);
				phone_number_et.setFocusable(true);
				phone_number_et.requestFocus();
				return flag;
			} else if (!Verificat.phoneFormat(account) /* 手机号是否合法格式判断 */) {
				Toast_Util.ToastString(getApplicationContext(),
						R.string.illegal_phone_number);
				phone_number_et.setFocusable(true);
				phone_number_et.requestFocus();
				return flag;
			} else {
				// the first three digits must match one of the known prefixes
				for (int i = 0; i < Configure.phone_nunber.length; i++) {
					if (!(Configure.phone_nunber[i].equals(account.substring(0,
							3)))) {
						if (mismatchCount == Configure.phone_nunber.length) {
							Toast_Util
									.ToastString(getApplicationContext(),
											R.string.illegal_phone_number);
							phone_number_et.setFocusable(true);
							phone_number_et.requestFocus();
							return flag;
						}
						mismatchCount++;
					}
				}
			}
		} else {
			if (account.equals("") || account.length() == 0) {
				Toast_Util.ToastString(getApplicationContext(),
						R.string.input_email);
				phone_number_et.setFocusable(true);
				phone_number_et.requestFocus();
				return flag;
			} else if (account.length() > 30) {
				Toast_Util.ToastString(getApplicationContext(),
						R.string.input_email_toolong);
				return flag;
			} else if (!Verificat.emailFormat(account)) {
				Toast_Util.ToastString(getApplicationContext(),
						R.string.emailformat_error);
				phone_number_et.setFocusable(true);
				phone_number_et.requestFocus();
				return flag;
			}
		}

		// Reached for both modes once the account checks pass; flag stays false unless every
		// password check below passes.
		if (pwd.equals("")) {
			register_pwd_et.setFocusable(true);
			Toast_Util.ToastString(getApplicationContext(),
					R.string.inputpasswordisnull);
			register_pwd_et.requestFocus();
		} else if (pwd.length() < 6 || pwd.length() > 16) {
			register_pwd_et.setFocusable(true);
			register_pwd_et.requestFocus();
			Toast_Util.ToastString(getApplicationContext(),
					R.string.inputpasswordlength);
		} else if (pwd2.equals("")) {
			register_pwd2_et.setFocusable(true);
			register_pwd2_et.requestFocus();
			Toast_Util.ToastString(getApplicationContext(),
					R.string.inputpasswordisnull2);
		} else if (pwd2.length() < 6 || pwd2.length() > 16) {
			register_pwd2_et.setFocusable(true);
			register_pwd2_et.requestFocus();
			Toast_Util.ToastString(getApplicationContext(),
					R.string.inputpasswordlength2);
		} else if (!pwd.equals(pwd2)) {
			register_pwd2_et.setFocusable(true);
			register_pwd2_et.requestFocus();
			Toast_Util.ToastString(getApplicationContext(),
					R.string.passwordnomatch);
		} else {
			flag = true;
		}

		return flag;

	}

	/**
	 * Builds the request but does not send it: the form carries a type, a GUID and the account
	 * data serialized as a JSON string in the Data field. The account value goes into UserName in
	 * both modes, and Email and Phone are sent empty.
	 */
	private void SubmitJsonData() {

		// Reads the confirmation field; Verification has already required it to equal the first
		// password.
		String pwd = register_pwd2_et.getText().toString();
		String phone = phone_number_et.getText().toString();

		nameValuePair = new ArrayList<NameValuePair>();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("UserName", phone);
			jsonObject.put("Password", pwd);
			jsonObject.put("Email", "");
			jsonObject.put("Phone", "");
			jsonObject.put("SchoolID", "");
			jsonObject.put("AppID", Configure.LOGINAPPID);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		nameValuePair.add(new BasicNameValuePair("type", "Register"));
		nameValuePair.add(new BasicNameValuePair("GUID", "123456"));
		nameValuePair.add(new BasicNameValuePair("Data", jsonObject.toString()));
		new RegisterThread().start();
	}

	/**
	 * Runs the blocking HTTP post off the main thread and reports only a code: 1 after any
	 * response, -1 on any exception. The response body itself goes through jsonString.
	 */
	private class RegisterThread extends Thread {
		@Override
		public void run() {
			try {
				jsonString = Http_Post.getPost(nameValuePair,
						Configure.USERLOGINURL);
				// A new Thread is created per submit and is not kept, so nothing can stop or join
				// it once started.
				Message msg = new Message();
				msg.what = 1;
				mHandler.sendMessage(msg);

			} catch (Exception e) {
				Message msg = new Message();
				msg.what = -1;
				mHandler.sendMessage(msg);
				e.printStackTrace();
			}
			super.run();
		}
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 1:
					if (AnalysisJson(jsonString)) {
						if (isphone_register) {
							MobclickAgent.onEvent(getApplicationContext(),
									"register", "手机注册");
							UmsAgent.onEvent(getApplicationContext(), "register",
									"手机注册", 1);
						} else {
							MobclickAgent.onEvent(getApplicationContext(),
									"register", "邮箱注册");
							UmsAgent.onEvent(getApplicationContext(), "register",
									"邮箱注册", 1);
						}
						Dialog(phone_number_et.getText().toString());
					}
					disMissDialog();
					break;
				case -1:
					Toast_Util.ToastString(getApplicationContext(),
							R.string.no_network);
					disMissDialog();
					break;

				default:
					break;
			}
		}
	};

	/**
	 * Expects a JSON object whose Success value reads as the string "true". In that case Data
	 * holds the user id, which is saved together with the typed username and password. Any other
	 * value shows ErrorMsg in a toast. A parse error or a missing key falls into the catch and
	 * shows the network message instead, returning false.
	 */
	private boolean AnalysisJson(String json) {
		boolean result = false;
		try {
			JSONObject jsonObject = new JSONObject(json);
			// getString converts a JSON boolean true to "true", so both a boolean and a string
			// value pass.
			if (jsonObject.getString("Success").toString().trim()
					.equals("true")) {
				String userid = jsonObject.getString("Data").toString().trim();
				String pwd = register_pwd2_et.getText().toString();
				String username = phone_number_et.getText().toString();
				Util.saveUserDataToPreferences(username, pwd, userid);
				result = true;
			} else {
				String errorMsg = jsonObject.getString("ErrorMsg").toString()
						.trim();
				Toast_Util
						.ToastString(getApplicationContext(), "注册失败," + errorMsg);
			}
		} catch (Exception e) {
			Toast_Util.ToastString(getApplicationContext(), R.string.no_network);
		}
		return result;
	}

	/**
	 * Counts the success dialog's key events; it is reset to 0 every second event, so its value is
	 * always 0 or 1 between events.
	 */
	int toastshow = 0;

	/**
	 * Stored in the dialog field so disMissDialog can close it; each submit replaces the
	 * reference.
	 */
	private void Loading() {
		dialog = new MyProgressDialog(this, "加载中....");
		dialog.show();
		dialog.setCancelable(false);
	}

	private void disMissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Shows a modal success dialog with a custom layout. The OK button opens EditionActivity and
	 * closes this screen, and a double key press within two seconds also closes it. Sizes again
	 * use mwidth, mheight and mdensity, so adaptivePage must have run first.
	 */
	private void Dialog(String username) {
		final Toast toast = Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		final AlertDialog dlg = new AlertDialog.Builder(RegisterAcitivty.this)
				.create();
		// The dialog is shown before setContentView and findViewById on its window, because the
		// window's content only exists once the dialog has been shown.
		dlg.show();
		dlg.setCancelable(false);
		Window window = dlg.getWindow();
		window.setContentView(R.layout.dailog_register_success);

		LinearLayout dialog_bg = (LinearLayout) window
				.findViewById(R.id.dialog_bg);
		LinearLayout titile_bg = (LinearLayout) window
				.findViewById(R.id.titile_bg);
		TextView textView_title = (TextView) window
				.findViewById(R.id.textView_title);

		RelativeLayout dialog_conten_rlt = (RelativeLayout) window
				.findViewById(R.id.dialog_conten_rlt);
		TextView conten_tv = (TextView) window.findViewById(R.id.conten_tv);
		final Button ok_bt = (Button) window.findViewById(R.id.button_confirm);

		conten_tv.setText("恭喜您,您注册的用户名是:" + username + "请牢记您的信息。");

		ok_bt.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						EditionActivity.class);
				startActivity(intent);
				dlg.dismiss();
				finish();
			}
		});

		dlg.setOnKeyListener(new OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
								 KeyEvent event) {
				// The search key is swallowed here; every other key falls through and is returned
				// unconsumed.
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					// each key press delivers two events, so act on every second one
					toastshow++;
					if (toastshow == 2) {
						toastshow = 0;
						// Timeline: the first counted press shows the toast and stamps exitTime. A
						// second counted press within 2000 ms closes the dialog and the activity,
						// while one arriving later just shows the toast again and restamps the
						// time.
						if ((System.currentTimeMillis() - exitTime) > 2000) {
							toast.show();
							exitTime = System.currentTimeMillis();
						} else {
							dlg.dismiss();
							finish();
							toast.cancel();
						}
					}
					return false;
				}
			}
		});

		LinearLayout.LayoutParams dialog_bg_Params = (LayoutParams) dialog_bg
				.getLayoutParams();
		// E.g. 1280 × 0.1953125 × 1.5 = 375 px tall, with the title at 112 px and the content at
		// 270 px; the three widths share the same 0.5075 factor so they line up.
		dialog_bg_Params.height = (int) (mheight * 0.1953125 * mdensity);
		dialog_bg_Params.width = (int) (mwidth * 0.5075 * mdensity);
		dialog_bg.setLayoutParams(dialog_bg_Params);

		LinearLayout.LayoutParams titile_bg_Params = (LayoutParams) titile_bg
				.getLayoutParams();
		titile_bg_Params.height = (int) (mheight * 0.05859375 * mdensity);
		titile_bg_Params.width = (int) (mwidth * 0.5075 * mdensity);
		titile_bg.setLayoutParams(titile_bg_Params);

		LinearLayout.LayoutParams dialog_conten_rlt_Params = (LayoutParams) dialog_conten_rlt
				.getLayoutParams();
		dialog_conten_rlt_Params.height = (int) (mheight * 0.140625 * mdensity);
		dialog_conten_rlt_Params.width = (int) (mwidth * 0.5075 * mdensity);
		dialog_conten_rlt.setLayoutParams(dialog_conten_rlt_Params);

		RelativeLayout.LayoutParams conten_tv_Params = (RelativeLayout.LayoutParams) conten_tv
				.getLayoutParams();
		conten_tv_Params.setMargins((int) (mwidth * 0.03125), 0,
				(int) (mheight * 0.0078125), 0);
		conten_tv.setLayoutParams(conten_tv_Params);

		RelativeLayout.LayoutParams ok_bt_Params = (RelativeLayout.LayoutParams) ok_bt
				.getLayoutParams();
		ok_bt_Params.setMargins(0, 0, 0, (int) (mheight * 0.0234375));
		ok_bt_Params.height = (int) (mheight * 0.0328125 * mdensity);
		ok_bt_Params.width = (int) (mwidth * 0.195 * mdensity);
		ok_bt.setLayoutParams(ok_bt_Params);

		// The int cast applies before the multiply, so the base size is truncated first: at height
		// 1280 with mdensity 1.5 it gives 20 × 1.5 = 30 px, and at height 1000 it gives 15 × 1.5 =
		// 22.5 px.
		ok_bt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (20f * mheight / 1280) * mdensity);
		conten_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(int) (25f * mheight / 1280) * mdensity);
		textView_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);

	}
}
