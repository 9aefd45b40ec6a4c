/*
 * Blocking HTTP helpers, called here from worker threads. Each of the two form posts and the
 * bodyless post creates a DefaultHttpClient, sets connect and socket timeouts, executes the
 * request and shuts the connection manager down in finally; each returns the UTF-8 body for status
 * 200 or 202, null for any other status, and TIME_OUT when connecting times out. The form posts
 * also swallow other exceptions and return null, while the bodyless post lets them propagate.
 * getImgetUrl instead makes a GET with HttpURLConnection and returns the live response stream.
 */
package com.zalrino.books.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class Http_Post {

    private static final String TOG = "Http_Post";

    /**
     * Callers spot a timeout by comparing with this text, and ForGetPasswrodUtil compares with the
     * same literal, so changing it only here would make timeouts look like ordinary replies.
     */
    public static String TIME_OUT = "操作超时";

    public static String getPost(List<NameValuePair> params, String url) throws Exception {
        String str = null;
        Log.e("Http_Post", "0000000");
        // 创建一个http请求对象
        HttpPost request = new HttpPost(url);
        Log.e("Http_Post", "1111111");
        // Encodes the pairs as a UTF-8 application/x-www-form-urlencoded body; anything thrown
        // before the try reaches the caller.
        request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        Log.e("Http_Post", "22222");

        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse httpResp;
        // 10000 ms: a connection not made within 10 s raises ConnectTimeoutException.
        httpClient.getParams().setParameter(
                CoreConnectionPNames.CONNECTION_TIMEOUT, 10000); // 连接超时
        Log.e("Http_Post", "444444");
        // After 10000 ms with no data while reading, the read fails with SocketTimeoutException,
        // not ConnectTimeoutException, so it takes the generic branch and returns null instead of
        // TIME_OUT.
        httpClient.getParams().setParameter(
                CoreConnectionPNames.SO_TIMEOUT, 10000); // 请求超时
        Log.e("Http_Post", "5555");
        try {
            httpResp = httpClient.execute(request);
            Log.e("Http_Post", "code:" + "==================================="
                    + httpResp.getStatusLine().getStatusCode());

            // Only 200 and 202 count as success; e.g. a 500 leaves str null and its body is never
            // read.
            if (httpResp.getStatusLine().getStatusCode() == 202
                    || httpResp.getStatusLine().getStatusCode() == 200) {
                str = EntityUtils.toString(httpResp.getEntity(), HTTP.UTF_8);
                Log.e("HttpPost", "HttpPost方式请求成功，返回数据如下：");
                Log.e("Http_Post", str);

            } else {
                // 状态码不是200或202即视为失败
                Log.e("HttpPost", "HttpPost方式请求失败");

            }

        } catch (ConnectTimeoutException e) {
            // This clause must come before the general Exception clause because it catches a
            // subclass of Exception.
            e.printStackTrace();
            str = TIME_OUT;
            Log.e("HttpPost", "ConnectTimeoutException========" + e);

        } catch (Exception e) {
            // Swallowed, so the caller sees null, just as for a non-success status.
            Log.e("HttpPost", "Exception========" + e);

        } finally {
            // Runs on every path and closes the per-call client; any body has already been copied
            // into str.
            httpClient.getConnectionManager().shutdown();
        }
        Log.e("HttpPost", "HttpPost========000000000000000");
        return str;

    }

    /**
     * Same as the form getPost except that both timeouts are 80000 ms (80 s).
     */
    public static String getPostEmail(List<NameValuePair> params, String url) throws Exception {
        String str = null;
        Log.e("Http_Post", "0000000");
        // 创建一个http请求对象
        HttpPost request = new HttpPost(url);
        Log.e("Http_Post", "1111111");
        request.setEntity(new UrlEncodedFormEntity(params, HTTP.UTF_8));
        Log.e("Http_Post", "22222");

        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse httpResp;
        httpClient.getParams().setParameter(
                CoreConnectionPNames.CONNECTION_TIMEOUT, 80000); // 连接超时
        Log.e("Http_Post", "444444");
        httpClient.getParams().setParameter(
                CoreConnectionPNames.SO_TIMEOUT, 80000); // 请求超时
        Log.e("Http_Post", "5555");
        try {
            httpResp = httpClient.execute(request);
            Log.e("Http_Post", "code:" + "==================================="
                    + httpResp.getStatusLine().getStatusCode());

            if (httpResp.getStatusLine().getStatusCode() == 202
                    || httpResp.getStatusLine().getStatusCode() == 200) {
                str = EntityUtils.toString(httpResp.getEntity(), HTTP.UTF_8);
                Log.e("HttpPost", "HttpPost方式请求成功，返回数据如下：");
                Log.e("Http_Post", str);

            } else {
                // 状态码不是200或202即视为失败
                Log.e("HttpPost", "HttpPost方式请求失败");

            }

        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            str = TIME_OUT;
            Log.e("HttpPost", "ConnectTimeoutException========" + e);

        } catch (Exception e) {
            Log.e("HttpPost", "Exception========" + e);

        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        Log.e("HttpPost", "HttpPost========000000000000000");
        return str;

    }

    /**
     * Posts with no body. It has no generic catch, so any exception other than a connect timeout
     * propagates after finally shuts the client down.
     */
    public static String getPost(String url) throws Exception {
        String str = null;
        // 创建一个http请求对象
        HttpPost request = new HttpPost(url);

        HttpClient httpClient = new DefaultHttpClient();
        HttpResponse httpResp;

        httpClient.getParams().setParameter(
                CoreConnectionPNames.CONNECTION_TIMEOUT, 10000); // 连接超时

        httpClient.getParams().setParameter(
                CoreConnectionPNames.SO_TIMEOUT, 10000); // 请求超时

        try {
            httpResp = httpClient.execute(request);
            Log.e("Http_Post", "code:" + "==================================="
                    + httpResp.getStatusLine().getStatusCode());

            if (httpResp.getStatusLine().getStatusCode() == 200
                    || httpResp.getStatusLine().getStatusCode() == 202) {
                str = EntityUtils.toString(httpResp.getEntity(), HTTP.UTF_8);
                Log.e("HttpPost", "HttpPost方式请求成功，返回数据如下：");
                Log.e("result", str);
            } else {
                Log.i("HttpPost", "HttpPost方式请求失败");
            }
        } catch (ConnectTimeoutException e) {
            e.printStackTrace();
            str = TIME_OUT;
        } finally {
            httpClient.getConnectionManager().shutdown();
        }
        return str;

    }

    /**
     * 获取网络图片
     *
     * @param urlstring url地址
     * @return 图片数据流，请求失败时为null
     * @throws IOException 连接或读取失败时
     */
    public static InputStream getImgetUrl(String urlstring) throws IOException {
        URL url;
        InputStream inputStream = null;
        try {
            url = new URL(urlstring);
            if (url != null) {
                Log.e("http_plst======", "===2222222======");
                HttpURLConnection httpURLConnection = (HttpURLConnection) url
                        .openConnection();
                // Only the connect step is limited, to 3 s; no read timeout is set, so reading the
                // stream can block.
                httpURLConnection.setConnectTimeout(3000);
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setDoInput(true);
                // getResponseCode sends the request; an IOException here is not caught and reaches
                // the caller.
                int responseCode = httpURLConnection.getResponseCode();
                Log.e("http======", responseCode + "=========");
                if (responseCode == HttpURLConnection.HTTP_OK
                        || responseCode == HttpURLConnection.HTTP_ACCEPTED) {
                    // The connection stays open because the returned stream reads from it, so
                    // closing the stream is up to the caller.
                    inputStream = httpURLConnection.getInputStream();
                } else {
                    // For any other status the connection is released and null is returned.
                    httpURLConnection.disconnect();
                }
            }
        } catch (MalformedURLException e) {
            // A malformed URL is only logged and yields null.
            e.printStackTrace();
        }

        Log.e("http——Post======", "===inputStream：" + inputStream);
        return inputStream;

    }

}
