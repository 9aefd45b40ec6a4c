/*
 * Collects a feedback message plus an optional QQ number and phone number, checks them on the main
 * thread, and posts them to the service as JSON on a background thread. A tap on submit runs a
 * chain of checks; only input that passes every one reaches Loading and then SubmitJsonData.
 * SubmitJsonData stores the form in the nameValuePair field, which Feedbackthread then reads. The
 * thread returns the server reply through mHandler, which closes the progress dialog and either
 * finishes the screen or shows the error. adaptivePage scales view sizes and text from the screen
 * size held in ResolutionUtil.
 */
package com.zalrino.books.activitys;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrino.books.R;
import com.zalrino.books.util.Configure;
import com.zalrino.books.util.FormatTools;
import com.zalrino.books.util.HandlerStrings;
import com.zalrino.books.util.Http_Post;
import com.zalrino.books.util.NetWorkHelper;
import com.zalrino.books.util.ResolutionUtil;
import com.zalrino.books.util.Toast_Util;
import com.zalrino.books.util.Util;
import com.zalrino.books.widgets.MyProgressDialog;

import java.util.ArrayList;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {

    private final String TAG = "FeedBackActivity";
    private LinearLayout feedback_bg;
    private EditText feedback_phone_et;//手机号码
    private EditText feedback_qq_et;//qq号码
    private EditText feedback_et;
    private ImageView back_iv;//返回按钮
    private Button submit_bt;
    private TextView title_tv;
    private TextView feedback_hint_tv;
    private RelativeLayout feedback_top_bg;
    private int mwidth;
    private int mheight;
    private float mdensity;
    private int textsize;
    private int hintTextSize;
    /**
     * Built fresh by SubmitJsonData on each submit and read by Feedbackthread, so it must be set
     * before the thread starts.
     */
    private ArrayList<NameValuePair> nameValuePair;
    /**
     * Created by Loading and closed by disMissDialog when the handler gets a message.
     */
    private MyProgressDialog dialog;// 滚动条

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        submit_bt = (Button) findViewById(R.id.submit_bt);
        feedback_bg = (LinearLayout) findViewById(R.id.feedback_bg);
        feedback_phone_et = (EditText) findViewById(R.id.feedback_phone_et);
        feedback_qq_et = (EditText) findViewById(R.id.feedback_qq_et);
        feedback_et = (EditText) findViewById(R.id.feedback_et);
        back_iv = (ImageView) findViewById(R.id.back_iv);//返回按钮
        title_tv = (TextView) findViewById(R.id.title_tv);
        feedback_hint_tv = (TextView) findViewById(R.id.feedback_hint_tv);
        feedback_top_bg = (RelativeLayout) findViewById(R.id.feedback_top_bg);
        submit_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Checks are ordered so that only the first problem found is shown, and each
                // failing branch ends the click without sending anything.
                if (!NetWorkHelper.IsHaveInternet(FeedBackActivity.this)) {
                    Toast_Util.ToastString(FeedBackActivity.this, R.string.no_network);
                } else {
                    String content = feedback_et.getText().toString();//意见反馈内容
                    // The QQ and phone fields have spaces removed before checking, so "123 456" is
                    // treated as "123456". The content keeps its spaces.
                    String qq = filter(feedback_qq_et.getText().toString());//QQ号码
                    String phone = filter(feedback_phone_et.getText().toString());//手机号码
                    if (content.trim().equals("")) {//判断反馈内容是否为空
                        Toast_Util.ToastString(FeedBackActivity.this, R.string.please_write_feedback);
                        // Clears whitespace-only content so the field is truly empty again.
                        feedback_et.setText("");
                    } else if (content.trim().length() > 300) {
                        Toast_Util.ToastString(FeedBackActivity.this, "输入的内容过多，请控制在300个字符以内。");
                    } else if (qq.trim().equals("") && phone.trim().equals("")) {//判断手机号码和QQ号码是否为空
                        Toast_Util.ToastString(FeedBackActivity.this, R.string.please_write_contact);
                    } else if (qq.indexOf("0") == 0) {//判断qq号是否以0开头
                        Toast_Util.ToastString(FeedBackActivity.this, "非法QQ号码，QQ号码不能以0开头");
                    } else if (!qq.trim().equals("") && qq.trim().length() < 5 || qq.trim().length() > 15) {//判断是否合法qq号码
                        Toast_Util.ToastString(FeedBackActivity.this, "非法的QQ号码");
                    } else if (!isNumeric(qq.trim())) {
                        Toast_Util.ToastString(FeedBackActivity.this, "请输入纯数字,QQ号码有非法字符");
                    } else {
                        if (!qq.trim().equals("")) {
                            try {
                                // Values from 1 to 10000 are rejected, for example "10000". A QQ
                                // of at most 15 digits fits in a long, and any parse error gives
                                // the same toast.
                                if (Long.parseLong(qq) < 10001) {
                                    Toast_Util.ToastString(FeedBackActivity.this, "非法的QQ号码");
                                    return;
                                }
                            } catch (Exception e) {
                                Toast_Util.ToastString(FeedBackActivity.this, "非法的QQ号码");
                                return;
                            }
                        }
                        if (phone.indexOf(" ") >= 0) {
                            Toast_Util.ToastString(FeedBackActivity.this, "手机号码不能包含空格");
                        } else if (!phone.trim().equals("") && !isNumeric(phone.trim())) {
                            Toast_Util.ToastString(FeedBackActivity.this, "请输入11位纯数字,手机号码有非法字符");
                        } else if (!phone.trim().equals("") && phone.trim().length() != 11) {//判断是否合法手机号码
                            Toast_Util.ToastString(FeedBackActivity.this, R.string.illegal_phone_number);
                        } else {
                            // j counts the listed prefixes that do not match the phone's first
                            // three digits. The reject happens only at the mismatch where j
                            // already equals the array length, which means every prefix missed.
                            // Example with three prefixes and no match: j goes 1 to 2, then 2 to
                            // 3, and the third mismatch finds j == 3 and rejects.
                            int j = 1;//判断手机号码号段是否合法
                            if (!phone.trim().equals("") && phone.trim().length() == 11) {
                                for (int i = 0; i < Configure.phone_nunber.length; i++) {
                                    if (Configure.phone_nunber[i].equals(phone.substring(0, 3))) {

                                    } else {
                                        if (j == Configure.phone_nunber.length) {
                                            Toast_Util.ToastString(getApplicationContext(), R.string.illegal_phone_number);
                                            return;
                                        }
                                        j++;
                                    }
                                }
                            }
                            // The dialog is shown before the request starts and cannot be
                            // cancelled, so the user cannot submit again until the handler closes
                            // it.
                            Loading();
                            SubmitJsonData(content, qq, phone);// 提交意见反馈
                        }
                    }
                }
            }
        });
        back_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                finish();
            }
        });
        adaptivePage();// 界面自适应
        // Tapping the background hides the soft keyboard for the window holding feedback_bg.
        feedback_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                InputMethodManager imm = (InputMethodManager) getSystemService(getApplicationContext().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(feedback_bg.getWindowToken(), 0); //强制隐藏输入法
            }
        });
    }

    /**
     * Accepts only ASCII digits, and returns true for "". A fresh Pattern is compiled on every
     * call, and each call is logged.
     */
    public static boolean isNumeric(String str) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Log.e("===============", "--------纯数字---" + pattern.matcher(str).matches());
        return pattern.matcher(str).matches();
    }

    /**
     * 去掉里面的空格
     */
    private String filter(String str) {
        // Removes only the space character. Tabs and other whitespace stay.
        if (str.indexOf(" ") != -1) {
            return str.replaceAll(" ", "");
        } else {
            return str;
        }
    }

    /**
     * 界面自适应
     */
    private void adaptivePage() {
        // Sizes are fractions of the screen, with text scaled against a 1280-pixel height. For a
        // 1920-pixel height, textsize is 60 px and hintTextSize is 52 px (52.5 truncated).
        mwidth = ResolutionUtil.screenWidth;
        mheight = ResolutionUtil.screenHeight;
        textsize = (int) (mheight * 40f / 1280f);
        hintTextSize = (int) (mheight * 35f / 1280f);
        mdensity = 0;
        // Screens larger than 6 use factor 1, and all others use 1.5. The factor enlarges the back
        // icon, the top bar and the submit button height.
        if (ResolutionUtil.Screen_size > 6) {
            mdensity = 1;
        } else {
            mdensity = 1.5f;
        }
        // ft is a field initialised with the object, so it already exists when onCreate calls this
        // method.
        feedback_top_bg.setBackgroundDrawable(ft.bitmapBackground(
                getApplicationContext(), R.drawable.register_top));
        feedback_bg.setBackgroundDrawable(ft.bitmapBackground(
                getApplicationContext(), R.drawable.register_bg));

        RelativeLayout.LayoutParams backiv_Params = (RelativeLayout.LayoutParams) back_iv.getLayoutParams();
        backiv_Params.setMargins((int) (mwidth * 0.0115), (int) (mheight * 0.00681), 0, 0);
        // The back icon is square. At a 1080-pixel width and factor 1.5 it is 91 px on each side
        // (91.125 truncated).
        backiv_Params.height = (int) (mwidth * 0.05625 * mdensity);
        backiv_Params.width = (int) (mwidth * 0.05625 * mdensity);
        back_iv.setLayoutParams(backiv_Params);

        LinearLayout.LayoutParams feedback_top_bg_Params = (LinearLayout.LayoutParams) feedback_top_bg.getLayoutParams();
        feedback_top_bg_Params.height = (int) (mheight * 0.046875 * mdensity);
        feedback_top_bg.setLayoutParams(feedback_top_bg_Params);

        LinearLayout.LayoutParams submit_Params = (LinearLayout.LayoutParams) submit_bt.getLayoutParams();
        submit_Params.setMargins((int) (mwidth * 0.08375), (int) (mheight * 0.06125), (int) (mwidth * 0.08375), 0);
        submit_Params.height = (int) (mheight * 0.043 * mdensity);
        submit_bt.setLayoutParams(submit_Params);

        // COMPLEX_UNIT_PX applies the computed values as raw pixels, not scaled sp.
        title_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        feedback_hint_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, hintTextSize);
        submit_bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        feedback_phone_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        feedback_qq_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        feedback_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
    }

    /**
     * 提交反馈意见内容
     */
    public void SubmitJsonData(String content, String qq, String phone) {
        // The outer object holds Function and Data, and Data is the inner object turned into a
        // string, so the inner fields arrive as a JSON string inside JSON. The whole thing is
        // posted as one form field named "Form".
        nameValuePair = new ArrayList<NameValuePair>();
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonData = new JSONObject();
        // The user name comes from stored preferences and is sent together with the app's version
        // name.
        String username = (String) Util.getUserDataFromPreferences().get("USER_NAME");
        try {
            jsonData.put("Content", content);
            jsonObject.put("Function", "InsertFeedBack");// 调用的接口方法
            jsonData.put("UserName", username);
            jsonData.put("QQ", qq);
            jsonData.put("Phone", phone);
            jsonData.put("AppVersion", getVersion());
            jsonObject.put("Data", jsonData.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        nameValuePair.add(new BasicNameValuePair("Form", jsonObject.toString()));
        // The network call runs off the main thread, and its result comes back through mHandler.
        new Feedbackthread().start();
    }

    private void Loading() {
        dialog = new MyProgressDialog(this, "提交中...");
        dialog.show();
        dialog.setCancelable(false);
    }

    /**
     * 消除dialog
     */
    private void disMissDialog() {
        try {
            // Does nothing if no dialog was created or it is already hidden. Any exception from
            // dismiss is ignored.
            if (null != dialog && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Created during construction of the activity, so it handles messages on the main thread and
     * can safely touch views.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case HandlerStrings.FEEDBACK_THREAD:// 反馈提交结果
                    disMissDialog();
                    String jsonstr = msg.getData().getString("json");
                    try {
                        // The reply must have string keys "Success" and "ErrorMsg". A missing key
                        // or unparsable text falls to the generic failure toast.
                        JSONObject jsonObject = new JSONObject(jsonstr);
                        String success = jsonObject.getString("Success");
                        String errorMsg = jsonObject.getString("ErrorMsg");
                        // On success the fields are cleared and the screen is finished. The toast
                        // uses the application context, so it still shows after finish.
                        if (success.equals("true")) {
                            feedback_phone_et.setText("");
                            feedback_qq_et.setText("");
                            feedback_et.setText("");
                            feedback_et.setFocusable(true);
                            feedback_et.requestFocus();
                            finish();
                            Toast_Util.ToastString(getApplicationContext(), R.string.feedback_submit_succeed);
                        } else {
                            Toast_Util.ToastString(getApplicationContext(), "提交失败," + errorMsg);
                        }
                    } catch (Exception e) {
                        Toast_Util.ToastString(getApplicationContext(), R.string.feedback_submit_fail);
                    }
                    break;
                // Also closes the dialog before finishing, so it is not left open over a closed
                // screen.
                case HandlerStrings.EDITION_CLOSE_ACTIVITY:
                    disMissDialog();
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    private FormatTools ft = new FormatTools();

    private class Feedbackthread extends Thread {
        @Override
        public void run() {
            try {
                // Blocks this thread until Http_Post returns. The reply goes into the message's
                // data under "json".
                String feedbackJson = Http_Post.getPost(nameValuePair, Configure.ServiceUrl);
                Log.e("FeedBackActivity==Feedbackthread", "jsonString==" + feedbackJson);
                // 发送包含请求数据的消息
                Message msg = new Message();
                msg.what = HandlerStrings.FEEDBACK_THREAD;
                msg.getData().putString("json", feedbackJson);
                mHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.run();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen directly and returns true, so the default handling does not
        // run.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            FeedBackActivity.this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    public String getVersion() {
        // If the package lookup fails, "V1.0" is returned.
        String versionName = "V1.0";
        try {
            PackageManager manager = this.getPackageManager();
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
        } catch (Exception e) {
            e.printStackTrace();
            versionName = "V1.0";
        }
        return versionName;
    }
}
