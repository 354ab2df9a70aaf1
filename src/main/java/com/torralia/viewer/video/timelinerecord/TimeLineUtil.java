package com.torralia.viewer.video.timelinerecord;

import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time and size helpers of the timelines. Times are "yyyy-MM-dd HH:mm:ss" in the phone's time zone,
 * with ASCII digits because callers split them and parse the parts.
 */
public class TimeLineUtil {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public static String stampToDate(long ms) {
        return new SimpleDateFormat(PATTERN, Locale.US).format(new Date(ms));
    }

    /**
     * Also reads one-digit hours such as "2017-01-01 0:00:00". A string that does not parse gives 0.
     */
    public static long dateToStamp(String date) {
        try {
            return new SimpleDateFormat(PATTERN, Locale.US).parse(date).getTime();
        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    public static int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static void showLog(String tag, String msg) {
        Log.i(tag, msg);
    }
}
