/*
 * Shows the live video of one camera and the controls around it: sound, recording, snapshots,
 * quality, flip, hold-to-talk, four PTZ preset slots, light mode and network statistics. onCreate
 * reads the camera id and credentials from the intent, builds the portrait (v_) and landscape (h_)
 * controls, registers a broadcast receiver and starts a one-second statistics thread and a
 * 30-second play timeout. onStart calls startLink to build the GL media view and open video, and
 * onStop calls stopLink to tear it down again, so the video view is rebuilt on every return to the
 * foreground. Requests to the camera are JSON strings sent through the viewer's Command object
 * with this activity as the receive callback. Replies arrive in onReceiveCustomData, which parses
 * them and posts UI updates to mHandler; the preset flags, lightMode, quality and is433Req fields
 * are the state those replies and the button handlers share.
 */
package com.torralia.viewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltavik.rvs.viewer.Command;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.CustomDataRecvCallback;
import com.taltavik.rvs.viewer.constant.RvsSessionState;
import com.taltavik.rvs.viewer.ui.AbstractMediaView;
import com.taltavik.rvs.viewer.ui.GLMediaView;
import com.taltavik.rvs.viewer.ui.GLMediaViewEx;
import com.umeng.analytics.MobclickAgent;
import com.torralia.viewer.bean.PresetGetBean;
import com.torralia.viewer.cameralist.CidMainSettingActivity;
import com.torralia.viewer.cameralist.ui.RecyclingImageView;
import com.torralia.viewer.db.AlbumDbHelper;
import com.torralia.viewer.http.JsonSerializer;
import com.torralia.viewer.setting.ipc.IPCameraChangePassword;
import com.torralia.viewer.smart.fragment.SmartModeFragment;
import com.torralia.viewer.smart.fragment.VoiceFragment;
import com.torralia.viewer.utils.CommUtil;
import com.torralia.viewer.utils.CommonUtil;
import com.torralia.viewer.utils.Constants;
import com.torralia.viewer.utils.FileUtils;
import com.torralia.viewer.utils.ImageDownloader2;
import com.torralia.viewer.utils.NetWorkUtil;
import com.torralia.viewer.utils.PrefUtils;
import com.torralia.viewer.utils.TimeTask.ITimeoutCallback;
import com.torralia.viewer.utils.TimeTask.TimeoutTaskStrong2;
import com.torralia.viewer.utils.ZYDateUtils;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 * A single instance is the click, touch and custom-data listener for every control, so onClick and
 * onTouch tell buttons apart only by view id, and onReceiveCustomData tells replies apart only by
 * message name and request id.
 */
public class WatchActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, CustomDataRecvCallback {

    /**
     * Duration in milliseconds of the landscape slide animations run by animationX and animationY.
     */
    private final static long ANIM_DURATION_TOOLBAR = 300;

    /**
     * Camera id from the "cid" extra, defaulting to 0. It is the target of every sendCustomData
     * call and the prefix of per-camera preference keys; for example, id 12345 gives the sound key
     * "12345sound".
     */
    private long mCid;

    /**
     * Starts equal to mCid; in AP mode onCreate replaces it with the id parsed from the ssid,
     * after the 433 capability check has already read it.
     */
    private long cid433;
    /**
     * Credentials from the intent extras, defaulting to the empty string, so
     * checkUsernameAndPassword never receives null from onCreate.
     */
    private String userName;
    private String passWord;
    private String mCamName;
    /**
     * True once the camera answers get433CapRsp with result "1". initViewPagerData reads it to
     * decide whether the smart-mode page is added, so a reply arriving after the pager is built
     * only takes effect at the next startLink.
     */
    private boolean is433Req;

    /**
     * Read with getStringExtra and no default, so it is null when the extra is missing.
     */
    private String mPasswd;

    private Toolbar mToolbar;

    private FrameLayout mContainerView;

    /**
     * Overlay over the controls while a link is in progress; it is a click target with no branch
     * in onClick, so taps on it are swallowed.
     */
    private View mDisableView;

    /**
     * Recreated by initGLMedia on each startLink and set to null by stopLink, so any use outside a
     * started link must expect null.
     */
    private GLMediaView mGLMediaView;

    private ProgressBar mProgressBar;

    /**
     * Placeholder image over the video while linking, showing the cached snapshot or the default
     * drawable.
     */
    private ImageView defaultImageView;

    /**
     * Transparent full-size view stacked on top of the video by addScreen; it exists to close the
     * light-mode popup on touch.
     */
    private TextView mScreenView;

    /**
     * Both directories are created on external storage in initPortView; record and capture build
     * file names under them.
     */
    private String mRecordVideoPath;

    private String mCaptureImgPath;

    /**
     * Exit and link-failure dialogs are built once and re-shown on later calls instead of being
     * rebuilt.
     */
    private Dialog mExitDialog;

    private Dialog mLinkFailDlg;

    private TextView mTitle;
    private TextView mNetworkText;
    /**
     * Shows the viewer count from WatchNumRsp; it becomes visible only when such a reply carries a
     * non-empty result.
     */
    private TextView mAvsNumText;
    /**
     * Posts MSG_NET every second until onDestroy sets mbStop.
     */
    private NetWorkStateThread mNetworkstateThread;
    /**
     * Each action has a portrait view prefixed v_ and a landscape view prefixed h_; handlers
     * update both so the icons agree after rotation.
     */
    private ImageView v_lightBtn, h_lightBtn, v_record, h_record, v_sound, h_sound, v_talk, h_talk, v_capture, h_capture, v_vga, h_vga;
    private ImageView v_flip, h_flip, v_fullscreen, v_setting, h_setting, v_1, v_2, v_3, v_4, h_1, h_2, h_3, h_4;
    private ImageView v_wifi_get, v_wifi_set, v_session_num;
    /**
     * isClickFlip is true while a flip is in flight; flipSeq counts flips so the 8-second fallback
     * in flip only resets the flip that scheduled it.
     */
    private boolean isClickFlip;
    private int flipSeq;

    /**
     * Pager under the video holding the voice page and, when the camera supports it, the
     * smart-mode page; watch_v_ctrl_zone_1 is shown only while page 0 is selected.
     */
    private ViewPager view_pager;
    private RelativeLayout rl_container;
    private CircleIndicator indicator;
    private FrameLayout watch_v_ctrl_zone_1;

    /**
     * Written by setGLMediaState from the stored preference and by sound(); only these assignments
     * touch it.
     */
    private boolean mHasOpenSound;
    // avs type, default is IPC
    private int avsType = Constants.SER_TYPE_IPC_LINUX;
    /**
     * 0 means the low-quality (VGA) stream and any other value high quality; it starts from the
     * helper's stored initial quality for this camera.
     */
    public int quality = 0;

    /**
     * Filled by the background thread in onCreate and applied by whichever runs second, that
     * thread's posted runnable or initGLMedia.
     */
    private Bitmap defaultBm = null;
    /**
     * Play timeout: started by startLink, cancelled on link success, failure or stopLink,
     * destroyed in onDestroy.
     */
    private TimeoutTaskStrong2 mTask;
    private Dialog mTimeoutDialog;

    /**
     * Landscape zones that landscapeViewAnimate slides off and back on screen.
     */
    private LinearLayout mVBottomZone;
    private View h_ctrl_container;
    private View h_back_zone;
    private View h_num_zone;
    private View h_ctrl_zone;

    /**
     * Edit mode toggled by presetChange: while true, preset buttons add or delete their slot
     * instead of moving the camera to it.
     */
    private boolean mStartSetPreset = false;
    /**
     * Whether slot N is stored on the camera; set from the PresetListRsp bit mask and from
     * successful add and delete replies, and it chooses between go, add and delete in presetN.
     */
    private boolean mHasSetPreset1 = false;
    private boolean mHasSetPreset2 = false;
    private boolean mHasSetPreset3 = false;
    private boolean mHasSetPreset4 = false;

    /**
     * Per-slot busy flag: set when a preset request is sent and cleared by its reply or by a
     * 5-second timer, and further taps on that slot are ignored while it is set.
     */
    private boolean isCommandTimeOut1 = false;
    private boolean isCommandTimeOut2 = false;
    private boolean isCommandTimeOut3 = false;
    private boolean isCommandTimeOut4 = false;

    private static final String HAS_PRESET1 = "has_preset1";
    private static final String HAS_PRESET2 = "has_preset2";
    private static final String HAS_PRESET3 = "has_preset3";
    private static final String HAS_PRESET4 = "has_preset4";

    /**
     * Suffixes appended to the camera id to form per-camera preference keys for the sound switch
     * and the HD flag.
     */
    private static final String SOUND = "sound";
    private static final String IS_HD = "is_hd";

    private static final int DEFAULT_CAMERA_INDEX = 0;

    /**
     * Light-mode chooser, created anew on each showLightModeWindow call and closed by a second
     * tap, a touch on the overlay screen or a configuration change.
     */
    PopupWindow lightModePopupWindow;
    /**
     * Current light mode as reported by getLightStateRsp or chosen in the popup; LIGHT_MODE_NONE
     * keeps both light buttons hidden and stops the popup from opening.
     */
    private int lightMode = LIGHT_MODE_NONE;
    final static int LIGHT_MODE_NONE = 0;
    final static int LIGHT_MODE_INFRARED = 1;
    final static int LIGHT_MODE_COLOR = 2;
    final static int LIGHT_MODE_SMART = 3;


    /**
     * Audio level bar shown during hold-to-talk; mHandler sets its progress from incoming message
     * codes.
     */
    private ProgressBar sound_progress;

