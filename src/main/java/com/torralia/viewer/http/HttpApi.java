/*
 * Sends HTTP requests whose bodies and replies are Blowfish-enciphered and turns the replies into
 * strings or response objects. doHttpRequest picks GET or POST from the request, runs
 * sendhttpGetAndEncrypt or sendhttpAndEncrypt, which go through httpGet or httpPost on
 * HttpURLConnection, and deserializes the deciphered text through the response class. The
 * doRequest helpers post to a formatted URL and record in the shared isTimeOut flag whether that
 * call timed out. sendHttpGet is a separate plain-text GET through the Apache HttpClient.
 */
package com.torralia.viewer.http;

import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProxySelector;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.text.MessageFormat;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.ProxySelectorRoutePlanner;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpApi {

    private static final String GET_METHOD = "GET";
    private static final String POST_METHOD = "POST";
    /**
     * Single shared instance created lazily by getInstance; isTimeOut lives on it, so every caller
     * sees the result of the last flag-setting call.
     */
    private static HttpApi instance = null;
    /**
     * Marker returned instead of a response by doRequest and doRequestPostForURL when the request
     * hits a socket timeout.
     */
    public static final String TIME_OUT = "time_out";
    private boolean isTimeOut = false;
    /**
     * MessageFormat pattern used by doRequest, with the cid substituted for {0}; it has to be set
     * before doRequest is called.
     */
    public static String user_url;


    public static HttpApi getInstance(){
        if (null == instance){
            instance = new HttpApi();
        }
        return instance;
    }

    /**
     * Plain GET with 20-second connect and read timeouts; BasicResponseHandler returns the body as
     * a string and throws for any status of 300 or above.
     */
    public String sendHttpGet(String url) throws ClientProtocolException, IOException {

        HttpGet httpGet = new HttpGet(url);

        HttpParams httpParameters = new BasicHttpParams();
        int timeoutConnection = 20000;
        HttpConnectionParams.setConnectionTimeout(httpParameters,
                timeoutConnection);
        int timeoutSocket = 20000;
        HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

        DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
        try {
            // the system's proxy setting, as Android's own DefaultHttpClient uses it
            httpClient.setRoutePlanner(new ProxySelectorRoutePlanner(
                    httpClient.getConnectionManager().getSchemeRegistry(), ProxySelector.getDefault()));
            ResponseHandler<String> responseHandler = new BasicResponseHandler();

            String response = httpClient.execute(httpGet, responseHandler);

            return response;
        } finally {
            // Shutting down the connection manager releases the connection whether the request
            // succeeded or threw.
            httpClient.getConnectionManager().shutdown();
        }
    }
    /**
     * Fetches the URL with httpGet, deciphers the whole body into a buffer of the same size and
     * decodes it as UTF-8. A non-200 status makes httpGet return null, which is turned into an
     * IOException here.
     */
    protected String sendhttpGetAndEncrypt(String usersystemurl) throws Exception{

        Blowfish cipher = new Blowfish();
        cipher.setKey("BLOWFISH_KEY_PLACEHOLDER");

        byte[] response_byte = this.httpGet(usersystemurl);
        if (response_byte == null) {
            throw new IOException("Unexpected HTTP response status");
        }

        byte[] dec_out = new byte[response_byte.length];
        cipher.decrypt(response_byte, 0, dec_out, 0, response_byte.length);

        String response = new String(dec_out, "utf-8");
        return response;
    }
    /**
     * Pads the content with spaces to a multiple of the 8-byte Blowfish block, enciphers it, posts
     * it, then deciphers the reply the same way as the GET path.
     */
    protected String sendhttpAndEncrypt(String content, String usersystemurl) throws Exception{
        Log.i("MartinSync", "usersystemurl:" + usersystemurl);

        Blowfish cipher = new Blowfish();
        cipher.setKey("BLOWFISH_KEY_PLACEHOLDER");

        // 补齐到8字节的整数倍
        int lens = content.getBytes("utf-8").length;
        // Padding counts UTF-8 bytes but appends one-byte spaces, so the byte length reaches
        // exactly len8: for 13 bytes, len8 = ((13 + 7) / 8) * 8 = 16 and three spaces are added; a
        // length already divisible by 8 is left as is.
        int len8 = lens;
        int ii;
        if (lens % 8 != 0) {
            len8 = ((lens + 7) / 8) * 8;
            for (ii = lens; ii < len8; ++ii)
                content += " ";


        }

        // Encoded again after padding so enc_in holds len8 bytes, matching enc_out.
        byte[] enc_in = content.getBytes("utf-8");
        byte[] enc_out = new byte[len8];
        cipher.encrypt(enc_in, 0, enc_out, 0, len8);
        byte[] response_byte = this.httpPost(usersystemurl, enc_out,len8);
        if (response_byte == null) {
            throw new IOException("Unexpected HTTP response status");
        }

        byte[] dec_out = new byte[response_byte.length];
        cipher.decrypt(response_byte, 0, dec_out, 0, response_byte.length);
        String response = new String(dec_out, "utf-8");
        Log.i("MartinSync", "response json :\n" + response);
        return response;


    }

    /**
     * Posts the bytes with a fixed-length body and a closing connection, and returns the whole
     * reply body on status 200; any other status returns null. The body is written and its stream
     * closed before getResponseCode is called, since reading the status is what finishes the
     * exchange.
     */
    protected byte[] httpPost(String targetURL, byte[] postContent, int len) throws SocketTimeoutException,
            ConnectTimeoutException, MalformedURLException, IOException {
        int code = 0;
        URL url = new URL(targetURL);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        conn.setDoInput(true);
        conn.setDoOutput(true);
        conn.setRequestMethod(POST_METHOD);
        conn.setRequestProperty("Content-Type", "application/json");

        conn.setUseCaches(false);
        conn.setConnectTimeout(20 * 1000);
        conn.setReadTimeout(20 * 1000);
        conn.setRequestProperty("User-Agent",
                "AvsViewer/1.3.0 Android");


        // Fixed-length mode streams the body with its size declared up front as
        // postContent.length, so the len bytes written must add up to that size.
        conn.setFixedLengthStreamingMode(postContent.length);
        conn.setRequestProperty("Content-Length", String.valueOf(postContent.length));
        conn.setRequestProperty("Connection","close");


        try {
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            try {
                out.write(postContent,0,len);
                out.flush();
            } finally {
                out.close();
            }

            // 得到响应码
            code = conn.getResponseCode();
            Log.i("HttpApi", "status code : " + code + "");

            if (code == 200) {
                InputStream is = conn.getInputStream();
                try {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    // Reads the body in 4 KB chunks until read returns -1 and collects it all in
                    // memory.
                    byte[] buffer = new byte[4096];

                    int n = 0;
                    while (-1 != (n = is.read(buffer))) {
                        output.write(buffer, 0, n);
                    }
                    byte[] bs = output.toByteArray();
                    output.close();

                    return bs;
                } finally {
                    is.close();
                }
            }

            return null;
        } finally {
            // disconnect runs on every path, including the null return and thrown exceptions.
            conn.disconnect();
        }
    }

    /**
     * Same status rule as httpPost: the body bytes on 200, null otherwise. Connect and read
     * timeouts surface as SocketTimeoutException from getResponseCode or read.
     */
    protected byte[] httpGet(String targetURL) throws SocketTimeoutException,
            ConnectTimeoutException, MalformedURLException, IOException {
        int code = 0;
        URL url = new URL(targetURL);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        conn.setRequestMethod(GET_METHOD);
        conn.setUseCaches(false);
        conn.setConnectTimeout(20 * 1000);
        conn.setReadTimeout(20 * 1000);
        conn.setRequestProperty("User-Agent",
                "AvsViewer/1.3.0 Android");

        // 得到响应码
        code = conn.getResponseCode();
        Log.i("HttpApi", "status code : " + code + "");

        if (code == 200) {
            InputStream ii = conn.getInputStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];

            int n = 0;
            while (-1 != (n = ii.read(buffer))) {
                output.write(buffer, 0, n);
            }
            byte[] bs = output.toByteArray();
            output.close();
            ii.close();

            return bs;
        }
        return null;
    }

    /**
     * Copies count bytes starting at begin: begin 2 and count 3 return src[2], src[3] and src[4].
     * The range must lie inside src, or an ArrayIndexOutOfBoundsException is thrown.
     */
    protected byte[] subBytes(byte[] src, int begin, int count) {
        byte[] bs = new byte[count];
        for (int i=begin; i<begin+count; i++) bs[i-begin] = src[i];
        return bs;
    }

    /**
     * Returns null for a null request, an unrecognised method, an empty POST reply or any
     * exception, which is printed rather than rethrown. responseClazz needs an accessible
     * no-argument constructor, because newInstance builds a temporary instance only to call
     * deSerialize on it.
     */
    public <T extends HttpResponse> T doHttpRequest(HttpRequest req, Class<T> responseClazz){
        if (null == req){
            return null;
        }

        String respText = null;
        try {
            if (GET_METHOD.equals(req.requestMethod())){
                respText = this.sendhttpGetAndEncrypt(req.requestUrl());

                return responseClazz.newInstance().deSerialize(respText, responseClazz);

            } else if (POST_METHOD.equals(req.requestMethod())){
                respText = this.sendhttpAndEncrypt(req.requestBody(), req.requestUrl());

                if (!TextUtils.isEmpty(respText)){
                    return responseClazz.newInstance().deSerialize(respText, responseClazz);
                }

            }

        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Formats user_url with cid as {0} and posts the content. A socket timeout returns TIME_OUT
     * and sets the flag; any other failure returns null and clears it.
     */
    protected String doRequest(String content,String cid){
        String responseJson;
        try {
            responseJson = this.sendhttpAndEncrypt(content
                    ,MessageFormat.format(user_url, cid));
            isTimeOut = false;
        }catch(SocketTimeoutException e){
            isTimeOut = true;
            responseJson = TIME_OUT;
        }
        catch (Exception e) {
            isTimeOut = false;
            responseJson = null;
        }
        return  responseJson;
    }

    /**
     * Posts to the URL as given. Unlike doRequest, every failure returns null; the flag is what
     * tells a timeout apart from other errors, which are logged.
     */
    protected String doRequest2(String content,String url){
        String responseJson=null;
        try {
            responseJson = this.sendhttpAndEncrypt(content
                    ,url);
            isTimeOut = false;
        }catch (Exception e) {
            isTimeOut = e instanceof SocketTimeoutException;
            Log.e("HttpApi", "request failed", e);
        }
        return  responseJson;
    }

    /**
     * Same result rules as doRequest, but with the caller's pattern: url "a/{0}" with value "7"
     * posts to "a/7".
     */
    public String doRequestPostForURL(String content,String url,String value){
        String responseJson;
        try {
            responseJson = sendhttpAndEncrypt(content
                    ,MessageFormat.format(url, value));
            isTimeOut = false;
        }catch(SocketTimeoutException e){
            isTimeOut = true;
            responseJson = TIME_OUT;
        }
        catch (Exception e) {
            isTimeOut = false;
            responseJson = null;
        }
        return  responseJson;
    }
    /**
     * Reflects only the most recent doRequest, doRequest2 or doRequestPostForURL call;
     * doHttpRequest and the send methods leave it unchanged.
     */
    public boolean isTimeOut() {
        return isTimeOut;
    }
}
