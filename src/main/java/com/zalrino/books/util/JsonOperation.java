/*
 * Sends JSON requests to the service on background threads and reports each result to a Handler as
 * a Message. Edition, course and login replies are parsed with Gson into beans and written through
 * the DAO classes. A per-course download fetches a package URL, downloads the study package or,
 * when that yields nothing, the game package, draws progress on a WaterWaveView, checks the MD5
 * and queues zip extraction. At most three downloads run at once across instances, with the rest
 * queued in DownloadThreadManagement. Every request reuses the single nameValuePair field, so each
 * thread posts whatever list that field holds when it runs. submitdownloadback must run before the
 * other download methods, because it sets the views, dtm, ss, versionProcess and the list that
 * submitJson clears.
 */
package com.zalrino.books.util;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrino.books.R;
import com.zalrino.books.activitys.BaseActivity;
import com.zalrino.books.activitys.CoursesActivity;
import com.zalrino.books.activitys.LevelActivity;
import com.zalrino.books.adapter.CoursesAdapter;
import com.zalrino.books.beans.CourseInfo;
import com.zalrino.books.beans.EditionData;
import com.zalrino.books.beans.GameData;
import com.zalrino.books.beans.UserInfo;
import com.zalrino.books.dao.CourseInfoProcess;
import com.zalrino.books.dao.EditionDataProcess;
import com.zalrino.books.dao.GameDataProcess;
import com.zalrino.books.dao.UserInfoProcess;
import com.zalrino.books.dao.VersionProcess;
import com.zalrino.books.download.DownloadProgressListener;
import com.zalrino.books.download.FileDownloader;
import com.zalrino.books.download.FileService;
import com.zalrino.books.widgets.WaterWaveView;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录的json通讯
 */
public class JsonOperation {
    private final String TOG = "JsonOperation==>>";
    private static JsonOperation jsonOperation;
    /**
     * Receives the results of the edition, course, login, data-collection and logout requests, and
     * the close message from the download flow. It stays null until the two-argument constructor
     * runs, and the request threads send through it without a null check.
     */
    private static Handler mHandler = null;
    private Context mcontext;
    /**
     * Form parameters for the current request, replaced or cleared by each submit method. The
     * thread started afterwards reads the field when it runs, not when it is started.
     */
    private ArrayList<NameValuePair> nameValuePair;
    /**
     * Separate parameter list for the GetGame request, so building it inside downHandler does not
     * disturb nameValuePair.
     */
    private ArrayList<NameValuePair> nameValuePair2;
    private UserInfoProcess userinfoprocess = null;
    private EditionDataProcess editionDataProcess = null;
    private CourseInfoProcess courseInfoProcess = null;
    /**
     * Byte length of the study package reported by readloader.getFileSize; filelength2 holds the
     * game package's length. Their sum is the denominator of the progress fraction.
     */
    private int filelength = 0;
    private int filelength2 = 0;
    private String mcourseId = "";
    public WaterWaveView mdownloadbar = null;
    public ImageView stop_iv;
    public ImageView mdownLoadimage;
    public TextView mdownload_tv;
    ActivityManager activityManager;
    private String fileName = "";
    private String lastName = "";
    private String fileName2 = "";
    private String lastName2 = "";
    private String gameupdateMD5 = "";
    private String studyupdateMD5 = "";
    private String studyVersion = "";
    private String gameVersion = "";
    private String gameid = "";
    private String mgradeid = "";
    private String mtermid = "";
    /**
     * Latest byte counts reported by the study (size) and game (size2) download listeners. Their
     * sum is the progress numerator, and resetdownload uses which one is positive to decide which
     * loader to restart.
     */
    private int size = 0;
    private int size2 = 0;
    /**
     * When true, submitdownloadback2 shows the network dialog before requesting. Message 8 turns
     * it off so the retry goes straight to submitJson.
     */
    private boolean showinternetdialog = true;
    private int downloaderror = 0;
    public boolean joterror = false;
    public boolean ispause = false;
    public String studyUrl = "";
    public String gameUrl = "";
    public AlertDialog Isdownloaddlg = null;
    private VersionProcess versionProcess;
    /**
     * Evaluated once, when the class loads. All package directories below are built from it.
     */
    static final String SDPATH = Environment.getExternalStorageDirectory().toString();// 得到SD卡路径
    /**
     * gameconweb and studyconweb are true while the GetGame or AddCourseDownLoadTimes request is
     * in flight. startdownload returns early while either is set, so a repeated tap does not start
     * a second request.
     */
    public boolean gameconweb = false;
    public boolean studyconweb = false;
    private GameDataProcess gameDataProcess;
    public GameData mgamedata = null;
    /**
     * Set while this instance sits in the dtm queue because three downloads were already running.
     * downloadbar then shows the waiting state instead of a percentage.
     */
    public boolean isdownlaodwaiting = false;
    /**
     * Shared counter and queue of downloads across instances. count_downlaod_thread is raised when
     * a download takes a slot and lowered on failure, completion, restart or pause.
     */
    DownloadThreadManagement dtm;
    private Handler cHandler;
    /**
     * Session store into which the FileDownloader objects are put, under the course id for the
     * study loader and the course id plus "game" for the game loader.
     */
    private Session ss;
    public ZipExtractorTask task = null;

    /**
     * Field initializers still run here: fs reads DatabaseUtil.dbHelper, and downHandler is bound
     * to the Looper of the constructing thread. Construction therefore needs a thread with a
     * Looper, such as the main thread.
     */
    public JsonOperation() {

    }

    public JsonOperation(Handler mhandler, Context context) {
        // mHandler is static, so any instance built with a handler redirects the messages of every
        // instance, including the shared one from getInstance.
        mHandler = mhandler;
        mcontext = context;
    }

    /**
     * Lazily creates a no-argument instance on the first call and returns it afterwards. It holds
     * no Context and sends through whichever static mHandler was set last.
     */
    public static JsonOperation getInstance() {
        if (jsonOperation == null) {
            jsonOperation = new JsonOperation();
        }
        return jsonOperation;
    }