    /**
     * Bound to the main looper because the field is initialised while the activity is constructed;
     * runnables posted here may touch views. Message code MSG_NET refreshes the statistics line,
     * and any other non-zero code is applied directly as the talk level; the GL view receives this
     * handler through setHandler in initGLMedia.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_NET) {
                showNetworkState();
            } else if (msg.what != 0) {
                sound_progress.setProgress(msg.what);
            }
        }
    };

    /**
     * Order matters: the views are built before the light-state request goes out and before
     * showWaitDlg, because both the reply handlers and the overlay touch those views. The intent
     * must carry extras, since getExtras() is dereferenced directly.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch);
        // Keeps the display on for as long as this window shows the video.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Intent mIntent = getIntent();
        mCid = mIntent.getLongExtra("cid", 0);
        cid433 = mCid;
        ssid = getIntent().getExtras().getString("ssid", "");
        mPasswd = getIntent().getStringExtra("password");
        mCamName = getIntent().getStringExtra("camera_name");
        passWord = getIntent().getExtras().getString("password", "");
        userName = getIntent().getExtras().getString("username", "");
        MyViewerHelper.getInstance(getApplicationContext());
        // An unknown device type is treated as an IPC Linux camera, which selects the
        // restart-based quality switch and the flip reset in setGLMediaState.
        avsType = MyViewerHelper.getAvsType(mCid);
        if (avsType == Constants.SER_TYPE_UNKNOWN) {
            avsType = Constants.SER_TYPE_IPC_LINUX;
        }
        quality = MyViewerHelper.getInstance(getApplicationContext()).getInitQuality(mCid);

        // Snapshot loading runs off the main thread; the result is posted back to mHandler because
        // views may only be changed on the main thread. If initGLMedia has not yet created
        // defaultImageView the post does nothing, and initGLMedia applies defaultBm itself once it
        // exists.
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (ImageDownloader2.getInstance() != null) {
                    defaultBm = ImageDownloader2.getInstance().getBitmapFromCid(String.valueOf(mCid));
                    if (defaultBm == null) {
                        defaultBm = BitmapFactory.decodeResource(getResources(), R.drawable.avs_type_default);
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (defaultBm != null && defaultImageView != null) {
                                defaultImageView.setImageBitmap(defaultBm);
                            }
                        }
                    });
                }

            }
        }).start();

        // When 433 support is enabled for this camera, asks the camera for its 433 capability; the
        // get433CapRsp reply sets is433Req.
        boolean enabled = MyViewerHelper.getInstance(getApplicationContext()).isAvs433Enabled(cid433);
        if (enabled) {
            SharedPreferences sp = getSharedPreferences("get433CapReq", MODE_PRIVATE);
            // The stored result is cleared just before it is read, so the lookup returns the
            // default "0" and the request is sent each time this branch runs.
            sp.edit().clear().commit();
            String is433Req = sp.getString("result", "0");
            if (is433Req.equals("0")) {
                try {
                    String content = "{\"msgname\":\"get433CapReq\",\"requestid\":\"\"}";
                    Command mCommand = Viewer.getViewer().getCommand();
                    // The callback is registered before sending so the reply reaches
                    // onReceiveCustomData; every send in this class repeats this registration.
                    mCommand.setCustomDataRecvCallback(this);
                    mCommand.sendCustomData(mCid, content.getBytes("utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            is433Req = false;
        }

        // in AP mode the cid is taken from the ssid
        if (mCid == 1 && ssid.startsWith(MyViewerHelper.getInstance(getApplicationContext())
                .getApNamePrefix())) {
            String mcid = CommonUtil.getCidFromSsid(ssid);
            cid433 = Long.parseLong(mcid);
            Log.i("DJC", cid433 + "");
        }
        initPortView();
        initLandView();
        registerReceiver();
        getLightState();
        initToolbar();

        // At this point only the overlay exists; the progress bar and placeholder are created
        // later by initGLMedia and start out visible.
        showWaitDlg();
        mNetworkstateThread = new NetWorkStateThread();
        mNetworkstateThread.start();
        initTimeoutTask();
        // Runs last so the weak-password warning appears over the fully built screen.
        checkUsernameAndPassword(userName, passWord);
    }

    /**
     * Warns IPC Linux cameras about weak passwords: a numeric password shorter than 6 characters,
     * or exactly "admin". For example, "1234" triggers it, while "123456" does not because its
     * length is 6. The warning's confirm button opens the change-password screen with the cid and
     * with the username argument in the "camera_name" extra.
     */
    private void checkUsernameAndPassword(String username, String pwd) {
        MyViewerHelper.getInstance(this);
        int avsType = MyViewerHelper.getAvsType(mCid);
        if (avsType == Constants.SER_TYPE_IPC_LINUX) {
            if (((pwd.length() < 6 && CommonUtil.isNumeric(pwd)) || pwd.equals("admin"))) {
                final android.app.AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.alert_title);
                builder.setMessage(R.string.change_pwd_warn_alert_content);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.change_alert_ok_btn, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.create().dismiss();
                        startActivity(
                                new Intent(WatchActivity.this, IPCameraChangePassword.class).putExtra("cid", String
                                        .valueOf(mCid))
                                        .putExtra("camera_name", username));

                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        builder.create().dismiss();
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Landscape controls start hidden; setConfigView shows them on rotation. The talk button uses
     * the touch listener so it can react to press and release separately.
     */
    private void initLandView() {
        h_ctrl_container = findViewById(R.id.h_ctrl_container);
        h_ctrl_container.setVisibility(View.GONE);
        h_back_zone = findViewById(R.id.h_back_zone);
        h_num_zone = findViewById(R.id.h_num_zone);
        h_ctrl_zone = findViewById(R.id.h_ctrl_zone);

        // The landscape back arrow returns to portrait instead of leaving the screen.
        findViewById(R.id.h_back).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setConfigView();
            }
        });

