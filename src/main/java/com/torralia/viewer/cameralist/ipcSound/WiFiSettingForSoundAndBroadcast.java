/*
 * Screen that repeatedly plays the Wi-Fi credentials as sound for up to 120 seconds while waiting
 * for the camera with the given cid to connect. Pressing click_msg builds the payload and starts a
 * PlayThread and a one-second countdown. Each time playback finishes, message 100 on handler
 * starts a fresh PlayThread, so the clip loops. stopSound() ends the loop by stopping the thread,
 * resetting the UI and clearing every pending handler message. A broadcast receiver watches
 * session state and, when this cid reports CONNECTED, stops the sound and returns to the main
 * screen; the countdown reaching zero stops the sound and shows a failure toast.
 */
package com.torralia.viewer.cameralist.ipcSound;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.constant.RvsSessionState;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.login.UserInfo;
import com.torralia.viewer.utils.NetWorkUtil;
import com.torralia.viewer.utils.SdkLog;
import com.torralia.viewer.video.BaseActivity;

public class WiFiSettingForSoundAndBroadcast extends BaseActivity {

    ImageView send_img;
    String wifiname, wifipwd;
    PlayThread playThread;
    String content;
    LinearLayout back_linlayout;
    Long soundTime;
    private Button click_msg;
    private LinearLayout bottom_layout;
    /**
     * Seconds left in the broadcast window, shared by the countdown on handler and the progress
     * updates on mTimeHandler; reset to 120 whenever a broadcast starts or stops.
     */
    int count = 120;
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            super.handleMessage(msg);
            switch (msg.what) {
                // Posted by PlayThread when a clip ends or fails. The old thread is told to stop
                // before a new one replays the same content, which keeps the loop going until
                // stopSound() removes this message from the queue.
                case 100:
                    if (playThread != null) {
                        playThread.desory();
                        playThread.interrupt();
                        playThread = null;
                    }
                    playThread = new PlayThread(
                            WiFiSettingForSoundAndBroadcast.this, content,
                            handler);
                    send_img.setClickable(false);
                    send_img.setImageResource(R.drawable.send_sound_pressed);
                    break;
                // Ticks once a second: each tick shows the remaining seconds and schedules the
                // next, e.g. count 120 becomes 119 and displays '119s'. When it reaches 0, the
                // broadcast is stopped and the failure toast is shown instead of another tick.
                case MSG_COUNTDOWN: {
                    count--;
                    if (count > 0) {
                        mNewTips.setVisibility(View.VISIBLE);
                        mCountDown_txt.setVisibility(View.VISIBLE);
                        mCountDown_txt.setText(count + "s");
                        handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1_000);
                    } else {
                        stopSound();
                        Toast.makeText(WiFiSettingForSoundAndBroadcast.this,
                                R.string.wifi_connect_failer, Toast.LENGTH_SHORT).show();
                    }
                }
                default:
                    break;
            }
        }

    };

    String cid;
    String username, password;

    private ProgressDialog mWaitingDialog;
    private UserInfo mUserInfo;
    ProgressBar setting_progress;
    /**
     * Registered in getIntentStr() and unregistered in onDestroy(); only intents whose cid extra
     * equals this screen's cid are acted on.
     */
    private final BroadcastReceiver broadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The online state is only logged; success is decided by the session-state branch
            // below.
            if (action.equals("torralia.viewer.ser_online_state")) {
                Log.i("SoundRev", "CONNECTIVITY_SER_ONLINE_STATE:" + intent.getStringExtra("cid") + "--online:" + intent.getBooleanExtra("online", false));
                if (intent.getStringExtra("cid").equals(cid)) {
                    if (intent.getBooleanExtra("online", false)) {
                        Log.i("SoundRev", "CONNECTIVITY_SER_ONLINE_STATE online");
                    }
                }
            } else if (action.equals("torralia.viewer.session_state")) {
                SdkLog.Logger("WiFiSettingForSoundAndBroadcast", "CONNECTIVITY_SESSION_STATE:" + intent.getStringExtra("cid") + "--current cid:" + cid);
                if (intent.getStringExtra("cid").equals(cid)) {
                    // CONNECTED ends the setup: if the waiting dialog is up it is dismissed,
                    // otherwise the sound is stopped, and either way the screen returns to the
                    // main activity.
                    if (intent.getIntExtra("connected", 0) == RvsSessionState.CONNECTED.intValue()) {
                        if (waitSuccessDialog != null && waitSuccessDialog.isShowing()) {
                            SdkLog.Logger("WiFiSettingForSoundAndBroadcast", "CONNECTIVITY_SESSION_STATE:1");
                            waitSuccessDialog.dismiss();
                            backToMainActivity();
                        } else {
                            SdkLog.Logger("WiFiSettingForSoundAndBroadcast", "CONNECTIVITY_SESSION_STATE:2");
                            stopSound();
                            backToMainActivity();
                        }
                    }
                }
            }
        }
    };

    /**
     * Handles result codes for adding the device, each first closing the waiting dialog if shown:
     * 2001 and 2002 offer a retry dialog, 2003 shows a warning and returns to the main screen, and
     * 2004 shows a toast and stays.
     */
    Handler addhandler = new Handler() {
        public void handleMessage(android.os.Message msg) {

            switch (msg.what) {
                case 2001:
                case 2002:
                    if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                        mWaitingDialog.dismiss();
                    }
                    openDialogMessages();
                    break;
                case 2003:
                    if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                        mWaitingDialog.dismiss();
                    }
                    showToast(R.string.warnning_cid_already_exist);
                    backToMainActivity();
                    break;

                case 2004:
                    if (mWaitingDialog != null && mWaitingDialog.isShowing()) {
                        mWaitingDialog.dismiss();
                    }
                    Toast.makeText(WiFiSettingForSoundAndBroadcast.this, R.string.warnning_add_failed_by_otheraccount_binded, Toast.LENGTH_SHORT).show();
                    break;
            }
        }

    };
    /**
     * Set by requestStr() once the user accepts the retry dialog.
     */
    boolean isAdd = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        // Marks the helper as being in a watch activity for this screen's lifetime; onDestroy()
        // clears the flag again.
        MyViewerHelper.getInstance(null).setInWatchActivity(true);
        setContentView(R.layout.wifisettingforsoundandbroadcast);
        customTitleBar(R.layout.athome_camera_title_bar_with_button, R.string.app_name, R.string.back_nav_item, 0, 2);
        send_img = (ImageView) findViewById(R.id.send_img);
        click_msg = (Button) findViewById(R.id.click_msg);
        click_msg.setOnClickListener(this);
        findViewById(R.id.next).setOnClickListener(this);
        wifiname = getIntent().getStringExtra("wifiname");
        wifipwd = getIntent().getStringExtra("wifipwd");

        TextView tips = (TextView) findViewById(R.id.tips);
        tips.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tips.getPaint().setAntiAlias(true);
        bottom_layout = (LinearLayout) findViewById(R.id.bottom_layout);
        bottom_layout.setVisibility(View.GONE);
        back_linlayout = (LinearLayout) findViewById(R.id.back_linlayout);

        // The cancel button on this dialog returns to the main activity; onDestroy() drops the
        // builder along with waitSuccessDialog.
        waitAlertDialogBuilder = new AlertDialog.Builder(WiFiSettingForSoundAndBroadcast.this).setTitle(R.string.tips_title)
                .setMessage(R.string.wifiSetting_wait_message)
                .setCancelable(false).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        WiFiSettingForSoundAndBroadcast.this.backToMainActivity();
                    }
                });
        setting_progress = (ProgressBar) findViewById(R.id.setting_progress);
        back_linlayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showExitDlg();
            }
        });
        // Progress runs from 0 to 120, matching count's starting value, so mTimeHandler can show
        // elapsed seconds as 120 - count.
        setting_progress.setMax(count);
        setting_progress.setVisibility(View.GONE);
        isExit = false;
        mNewTips = (TextView) findViewById(R.id.new_tips);
        mCountDown_txt = (TextView) findViewById(R.id.countdown_txt);
        mNewTips.setVisibility(View.GONE);
        mCountDown_txt.setVisibility(View.GONE);
        // Registers the session receiver, reads the device identity, connects to it when
        // credentials are given, and warns when not on Wi-Fi.
        getIntentStr();

        mUserInfo = UserInfo.getUserInfo(this);
    }

    private void getIntentStr() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("torralia.viewer.ser_online_state");
        filter.addAction("torralia.viewer.session_state");
        // Priority 1000 places this receiver ahead of lower-priority receivers for ordered
        // broadcasts of these actions.
        filter.setPriority(1000);
        registerReceiver(broadReceiver, filter);

        Bundle bundle = getIntent().getExtras();
        cid = bundle.getString("cid");
        username = bundle.getString("username");
        password = bundle.getString("password");
        // A connection is only attempted when both credentials are non-empty; cid must parse as a
        // long, or Long.valueOf throws.
        if (username != null && !username.isEmpty() && password != null
                && !password.isEmpty()) {
            Viewer.getViewer().connectStreamer(Long.valueOf(cid), username,
                    password);
        }
        // 1 is the Wi-Fi network type
        if (NetWorkUtil.getNetType(this) != 1) {
            openDialogMessage(R.string.alert_title, R.string.warnning_try_after_wifi_connect,
                    false);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.next:
                // Forwards all original extras, including cid and credentials, to the waiting
                // screen.
                startActivity(new Intent(this, WiFiSettingToWait.class).putExtras(getIntent().getExtras()));
                break;
            case R.id.click_msg:
                // click_msg toggles: a second press while broadcasting stops the sound instead of
                // starting another thread.
                if (isSendBroadcase) {
                    stopSound();
                } else {
                    if (!getIntent().getBooleanExtra("no_pwd", false)) {
                        content = "S" + wifiname + "\n" + wifipwd;
                    } else {
                        content = "S" + wifiname + "\n" + "\r";
                    }
                    if (!isSendBroadcase) {
                        // count is reset whenever a new broadcast starts, so every countdown
                        // begins at 120.
                        isSendBroadcase = true;
                        count = 120;
                    }
                    playThread = new PlayThread(WiFiSettingForSoundAndBroadcast.this,content,handler);
                    send_img.setClickable(false);
                    send_img.setImageResource(R.drawable.send_sound_pressed);
                    click_msg.setText(R.string.has_click_send_broadcast_sound);
                    click_msg.setBackgroundResource(R.drawable.gray_btn_selector);
                    mNewTips.setVisibility(View.VISIBLE);
                    mCountDown_txt.setVisibility(View.VISIBLE);
                    mCountDown_txt.setText(count + "s");
                    // The first tick is posted here; from then on each MSG_COUNTDOWN reposts the
                    // next until stopSound() clears the queue.
                    handler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1_000);
                }

                break;
            default:
                break;
        }
    }

    /**
     * May run when nothing is playing (pause, countdown end, connection), in which case it only
     * resets the UI. desory() sets the stop flag and interrupt() wakes the thread from its 500 ms
     * sleep so it releases its track promptly.
     */
    private void stopSound() {
        if (isSendBroadcase) {
            isSendBroadcase = false;
        }
        if (playThread != null) {
            playThread.desory();
            playThread.interrupt();
            playThread = null;
        }
        send_img.setClickable(true);
        send_img.setImageResource(R.drawable.send_sound);
        click_msg.setText(R.string.click_send_broadcast_sound);
        click_msg.setBackgroundResource(R.drawable.red_btn_selector);
        count = 120;
        mNewTips.setVisibility(View.GONE);
        mCountDown_txt.setVisibility(View.GONE);
        // Clears every pending message on handler, both queued replays (100) and the next
        // countdown tick, so neither restarts after the stop.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops the sound and countdown; the user must press click_msg again on
        // return.
        stopSound();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MyViewerHelper.getInstance(null).setInWatchActivity(false);
        if (isSendBroadcase) {

        }
        // Stops any thread still running, and the receiver registered in getIntentStr() is
        // unregistered below to match.
        if (playThread != null) {
            playThread.desory();
            playThread.interrupt();
            playThread = null;
        }
        waitSuccessDialog = null;
        waitAlertDialogBuilder = null;
        unregisterReceiver(broadReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void setCid(String str) {

    }

    /**
     * Counts the same 120 seconds as the countdown but drives setting_progress, e.g. count 90
     * shows progress 30. It returns early once isDestory is set and stops rescheduling when count
     * hits 0.
     */
    Handler mTimeHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (isDestory)
                return;
            if (msg.what == 0) {
                count--;
                if (count == 0) {
                    isSendBroadcase = false;
                    Toast.makeText(WiFiSettingForSoundAndBroadcast.this,
                            R.string.wifi_settting_fail_warn, Toast.LENGTH_LONG)
                            .show();
                } else {
                    setting_progress.setProgress(120 - count);
                    mTimeHandler.sendEmptyMessageDelayed(0, 1_000);
                }
            }
        }
    };

    boolean isSendBroadcase = false;
    /**
     * A message code distinct from 100, so countdown ticks and replay signals can share one
     * handler.
     */
    private static final int MSG_COUNTDOWN = 0x383;
    private TextView mNewTips;
    private TextView mCountDown_txt;

    /**
     * Stops the broadcast before showing the success dialog, whose OK button returns to the main
     * activity.
     */
    private void requestStr() {
        isAdd = true;
        stopSound();
        openDialogMessagesTosetName();

    }

    /**
     * The dialog is created on the first call and reused afterwards; the user can cancel it.
     */
    private void showWaitDialog() {
        if (mWaitingDialog == null) {
            mWaitingDialog = new ProgressDialog(this);
            mWaitingDialog.setMessage(getString(R.string.waiting));
            mWaitingDialog.setIndeterminate(true);
            mWaitingDialog.setCancelable(true);
        }
        mWaitingDialog.show();
    }

    private AlertDialog waitSuccessDialog = null;
    private AlertDialog.Builder waitAlertDialogBuilder = null;

    private void openDialogMessagesTosetName() {

        AlertDialog.Builder builder = new AlertDialog.Builder(
                WiFiSettingForSoundAndBroadcast.this);
        builder.setTitle(R.string.tips_title);
        builder.setMessage(R.string.wifi_settting_sucess_warn);
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.ok_btn,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        builder.create().dismiss();
                        backToMainActivity();
                    }
                });
        builder.show();
    }

    private void openDialogMessages() {
        // Skips the dialog when the activity is finishing or destroyed, since a dialog cannot be
        // attached to a window that is going away.
        if (isFinishing() || isDestroyed()) return;
        AlertDialog.Builder builder = new AlertDialog.Builder(
                WiFiSettingForSoundAndBroadcast.this);
        builder.setTitle(R.string.alert_title);
        builder.setMessage(R.string.add_cid_fail_when_set_wifi_with_audio);
        builder.setCancelable(false);
        builder.setNeutralButton(R.string.cancel_btn,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        builder.create().dismiss();
                    }
                });
        // OK goes through requestStr(), which stops the sound and shows the success dialog; the
        // cancel button leaves the screen as it is.
        builder.setPositiveButton(R.string.ok_btn,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        builder.create().dismiss();
                        requestStr();
                    }
                });
        builder.show();
    }

    private Dialog mExitDialog;

    /**
     * Back and the title's back area both come here: with a broadcast running, the user must
     * confirm before finish(), otherwise the screen closes at once.
     */
    private void showExitDlg() {
        // Once built, this dialog is reused on later back presses while a broadcast is still
        // running.
        if (mExitDialog != null && isSendBroadcase) {
            mExitDialog.show();
        } else {
            if (isSendBroadcase) {
                mExitDialog = new AlertDialog.Builder(this)
                        .setTitle(
                                R.string.not_complete_broadcast_sound)
                        .setPositiveButton(R.string.confirm,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        // finish() leads to onPause(), which stops the sound and
                                        // countdown.
                                        finish();
                                    }

                                })
                        .setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        dialog.dismiss();
                                    }
                                }).create();
                mExitDialog.show();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Replaces the default back behaviour so an active broadcast is not dropped without
        // confirmation.
        showExitDlg();
    }
}
