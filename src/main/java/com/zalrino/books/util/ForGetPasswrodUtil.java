/*
 * Sends password-recovery calls (application-code query, SMS verification code, recovery email) to
 * Configure.ServiceUrl as one form field named Form, which holds a JSON object with Function and
 * Data. Each public method sets the static requestType and a fresh nameValuePair list, then
 * creates a worker thread whose field initializers copy both, so a later call cannot change a
 * request already created. RequestThread posts through Http_Post.getPost and emailthread through
 * Http_Post.getPostEmail, and both turn a null or timeout result into what=-1. Because requestType
 * is static, every instance of this class shares it.
 */
package com.zalrino.books.util;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds password-recovery requests, posts them on a worker thread and reports back through the
 * handler: what=requestType with "json" on success, what=-1 with "json_error" on failure.
 */
public class ForGetPasswrodUtil {
    private final String TAG = "ForGetPasswrodUtil";

    /**
     * The handler that this instance's worker threads send to.
     */
    private Handler mHandler = null;
    private String jsonString = "";
    // Current request type, returned to the handler as Message.what
    private static int requestType = 0;

    /**
     * Each request method replaces this with a new list, so a thread that already copied the old
     * reference keeps its own parameters.
     */
    private ArrayList<NameValuePair> nameValuePair;

    public ForGetPasswrodUtil(Handler handler) {
        mHandler = handler;
    }

    /**
     * Posts with the 10-second timeouts of Http_Post.getPost and reports under the request type
     * copied when the thread was constructed.
     */
    private class RequestThread extends Thread {
        // The request type and parameters as they were when this request started
        private final int type = requestType;
        /**
         * Field initializers run when new RequestThread() is called on the caller's thread, so
         * requestType and nameValuePair must already be set by then; e.g. Sendmessage sets
         * requestType=1 first, and this thread later answers with what=1.
         */
        private final ArrayList<NameValuePair> params = nameValuePair;

        @Override
        public void run() {
            try {
                // getPost returns null for a status other than 200/202 or for most exceptions, and
                // the Http_Post.TIME_OUT text when the connection times out; the two checks below
                // turn both into what=-1.
                String jsonString = Http_Post.getPost(params, Configure.ServiceUrl);
                Log.e("ForGetPasswrodUtilrequest", "jsonString==" + jsonString);

                if (jsonString == null) {
                    Message message = new Message();
                    message.what = -1;
                    message.getData().putString("json_error", "网络连接失败,请检查网络设置");
                    mHandler.sendMessage(message);
                    return;
                }
                // This literal must stay equal to Http_Post.TIME_OUT, or a timeout would be
                // delivered as a successful "json" result.
                if (jsonString.equals("操作超时")) {
                    Message message = new Message();
                    message.what = -1;
                    message.getData().putString("json_error", "网络连接操作超时,请检查网络设置");
                    mHandler.sendMessage(message);
                    return;
                }


                Message message = new Message();
                // Only the two checks above decide success; the body is passed on unparsed, so a
                // server-side error reply still arrives under what=type.
                message.what = type;
                message.getData().putString("json", jsonString);
                mHandler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ForGetPasswrodUtilaaaaaaaaaaaaaaaaaaaaaaa", "aaaaaaaaaaaaaaaaaaaaaaaaaaa" + e);
                // Any exception from the post, including one thrown while building the form body,
                // ends here with the generic failure text.
                Message message = new Message();
                message.what = -1;
                message.getData().putString("json_error", "网络连接失败");
                mHandler.sendMessage(message);
            }
            super.run();
        }

    }

    /**
     * Same flow as RequestThread but uses getPostEmail, whose connect and read timeouts are 80
     * seconds, and sends shorter error texts.
     */
    private class emailthread extends Thread {
        private final int type = requestType;
        private final ArrayList<NameValuePair> params = nameValuePair;

