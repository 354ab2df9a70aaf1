/*
 * Runs a request with a timeout, like the weakly referenced variant, but holds the
 * ITimeoutCallback strongly. The callback therefore stays reachable while the task lives, and
 * timeout() or success is delivered even if the caller kept no reference. A static map keyed by id
 * holds each pending task. startTask skips an id already present; otherwise it registers the task,
 * calls req() and schedules a Timer. The static doTaskFromCallbak overloads cancel the matched
 * task and post success to the main thread, while the timer path calls timeout() on the Timer
 * thread. destoryTask cancels the task and also drops the callback reference.
 */
package com.torralia.viewer.utils.TimeTask;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

public class TimeoutTaskStrong2<T extends ITimeoutCallback> {
    private final static String TAG = "TimeoutTaskStrong2";
    Timer mTimer;
    TimerTask mTimerTask;
    long TIMEOUT = 15000;
    /**
     * Static and shared by all instances: maps each pending id to its task until cancelTask
     * removes it.
     */
    public static WeakHashMap<String, TimeoutTaskStrong2> mReqList = new WeakHashMap<>();
    String mId = "";
    /**
     * Strong reference: the task, and the Timer thread while a timeout is scheduled, keep the
     * callback and anything it captures alive until destoryTask clears it.
     */
    T mRefer;
    /**
     * Main-looper handler used to post every success variant to the UI thread.
     */
    Handler mMainHandler = new Handler(Looper.getMainLooper());

    public TimeoutTaskStrong2(T refer) {
        mRefer = refer;
    }

    public TimeoutTaskStrong2(T refer, long timeout) {

        mRefer = refer;
        // In milliseconds; for example, a timeout of 3000 makes the timer fire 3 s after
        // startTask.
        TIMEOUT = timeout;
    }


    /**
     * 开启线程，有的指定超时时间，没有的默认为15s
     * @param id 此操作名字是唯一的，用于对应回调的数据
     */
    public void startTask(String id) {
        synchronized (mReqList) {
            // An id that is already pending makes this call a no-op: no req(), no timer and no
            // callbacks for this instance.
            if (mReqList != null && mReqList.containsKey(id)) {
                Log.i(TAG,"TimeoutTaskRef has key return");
            } else {
                mId = id;
                mReqList.put(id, this);
                // Registered first, so a result that arrives during req() is matched.
                doTask();
                mTimer = new Timer();
                mTimerTask = new TimerTask() {
                    @Override
                    public void run() {
                        if (mRefer != null) {
                            T Data = mRefer;
                           if (Data != null) {
                               Log.i(TAG,"ref !=null Timeout");
                               // Called on the Timer thread, before cancelTask removes the id from
                               // the map.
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
        if (mRefer != null) {
            mRefer.req();
        }
    }

    /**
     * 取消超时计时，并从等待队列中移除。
     */
    public void cancelTask(){
        // Skipped if startTask never armed a timer, for example when the id was a duplicate.
        if (mTimer != null) {
            synchronized (mReqList) {
                mReqList.remove(mId);
            }
            mTimer.cancel();
        }
    }

    /**
     * Cancels as cancelTask does, then drops the callback so this object no longer keeps it alive.
     */
    public void destoryTask() {
        cancelTask();
        mRefer = null;
    }

    /**
     * 在获取到结果的地方执行该方法，寻找队列当中是否有等待的，有的话，就调用回调
     * @param id
     */
    public static void doTaskFromCallbak(String id) {
        Log.i(TAG,"TimeoutTaskRef doTaskFromCallbak");
        synchronized (mReqList) {
            Set<Map.Entry<String, TimeoutTaskStrong2>> set = mReqList.entrySet();
            for (Map.Entry<String, TimeoutTaskStrong2> entry : set) {
                Log.i(TAG,"key= " + entry.getKey() + " and value= " + entry.getValue());
                // Ids are compared with equals; the first match is cancelled and its entry removed
                // before success() is posted.
                if (entry.getKey().equals(id)) {
                    TimeoutTaskStrong2 taskObj = entry.getValue();
                    taskObj.cancelTask();
                    ITimeoutCallback data = taskObj.mRefer;
                    // If the callback is null, the timer is still stopped and the result is
                    // dropped.
                    if (data != null) {
                        Log.i(TAG,"TimeoutTaskRef entry.getValue() callback ！=null");
                        // success() runs later on the main looper, not under the map lock held
                        // here.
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
        Log.i(TAG,"TimeoutTaskRef doTaskFromCallbak");
        synchronized (mReqList) {
            Set<Map.Entry<String, TimeoutTaskStrong2>> set = mReqList.entrySet();
            for (Map.Entry<String, TimeoutTaskStrong2> entry : set) {
                Log.i(TAG,"key= " + entry.getKey() + " and value= " + entry.getValue());
                // Same match as above; str is handed unchanged to success(String) on the main
                // thread.
                if (entry.getKey().equals(id)) {
                    TimeoutTaskStrong2 taskObj = entry.getValue();
                    taskObj.cancelTask();
                    ITimeoutCallback data = taskObj.mRefer;
                    if (data != null) {
                        Log.i(TAG,"TimeoutTaskRef entry.getValue() callback ！=null");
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
        Log.i(TAG,"TimeoutTaskRef doTaskFromCallbak");
        synchronized (mReqList) {
            Set<Map.Entry<String, TimeoutTaskStrong2>> set = mReqList.entrySet();
            for (Map.Entry<String, TimeoutTaskStrong2> entry : set) {
                Log.i(TAG,"key= " + entry.getKey() + " and value= " + entry.getValue());
                // Same match; the byte array itself, not a copy, reaches success(byte[]) on the
                // main thread.
                if (entry.getKey().equals(id)) {
                    TimeoutTaskStrong2 taskObj = entry.getValue();
                    taskObj.cancelTask();
                    ITimeoutCallback data = taskObj.mRefer;
                    if (data != null) {
                        Log.i(TAG,"TimeoutTaskRef entry.getValue() callback ！=null");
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
