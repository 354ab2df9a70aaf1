/*
 * Provides the portrait talk controls, plus Wi-Fi and session-count commands, for the camera named
 * by the "cid" argument. Touches on the talk button start and stop audio sending through a
 * GLMediaView passed in by setData. setData also attaches mHandler to that view, so messages
 * posted there can update the sound progress bar. Clicks either send JSON requests over Viewer's
 * command channel, with this fragment registered as the receive callback, or open
 * WifiListActivity. A background thread started in onCreateView posts a tick to mHandler each
 * second until onDestroy sets mbStop and interrupts it.
 */
package com.torralia.viewer.smart.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.CustomDataRecvCallback;
import com.taltavik.rvs.viewer.ui.GLMediaView;
import com.taltavik.rvs.viewer.ui.GLMediaViewEx;
import com.torralia.viewer.R;
import com.torralia.viewer.WifiListActivity;

import java.io.UnsupportedEncodingException;

public class VoiceFragment extends Fragment implements View.OnTouchListener, View.OnClickListener, CustomDataRecvCallback {

    private Context context;
    private ProgressBar sound_progress;
    private long mCid;
    /**
     * The what value of the ticks posted by NetWorkStateThread; the handler drops these ticks.
     */
    private static final int MSG_NET = 1909;
    private NetWorkStateThread mNetworkstateThread;
    private ImageView h_talk;
    private ImageView v_wifi_get;
    private ImageView v_wifi_set;
    private ImageView v_talk;
    private ImageView v_session_num;
    private GLMediaView mGLMediaView;
    private boolean isTalk = false;

    //定义Handler对象
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //执行UI操作
            if (msg.what == MSG_NET | msg.what == 0) {
                ;
            } else {
                sound_progress.setProgress(msg.what);
            }
        }
    };
    /**
     * Written by onDestroy and read by the worker thread before and after each sleep.
     */
    private boolean mbStop = false;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.context = getActivity();
        mNetworkstateThread = new NetWorkStateThread();
        mNetworkstateThread.start();
        mCid = Long.parseLong((String) getArguments().get("cid"));
        View view = LayoutInflater.from(context).inflate(R.layout.watch_v_ctrl_zone_talk_smart, null, false);
        initView(view);
        setListener();
        return view;
    }

    /**
     * Must be called before any touch, since onTouch and the talk methods dereference
     * sound_progress and h_talk. The cast requires the view to be a GLMediaViewEx.
     */
    public void setData(ProgressBar sound_progress, ImageView h_talk, GLMediaView mGLMediaView) {
        this.sound_progress = sound_progress;
        this.h_talk = h_talk;
        this.mGLMediaView = mGLMediaView;
        ((GLMediaViewEx) mGLMediaView).setHandler(mHandler);
    }

    private void initView(View view) {
        v_talk = (ImageView) view.findViewById(R.id.v_talk);
        v_wifi_get = (ImageView) view.findViewById(R.id.v_wifi_get);
        v_wifi_set = (ImageView) view.findViewById(R.id.v_wifi_set);
        v_session_num = (ImageView) view.findViewById(R.id.v_session_num);


    }

    private void setListener() {
        v_wifi_set.setOnClickListener(this);
        v_wifi_get.setOnClickListener(this);
        v_session_num.setOnClickListener(this);
        // Only v_talk is registered here; onTouch also accepts the h_talk id, so the host can
        // attach this listener to its landscape button.
        v_talk.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        if (id == R.id.h_talk || id == R.id.v_talk) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                sound_progress.setVisibility(View.GONE);
                stopTalk();
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                sound_progress.setVisibility(View.VISIBLE);
                startTalk();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                sound_progress.setVisibility(View.GONE);
                stopTalk();
            }
        }
        // Consuming DOWN is required for UP and CANCEL to reach this listener; MOVE keeps the talk
        // session open.
        return true;
    }

    private void stopTalk() {
        if (isTalk) {
            isTalk = false;
            // The null check lets the icons reset even before setData has supplied a media view.
            if (mGLMediaView != null) {
                mGLMediaView.stopSendRevAudio();
            }
            v_talk.setImageResource(R.drawable.hold_talk);
            h_talk.setImageResource(R.drawable.landscape_hold_talk);
        }
    }

    private void startTalk() {
        if (!isTalk) {
            isTalk = true;
            if (mGLMediaView != null) {
                mGLMediaView.startSendRevAudio();
            }
            v_talk.setImageResource(R.drawable.hold_talk_pressed);
            h_talk.setImageResource(R.drawable.hold_talk_pressed);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.v_wifi_get) {
            wifi_get();
        } else if (id == R.id.v_wifi_set) {
            // Each argument is inserted verbatim through %s as a JSON value, so it must carry its
            // own quotes; for example, "\"abc\"" yields "ssid":"abc".
            wifi_set("\"example_ssid\"", "\"YOUR_WIFI_PASSWORD\"", "\"WPA-PSK\"");
        } else if (id == R.id.v_session_num) {
            getWatchNumReq();
        }
    }

    private void getWatchNumReq() {
        try {
            String content = "{\"msgname\":\"WatchNumReq\",\"requestid\":\"\",\"param\":{}}";
            Log.i("WatchActivity", "session num " + content);
            // The callback is registered before sending so that any reply is routed to this
            // fragment's onReceiveCustomData.
            Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
            Viewer.getViewer().getCommand().sendCustomData(mCid, content.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void wifi_get() {
        Intent intent = new Intent();
        intent.setClass(context, WifiListActivity.class);
        // The cid is passed as a String, the same form in which this fragment reads its own
        // argument.
        intent.putExtra("cid", String.valueOf(mCid));
        startActivity(intent);
    }

    private void wifi_set(String option, String password, String no_passwd) {
        try {
            String format = "{\"msgname\":\"SelectWifiReq\",\"requestid\":\"\",\"param\":{\"ssid\":%s,\"password\":%s,\"mgmt\":%s}}";
            String content = String.format(format, option, password, no_passwd);

            Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
            Viewer.getViewer().getCommand().sendCustomData(mCid, content.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceiveCustomData(long cid, byte[] data) {

    }

    @Override
    public void onCustomCommandListener(long cid, int type, String content) {

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        //停止NetWorkStateThread线程
        if (mNetworkstateThread != null && mNetworkstateThread.isAlive()) {
            // The flag is set before the interrupt, so the woken thread catches the exception,
            // loops back and returns at the first mbStop check.
            mbStop = true;
            mNetworkstateThread.interrupt();
        }
    }

    /**
     * Posts MSG_NET to the handler once a second until stopped.
     */
    private class NetWorkStateThread extends Thread {
        @Override
        public void run() {
            // Each pass checks mbStop, sleeps one second, posts MSG_NET, then checks again, so a
            // stop request is seen within one sleep even without an interrupt.
            while (true) {
                try {
                    if (mbStop) return;

                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = MSG_NET;
                    mHandler.sendMessage(msg);

                    if (mbStop) break;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }


}