        @Override
        public void run() {
            try {
                String jsonString = Http_Post.getPostEmail(params, Configure.ServiceUrl);
                Log.e("ForGetPasswrodUtilrequest", "jsonString==" + jsonString);

                if (jsonString == null) {
                    Message message = new Message();
                    message.what = -1;
                    message.getData().putString("json_error", "网络连接失败");
                    mHandler.sendMessage(message);
                    return;
                }
                if (jsonString.equals("操作超时")) {
                    Message message = new Message();
                    message.what = -1;
                    message.getData().putString("json_error", "操作超时");
                    mHandler.sendMessage(message);
                    return;
                }


                Message message = new Message();
                message.what = type;
                message.getData().putString("json", jsonString);
                mHandler.sendMessage(message);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e("ForGetPasswrodUtilaaaaaaaaaaaaaaaaaaaaaaa", "aaaaaaaaaaaaaaaaaaaaaaaaaaa" + e);
                Message message = new Message();
                message.what = -1;
                message.getData().putString("json_error", "网络连接失败");
                mHandler.sendMessage(message);
            }
            super.run();
        }

    }

    /**
     * Request type 0: Form becomes {"Function":"QueryApplyCode","Data":"1111"}, a fixed value that
     * takes no caller input.
     */
    public void QueryApplyCode() {
        requestType = 0;
        Log.e("ForGetPasswrodUtilnnnnn", "j000000000000000000");
        nameValuePair = new ArrayList<NameValuePair>();
        JSONObject jsonObject = new JSONObject();
        try {
            Log.e("ForGetPasswrodUtilnnnnn", "222222222");
            jsonObject.put("Function", "QueryApplyCode");
            jsonObject.put("Data", "1111");
        } catch (JSONException e) {
            Log.e("ForGetPasswrodUtilnnnnn", "3333333333333" + e);
            e.printStackTrace();
        }
        // If a put failed, the partly filled object is still sent.
        nameValuePair.add(new BasicNameValuePair("Form", jsonObject.toString()));
        new RequestThread().start();
        Log.e("ForGetPasswrodUtilnnnnn", "jsonString==" + jsonObject.toString());

    }

    /**
     * Request type 1. The user name goes under the phoneNumber key, and Data is the inner object
     * serialized to a string, so the server gets a JSON string that itself holds JSON rather than
     * a nested object.
     */
    public void Sendmessage(String userName, String applyCode, String messageCode) {
        requestType = 1;
        Log.e("ForGetPasswrodUtilnnnnn", "j000000000000000000=");
        nameValuePair = new ArrayList<NameValuePair>();
        JSONObject jsonObject = new JSONObject();

        JSONObject data = new JSONObject();
        try {
            Log.e("ForGetPasswrodUtilnnnnn", "222222222");
            data.put("ApplyCode", applyCode);
            data.put("phoneNumber", userName);
            data.put("MessageCode", messageCode);

            jsonObject.put("Function", "SendMessageCode");
            jsonObject.put("Data", data.toString());

        } catch (JSONException e) {
            Log.e("ForGetPasswrodUtilnnnnn", "3333333333333" + e);
            e.printStackTrace();
        }
        nameValuePair.add(new BasicNameValuePair("Form", jsonObject.toString()));
        new RequestThread().start();
        Log.e("ForGetPasswrodUtilnnnnn", "jsonString==" + jsonObject.toString());

    }

    /**
     * Request type 2, run on emailthread for its longer timeout; the one email argument fills both
     * UserEmail and UserName.
     */
    public void SendEmail(String email) {
        requestType = 2;
        Log.e("ForGetPasswrodUtilnnnnn", "j000000000000000000");
        nameValuePair = new ArrayList<NameValuePair>();
        JSONObject jsonObject = new JSONObject();

        JSONObject data = new JSONObject();
        try {
            Log.e("ForGetPasswrodUtilnnnnn", "222222222");
            data.put("UserEmail", email);
            data.put("UserName", email);

            jsonObject.put("Function", "SendEmail");
            jsonObject.put("Data", data.toString());

        } catch (JSONException e) {
            Log.e("ForGetPasswrodUtilnnnnn", "3333333333333" + e);
            e.printStackTrace();
        }
        nameValuePair.add(new BasicNameValuePair("Form", jsonObject.toString()));
        new emailthread().start();
        Log.e("ForGetPasswrodUtilnnn--nn", "jsonString=" + jsonObject.toString());

    }


}
