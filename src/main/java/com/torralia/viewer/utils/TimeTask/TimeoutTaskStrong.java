/*
 * Runs a request with a timeout, 15 s by default or set per task, and delivers its outcome to a
 * weakly held ITimeoutCallback. Pending tasks live in a shared static map keyed by their id
 * string. startTask ignores an id that is already pending; otherwise it registers the task, calls
 * req() and arms a Timer. When the result arrives, a static doTaskFromCallbak overload looks up
 * the id, cancels the timer and posts the matching success variant to the main thread. If the
 * Timer fires first, timeout() runs on the Timer's own thread and the entry is removed.
 */
package com.torralia.viewer.utils.TimeTask;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

public class TimeoutTaskStrong<T extends ITimeoutCallback> {
    private final static String TAG = "TimeoutTaskStrong";
    Timer mTimer;
    TimerTask mTimerTask;
    long TIMEOUT = 15000;
    /**
     * Shared by all tasks of this class, with one entry per pending id; cancelTask removes the
     * entry.
     */
    public static WeakHashMap<String, TimeoutTaskStrong> mReqList = new WeakHashMap<>();
    /**
     * Empty until startTask registers this task; cancelTask removes the entry under this key.
     */
    String mId = "";
    WeakReference<T> mRefer;
    /**
     * Bound to the main looper, so success callbacks run on the UI thread whichever thread reports
     * the result.
     */
    Handler mMainHandler = new Handler(Looper.getMainLooper());

    public TimeoutTaskStrong(T refer) {
        mRefer = new WeakReference<T>(refer);
    }

    /**
     * The timeout is in milliseconds; for example, 5000 makes timeout() fire 5 seconds after
     * startTask if no result arrives.
     */
    public TimeoutTaskStrong(T refer, long timeout) {
        mRefer = new WeakReference<T>(refer);
        TIMEOUT = timeout;
    }


    /**
     * 开启线程，有的指定超时时间，没有的默认为15s
     * @param id 此操作名字是唯一的，用于对应回调的数据
     */
    public void startTask(String id) {
        synchronized (mReqList) {
            // A duplicate id is dropped silently: this instance never calls req() and gets no
            // timeout or success.
            if (mReqList != null && mReqList.containsKey(id)) {
                Log.i("TimeoutTaskStrong","TimeoutTaskRef has key return");
            } else {
                mId = id;
                mReqList.put(id, this);
                // The entry is put before req(), so a result reported during req() already finds
                // it.
                doTask();
                mTimer = new Timer();
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (mRefer != null) {
                            T Data = mRefer.get();
                           if (Data != null) {
                               Log.i(TAG,"ref !=null Timeout");
                               // Runs on the Timer thread, not the main thread, and before
                               // cancelTask removes the entry.
                               Data.timeout();
                           } else {
                               Log.i(TAG,"ref ==null Timeout");
                           }
                            cancelTask();
                        }
                    }
                };
                mTimer.schedule(mTimerTask, TIMEOUT);
            }
        }
    }

    private void doTask() {
        if (mRefer.get() != null) {
            mRefer.get().req();
        }
    }

    /**
     * 取消超时计时，并从等待队列中移除。
     */
    public void cancelTask(){
        // No-op until startTask has armed the timer; Timer.cancel() ends the Timer thread and
        // discards the scheduled timeout.
        if (mTimer != null) {
            synchronized (mReqList) {
                mReqList.remove(mId);
            }
            mTimer.cancel();
        }
    }

    /**
     * 在获取到结果的地方执行该方法，寻找队列当中是否有等待的，有的话，就调用回调
     * @param id
     */
    public static void doTaskFromCallbak(String id) {
        Log.i("TimeoutTaskStrong","TimeoutTaskRef doTaskFromCallbak");
        synchronized (mReqList) {
            Set<Map.Entry<String, TimeoutTaskStrong>> set = mReqList.entrySet();
            for (Map.Entry<String, TimeoutTaskStrong> entry : set) {
                Log.i("TimeoutTaskStrong","key= " + entry.getKey() + " and value= " + entry.getValue());
                // Ids are compared with equals, so an id built elsewhere with the same characters
                // finds this task.
                if (entry.getKey().equals(id)) {
                    TimeoutTaskStrong taskObj = entry.getValue();
                    taskObj.cancelTask();
                    // If the weakly held callback has been collected, the timer is still stopped
                    // and the result is dropped.
                    ITimeoutCallback data = (ITimeoutCallback) taskObj.mRefer.get();
                    if (data != null) {
                        Log.i("TimeoutTaskStrong","TimeoutTaskRef entry.getValue() callback ！=null");
                        // Posting hands success() to the main thread instead of calling it here
                        // under the map lock.
                        taskObj.mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                data.success();
                            }
                        });
                    }
                    // cancelTask() removed the entry; keys are unique, so stop iterating
                    break;
                }
            }
        }
    }

    /**
     * 在获取到结果的地方执行该方法，寻找队列当中是否有等待的，有的话，就调用回调
     * @param id
     */
    public static void doTaskFromCallbak(String id, final String str) {
        Log.i("TimeoutTaskStrong","TimeoutTaskRef doTaskFromCallbak");
        synchronized (mReqList) {
            Set<Map.Entry<String, TimeoutTaskStrong>> set = mReqList.entrySet();
            for (Map.Entry<String, TimeoutTaskStrong> entry : set) {
                Log.i("TimeoutTaskStrong","key= " + entry.getKey() + " and value= " + entry.getValue());
                // Same lookup as the no-argument overload, but str is passed through to
                // success(String).
                if (entry.getKey().equals(id)) {
                    TimeoutTaskStrong taskObj = entry.getValue();
                    taskObj.cancelTask();
                    ITimeoutCallback data = (ITimeoutCallback) taskObj.mRefer.get();
                    if (data != null) {
                        Log.i("TimeoutTaskStrong","TimeoutTaskRef entry.getValue() callback ！=null");
                        taskObj.mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                data.success(str);
                            }
                        });
                    }
                    break;
                }
            }
        }
    }
    public static void doTaskFromCallbak(String id, final byte[] bt) {
        Log.i("TimeoutTaskStrong","TimeoutTaskRef doTaskFromCallbak");
        synchronized (mReqList) {
            Set<Map.Entry<String, TimeoutTaskStrong>> set = mReqList.entrySet();
            for (Map.Entry<String, TimeoutTaskStrong> entry : set) {
                Log.i("TimeoutTaskStrong","key= " + entry.getKey() + " and value= " + entry.getValue());
                // Same lookup, delivering the byte array to success(byte[]); the array itself is
                // passed, not a copy.
                if (entry.getKey().equals(id)) {
                    TimeoutTaskStrong taskObj = entry.getValue();
                    taskObj.cancelTask();
                    ITimeoutCallback data = (ITimeoutCallback) taskObj.mRefer.get();
                    if (data != null) {
                        Log.i("TimeoutTaskStrong","TimeoutTaskRef entry.getValue() callback ！=null");
                        taskObj.mMainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                data.success(bt);
                            }
                        });
                    }
                    break;
                }
            }
        }
    }
}
