package com.torralia.viewer.utils;

import android.util.Log;

import com.taltavik.rvs.viewer.Viewer;

/**
 * 日志同时输出到 Android 日志和 SDK 日志，带 APP_TAG 标签。
 *  Logger(String TAG ,String str)  TAG区分不同文件，str为内容
 */
public class SdkLog {
    private static boolean mOpenToSDK = true;
    private static boolean mOpenToAndroid = true;
    private static String APP_TAG = "ViewerApp";

    /**
     * Logger("Net","ok") writes "Net   [ok]" to logcat and "ViewerApp_Net   [ok]" to the SDK log.
     */
    public static void Logger(String TAG ,String str){
        if(mOpenToAndroid)
            Log.i(APP_TAG,TAG+"   ["+str+"]");
        if(mOpenToSDK)
            Viewer.getViewer().writeLog(APP_TAG+"_"+TAG+"   ["+str+"]");
    }
}
