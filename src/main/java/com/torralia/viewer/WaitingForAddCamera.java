/*
 * Keeps the user on a waiting screen while a camera identified by a cid is added and then comes
 * online, allowing 120 seconds before a timeout panel appears. The cid comes either from the
 * launching intent or from the saved MyViewerHelper.mSsids value, read once the phone is on a
 * Wi-Fi whose name lacks the AP prefix; addCid removes any stored entry first and then asks
 * CidOperationHandler to add it. Results arrive as messages to handler, which schedules 10-second
 * retries on the timers, while broadReceiver waits for the session-state broadcast that reports
 * this cid connected and then returns to MainActivity. Each of the three Timers is set to null
 * when cancelled, and the retry paths check for null first, so results arriving after success,
 * timeout or destroy schedule nothing.
 */
package com.torralia.viewer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.taltavik.rvs.internal.RvsLog;
import com.taltavik.rvs.viewer.constant.RvsSessionState;
import com.torralia.viewer.cameralist.ipcSound.WiFiSettingToPwd;
import com.torralia.viewer.db.CameraInfo;
import com.torralia.viewer.sdkhelp.CidOperationHandler;
import com.torralia.viewer.utils.CommonUtil;
import com.torralia.viewer.utils.NetWorkUtil;
import com.torralia.viewer.video.BaseActivity;

import java.util.Timer;
import java.util.TimerTask;

public class WaitingForAddCamera extends BaseActivity {
    /**
     * Countdown length in one-second ticks: the display starts at 120 and reaches 0 after 120
     * ticks, about two minutes.
     */
    private static final int COUNTDOWN = 120;

    /**
     * Drives CountdownThread once per second; it is cancelled and nulled on a connected broadcast,
     * at zero, or in onDestroy.
     */
    Timer timer_countdown = new Timer();
    /**
     * Built in onCreate with handler as its target, so add and remove results come back there as
     * messages.
     */
    CidOperationHandler cidOperationHandler;
    private MyViewerHelper mMyViewerHelper;
    private AlertDialog mExitDialog;
    /**
     * Holds the 10-second TimerThread loop started after a successful add; that loop only writes
     * debug text until the timer is cancelled.
     */
    Timer timer = new Timer();
    /**
     * Runs TimerThread_AddTimeout 10 seconds after a failed, timed-out or invalid add; null means
     * retrying has ended.
     */
    Timer timer_for_add_timeout = new Timer(); // timer for add timeout

    /**
     * Makes only these two assignments and does not call the superclass version.
     */
    @Override
    protected void setCid(String cid) {
        mBaseCid = cid;
        isShowConnect = false;
    }

