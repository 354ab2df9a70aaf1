/*
 * Shows a fisheye camera video for the camera id and video date passed in the launching intent.
 * The video is drawn by a GLFisheyeView registered with a GLFisheyeManager, which links to the
 * camera, reports playback position and carries sound, talk, recording, capture, flip, flash and
 * quality requests. onStart builds the view and manager and binds the camera; onStop tears both
 * down and clears the stream callbacks, so every return to the foreground relinks from scratch.
 * Portrait and landscape have separate control sets, and the shared setupMode and shapeMode fields
 * keep the chosen projection in step between them across rotation. A background thread ticks once
 * a second to refresh an optional traffic readout, and a broadcast receiver closes the screen when
 * the network or the camera session drops.
 */
package com.torralia.viewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taltavik.rvs.audio.AudioIOHandler;
import com.taltavik.rvs.viewer.Command;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.constant.RvsSessionState;
import com.taltavik.rvs.viewer.ui.AbstractMediaView;
import com.taltavik.rvs.viewer.ui.BaseGLVideoView;
import com.taltavik.rvs.viewer.ui.GLFisheyeManager;
import com.taltavik.rvs.viewer.ui.GLFisheyeView;
import com.taltavik.rvs.viewer.ui.GLMediaViewContainer;
import com.umeng.analytics.MobclickAgent;
import com.torralia.viewer.db.CameraInfo;
import com.torralia.viewer.utils.CommUtil;
import com.torralia.viewer.utils.Constants;
import com.torralia.viewer.utils.FileUtils;
import com.torralia.viewer.utils.NetWorkUtil;
import com.torralia.viewer.utils.PrefUtils;
import com.torralia.viewer.utils.ZYDateUtils;

import java.util.List;

/**
 * One instance is the click, touch, long-click and seek-bar listener for every control in both
 * orientations; onClick and onTouch dispatch on the id of the view that fired.
 */
public class FisheyeVideoActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener, SeekBar.OnSeekBarChangeListener{

    private static final String TAG = "FisheyeWatchActivity";

    /**
     * Selects which group of shape buttons, head or wall, the shape popup and the landscape shape
     * bar show. Changing it through the head or wall buttons also resets shapeMode to that group's
     * first shape.
     */
    private int setupMode = HEAD_MODE;//默认头部模式0
    /**
     * Projection value handed to GLFisheyeView.setMode. Each value from 220 to 225 is set by
     * exactly one shape button, and the switches in showShapeModeWindow and setConfigView read it
     * back to highlight the matching button in the other orientation.
     */
    private int shapeMode = 220;//默认原始模型 220
    /**
     * Assigned only when the setup or shape popup is inflated, so they stay null until that popup
     * has been opened once, and they are replaced with fresh views each time it opens.
     */
    private ImageButton vHeadModeBtn,vWallModeBtn,vOriginalBtn,vCylinderBtn,vTwoPlaneBtn,vFourOriginalBtn,vWallOriginalBtn,vWallPlaneBtn;
    /**
     * Landscape counterparts, bound once in initLandView and valid for the life of the activity.
     */
    private ImageButton hOriginalBtn,hCylinderBtn,hTwoPlaneBtn,hFourOriginalBtn,hWallOriginalBtn,hWallPlaneBtn;
    private RelativeLayout hHeadModeRelativeLayout,hWallModeRelativeLayout;
    private LinearLayout vHeadModeRelativeLayout,vWallModeRelativeLayout;
    private LinearLayout bottom_bar;
    private ImageView vga_image,flip_img,v_cruise;

    private View menu_root;
    private String command = "{\"msgname\":\"upgradeReq\",\"requestid\":\"\",\"param\":{\"startUpgrade\":\"yes\"}}";

    private Dialog mLinkFailDlg;
    public  static final int HEAD_MODE = 0;
    public  static final int WALL_MODE = 1;

    private ImageView mRecordVideoIconView;
    private ImageView mCaptureImgIconView;
    private ImageView mSoundSwitcherIconView;
    private ImageView mFlashIconView;
    private ImageView mSwitchCamareIconView;
    private ImageView mHoldTalkIconView;

    private GLFisheyeView mGLFisheyeView;
    private GLFisheyeManager mGLFisheyeManager;
    private GLMediaViewContainer mGLMediaViewContainer;
    private TextView mScreenView;

    private LinearLayout mHoldTalkView;

    private RelativeLayout ShapeRelativeLayout;
    private ImageView mShapeIconView;
    private ImageView mSetupIconView;

    /**
     * Each popup is recreated on every show. Callers check isShowing before dismissing, and each
     * icon closes the other popup first, so at most one of them is open at a time.
     */
    PopupWindow steupPopupWindow,shapePopupWindow;

    private TextView mTitle;

    private TextView networkstate_text;

    private String mRecordVideoPath;
    private String mCaptureImgPath;

    private Command mCmd;
    private RelativeLayout screen_full_layout;

    /**
     * Overwritten in onCreate from the helper before any view is set up. It decides which controls
     * are hidden and how a quality change is applied.
     */
    private int avsType = Constants.SER_TYPE_ANDROID;
    private long mCid;
    /**
     * Holds 1 or 0. For IPC_LINUX cameras it goes to the manager through setQualityHigh when the
     * view is built, and setQuality toggles it by relinking. For other types setQuality copies it
     * back from the manager. Quality 0 shows the HD icon and 1 shows the VGA icon.
     */
    public int quality = 1;
    private int iCam = 0;
    private ProgressDialog mWaitingDialog;

    private RelativeLayout RecordingRelativeLayout;
    private ProgressBar mProgressBar;

    private CameraInfo mCameraInfo;
    private RelativeLayout UpRelativeLayout,DownRelativeLayout;
    private ImageView landscape_mic_image,landscape_sound_image,landscape_record_video,landscape_flip_img,landscape_vga_image,landscape_switch_image,landscape_flash_image;

    ImageButton mPaunse_Btn;
    SeekBar mSeekBar;
    private TextView mPlay_Time_Txt,mTotal_Time_Txt;
    int time;

    private TranslateAnimation upanimShow,upanimHide,downanimShow,downanimHide;

    private FrameLayout ContainView;
    private RelativeLayout MainContainer;
    /**
     * One-shot guard for the layout listener in resetGLLayout. onConfigurationChanged clears it so
     * the container is resized exactly once after each rotation.
     */
    private boolean isGetWH=false;
    /**
     * True while a flip request is outstanding. New flip clicks are ignored until the result
     * callback or the eight-second timeout clears it.
     */
    private boolean isClickFlip;
    /**
     * Incremented for each accepted flip, so a delayed timeout can tell whether it still belongs
     * to the latest request.
     */
    private int flipSeq;
    private long flipCmd;

    private String mVideoDate;

    private int mFileTime;
    /**
     * isPlaying starts false, so the first tap on the pause button calls resumeStream and shows
     * the play icon. mCruiseEnable starts true and becomes the view's default cruise state.
     */
    private boolean isPlaying,mHasOpenMic,mCruiseEnable=true,mHasOpenSound;
    private final static int DEFAULT_CAMERA_INDEX = 0x0;

    private int currentIndex;
    private float mDegrees;
    private Dialog mExitDialog;
    private int mMode;
    private int mFisheyeMode;

    //声音文件声音设置
    private  static final String SOUND = "sound";
    private  static final String MIC = "mic";

    private static final String IS_HD = "is_hd";
    private static final String TIME_UP_ERROR = "TIME_UP";

    /**
     * Cleared while the user drags the seek bar, so position callbacks from the stream don't move
     * the thumb under the finger. It is set again one second after the drag ends.
     */
    private boolean isShowTime=true;

    private static final int MSG_NET = 1909;


    /**
     * Byte counters from the previous network tick. A zero old value means no baseline has been
     * taken yet.
     */
    long old_tx,new_tx,old_rx,new_rx;
    private NetWorkStateThread mNetworkstateThread;

