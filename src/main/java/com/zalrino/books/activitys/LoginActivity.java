/*
 * Runs the login screen. It checks the typed account and password and submits them through
 * JsonOperation, or starts Weibo SSO or QQ login and passes the resulting token or openid to
 * ThirdLoginUtil. Every outcome comes back as a message to mHandler, which shows the error or
 * saves the login state, records analytics events and opens EditionActivity. Loading shows a
 * progress dialog before a request and disMissDialog closes it in each handler branch. onCreate
 * must build mWeiboAuth and jot before any click can use them, and adaptivePage sizes views from
 * the screen dimensions in ResolutionUtil.
 */
package com.zalrino.books.activitys;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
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
import com.zalrino.books.util.Constants;
import com.zalrino.books.util.FormatTools;
import com.zalrino.books.util.JsonOperation;
import com.zalrino.books.util.NetWorkHelper;
import com.zalrino.books.util.ResolutionUtil;
import com.zalrino.books.util.ThirdLoginUtil;
import com.zalrino.books.util.Toast_Util;
import com.zalrino.books.util.Util;
import com.zalrino.books.widgets.MyProgressDialog;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;
import com.sina.weibo.sdk.utils.LogUtil;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.umeng.analytics.MobclickAgent;
import com.wbtech.ums.UmsAgent;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录类
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Log tag used by the Weibo token exchange callbacks.
     */
    private static final String TAG = "SinaLogin";
    private EditText login_account_et, password_et;
    private TextView forget_password_tv, free_register_tv;
    private Button login_bt, register_bt;
    private ImageView login_qq, login_sina,head_iv,lock_iv;
    /**
     * Values of msg.what that mHandler handles: FAIL carries an "error" string in the message
     * data, and LOGIN_SUCCESS may carry a "userid".
     */
    private final static int FAIL = -1;
    private final static int LOGIN_SUCCESS = 1;
    private final static int SUBMIT_SUCCESS = 2;
    /**
     * Loading replaces this reference each time it runs, so disMissDialog can close only the most
     * recently created dialog.
     */
    private MyProgressDialog dialog;
    private LinearLayout login_bg,input_llt,user_account_llt,password_llt,third_llt;
    private TextView top_tv,third_tv;
    private RelativeLayout password_rlt;
    private View median_line;

    /**
     * Built in onCreate around mHandler, so submit results come back to mHandler as messages.
     */
    private JsonOperation jot = null;
    /**
     * Scale factor for icon and button sizes: 1 when ResolutionUtil.Screen_size is above 6, 1.5
     * otherwise.
     */
    private float mdensity = 0;

    /**
     * Static, so these values live on the class rather than on one activity instance; onCreate
     * sets mWeiboAuth and instance each time the activity is created.
     */
    public static WeiboAuth mWeiboAuth;
    public static  Tencent tencent;
    public static String APP_ID="YOUR_QQ_APP_ID";
    public static Activity instance = null;

    /**
     * Receives the results of JsonOperation and ThirdLoginUtil and turns each result code into UI
     * feedback and navigation.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // The dialog is closed before the toast so a failed request does not leave the
                // screen blocked.
                case FAIL: // 失败消息通知页面--Toast
                    disMissDialog();
                    String error = msg.getData().getString("error");
                    Toast.makeText(getApplicationContext(), error,
                            Toast.LENGTH_SHORT).show();
                    break;
                // The account and password saved here are read from the edit fields when the
                // message arrives, not from the values that were submitted.
                case LOGIN_SUCCESS: // 登录成功跳转到主页面，把用户名密码保存起来
                    Toast_Util.ToastString(getApplicationContext(),
                            R.string.login_ok);
                    Log.e("登录成功", "登录成功=");
                    String userid = msg.getData().getString("userid");
                    Log.e("登录成功", "userid=" + userid);
                    // Credentials are saved only when the result includes a userid; the login time
                    // below is saved either way.
                    if (userid != null) {
                        Log.e("登录成666666功", "userid=" + userid);
                        Util.saveUserDataToPreferences(login_account_et
                                .getText().toString(), password_et.getText()
                                .toString(), userid);
                    }
                    Util.saveLoginTime(); // 保存登录成功后的时间
                    MobclickAgent.onEvent(LoginActivity.this.getApplicationContext(),
                            "login");
                    UmsAgent.onEvent(LoginActivity.this.getApplicationContext(),
                            "login");
                    // LoginActivity is not finished here, so it stays on the back stack under
                    // EditionActivity.
                    LoginActivity.this.startActivity(new Intent(getApplicationContext(),
                            EditionActivity.class));
                    disMissDialog();
                    break;
                // Same navigation as LOGIN_SUCCESS, but it saves no credentials and records no
                // analytics event.
                case SUBMIT_SUCCESS:
                    Util.saveLoginTime(); // 保存登录成功后的时间
                    Toast_Util.ToastString(getApplicationContext(),
                            R.string.login_ok);
                    LoginActivity.this.startActivity(new Intent(getApplicationContext(),
                            EditionActivity.class));
                    disMissDialog();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 启动时隐藏软键盘
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setContentView(R.layout.activity_login);
        // 保存首次启动时间
        Util.savefirstStart(getApplicationContext());
        // Builds the Weibo auth object from the app key, redirect URL and permission scopes. The
        // login_sina click needs this object.
        mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://open.weibo.com/apps/YOUR_WEIBO_APP_KEY/info/advanced",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        instance = this;
        // Needs mHandler, which field initialisation has already built before onCreate runs.
        jot = new JsonOperation(mHandler,getApplicationContext());
        Initialization();
    }

    /** 初始化组件 **/
    private void Initialization() {
        login_bg=(LinearLayout) findViewById(R.id.login_bg);
        login_account_et = (EditText) findViewById(R.id.login_account_et);
        password_et = (EditText) findViewById(R.id.password_et);
        free_register_tv = (TextView) findViewById(R.id.free_register_tv);
        forget_password_tv = (TextView) findViewById(R.id.forget_password_tv);
        login_bt = (Button) findViewById( R.id.login_bt);
        register_bt = (Button) findViewById(R.id.register_bt);
        login_qq = (ImageView) findViewById(R.id.login_qq);
        login_sina = (ImageView) findViewById(R.id.login_sina);
        top_tv=(TextView) findViewById(R.id.top_tv);
        third_tv=(TextView) findViewById(R.id.third_tv);
        head_iv=(ImageView) findViewById(R.id.head_iv);
        lock_iv=(ImageView) findViewById(R.id.lock_iv);
        input_llt=(LinearLayout) findViewById(R.id.input_llt);
        user_account_llt=(LinearLayout) findViewById( R.id.user_account_llt);
        password_llt=(LinearLayout) findViewById(R.id.password_llt);
        median_line=findViewById(R.id.median_line);
        password_rlt=(RelativeLayout) findViewById(R.id.password_rlt);
        third_llt=(LinearLayout) findViewById(R.id.third_llt);
        /** 设置监听 **/
        free_register_tv.setOnClickListener(this);
        login_bt.setOnClickListener(this);
        login_qq.setOnClickListener(this);
        login_sina.setOnClickListener(this);
        register_bt.setOnClickListener(this);
        
        // A touch listener handles this link instead of a click listener. It highlights the link
        // on press and opens ForgetPasswordActivity on release.
        forget_password_tv.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setBackgroundColor(Color.parseColor("#D8D3D0"));
                    forget_password_tv
                            .setTextColor(Color.parseColor("#996D53"));
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    Intent intent = new Intent(getApplicationContext(),
                            ForgetPasswordActivity.class);
                    LoginActivity.this.startActivity(intent);

                    v.setBackgroundColor(Color.parseColor("#00000000"));
                    forget_password_tv
                            .setTextColor(Color.parseColor("#6A3515"));
                }
                // Returning true consumes the whole gesture, so no click event is ever generated
                // for this view.
                return true;
            }
        });
        // Runs after every view is looked up, because it rewrites their layout params.
        adaptivePage();
    }

    // 页面适配
    private void adaptivePage() {
        int mwidth = ResolutionUtil.screenWidth;
        int mheight = ResolutionUtil.screenHeight;
        // Text size scales from 40 px at a 1280 px reference height; for example 40 × 1920 / 1280
        // = 60 px, and a 720 px screen gives 22.5, truncated to 22.
        int textsize=(int) (40f*ResolutionUtil.screenHeight/1280);
        if (ResolutionUtil.Screen_size > 6) {
            mdensity = 1f;
        }else{
            mdensity = 1.5f;
        }
        FormatTools ft = new FormatTools();
        login_bg.setBackgroundDrawable(ft.bitmapBackground(getApplicationContext(), R.drawable.login_bg));
        input_llt.setBackgroundDrawable(ft.bitmapBackground(getApplicationContext(), R.drawable.login_input_bg));
        
        // Icons are 5% of screen width times mdensity; for example 1080 × 0.05 × 1.5 = 81 px.
        head_iv.getLayoutParams().width = (int)(mwidth * 0.05*mdensity);
        head_iv.getLayoutParams().height = (int)(mwidth * 0.05*mdensity);
        
        lock_iv.getLayoutParams().width = (int)(mwidth * 0.05*mdensity);
        lock_iv.getLayoutParams().height = (int)(mwidth * 0.05*mdensity);
        
        // The third-party login icons are 7.5% of width times mdensity; for example 1080 × 0.075 ×
        // 1.5 = 121.5, truncated to 121 px.
        login_qq.getLayoutParams().width = (int)(mwidth * 0.075*mdensity);
        login_qq.getLayoutParams().height = (int)(mwidth * 0.075*mdensity);
        
        login_sina.getLayoutParams().width = (int)(mwidth * 0.075*mdensity);
        login_sina.getLayoutParams().height = (int)(mwidth * 0.075*mdensity);
        
        Log.e("aaaaaaaaaa", "==========="+(int)(mwidth * 0.05*mdensity));
        
        // The account row gets brand-new params, which drops any XML layout attributes other than
        // width and height. The password row keeps its existing params and only has its margins
        // changed.
        LinearLayout.LayoutParams userParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams passParams = (LayoutParams) password_llt.getLayoutParams();
        // Side margins are 1.875% of width, for example 20 px on a 1080 px screen. The top margin
        // uses the same fraction of height.
        userParams.leftMargin= (int)(mwidth*0.01875);
        userParams.topMargin= (int)(mheight*0.01875);
        userParams.rightMargin= (int)(mwidth*0.01875);
        
        passParams.leftMargin=(int)(mwidth*0.01875);
        passParams.rightMargin=(int)(mwidth*0.01875);
        passParams.bottomMargin=(int)(mheight*0.015625);
        Log.e("??????????????????????", "?????????/="+(int)(mwidth*0.01875));
        user_account_llt.setLayoutParams(userParams);
        password_llt.setLayoutParams(passParams);
        
        // These casts require each view's parent to be a LinearLayout, or the cast throws
        // ClassCastException.
        LinearLayout.LayoutParams login_Params = (LayoutParams) login_bt.getLayoutParams();
        login_Params.setMargins((int)(mwidth*0.08375),  (int)(mheight*0.03125), (int)(mwidth*0.08375), 0);
        // Button height is 4.3% of screen height times mdensity; for example 1920 × 0.043 × 1.5 =
        // 123.84, truncated to 123 px.
        login_Params.height= (int)(mheight*0.043*mdensity);
        login_bt.setLayoutParams(login_Params);
        LinearLayout.LayoutParams register_Params = (LayoutParams) register_bt.getLayoutParams();
        register_Params.setMargins((int)(mwidth*0.08375),(int)(mheight*0.015625),(int)(mwidth*0.08375),0);
        register_Params.height= (int)(mheight*0.043*mdensity);
        register_bt.setLayoutParams(register_Params);
        
        LinearLayout.LayoutParams linearParams = (LayoutParams) top_tv.getLayoutParams();
        // The header takes about a fifth of the screen height, for example 390 px on a 1920 px
        // screen.
        linearParams.height = (int)(mheight*0.203125);
        top_tv.setLayoutParams(linearParams);
        
        LinearLayout.LayoutParams inputlinearParams = (LayoutParams) input_llt.getLayoutParams();
        inputlinearParams.setMargins((int)(mwidth*0.08375),0,(int)(mwidth*0.08375),0);
        // The input panel holds both input rows, and its height is a fixed 19.18% of screen
        // height.
        inputlinearParams.height = (int)(mheight*0.1918);
        input_llt.setLayoutParams(inputlinearParams);
        
        LinearLayout.LayoutParams median_linelinearParams = (LayoutParams) median_line.getLayoutParams();
        median_linelinearParams.setMargins((int)(mwidth*0.06875),(int)(mheight*0.01797),(int)(mwidth*0.04375),(int)(mheight*0.015625));
        median_line.setLayoutParams(median_linelinearParams);
        
        LinearLayout.LayoutParams third_lltlinearParams = (LayoutParams) third_llt.getLayoutParams();
        third_lltlinearParams.setMargins((int)(mwidth*0.08375),(int)(mheight*0.01797),(int)(mwidth*0.04375),(int)(mheight*0.015625));
        third_llt.setLayoutParams(third_lltlinearParams);
        
        LinearLayout.LayoutParams third_tvlinearParams = (LayoutParams) third_tv.getLayoutParams();
        third_tvlinearParams.setMargins((int)(mwidth*0.08375),(int)(mheight*0.01797),(int)(mwidth*0.04375),0);
        third_tv.setLayoutParams(third_tvlinearParams);
        
        LinearLayout.LayoutParams password_rltlinearParams = (LayoutParams) password_rlt.getLayoutParams();
        password_rltlinearParams.setMargins((int)(mwidth*0.08375),(int)(mheight*0.015625),(int)(mwidth*0.08375),(int)(mheight*0.015625));
        password_rlt.setLayoutParams(password_rltlinearParams);
        
        // Sizes are set in raw pixels, so the computed value is not scaled again by display
        // density.
        third_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        forget_password_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        password_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        login_account_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        login_bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
        register_bt.setTextSize(TypedValue.COMPLEX_UNIT_PX, textsize);
    }

    @Override
    protected void onResume() {
        Log.e("========================", "===========onResume==========");
        super.onResume();
        // The analytics resume and pause calls are paired so each library can track how long the
        // screen is visible.
        MobclickAgent.onResume(this);
        UmsAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        UmsAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_bt:
                // The network check and the request run only after validation passes. The dialog
                // shown here stays up until mHandler receives a result.
                if (validate()) {
                    Log.e("网络检查", NetWorkHelper.IsHaveInternet(LoginActivity.this)+"");
                    if (NetWorkHelper.IsHaveInternet(LoginActivity.this)) {
                        Loading();
                        jot.SubmitUserJsonData(
                                login_account_et.getText().toString(), password_et.getText().toString());
                    
                    } else {
                        Toast_Util.ToastString(LoginActivity.this,
                                R.string.no_network);
                    }
                }
                break;
            // The register button and the free-register link both open the same registration
            // screen.
            case R.id.register_bt:
                startActivity(new Intent(getApplicationContext(),
                        RegisterAcitivty.class));
                break;
            case R.id.free_register_tv:
                startActivity(new Intent(getApplicationContext(),
                        RegisterAcitivty.class));
                break;
            case R.id.forget_password_tv:
                startActivity(new Intent(getApplicationContext(),
                        ForgetPasswordActivity.class));
                break;
            // QQ and Weibo login both check the network first, then show a no_network toast
            // instead of starting authorization.
            case R.id.login_qq:
                if(NetWorkHelper.IsHaveInternet(LoginActivity.this)){
                    onClickLogin();
                }else{
                    Toast_Util.ToastString(LoginActivity.this, R.string.no_network);
                }
                break;
            case R.id.login_sina:
                if (NetWorkHelper.IsHaveInternet(LoginActivity.this)) {
                    // A new SsoHandler is created on every click and kept in the static
                    // Constants.mSsoHandler field. Its result arrives in AuthListener.
                    Constants.mSsoHandler = new SsoHandler(LoginActivity.this,
                            mWeiboAuth);
                    Constants.mSsoHandler.authorize(new AuthListener());
                } else {
                    Toast_Util.ToastString(LoginActivity.this, R.string.no_network);
                }
                break;
        }
    }

    /** 提交数据前验证输入框内容是否无内容和为空 **/
    private boolean validate() {
        /** 获取输入款内容 **/
        boolean ok = false;
        String login_account = login_account_et.getText().toString();
        String password = password_et.getText().toString();
        // The checks run in order and stop at the first failure: empty account, empty password,
        // then a password shorter than 6 characters. For example "12345" fails the last check.
        // Whitespace-only input passes, because nothing is trimmed.
        if (login_account.equals("") || login_account.length() == 0) {
            login_account_et.setFocusable(true);
            login_account_et.requestFocus();
            Toast_Util.ToastString(getApplicationContext(),
                    R.string.input_username);
        } else if (password.equals("") || password.length() == 0) {
            password_et.setFocusable(true);
            password_et.requestFocus();
            Toast_Util.ToastString(getApplicationContext(),
                    R.string.input_password);
        } else if (password.length() < 6) {
            password_et.setFocusable(true);
            password_et.requestFocus();
            Toast_Util.ToastString(getApplicationContext(),
                    R.string.password_length);
        } else {
            // Returns true only when all three checks pass.
            ok = true;
        }
        return ok;
    }

    /** 加载等待窗口 **/
    private void Loading() {
        // Each call creates and shows a new dialog.
        dialog = new MyProgressDialog(this, "登录中...");
        dialog.show();
        // The dialog cannot be cancelled, so the back key cannot dismiss it while a login is
        // pending.
        dialog.setCancelable(false);
    }

    /**
     * @Title disMissDialog
     * @Description: 关闭加载等待窗口
     * @return void 返回类型
     */
    private void disMissDialog() {
        // Does nothing when no dialog exists or it is already hidden, so every result path can
        // call it.
        if (null != dialog && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 新浪微博 SSO 授权的回调接口。
     * 
     */
    class AuthListener implements WeiboAuthListener {
        /**
         * Receives the Weibo SSO result bundle. It stores the parsed token in
         * Constants.mAccessToken and passes the bundle's access_token string to sinajson. A null
         * bundle does nothing.
         */
        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle中解析 Token
            Log.e("=============================", "-------rrrrrrrrrrrrrrrrrrr---");
            Log.e("=============================", "-------access_token---");
            if (values != null) {
                String code = values.getString("code");
                Constants.mAccessToken = Oauth2AccessToken.parseAccessToken(values);
                Log.e("=============================", "----------");
                sinajson(values.getString("access_token"));
                if (TextUtils.isEmpty(code) ) {
                } else {
                }
            }
        }

        /**
         * Cancel and error callbacks only log. No dialog is shown on the Weibo path before this
         * point, so there is nothing to close.
         */
        @Override
        public void onCancel() {
            Log.e("=============================", "-------tttttttttttttttttt---");
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Log.e("=============================", "-------yyyyyyyyyyyyyyyyyyyyyyy---");
        }
    }

    /**
     * @Title:fetchTokenAsync
     * @Description: 异步获取新浪access_token
     * @param authCode
     *            code码
     * @param appSecret
     *            APP_SECRET
     * @return void
     */
    public void fetchTokenAsync(String authCode, String appSecret) {
        // Builds the parameters of an OAuth2 authorization-code exchange: app key, secret, grant
        // type, the code, and the same redirect URI used in onCreate.
        WeiboParameters requestParams = new WeiboParameters();
        requestParams.put("client_id", "YOUR_WEIBO_APP_KEY");
        requestParams.put("client_secret", appSecret);
        requestParams.put("grant_type", "authorization_code");
        requestParams.put("code", authCode);
        requestParams.put("redirect_uri", "http://open.weibo.com/apps/YOUR_WEIBO_APP_KEY/info/advanced");
        // POSTs to the Weibo token endpoint. A request failure only shows the no_network toast.
        AsyncWeiboRunner.requestAsync("https://open.weibo.cn/oauth2/access_token",
                requestParams, "POST", new RequestListener() {
                    @Override
                    public void onWeiboException(WeiboException e) {
                        Toast_Util.ToastString(getApplicationContext(), R.string.no_network);
                    }

                    @Override
                    public void onComplete(String response) {
                        // Shows the dialog before parsing the response, so both outcomes below
                        // must end in a handler message or in disMissDialog.
                        Loading();
                        LogUtil.d(TAG, "Response received");
                         Log.e("SinaLogin--------------", "Response----------");
                        Oauth2AccessToken token = Oauth2AccessToken
                                .parseAccessToken(response);
                        // A token is used only if it parsed and its session is still valid. It is
                        // then stored globally and used to log in through sinajson.
                        if (null != token && token.isSessionValid()) {
                            LogUtil.d(TAG, "Success!");
                            Constants.mAccessToken = token;
                            sinajson(token.getToken()); // 用取得的access_token登录
                            // Formats the token's expiry time only for the log line.
                            String date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
                                    .format(new Date(Constants.mAccessToken
                                            .getExpiresTime()));
                            String format = "有效期：%1$s";
                             LogUtil.e("SinaLogin---++++", "getToken----------: " +
                             String.format(format, date));
                        } else {
                            /** 获取 token 失败 **/
                            Log.d(TAG, "Failed to receive access token");
                            // A missing or invalid token closes the dialog here, because no login
                            // request is sent.
                            disMissDialog();
                        }
                    }
                });
    }
    /**
     * @Title:sinajson
     * @Description: 新浪第三方登录
     * @param access_token
     *            access_token码
     * @return void
     */
    private void sinajson(String access_token){
        // Records the Weibo login event in both analytics libraries before sending the login
        // request.
        MobclickAgent.onEvent(getApplicationContext(), "sina_login");
        UmsAgent.onEvent(getApplicationContext(), "sina_login");
        Log.e("2222222222222222", "sina---login");
        // The "sina" type tells ThirdLoginUtil which provider the token belongs to. Its result
        // arrives at mHandler like a normal login.
        new ThirdLoginUtil(getApplicationContext(), mHandler).Thirdlogin(
                access_token, "sina");
    }
    // --------------------------------QQ----------------------------------
    private void onClickLogin() {
        Log.e("2222222222222222", "bbbbbbbbbbbbb=");
        // Creates a new Tencent instance on every click, from APP_ID and this activity.
        tencent=Tencent.createInstance(APP_ID, this);
        // Without a valid session, QQ login starts with scope "all". With a valid session, the
        // click logs out instead, and the next click starts a new login.
        if (!tencent.isSessionValid()) {
            Log.e("2222222222222222", "xxxxxxxxxxxxxxxx=");
            IUiListener listener = new BaseUiListener() {
                @Override
                protected void doComplete(JSONObject values) {
                }
            };
            Log.e("2222222222222222", "yyyyyyyyyyyyyyyyyyy=");
            // QQ delivers the result to the listener's onComplete, which sends the response on to
            // qqjson.
            tencent.login(this, "all", listener);
            Log.e("2222222222222222", "values222222222222222=");
        } else {
            tencent.logout(this);
        }
    }
    /**
     * onComplete shows the dialog, hands the response text to qqjson, then passes the same
     * response to doComplete, which subclasses override. The cast in onComplete requires the
     * response to be a JSONObject.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            Log.e("2222222222222222", "values received");
            Loading();
            qqjson( response.toString());
            doComplete((JSONObject) response);
        }

        protected void doComplete(JSONObject values) {
        }

        /**
         * Errors and cancels come before Loading is called, so there is no dialog to close here.
         */
        @Override
        public void onError(UiError e) {
        }

        @Override
        public void onCancel() {
        }
    }
    /**
     * @Title:qqjson
     * @Description: 解析QQ登录返回的JSON
     * @param json
     *            QQ返回的JSON字符串
     * @return void
     */
    private void qqjson(String json) {
        // Only a response with "ret" equal to 0 leads to a login request.
        try {
            JSONObject jsonObject = new JSONObject(json);
            // getInt and getString throw JSONException when a key is missing, and the catch below
            // then closes the dialog.
            int ret = jsonObject.getInt("ret");
            if (ret == 0) {
                String openid = jsonObject.getString("openid");
                String access_token = jsonObject.getString("access_token");
                MobclickAgent.onEvent(LoginActivity.this, "qq_login");
                UmsAgent.onEvent(getApplicationContext(), "qq_login");
                Log.e("111111111111111111111", "openid="+openid);
                Log.e("2222222222222222", "access_token received");
                // The openid, not the access token, is sent as the credential, with the provider
                // type "qq". The result arrives at mHandler.
                new ThirdLoginUtil(LoginActivity.this, mHandler).Thirdlogin(
                        openid, "qq");
            }
        } catch (JSONException e) {
            // Closes the dialog that BaseUiListener opened, because no handler message will follow
            // a parse failure.
            disMissDialog();
            e.printStackTrace();
        }
    }
}