        h_lightBtn = (ImageView) findViewById(R.id.h_lightBtn);
        h_lightBtn.setOnClickListener(this);
        h_record = (ImageView) findViewById(R.id.h_record);
        h_record.setOnClickListener(this);
        h_sound = (ImageView) findViewById(R.id.h_sound);
        h_sound.setOnClickListener(this);
        h_capture = (ImageView) findViewById(R.id.h_capture);
        h_capture.setOnClickListener(this);
        h_vga = (ImageView) findViewById(R.id.h_vga);
        h_vga.setOnClickListener(this);
        h_flip = (ImageView) findViewById(R.id.h_flip);
        h_flip.setOnClickListener(this);
        h_talk = (ImageView) findViewById(R.id.h_talk);
        h_talk.setOnTouchListener(this);
        h_1 = (ImageView) findViewById(R.id.h_1);
        h_1.setOnClickListener(this);
        h_2 = (ImageView) findViewById(R.id.h_2);
        h_2.setOnClickListener(this);
        h_3 = (ImageView) findViewById(R.id.h_3);
        h_3.setOnClickListener(this);
        h_4 = (ImageView) findViewById(R.id.h_4);
        h_4.setOnClickListener(this);
        h_setting = (ImageView) findViewById(R.id.h_setting);
        h_setting.setOnClickListener(this);

    }

    /**
     * Looks up the portrait controls and creates the recording and capture directories; record and
     * capture later append time-based file names to these paths.
     */
    private void initPortView() {
        mContainerView = (FrameLayout) findViewById(R.id.surface_contain);
        mContainerView.setBackgroundColor(Color.BLACK);
        mVBottomZone = (LinearLayout) findViewById(R.id.watch_v_bottom_zone);
        mDisableView = findViewById(R.id.disable_zone);
        mDisableView.setOnClickListener(this);
        mAvsNumText = (TextView) findViewById(R.id.avs_num);
        mNetworkText = (TextView) findViewById(R.id.network_state);
        mRecordVideoPath = FileUtils.mkdirsOnSDCard("mgis/recordVideo").getAbsolutePath();
        mCaptureImgPath = FileUtils.mkdirsOnSDCard("mgis/capture").getAbsolutePath();
        v_lightBtn = (ImageView) findViewById(R.id.v_lightBtn);
        v_lightBtn.setOnClickListener(this);

        v_record = (ImageView) findViewById(R.id.v_record);
        v_record.setOnClickListener(this);
        v_sound = (ImageView) findViewById(R.id.v_sound);
        v_sound.setOnClickListener(this);
        v_capture = (ImageView) findViewById(R.id.v_capture);
        v_capture.setOnClickListener(this);
        v_vga = (ImageView) findViewById(R.id.v_vga);
        v_vga.setOnClickListener(this);
        v_flip = (ImageView) findViewById(R.id.v_flip);
        v_flip.setOnClickListener(this);
        v_fullscreen = (ImageView) findViewById(R.id.v_fullscreen);
        v_fullscreen.setOnClickListener(this);
        v_talk = (ImageView) findViewById(R.id.v_talk);
        v_talk.setOnTouchListener(this);
        v_1 = (ImageView) findViewById(R.id.v_1);
        v_1.setOnClickListener(this);
        v_2 = (ImageView) findViewById(R.id.v_2);
        v_2.setOnClickListener(this);
        v_3 = (ImageView) findViewById(R.id.v_3);
        v_3.setOnClickListener(this);
        v_4 = (ImageView) findViewById(R.id.v_4);
        v_4.setOnClickListener(this);
        v_setting = (ImageView) findViewById(R.id.v_setting);
        v_setting.setOnClickListener(this);

        v_wifi_get = (ImageView) findViewById(R.id.v_wifi_get);
        v_wifi_get.setOnClickListener(this);
        v_wifi_set = (ImageView) findViewById(R.id.v_wifi_set);
        v_wifi_set.setOnClickListener(this);

        v_session_num = (ImageView) findViewById(R.id.v_session_num);
        v_session_num.setOnClickListener(this);

        sound_progress = (ProgressBar) findViewById(R.id.sound_progress);

        view_pager = (ViewPager) findViewById(R.id.view_pager);
        rl_container = (RelativeLayout) findViewById(R.id.rl_container);
        indicator = (CircleIndicator) findViewById(R.id.indicator);
        watch_v_ctrl_zone_1 = (FrameLayout) findViewById(R.id.watch_v_ctrl_zone_1);
    }

    /**
     * Shows the overlay and, when they exist, the progress bar and placeholder image; startLink's
     * startToLink callback calls it again once they do.
     */
    private void showWaitDlg() {
        mDisableView.setVisibility(View.VISIBLE);
        if (null != mProgressBar) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
        if (null != defaultImageView) {
            defaultImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides the overlay, spinner and placeholder; the visibility checks only avoid redundant
     * calls.
     */
    private void dismissWaitDlg() {
        mDisableView.setVisibility(View.GONE);
        if (null != mProgressBar && mProgressBar.isShown()) {
            mProgressBar.setVisibility(View.GONE);
        }
        if (null != defaultImageView && defaultImageView.getVisibility() == View.VISIBLE) {
            defaultImageView.setVisibility(View.GONE);
        }
    }

    /**
     * A long press on the title toggles the statistics line, and showNetworkState only computes
     * figures while that line is visible. The menu's user item opens the camera settings with cid
     * and ssid as strings.
     */
    private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        String camera_name = getIntent().getStringExtra("camera_name");
        mToolbar.setTitle("");
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(mCamName);
        mTitle.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View arg0) {
                int visibility = mNetworkText.getVisibility();
                if (visibility == View.VISIBLE) {
                    mNetworkText.setVisibility(View.GONE);
                } else {
                    mNetworkText.setVisibility(View.VISIBLE);
                }
                // Returning false leaves the long-press unconsumed.
                return false;
            }
        });
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationIcon(R.drawable.back_icon);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                toFinish();
            }
        });
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.user:
                        Intent intent = new Intent(WatchActivity.this, CidMainSettingActivity.class);
                        intent.putExtra("cid", String.valueOf(mCid));
                        intent.putExtra("ssid", String.valueOf(ssid));
                        startActivity(intent);
                        break;
                }
                return false;
            }
        });
    }

    /**
     * The exit button finishes the activity. The key listener consumes key code 4, so that key
     * does not close the dialog; other keys keep their default handling.
     */
    private void showLinkFailDlg() {
        if (null != mLinkFailDlg) {
            mLinkFailDlg.show();
        } else {
            mLinkFailDlg = new AlertDialog.Builder(this).setTitle(R.string.camera_link_fail)
                    .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).setOnKeyListener(new DialogInterface.OnKeyListener() {

                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            return 4 == keyCode;
                        }
                    }).create();
            mLinkFailDlg.show();
        }
    }

    /**
     * Paired with onStop: sets the helper's in-watch flag, returns the pager to its first page and
     * opens a fresh link.
     */
    @Override
    protected void onStart() {
        super.onStart();
        MyViewerHelper.getInstance(null);
        MyViewerHelper.setInWatchActivity(true);
        if (null != view_pager) {
            view_pager.setCurrentItem(0);
        }
        startLink();
    }

    /**
     * Reapplies the per-camera sound preference and the quality icons after each link is built.
     * For IPC Linux cameras it also clears any pending flip state, because the previous view's
     * flip callback may never arrive.
     */
    private void setGLMediaState() {
        if (null != mGLMediaView) {
            mGLMediaView.enableGestureMoveIPCamera(true);
            mHasOpenSound = PrefUtils.getBoolean(this, mCid + SOUND);
            // The stored sound preference decides whether sound starts on; with no stored value
            // the call returns whatever PrefUtils defaults to.
            if (true == mHasOpenSound) {
                mGLMediaView.soundOn();
                v_sound.setImageResource(R.drawable.sound_on);
                h_sound.setImageResource(R.drawable.h_sound_on);
            } else {
                mGLMediaView.soundOff();
                v_sound.setImageResource(R.drawable.sound_off);
                h_sound.setImageResource(R.drawable.landscape_sound_off_image);
            }

            if (0 == quality) {
                v_vga.setImageResource(R.drawable.vga_image);
                h_vga.setImageResource(R.drawable.landscape_vga_image);
            } else {
                v_vga.setImageResource(R.drawable.hd_image_select);
                h_vga.setImageResource(R.drawable.landscape_hd_image);
            }
            if (avsType == Constants.SER_TYPE_IPC_LINUX) {
                isClickFlip = false;
                v_flip.setImageResource(R.drawable.flip_image);
                h_flip.setImageResource(R.drawable.landscape_flip);
                v_flip.setClickable(true);
                h_flip.setClickable(true);
            }
            Log.i("WatchActivity", "setGLMediaState: before get preset save in local");
        }
    }

    /**
     * Link success cancels the timeout and, 500 ms later, hides the overlay, stores whether HD was
     * used, asks for the viewer count and, for non-IPC cameras, reads the quality back from the
     * view. Failure cancels the timeout; a trial time-out only shows a toast and leaves the
     * overlay up, while other errors hide the overlay and show their own toast.
     */
    private void setGLMediaListener() {
        mGLMediaView.setOnLinkCameraStatusListener(new GLMediaView.LinkCameraStatusListener() {

            @Override
            public void startToLink() {
                showWaitDlg();
            }

            @Override
            public void linkSucces() {
                if (null != mTask) {
                    mTask.cancelTask();
                }
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        dismissWaitDlg();
                        PrefUtils.putBoolean(WatchActivity.this, mCid + IS_HD, quality != 0);
                        getWatchNumReq();
                        if (avsType != Constants.SER_TYPE_IPC_LINUX) {
                            setQuality();
                        }
                    }
                }, 500);
            }

            @Override
            public void linkFailed(final AbstractMediaView.LinkCameraError error) {
                if (null != mTask) {
                    mTask.cancelTask();
                }
                if (error == AbstractMediaView.LinkCameraError.TRIAL_TIME_OUT) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(WatchActivity.this, R.string.time_up_error, Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            dismissWaitDlg();
                            if (error == AbstractMediaView.LinkCameraError.AUDIO_INIT_ERROR) {

                                Toast.makeText(WatchActivity.this, getResources().getString(R.string.audio_error), Toast
                                        .LENGTH_LONG).show();
                            } else {
                                Toast.makeText(WatchActivity.this, "error code:" + error, Toast.LENGTH_LONG).show();
                            }
                        }
                    });
                }
            }
        });
        // A tap on the video toggles the landscape controls; landscapeViewAnimate does nothing in
        // portrait.
        mGLMediaView.setRenderPostionCallBack(new GLMediaView.RenderPostionCallBack() {
            @Override
            public void setRenderPos(int l, int t, int w, int h) {

            }

            @Override
            public void onTapup() {
                landscapeViewAnimate();
            }
        });
    }

    /**
     * Tearing the link down here stops the video whenever the activity is hidden, and the
     * smart-mode popup is closed so it is not left attached to a stopped screen.
     */
    @Override
    protected void onStop() {
        super.onStop();
        stopLink();
        MyViewerHelper.getInstance(null);
        MyViewerHelper.setInWatchActivity(false);
        if (modeFragment != null && modeFragment.pw != null) {
            if (modeFragment.pw.isShowing()) {
                modeFragment.pw.dismiss();
            }
        }
    }

    /**
     * Order matters: the view must exist and be bound to the cid before video is opened. The
     * preset list is requested on each start so the slot icons reflect the camera, and the timeout
     * is cancelled before it is restarted so an earlier countdown cannot fire.
     */
    private void startLink() {
        initGLMedia();
        mGLMediaView.bindCid(mCid, 0);
        presetList();
        setGLMediaState();
        mGLMediaView.openLiveVideo();
        if (mTask != null) {
            mTask.cancelTask();
            mTask.startTask(TASK_PLAY_TIMEOUT);
        }
    }

    /**
     * Builds the view stack only when no GL view exists. Children are added in the order video,
     * placeholder, spinner, transparent touch screen; later FrameLayout children draw on top and
     * see touches first. The pager is built 2.5 seconds after each new view, by pageRun.
     */
    private void initGLMedia() {
        if (null == mGLMediaView) {
            mGLMediaView = new GLMediaViewEx(this);
            pageHandle.postDelayed(pageRun, 2500);
            ((GLMediaViewEx) mGLMediaView).setHandler(mHandler);
            mGLMediaView.autoOpenLiveVideo(true);
            mGLMediaView.enableGestureMoveIPCamera(true);
            mGLMediaView.setVideoRenderType(AbstractMediaView.VideoRenderType.FIT_XY);
            mContainerView.addView(mGLMediaView);
            // addView without parameters gives the child default FrameLayout parameters, so the
            // cast holds and the fields are changed in place.
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mGLMediaView.getLayoutParams();
            lp.width = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            if (null == defaultImageView) {
                defaultImageView = new RecyclingImageView(this);
                defaultImageView.setScaleType(ImageView.ScaleType.FIT_XY);
                if (defaultBm != null) {
                    defaultImageView.setImageBitmap(defaultBm);
                }
                FrameLayout.LayoutParams lpImageview = new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                        .MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                lpImageview.gravity = Gravity.CENTER;
                mContainerView.addView(defaultImageView, lpImageview);
            }
            if (null == mProgressBar) {
                mProgressBar = new ProgressBar(this);
                FrameLayout.LayoutParams lpProgress = new FrameLayout.LayoutParams(FrameLayout.LayoutParams
                        .WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                lpProgress.gravity = Gravity.CENTER;
                mContainerView.addView(mProgressBar, lpProgress);
            }
            //if high quality pp,these param is true,hd=true;
            if (avsType == Constants.SER_TYPE_IPC_LINUX) {
                mGLMediaView.setQualityHigh(quality != 0);
            }
            // Listeners are attached after the view is configured and before openLiveVideo in
            // startLink, so link events are not missed.
            setGLMediaListener();
            addScreen();
            // Keeps the light button above the video views added to the container.
            v_lightBtn.bringToFront();
        }
    }

    /**
     * Reverses initGLMedia: detaches the handler, removes all four added views and nulls them so
     * the next startLink rebuilds them. It removes a pending pageRun so the pager is not built for
     * a view that is gone, and cancels the timeout.
     */
    private void stopLink() {
        if (null != mGLMediaView) {
            mGLMediaView.closeLiveVideo();
            ((GLMediaViewEx) mGLMediaView).setHandler(null);
            mContainerView.removeView(mGLMediaView);
            mContainerView.removeView(defaultImageView);
            mContainerView.removeView(mProgressBar);
            mContainerView.removeView(mScreenView);
            mGLMediaView = null;
            defaultImageView = null;
            mProgressBar = null;
            mScreenView = null;
            pageHandle.removeCallbacks(pageRun);
            if (mTask != null) {
                mTask.cancelTask();
            }
        }
    }

    /**
     * Built once and reused; confirm leaves through toFinish so the snapshot is cached.
     */
    private void showExitDlg() {
        if (null != mExitDialog) {
            mExitDialog.show();
        } else {
            mExitDialog = new AlertDialog.Builder(this).setTitle(R.string.exit_camera).setPositiveButton(R.string
                    .confirm, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    toFinish();
                }
            }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).create();
            mExitDialog.show();
        }
    }

    /**
     * Caches a snapshot for this camera through the helper, stamped with the current time and the
     * connected state, before finishing.
     */
    private void toFinish() {
        MyViewerHelper.getInstance(this).cacheImage(mCid, System.currentTimeMillis(), RvsSessionState.CONNECTED);
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);

    }

    /**
     * Stops any recording so the file is closed when the activity loses focus.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopRecord();
        MobclickAgent.onPause(this);
    }

    /**
     * Back in portrait leaves the screen; in landscape it only returns to portrait.
     */
    @Override
    public void onBackPressed() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            toFinish();
        } else {
            setConfigView();
        }
    }

    /**
     * Dispatches taps by view id; the portrait and landscape copies of each control lead to the
     * same action. The talk ids have empty branches because talking is handled in onTouch.
     */
    @Override
    public void onClick(View v) {
        int index = v.getId();
        if (index == R.id.v_sound) {
            sound();
        } else if (index == R.id.v_record) {
            record();
        } else if (index == R.id.v_talk) {

        } else if (index == R.id.v_capture) {
            capture();
        } else if (index == R.id.switch_img) {
            switchCamare();
        } else if (index == R.id.flash_img) {
            flash();
        } else if (index == R.id.v_vga) {
            chageHdorVga();
        } else if (index == R.id.v_flip) {
            flip();
        } else if (index == R.id.v_fullscreen) {
            setConfigView();
        } else if (index == R.id.img_screen) {
            setConfigView();
        } else if (index == R.id.back_layout) {
            setConfigView();
        } else if (index == R.id.h_capture) {
            capture();
        } else if (index == R.id.h_flip) {
            flip();
        } else if (index == R.id.h_vga) {
            chageHdorVga();
        } else if (index == R.id.landscape_switch_image) {
            switchCamare();
        } else if (index == R.id.landscape_flash_image) {
            flash();
        } else if (index == R.id.h_sound) {
            sound();
        } else if (index == R.id.h_record) {
            record();
        } else if (index == R.id.h_talk) {

        } else if (index == R.id.v_1) {
            preset1();
        } else if (index == R.id.v_2) {
            preset2();
        } else if (index == R.id.v_3) {
            preset3();
        } else if (index == R.id.v_4) {
            preset4();
        } else if (index == R.id.v_setting) {
            presetChange();
        } else if (index == R.id.v_wifi_get) {
            wifi_get();
        } else if (index == R.id.v_wifi_set) {
            wifi_set("\"example_ssid\"", "\"YOUR_WIFI_PASSWORD\"", "\"WPA-PSK\"");
        } else if (index == R.id.v_session_num) {
            getWatchNumReq();
        } else if (index == R.id.h_1) {
            preset1();
        } else if (index == R.id.h_2) {
            preset2();
        } else if (index == R.id.h_3) {
            preset3();
        } else if (index == R.id.h_4) {
            preset4();
        } else if (index == R.id.h_setting) {
            presetChange();
        } else if (index == R.id.h_lightBtn) {
            showLightModeWindow(v);
        } else if (index == R.id.v_lightBtn) {
            showLightModeWindow(v);
        }
    }

    /**
     * A second tap on the light button closes an open popup. No popup is shown when lightMode is
     * NONE or any value outside the three known modes. The radio button is checked before the
     * listener is attached, so opening the popup does not send a setLightState request.
     */
    private void showLightModeWindow(View view) {
        if (lightModePopupWindow != null && lightModePopupWindow.isShowing()) {
            lightModePopupWindow.dismiss();
            return;
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.light_mode_view, null);
        final RadioGroup mRadioGroup = (RadioGroup) contentView.findViewById(R.id.radioGroup);
        final RadioButton mInfraredMode = (RadioButton) contentView.findViewById(R.id.infraredMode);
        final RadioButton mColorMode = (RadioButton) contentView.findViewById(R.id.colorMode);
        final RadioButton mSmartMode = (RadioButton) contentView.findViewById(R.id.smartMode);

        if (lightMode == LIGHT_MODE_INFRARED) {
            mRadioGroup.check(mInfraredMode.getId());
        } else if (lightMode == LIGHT_MODE_COLOR) {
            mRadioGroup.check(mColorMode.getId());
        } else if (lightMode == LIGHT_MODE_SMART) {
            mRadioGroup.check(mSmartMode.getId());
        } else {
            return;
        }
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                if (mInfraredMode.getId() == checkedId) {
                    // lightMode is updated before the camera replies; setLightStateRsp does not
                    // change it back.
                    lightMode = LIGHT_MODE_INFRARED;
                    setLightState(String.valueOf(lightMode));

                } else if (mColorMode.getId() == checkedId) {
                    lightMode = LIGHT_MODE_COLOR;
                    setLightState(String.valueOf(lightMode));

                } else if (mSmartMode.getId() == checkedId) {
                    lightMode = LIGHT_MODE_SMART;
                    setLightState(String.valueOf(lightMode));
                }
            }
        });
        lightModePopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        // measure(0, 0) passes UNSPECIFIED for both sides, giving the content's natural size for
        // the position maths below.
        contentView.measure(0, 0);
        int popupWidth = contentView.getMeasuredWidth();
        int popupHeight = contentView.getMeasuredHeight();
        int[] location = new int[2];
        lightModePopupWindow.setOutsideTouchable(true);
        lightModePopupWindow.setTouchable(true);
        lightModePopupWindow.setFocusable(false);
        view.getLocationOnScreen(location);
        // Centres the popup horizontally over the button and places it 10 px above it. Example: a
        // button at x=100 that is 60 wide, with a popup 200 wide, gives x = 100 + 30 - 100 = 30.
        lightModePopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + view.getWidth() / 2 -
                popupWidth / 2, location[1] - popupHeight - 10);
    }

    /**
     * The transparent TextView fills the container through the -1 (MATCH_PARENT) sizes. Its
     * listener returns false, so after closing the popup the touch continues to the view's own
     * handling and then the video beneath.
     */
    public void addScreen() {
        TextView screen = new TextView(this);
        screen.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        screen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (lightModePopupWindow != null && lightModePopupWindow.isShowing()) {
                    lightModePopupWindow.dismiss();
                }
                return false;
            }
        });
        mScreenView = screen;
        mContainerView.addView(screen);
    }

    /**
     * Landscape only: moves the back zone left by its width, the number zone right by its width
     * and the control zone down by its height, and moves them back to translation 0 on the next
     * call.
     */
    private void landscapeViewAnimate() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {

            if (hasShow) {

                animationX(h_back_zone, -h_back_zone.getWidth());

                animationX(h_num_zone, h_num_zone.getWidth());

                animationY(h_ctrl_zone, h_ctrl_zone.getHeight());

                hasShow = false;// 已经隐藏

            } else {// 隐藏中

                animationX(h_back_zone, 0);

                animationX(h_num_zone, 0);

                animationY(h_ctrl_zone, 0);
                hasShow = true;// 已经显示
            }
        }
    }

    /**
     * Toggles two-way audio on the current view; mGLMediaView must be non-null here.
     */
    private void talk() {
        if (mGLMediaView.isSendRevAudio()) {
            mGLMediaView.stopSendRevAudio();

        } else {
            mGLMediaView.startSendRevAudio();
        }
    }

    /**
     * If recording, stops it and reports the result. Otherwise, when external storage is present,
     * it names a file after the current time, adds it to the album database and then starts
     * recording. Without storage the tap does nothing.
     */
    private void record() {
        if (null != mGLMediaView && mGLMediaView.isRecordingVideo()) {
            boolean ret = mGLMediaView.stopRecordVideo();
            v_record.setImageResource(R.drawable.record_off);
            h_record.setImageResource(R.drawable.h_record_off);
            if (ret) {
                String toastStr = getResources().getString(R.string.save_record_succ);
                Toast.makeText(this, toastStr, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.record_failed, Toast.LENGTH_LONG).show();
            }
        } else {
            if (FileUtils.hasSDCard()) {
                String path = mRecordVideoPath + "/" + ZYDateUtils.getTime() + ".mp4";
                AlbumDbHelper.insertPathToDB(this, path, mCamName);
                mGLMediaView.startRecordVideo(path);
                v_record.setImageResource(R.drawable.record_on);
                h_record.setImageResource(R.drawable.record_on);
            }

        }

    }

    /**
     * Requests the current light mode; the reply in getLightStateRsp sets lightMode and can reveal
     * the light button.
     */
    private void getLightState() {
        try {
            String content = "{\"msgname\":\"getLightStateReq\",\"requestid\":\"\"}";
            Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
            Viewer.getViewer().getCommand().sendCustomData(mCid, content.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The mode is inserted into the JSON without quotes, so it must already be a JSON value; for
     * example, "2" produces {"mode":2}.
     */
    private void setLightState(String mode) {
        try {
            String jsonFormat = "{\"msgname\":\"setLightStateReq\",\"requestid\":\"\",\"param\":{\"mode\":%s}}";
            String content = String.format(jsonFormat, mode);
            Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
            Viewer.getViewer().getCommand().sendCustomData(mCid, content.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private void wifi_get() {
        Intent intent = new Intent();
        intent.setClass(this, WifiListActivity.class);
        intent.putExtra("cid", String.valueOf(mCid));
        startActivity(intent);
    }

    /**
     * Each argument is inserted into the JSON verbatim, so callers must pass strings that already
     * include their JSON quotes, as the call in onClick does.
     */
    private void wifi_set(String ssid, String passwd, String mgmt) {
        try {
            String jsonFormat = "{\"msgname\":\"SelectWifiReq\",\"requestid\":\"\",\"param\":{\"ssid\":%s," +
                    "\"password\":%s," + "\"mgmt\":%s" + "}}";
            String content = String.format(jsonFormat, ssid, passwd, mgmt);

            Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
            Viewer.getViewer().getCommand().sendCustomData(mCid, content.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The reply, PresetListRsp, carries a bit mask that sets the four slot flags and icons.
     */
    private void presetList() {
        try {
            String content = "{\"msgname\":\"PresetListReq\",\"requestid\":\"\",\"param\":{}}";
            Log.i("WatchActivity", "session num " + content);
            Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
            Viewer.getViewer().getCommand().sendCustomData(mCid, content.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The WatchNumRsp reply fills mAvsNumText.
     */
    private void getWatchNumReq() {
        try {
            String content = "{\"msgname\":\"WatchNumReq\",\"requestid\":\"\",\"param\":{}}";
            Log.i("WatchActivity", "session num " + content);
            Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
            Viewer.getViewer().getCommand().sendCustomData(mCid, content.getBytes("utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches between normal mode (go to a preset) and edit mode (add or delete one), and swaps
     * the setting icon to match.
     */
    private void presetChange() {
        if (mStartSetPreset == true) {
            mStartSetPreset = false;
            v_setting.setImageResource(R.drawable.v_setting);
            h_setting.setImageResource(R.drawable.h_setting);
        } else {
            mStartSetPreset = true;
            v_setting.setImageResource(R.drawable.v_complete);
            h_setting.setImageResource(R.drawable.h_complete);
        }
    }

    /**
     * Slot 1 handler. It ignores taps while a request is in flight, then locks the slot for up to
     * 5 seconds. In normal mode it sends a go request only if the slot is stored, so a tap on an
     * empty slot sends nothing but still locks it. In edit mode it deletes a stored slot or adds
     * an empty one. Request ids 7xxxxx, 8xxxxx and 9xxxxx mark go, add and delete, with the slot
     * in the last digit, and onReceiveCustomData matches replies on them.
     */
    protected void preset1() {
        Log.i("preset1", "000 mStartSetPreset: " + mStartSetPreset);
        if (isCommandTimeOut1) {
            Log.i("preset1", "return ");
            return;
        }
        isCommandTimeOut1 = true;
        // Only the portrait button is disabled; the landscape button is held back by
        // isCommandTimeOut1 alone.
        v_1.setEnabled(false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isCommandTimeOut1 = false;
                v_1.setEnabled(true);
            }
        }, 5000);
        if (mStartSetPreset != true) {
            if (true == mHasSetPreset1) {
                Log.i("preset1", "111 mHasSetPreset1: " + mHasSetPreset1);
                try {
                    String content = "{\"msgname\":\"PresetGoReq\",\"requestid\":\"700001\",\"param\":{\"presetNum\":\"1\"}}";
                    Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
                    Viewer.getViewer().getCommand().sendCustomData(mCid, content.getBytes("utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (mHasSetPreset1) {
                Log.i("preset1", "222 mHasSetPreset1: " + mHasSetPreset1);
                try {
                    String content = "{\"msgname\":\"PresetDelReq\",\"requestid\":\"900001\",\"param\":{\"presetNum" +
                            "\":\"1\"}}";
                    Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
                    Viewer.getViewer().getCommand().sendCustomData(mCid, content.getBytes("utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                Log.i("preset1", "333 mHasSetPreset1: " + mHasSetPreset1);
                try {
                    String content = "{\"msgname\":\"PresetAddReq\",\"requestid\":\"800001\",\"param\":{\"presetNum" +
                            "\":\"1\"}}";
                    Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
                    Viewer.getViewer().getCommand().sendCustomData(mCid, content.getBytes("utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same flow as preset1 for slot 2, with request ids 700002, 800002 and 900002.
     */
    protected void preset2() {
        Log.i("preset2", "000 mStartSetPreset: " + mStartSetPreset);
        if (isCommandTimeOut2) {
            Log.i("preset2", "return ");
            return;
        }
        isCommandTimeOut2 = true;
        v_2.setEnabled(false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isCommandTimeOut2 = false;
                v_2.setEnabled(true);
            }
        }, 5000);
        if (mStartSetPreset != true) {
            if (true == mHasSetPreset2) {
                Log.i("preset2", "111 mStartSetPreset: " + mStartSetPreset);
                try {
                    String content = "{\"msgname\":\"PresetGoReq\",\"requestid\":\"700002\",\"param\":{\"presetNum\":\"2\"}}";
                    Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
                    Viewer.getViewer().getCommand().sendCustomData(mCid, content.getBytes("utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (mHasSetPreset2) {
                Log.i("preset2", "222 mHasSetPreset2: " + mHasSetPreset2);
                try {
                    String content = "{\"msgname\":\"PresetDelReq\",\"requestid\":\"900002\",\"param\":{\"presetNum" +
                            "\":\"2\"}}";
                    Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
                    Viewer.getViewer().getCommand().sendCustomData(mCid, content.getBytes("utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                Log.i("preset2", "333 mHasSetPreset2: " + mHasSetPreset2);
                try {
                    String content = "{\"msgname\":\"PresetAddReq\",\"requestid\":\"800002\",\"param\":{\"presetNum" +
                            "\":\"2\"}}";
                    Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
                    Viewer.getViewer().getCommand().sendCustomData(mCid, content.getBytes("utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same flow as preset1 for slot 3, with request ids 700003, 800003 and 900003.
     */
    protected void preset3() {
        Log.i("preset3", "000 mStartSetPreset: " + mStartSetPreset);
        if (isCommandTimeOut3) {
            Log.i("preset3", "return ");
            return;
        }
        isCommandTimeOut3 = true;
        v_3.setEnabled(false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isCommandTimeOut3 = false;
                v_3.setEnabled(true);
            }
        }, 5000);
        if (mStartSetPreset != true) {
            if (true == mHasSetPreset3) {
                Log.i("preset3", "111 mStartSetPreset: " + mStartSetPreset);
                try {
                    String content = "{\"msgname\":\"PresetGoReq\",\"requestid\":\"700003\",\"param\":{\"presetNum\":\"3\"}}";
                    Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
                    Viewer.getViewer().getCommand().sendCustomData(mCid, content.getBytes("utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (mHasSetPreset3) {
                Log.i("preset3", "222 mHasSetPreset3: " + mHasSetPreset3);
                try {
                    String content = "{\"msgname\":\"PresetDelReq\",\"requestid\":\"900003\",\"param\":{\"presetNum" +
                            "\":\"3\"}}";
                    Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
                    Viewer.getViewer().getCommand().sendCustomData(mCid, content.getBytes("utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                Log.i("preset3", "333 mHasSetPreset3: " + mHasSetPreset3);
                try {
                    String content = "{\"msgname\":\"PresetAddReq\",\"requestid\":\"800003\",\"param\":{\"presetNum" +
                            "\":\"3\"}}";
                    Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
                    Viewer.getViewer().getCommand().sendCustomData(mCid, content.getBytes("utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Same flow as preset1 for slot 4, with request ids 700004, 800004 and 900004.
     */
    protected void preset4() {
        Log.i("preset4", "000 mStartSetPreset: " + mStartSetPreset);
        if (isCommandTimeOut4) {
            Log.i("preset1", "return ");
            return;
        }
        isCommandTimeOut4 = true;
        v_4.setEnabled(false);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isCommandTimeOut4 = false;
                v_4.setEnabled(true);
            }
        }, 5000);
        if (mStartSetPreset != true) {
            if (true == mHasSetPreset4) {
                Log.i("preset4", "111 mStartSetPreset: " + mStartSetPreset);
                try {
                    String content = "{\"msgname\":\"PresetGoReq\",\"requestid\":\"700004\",\"param\":{\"presetNum\":\"4\"}}";
                    Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
                    Viewer.getViewer().getCommand().sendCustomData(mCid, content.getBytes("utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        } else {
            if (mHasSetPreset4) {
                Log.i("preset4", "222 mHasSetPreset4: " + mHasSetPreset4);
                try {
                    String content = "{\"msgname\":\"PresetDelReq\",\"requestid\":\"900004\",\"param\":{\"presetNum" +
                            "\":\"4\"}}";
                    Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
                    Viewer.getViewer().getCommand().sendCustomData(mCid, content.getBytes("utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            } else {
                Log.i("preset4", "333 mHasSetPreset4: " + mHasSetPreset4);
                try {
                    String content = "{\"msgname\":\"PresetAddReq\",\"requestid\":\"800004\",\"param\":{\"presetNum" +
                            "\":\"4\"}}";
                    Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
                    Viewer.getViewer().getCommand().sendCustomData(mCid, content.getBytes("utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Command callbacks are not handled here; all replies this screen uses arrive through
     * onReceiveCustomData.
     */
    @Override
    public void onCustomCommandListener(long cid, int commandId, String value) {
    }

    /**
     * Decodes the reply as UTF-8 JSON and branches on msgname. UI changes are posted to mHandler
     * so they run on the main thread, though get433CapRsp and getLightStateRsp assign their fields
     * directly in this callback. Unparsable input leaves bean null and nothing happens.
     */
    @Override
    public void onReceiveCustomData(long cid, byte[] data) {
        SharedPreferences sp = getSharedPreferences("get433CapReq", MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        String result = "";
        try {
            result = new String(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.i("WatchActivity", "AP mode onReceiveCustomData result:" + result);
        PresetGetBean bean = JsonSerializer.deSerialize(result, PresetGetBean.class);
        if (bean != null) {
            // The result is a decimal bit mask where bit N marks slot N as stored. For example,
            // "6" is binary 110, which sets slots 1 and 2. A non-numeric result leaves the mask at
            // 0. Bits that are clear do not reset a slot already marked.
            if (bean.getMsgname().equals("PresetListRsp")) {
                if ((bean.getParam().getResult() != null) && !bean.getParam().getResult().isEmpty()) {
                    final String presetList = bean.getParam().getResult();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Log.i("WatchActivity", "PresetListRsp 111111 " + presetList);
                            int presetBit = 0;
                            try {
                                presetBit = Integer.parseInt(presetList);
                            } catch (NumberFormatException e) {
                                e.printStackTrace();
                            }
                            if ((presetBit & 0x02) != 0) {
                                mHasSetPreset1 = true;
                                v_1.setImageResource(R.drawable.v_1_selector_press);
                                h_1.setImageResource(R.drawable.h_1_selector_press);
                                Log.i("WatchActivity", "Preset1 " + mHasSetPreset1);
                            }
                            if ((presetBit & 0x04) != 0) {
                                mHasSetPreset2 = true;
                                v_2.setImageResource(R.drawable.v_2_selector_press);
                                h_2.setImageResource(R.drawable.h_2_selector_press);
                                Log.i("WatchActivity", "Preset2 " + mHasSetPreset2);
                            }
                            if ((presetBit & 0x08) != 0) {
                                mHasSetPreset3 = true;
                                v_3.setImageResource(R.drawable.v_3_selector_press);
                                h_3.setImageResource(R.drawable.h_3_selector_press);
                                Log.i("WatchActivity", "Preset3 " + mHasSetPreset3);
                            }
                            if ((presetBit & 0x10) != 0) {
                                mHasSetPreset4 = true;
                                v_4.setImageResource(R.drawable.v_4_selector_press);
                                h_4.setImageResource(R.drawable.h_4_selector_press);
                                Log.i("WatchActivity", "Preset4 " + mHasSetPreset4);
                            }
                        }
                    });
                }
            } else if (bean.getMsgname().equals("PresetAddRsp")) {
                // Only result "0" counts as success. The request id tells which slot was added;
                // that slot is marked stored, unlocked and drawn pressed.
                if ((bean.getParam().getResult() != null) && !bean.getParam().getResult().isEmpty() && bean.getParam
                        ().getResult().equals("0")) {
                    final String requestId = bean.getRequestid();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (requestId.equals("800001")) {
                                mHasSetPreset1 = true;
                                isCommandTimeOut1 = false;
                                v_1.setEnabled(true);
                                v_1.setImageResource(R.drawable.v_1_selector_press);
                                h_1.setImageResource(R.drawable.h_1_selector_press);
                                Log.i("WatchActivity", "Preset1 Add " + mHasSetPreset1);
                            } else if (requestId.equals("800002")) {
                                mHasSetPreset2 = true;
                                isCommandTimeOut2 = false;
                                v_2.setEnabled(true);
                                v_2.setImageResource(R.drawable.v_2_selector_press);
                                h_2.setImageResource(R.drawable.h_2_selector_press);
                                Log.i("WatchActivity", "Preset2 Add " + mHasSetPreset2);
                            } else if (requestId.equals("800003")) {
                                mHasSetPreset3 = true;
                                isCommandTimeOut3 = false;
                                v_3.setEnabled(true);
                                v_3.setImageResource(R.drawable.v_3_selector_press);
                                h_3.setImageResource(R.drawable.h_3_selector_press);
                                Log.i("WatchActivity", "Preset3 Add " + mHasSetPreset3);
                            } else if (requestId.equals("800004")) {
                                mHasSetPreset4 = true;
                                isCommandTimeOut4 = false;
                                v_4.setEnabled(true);
                                v_4.setImageResource(R.drawable.v_4_selector_press);
                                h_4.setImageResource(R.drawable.h_4_selector_press);
                                Log.i("WatchActivity", "Preset4 Add " + mHasSetPreset4);
                            }
                        }
                    });
                }
            } else if (bean.getMsgname().equals("PresetDelRsp")) {
                // On result "0" the matching slot is marked empty, unlocked and drawn with its
                // normal icon.
                if ((bean.getParam().getResult() != null) && !bean.getParam().getResult().isEmpty() && bean.getParam
                        ().getResult().equals("0")) {
                    final String requestId = bean.getRequestid();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (requestId.equals("900001")) {
                                mHasSetPreset1 = false;
                                isCommandTimeOut1 = false;
                                v_1.setEnabled(true);
                                v_1.setImageResource(R.drawable.v_1_selector);
                                h_1.setImageResource(R.drawable.h_1_selector);
                                Log.i("WatchActivity", "Preset1 Del " + mHasSetPreset1);
                            } else if (requestId.equals("900002")) {
                                mHasSetPreset2 = false;
                                isCommandTimeOut2 = false;
                                v_2.setEnabled(true);
                                v_2.setImageResource(R.drawable.v_2_selector);
                                h_2.setImageResource(R.drawable.h_2_selector);
                                Log.i("WatchActivity", "Preset2 Del " + mHasSetPreset2);
                            } else if (requestId.equals("900003")) {
                                mHasSetPreset3 = false;
                                isCommandTimeOut3 = false;
                                v_3.setEnabled(true);
                                v_3.setImageResource(R.drawable.v_3_selector);
                                h_3.setImageResource(R.drawable.h_3_selector);
                                Log.i("WatchActivity", "Preset3 Del " + mHasSetPreset3);
                            } else if (requestId.equals("900004")) {
                                mHasSetPreset4 = false;
                                isCommandTimeOut4 = false;
                                v_4.setEnabled(true);
                                v_4.setImageResource(R.drawable.v_4_selector);
                                h_4.setImageResource(R.drawable.h_4_selector);
                                Log.i("WatchActivity", "Preset4 Del " + mHasSetPreset4);
                            }
                        }
                    });
                }
            } else if (bean.getMsgname().equals("PresetGoRsp")) {
                // A successful go changes no slot state; it only unlocks the slot before its
                // 5-second timer runs out.
                if ((bean.getParam().getResult() != null) && !bean.getParam().getResult().isEmpty() && bean.getParam
                        ().getResult().equals("0")) {
                    final String requestId = bean.getRequestid();
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (requestId.equals("700001")) {
                                isCommandTimeOut1 = false;
                                v_1.setEnabled(true);
                                Log.i("WatchActivity", "Preset1 Go " + mHasSetPreset1);
                            } else if (requestId.equals("700002")) {
                                isCommandTimeOut2 = false;
                                v_2.setEnabled(true);
                                Log.i("WatchActivity", "Preset2 Go " + mHasSetPreset2);
                            } else if (requestId.equals("700003")) {
                                isCommandTimeOut3 = false;
                                v_3.setEnabled(true);
                                Log.i("WatchActivity", "Preset3 Go " + mHasSetPreset3);
                            } else if (requestId.equals("700004")) {
                                isCommandTimeOut4 = false;
                                v_4.setEnabled(true);
                                Log.i("WatchActivity", "Preset4 Go " + mHasSetPreset4);
                            }
                        }
                    });
                }
            } else if (bean.getMsgname().equals("WatchNumRsp")) {
                // The count is shown as returned, through the avs_num format string.
                final String num = bean.getParam().getResult();
                if ((num != null) && !num.isEmpty()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mAvsNumText.setVisibility(View.VISIBLE);
                            mAvsNumText.setText(getString(R.string.avs_num, num));

                        }
                    });
                }
            } else if (bean.getMsgname().equals("getLightStateRsp")) {
                // A non-numeric result is dropped by the catch, leaving lightMode unchanged. A
                // non-zero mode reveals the light button for the current orientation only;
                // setConfigView swaps the pair on rotation.
                String result1 = bean.getParam().getResult();
                try {
                    int mode = Integer.parseInt(result1);
                    lightMode = mode;
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (lightMode != LIGHT_MODE_NONE) {
                                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    v_lightBtn.setVisibility(View.VISIBLE);
                                } else {
                                    h_lightBtn.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });

                } catch (Exception e) {
                }
            } else if (bean.getMsgname().equals("setLightStateRsp")) {
                // The reply is read, but success and failure lead to the same outcome because
                // lightMode was already set when the option was picked.
                result = bean.getParam().getResult();
                if ("0".equals(result)) {

                }
            } else if (bean.getMsgname().equals("get433CapRsp")) {
                // Result "1" turns the smart page on and stores "1"; anything else, or a missing
                // param, stores "-1".
                PresetGetBean.Param param = bean.getParam();
                if (param != null && param.getResult().equals("1")) {
                    is433Req = true;
                    edit.putString("result", "1").commit();
                } else {
                    is433Req = false;
                    edit.putString("result", "-1").commit();
                }
                Log.i("DJC", "is433Req0 = " + is433Req);
            }
        }
    }

    /**
     * Silent variant of the record-stop branch in record(): it stops recording and resets both
     * icons with no toast, for use before pause, quality changes and flips.
     */
    private void stopRecord() {
        if (null != mGLMediaView && mGLMediaView.isRecordingVideo()) {
            boolean ret = mGLMediaView.stopRecordVideo();
            v_record.setImageResource(R.drawable.record_off);
            h_record.setImageResource(R.drawable.h_record_off);
            if (ret) {
                getResources().getString(R.string.recording_saved, mRecordVideoPath);
            }
        }
    }

    /**
     * If sound is on it switches it off and stores false; otherwise it switches it on and stores
     * true. The stored value is what setGLMediaState restores on the next link.
     */
    private void sound() {
        if (null != mGLMediaView && null != mGLMediaView && mGLMediaView.isSoundOn()) {
            mHasOpenSound = true;
            PrefUtils.putBoolean(this, mCid + SOUND, false);
            mGLMediaView.soundOff();
            v_sound.setImageResource(R.drawable.sound_off);
            h_sound.setImageResource(R.drawable.landscape_sound_off_image);
        } else {
            mHasOpenSound = false;
            PrefUtils.putBoolean(this, mCid + SOUND, true);
            mGLMediaView.soundOn();
            v_sound.setImageResource(R.drawable.sound_on);
            h_sound.setImageResource(R.drawable.h_sound_on);
        }
    }

    private void flash() {
    }

    private void switchCamare() {
    }

    /**
     * Saves a JPEG named after the current time when external storage is present. Unlike
     * recording, the album entry is added only after takeCapture reports success.
     */
    private void capture() {
        if (FileUtils.hasSDCard()) {
            String path = mCaptureImgPath + "/" + ZYDateUtils.getTime() + ".jpg";
            if (mGLMediaView.takeCapture(path)) {
                AlbumDbHelper.insertPathToDB(this, path, mCamName);
                String toastStr = getResources().getString(R.string.save_pic_success);
                showToast(toastStr);
            } else {
                showToast(R.string.warnning_save_photo_failed);
            }
        }
    }

    /**
     * For IPC Linux cameras quality is applied only when initGLMedia creates the view, so
     * switching between 1 and 0 tears the link down and rebuilds it; any other value changes
     * nothing. For other cameras it reads the actual quality back from the view and updates only
     * the portrait icon.
     */
    private void setQuality() {
        if (avsType == Constants.SER_TYPE_IPC_LINUX) {
            if (1 == quality) {
                v_vga.setImageResource(R.drawable.vga_image);
                quality = 0;
                stopLink();
                startLink();
            } else {
                if (0 == quality) {
                    v_vga.setImageResource(R.drawable.hd_image_select);
                    quality = 1;
                    stopLink();
                    startLink();
                }
            }
        } else {
            if (mGLMediaView != null) {
                if (mGLMediaView.isHighQuality()) {
                    quality = 1;
                    v_vga.setImageResource(R.drawable.hd_image_select);
                } else {
                    quality = 0;
                    v_vga.setImageResource(R.drawable.vga_image);
                }
            }
        }
    }

    /**
     * Recording is stopped first because both paths change or restart the stream. Non-IPC cameras
     * ask the view for the opposite of the current quality and resync through setQuality whatever
     * result code comes back.
     */
    public void chageHdorVga() {
        stopRecord();
        if (avsType == Constants.SER_TYPE_IPC_LINUX) {
            setQuality();
        } else {
            mGLMediaView.changeQulity(quality == 1 ? false : true, new GLMediaView.ChangeQulityResultCallback() {

                @Override
                public void onResult(int code) {
                    setQuality();
                }
            });
        }
    }

    /**
     * Locks both flip buttons and sends one flip request; the result callback unlocks them. The
     * 8-second fallback unlocks them only if that same flip is still pending. Example: flip 1 sets
     * seq 1; if its result arrives and flip 2 (seq 2) starts before the first timer fires, that
     * timer sees 1 ≠ 2 and leaves flip 2 alone.
     */
    public void flip() {
        if (!isClickFlip) {
            stopRecord();
            isClickFlip = true;
            flipSeq++;
            v_flip.setImageResource(R.drawable.athome_flip_image_pressed);
            h_flip.setImageResource(R.drawable.athome_flip_image_pressed);
            v_flip.setClickable(false);
            h_flip.setClickable(false);
            mGLMediaView.flipCamera(new GLMediaView.FlipCammeraResultCallback() {

                @Override
                public void onResult(int code) {
                    isClickFlip = false;
                    v_flip.setImageResource(R.drawable.flip_image);
                    h_flip.setImageResource(R.drawable.landscape_flip);
                    v_flip.setClickable(true);
                    h_flip.setClickable(true);
                }
            });
        }
        final int seq = flipSeq;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isClickFlip && seq == flipSeq) {
                    isClickFlip = false;
                    v_flip.setImageResource(R.drawable.flip_image);
                    h_flip.setImageResource(R.drawable.landscape_flip);
                    v_flip.setClickable(true);
                    h_flip.setClickable(true);
                }
            }
        }, 8000);
    }

    /**
     * Short toast from a string resource; the overload below takes ready text.
     */
    public void showToast(int id) {
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String str) {
        Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Adds the watch menu, whose user item is handled by the toolbar listener in initToolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.watch_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Runs when the activity handles a rotation without being recreated. The popup is closed
     * because its position was worked out for the old layout. Portrait clears the fullscreen and
     * no-limits window flags and shows the navigation bar; landscape sets them and hides it.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (lightModePopupWindow != null && lightModePopupWindow.isShowing()) {
            lightModePopupWindow.dismiss();
        }
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            WindowManager.LayoutParams windowparams = getWindow().getAttributes();
            windowparams.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(windowparams);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            CommUtil.hideOrShowNavigationBar(this, false);
        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager.LayoutParams windowparams = getWindow().getAttributes();
            windowparams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(windowparams);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams
                    .FLAG_FULLSCREEN);
            CommUtil.hideOrShowNavigationBar(this, true);
        }
    }

    /**
     * Switches orientation. The control layout is swapped first, showing the light button for the
     * new orientation only when a mode is known, and the orientation is requested afterwards;
     * window flags follow in onConfigurationChanged.
     */
    private void setConfigView() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            mToolbar.setVisibility(View.GONE);
            mVBottomZone.setVisibility(View.GONE);
            if (lightMode == LIGHT_MODE_NONE) {
                v_lightBtn.setVisibility(View.GONE);
                h_lightBtn.setVisibility(View.GONE);
            } else {
                v_lightBtn.setVisibility(View.GONE);
                h_lightBtn.setVisibility(View.VISIBLE);
            }

            h_ctrl_container.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else {
            mToolbar.setVisibility(View.VISIBLE);
            mVBottomZone.setVisibility(View.VISIBLE);
            if (lightMode == LIGHT_MODE_NONE) {
                v_lightBtn.setVisibility(View.GONE);
                h_lightBtn.setVisibility(View.GONE);
            } else {
                v_lightBtn.setVisibility(View.VISIBLE);
                h_lightBtn.setVisibility(View.GONE);
            }
            h_ctrl_container.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * Flipped by each landscapeViewAnimate call and not reset on rotation, so the controls come
     * back in whichever state they were left.
     */
    private boolean hasShow = true;// 默认已经显示出来了

    /**
     * 上下动画
     *
     * @param v
     * @param y
     */
    private void animationY(View v, int y) {
        // Translation is relative to the view's laid-out position, so 0 returns it to where the
        // layout placed it.
        v.animate().translationY(y).setDuration(ANIM_DURATION_TOOLBAR).setStartDelay(0);
    }

    /**
     * 左右动画
     *
     * @param v
     * @param x
     */
    private void animationX(View v, int x) {
        v.animate().translationX(x).setDuration(ANIM_DURATION_TOOLBAR).setStartDelay(0);
    }

    /**
     * Listens for connectivity changes and for this app's session-state broadcast; the priority
     * only matters for ordered broadcasts. onDestroy unregisters it, matching this call in
     * onCreate.
     */
    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        intentFilter.addAction("torralia.viewer.session_state");
        intentFilter.setPriority(1000);
        registerReceiver(broadReceiver, intentFilter);
    }

    /**
     * Connectivity: the disconnect dialog appears only when the state becomes 0 from a different
     * value, and lastType starts at -1 so a first report of 0 also shows it. Session state:
     * broadcasts for another cid are ignored, and any "connected" value other than CONNECTED's,
     * including a missing extra that defaults to 0, shows the tunnel-disconnected dialog.
     */
    private final BroadcastReceiver broadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                int netWorkState = NetWorkUtil.netWorkIsAvailable(WatchActivity.this);
                if ((0 == netWorkState) && (lastType != netWorkState)) {
                    openDialogMessage(R.string.alert_title, R.string.network_disconnect, false, true);
                }
                lastType = netWorkState;
            } else if (intent.getAction().equals("torralia.viewer.session_state")) {
                if (!String.valueOf(mCid).equals(intent.getStringExtra("cid"))) {
                    return;
                } else {
                    int state = intent.getIntExtra("connected", 0);
                    if (!(state == RvsSessionState.CONNECTED.intValue())) {
                        openDialogMessage(R.string.alert_title, R.string.warnning_tunnel_disconnected, false, true);
                    }
                }
            }
        }
    };

    /**
     * Last connectivity state seen, so repeated reports of the same state do not reopen the
     * dialog.
     */
    int lastType = -1;

    /**
     * Builds the pager on the main thread; initGLMedia posts it and stopLink removes it.
     */
    private Handler pageHandle = new Handler();
    private Runnable pageRun = new Runnable() {

        @Override
        public void run() {
            initViewPagerData();
        }
    };

    /**
     * The flag b sets whether the dialog can be cancelled; confirm finishes this activity. Each
     * call builds a new dialog, so repeated broadcasts can stack several.
     */
    public void openDialogMessage(int title, int message, boolean b, final boolean killAllActivity) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(b);
        builder.setPositiveButton(R.string.confirm_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.create().dismiss();
                finish();
            }
        });

        builder.show();

    }

    /**
     * Ends the statistics thread by setting the flag and then interrupting its sleep, so it
     * returns at the top of the next loop instead of waiting out the second.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(broadReceiver);
        if (mNetworkstateThread != null && mNetworkstateThread.isAlive()) {
            mbStop = true;
            mNetworkstateThread.interrupt();
        }
        if (null != mTask) {
            mTask.destoryTask();
            mTask = null;
        }
        super.onDestroy();
    }

    /**
     * Hold-to-talk. DOWN starts sending audio and shows the level bar, UP stops sending and hides
     * the bar, and CANCEL does the same as UP. Returning true consumes
     * ACTION_DOWN, which is what lets the later UP and CANCEL events reach this listener.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the two talk buttons get this listener. Moves are ignored, and any other id still
        // returns true, consuming the event.
        int index = v.getId();
        if (index == R.id.h_talk || index == R.id.v_talk) {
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
        return true;
    }

    /**
     * Guards startTalk and stopTalk so repeated down events or an up followed by a cancel do not
     * start or stop audio twice.
     */
    private boolean isTalk = false;

    /**
     * Resets the talk icons even when no view exists, so the button never stays drawn pressed
     * after release.
     */
    private void stopTalk() {
        if (isTalk) {
            isTalk = false;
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

    /**
     * Set once in onDestroy and checked by the statistics thread before and after each sleep.
     */
    private boolean mbStop = false;

    /**
     * Every second sends MSG_NET to mHandler, which calls showNetworkState on the main thread. An
     * interrupt during the sleep is caught and the loop rechecks mbStop.
     */
    class NetWorkStateThread extends Thread {

        @Override
        public void run() {
            while (true) {
                try {
                    if (mbStop) {
                        return;
                    }
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = MSG_NET;
                    mHandler.sendMessage(msg);
                    if (mbStop) {
                        return;
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Message code for the statistics tick; mHandler applies every other non-zero code as the talk
     * level.
     */
    private static final int MSG_NET = 1909;

    /**
     * A counter of 0 means no baseline yet: the first tick only records the value and leaves the
     * label empty.
     */
    private long old_tx;
    private long new_tx;
    private long old_rx;
    private long new_rx;

    /**
     * Works only while the statistics line is visible. It reads this app's total sent and received
     * bytes, takes the difference from the previous tick and converts it to rounded kilobytes.
     * Example: tx 500000 then 551200 gives 51200 / 1024 = 50, shown as "50kb". Baselines are not
     * updated while the line is hidden, so the first figure after showing it again covers the
     * whole hidden time.
     */
    public void showNetworkState() {
        if (mNetworkText != null) {
            if (View.VISIBLE == mNetworkText.getVisibility()) {

                PackageManager pm = this.getApplicationContext().getPackageManager();
                ApplicationInfo ai = null;
                try {
                    ai = pm.getApplicationInfo(this.getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                int uid = ai.uid;
                if (uid != 0) {
                    long tx = TrafficStats.getUidTxBytes(uid);
                    long rx = TrafficStats.getUidRxBytes(uid);
                    Log.d("ZXH", "########## tx = " + tx);
                    Log.d("ZXH", "########## rx = " + rx);

                    String up = "";
                    String down = "";

                    if (old_tx == 0) {
                        old_tx = tx;
                    } else {
                        new_tx = tx;
                        // Dividing by 1.0f leaves the value unchanged, so the figure is bytes per
                        // tick, and the thread ticks once a second.
                        float tx_s = ((float) (new_tx - old_tx)) / 1.0f;
                        Log.d("ZXH", "########## tx_s = " + tx_s);
                        float a = tx_s / 1024.0f;
                        long b = Math.round(a);
                        up = b + "kb";
                        old_tx = new_tx;
                    }

                    if (old_rx == 0) {
                        old_rx = rx;
                    } else {
                        new_rx = rx;
                        float rx_s = ((float) (new_rx - old_rx)) / 1.0f;
                        float a = rx_s / 1024.0f;
                        long b = Math.round(a);

                        down = b + "kb";
                        old_rx = new_rx;
                    }

                    mNetworkText.setText("type:" + Viewer.getViewer().getRvsPerrConnType(mCid).intValue() + "   up:" + (up) + "  down:" + (down));
                }
            }
        }
    }

    /**
     * 格式化显示m
     *
     * @param size
     * @return
     */
    public static String getDataSize(long size) {
        // Negative sizes are clamped to 0, giving "0bytes". With the "####.00" pattern, 1536 gives
        // "1.50KB" and 1048576 gives "1.00MB".
        if (size < 0) {
            size = 0;
        }
        DecimalFormat formater = new DecimalFormat("####.00");
        String s = null;
        if (size < 1024) {
            s = size + "bytes";
            return s;
        } else if (size < 1024 * 1024) {
            float kbsize = size / 1024f;
            s = formater.format(kbsize) + "KB";
            return s;
        } else if (size < 1024 * 1024 * 1024) {
            float mbsize = size / 1024f / 1024f;
            s = formater.format(mbsize) + "MB";
            return s;
        } else if (size < 0) {
            float gbsize = size / 1024f / 1024f / 1024f;
            s = formater.format(gbsize) + "GB";
            return s;
        } else {
            return "size: error";
        }
    }

    /**
     * Built once and reused; confirm finishes the activity.
     */
    private void showTimeoutDialog() {
        if (null != mTimeoutDialog) {
            mTimeoutDialog.show();
        } else {
            mTimeoutDialog = new AlertDialog.Builder(this).setTitle(R.string.network_error)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }).create();
            mTimeoutDialog.show();
        }
    }

    /**
     * Key under which startLink restarts the play timeout.
     */
    private final String TASK_PLAY_TIMEOUT = "TASK_PLAY_TIMEOUT_WATCH";

    /**
     * If a link does not report success or failure within 30 000 ms, the timeout closes the video
     * on the main thread and shows the network-error dialog. The success callbacks are empty
     * because success is handled by cancelling the task in the link listener.
     */
    private void initTimeoutTask() {
        mTask = new TimeoutTaskStrong2<>(new ITimeoutCallback() {

            @Override
            public void timeout() {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mGLMediaView != null) {
                            mGLMediaView.closeLiveVideo();
                        }
                        showTimeoutDialog();
                    }
                });
            }

            @Override
            public void success(Object result) {
            }

            @Override
            public void success() {

            }

            @Override
            public void success(byte[] result) {
            }

            @Override
            public void success(String cid) {
            }

            @Override
            public void req() {
            }
        }, 30 * 1000);
    }

    /**
     * Called through pageRun 2.5 seconds after each new GL view. The voice page always comes first
     * and receives the current level bar, talk button and GL view; the smart page is added only if
     * is433Req is already true. With a single page the indicator is hidden.
     */
    private void initViewPagerData() {
        List<Fragment> fragmentList = new ArrayList<>();

        VoiceFragment voiceFragment = new VoiceFragment();
        Bundle v_bundle = new Bundle();
        v_bundle.putString("cid", String.valueOf(mCid));
        voiceFragment.setArguments(v_bundle);
        voiceFragment.setData(sound_progress, h_talk, mGLMediaView);
        fragmentList.add(voiceFragment);

        Log.i("DJC", "is433Req = " + is433Req);
        //是否支持智能视频协议
        if (is433Req) {
            modeFragment = new SmartModeFragment();
            Bundle smart_bundle = new Bundle();
            smart_bundle.putString("cid", String.valueOf(mCid));
            smart_bundle.putBoolean("isFromViewPager", true);
            modeFragment.setArguments(smart_bundle);
            fragmentList.add(modeFragment);
        }

        if (fragmentList.size() == 1) {
            indicator.setVisibility(View.GONE);
        } else {
            indicator.setVisibility(View.VISIBLE);
        }

        MyPagerAdapter adapter = new MyPagerAdapter(getSupportFragmentManager(), fragmentList);
        // Listeners are cleared before adding a new one, so rebuilding on every startLink does not
        // pile up page-change handlers.
        view_pager.clearOnPageChangeListeners();
        view_pager.setAdapter(adapter);
        indicator.setViewPager(view_pager);
        adapter.registerDataSetObserver(indicator.getDataSetObserver());

        // Page 0 keeps the main control zone; other pages hide it. Any scroll hides the level bar
        // and closes the smart-mode popup.
        view_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                if (position == 0) {
                    watch_v_ctrl_zone_1.setVisibility(View.VISIBLE);
                } else {
                    watch_v_ctrl_zone_1.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                sound_progress.setVisibility(View.GONE);
                if (modeFragment != null && modeFragment.pw != null) {
                    if (modeFragment.pw.isShowing()) {
                        modeFragment.pw.dismiss();
                    }
                }
            }
        });

    }

    /**
     * Serves a fixed list of fragment instances built by initViewPagerData; getItem returns those
     * instances rather than creating new ones.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragmentList;

        public MyPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.fragmentList = list;
        }

        @Override
        public Fragment getItem(int position) {
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }

    /**
     * From the "ssid" extra, defaulting to the empty string; used for AP-mode detection in
     * onCreate and passed on to the settings screen.
     */
    private String ssid;
    /**
     * Set only when the smart page is built; onStop and page scrolling close its popup when one is
     * showing.
     */
    private SmartModeFragment modeFragment;

}
