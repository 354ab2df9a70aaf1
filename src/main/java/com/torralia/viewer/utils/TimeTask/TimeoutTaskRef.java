/*
 * Runs a request with a 15-second timeout, tracking each pending request in a shared static map.
 * The map is keyed by a weak reference to the task, and each value is the request id. startTask
 * registers the task, calls req() on the callback, then arms a Timer. Whichever comes first, the
 * Timer firing or doTaskFromCallbak with the matching id, removes the entry, and only the path
 * that still finds the entry reports. The callback is held weakly and is skipped once collected.
 */
package com.torralia.viewer.utils.TimeTask;

import android.util.Log;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;

public class TimeoutTaskRef<T extends ITimeoutCallback> {
    Timer mTimer;
    TimerTask mTimerTask;
    /**
     * Delay in milliseconds before timeout() fires; 15000 is 15 seconds.
     */
    long TIMEOUT = 15000;
    public static WeakHashMap<WeakReference<TimeoutTaskRef>, String> mReqList = new WeakHashMap<>();
    /**
     * Held weakly: if the callback has been collected, req(), timeout() and success() are all
     * skipped.
     */
    WeakReference<T> mRefer;
    WeakReference<TimeoutTaskRef> mReferThis;

    public TimeoutTaskRef(T refer) {
        mRefer = new WeakReference<T>(refer);

    }

    /**
     * 开启线程，超时时间为15s
     * @param id 此操作名字是唯一的，用于对应回调的数据
     */
    public void startTask(String id) {
        // Registration happens before req(), so a result that arrives during req() can already
        // find this task.
        mReferThis = new WeakReference<TimeoutTaskRef>(this);
        synchronized (mReqList) {
            mReqList.put(mReferThis, id);
        }
        doTask();
        mTimer = new Timer();
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                boolean pending;
                synchronized (mReqList) {
                    // Checked and cleared under one lock, so the timer and doTaskFromCallbak
                    // cannot both report the same request.
                    pending = mReqList.containsKey(mReferThis);
                    cancelTask();
                }
                if (pending && mRefer != null) {
                    T Data = mRefer.get();
                   // Cleanup always runs; timeout() only while still pending and the callback is reachable.
                   if (Data != null) {
                       Data.timeout();
                   }
                }
            }
        };
        mTimer.schedule(mTimerTask, TIMEOUT);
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
        // Does nothing before startTask, since mTimer is only set there.
        if (mTimer != null) {
            synchronized (mReqList) {
                mReqList.remove(mReferThis);
            }
            mTimer.cancel();
        }
    }

    /**
     * 在获取到结果的地方执行该方法，寻找队列当中是否有等待的，有的话，就调用回调
     * @param id
     */
    public static void doTaskFromCallbak(String id) {
        Log.i(ReqTask.class.getSimpleName(),"TimeoutTaskRef doTaskFromCallbak");
        synchronized (mReqList) {
            Set<Map.Entry<WeakReference<TimeoutTaskRef>, String>> set = mReqList.entrySet();
            Iterator<Map.Entry<WeakReference<TimeoutTaskRef>, String>> it = set.iterator();
            while (it.hasNext()) {
                Map.Entry entry =  it.next();
                // The first entry whose id matches wins; success() runs on the caller's thread
                // while the map lock is still held.
                if (entry.getValue().equals(id)) {
                    Log.i(ReqTask.class.getSimpleName(),"TimeoutTaskRef entry.getValue().equals(id)");
                    WeakReference<TimeoutTaskRef> taskObj = (WeakReference<TimeoutTaskRef>) entry.getKey();
                    if (taskObj != null) {
                        TimeoutTaskRef temp = taskObj.get();
                        if (temp != null) {
                            Log.i(ReqTask.class.getSimpleName(),"TimeoutTaskRef entry.getValue() TimeoutTaskRef ！=null");
                            temp.cancelTask();
                            ITimeoutCallback data = (ITimeoutCallback) temp.mRefer.get();
                            if (data != null) {
                                Log.i(ReqTask.class.getSimpleName(),"TimeoutTaskRef entry.getValue() callback ！=null");
                                data.success();
                            }
                        }

                    }
                    break;
                }
            }
        }
    }
}