    /**
     * Bound to the main looper so TimerTask threads can hand view updates and addCid calls to the
     * main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Set true only in addCid's add branch and never reset afterwards, so after the first add
     * request any later connected broadcast for mCid is accepted.
     */
    private boolean isWaitingBroadcast = false;
    private String mCid = "";
    private TextView mCountDownText;
    private TextView text_debug_tip;
    /**
     * Seconds left; changed only by CountdownThread's runnable on the main thread.
     */
    int mCountDown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waiting_for_add_camera_view);
        this.isShowNetWorkDialog = false;
        customTitleBar(R.layout.title_bar_remote_cloud,
                getString(R.string.manual_add_cid_controller_title),
                R.string.back_nav_item, R.string.sdcard_video, 2);

        // CidOperationHandler 主要用于添加设备，处理添加设备过程中的结果消息。
        cidOperationHandler = new CidOperationHandler(handler, this, "CameraAddCID");
        isWaitingBroadcast = false; // 开始添加 cid 之前不处理会话状态广播
        // Registered before any add request so a session-state broadcast sent soon after the add
        // is not missed; onDestroy unregisters it.
        registerReceiver();

        text_debug_tip = (TextView) findViewById(R.id.text_debug_tip);
        text_debug_tip.setText(text_debug_tip.getText() + "waiting for phone network available...\n");

        // A null or empty extra skips the immediate add, leaving addSsid as the only source of a
        // cid.
        mCid = getIntent().getStringExtra("cid");
        if (isGetCid()) {
            text_debug_tip.setText(text_debug_tip.getText() + "[onCreate] cid got from intent, adding..." + mCid + "\n");
            addCid(mCid);
        }

        mMyViewerHelper = MyViewerHelper.getInstance(getApplicationContext());

        /**
         * 长按 显示调试信息。
         */
        RelativeLayout layout = (RelativeLayout)findViewById(R.id.countDownLayout);
        layout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                text_debug_tip.setVisibility(View.VISIBLE);
                // Returning false leaves the long press unconsumed.
                return false;
            }
        });
        //
        // 倒计时动画，加载gif 图 COUNTDOWN  时间倒计时
        //
        Glide.with(this)
                .load(R.drawable.count_down)
                .asGif()
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .into((ImageView) findViewById(R.id.countDownImage));

        /**
         * 重新配置网络，跳转到设置模块
         */
        Button reconfigureButton = (Button)findViewById(R.id.reconfigureButton);
        reconfigureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing here lets onDestroy cancel the timers and drop the receiver, so the
                // pending add is abandoned.
                CommonUtil.StartToSettings(WaitingForAddCamera.this);
                WaitingForAddCamera.this.finish();
            }
        });

        /**
         * 跳转到智能配置页，从超时界面到语音配网。
         */
        Button toSoundButton = (Button)findViewById(R.id.toSoundButton);
        toSoundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Not Wifi
                if (NetWorkUtil.getNetType(WaitingForAddCamera.this) != ConnectivityManager.TYPE_WIFI) {
                    // Voice setup needs Wi-Fi: on any other connection type the user only sees an
                    // alert and stays on this screen.
                    openDialogMessage(R.string.alert_title, WaitingForAddCamera.this.getResources().getString(R.string.warnning_try_after_wifi_connect));
                } else {
                    Intent intent = new Intent();
                    intent.setClass(WaitingForAddCamera.this, WiFiSettingToPwd.class);
                    intent.putExtra("add_smart_exit_flag", true);
                    intent.putExtra("cid", "");
                    intent.putExtra("username", "");
                    intent.putExtra("password", "");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    WaitingForAddCamera.this.finish();
                }
            }
        });

        mCountDown = COUNTDOWN;
        mCountDownText = (TextView)findViewById(R.id.countDownText);
        // Shows 120 at once; the first tick, one second later, shows 119.
        mCountDownText.setText(Integer.toString(mCountDown));
        // 更新UI 倒计时。
        timer_countdown.schedule(new CountdownThread(), 1000, 1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Same test as the connectivity branch of broadReceiver, so a saved SSID is also checked
        // each time the screen resumes, not only on a network change.
        int networkType = NetWorkUtil.netWorkIsAvailable(this);
        if (networkType != 0&&!"".equals(MyViewerHelper.mSsids)) {
            addSsid();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timers are nulled, not just cancelled, so any handler message still queued finds
        // null and schedules no retry; posts pending on mHandler are dropped as well.
        unregisterReceiver(broadReceiver);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (timer_for_add_timeout != null) {
            timer_for_add_timeout.cancel();
            timer_for_add_timeout = null;
        }
        if (timer_countdown != null) {
            timer_countdown.cancel();
            timer_countdown = null;
        }
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and only opens the exit dialog; the screen closes only if the user
        // confirms.
        boolean result = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showExitDlg();
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Only the title bar's back area is handled here.
        switch (v.getId()) {
            case R.id.back_linlayout:
                showExitDlg();
                break;
        }
    }

    /**
     * The dialog is built on the first call and reused afterwards; confirm returns to the camera
     * list and cancel just dismisses it.
     */
    public void showExitDlg() {
        if (mExitDialog != null) {
            mExitDialog.show();
            return;
        }
        mExitDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.tips_title)
                .setMessage(R.string.wait_for_add_camera_title)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                WaitingForAddCamera.this.backToCameraListFragment();
                            }
                        })
                .setNegativeButton(R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }
                ).create();
        mExitDialog.show();
    }

    //
    // 注册监听2个broadcast
    //
    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("torralia.viewer.session_state");
        // One receiver serves both the system connectivity action and the app's session-state
        // action.
        filter.setPriority(1000);
        registerReceiver(broadReceiver, filter);
    }

    //
    // 返回摄像头界面: 1)主动点返回, 2)自动添加成功后返回
    //
    private void backToCameraListFragment () {
        Intent intent = new Intent();
        /** MainActivity 显示的对应的 Fragment */
        intent.putExtra("jump_to_main_page", 0);
        intent.setClass(WaitingForAddCamera.this, MainActivity.class);
        // Together these flags bring the existing MainActivity back instead of stacking a new one,
        // and this screen then finishes.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }

    //
    // 添加Cid
    //
    private void addCid(String ssids) {
        // mCid is overwritten first so the connected check and the removal-result cases all refer
        // to this cid. The string must parse as a long, or Long.valueOf throws
        // NumberFormatException.
        mCid = ssids;
        CameraInfo info = MyViewerHelper.getInstance(this).getCameraInfo(
                Long.valueOf(ssids));

        // When an entry already exists it is removed first; the case logging EDIT_SUCCESS calls
        // addCid again, which adds the cid if getCameraInfo now returns null, and the EDIT_FAIL
        // case retries the removal.
        if (info != null) {
            text_debug_tip.setText(text_debug_tip.getText() + "[addCid] firstly removing... \n ");
            cidOperationHandler.removeCid(String.valueOf(info.getCid()));
        } else {
            text_debug_tip.setText(text_debug_tip.getText() + "[addCid] add cid " + ssids + "\n");
            // Set before the request so the connected broadcast for this cid is accepted.
            isWaitingBroadcast = true;
            cidOperationHandler.addCid(ssids, "admin", "123");
        }
    }

    private boolean isGetCid() {
        // Checks only for null or empty; no format check is done here.
        return mCid != null && mCid.isEmpty() == false;
    }

    private final BroadcastReceiver broadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                int networkType = NetWorkUtil.netWorkIsAvailable(context);
                if (networkType != 0&&!"".equals(MyViewerHelper.mSsids)) {
                    addSsid();
                }
            } else if(intent.getAction().equals("torralia.viewer.session_state")) {
                // The wait ends only when an add has been requested, the cid equals mCid exactly
                // and the connected extra equals RvsSessionState.CONNECTED; a missing extra reads
                // as 0, and broadcasts for other cids are ignored.
                String cid = intent.getStringExtra("cid");
                RvsLog.d(WaitingForAddCamera.class, " WaitingForAddCamera broadReceiver CONNECTIVITY_SESSION_STATE --- cid = " + cid + " --- isWaitingBroadcast = " + isWaitingBroadcast);

                // 添加设备
                if (isWaitingBroadcast && isGetCid() && mCid.equals(cid)
                        && intent.getIntExtra("connected", 0) == RvsSessionState.CONNECTED.intValue()) {

                    // All three timers stop before leaving so no retry or countdown tick calls
                    // addCid or touches the views afterwards.
                    if (timer != null){
                        timer.cancel();
                        timer = null;
                    }

                    if (timer_for_add_timeout != null){
                        timer_for_add_timeout.cancel();
                        timer_for_add_timeout = null;
                    }

                    if (timer_countdown != null){
                        timer_countdown.cancel();
                        timer_countdown = null;
                    }

                    backToCameraListFragment();
                }
            }
        }
    };


    /**
     * No looper is passed, so it binds to the thread that creates the activity, the main thread,
     * and every CidOperationHandler result is handled there.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // Per the log labels, add failure and invalid cid retry the same cid after 10 s.
                case 2001:
                case 2005:
                    text_debug_tip.setText(text_debug_tip.getText() + "[ADD_CID_FAIL || CID_INVALID] try to add cid again...\n");
                    // The null check turns a late failure into a no-op once success, the countdown
                    // or onDestroy has cancelled this timer.
                    if (timer_for_add_timeout != null){
                        timer_for_add_timeout.schedule(new TimerThread_AddTimeout(), 10000);
                    }
                    break;
                case 2000:
                    text_debug_tip.setText(text_debug_tip.getText() + "[ADD_CID_SUCCESS] waiting for cid online...\n");
                    if (timer != null){
                        // Starts the TimerThread loop; leaving the screen is left to broadReceiver
                        // when the session reports connected.
                        timer.schedule(new TimerThread(), 10000);
                    }
                    break;
                case 3000:// 更新成功
                    text_debug_tip.setText(text_debug_tip.getText() + "[EDIT_SUCCESS] cid removed.\n");
                    addCid(mCid);// 添加视频源
                    break;
                case 3001:// 更新失败
                    text_debug_tip.setText(text_debug_tip.getText() + "[EDIT_FAIL] cid remove failed. try to remove again...\n");
                    // 重新删除 cid
                    CameraInfo info = MyViewerHelper.getInstance(WaitingForAddCamera.this).getCameraInfo(
                            Long.valueOf(mCid));
                    Log.i("CameraAddCID","delete failed!");
                    // Retries the removal at once; if the entry can no longer be found, nothing
                    // further starts from this case.
                    if (info != null) {
                        cidOperationHandler.removeCid(String.valueOf(info.getCid()));
                    }
                    break;

                case 2006:
                    text_debug_tip.setText(text_debug_tip.getText() + "[ADD_CID_TIMEOUT] will try to add again after 10s...\n");
                    // The same 10-second retry as the failure cases, again skipped once the timer
                    // is gone.
                    if (timer_for_add_timeout != null){
                        timer_for_add_timeout.schedule(new TimerThread_AddTimeout(), 10000);
                   }
                    break;

                case 2002:
                case 2003:
                case 2004:
                    text_debug_tip.setText(text_debug_tip.getText() + "[Exception] quitting...\n");
                    // Pauses one second on this thread, then returns to the camera list without
                    // retrying.
                    SystemClock.sleep(1000);
                    backToCameraListFragment();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Runs on the Timer's own thread, so the debug line is posted to the main thread. A TimerTask
     * cannot be scheduled twice, so each 10-second repeat schedules a new instance.
     */
    public class TimerThread extends TimerTask{
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    text_debug_tip.setText(text_debug_tip.getText() + "[Timer] waiting for cid online... \n");
                }
            });

            // The field is read once into t because the main thread may null it between check and
            // use; a cancel landing in between makes schedule throw IllegalStateException, which
            // ends the loop.
            Timer t = timer;
            if (t != null){
                try {
                    t.schedule(new TimerThread(), 10000);
                } catch (IllegalStateException e) {
                    // The timer was cancelled meanwhile; nothing more to schedule.
                }
            }
        }
    }

    /**
     * Posts the retry to the main thread because addCid writes to views; it runs once per
     * scheduled failure and never reschedules itself.
     */
    public class TimerThread_AddTimeout extends TimerTask{
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    text_debug_tip.setText(text_debug_tip.getText() + "try to add cid again....\n");
                    addCid(mCid);
                }
            });
        }
    }

    public class CountdownThread extends TimerTask {
        @Override
        public void run() {
            // The decrement and the text update run on the main thread, so mCountDown is only
            // touched there.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCountDown--;
                    mCountDownText.setText(Integer.toString(mCountDown));
                    // After the 120th tick all timers stop, this one included, and the waiting
                    // text gives way to TimeoutLayout; the receiver stays registered, so a later
                    // connected broadcast for mCid still returns to the camera list.
                    if (mCountDown <= 0) {
                        //定时器结束
                        if (timer != null) {
                            timer.cancel();
                            timer = null;
                        }

                        if (timer_for_add_timeout != null) {
                            timer_for_add_timeout.cancel();
                            timer_for_add_timeout = null;
                        }

                        if (timer_countdown != null) {
                            timer_countdown.cancel();
                            timer_countdown = null;
                        }

                        findViewById(R.id.connecting_text).setVisibility(View.GONE);
                        findViewById(R.id.TimeoutLayout).setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * 手机连上非设备热点的 WiFi 后，从保存的 SSID 中取出 cid 并添加。
     */
    private void addSsid() {
        WifiManager wifiManager = (WifiManager) this.getApplicationContext().getSystemService(WIFI_SERVICE);
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi_connect = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        // Double quotes around the SSID are removed before the prefix test.
        String ssid = wifiInfo.getSSID().replace("\"",""); // ssid
        // Continues only on a connected Wi-Fi whose name does not start with the AP prefix;
        // otherwise mSsids is kept for the next network change or resume.
        if (wifi_connect.isConnected() && !ssid.startsWith(
                MyViewerHelper.getInstance(this.getApplicationContext()).getApNamePrefix())) {
            text_debug_tip.setText(text_debug_tip.getText() + "[broadReceiver] phone network available.\n");
            String cid = CommonUtil.getCidFromSsid(MyViewerHelper.mSsids); // 把SSID前缀的字符串 routerCid  转为 cid
            // Cleared before the check so the saved value is used once even if onResume and the
            // broadcast both call this; a result of "-1" adds nothing, yet the value is still
            // consumed.
            MyViewerHelper.mSsids = "";
            if (!"-1".equals(cid)) {
                text_debug_tip.setText(text_debug_tip.getText() + "[addSSid] add cid " + cid + "\n");
                addCid(cid);
            }
        }
    }

}