    /**
     * Created as a field, so it binds to the main thread's looper when the activity is
     * constructed. Stream callbacks and the network thread run their UI work through it.
     */
    private Handler mHandler = new Handler(){
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // MSG_NET is the once-a-second tick sent by NetWorkStateThread.
            if (msg.what == MSG_NET){
                showNetworkState();
            }
        }
    };

    /**
     * Auto-hide for the landscape bars, queued five seconds after they are shown. It does nothing
     * if the top bar is already hidden by then.
     */
    Runnable runnable = new Runnable(){

        @Override
        public void run() {
            if(UpRelativeLayout.getVisibility()==View.VISIBLE) {
                UpRelativeLayout.startAnimation(upanimHide);
                DownRelativeLayout.startAnimation(downanimHide);
                UpRelativeLayout.setVisibility(View.GONE);
                DownRelativeLayout.setVisibility(View.GONE);
                ShapeRelativeLayout.setVisibility(View.GONE);
            }
        }
    };

    long  downTime;

    /**
     * Last connectivity type seen. Starting at -1 means even the first broadcast reporting type 0
     * raises the dialog.
     */
    int lastType = -1;

    /**
     * Handles the connectivity and session-state actions registered in registerReceiver. Both
     * paths end in a dialog whose only button finishes the activity.
     */
    private final BroadcastReceiver broadReceiver = new BroadcastReceiver(){

        // called when something happened
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION))
            {
                int type = NetWorkUtil.netWorkIsAvailable(FisheyeVideoActivity.this);

                // Only the change into type 0 opens the dialog. For the sequence 1, 0, 0 the
                // dialog appears once, at the first 0, because lastType already equals 0 on the
                // next broadcast.
                if (type==0&&lastType!=type){
                    openDialogMessage(R.string.alert_title, R.string.network_disconnect, false, true );
                }

                lastType = type;
            }else if (intent.getAction().equals("torralia.viewer.session_state")){
                // Reacts only to the camera shown here, matched by comparing the cid extra with
                // mCid as strings. A missing connected extra is read as 0, and any state other
                // than CONNECTED opens the dialog.
                if (String.valueOf(mCid).equals(intent.getStringExtra("cid"))&&//cameraId
                        intent.getIntExtra("connected", 0)!= RvsSessionState.CONNECTED.intValue()) {//rvs_ses_state中有返回值

                    openDialogMessage(R.string.alert_title, R.string.warnning_tunnel_disconnected, false, true);
                }
            }

        }

    };

    /**
     * Guards startTalk and stopTalk so that a press reaching both the touch path and the
     * long-click path opens the microphone only once.
     */
    private boolean isTalk=false;
    /**
     * Stop flag for NetWorkStateThread, checked before each sleep and at the end of each loop
     * pass.
     */
    private boolean mbStop=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fisheye_video);

        // A missing cid leaves mCid at 0, and then initGLView never builds a view or a manager.
        mCid = getIntent().getLongExtra("cid",0);
        mVideoDate = getIntent().getStringExtra("videodate");
        mFileTime = getIntent().getIntExtra("filetime",0);
        mCmd = Viewer.getViewer().getCommand();
        mMode = getIntent().getIntExtra("setupMode",0);
        mDegrees = getIntent().getFloatExtra("degrees",0);
        mFisheyeMode = getIntent().getIntExtra("fisheyeMode",360);

        // Wall mode starts on shape 224, the value the wall-original button sets. Every other mode
        // value falls back to head mode with shape 220.
        if(mMode == WALL_MODE){
            setupMode = WALL_MODE;
            shapeMode = 224;
        }else{
            setupMode = HEAD_MODE;
            shapeMode = 220;
        }

        MyViewerHelper.getInstance(getApplicationContext());

        // avsType must be known before initPortView and initLandView run, because both hide
        // controls according to the camera type.
        avsType =  MyViewerHelper.getAvsType(mCid);

        mCameraInfo = MyViewerHelper.getInstance(getApplicationContext()).getCameraInfo(mCid);

        if(avsType == Constants.SER_TYPE_IPC_LINUX)
            quality = 1;

        initTitleView();

        initPortView();

        initLandView();



        // Registered here and unregistered in onDestroy, so the receiver stays active while the
        // activity is stopped in the background.
        registerReceiver();

        // Started once and runs until onDestroy sets mbStop.
        mNetworkstateThread = new NetWorkStateThread();
        mNetworkstateThread.start();

        // Shown by the startToLink callback and dismissed on link success or failure.
        mWaitingDialog = new ProgressDialog(this);
        mWaitingDialog.setMessage(getString(R.string.waiting));
        mWaitingDialog.setIndeterminate(true);
        mWaitingDialog.setCancelable(true);
        mWaitingDialog.setCanceledOnTouchOutside(false);
        // Releasing back on the waiting dialog finishes the activity. Returning false lets the
        // cancelable dialog also cancel itself.
        mWaitingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_BACK == keyCode &&
                        KeyEvent.ACTION_UP == event.getAction()) {
                    finish();
                }
                return false;
            }
        });

        // Builds the four slide animations used when the landscape bars are shown and hidden.
        Animation();

    }

    /**
     * Wires the portrait title bar: the back area finishes the activity, the full-screen area
     * rotates, and the title shows the camera id.
     */
    private void initTitleView() {

        menu_root = findViewById(R.id.menu_root);

        findViewById(R.id.back_relalayout).setOnClickListener(this);
        screen_full_layout = (RelativeLayout)findViewById(R.id.screen_full_layout);
        screen_full_layout.setOnClickListener(this);
        getIntent().getStringExtra("camera_name");


        mTitle = (TextView)findViewById(R.id.title);
        mTitle.setText(String.valueOf(mCid));
        // Long-pressing the title toggles the traffic readout; showNetworkState updates the
        // readout only while it is visible. Returning false leaves the long press unconsumed.
        mTitle.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {

                if(networkstate_text.getVisibility()==View.VISIBLE){
                    networkstate_text.setVisibility(View.GONE);
                }else{
                    networkstate_text.setVisibility(View.VISIBLE);
                }
                return false;
            }
        });

    }

    /**
     * Binds the landscape top, bottom and shape bars, starts them hidden, and hides the controls
     * the camera type doesn't support.
     */
    private void initLandView() {

        UpRelativeLayout=(RelativeLayout)findViewById(R.id.relative_up);
        DownRelativeLayout=(RelativeLayout)findViewById(R.id.relative_down);
        ShapeRelativeLayout = (RelativeLayout)findViewById(R.id.relative_shape);
        UpRelativeLayout.setVisibility(View.GONE);
        DownRelativeLayout.setVisibility(View.GONE);
        ShapeRelativeLayout.setVisibility(View.GONE);

        // 横屏

        findViewById(R.id.back_layout).setOnClickListener(this);
        landscape_sound_image=(ImageView)findViewById(R.id.landscape_sound_image);
        landscape_sound_image.setOnClickListener(this);
        landscape_record_video=(ImageView)findViewById(R.id.landscape_record_video);
        landscape_record_video.setOnClickListener(this);
        findViewById(R.id.landscape_cap_img).setOnClickListener(this);
        landscape_mic_image=(ImageView)findViewById(R.id.landscape_mic_image);
        // The mic uses a touch listener rather than a click, so talking lasts exactly as long as
        // the finger is down.
        landscape_mic_image.setOnTouchListener(this);
        landscape_mic_image.setOnLongClickListener(this);

        landscape_flip_img=(ImageView)findViewById(R.id.landscape_flip_img);
        landscape_vga_image=(ImageView)findViewById(R.id.landscape_vga_image);
        landscape_switch_image=(ImageView)findViewById(R.id.landscape_switch_image);
        landscape_flash_image=(ImageView)findViewById(R.id.landscape_flash_image);
        landscape_flip_img.setOnClickListener(this);
        landscape_vga_image.setOnClickListener(this);
        landscape_switch_image.setOnClickListener(this);
        landscape_flash_image.setOnClickListener(this);
        findViewById(R.id.landscape_cloud_img).setOnClickListener(this);

        // IPC_LINUX hides flip, Windows and Mac keep every control, and any other type hides flash
        // and camera switching.
        if(avsType == Constants.SER_TYPE_IPC_LINUX) {
            findViewById(R.id.h_flip).setVisibility(View.GONE);
        }else if(avsType == Constants.SER_TYPE_WINDOWS || avsType == Constants.SER_TYPE_MAC){

        }else{
            findViewById(R.id.h_flash).setVisibility(View.GONE);
            findViewById(R.id.h_switch).setVisibility(View.GONE);
        }

        hHeadModeRelativeLayout = (RelativeLayout)findViewById(R.id.h_headMode);
        hWallModeRelativeLayout = (RelativeLayout)findViewById(R.id.h_wallMode);

        hOriginalBtn = (ImageButton)findViewById(R.id.h_originalBtn);
        hOriginalBtn.setOnClickListener(this);
        hCylinderBtn = (ImageButton)findViewById(R.id.h_cylinderBtn);
        hCylinderBtn.setOnClickListener(this);
        hTwoPlaneBtn = (ImageButton)findViewById(R.id.h_twoPlaneBtn);
        hTwoPlaneBtn.setOnClickListener(this);
        hFourOriginalBtn = (ImageButton)findViewById(R.id.h_fourOriginalBtn);
        hFourOriginalBtn.setOnClickListener(this);
        hWallOriginalBtn = (ImageButton)findViewById(R.id.h_wallOriginalBtn);
        hWallOriginalBtn.setOnClickListener(this);
        hWallPlaneBtn = (ImageButton)findViewById(R.id.h_wallPlaneBtn);
        hWallPlaneBtn.setOnClickListener(this);

    }

    private void initPortView() {

        // Recordings and captures go to these two directories on external storage, created here.
        // record and capture add a timestamped file name.
        mRecordVideoPath = FileUtils.mkdirsOnSDCard("mgis/recordVideo").getAbsolutePath();
        mCaptureImgPath = FileUtils.mkdirsOnSDCard("mgis/capture").getAbsolutePath();

        bottom_bar = (LinearLayout)findViewById(R.id.camera_bottom_bar);
        networkstate_text = (TextView)findViewById(R.id.networkstate_text);
        mSoundSwitcherIconView = (ImageView)findViewById(R.id.sound_switcher_icon);
        mRecordVideoIconView = (ImageView)findViewById(R.id.record_video_icon);
        mHoldTalkIconView = (ImageView)findViewById(R.id.hold_talk);
        mSetupIconView = (ImageView) findViewById(R.id.setup_image);
        mShapeIconView = (ImageView) findViewById(R.id.shape_image);

        mSetupIconView.setOnClickListener(this);
        mShapeIconView.setOnClickListener(this);

        mSoundSwitcherIconView.setOnClickListener(this);
        mRecordVideoIconView.setOnClickListener(this);

        mHoldTalkIconView.setOnTouchListener(this);

        findViewById(R.id.v_cloud).setOnClickListener(this);

        // iOS and Android camera types get only the flash view bound, while its zone is hidden.
        // Every other type binds the quality, flip and cruise views instead. So vga_image,
        // flip_img and v_cruise stay null for iOS and Android cameras and mFlashIconView stays
        // null for the rest, which is why later code null-checks them.
        if(avsType == Constants.SER_TYPE_IOS || avsType == Constants.SER_TYPE_ANDROID){
            findViewById(R.id.v_flip).setVisibility(View.GONE);
            findViewById(R.id.v_vga).setVisibility(View.GONE);
            findViewById(R.id.v_flash).setVisibility(View.GONE);
            mFlashIconView = (ImageView)findViewById(R.id.flash_img);
            mFlashIconView.setOnClickListener(this);
        }else{
            if(avsType == Constants.SER_TYPE_IPC_LINUX){
                findViewById(R.id.v_flip).setVisibility(View.GONE);
                findViewById(R.id.v_switch_camera).setVisibility(View.GONE);
                findViewById(R.id.v_flash).setVisibility(View.GONE);
            }
            vga_image = (ImageView)findViewById(R.id.vga_image);
            vga_image.setVisibility(View.VISIBLE);
            vga_image.setOnClickListener(this);
            flip_img = (ImageView)findViewById(R.id.flip_img);
            flip_img.setOnClickListener(this);
            v_cruise = (ImageView)findViewById(R.id.v_cruise);
            v_cruise.setVisibility(View.VISIBLE);
            v_cruise.setOnClickListener(this);
        }

        mCaptureImgIconView = (ImageView)findViewById(R.id.capture_img);
        mCaptureImgIconView.setOnClickListener(this);
        mSwitchCamareIconView = (ImageView)findViewById(R.id.switch_img);
        mSwitchCamareIconView.setOnClickListener(this);

        ContainView=(FrameLayout)findViewById(R.id.surface_contain);
        MainContainer=(RelativeLayout)findViewById(R.id.main_container);

        // Passing true makes the video container square at its first layout pass.
        resetGLLayout(true);

        RecordingRelativeLayout=(RelativeLayout)findViewById(R.id.recording);
        mProgressBar=(ProgressBar)findViewById(R.id.progressbar);
        mPaunse_Btn=(ImageButton)findViewById(R.id.pause);
        mPaunse_Btn.setOnClickListener(this);
        mSeekBar=(SeekBar)findViewById(R.id.video_seek);
        mSeekBar.setOnSeekBarChangeListener(this);

        mPlay_Time_Txt=(TextView)findViewById(R.id.play_time);
        mTotal_Time_Txt=(TextView)findViewById(R.id.total_time);

        // The seek range equals the file duration from the intent. showTime divides both the range
        // and the position by 1000, treating them as milliseconds.
        mSeekBar.setMax(mFileTime);

        showTime(mFileTime, mTotal_Time_Txt);
        // Seek and pause stay disabled until linkSucces enables them.
        mSeekBar.setEnabled(false);
        mPaunse_Btn.setEnabled(false);


        findViewById(R.id.watch_v_ctrl_zone_2).setVisibility(View.GONE);
        findViewById(R.id.vga_zone).setVisibility(View.GONE);
    }

    /**
     * Built once and reused. The key listener returns true for the back key, so the dialog can
     * only be left through its exit button, which finishes the activity.
     */
    private void showLinkFailDlg() {
        if(mLinkFailDlg != null) {
            mLinkFailDlg.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            mLinkFailDlg = builder.setTitle(R.string.camera_link_fail)
                    .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            FisheyeVideoActivity.this.finish();
                        }
                    }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                            return KeyEvent.KEYCODE_BACK == i;
                        }
                    }).create();
            mLinkFailDlg.show();
        }
    }


    /**
     * Marks the helper as being in the watch screen, then builds the view if this is the first
     * start or onStop cleared it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        MyViewerHelper.getInstance(null);
        MyViewerHelper.setInWatchActivity(true);

        initGLView();
    }

    /**
     * Waits for the next layout pass so the container's real size can be read. Portrait replaces
     * the params with a square of the shorter side; landscape stretches the container to fill its
     * parent, centered. The listener removes itself after one run.
     */
    private void resetGLLayout(final boolean isV) {

        if(MainContainer!=null){

            MainContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {

                            // Keeps a listener still queued from an earlier call from resizing
                            // again once the flag is set.
                            if(!isGetWH){
                                int w = MainContainer.getWidth();
                                int h = MainContainer.getHeight();
                                // For a container 1080 wide and 1500 high, size is 1080 and the
                                // portrait branch makes it 1080 by 1080.
                                int size = Math.min(w,h);
                                if(isV){
                                    LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(size,size);
                                    MainContainer.setLayoutParams(lp);

                                }else{
                                    // Casts the current params, so the container's parent has to
                                    // be a LinearLayout for this branch to work.
                                    LinearLayout.LayoutParams lp=(LinearLayout.LayoutParams)MainContainer.getLayoutParams();
                                    lp.width = LinearLayout.LayoutParams.MATCH_PARENT;
                                    lp.height = LinearLayout.LayoutParams.MATCH_PARENT;
                                    lp.gravity= Gravity.CENTER;
                                    MainContainer.setLayoutParams(lp);
                                    MainContainer.requestLayout();
                                }
                                isGetWH=true;
                                MainContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);

                            }
                        }
                    });

        }
    }

    /**
     * Builds the view, the manager and their listeners only when no view exists and a camera id is
     * set. On every call it then restores sound, quality icons and flip state from fields and
     * preferences.
     */
    private void initGLView() {
        if (mGLFisheyeView == null && mCid != 0) {
            mGLFisheyeManager = new GLFisheyeManager(this);
            mGLFisheyeView = new GLFisheyeView(this);
            // The GL view goes into the container first, and addScreen then lays a touch overlay
            // on top of it.
            ContainView.addView(mGLFisheyeView);
            mGLFisheyeView.bindActivity(this);
            mGLFisheyeView.setModeType(mFisheyeMode);

            mGLFisheyeManager.addFisheyeView(mGLFisheyeView);
            addScreen();

            // The landscape bars are brought forward because the GL view and the overlay were just
            // added above them in the container.
            UpRelativeLayout.bringToFront();
            DownRelativeLayout.bringToFront();
            ShapeRelativeLayout.bringToFront();

            mGLFisheyeManager.setOnLinkCameraStatusListener(new GLFisheyeManager.LinkCameraStatusListener() {
                @Override
                public void startToLink() {
                    Log.d("ZXH", "########## startToLink");
                    mWaitingDialog.show();
                }

                // Dismisses the waiting dialog and hands all further UI work to mHandler.
                @Override
                public void linkSucces() {
                    Log.e("ZXH", "######linkSucces");
                    FisheyeVideoActivity.this.mWaitingDialog.dismiss();
                    // Half a second after linking, stores whether quality is nonzero under cid
                    // followed by "is_hd". For cameras other than IPC_LINUX it also reads the
                    // actual quality back from the manager to set the icons. IPC_LINUX is skipped
                    // because setQuality would relink and so trigger linkSucces again.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run(){
                            PrefUtils.putBoolean(FisheyeVideoActivity.this, mCid+IS_HD, quality!=0);
                            if (avsType!=Constants.SER_TYPE_IPC_LINUX){
                                setQuality();
                            }
                        }
                    }, 500);

                    // Seek and pause are enabled on the main thread only once the link is up.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mPaunse_Btn.setEnabled(true);
                            mSeekBar.setEnabled(true);
                        }
                    });
                }

                // A closed live stream finishes the screen, and the final branch shows the
                // reusable link-failure dialog through mHandler.
                @Override
                public void linkFailed(AbstractMediaView.LinkCameraError error) {

                    Log.e(TAG, "   "+error);

                    FisheyeVideoActivity.this.mWaitingDialog.dismiss();

                    if(TIME_UP_ERROR.equals(error)){
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(FisheyeVideoActivity.this, R.string.time_up_error, Toast.LENGTH_LONG).show();
                            }
                        });

                    }else if (AbstractMediaView.LinkCameraError.LIVE_STREAM_CLOSED == error){
                        FisheyeVideoActivity.this.finish();

                    }else{

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                FisheyeVideoActivity.this.showLinkFailDlg();
                            }
                        });
                    }


                }
            });
            // IPC_LINUX cameras take quality as a setting applied here before binding, which is
            // why setQuality relinks for them.
            if(avsType == Constants.SER_TYPE_IPC_LINUX){
                mGLFisheyeManager.setQualityHigh(quality!=0);
            }

            mGLFisheyeManager.setVideoDuration(mFileTime);

            mGLFisheyeManager.setVideoPositionListener(new BaseGLVideoView.VideoPositionListener() {

                // Position updates arrive through mHandler so the seek bar and time text are
                // changed on the main thread.
                @Override
                public void onVideoPositionChange(final int progress) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // Updates are ignored while dragging, and a zero position is skipped.
                            // The first nonzero update after a seek also hides the spinner shown
                            // by onStopTrackingTouch.
                            if(isShowTime){
                                time=progress;
                                if(time!=0){
                                    mSeekBar.setProgress(time);
                                    showTime(time, mPlay_Time_Txt);
                                    mProgressBar.setVisibility(View.GONE);
                                }
                            }
                        }
                    });

                }
            });

            // Called after every listener is registered, so link and position callbacks find them
            // in place.
            mGLFisheyeManager.bindCid(mCid, mVideoDate);

            mGLFisheyeView.setDefaultCruise(mCruiseEnable);
            mGLFisheyeView.setMode(shapeMode);

        }
        // Runs on every call, including when the view already existed.
        if (mGLFisheyeManager != null){

            // The sound preference is per camera, keyed by cid followed by "sound", for example
            // "123sound" for camera 123; sound() writes the same key.
            mHasOpenSound = PrefUtils.getBoolean(this, mCid+SOUND);
            if (mHasOpenSound){
                mGLFisheyeManager.soundOn();
                mSoundSwitcherIconView.setImageResource(R.drawable.sound_on);
                landscape_sound_image.setBackgroundResource(R.drawable.sound_on_image);
            }else{
                mGLFisheyeManager.soundOff();
                mSoundSwitcherIconView.setImageResource(R.drawable.sound_off);
                landscape_sound_image.setBackgroundResource(R.drawable.sound_off_image);
            }

            // The icon views are null-checked because they are bound only for camera types other
            // than iOS and Android.
            if(quality == 0){
                if(vga_image!=null&&landscape_vga_image!=null){
                    vga_image.setImageResource(R.drawable.hd_image_select);
                    landscape_vga_image.setBackgroundResource(R.drawable.hd_image_select);
                }
            }else{
                if(vga_image!=null&&landscape_vga_image!=null){

                    vga_image.setImageResource(R.drawable.vga_image);
                    landscape_vga_image.setBackgroundResource(R.drawable.vga_image);
                }
            }

            // On each call for IPC_LINUX cameras, clears any pending flip state and re-enables
            // both flip buttons.
            if(avsType == Constants.SER_TYPE_IPC_LINUX){
                if(flip_img!=null&&landscape_flip_img!=null){
                    isClickFlip = false;
                    flip_img.setImageResource(R.drawable.flip_image);
                    landscape_flip_img.setImageResource(R.drawable.landscape_athome_flip_image);
                    flip_img.setClickable(true);
                    landscape_flip_img.setClickable(true);
                }
            }
        }
    }


    /**
     * Lays a full-size, empty TextView over the video as a touch catcher. The previous overlay is
     * removed first because initGLView adds a new one on every rebuild.
     */
    public void addScreen() {
        TextView screen=new TextView(this);
        LinearLayout.LayoutParams layoutParams=new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        screen.setLayoutParams(layoutParams);

        // Any touch closes an open popup and toggles the landscape bars. Returning false leaves
        // the event unconsumed here.
        screen.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.d("ZXH", "####### onTouch");

                if(steupPopupWindow != null && steupPopupWindow.isShowing()){
                    Log.d("ZXH", "####### steupPopupWindow");
                    steupPopupWindow.dismiss();
                }

                if(shapePopupWindow != null && shapePopupWindow.isShowing()){
                    Log.d("ZXH", "####### shapePopupWindow");
                    shapePopupWindow.dismiss();
                }
                landscapeViewAnimate();
                return false;
            }
        });

        if (mScreenView != null) {
            ContainView.removeView(mScreenView);
        }
        mScreenView = screen;
        ContainView.addView(screen);
    }

    /**
     * Clears the helper's in-watch flag and releases the view and manager through stopLink;
     * onStart rebuilds them.
     */
    @Override
    protected void onStop() {
        super.onStop();
        MyViewerHelper.getInstance(null);
        MyViewerHelper.setInWatchActivity(false);
        stopLink();
    }

    private void startLink() {
        initGLView();
    }

    /**
     * Closes the stream, detaches and removes the view, then clears callbacks. removeCallbacks
     * must run before the manager field is nulled, because it passes that manager to
     * removeMediaStreamStateCallback.
     */
    private void stopLink() {
        mGLFisheyeManager.closeLiveVideo();
        mGLFisheyeManager.clearFisheyeView();
        ContainView.removeView(mGLFisheyeView);
        removeCallbacks();
        mGLFisheyeView = null;
        mGLFisheyeManager = null;
    }

    /**
     * Detaches this screen's manager from the shared media object and clears the audio,
     * custom-data and command callbacks on the shared viewer.
     */
    private void removeCallbacks() {
        Viewer.getViewer().getMedia().removeMediaStreamStateCallback(mGLFisheyeManager);
        AudioIOHandler.getInstance(this).setAuidoCallback(null, 2048, 320);
        Viewer.getViewer().getCommand().setCustomDataRecvCallback(null);
        Viewer.getViewer().getCommand().setCmdCallback(null);
    }

    /**
     * Built once and reused. Confirm caches an image entry for the camera with the current time
     * and the CONNECTED state, then finishes the activity; cancel only dismisses.
     */
    private void showExitDlg() {
        if(mExitDialog != null) {
            mExitDialog.show();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            mExitDialog = builder.setTitle(R.string.exit_camera)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            MyViewerHelper.getInstance(FisheyeVideoActivity.this).cacheImage(mCid,System.currentTimeMillis(), RvsSessionState.CONNECTED);
                            FisheyeVideoActivity.this.finish();
                        }
                    })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    }).create();
            mExitDialog.show();
        }
    }

    @Override
    public void onResume(){
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Stops any recording when leaving the foreground, so the file is closed before onStop tears
     * the stream down.
     */
    @Override
    public void onPause(){
        super.onPause();
        stopRecord();

        MobclickAgent.onPause(this);
    }


    /**
     * In landscape, back rotates to portrait through setConfigView instead of leaving the screen.
     */
    @Override
    public void onBackPressed() {

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            super.onBackPressed();

        }else{
            setConfigView();
        }
    }



    /**
     * Portrait and landscape twins of each control run the same action, so state such as recording
     * or sound is shared between orientations.
     */
    @Override
    public void onClick(View v) {
        // The setup icon toggles its own popup and closes the shape popup before opening.
        if (R.id.setup_image == v.getId()){
            if(steupPopupWindow != null && steupPopupWindow.isShowing()){
                steupPopupWindow.dismiss();
            }else{
                if(shapePopupWindow != null && shapePopupWindow.isShowing()){
                    shapePopupWindow.dismiss();
                }
                showSteupModeWindow(v);
            }

        }else if (R.id.shape_image == v.getId()){
            if(steupPopupWindow != null && steupPopupWindow.isShowing()){
                steupPopupWindow.dismiss();
            }

            if(shapePopupWindow != null && shapePopupWindow.isShowing()){
                shapePopupWindow.dismiss();
            }else{
                showShapeModeWindow(v);

            }

        }else if ( R.id.sound_switcher_icon == v.getId()){
            this.sound();
        }else if ( R.id.record_video_icon == v.getId()){
            this.record();
        }else if (R.id.hold_talk == v.getId()){


        }else if (R.id.capture_img == v.getId()){
            this.capture();
        }else if ( R.id.switch_img == v.getId()){
            this.switchCamare();
        }else if (R.id.flash_img == v.getId()){
            this.flash();
        }else if (R.id.vga_image == v.getId()){
            this.chageHdorVga();
        }else if (R.id.flip_img == v.getId()){
            this.flip();
        }else if (R.id.img_screen == v.getId()){
            setConfigView();
        }else if (R.id.back_layout == v.getId()){
            setConfigView();
        }else if (R.id.landscape_cap_img == v.getId()){
            this.capture();
        }else if (R.id.landscape_flip_img == v.getId()){
            flip();
        }else if (R.id.landscape_vga_image == v.getId()){
            this.chageHdorVga();
        }else if (R.id.landscape_switch_image == v.getId()){
            this.switchCamare();
        }else if (R.id.landscape_flash_image == v.getId()){
            this.flash();
        }else if (R.id.landscape_sound_image == v.getId()){
            this.sound();
        }else if (R.id.landscape_record_video == v.getId()){
            this.record();
        }else if (R.id.landscape_mic_image == v.getId()||R.id.surface_contain==v.getId()){

        }else if (R.id.v_cloud == v.getId()){
            openCloudActivity();
        }else if (R.id.landscape_cloud_img == v.getId()){
            openCloudActivity();
        }else if (R.id.back_relalayout == v.getId()){
            finish();
        }else if (R.id.screen_full_layout == v.getId()){
            setConfigView();
        }else if(R.id.headModeBtn == v.getId()){
            if(setupMode != HEAD_MODE){
                vHeadModeBtn.setBackgroundResource(R.drawable.head_mode_pressed);
                vWallModeBtn.setBackgroundResource(R.drawable.wall_mode_selector);
                shapeMode = 220;
                mGLFisheyeView.setMode(shapeMode);
                setupMode = HEAD_MODE;
            }
        }else if(R.id.wallModeBtn == v.getId()){
            if(setupMode != WALL_MODE){
                vHeadModeBtn.setBackgroundResource(R.drawable.head_mode_selector);
                vWallModeBtn.setBackgroundResource(R.drawable.wall_mode_pressed);
                shapeMode = 224;
                mGLFisheyeView.setMode(shapeMode);
                setupMode = WALL_MODE;
            }
        }else if(R.id.originalBtn == v.getId()){
            setOriginalBtn();
        }else if(R.id.cylinderBtn == v.getId()){
            setCylinderBtn();
        }else if(R.id.twoPlaneBtn == v.getId()){
            setTwoPlaneBtn();
        }else if(R.id.fourOriginalBtn == v.getId()){
            setFourOriginalBtn();
        }else if(R.id.wallOriginalBtn == v.getId()){
            setWallOriginalBtn();
        }else if(R.id.wallPlaneBtn == v.getId()){
            setWallPlaneBtn();
        }else if(R.id.h_originalBtn == v.getId()){
            setLandOriginalBtn();
        }else if(R.id.h_cylinderBtn == v.getId()){
            setLandCylinderBtn();
        }else if(R.id.h_twoPlaneBtn == v.getId()){
            setLandTwoPlaneBtn();
        }else if(R.id.h_fourOriginalBtn == v.getId()){
            setLandFourOriginalBtn();
        }else if(R.id.h_wallOriginalBtn == v.getId()){
            setLandWallOriginalBtn();
        }else if(R.id.h_wallPlaneBtn == v.getId()){
            setLandWallPlaneBtn();
        }else if(R.id.v_cruise == v.getId()){
            if(mGLFisheyeView!=null){
                mCruiseEnable = !mCruiseEnable;
                mGLFisheyeView.setCruise(mCruiseEnable);
                v_cruise.setImageResource(mCruiseEnable?R.drawable.v_cruise_on:R.drawable.v_cruise_off);
            }
        }else if(v.getId()==R.id.pause){
            if (isPlaying){
                isPlaying=false;
                mPaunse_Btn.setImageResource(R.drawable.video_pause);
                if (mGLFisheyeManager != null) {
                    mGLFisheyeManager.pauseStream();
                }
            }else{
                isPlaying=true;
                mPaunse_Btn.setImageResource(R.drawable.video_play);
                if (mGLFisheyeManager != null) {
                    mGLFisheyeManager.resumeStream();
                }
            }
        }

    }

    /**
     * Inflates a fresh popup on every call and places it centered above the tapped icon with a 10
     * pixel gap. For an icon at x 300 that is 100 wide, with a popup 200 wide, x becomes 300 + 50
     * - 100 = 250, and y is the icon's top minus the popup height minus 10.
     */
    private void showSteupModeWindow(View v) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this).inflate(R.layout.steup_mode_view,null);

        vHeadModeBtn = (ImageButton)contentView.findViewById(R.id.headModeBtn);
        vWallModeBtn = (ImageButton)contentView.findViewById(R.id.wallModeBtn);

        vHeadModeBtn.setOnClickListener(this);
        vWallModeBtn.setOnClickListener(this);

        if(setupMode == HEAD_MODE){
            vHeadModeBtn.setBackgroundResource(R.drawable.head_mode_pressed);
            vWallModeBtn.setBackgroundResource(R.drawable.wall_mode_selector);
        }else{
            vHeadModeBtn.setBackgroundResource(R.drawable.head_mode_selector);
            vWallModeBtn.setBackgroundResource(R.drawable.wall_mode_pressed);
        }

        steupPopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        // Measuring with unspecified specs gives the popup's natural size before it is shown,
        // which the position calculation needs.
        contentView.measure(0, 0);

        int popupWidth = contentView.getMeasuredWidth();
        int popupHeight = contentView.getMeasuredHeight();



        int[] location = new int[2];
        steupPopupWindow.setOutsideTouchable(true);
        steupPopupWindow.setTouchable(true);
        // setFocusable(false) overrides the focusable flag passed to the constructor, and outside
        // touches are allowed, so the screen behind stays usable while the popup is open.
        steupPopupWindow.setFocusable(false);

        v.getLocationOnScreen(location);
        steupPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                (location[0] + v.getWidth() / 2) - popupWidth / 2,
                location[1] - popupHeight - 10);
    }

    /**
     * Shows only the buttons of the current setup group and highlights the current shape.
     * Positioning follows the same arithmetic as the setup popup.
     */
    private void showShapeModeWindow(View v) {
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(this).inflate(R.layout.shape_mode_view,null);

        vHeadModeRelativeLayout = (LinearLayout)contentView.findViewById(R.id.headMode);
        vWallModeRelativeLayout = (LinearLayout)contentView.findViewById(R.id.wallMode);

        vOriginalBtn = (ImageButton)contentView.findViewById(R.id.originalBtn);
        vCylinderBtn = (ImageButton)contentView.findViewById(R.id.cylinderBtn);
        vTwoPlaneBtn = (ImageButton)contentView.findViewById(R.id.twoPlaneBtn);
        vFourOriginalBtn = (ImageButton)contentView.findViewById(R.id.fourOriginalBtn);
        vWallOriginalBtn = (ImageButton)contentView.findViewById(R.id.wallOriginalBtn);
        vWallPlaneBtn = (ImageButton)contentView.findViewById(R.id.wallPlaneBtn);

        vOriginalBtn.setOnClickListener(this);
        vCylinderBtn.setOnClickListener(this);
        vTwoPlaneBtn.setOnClickListener(this);
        vFourOriginalBtn.setOnClickListener(this);
        vWallOriginalBtn.setOnClickListener(this);
        vWallPlaneBtn.setOnClickListener(this);

        if(setupMode == HEAD_MODE){
            vHeadModeRelativeLayout.setVisibility(View.VISIBLE);
            vWallModeRelativeLayout.setVisibility(View.GONE);
        }else{
            vHeadModeRelativeLayout.setVisibility(View.GONE);
            vWallModeRelativeLayout.setVisibility(View.VISIBLE);
        }

        // Each setter called here also resends the same shape to the view, so opening the popup
        // reapplies the current projection. This requires the view to exist.
        switch(shapeMode){
            case 220:
                setOriginalBtn();
                break;
            case 221:
                setTwoPlaneBtn();
                break;
            case 222:
                setCylinderBtn();
                break;
            case 223:
                setFourOriginalBtn();
                break;
            case 224:
                setWallOriginalBtn();
                break;
            case 225:
                setWallPlaneBtn();
                break;
            default:
                break;
        }

        shapePopupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        contentView.measure(0, 0);

        int popupWidth = contentView.getMeasuredWidth();
        int popupHeight = contentView.getMeasuredHeight();



        int[] location = new int[2];
        shapePopupWindow.setOutsideTouchable(true);
        shapePopupWindow.setTouchable(true);
        shapePopupWindow.setFocusable(false);

        v.getLocationOnScreen(location);
        shapePopupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
                (location[0] + v.getWidth() / 2) - popupWidth / 2,
                location[1] - popupHeight - 10);
    }

    /**
     * Each portrait shape setter stores its value, applies it to the view and marks only its own
     * button as pressed. They touch the popup's buttons, so they need the shape popup to have been
     * inflated.
     */
    public void setOriginalBtn(){
        shapeMode = 220;
        mGLFisheyeView.setMode(shapeMode);
        vOriginalBtn.setBackgroundResource(R.drawable.original_pressed);
        vCylinderBtn.setBackgroundResource(R.drawable.cylinder_selector);
        vTwoPlaneBtn.setBackgroundResource(R.drawable.two_plane_selector);
        vFourOriginalBtn.setBackgroundResource(R.drawable.four_original_selector);
        vWallOriginalBtn.setBackgroundResource(R.drawable.original_selector);
        vWallPlaneBtn.setBackgroundResource(R.drawable.wall_plane_selector);
    }

    public void setCylinderBtn(){
        shapeMode = 222;
        mGLFisheyeView.setMode(shapeMode);
        vOriginalBtn.setBackgroundResource(R.drawable.original_selector);
        vCylinderBtn.setBackgroundResource(R.drawable.cylinder_pressed);
        vTwoPlaneBtn.setBackgroundResource(R.drawable.two_plane_selector);
        vFourOriginalBtn.setBackgroundResource(R.drawable.four_original_selector);
        vWallOriginalBtn.setBackgroundResource(R.drawable.original_selector);
        vWallPlaneBtn.setBackgroundResource(R.drawable.wall_plane_selector);
    }

    public void setTwoPlaneBtn(){
        shapeMode = 221;
        mGLFisheyeView.setMode(shapeMode);
        vOriginalBtn.setBackgroundResource(R.drawable.original_selector);
        vCylinderBtn.setBackgroundResource(R.drawable.cylinder_selector);
        vTwoPlaneBtn.setBackgroundResource(R.drawable.two_plane_pressed);
        vFourOriginalBtn.setBackgroundResource(R.drawable.four_original_selector);
        vWallOriginalBtn.setBackgroundResource(R.drawable.original_selector);
        vWallPlaneBtn.setBackgroundResource(R.drawable.wall_plane_selector);
    }

    public void setFourOriginalBtn(){
        shapeMode = 223;
        mGLFisheyeView.setMode(shapeMode);
        vOriginalBtn.setBackgroundResource(R.drawable.original_selector);
        vCylinderBtn.setBackgroundResource(R.drawable.cylinder_selector);
        vTwoPlaneBtn.setBackgroundResource(R.drawable.two_plane_selector);
        vFourOriginalBtn.setBackgroundResource(R.drawable.four_original_pressed);
        vWallOriginalBtn.setBackgroundResource(R.drawable.original_selector);
        vWallPlaneBtn.setBackgroundResource(R.drawable.wall_plane_selector);
    }

    public void setWallOriginalBtn(){
        shapeMode = 224;
        mGLFisheyeView.setMode(shapeMode);
        vOriginalBtn.setBackgroundResource(R.drawable.original_selector);
        vCylinderBtn.setBackgroundResource(R.drawable.cylinder_selector);
        vTwoPlaneBtn.setBackgroundResource(R.drawable.two_plane_selector);
        vFourOriginalBtn.setBackgroundResource(R.drawable.four_original_selector);
        vWallOriginalBtn.setBackgroundResource(R.drawable.original_pressed);
        vWallPlaneBtn.setBackgroundResource(R.drawable.wall_plane_selector);
    }

    public void setWallPlaneBtn(){
        shapeMode = 225;
        mGLFisheyeView.setMode(shapeMode);
        vOriginalBtn.setBackgroundResource(R.drawable.original_selector);
        vCylinderBtn.setBackgroundResource(R.drawable.cylinder_selector);
        vTwoPlaneBtn.setBackgroundResource(R.drawable.two_plane_selector);
        vFourOriginalBtn.setBackgroundResource(R.drawable.four_original_selector);
        vWallOriginalBtn.setBackgroundResource(R.drawable.original_selector);
        vWallPlaneBtn.setBackgroundResource(R.drawable.wall_plane_pressed);
    }


    /**
     * Repaints the landscape buttons to the head-mode default highlight without changing shapeMode
     * or the view.
     */
    public void setLandHeadModeBtn(){
        hOriginalBtn.setBackgroundResource(R.drawable.original_pressed);
        hCylinderBtn.setBackgroundResource(R.drawable.cylinder_selector);
        hTwoPlaneBtn.setBackgroundResource(R.drawable.two_plane_selector);
        hFourOriginalBtn.setBackgroundResource(R.drawable.four_original_selector);
        hWallOriginalBtn.setBackgroundResource(R.drawable.original_selector);
        hWallPlaneBtn.setBackgroundResource(R.drawable.wall_plane_selector);
    }

    /**
     * Repaints the landscape buttons to the wall-mode default highlight without changing shapeMode
     * or the view.
     */
    public void setLandWallModeBtn(){
        hOriginalBtn.setBackgroundResource(R.drawable.original_selector);
        hCylinderBtn.setBackgroundResource(R.drawable.cylinder_selector);
        hTwoPlaneBtn.setBackgroundResource(R.drawable.two_plane_selector);
        hFourOriginalBtn.setBackgroundResource(R.drawable.four_original_selector);
        hWallOriginalBtn.setBackgroundResource(R.drawable.original_pressed);
        hWallPlaneBtn.setBackgroundResource(R.drawable.wall_plane_selector);
    }


    /**
     * Landscape setters mirror the portrait ones on the buttons bound in initLandView, so they can
     * run before any popup has been opened; setConfigView calls them on rotation.
     */
    public void setLandOriginalBtn(){
        shapeMode = 220;
        mGLFisheyeView.setMode(shapeMode);
        hOriginalBtn.setBackgroundResource(R.drawable.original_pressed);
        hCylinderBtn.setBackgroundResource(R.drawable.cylinder_selector);
        hTwoPlaneBtn.setBackgroundResource(R.drawable.two_plane_selector);
        hFourOriginalBtn.setBackgroundResource(R.drawable.four_original_selector);
        hWallOriginalBtn.setBackgroundResource(R.drawable.original_selector);
        hWallPlaneBtn.setBackgroundResource(R.drawable.wall_plane_selector);
    }

    public void setLandCylinderBtn(){
        shapeMode = 222;
        mGLFisheyeView.setMode(shapeMode);
        hOriginalBtn.setBackgroundResource(R.drawable.original_selector);
        hCylinderBtn.setBackgroundResource(R.drawable.cylinder_pressed);
        hTwoPlaneBtn.setBackgroundResource(R.drawable.two_plane_selector);
        hFourOriginalBtn.setBackgroundResource(R.drawable.four_original_selector);
        hWallOriginalBtn.setBackgroundResource(R.drawable.original_selector);
        hWallPlaneBtn.setBackgroundResource(R.drawable.wall_plane_selector);
    }

    public void setLandTwoPlaneBtn(){
        shapeMode = 221;
        mGLFisheyeView.setMode(shapeMode);
        hOriginalBtn.setBackgroundResource(R.drawable.original_selector);
        hCylinderBtn.setBackgroundResource(R.drawable.cylinder_selector);
        hTwoPlaneBtn.setBackgroundResource(R.drawable.two_plane_pressed);
        hFourOriginalBtn.setBackgroundResource(R.drawable.four_original_selector);
        hWallOriginalBtn.setBackgroundResource(R.drawable.original_selector);
        hWallPlaneBtn.setBackgroundResource(R.drawable.wall_plane_selector);
    }

    public void setLandFourOriginalBtn(){
        shapeMode = 223;
        mGLFisheyeView.setMode(shapeMode);
        hOriginalBtn.setBackgroundResource(R.drawable.original_selector);
        hCylinderBtn.setBackgroundResource(R.drawable.cylinder_selector);
        hTwoPlaneBtn.setBackgroundResource(R.drawable.two_plane_selector);
        hFourOriginalBtn.setBackgroundResource(R.drawable.four_original_pressed);
        hWallOriginalBtn.setBackgroundResource(R.drawable.original_selector);
        hWallPlaneBtn.setBackgroundResource(R.drawable.wall_plane_selector);
    }

    public void setLandWallOriginalBtn(){
        shapeMode = 224;
        mGLFisheyeView.setMode(shapeMode);
        hOriginalBtn.setBackgroundResource(R.drawable.original_selector);
        hCylinderBtn.setBackgroundResource(R.drawable.cylinder_selector);
        hTwoPlaneBtn.setBackgroundResource(R.drawable.two_plane_selector);
        hFourOriginalBtn.setBackgroundResource(R.drawable.four_original_selector);
        hWallOriginalBtn.setBackgroundResource(R.drawable.original_pressed);
        hWallPlaneBtn.setBackgroundResource(R.drawable.wall_plane_selector);
    }

    public void setLandWallPlaneBtn(){
        shapeMode = 225;
        mGLFisheyeView.setMode(shapeMode);
        hOriginalBtn.setBackgroundResource(R.drawable.original_selector);
        hCylinderBtn.setBackgroundResource(R.drawable.cylinder_selector);
        hTwoPlaneBtn.setBackgroundResource(R.drawable.two_plane_selector);
        hFourOriginalBtn.setBackgroundResource(R.drawable.four_original_selector);
        hWallOriginalBtn.setBackgroundResource(R.drawable.original_selector);
        hWallPlaneBtn.setBackgroundResource(R.drawable.wall_plane_pressed);
    }


    void openCloudActivity() {
    }

    /** 显示或隐藏上下视图*/
    private void landscapeViewAnimate() {
        // In portrait this does nothing. Showing slides the top bar in, makes the shape bar
        // visible and queues the five-second auto-hide; the bottom bar runs its slide animation
        // but is left gone. Hiding cancels the queued auto-hide so it cannot fire later.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if(UpRelativeLayout.getVisibility() == View.GONE){
                UpRelativeLayout.startAnimation(upanimShow);
                DownRelativeLayout.startAnimation(downanimShow);
                UpRelativeLayout.setVisibility(View.VISIBLE);
                DownRelativeLayout.setVisibility(View.GONE);
                ShapeRelativeLayout.setVisibility(View.VISIBLE);
                mHandler.postDelayed(runnable, 5000);
            }else{
                UpRelativeLayout.startAnimation(upanimHide);
                DownRelativeLayout.startAnimation(downanimHide);
                UpRelativeLayout.setVisibility(View.GONE);
                DownRelativeLayout.setVisibility(View.GONE);
                ShapeRelativeLayout.setVisibility(View.GONE);
                mHandler.removeCallbacks(runnable);
            }
        }
    }



    /**
     * Toggles audio sending based on the manager's current state and swaps both mic icons to
     * match.
     */
    private void talk() {

        if (mGLFisheyeManager.isSendRevAudio()) {
            mGLFisheyeManager.stopSendRevAudio();
            mHoldTalkIconView.setImageResource(R.drawable.hold_talk);
            landscape_mic_image.setImageResource(R.drawable.hold_talk);
        } else {
            mGLFisheyeManager.startSendRevAudio();
            mHoldTalkIconView.setImageResource(R.drawable.hold_talk_pressed);
            landscape_mic_image.setImageResource(R.drawable.hold_talk_pressed);
        }
    }

    /**
     * If a recording is running, it is stopped, both icons and the banner are reset, and a toast
     * reports the save directory or a failure. Otherwise a new recording starts into a timestamped
     * mp4 file.
     */
    private void record() {

        if (mGLFisheyeManager != null && mGLFisheyeManager.isRecordingVideo()) {
            boolean ret = mGLFisheyeManager.stopRecordVideo();
            mRecordVideoIconView.setImageResource(R.drawable.record_off);
            landscape_record_video.setImageResource(R.drawable.record_off);
            RecordingRelativeLayout.setVisibility(View.GONE);
            if(ret) {
                String toastStr = getResources().getString(R.string.recording_saved, mRecordVideoPath);
                Toast.makeText(this, toastStr, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, R.string.record_failed, Toast.LENGTH_LONG).show();
            }
        } else {
            // Without external storage the tap does nothing, and no icon changes.
            if (FileUtils.hasSDCard()) {
                String path = mRecordVideoPath + "/" + ZYDateUtils.getTime() + ".mp4";
                mGLFisheyeManager.startRecordVideo(path);
                mRecordVideoIconView.setImageResource(R.drawable.record_on);
                RecordingRelativeLayout.setVisibility(View.VISIBLE);
                landscape_record_video.setImageResource(R.drawable.record_on);
            }
        }
    }

    /**
     * Silent stop used before pausing, flipping and changing quality. It resets both icons and
     * hides the recording banner without showing a toast.
     */
    private void stopRecord(){
        if (mGLFisheyeManager != null && mGLFisheyeManager.isRecordingVideo()) {
            boolean ret = mGLFisheyeManager.stopRecordVideo();
            mRecordVideoIconView.setImageResource(R.drawable.record_off);
            landscape_record_video.setImageResource(R.drawable.record_off);
            RecordingRelativeLayout.setVisibility(View.GONE);
            if(ret) {
                getResources().getString(R.string.recording_saved, mRecordVideoPath);
            }
        }

    }

    /**
     * Toggles based on the manager's live sound state. The choice is persisted under cid followed
     * by "sound" so initGLView restores it, and mHasOpenSound is kept so stopTalk knows whether to
     * turn the speaker back on.
     */
    private void sound() {

        if (mGLFisheyeManager != null && mGLFisheyeManager.isSoundOn()) {
            mHasOpenSound=false;
            PrefUtils.putBoolean(this, mCid+SOUND, false);
            mGLFisheyeManager.soundOff();
            mSoundSwitcherIconView.setImageResource(R.drawable.sound_off);
            landscape_sound_image.setBackgroundResource(R.drawable.sound_off_image);

        } else {
            mHasOpenSound=true;
            PrefUtils.putBoolean(this, mCid+ SOUND, true);
            mGLFisheyeManager.soundOn();
            mSoundSwitcherIconView.setImageResource(R.drawable.sound_on);
            landscape_sound_image.setBackgroundResource(R.drawable.sound_on_image);

        }
    }

    /**
     * Both flash buttons show the pressed image and stay unclickable until the result callback,
     * which restores them whatever the status code.
     */
    private void flash() {
        if (mFlashIconView != null) {
            mFlashIconView.setImageResource(R.drawable.flash_on_pressed);
            mFlashIconView.setClickable(false);
        }
        landscape_flash_image.setImageResource(R.drawable.flash_on_pressed);
        landscape_flash_image.setClickable(false);
        mGLFisheyeManager.toggleCameraFlash(new GLFisheyeManager.ToggleCameraFlashResultCallback() {
            @Override
            public void onResult(int statusCode) {
                if (mFlashIconView != null) {
                    mFlashIconView.setImageResource(R.drawable.flash_image);
                    mFlashIconView.setClickable(true);
                }
                landscape_flash_image.setImageResource(R.drawable.flash_image);
                landscape_flash_image.setClickable(true);
            }
        });
    }

    /**
     * The switch icon returns to normal only on status 0, but the button is made clickable again
     * for any status.
     */
    private void switchCamare() {

        Log.d("ZXH", "####### switchCamare");
        mSwitchCamareIconView.setImageResource(R.drawable.switch_camera_pressed);
        mSwitchCamareIconView.setClickable(false);
        mGLFisheyeManager.switchFrontRearCamera(new GLFisheyeManager.SwitchFrontRearCameraResultCallback() {
            @Override
            public void onResult(int statusCode) {
                if (statusCode == 0){
                    mSwitchCamareIconView.setImageResource(R.drawable.switch_camera);
                }
                mSwitchCamareIconView.setClickable(true);
            }
        });
    }

    /**
     * Saves a timestamped JPEG into the capture directory and toasts either the directory or a
     * failure. Without external storage nothing happens.
     */
    private void capture() {


            if (FileUtils.hasSDCard()) {
                String path = mCaptureImgPath + "/" + ZYDateUtils.getTime() + ".jpg";

                if(mGLFisheyeManager.takeCapture(path)) {
                String toastStr = getResources().getString(R.string.savepic_succ, mCaptureImgPath);
                showToast(toastStr);
            }else{
                showToast(R.string.warnning_save_photo_failed);
            }
        }

    }

    /**
     * For IPC_LINUX cameras, toggles quality between 1 and 0, updates both icons, and relinks
     * through stopLink and startLink so the new value reaches setQualityHigh in initGLView.
     * Starting at 1, for example, quality becomes 0, the HD icon shows and the stream is rebuilt.
     * For other types no request is sent; quality and the icons are copied from the manager's
     * current state.
     */
    private void setQuality() {

        if (avsType == Constants.SER_TYPE_IPC_LINUX){
            if (quality == 1) {
                vga_image.setImageResource(R.drawable.hd_image_select);
                landscape_vga_image.setBackgroundResource(R.drawable.hd_image_select);

                quality = 0;
                stopLink();
                startLink();
            } else if (quality == 0) {
                vga_image.setImageResource(R.drawable.vga_image);
                landscape_vga_image.setBackgroundResource(R.drawable.vga_image);
                quality = 1;
                stopLink();
                startLink();
            }
        }else if (mGLFisheyeManager != null){
            if (mGLFisheyeManager.isHighQuality()){
                quality = 1;
                if (vga_image != null&& landscape_vga_image!=null) {
                    vga_image.setImageResource(R.drawable.vga_image);
                    landscape_vga_image.setBackgroundResource(R.drawable.vga_image);
                }
            }else{
                quality = 0;
                if (vga_image != null&& landscape_vga_image!=null) {
                    vga_image.setImageResource(R.drawable.hd_image_select);
                    landscape_vga_image.setBackgroundResource(R.drawable.hd_image_select);
                }
            }
        }

    }

    /**
     * Stops recording first, because a quality change on IPC_LINUX rebuilds the stream. For other
     * camera types nothing else happens.
     */
    public void chageHdorVga() {
        this.stopRecord();

            if(avsType == Constants.SER_TYPE_IPC_LINUX){

                this.setQuality();
            }

    }

    /**
     * Accepts a flip only when none is outstanding. It stops recording, marks the flip pending,
     * disables the flip buttons, and re-enables them when the manager reports a result.
     */
    public void flip() {

            if(!isClickFlip){
                stopRecord();
                isClickFlip = true;
                flipSeq++;
                landscape_flip_img.setImageResource(R.drawable.landscape_athome_flip_image_pressed);
                if (flip_img != null) {
                    flip_img.setImageResource(R.drawable.athome_flip_image_pressed);
                    flip_img.setClickable(false);
                }
                mGLFisheyeManager.flipCamera(new GLFisheyeManager.FlipCammeraResultCallback() {
                    @Override
                    public void onResult(int statusCode) {
                        isClickFlip = false;
                        landscape_flip_img.setImageResource(R.drawable.landscape_athome_flip_image);
                        landscape_flip_img.setClickable(true);
                        if (flip_img != null) {
                            flip_img.setImageResource(R.drawable.flip_image);
                            flip_img.setClickable(true);
                        }
                    }
                });
            }
        // Each call queues an eight-second timeout tagged with the current sequence. If flip 1
        // never gets a result, the timeout finds isClickFlip still true and seq equal to flipSeq,
        // so it restores the buttons. A result that has already arrived, or a newer accepted flip,
        // makes it do nothing.
        final int seq = flipSeq;
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(isClickFlip && seq == flipSeq){
                    isClickFlip = false;
                    landscape_flip_img.setImageResource(R.drawable.landscape_athome_flip_image);
                    landscape_flip_img.setClickable(true);
                    if (flip_img != null) {
                        flip_img.setImageResource(R.drawable.flip_image);
                        flip_img.setClickable(true);
                    }
                }
            }
        },8000);

    }

    public void showToast(int messageId) {
        Toast.makeText(this,messageId, Toast.LENGTH_SHORT).show();
    }

    public void showToast(String messge) {
        Toast.makeText(this,messge, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        return super.onCreateOptionsMenu(menu);


    }

    /**
     * Pages a fixed list of views. Each page's key is the view itself, so isViewFromObject
     * compares by identity; a page is inserted at child index 0 when created and removed by
     * position when destroyed.
     */
    public class MyPagerAdapter extends PagerAdapter {
        public List<View> mListViews;

        public MyPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(mListViews.get(position));
        }
    }

    /**
     * Records the press time and starts talking. The isTalk guard keeps this from opening the
     * microphone twice if the touch path already did. Returning false leaves the event unconsumed.
     */
    @Override
    public boolean onLongClick(View view) {
        downTime =  System.currentTimeMillis();

        startTalk();
        return false;
    }
    /**
     * Formats a millisecond value as hours, minutes and seconds. For 3723500, showtime is 3723, so
     * hour 1, min 62 - 60 = 2 and sen 3723 - 3720 = 3, giving "01:02:03". Hours are not capped, so
     * 100 hours prints as "100".
     */
    private void showTime(int time,TextView v) {
        int showtime=time/1000;
        int hour = showtime / 3600;
        int min = showtime / 60 - hour * 60;
        int sen = showtime - showtime/60 * 60;
        v.setText(String.format("%02d:%02d:%02d",hour,min,sen));
    }

    /**
     * Fires both for user drags and for setProgress from position callbacks, so the time text
     * follows either.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

        time=progress;
        showTime(time, mPlay_Time_Txt);
    }

    /**
     * Pausing while the thumb is held stops position updates from fighting the drag.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        isShowTime=false;
        if (mGLFisheyeManager != null) {
            mGLFisheyeManager.pauseStream();
        }
    }

    /**
     * Seeks to the dropped position and shows the spinner, then resumes the stream and re-enables
     * position updates one second later. Nothing happens if the manager is gone.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (mGLFisheyeManager != null) {
            mGLFisheyeManager.seek(seekBar.getProgress());
            mProgressBar.setVisibility(View.VISIBLE);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mGLFisheyeManager != null) {
                        mGLFisheyeManager.resumeStream();
                        isShowTime=true;
                    }
                }
            }, 1000);


        }
    }
    /**
     * Applies each orientation's window setup. Portrait clears the fullscreen and no-limits flags,
     * shows the bottom bar and the navigation bar, and squares the video. Landscape does the
     * opposite and fills the screen. isGetWH is cleared in both cases so the container is resized
     * again.
     */
    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            WindowManager.LayoutParams windowparams = getWindow().getAttributes();
            windowparams.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(windowparams);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            bottom_bar.setVisibility(View.VISIBLE);

            CommUtil.hideOrShowNavigationBar(this, false);
            isGetWH=false;
            resetGLLayout(true);


        } else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager.LayoutParams windowparams = getWindow().getAttributes();
            windowparams.flags |= (WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().setAttributes(windowparams);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);

            bottom_bar.setVisibility(View.GONE);
            CommUtil.hideOrShowNavigationBar(this, true);
            isGetWH=false;
            resetGLLayout(false);



        }

    }

    /**
     * Uses the bottom bar's visibility as the portrait test. From portrait it hides the portrait
     * menu, shows the landscape group matching setupMode, highlights the current shape, closes any
     * popup and requests landscape. Otherwise it restores the menu and the popup groups that were
     * inflated, then requests portrait.
     */
    private void setConfigView() {
        if(bottom_bar.getVisibility() != View.GONE){

            menu_root.setVisibility(View.GONE);
            UpRelativeLayout.setVisibility(View.GONE);
            DownRelativeLayout.setVisibility(View.GONE);
            ShapeRelativeLayout.setVisibility(View.GONE);

            if(setupMode == HEAD_MODE){
                hHeadModeRelativeLayout.setVisibility(View.VISIBLE);
                hWallModeRelativeLayout.setVisibility(View.GONE);
            }else{
                hHeadModeRelativeLayout.setVisibility(View.GONE);
                hWallModeRelativeLayout.setVisibility(View.VISIBLE);
            }

            switch(shapeMode){
                case 220:
                    setLandOriginalBtn();
                    break;
                case 221:
                    setLandTwoPlaneBtn();
                    break;
                case 222:
                    setLandCylinderBtn();
                    break;
                case 223:
                    setLandFourOriginalBtn();
                    break;
                case 224:
                    setLandWallOriginalBtn();
                    break;
                case 225:
                    setLandWallPlaneBtn();
                    break;
                default:
                    break;
            }

            if(steupPopupWindow != null && steupPopupWindow.isShowing()){
                steupPopupWindow.dismiss();
            }

            if(shapePopupWindow != null && shapePopupWindow.isShowing()){
                shapePopupWindow.dismiss();
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else{

            menu_root.setVisibility(View.VISIBLE);
            UpRelativeLayout.setVisibility(View.GONE);
            DownRelativeLayout.setVisibility(View.GONE);
            ShapeRelativeLayout.setVisibility(View.GONE);

            if(setupMode == HEAD_MODE){
                if(vHeadModeRelativeLayout!=null){
                    vHeadModeRelativeLayout.setVisibility(View.VISIBLE);
                }
                if(vWallModeRelativeLayout!=null){
                    vWallModeRelativeLayout.setVisibility(View.GONE);
                }
            }else{
                if(vHeadModeRelativeLayout!=null){
                    vHeadModeRelativeLayout.setVisibility(View.GONE);
                }
                if(vWallModeRelativeLayout!=null){
                    vWallModeRelativeLayout.setVisibility(View.VISIBLE);
                }
            }
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    /**
     * The four slides are measured in the bar's own height. The top bar enters from one height
     * above and leaves back up, the bottom bar does the same from below, and each slide takes 500
     * ms.
     */
    private void Animation() {
        upanimShow=new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                0.0f,TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        upanimShow.setDuration(500);
        upanimHide=new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                0.0f,TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, -1f);
        upanimHide.setDuration(500);
        downanimShow=new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                0.0f,TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        downanimShow.setDuration(500);
        downanimHide=new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF,
                0.0f,TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 1f);
        downanimHide.setDuration(500);
    }

    /**
     * Listens for connectivity changes and the app's session-state action; onDestroy unregisters
     * the receiver.
     */
    private void registerReceiver(){

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction("torralia.viewer.session_state");
        filter.setPriority(1000);
        registerReceiver(broadReceiver, filter);
    }

    /**
     * With canselable false the dialog can't be dismissed by back or an outside touch. Its single
     * button finishes the activity.
     */
    public void openDialogMessage(int case_err, int error_message, boolean canselable, final boolean isToIndex) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(case_err);
        builder.setMessage(error_message);
        builder.setCancelable(canselable);
        builder.setPositiveButton(R.string.confirm_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.create().dismiss();
                FisheyeVideoActivity.this.finish();

            }
        });
        builder.show();
    }

    /**
     * Unregisters the receiver, then sets the stop flag before interrupting, so a thread woken
     * from its sleep leaves at the loop check.
     */
    @Override
    protected void onDestroy() {
        unregisterReceiver(broadReceiver);
        if (mNetworkstateThread != null && mNetworkstateThread.isAlive()) {
            mbStop = true;
            mNetworkstateThread.interrupt();
        }
        super.onDestroy();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Mic buttons start talking on press and stop on release or cancel, so a gesture that is
        // taken away still ends the talk. Returning true consumes the whole gesture for every view
        // using this listener.
        if(view.getId()==R.id.landscape_mic_image || view.getId() == R.id.hold_talk){


            if(event.getAction() == MotionEvent.ACTION_UP){
                stopTalk();
            }else if(event.getAction() == MotionEvent.ACTION_DOWN){
                startTalk();
            }else if(event.getAction() == MotionEvent.ACTION_MOVE){
                // 拖动

            }else if(event.getAction() == MotionEvent.ACTION_CANCEL){
                stopTalk();
            }

        }

        return true;
    }

    /**
     * Ends sending and resets both mic icons. The speaker is turned back on only if the user had
     * sound on before talking.
     */
    private void stopTalk() {
        if(isTalk){
            isTalk=false;
            mGLFisheyeManager.stopSendRevAudio();
            mHoldTalkIconView.setImageResource(R.drawable.hold_talk);
            landscape_mic_image.setImageResource(R.drawable.hold_talk);
            if(mHasOpenSound){
                mGLFisheyeManager.soundOn();
                mSoundSwitcherIconView.setImageResource(R.drawable.sound_on);
                landscape_sound_image.setBackgroundResource(R.drawable.sound_on_image);
            }
        }
    }

    /**
     * Opens the microphone and mutes the speaker, leaving mHasOpenSound untouched so stopTalk can
     * restore the user's choice.
     */
    private void startTalk() {
        if(!isTalk){
            isTalk=true;
            mGLFisheyeManager.startSendRevAudio();
            mHoldTalkIconView.setImageResource(R.drawable.hold_talk_pressed);
            landscape_mic_image.setImageResource(R.drawable.hold_talk_pressed);
            mGLFisheyeManager.soundOff();
            mSoundSwitcherIconView.setImageResource(R.drawable.sound_off);
            landscape_sound_image.setBackgroundResource(R.drawable.sound_off_image);
        }
    }

    /**
     * Works only while the readout is visible. It reads the app's total sent and received bytes by
     * uid; the first call stores a baseline, and each later call shows the change since the
     * previous one. With one-second ticks this is roughly a per-second rate; for example, 51200
     * more bytes sent shows up as "50KB".
     */
    public void showNetworkState(){

        if (networkstate_text != null && networkstate_text.getVisibility() == View.VISIBLE) {
            PackageManager packageManager = getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            int uid = applicationInfo.uid;
            String upTxt = "";
            String downTxt = "";
            if (uid != 0) {
                // 取得总的发送字节流
                long tx = TrafficStats.getUidTxBytes(uid);
                // 取得总的接收字节流
                long rx = TrafficStats.getUidRxBytes(uid);

                Log.d("ZXH", "########## tx = " + tx);
                Log.d("ZXH", "########## rx = " + rx);


                if (old_tx == 0) {
                    old_tx = tx;

                } else {
                    new_tx = tx;
                    float tx_s = (new_tx - old_tx) / 1f;
                    Log.d("ZXH", "########## tx_s = " + tx_s);
                    float tx_f = tx_s / 1024f;

                    upTxt = Math.round(tx_f) + "KB";

                    old_tx = new_tx;
                }
                if (old_rx == 0) {
                    old_rx = rx;
                } else {
                    new_rx = rx;
                    float rx_f = ((new_rx - old_rx) / 1f) / 1024f;


                    downTxt = Math.round(rx_f) + "KB";

                    old_rx = new_rx;
                }

                // Prefixes the peer connection type the viewer reports for this camera.
                networkstate_text.setText("type:"+ Viewer.getViewer().getRvsPerrConnType(mCid).intValue()+"   up:" + upTxt + "  down:" + downTxt);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 101 reloads the camera info from the helper.
        switch (requestCode) {
            case 101:
                Log.e("dasdasdas", "onActivityResult onActivityResultonActivityResult ");
                mCameraInfo = MyViewerHelper.getInstance(getApplicationContext()).getCameraInfo(mCid);
                break;

            default:
                break;
        }
    }

    /**
     * Sleeps one second, then sends MSG_NET, so showNetworkState runs on the main thread through
     * mHandler. An interrupt during the sleep is caught, and the loop then checks mbStop again.
     */
    class NetWorkStateThread extends Thread {
        public void run() {
            do {
                try {
                    if (mbStop) {
                        return;
                    }
                    Thread.sleep(1000);
                    Message msg = new Message();
                    msg.what = MSG_NET;
                    mHandler.sendMessage(msg);
                }catch (InterruptedException e) {
                    e.printStackTrace();
                }
            } while (!mbStop);
        }
    }




}
