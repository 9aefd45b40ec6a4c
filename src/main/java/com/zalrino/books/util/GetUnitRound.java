/*
 * Posts a GetGameConfig request to Configure.ServiceUrl on a worker thread and passes the raw
 * reply to the handler given in the call: what=2 with key "json", or what=-1 with an empty bundle
 * when an exception escapes. The worker reads the mHandler and nameValuePair fields when it runs
 * instead of copying them at creation, and it stores the reply in the jsonString field.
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

public class GetUnitRound {


    private Handler mHandler;

    private String jsonString;

    private ArrayList<NameValuePair> nameValuePair;

    private class mthread extends Thread {
        @Override
        public void run() {
            try {
                // There is no null or timeout check here: a failed status gives "json" = null and
                // a connect timeout gives the Http_Post.TIME_OUT text, both under what=2.
                jsonString = Http_Post.getPost(nameValuePair, Configure.ServiceUrl);

                Message message = new Message();
                message.what = 2;
                message.getData().putString("json", jsonString);
                mHandler.sendMessage(message);
            } catch (Exception e) {
                Log.e("GetUnitRound$$$$$$$$$$$$$$$$", "^^^^^^^^^^66==" + e);
                Message message = new Message();
                message.what = -1;
                mHandler.sendMessage(message);
                e.printStackTrace();
            }
            super.run();
        }

    }

    /**
     * Form carries a fixed ID literal at the top level, while Data is the serialized string of
     * GradeID=unitID and ID=gameid.
     */
    public void GetGameConfig(String unitID, Handler handler, String gameid) {
        this.mHandler = handler;
        nameValuePair = new ArrayList<NameValuePair>();
        JSONObject data = new JSONObject();
        JSONObject form = new JSONObject();
        try {
            form.put("Function", "GetGameConfig");
            form.put("ID", "132135");
            data.put("GradeID", unitID);
            data.put("ID", gameid);
            form.put("Data", data.toString());
        } catch (JSONException e) {

            e.printStackTrace();
        }
        Log.e("FFFFFFFFFFFFFFFF", "jsonObject=" + form.toString());
        nameValuePair.add(new BasicNameValuePair("Form", form.toString()));

        new mthread().start();
    }


}