    /**
     * 提交参数
     */
    public void SubmitJsonData() {
        // The service expects a Form parameter whose Data member is itself a JSON string, which is
        // why jsonObject2 is serialized with toString before being put.
        nameValuePair = new ArrayList<NameValuePair>();
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObject2 = new JSONObject();
        try {
            jsonObject.put("ID", "");
            jsonObject.put("Function", "QueryEditionByAPP");
            jsonObject2.put("AppID", Configure.APPID);
            jsonObject.put("Data", jsonObject2.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        nameValuePair.add(new BasicNameValuePair("Form", jsonObject.toString()));
        // The reply reaches mHandler as what 0 with the raw text under "json". An exception from
        // Http_Post is only printed, so no message is sent.
        Editionthread et = new Editionthread();
        et.start();
        Log.e(TOG + "nnnnn", "jsonString==" + jsonObject.toString());
    }

    private class Editionthread extends Thread {
        @Override
        public void run() {
            try {
                String Editionjson = Http_Post.getPost(nameValuePair,
                        Configure.ServiceUrl);
                Log.e(TOG + "Editionthread", "jsonString==" + Editionjson);
                Message msg = new Message();
                msg.what = 0;
                msg.getData().putString("json", Editionjson);
                mHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.run();
        }
    }

    /**
     * Parses an edition reply and stores the list. It returns an empty list when Success is not
     * the string "true" or when parsing throws; in the throwing case nothing is inserted.
     */
    public List<EditionData> getGson(String result) {
        List<EditionData> editiondata = new ArrayList<EditionData>();
        editionDataProcess = new EditionDataProcess(DatabaseUtil.dbHelper);
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Success is compared as a string, so both a JSON boolean true and the string "true"
            // pass, since getString converts the boolean.
            if (jsonObject.getString("Success").equals("true")) {
                JSONObject datajson = new JSONObject(
                        jsonObject.getString("Data"));
                Gson gson = new Gson();
                // EditionList is read with getString and parsed again by Gson, which accepts both
                // a nested array and an array sent as a string.
                editiondata = gson.fromJson(datajson.getString("EditionList"),
                        new TypeToken<List<EditionData>>() {
                        }.getType());
                editionDataProcess.insertItem(editiondata);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return editiondata;
    }

    /**
     * Asks for the courses of one edition. The reply reaches mHandler as
     * HandlerStrings.COURSESINFO with the raw text under "json".
     */
    public void submitEditionId(int editionId) {
        nameValuePair = new ArrayList<NameValuePair>();
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            jsonObject.put("ID", "");
            jsonObject.put("Function", "QueryCourseByEdition");
            data.put("EditionID", editionId);
            data.put("AppID", Configure.APPID);
            jsonObject.put("Data", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        nameValuePair.add(new BasicNameValuePair("Form", jsonObject.toString()));
        mthread mt = new mthread();
        mt.start();
        Log.e(TOG + "-----------=======", "jsonString==" + jsonObject.toString());
    }

    private class mthread extends Thread {
        @Override
        public void run() {
            try {
                String jsonString = Http_Post.getPost(nameValuePair,
                        Configure.ServiceUrl);
                Log.e("request", "courseInfos==" + jsonString);
                Message msg = new Message();
                msg.what = HandlerStrings.COURSESINFO;
                msg.getData().putString("json", jsonString);
                mHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.run();
        }
    }

    /**
     * The returned list is read back from the database for the edition ids saved in preferences,
     * not taken from the reply. It stays empty when Success is not "true" or when any step throws.
     */
    public List<CourseInfo> getGsonCourse(String result) {
        List<CourseInfo> courseInfos = new ArrayList<CourseInfo>();
        List<CourseInfo> mcourseInfos = new ArrayList<CourseInfo>();
        courseInfoProcess = new CourseInfoProcess(DatabaseUtil.dbHelper);

        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getString("Success").equals("true")) {
                JSONObject datajson = new JSONObject(
                        jsonObject.getString("Data"));
                Log.e(TOG + "courseData", "datajson=" + datajson.toString());
                Gson gson = new Gson();
                courseInfos = gson.fromJson(datajson.getString("CourseList"),
                        new TypeToken<List<CourseInfo>>() {
                        }.getType());

                // Courses are stored in the order built by sortCourses. insertItemIgnoreState is
                // the only storage call, and it receives the sorted list.
                courseInfoProcess.insertItemIgnoreState(sortCourses(courseInfos));//排序
                mcourseInfos = courseInfoProcess.getItemsByIdList(Util.getEditionFromPreferences());
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return mcourseInfos;
    }


    //课程排序算法,
    private List<CourseInfo> sortCourses(List<CourseInfo> courses) {
        // Groups the courses sharing the first course's TermID ahead of all the others, each group
        // sorted by ascending GradeID. For example, (T1,G3), (T2,G1), (T1,G1), (T2,G2) becomes
        // (T1,G1), (T1,G3), (T2,G1), (T2,G2). An empty input skips every loop and returns an empty
        // list.
        List<CourseInfo> block = new ArrayList<CourseInfo>();//只存储相同TermID的
        List<CourseInfo> sorted = new ArrayList<CourseInfo>();//存储最后排序好的
        for (int i = 0; i < courses.size(); i++) {
            Log.d(TOG, "===5555========" + courses.get(i).getGradeID() + "====555=====" + courses.get(i).getTermID());
        }
        //for循环获取到相同TermId的课程
        for (int i = 0; i < courses.size(); i++) {
            // courses.get(0) is only reached inside the loop, so an empty list never reads it.
            if (courses.get(0).getTermID() == courses.get(i).getTermID()) {
                block.add(courses.get(i));
            }
        }
        // For each i, every later entry with a lower GradeID is swapped into position i, leaving
        // the minimum there. For grades [3,1,2]: i=0 swaps 3 and 1 to give [1,3,2]; i=1 swaps 3
        // and 2 to give [1,2,3]. Equal grades are not swapped.
        for (int i = 0; i < block.size(); i++) {
            for (int j = i; j < block.size() - 1; j++) {
                if (block.get(i).getGradeID() > block.get(j + 1).getGradeID()) {
                    CourseInfo mcourseInfo;
                    mcourseInfo = block.get(i);
                    block.set(i, block.get(j + 1));
                    block.set(j + 1, mcourseInfo);
                }
            }
        }
        for (int i = 0; i < block.size(); i++) {
            sorted.add(block.get(i));
        }
        block.clear();
        //for循环获取到不同TermId的课程
        for (int i = 0; i < courses.size(); i++) {
            // All remaining TermIDs share one block sorted only by grade, so with three or more
            // terms, courses of different terms mix within this second group.
            if (courses.get(0).getTermID() != courses.get(i).getTermID()) {
                block.add(courses.get(i));
            }
        }
        for (int i = 0; i < block.size(); i++) {
            for (int j = i; j < block.size() - 1; j++) {
                if (block.get(i).getGradeID() > block.get(j + 1).getGradeID()) {
                    CourseInfo mcourseInfo;
                    mcourseInfo = block.get(i);
                    block.set(i, block.get(j + 1));
                    block.set(j + 1, mcourseInfo);
                }
            }
        }
        for (int i = 0; i < block.size(); i++) {
            sorted.add(block.get(i));
        }
        for (int i = 0; i < sorted.size(); i++) {
            Log.d(TOG, "===========" + sorted.get(i).getGradeID() + "=========" + sorted.get(i).getTermID());
        }
        return sorted;
    }


    /**
     * 提交用户参数
     */
    public void SubmitUserJsonData(String username, String password) {
        // The login service takes type, GUID and Data form fields rather than the single Form
        // field used by the other service. LOGINAPPID is sent instead of APPID.
        nameValuePair = new ArrayList<NameValuePair>();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("UserName", username);
            jsonObject.put("Password", password);
            jsonObject.put("AppID", Configure.LOGINAPPID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        nameValuePair.add(new BasicNameValuePair("type", "login2"));
        nameValuePair.add(new BasicNameValuePair("GUID", "test"));
        nameValuePair.add(new BasicNameValuePair("Data", jsonObject.toString()));
        loginThread st = new loginThread();
        st.start();
    }

    /**
     * Every outcome that is not a success is reported as what -1 with an "error" text, including
     * exceptions. What 1 means the server reports the account as already online.
     */
    private class loginThread extends Thread {
        @Override
        public void run() {
            try {
                String loginjson = Http_Post.getPost(nameValuePair,
                        Configure.USERLOGINURL);
                Log.e(TOG + "nnnnn", "userjsddon==" + loginjson);
                if (null == loginjson) {
                    Message msg = new Message();
                    msg.what = -1;
                    msg.getData().putString("error", "请求失败,重新登录。");
                    mHandler.sendMessage(msg);
                } else if (loginjson.equals("操作超时")) {
                    Message msg = new Message();
                    msg.what = -1;
                    msg.getData().putString("error", "请求失败,操作超时。");
                    mHandler.sendMessage(msg);
                } else {
                    JSONObject jsonObject = new JSONObject(loginjson);
                    Log.e(TOG + "nnnnn", "---------------------=="
                            + jsonObject.getBoolean("Success"));
                    // The success path continues on this background thread. getLoginGson stores
                    // the user and starts the data-collection request from here.
                    if (jsonObject.getBoolean("Success")) {
                        getLoginGson(loginjson);
                    } else {
                        // A failed login whose ErrorMsg contains 在线 is treated as already logged
                        // in and sent as what 1 without user data.
                        if (alreadyLogin(loginjson)) {
                            Message msg = new Message();
                            msg.what = 1;
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = new Message();
                            msg.what = -1;
                            msg.getData().putString(
                                    "error",
                                    " 登录失败 "
                                            + jsonObject.getString("ErrorMsg"));
                            mHandler.sendMessage(msg);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                Message msg = new Message();
                msg.what = -1;
                msg.getData().putString("error", "请求失败,重新登录。");
                mHandler.sendMessage(msg);
            }
            super.run();
        }
    }

    /**
     * Reports an empty reply as what -1. Otherwise it returns what 1 for an already-online
     * account, or stores the UserInfo from Data and starts returnUserJsonData with its UserID. A
     * parse or database error here is only logged, with no message sent.
     */
    public void getLoginGson(String result) {
        Log.e(TOG + "jsonoetion", "8888888888888");
        if (result == null || result.length() == 0) {
            Message msg = new Message();
            msg.what = -1;
            msg.getData().putString("error", "网络连接错误");
            mHandler.sendMessage(msg);
        } else {
            // alreadyLogin runs before getresLogin on every reply. If the reply has no ErrorMsg,
            // alreadyLogin's catch sends a what -1 "登录失败" message before the login carries on.
            if (alreadyLogin(result)) {
                Message msg = new Message();
                msg.what = 1;
                mHandler.sendMessage(msg);
            } else {
                if (getresLogin(result)) {
                    try {
                        List<UserInfo> userinfodata = new ArrayList<UserInfo>();
                        userinfoprocess = new UserInfoProcess(
                                DatabaseUtil.dbHelper);
                        JSONObject jsonObject = new JSONObject(result);
                        Gson gson = new Gson();
                        UserInfo userInfo = gson.fromJson(
                                jsonObject.getString("Data"), UserInfo.class);
                        userinfodata.add(userInfo);
                        userinfoprocess.insertItem(userinfodata);// 添加用户信息
                        // The user id from the stored UserInfo drives the LoginSuccess request.
                        // Its reply, not this method, produces the final what 1 with "userid".
                        returnUserJsonData(userInfo.getUserID());
                    } catch (Exception e) {
                        Log.e(TOG + "ggggggggggg", "eererererererererere=");
                    }
                } else {
                    Log.e(TOG + "ggggggggggg", "hhhhhhhhhhhhhh=");
                }
            }
        }

    }

    /**
     * Returns true only when ErrorMsg contains 在线. A missing ErrorMsg or unparsable text sends
     * what -1 to mHandler and returns false.
     */
    private boolean alreadyLogin(String result) {
        boolean online = false;
        try {
            JSONObject jsonObject = new JSONObject(result);
            String errorMsg = jsonObject.getString("ErrorMsg").toString();
            if (errorMsg.indexOf("在线") != -1) {
                online = true;
            }
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = -1;
            msg.getData().putString("error", "登录失败");
            mHandler.sendMessage(msg);
        }
        return online;
    }

    /**
     * Returns the Success flag read as a boolean. On false it sends ErrorMsg as what -1, and on a
     * parse error it sends a fixed login-failed text.
     */
    private boolean getresLogin(String result) {
        boolean loggedIn = false;
        try {
            JSONObject jsonObject = new JSONObject(result);

            String sd = jsonObject.getString("Success").toString();
            boolean success = jsonObject.getBoolean("Success");
            Log.e(TOG + "=ggggggggggg", "ggggggggggg=" + sd);
            if (success == true) {
                Log.e(TOG + "=ggggggggggg", "okokokokoko=" + sd);

                loggedIn = true;
            } else {
                Message msg = new Message();
                msg.what = -1;
                msg.getData().putString("error",
                        jsonObject.getString("ErrorMsg").toString());
                mHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            Message msg = new Message();
            msg.what = -1;
            msg.getData().putString("error", "登录失败");
            mHandler.sendMessage(msg);
        }

        return loggedIn;
    }

    /**
     * 用户注销
     */
    public void submitLogoutJsonData() {
        // The user id comes from preferences, so logout uses whatever id the last stored login
        // saved.
        Log.e(TOG, "submitLogoutJsonData````````");
        Map<String, String> map = Util.getUserDataFromPreferences();
        nameValuePair = new ArrayList<NameValuePair>();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("UserID", map.get("USER_ID"));
            Log.e(TOG + "=USER_ID", "USER_ID=" + map.get("USER_ID"));
            jsonObject.put("AppID", Configure.LOGINAPPID);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        nameValuePair.add(new BasicNameValuePair("type", "LOGOUT"));
        nameValuePair.add(new BasicNameValuePair("GUID", "test"));
        nameValuePair.add(new BasicNameValuePair("Data", jsonObject.toString()));
        logoutThread st = new logoutThread();
        st.start();
    }

    /**
     * The reply is only logged. The activity learns that logout finished solely through
     * EXIT_PROCESS.
     */
    private class logoutThread extends Thread {
        @Override
        public void run() {
            try {
                String jsonString = Http_Post.getPost(nameValuePair,
                        Configure.USERLOGINURL);
                Log.e(TOG + "=nnnnn", "userjson==" + jsonString);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // EXIT_PROCESS is sent whenever the request ends, whether it succeeded or not.
                mHandler.sendEmptyMessage(BaseActivity.EXIT_PROCESS);
            }
            super.run();
        }
    }

    /**
     * 提交用户数据收集参数
     */
    public void returnUserJsonData(int userId) {
        // A fresh random UUID is sent as ID for this request. The service is not told the login
        // GUID.
        nameValuePair = new ArrayList<NameValuePair>();
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        String uuid = UUID.randomUUID().toString();
        try {
            data.put("UserID", userId);
            data.put("AppID", Configure.APPID);
            jsonObject.put("ID", uuid);
            jsonObject.put("Function", "LoginSuccess");
            jsonObject.put("Data", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        nameValuePair.add(new BasicNameValuePair("Form", jsonObject.toString()));
        Log.e("returnUserJsonData", nameValuePair.toString());
        userThread st = new userThread();
        st.start();
    }

    private class userThread extends Thread {
        @Override
        public void run() {
            try {
                String userjson = Http_Post.getPost(nameValuePair,
                        Configure.ServiceUrl);
                Log.e(TOG + "=userThread", "dtatcollect==" + userjson);
                // Null and timeout replies are reported the same way as in loginThread.
                if (null == userjson) {
                    Message msg = new Message();
                    msg.what = -1;
                    msg.getData().putString("error", "请求失败,重新登录。");
                    mHandler.sendMessage(msg);
                } else if (userjson.equals("操作超时")) {
                    Message msg = new Message();
                    msg.what = -1;
                    msg.getData().putString("error", "请求失败,操作超时。");
                    mHandler.sendMessage(msg);
                } else {
                    // When Success is false, getresCollect has already sent ErrorMsg as what -1,
                    // so this branch adds a second what -1 carrying the whole reply text.
                    if (getresCollect(userjson)) {
                        Log.e(TOG + "=userThread", "信息收集成功");
                    } else {
                        Message msg = new Message();
                        msg.what = -1;
                        msg.getData().putString("error", userjson);
                        mHandler.sendMessage(msg);
                        Log.e(TOG + "=userThread", "信息收集失败");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            super.run();
        }
    }

    /**
     * Success sends what 1 with the UserID read from Data and returns true. A missing Data or
     * UserID throws and returns false without sending anything from here.
     */
    private boolean getresCollect(String result) {
        boolean collected = false;
        try {
            JSONObject jsonObject = new JSONObject(result);
            JSONObject datajson = new JSONObject(jsonObject.getString("Data")
                    .toString());
            String sd = jsonObject.getString("Success").toString();
            boolean success = jsonObject.getBoolean("Success");
            String userid = datajson.getString("UserID").toString();
            Log.e(TOG + "=getresCollect", "Success:" + sd);
            Log.e(TOG + "=UserID", "UserID=========:" + userid);
            if (success == true) {
                Message msg = new Message();
                msg.getData().putString("userid", userid);
                msg.what = 1;
                mHandler.sendMessage(msg);
                collected = true;
            } else {
                Message msg = new Message();
                msg.what = -1;
                msg.getData().putString("error",
                        jsonObject.getString("ErrorMsg").toString());
                mHandler.sendMessage(msg);
            }
        } catch (Exception e) {
            collected = false;
        }

        return collected;
    }

    /**
     * Initialized with each instance, so DatabaseUtil.dbHelper must be set up before any
     * JsonOperation is constructed.
     */
    FileService fs = new FileService(DatabaseUtil.dbHelper);

    /**
     * Binds this instance to one course's views and handler, and resets the request list, version
     * DAO, session and queue singletons. It must precede startdownload, submitdownloadback2,
     * submitJson and AddGameDownLoadTimes, which all use these fields.
     */
    public void submitdownloadback(String courseId,
                                   String gradeId, String termid, ImageView mstop_iv,
                                   ImageView downLoadimage, TextView download_tv,
                                   ActivityManager mactivityManager, Handler handler,
                                   Context mContext, WaterWaveView downloadbar) {
        mdownloadbar = downloadbar;
        nameValuePair = new ArrayList<NameValuePair>();
        mcontext = mContext;
        mgradeid = gradeId;
        mtermid = termid;
        mdownload_tv = download_tv;
        stop_iv = mstop_iv;
        cHandler = handler;
        mcourseId = courseId;
        mdownLoadimage = downLoadimage;
        versionProcess = new VersionProcess(DatabaseUtil.dbHelper);
        ss = Session.getSession();
        activityManager = mactivityManager;
        dtm = DownloadThreadManagement.getDownloadThreadManagement();
        // Starts the wave animation right away, before any URL is known.
        mdownloadbar.startWave();
    }

    /**
     * On the first call it resets NetWorkHelper.isdownload and shows the connection dialog with
     * downHandler and code 8. It continues only if isdownload turns true during that call. Message
     * 8 later re-enters with the dialog disabled.
     */
    public void submitdownloadback2() {
        if (showinternetdialog) {
            NetWorkHelper.isdownload = false;
            NetWorkHelper.isConnectingdialog(mcontext, downHandler, 8);
            if (!NetWorkHelper.isdownload) {
                return;
            }
        }
        submitJson();
    }

    public void setdialog(AlertDialog dlg) {
        this.Isdownloaddlg = dlg;
    }

    /**
     * 停止下载
     */
    public void exitdownload() {
        // Pauses both loaders and shows the paused state. It then calls startdownlaod, which
        // releases this instance's slot and starts the first queued download, if any.
        ispause = true;
        if (gameUrl == null || !gameUrl.equals("") || studyUrl == null
                || !studyUrl.equals("")) {
            mdownload_tv.setText("暂停中");
            mdownloadbar.stopWave((int) (waterLevel * 100));
            stop_iv.setVisibility(View.VISIBLE);
            flow = 0;
            if (gameloader != null) {
                gameloader.exit();
            }
            flow2 = 0;
            flow = 0;
            if (readloader != null) {
                readloader.exit();
            }
            // Because startdownlaod lowers the counter, pausing frees a slot for another course.
            startdownlaod();
        }
    }

    /**
     * Reports the download to the service with AddCourseDownLoadTimes. downloadbackthread reads
     * the package URL, MD5 and version from the reply.
     */
    public void submitJson() {
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            jsonObject.put("ID", UUID.randomUUID().toString());
            jsonObject.put("Function", "AddCourseDownLoadTimes");
            data.put("ID", mcourseId);
            jsonObject.put("Data", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Replaces any Form entry left by an earlier call on the list made in submitdownloadback.
        nameValuePair.clear();
        nameValuePair.add(new BasicNameValuePair("Form", jsonObject.toString()));
        downloadbackthread mt = new downloadbackthread();
        mt.start();
        Log.e(TOG + "-----------", "submitJson==" + jsonObject.toString());
    }

    /**
     * add game
     * gameid
     */
    public void AddGameDownLoadTimes(String GameID) {
        // Reuses nameValuePair, so it also depends on submitdownloadback having created the list.
        // The reply is ignored.
        JSONObject jsonObject = new JSONObject();
        JSONObject data = new JSONObject();
        try {
            jsonObject.put("ID", UUID.randomUUID().toString());
            jsonObject.put("Function", "AddGameDownLoadTimes");
            data.put("ID", GameID);
            jsonObject.put("Data", data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        nameValuePair.clear();
        nameValuePair.add(new BasicNameValuePair("Form", jsonObject.toString()));
        AddGamethread mt = new AddGamethread();
        mt.start();
        Log.e("AddGameDownLoadTimes", "jsonString==" + jsonObject.toString());
    }

    private class AddGamethread extends Thread {
        @Override
        public void run() {
            try {
                Http_Post.getPost(nameValuePair,
                        Configure.ServiceUrl);

            } catch (Exception e) {
                e.printStackTrace();
            }
            super.run();
        }
    }

    /**
     * Posts to downHandler what 0 with the study URL, or what -1 when the URL is empty or the
     * reply cannot be parsed, including a null reply. If Http_Post itself throws, no message is
     * sent and only the in-flight flag is cleared.
     */
    private class downloadbackthread extends Thread {
        @Override
        public void run() {
            try {
                // Set before the request and cleared after both catches, so startdownload stays
                // blocked for exactly the lifetime of this thread.
                studyconweb = true;
                String studyjson = Http_Post.getPost(nameValuePair,
                        Configure.ServiceUrl);
                Log.e(TOG + "?????????//", "downloadbackthread>>studyjson>" + studyjson);

                try {
                    JSONObject jsonObject = new JSONObject(studyjson);
                    JSONObject jsonObject2 = new JSONObject(
                            jsonObject.getString("Data"));
                    studyUrl = jsonObject2.getString("UpdateURL");
                    studyupdateMD5 = jsonObject2.getString("UpdateMD5");
                    studyVersion = jsonObject2.getString("Version");
                    // An empty study URL sends what -1, which, with no bytes yet downloaded, makes
                    // downHandler request the game package instead.
                    if (studyUrl == null || studyUrl.equals("")) {
                        Message mg = new Message();
                        mg.what = -1;
                        Log.e(TOG, "==========downloadbackthread=点读URL=空=====");
                        downHandler.sendMessage(mg);

                    } else {
                        Log.e(TOG + "-----------------", "url=" + studyUrl);
                        Message mg = new Message();
                        mg.what = 0;
                        mg.getData().putString("url", studyUrl);
                        downHandler.sendMessage(mg);
                    }
                } catch (Exception e) {
                    Message mg = new Message();
                    mg.what = -1;
                    Log.e(TOG, "------------downloadbackthread=点读线程json方法解析失败>>-----");
                    downHandler.sendMessage(mg);
                }
            } catch (Exception e) {
                Log.e(TOG + "-----------------", "eeeeeeee=" + e);
                e.printStackTrace();
            }
            studyconweb = false;
            super.run();
        }
    }

    /**
     * Each loader is created on its first download and reused until the MD5 check fails (then
     * nulled) or the instance is discarded.
     */
    private FileDownloader gameloader;
    private FileDownloader readloader;
    /**
     * Fraction downloaded, from 0 to 1, rounded to two decimals. The bar receives 1 minus this
     * value, and the text shows it multiplied by 100 and truncated.
     */
    public float waterLevel = 0.0f;

    /**
     * Resumes or begins this course's download. Without a network it only shows a toast, and while
     * a request is in flight it only refreshes the text.
     */
    public void startdownload() {
        if (NetWorkHelper.IsHaveInternet(mcontext) == false) {
            Toast_Util.ToastString(mcontext, "网络连接失败，请检查网络设置");
            return;
        }
        mdownload_tv.setText("已下载 " + (int) (waterLevel * 100) + "%");
        stop_iv.setVisibility(View.INVISIBLE);
        mdownloadbar.setColor(Color.parseColor("#a7000000"));
        if (studyconweb || gameconweb) {
            return;
        }
        // studyUrl starts as "", so the first call fetches the URL through the network dialog and
        // submitJson. Later calls reuse the stored URL and go straight to readdownload.
        if (studyUrl != null && studyUrl.equals("")) {
            submitdownloadback2();
        } else {
            ispause = false;
            joterror = false;

            if (studyUrl == null || studyUrl.equals("")) {
                return;
            } else {
                readdownload(studyUrl);
            }
        }
    }

    /**
     * Starts the study package download unless readloader is already busy. With three downloads
     * running, it queues this instance under mcourseId and shows the waiting state. startdownlaod
     * later calls it again from the queue.
     */
    public void readdownload(String url) {
        if (readloader != null && !readloader.idle) {
            return;
        }
        // The limit is three concurrent downloads across all instances. The counter is raised here
        // on the UI thread and lowered on failure, completion and restart.
        if (dtm.count_downlaod_thread >= 3) {
            dtm.put(mcourseId, this);
            mdownload_tv.setVisibility(View.VISIBLE);
            mdownloadbar.setVisibility(View.VISIBLE);
            mdownload_tv.setText("等待中");
            stop_iv.setVisibility(View.INVISIBLE);
            mdownloadbar.stopWave((int) (waterLevel * 100));
            mdownloadbar.setColor(Color.parseColor("#a7000000"));
            isdownlaodwaiting = true;
            Log.e(TOG, "等待等待等待等待等待等待等待等待等待等待==" + dtm.count_downlaod_thread);
            return;
        }
        dtm.count_downlaod_thread++;
        mdownloadbar.startWave();
        isdownlaodwaiting = false;
        downloaderror = 0;
        ispause = false;
        iszip = false;
        joterror = false;
        // For a URL ending in /pack.zip, fileName is "pack.zip" and lastName is "zip". Both are
        // used later to find the file and to accept only zip packages.
        fileName = url.substring(url.lastIndexOf('/') + 1);
        lastName = url.substring(url.lastIndexOf('.') + 1);
        Log.e(TOG + "=======readdownload=========", "==========url==========="
                + url);
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File dir = new File(SDPATH + "/PointReading/resource/study");
            Log.e(TOG + "ddddddddddd", "ddddddddddddd==" + mcontext);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // A loader created earlier is reused, keeping its original URL and
                        // directory even if url has changed since.
                        if (readloader == null) {
                            readloader = new FileDownloader(mcontext, url, dir,
                                    3);
                        }
                        filelength = readloader.getFileSize();

                        ss.put(mcourseId, readloader);
                        // The byte length is cut to whole mebibytes before comparing it with
                        // getSDFreeSize: 5,500,000 bytes gives 5. Too large a file sends what -2
                        // instead of downloading.
                        if ((filelength / 1024 / 1024) > FileDownloader
                                .getSDFreeSize()) {
                            Message ms = new Message();
                            ms.what = -2;
                            downHandler.sendMessage(ms);

                        } else {
                            readloader.download(new DownloadProgressListener() {
                                public void onDownloadSize(int size) {
                                    Message mg = new Message();
                                    mg.what = 1;
                                    mg.getData().putInt("size", size);
                                    mg.getData().putInt("length", filelength);
                                    downHandler.sendMessage(mg);
                                }
                            });

                        }

                    } catch (Exception e) {
                        // Any failure releases the slot taken before the thread started, then
                        // sends what -1. downHandler's -1 case decides between a restart and the
                        // game request.
                        if (dtm.count_downlaod_thread > 0) {
                            dtm.count_downlaod_thread--;
                        }
                        Log.e("下载失败", "下载失败readurl:" + url);
                        Log.e("下载失败readloader=" + readloader, "下载失败" + e);
                        Message ms = new Message();
                        ms.what = -1;
                        ms.getData().putString("error", "点读下载失败");
                        downHandler.sendMessage(ms);
                        if (readloader != null) {
                            readloader.exit();
                        }
                    }
                }
            }).start();
        } else {
            Toast_Util.ToastString(mcontext, R.string.sdcarderror);
        }
    }

    /**
     * 下载状态消息处理
     */
    @SuppressLint({"ShowToast", "HandlerLeak"})
    Handler downHandler = new Handler() {
        // Runs on the Looper of the constructing thread. The loader callbacks and request threads
        // post here, so view updates happen on that thread.
        @Override
        @SuppressLint({"ShowToast", "HandlerLeak"})
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Study progress: stores the byte count and redraws. downloadbar also performs the
                // completion check.
                case 1:
                    size = msg.getData().getInt("size");
                    try {
                        downloadbar();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                // Game progress: only size2 is carried, and filelength2 was set by gamedownload
                // before the download began.
                case 2:
                    size2 = msg.getData().getInt("size2");
                    try {
                        downloadbar();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                // With study bytes already received this restarts the study loader. Otherwise it
                // asks the service with GetGame for the game package of this grade and term, sent
                // as the nested Data string.
                case -1:
                    if (size > 0) {
                        resetdownload();
                    } else {
                        nameValuePair2 = new ArrayList<NameValuePair>();
                        JSONObject jsonObject = new JSONObject();
                        JSONObject jsonObject2 = new JSONObject();
                        try {
                            jsonObject2.put("Function", "GetGame");
                            jsonObject2.put("ID", UUID.randomUUID().toString());
                            jsonObject.put("GradeID", mgradeid);
                            jsonObject.put("TermID", mtermid);
                            jsonObject.put("AppID", Configure.APPID);
                            jsonObject2.put("Data", jsonObject.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        Log.e(TOG + "FFFFFFFFFFFFFFFF", "jsonObject="
                                + jsonObject2.toString());
                        nameValuePair2.clear();
                        nameValuePair2.add(new BasicNameValuePair("Form",
                                jsonObject2.toString()));
                        gamethread gt = new gamethread();
                        gt.start();
                    }
                    break;
                // Study URL ready: clears the pause and error flags before readdownload takes or
                // waits for a slot.
                case 0:
                    String url = msg.getData().getString("url");
                    ispause = false;
                    joterror = false;
                    readdownload(url);
                    break;
                // Game failure: releases a slot and swaps the progress views for the download
                // image.
                case -3:
                    downloaderror++;
                    joterror = true;
                    if (dtm.count_downlaod_thread > 0) {
                        dtm.count_downlaod_thread--;
                    }
                    downloaderror = 0;
                    mdownloadbar.setVisibility(View.INVISIBLE);
                    mdownload_tv.setVisibility(View.INVISIBLE);
                    mdownLoadimage.setVisibility(View.VISIBLE);
                    break;
                // Game URL ready, from gamethread after it saved the game id, grade and term.
                case 3:
                    String gameurl = msg.getData().getString("url");
                    ispause = false;
                    joterror = false;
                    gamedownload(gameurl);
                    break;
                // Handles a message whose "model" string selects where to go next. It does nothing
                // while CoursesActivity.monpause is set and a package has passed its check.
                case 5:
                    String key = msg.getData().getString("model");
                    if (CoursesActivity.monpause && iszip) {
                        break;
                    } else {
                        // "game" opens LevelActivity with the stored game data. Any other model
                        // sends the course id to cHandler as SHOWDIALOG.
                        if (key.equals("game")) {
                            gameDataProcess = new GameDataProcess(
                                    DatabaseUtil.dbHelper);
                            Intent intent = new Intent(mcontext,
                                    LevelActivity.class);
                            Bundle bundle = new Bundle();
                            mgamedata = gameDataProcess.getItemsById(gameid);
                            bundle.putSerializable("game", mgamedata);
                            intent.putExtras(bundle);
                            intent.putExtra("courseid", mcourseId);

                            mcontext.startActivity(intent);
                        } else {
                            Message dialogMsg = new Message();
                            dialogMsg.what = CoursesAdapter.SHOWDIALOG;
                            dialogMsg.getData().putString("courseId", mcourseId);
                            dialogMsg.getData().putString("readdownload_jump",
                                    "true");
                            cHandler.sendMessage(dialogMsg);

                        }
                        mHandler.sendEmptyMessage(HandlerStrings.COURSES_CLOSEACTIVITY);
                        versionProcess.closeDatabase();
                        // This break ends the else branch. Without it, case 5 would fall through
                        // into case -2.
                        break;
                    }
                // Too little SD space: pauses, releases the slot and shows the download image
                // again.
                case -2:
                    ispause = true;
                    if (dtm.count_downlaod_thread > 0) {
                        dtm.count_downlaod_thread--;
                    }
                    Toast_Util.ToastString(mcontext, "SD卡内存空间不足");
                    mdownloadbar.setVisibility(View.INVISIBLE);
                    mdownload_tv.setVisibility(View.INVISIBLE);
                    mdownLoadimage.setVisibility(View.VISIBLE);
                    break;
                // Hides the progress views and marks the download paused without touching the slot
                // counter.
                case 10:
                    ispause = true;
                    mdownloadbar.setVisibility(View.INVISIBLE);
                    mdownload_tv.setVisibility(View.INVISIBLE);
                    mdownLoadimage.setVisibility(View.VISIBLE);
                    break;
                // Sent back through the network dialog; retries with the dialog disabled.
                case 8:
                    showinternetdialog = false;
                    submitdownloadback2();
                    break;
            }
        }

        ;
    };

    /**
     * Reads the game package URL, MD5, version, id, grade and term from the GetGame reply. A
     * non-empty URL sends what 3; every other outcome sends what -3.
     */
    private class gamethread extends Thread {
        @Override
        public void run() {
            try {
                gameconweb = true;
                String gamejson = Http_Post.getPost(nameValuePair2,
                        Configure.ServiceUrl);
                Log.e(TOG + "---------gamethread--------", "jsonString2=" + gamejson);
                // Cleared as soon as the reply arrives, before parsing, and again in the outer
                // catch when the request throws.
                gameconweb = false;
                try {
                    JSONObject jsonObject = new JSONObject(gamejson);
                    if (jsonObject.getString("Success").equals("true")) {
                        JSONObject jsonObject2 = new JSONObject(
                                jsonObject.getString("Data"));
                        gameUrl = jsonObject2.getString("UpdateURL");
                        gameupdateMD5 = jsonObject2.getString("UpdateMD5");
                        gameVersion = jsonObject2.getString("Version");
                        // The id, grade and term are read only when a URL is present, and the game
                        // id is saved to preferences for later use.
                        if (gameUrl != null && !gameUrl.equals("")) {
                            gameid = jsonObject2.getString("ID");
                            mgradeid = jsonObject2.getString("GradeID");
                            mtermid = jsonObject2.getString("TermID");
                            Util.saveGameID(gameid);
                            Message mg = new Message();
                            mg.what = 3;
                            mg.getData().putString("url", gameUrl);
                            downHandler.sendMessage(mg);
                        } else {
                            Message mg = new Message();
                            mg.what = -3;
                            mg.getData().putString("error", "gamethread=游戏URL=空");
                            downHandler.sendMessage(mg);
                        }
                    } else {
                        Message mg = new Message();
                        mg.what = -3;
                        mg.getData().putString("error",
                                "gamethread=获取数据失败==Success=false");
                        downHandler.sendMessage(mg);
                    }
                } catch (Exception e) {
                    Message mg = new Message();
                    mg.what = -3;
                    mg.getData().putString("error",
                            "gamethread=游戏线程json方法解析失败");
                    downHandler.sendMessage(mg);
                }
            } catch (Exception e) {
                Log.e(TOG + "--------222---------", "eeeeeeee=" + e);
                e.printStackTrace();
                gameconweb = false;
                downHandler.sendEmptyMessage(-3);
            }
            super.run();
        }
    }

    /**
     * 游戏下载
     */
    public void gamedownload(String url) {
        // Follows the same slot and queue rules as readdownload, but downloads into the game
        // directory and reports progress as what 2.
        Log.e(TOG, "/**游戏下载*//**游戏下载*//**游戏下载*//**游戏下载*/===="
                + dtm.count_downlaod_thread);
        if (dtm.count_downlaod_thread >= 3) {
            dtm.put(mcourseId, this);
            mdownload_tv.setVisibility(View.VISIBLE);
            mdownloadbar.setVisibility(View.VISIBLE);
            mdownload_tv.setText("等待中");
            stop_iv.setVisibility(View.INVISIBLE);
            mdownloadbar.stopWave((int) (waterLevel * 100));
            isdownlaodwaiting = true;
            mdownloadbar.setColor(Color.parseColor("#a7000000"));
            Log.e(TOG, "等待等待等待等待等待等待等待等待等待等待==" + dtm.count_downlaod_thread);
            return;
        }
        dtm.count_downlaod_thread++;
        mdownloadbar.startWave();
        isdownlaodwaiting = false;
        downloaderror = 0;
        iszip = false;
        ispause = false;
        joterror = false;
        // Derived as in readdownload: .../game.zip gives fileName2 "game.zip" and lastName2 "zip".
        fileName2 = url.substring(url.lastIndexOf('/') + 1);
        lastName2 = url.substring(url.lastIndexOf('.') + 1);
        Log.e(TOG + "====222====",
                "===========2222=========fileName2=" + fileName2);
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            File dir = new File(SDPATH + "/PointReading/resource/game");
            Log.e(TOG, "dddddddd222222==" + mcontext);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        if (gameloader == null) {
                            gameloader = new FileDownloader(mcontext, url, dir,
                                    3);
                        }

                        // The "game" suffix keeps this loader under a separate session key from
                        // the study loader stored under the course id alone.
                        ss.put(mcourseId + "game", gameloader);
                        filelength2 = gameloader.getFileSize();
                        // Same whole-mebibyte space check as the study download, sending what -2
                        // when the file does not fit.
                        if ((filelength2 / 1024 / 1024) > FileDownloader
                                .getSDFreeSize()) {
                            Message ms = new Message();
                            ms.what = -2;
                            downHandler.sendMessage(ms);
                        } else {
                            gameloader.download(new DownloadProgressListener() {
                                public void onDownloadSize(int size) {
                                    Message mg = new Message();
                                    mg.what = 2;
                                    mg.getData().putInt("size2", size);
                                    downHandler.sendMessage(mg);
                                }
                            });
                        }
                    } catch (Exception e) {
                        Log.e("下载游戏失败", "下载失败gameurl:" + url);
                        Message ms = new Message();
                        ms.what = -3;
                        ms.getData().putString("error", "游戏下载失败");
                        downHandler.sendMessage(ms);
                        if (gameloader != null) {
                            gameloader.exit();
                        }
                    }
                }

            }).start();
        } else {
            Toast_Util.ToastString(mcontext, R.string.sdcarderror);
        }
    }

    /**
     * Counts consecutive progress updates with no change in total bytes. It is set to -10 after a
     * restart, so the next restart needs 40 unchanged updates instead of 30.
     */
    private int No_data_change = 0;
    /**
     * flow is the current total bytes, and flow2 is the total seen on the previous update, used to
     * detect a stall.
     */
    private float flow = 0;
    private float flow2 = 0;
    /**
     * Set once a package passes the MD5 check and is handed to extraction. It suppresses the
     * paused display and, together with CoursesActivity.monpause, message 5.
     */
    public boolean iszip = false;

    /**
     * 设置进度
     *
     * @throws IOException
     */
    public void downloadbar() throws IOException {
        // Without a network, progress is ignored entirely, including the stall count and
        // completion check.
        if (NetWorkHelper.IsHaveInternet(mcontext) == false) {
            return;
        }
        flow = size + size2;
        DecimalFormat df = new DecimalFormat("#.00");
        // Once waterLevel reaches 1, the bar level is no longer changed by later updates.
        if ((1 - waterLevel) > 0) {
            // Progress is total bytes over total length, rounded to two decimals: 3,000,000 of
            // 4,000,000 bytes gives fraction 0.75 and waterLevel 0.75, and the bar is then given the
            // remaining 0.25.
            double fraction = flow / (filelength + filelength2);
            try {
                if (filelength + filelength2 > 0) {
                    // With a zero total, float division gives NaN or infinity rather than
                    // throwing, and this guard keeps waterLevel unchanged. Rounding turns 0.996
                    // into 1.00, so waterLevel can reach 1 slightly before the last bytes.
                    waterLevel = Float.parseFloat(df.format(fraction));
                }

            } catch (Exception e) {
            }
            mdownloadbar.setWaterLevel(1 - waterLevel);
        }
        // A queued download keeps showing the waiting state even when progress messages arrive.
        if (isdownlaodwaiting) {
            mdownload_tv.setText("等待中");
            mdownloadbar.stopWave((int) (waterLevel * 100));
            mdownloadbar.setColor(Color.parseColor("#a7000000"));
            stop_iv.setVisibility(View.INVISIBLE);
            mdownload_tv.setVisibility(View.VISIBLE);
            mdownloadbar.setVisibility(View.VISIBLE);
        } else {
            if (!CoursesActivity.isinternet) {
                return;
            }
            mdownload_tv.setText("已下载 " + (int) (waterLevel * 100) + "%");
            stop_iv.setVisibility(View.INVISIBLE);
        }

        // A paused download shows the paused state and skips the stall and completion checks. flow
        // is zeroed so the next update starts the comparison over.
        if (ispause && !isdownlaodwaiting && !iszip) {
            mdownload_tv.setText("暂停中");
            mdownloadbar.stopWave((int) (waterLevel * 100));
            mdownload_tv.setVisibility(View.VISIBLE);
            mdownloadbar.setVisibility(View.VISIBLE);
            stop_iv.setVisibility(View.VISIBLE);
            flow = 0;
            return;
        } else {
            mdownloadbar.setColor(Color.parseColor("#a7000000"));
            // An update counts as unchanged only when bytes have already arrived. At 30 unchanged
            // updates resetdownload restarts the loader that is running alone.
            if (flow == flow2 && flow > 0) {
                No_data_change++;
                if (No_data_change >= 30) {
                    Log.e(TOG, "在三十秒内无数据变化断开重启下载");
                    resetdownload();
                    No_data_change = -10;
                    flow = 0;
                    flow2 = 0;

                }
            } else {
                No_data_change = 0;
            }
            flow2 = flow;

            if (flow != 0 && filelength + filelength2 > 0) {
                mdownload_tv.setVisibility(View.VISIBLE);
                mdownloadbar.setVisibility(View.VISIBLE);
                mdownLoadimage.setVisibility(View.INVISIBLE);
            }

            // Completion needs waterLevel of 1, a positive total and at least total bytes
            // received. For 4,000,000 bytes, 3,990,000 rounds waterLevel to 1.00 but still returns
            // here.
            if (waterLevel < 1 || filelength + filelength2 <= 0 || flow <= 0
                    || !(filelength + filelength2 <= flow)) {
                return;
            }
            // Counters are zeroed before the file checks, so late progress messages start from an
            // empty total and cannot trigger completion again.
            filelength = 0;
            filelength2 = 0;
            size = 0;
            size2 = 0;

            ispause = true;
            downloaderror = 0;

            waterLevel = 0;
            mdownloadbar.setWaterLevel(0);
            if (Isdownloaddlg != null) {
                Isdownloaddlg.dismiss();
            }
            // Releases this download's slot and starts the first queued instance before the
            // package is verified.
            startdownlaod();
            // Both directories are checked, so whichever package was just finished (study or game)
            // goes through its MD5 check. A name also matches its extracted folder.
            boolean studyFileFound = checkfile(SDPATH + "/PointReading/resource/study/",
                    fileName);
            boolean gameFileFound = checkfile(SDPATH + "/PointReading/resource/game/",
                    fileName2);

            if (studyFileFound) {
                String md5 = Util
                        .getFileMD5String(new File(SDPATH
                                + "/PointReading/resource/study/" + fileName));
                Log.e("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!11studyVersion==" + studyVersion,
                        "!!!!!study!!!!!!========" + md5);
                Log.e("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!11",
                        "!!!!!studyupdateMD5!!!!!========" + studyupdateMD5);
                // The downloaded file's MD5 is compared with the UpdateMD5 from the service. The
                // package is accepted only when it matches and the URL ended in "zip".
                boolean md5Matches = Util.checkMD5(md5, studyupdateMD5);
                Log.e("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!11=>" + lastName.equals("zip"),
                        "!!!5555%%%%%%%%%!!!!study!!=======tt=" + md5Matches);

                if (lastName.equals("zip") && md5Matches) {
                    Toast_Util.ToastString(mcontext, "点读下载完成");
                    iszip = true;
                    mdownloadbar.setVisibility(View.INVISIBLE);
                    mdownload_tv.setVisibility(View.INVISIBLE);
                    versionProcess.insertItem(mcourseId, studyVersion);

                    Log.e(TOG + "解压。。。。。。。。。。。。。",
                            "解压点读。。。。。。。。。。。。。");
                    // Records the study version for the course, then queues extraction into the
                    // study directory on the shared ZipExtractorList, passing downHandler so the
                    // task can post back.
                    task = new ZipExtractorTask(activityManager, mcourseId, "", "", SDPATH
                            + "/PointReading/resource/study/" + fileName, SDPATH
                            + "/PointReading/resource/study/", mcontext, true, 0,
                            downHandler, studyUrl);

                    ZipExtractorList zel = ZipExtractorList.getZipExtractorList();
                    zel.startzip(task);
                } else {
                    Log.e(TOG, "===========点读资源包数据不全");
                    downloaderror++;
                    joterror = true;
                    ispause = true;

                    downloaderror = 0;
                    mdownloadbar.setVisibility(View.INVISIBLE);
                    mdownload_tv.setVisibility(View.INVISIBLE);
                    stop_iv.setVisibility(View.INVISIBLE);
                    mdownLoadimage.setVisibility(View.VISIBLE);
                    // Nulling readloader makes the next readdownload create a fresh
                    // FileDownloader. studyUrl is then passed to FileService.delete.
                    readloader = null;
                    Toast_Util.ToastString(mcontext, "点读资源包数据不全,请重新下载");
                    fs.delete(studyUrl);
                }
            }
            if (gameFileFound) {
                String md5 = Util
                        .getFileMD5String(new File(SDPATH
                                + "/PointReading/resource/game/" + fileName2));
                Log.e("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!11", "!!!!!$$$$$!!!!!!!!!!!!!========" + md5);
                Log.e("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!11",
                        "!!!!!gameupdateMD5!!!!!========" + gameupdateMD5);
                boolean md5Matches = Util.checkMD5(md5, gameupdateMD5);
                Log.e("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!11", "!!!5555%%%%%%%%%!!!!!!=======tt=" + md5Matches);
                // On a match the game download is also counted with AddGameDownLoadTimes, and the
                // version is stored under the game id instead of the course id.
                if (lastName2.equals("zip") && md5Matches) {
                    Toast_Util.ToastString(mcontext, "游戏下载完成");
                    iszip = true;
                    AddGameDownLoadTimes(gameid);
                    mdownloadbar.setVisibility(View.INVISIBLE);
                    mdownload_tv.setVisibility(View.INVISIBLE);
                    versionProcess.insertItem(gameid, gameVersion);
                    Log.e(TOG + "解压。。。。。。。。。。。。。",
                            "解压游戏。。。。。。。。。。。。。");

                    // Differs from the study task in passing gameid, the grade and term ids, 1
                    // instead of 0, and gameUrl, and it extracts into the game directory.
                    task = new ZipExtractorTask(activityManager, gameid, mgradeid, mtermid, SDPATH
                            + "/PointReading/resource/game/" + fileName2, SDPATH
                            + "/PointReading/resource/game/", mcontext, true, 1,
                            downHandler, gameUrl);

                    ZipExtractorList zel = ZipExtractorList.getZipExtractorList();
                    zel.startzip(task);

                } else {
                    Toast_Util.ToastString(mcontext, "游戏资源包数据不全,请重新下载");
                    Log.e(TOG, "===========游戏资源包数据不全");
                    downloaderror++;
                    joterror = true;
                    ispause = true;
                    // Stops and drops the game loader so a later gamedownload starts a new one,
                    // then passes gameUrl to FileService.delete.
                    gameloader.exit();
                    gameloader = null;
                    mdownloadbar.setVisibility(View.INVISIBLE);
                    mdownload_tv.setVisibility(View.INVISIBLE);
                    stop_iv.setVisibility(View.INVISIBLE);
                    mdownLoadimage.setVisibility(View.VISIBLE);
                    fs.delete(gameUrl);
                }
            }
        }
    }

    /**
     * 检查文件下载完成
     */
    public static boolean checkfile(String url, String filename) {
        // Returns true when the directory holds the file itself or an entry named after it minus
        // its last four characters: "pack.zip" also matches "pack". If the directory is missing,
        // listFiles gives null and the loop throws; a name shorter than four characters also
        // throws. The catch turns either into false.
        boolean found = false;
        try {
            File file = new File(url);
            File[] files = file.listFiles();
            for (File f : files) {
                if (f.getName().equals(filename)) {
                    found = true;
                    break;
                } else if (f.getName().equals(
                        filename.substring(0, filename.length() - 4))) {
                    found = true;
                    break;
                }
            }
        } catch (Exception e) {
            Log.e("JsonOperation---checkfile()", "bbbbbbbbbbbbbbbbbbbbb" + e);
        }
        return found;
    }

    /**
     * Restarts only the loader that is running alone: study when size is positive and size2 is
     * zero, game in the opposite case. With both or neither positive it does nothing. The restart
     * happens only while CoursesActivity.isinternet is true, though the slot is released either
     * way.
     */
    private void resetdownload() {
        if (size > 0 && size2 == 0) {
            if (readloader != null) {
                if (dtm.count_downlaod_thread > 0) {
                    dtm.count_downlaod_thread--;
                }
                Log.e(TOG, "======重启点读下载线程======");
                readloader.exit();
                if (CoursesActivity.isinternet) {
                    readdownload(studyUrl);
                }
            }
        } else if (size2 > 0 && size == 0) {
            if (gameloader != null) {
                if (dtm.count_downlaod_thread > 0) {
                    dtm.count_downlaod_thread--;
                }
                Log.e(TOG, "======重启游戏下载线程======");
                gameloader.exit();
                if (CoursesActivity.isinternet) {
                    gamedownload(gameUrl);
                }
            }
        }

    }

    /**
     * Releases one slot, then resumes the first queued instance, if any, by calling readdownload
     * with its studyUrl before removing it from the queue.
     */
    private void startdownlaod() {
        if (dtm.count_downlaod_thread > 0) {
            dtm.count_downlaod_thread--;
        }
        if (dtm.mapnamelist != null && dtm.mapnamelist.size() > 0) {
            JsonOperation jst = (JsonOperation) dtm.get(dtm.mapnamelist.get(0));
            if (jst != null) {

                // The queued instance is resumed through its study download and its own stored
                // studyUrl, whichever package it was waiting for.
                jst.readdownload(jst.studyUrl);
                jst.isdownlaodwaiting = false;
                jst.ispause = false;
                dtm.remove(dtm.mapnamelist.get(0));

            }
        }

    }
}
