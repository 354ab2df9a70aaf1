/*
 * Shows the live stream of one fisheye camera, chosen by the cid intent extra, with a portrait
 * control set and a landscape control set over the same GL view. onCreate reads the extras,
 * resolves the server type, builds both control sets, registers a connectivity and session
 * receiver, and starts a thread that refreshes a traffic readout once a second through mHandler.
 * onStart builds GLFisheyeManager and GLFisheyeView, binds the cid and restores the sound and
 * quality icons; onStop tears both down, so every start reconnects. Mount and shape choices live
 * in setupMode and shapeMode and are mirrored onto whichever button set is visible, while the
 * light mode is exchanged with the camera as JSON custom data and answered in onReceiveCustomData.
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
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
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
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltavik.rvs.audio.AudioIOHandler;
import com.taltavik.rvs.viewer.Command;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.CustomDataRecvCallback;
import com.taltavik.rvs.viewer.constant.RvsSessionState;
import com.taltavik.rvs.viewer.ui.AbstractMediaView;
import com.taltavik.rvs.viewer.ui.GLFisheyeManager;
import com.taltavik.rvs.viewer.ui.GLFisheyeView;
import com.taltavik.rvs.viewer.ui.GLMediaViewContainer;
import com.umeng.analytics.MobclickAgent;
import com.torralia.viewer.bean.PresetGetBean;
import com.torralia.viewer.cameralist.CidMainSettingActivity;
import com.torralia.viewer.db.CameraInfo;
import com.torralia.viewer.http.JsonSerializer;
import com.torralia.viewer.setting.ipc.IPCameraChangePassword;
import com.torralia.viewer.smart.fragment.FishVoiceFragment;
import com.torralia.viewer.smart.fragment.SmartModeFragment;
import com.torralia.viewer.utils.CommUtil;
import com.torralia.viewer.utils.CommonUtil;
import com.torralia.viewer.utils.Constants;
import com.torralia.viewer.utils.FileUtils;
import com.torralia.viewer.utils.NetWorkUtil;
import com.torralia.viewer.utils.PrefUtils;
import com.torralia.viewer.utils.ZYDateUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import me.relex.circleindicator.CircleIndicator;

/**
 * Acts as the click and long-click listener for its own controls, and as the custom-data callback
 * that getLightState and setLightState register on the shared Viewer command channel.
 */
public class FisheyeWatchActivity extends AppCompatActivity implements View.OnClickListener, View.OnLongClickListener, CustomDataRecvCallback {

	private static final String TAG = "FisheyeWatchActivity";

	private static final String TIME_UP_ERROR = "TIME_UP";

	/**
	 * Suffix joined to the cid to form a per-camera preference key; cid 1234 yields the key
	 * "1234is_hd", written after each successful link.
	 */
	private static final String IS_HD = "is_hd";

	private static final String MIC = "mic";

	/**
	 * Suffix for the per-camera sound preference, read in initGLView and written by sound().
	 */
	private static final String SOUND = "sound";

	private static final int DEFAULT_CAMERA_INDEX = 0;

	/**
	 * Code that NetWorkStateThread posts once a second; mHandler treats it as a traffic refresh
	 * rather than as a progress level.
	 */
	private static final int MSG_NET = 1909;

	private FrameLayout ContainView;

	private GLMediaViewContainer mGLMediaViewContainer;

	private LinearLayout mHoldTalkView;

	private ImageView mSoundSwitcherIconView;

	private ImageView mRecordVideoIconView;

	private ImageView mHoldTalkIconView;

	private ImageView mCaptureImgIconView;

	private ImageView mSwitchCamareIconView;

	private ImageView mFlashIconView;

	private ImageView vga_image;
	private ImageView landscape_vga_image;
	private ImageView flip_img;
	private ImageView landscape_flip_img;

	private ImageView v_cruise;

	private Dialog mExitDialog;
	private Dialog mLinkFailDlg;

	private RelativeLayout MainContainer;

	/**
	 * Absolute folder that capture() writes timestamped .jpg files into; set in initPortView.
	 */
	private String mCaptureImgPath;

	/**
	 * Absolute folder that record() writes timestamped .mp4 files into; set in initPortView.
	 */
	private String mRecordVideoPath;

	/**
	 * The user's chosen sound state; stopTalk turns playback back on only when this is true,
	 * because startTalk always mutes it.
	 */
	private boolean mHasOpenSound;

	private TextView mTitle;

	private TextView networkstate_text;

	private ProgressDialog mWaitingDialog;

	/**
	 * Created together with mGLFisheyeView in initGLView and set to null together with it in
	 * stopLink; null means no live link.
	 */
	private GLFisheyeManager mGLFisheyeManager;

	private GLFisheyeView mGLFisheyeView;
	private TextView mScreenView;

	/**
	 * Shared command object fetched from the Viewer singleton in onCreate.
	 */
	private Command mCmd;

	private boolean mHasOpenMic;
	private RelativeLayout UpRelativeLayout;
	private RelativeLayout DownRelativeLayout;
	private RelativeLayout ShapeRelativeLayout;
	private RelativeLayout RecordingRelativeLayout;

	private ImageView landscape_sound_image;
	private ImageView landscape_record_video;
	private ImageView landscape_mic_image;
	private ImageView landscape_switch_image;
	private ImageView landscape_flash_image;

	private View menu_root;
	private TranslateAnimation upanimHide;
	private TranslateAnimation upanimShow;
	private TranslateAnimation downanimShow;
	private TranslateAnimation downanimHide;

	private RelativeLayout screen_full_layout;
	private RelativeLayout settings_layout;
	private LinearLayout bottom_bar;

	private ImageButton vHeadModeBtn;
	private ImageButton vWallModeBtn;

	private ImageButton hOriginalBtn;
	private ImageButton hCylinderBtn;
	private ImageButton hTwoPlaneBtn;
	private ImageButton hFourOriginalBtn;
	private ImageButton hWallOriginalBtn;
	private ImageButton hWallPlaneBtn;

	private ImageButton vOriginalBtn;
	private ImageButton vCylinderBtn;
	private ImageButton vTwoPlaneBtn;
	private ImageButton vFourOriginalBtn;
	private ImageButton vWallOriginalBtn;
	private ImageButton vWallPlaneBtn;

	private LinearLayout vHeadModeRelativeLayout;
	private LinearLayout vWallModeRelativeLayout;
	private RelativeLayout hHeadModeRelativeLayout;
	private RelativeLayout hWallModeRelativeLayout;

	/**
	 * Raw setupMode extra; 1 selects wall mount, any other value head mount.
	 */
	private int mMode;
	/**
	 * Current mount, HEAD_MODE or WALL_MODE; it decides which shape group the popup and the
	 * landscape bar show, and switching it resets shapeMode to that mount's default.
	 */
	private int setupMode = HEAD_MODE;
	PopupWindow steupPopupWindow;
	PopupWindow shapePopupWindow;

	public static final int HEAD_MODE = 0;
	public static final int WALL_MODE = 1;

	private float mDegrees;

	private long mCid;

	/**
	 * Passed to GLFisheyeView.setModeType; 360 is used when the intent carries no fisheyeMode
	 * extra.
	 */
	private int mFisheyeMode;

	private ImageView mSetupIconView;
	private ImageView mShapeIconView;

	private NetWorkStateThread mNetworkstateThread;

	private String ssid;
	private String passWord;
	private String userName;
	private String command = "{\"msgname\":\"upgradeReq\",\"requestid\":\"\",\"param\":{\"startUpgrade\":\"yes\"}}";

	// 当前avs的类型
	private int avsType = Constants.SER_TYPE_ANDROID;

	/**
	 * Quality flag: on IPC Linux links, 0 becomes setQualityHigh(false) and any other value
	 * setQualityHigh(true); initGLView picks the vga or hd icon from it.
	 */
	public int quality = 1;

	private long flipCmd;
	/**
	 * True while a flip request is outstanding; flip() ignores clicks until the callback or the 8
	 * second watchdog clears it.
	 */
	private boolean isClickFlip;
	/**
	 * Incremented for every accepted flip, so a watchdog only acts when no newer flip has started
	 * since it was posted.
	 */
	private int flipSeq;

	static final int LIGHT_MODE_NONE = 0;
	static final int LIGHT_MODE_INFRARED = 1;
	static final int LIGHT_MODE_COLOR = 2;
	static final int LIGHT_MODE_SMART = 3;

	private ImageView v_lightBtn;
	private ImageView h_lightBtn;
	/**
	 * Camera index given to bindCid; nothing here changes it from 0.
	 */
	private int iCam = 0;

	/**
	 * Cruise state given to the view on each build and toggled by the portrait cruise button.
	 */
	private boolean mCruiseEnable = true;

	void openCloudActivity() {
	}

	/**
	 * Last light mode reported by the camera; while it is LIGHT_MODE_NONE the light popup does not
	 * open and setConfigView hides both light buttons.
	 */
	private int lightMode = LIGHT_MODE_NONE;
	private ViewPager view_pager;
	private CircleIndicator indicator;
	/**
	 * Selected pager page, saved to the "index" preferences so the next build reopens it.
	 */
	private int currentIndex;

	@SuppressWarnings("handlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			// MSG_NET drives the traffic readout; the manager also receives this handler through
			// setHandler in initGLView.
			if (msg.what == MSG_NET) {
				showNetworkState();
			} else if (msg.what != 0) {
				// Any other non-zero code is taken as a level for sound_progress; code 0 is
				// ignored.
				sound_progress.setProgress(msg.what);
			}
		}
	};
	private ProgressBar sound_progress;

	/**
	 * activiy创建后的initialization
	 *
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fisheye_watch);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// A missing cid gives 0, and initGLView then builds no link at all.
		mCid = getIntent().getLongExtra("cid", 0);
		ssid = this.getIntent().getExtras().getString("ssid", "");
		passWord = this.getIntent().getExtras().getString("password", "");
		userName = this.getIntent().getExtras().getString("username", "");
		mCmd = Viewer.getViewer().getCommand();
		// mMode 1 starts in wall mount with shape code 224; every other value starts in head mount
		// with shape code 220.
		mMode = getIntent().getIntExtra("setupMode", 0);
		mDegrees = getIntent().getFloatExtra("degrees", 0f);
		mFisheyeMode = getIntent().getIntExtra("fisheyeMode", 360);
		if (mMode == 1) {
			setupMode = WALL_MODE;
			shapeMode = 224;
		} else {
			setupMode = HEAD_MODE;
			shapeMode = 220;
		}
		// An unknown server type is treated as IPC Linux, so the control layout and quality
		// handling follow that branch.
		avsType = MyViewerHelper.getInstance(getApplicationContext()).getAvsType(mCid);
		if(avsType == Constants.SER_TYPE_UNKNOWN) {
			avsType = Constants.SER_TYPE_IPC_LINUX;
		}

		// Cached camera details; onActivityResult reloads them for request code 101.
		this.mCameraInfo = MyViewerHelper.getInstance(this.getApplicationContext()).getCameraInfo(mCid);

		// avsType must already be resolved here, because both view setups below hide controls by
		// server type.
		initTitleView();

		initPortView();

		initLandView();

		// The receiver and the traffic thread started here are stopped only in onDestroy, so they
		// stay active across stop and start.
		registerReceiver();

		mNetworkstateThread = new NetWorkStateThread();
		mNetworkstateThread.start();

		// Shown by the startToLink callback and dismissed on link success or failure.
		mWaitingDialog = new ProgressDialog(this);
		mWaitingDialog.setMessage(getString(R.string.waiting));
		mWaitingDialog.setIndeterminate(true);
		mWaitingDialog.setCancelable(true);
		mWaitingDialog.setCanceledOnTouchOutside(false);
		mWaitingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// Releasing back while waiting finishes the activity; returning false still lets
				// the dialog handle the key itself.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getAction() == KeyEvent.ACTION_UP) {
					finish();
				}
				return false;
			}
		});
		// Builds the slide animations used by landscapeViewAnimate and the auto-hide runnable; it
		// must run before the first landscape tap.
		Animation();
		// Runs once per creation, after the views exist, so the warning dialog can open over the
		// stream screen.
		checkUsernameAndPassword(userName, passWord);
	}

	private CameraInfo mCameraInfo;
	/**
	 * Warns only when the raw server type is IPC Linux and the password either is numeric with
	 * fewer than 6 characters or equals "admin"; "12345" and "admin" warn, "123456" does not.
	 */
	private void checkUsernameAndPassword(final String name, String password) {
		// Re-reads the type locally without the unknown-to-IPC fallback of onCreate, so an unknown
		// type gives no warning here.
		int avsType = MyViewerHelper.getInstance(FisheyeWatchActivity.this).getAvsType(mCid);
		if(avsType == Constants.SER_TYPE_IPC_LINUX && (password.length() < 6 && CommonUtil.isNumeric(password)|| password.equals("admin"))) {
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.alert_title);
			builder.setMessage(R.string.change_pwd_warn_alert_content);
			builder.setCancelable(false);

			builder.setPositiveButton(R.string.change_alert_ok_btn,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {
							builder.create().dismiss();
							// Opens the password screen with the cid as a string and passes name
							// on as the camera_name extra.
							startActivity(new Intent(FisheyeWatchActivity.this,  IPCameraChangePassword.class).putExtra("cid",String.valueOf(mCid)).putExtra("camera_name", name));
						}
					});

			builder.setNegativeButton(R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							builder.create().dismiss();
						}
					});

			builder.show();
		}
	}

	private void initTitleView() {
		menu_root = findViewById(R.id.menu_root);
		findViewById(R.id.back_relalayout).setOnClickListener(this);
		screen_full_layout = (RelativeLayout) findViewById(R.id.screen_full_layout);
		screen_full_layout.setOnClickListener(this);

		settings_layout = (RelativeLayout) findViewById(R.id.settings_layout);
		settings_layout.setOnClickListener(this);
		String title = this.getIntent().getStringExtra("camera_name");
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(title);
		// A long press on the title toggles the traffic readout; showNetworkState computes nothing
		// while it is hidden.
		mTitle.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				if (networkstate_text.getVisibility() == View.VISIBLE) {
					networkstate_text.setVisibility(View.GONE);
				} else {
					networkstate_text.setVisibility(View.VISIBLE);
				}
				return false;
			}
		});
	}

	/**
	 * Landscape controls start hidden; they appear only through setConfigView and the touch
	 * overlay.
	 */
	private void initLandView() {
		UpRelativeLayout = (RelativeLayout) findViewById(R.id.relative_up);
		DownRelativeLayout = (RelativeLayout) findViewById(R.id.relative_down);
		ShapeRelativeLayout = (RelativeLayout) findViewById(R.id.relative_shape);
		UpRelativeLayout.setVisibility(View.GONE);
		DownRelativeLayout.setVisibility(View.GONE);
		ShapeRelativeLayout.setVisibility(View.GONE);
		findViewById(R.id.back_layout).setOnClickListener(this);
		landscape_sound_image = (ImageView) findViewById(R.id.landscape_sound_image);
		landscape_sound_image.setOnClickListener(this);
		landscape_record_video = (ImageView) findViewById(R.id.landscape_record_video);
		landscape_record_video.setOnClickListener(this);
		findViewById(R.id.landscape_cap_img).setOnClickListener(this);
		landscape_mic_image = (ImageView) findViewById(R.id.landscape_mic_image);
		landscape_mic_image.setOnLongClickListener(this);
		// Talking starts on a long press through onLongClick and ends on release or cancel;
		// returning false keeps long-click detection working.
		landscape_mic_image.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					stopTalk();
				}
				return false;
			}
		});
		landscape_flip_img = (ImageView) findViewById(R.id.landscape_flip_img);
		landscape_vga_image = (ImageView) findViewById(R.id.landscape_vga_image);
		landscape_switch_image = (ImageView) findViewById(R.id.landscape_switch_image);
		landscape_flash_image = (ImageView) findViewById(R.id.landscape_flash_image);
		landscape_flip_img.setOnClickListener(this);
		landscape_vga_image.setOnClickListener(this);
		landscape_switch_image.setOnClickListener(this);
		landscape_flash_image.setOnClickListener(this);
		findViewById(R.id.landscape_cloud_img).setOnClickListener(this);
		// IPC Linux hides the flip control, Windows and Mac servers keep every landscape control,
		// and all other types hide flash and camera switching.
		if (avsType == Constants.SER_TYPE_IPC_LINUX) {
			findViewById(R.id.h_flip).setVisibility(View.GONE);
		} else  if (avsType == Constants.SER_TYPE_WINDOWS || avsType == Constants.SER_TYPE_MAC) {

		} else {
			findViewById(R.id.h_flash).setVisibility(View.GONE);
			findViewById(R.id.h_switch).setVisibility(View.GONE);
		}

		hHeadModeRelativeLayout = (RelativeLayout) findViewById(R.id.h_headMode);
		hWallModeRelativeLayout = (RelativeLayout) findViewById(R.id.h_wallMode);
		hOriginalBtn = (ImageButton) findViewById(R.id.h_originalBtn);
		hOriginalBtn.setOnClickListener(this);
		hCylinderBtn = (ImageButton) findViewById(R.id.h_cylinderBtn);
		hCylinderBtn.setOnClickListener(this);
		hTwoPlaneBtn = (ImageButton) findViewById(R.id.h_twoPlaneBtn);
		hTwoPlaneBtn.setOnClickListener(this);
		hFourOriginalBtn = (ImageButton) findViewById(R.id.h_fourOriginalBtn);
		hFourOriginalBtn.setOnClickListener(this);
		hWallOriginalBtn = (ImageButton) findViewById(R.id.h_wallOriginalBtn);
		hWallOriginalBtn.setOnClickListener(this);
		hWallPlaneBtn = (ImageButton) findViewById(R.id.h_wallPlaneBtn);
		hWallPlaneBtn.setOnClickListener(this);
		h_lightBtn = (ImageView) findViewById(R.id.h_lightBtn);
		h_lightBtn.setOnClickListener(this);

	}

	/**
	 * Creates the capture and recording folders on the SD card. The flash and flip icons are looked
	 * up for every type; the flash listener is set for iOS and Android servers, and the vga and
	 * cruise views are assigned only for all other types, so they stay null otherwise.
	 */
	private void initPortView() {
		// These folders serve as the base for the timestamped file names built in record() and
		// capture().
		mRecordVideoPath = FileUtils.mkdirsOnSDCard("mgis/recordVideo").getAbsolutePath();
		mCaptureImgPath = FileUtils.mkdirsOnSDCard("mgis/capture").getAbsolutePath();
		bottom_bar = (LinearLayout) findViewById(R.id.camera_bottom_bar);
		networkstate_text = (TextView) findViewById(R.id.networkstate_text);
		mSoundSwitcherIconView = (ImageView) findViewById(R.id.sound_switcher_icon);
		mRecordVideoIconView = (ImageView) findViewById(R.id.record_video_icon);
		mHoldTalkIconView = (ImageView) findViewById(R.id.hold_talk);
		mSetupIconView = (ImageView) findViewById(R.id.setup_image);
		mShapeIconView = (ImageView) findViewById(R.id.shape_image);
		mSetupIconView.setOnClickListener(this);
		mShapeIconView.setOnClickListener(this);
		mSoundSwitcherIconView.setOnClickListener(this);
		mRecordVideoIconView.setOnClickListener(this);
		findViewById(R.id.v_cloud).setOnClickListener(this);
		if (avsType == Constants.SER_TYPE_IOS || avsType == Constants.SER_TYPE_ANDROID) {
			findViewById(R.id.v_flip).setVisibility(View.GONE);
			findViewById(R.id.v_vga).setVisibility(View.GONE);
			findViewById(R.id.v_flash).setVisibility(View.GONE);
			mFlashIconView = (ImageView) findViewById(R.id.flash_img);
			mFlashIconView.setOnClickListener(this);
			flip_img = (ImageView) findViewById(R.id.flip_img);
		} else {
            // IPC Linux also hides flip, camera switching and flash, yet still gets the vga and
            // cruise views below.
            if (avsType == Constants.SER_TYPE_IPC_LINUX) {
				findViewById(R.id.v_flip).setVisibility(View.GONE);
				findViewById(R.id.v_switch_camera).setVisibility(View.GONE);
				findViewById(R.id.v_flash).setVisibility(View.GONE);
            }
            mFlashIconView = (ImageView) findViewById(R.id.flash_img);
            vga_image = (ImageView) findViewById(R.id.vga_image);
            vga_image.setVisibility(View.VISIBLE);
            vga_image.setOnClickListener(this);
            flip_img = (ImageView) findViewById(R.id.flip_img);
			flip_img.setOnClickListener(this);
			v_cruise = (ImageView) findViewById(R.id.v_cruise);
			v_cruise.setVisibility(View.VISIBLE);
			v_cruise.setOnClickListener(this);
        }
		mCaptureImgIconView = (ImageView) findViewById(R.id.capture_img);
		mCaptureImgIconView.setOnClickListener(this);
		mSwitchCamareIconView = (ImageView) findViewById(R.id.switch_img);
		mSwitchCamareIconView.setOnClickListener(this);

		ContainView = (FrameLayout) findViewById(R.id.surface_contain);
		MainContainer = (RelativeLayout) findViewById(R.id.main_container);
		// Square sizing is deferred to the first layout pass, when the container's size is known.
		resetGLLayout(true);

		RecordingRelativeLayout = (RelativeLayout) findViewById(R.id.recording);
		v_lightBtn = (ImageView) findViewById(R.id.v_lightBtn);
		v_lightBtn.setOnClickListener(this);

		view_pager = (ViewPager) findViewById(R.id.view_pager);
		indicator = (CircleIndicator) findViewById(R.id.indicator);
		sound_progress = (ProgressBar) findViewById(R.id.sound_progress);
	}

	/**
	 * 连接失败时的提示界面
	 */
	private void showLinkFailDlg() {
		// The dialog is built once and shown again on later failures.
		if (null != mLinkFailDlg) {
			mLinkFailDlg.show();
		} else {
			mLinkFailDlg = new AlertDialog.Builder(this).setTitle(R.string.camera_link_fail)
					.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).setOnKeyListener(new DialogInterface.OnKeyListener() { // 监听手机上返回键
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// Back is consumed, so the only way out is the exit button, which
							// finishes the activity.
							return KeyEvent.KEYCODE_BACK == keyCode;
						}
					}).create();
			mLinkFailDlg.show();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Marks the helper as being on a watch screen from onStart until onStop clears it.
		MyViewerHelper.getInstance(null).setInWatchActivity(true);
		// Runs on every start, so a stream closed in onStop is rebuilt here.
		initGLView();
	}

	/*设置GL的长和宽*/
	private boolean isGetWH = false;
	/**
	 * Portrait makes the container a square with side min(width, height), e.g. 1080 by 1500
	 * becomes 1080 by 1080; landscape makes it fill its parent, centered.
	 */
	private void resetGLLayout(final boolean isV) {
		if (MainContainer != null) {
			MainContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if(isGetWH == false){
						int mw = MainContainer.getWidth();
						int mh = MainContainer.getHeight();
						int w = Math.min(mw, mh);
						if (isV) {
							LinearLayout.LayoutParams linLp = new LinearLayout.LayoutParams(
									w, w);
							MainContainer.setLayoutParams(linLp);
						} else {
							// This branch casts the existing params, so the container must already
							// hold LinearLayout params.
							LinearLayout.LayoutParams linLp  = (LinearLayout.LayoutParams)MainContainer.getLayoutParams();
							linLp.width = LinearLayout.LayoutParams.MATCH_PARENT;
							linLp.height = LinearLayout.LayoutParams.MATCH_PARENT;
							linLp.gravity = Gravity.CENTER;
							MainContainer.setLayoutParams(linLp);
							MainContainer.requestLayout();
						}
						isGetWH = true;
						// The listener removes itself after acting, because setting new params
						// starts another layout pass that would otherwise run it again.
						MainContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					}
				}
			});
		}
	}

	private void initGLView() {
		// The link is built only when no view exists and the cid is non-zero; the code after this
		// block runs on every call.
		if (null == mGLFisheyeView && mCid !=0) {
			//连接摄像头
			mGLFisheyeManager = new GLFisheyeManager(this);
			mGLFisheyeManager.setHandler(mHandler);

			mGLFisheyeView = new GLFisheyeView(this);

			// Must follow the manager's creation, since the voice fragment is given the manager
			// reference here.
			initViewPager();
			ContainView.addView(mGLFisheyeView);
			mGLFisheyeView.bindActivity(this);
			mGLFisheyeView.setModeType(mFisheyeMode);
			mGLFisheyeManager.addFisheyeView(mGLFisheyeView);
			// Adds the touch overlay above the GL view; the bars are then brought forward so they
			// stay above the overlay.
			addScreen();

			UpRelativeLayout.bringToFront();
			DownRelativeLayout.bringToFront();
			ShapeRelativeLayout.bringToFront();
			v_lightBtn.bringToFront();

			// Set callback for camera link
			mGLFisheyeManager.setOnLinkCameraStatusListener(new GLFisheyeManager.LinkCameraStatusListener() {
				@Override
				public void startToLink() {
					Log.d("ZXH", "########## startToLink");
					mWaitingDialog.show();
				}

				@Override
				public void linkSucces() {
					Log.e("ZXH", "######linkSucces");
					mWaitingDialog.dismiss();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							PrefUtils.putBoolean(FisheyeWatchActivity.this, mCid + IS_HD,
									quality != 0);
							if (avsType != Constants.SER_TYPE_IPC_LINUX) {
								setQuality();
							}
						}
					},500);

				}

				@Override
				public void linkFailed(AbstractMediaView.LinkCameraError linkCameraError) {
					Log.e(TAG, "   "+ linkCameraError);
					mWaitingDialog.dismiss();
					if (TIME_UP_ERROR.equals(linkCameraError)) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(FisheyeWatchActivity.this, R.string.time_up_error, Toast.LENGTH_LONG).show();
							}
						});

					} else {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								showLinkFailDlg();
							}
						});

					}
				}
			});

			// For IPC Linux the quality is set before binding, because setQuality changes it for
			// that type by reconnecting.
			if (avsType == Constants.SER_TYPE_IPC_LINUX) {
				mGLFisheyeManager.setQualityHigh(quality != 0);
			}


			// Binds the camera index iCam for this cid; the cruise flag and shape code are applied
			// to the view right after.
			mGLFisheyeManager.bindCid(mCid, iCam);
			mGLFisheyeView.setDefaultCruise(mCruiseEnable);
			mGLFisheyeView.setMode(shapeMode);

		}
		if (mGLFisheyeManager != null) {
			// Restores the per-camera sound choice on every start and sets both sound icons to
			// match.
			mHasOpenSound = PrefUtils.getBoolean(this, mCid + SOUND);
			if (mHasOpenSound) {
				mGLFisheyeManager.soundOn();
				mSoundSwitcherIconView.setImageResource(R.drawable.sound_on);
				landscape_sound_image.setBackgroundResource(R.drawable.sound_on_image);
			} else {
				mGLFisheyeManager.soundOff();
				mSoundSwitcherIconView.setImageResource(R.drawable.sound_off);
				landscape_sound_image.setBackgroundResource(R.drawable.sound_off_image);
			}


			// The vga and hd icons exist only for server types outside iOS and Android, hence the
			// null checks.
			if (quality == 0) {
				if(vga_image != null && landscape_vga_image != null) {
					vga_image.setImageResource(R.drawable.vga_image);
					landscape_vga_image.setBackgroundResource(R.drawable.vga_image);
				}
			} else {
				if(vga_image != null && landscape_vga_image != null) {
					vga_image.setImageResource(R.drawable.hd_image_select);
					landscape_vga_image.setBackgroundResource(R.drawable.hd_image_select);
				}
			}

			// Clears a flip left pending across a reconnect so the flip buttons are usable again.
			if (avsType == Constants.SER_TYPE_IPC_LINUX) {
				if (flip_img != null && landscape_flip_img != null) {
					isClickFlip = false;
                    flip_img.setImageResource(R.drawable.flip_image);
                    landscape_flip_img.setImageResource(R.drawable.landscape_athome_flip_image);
					flip_img.setClickable(true);
					landscape_flip_img.setClickable(true);
				}
			}
		}

		// Runs on every start because stopLink clears the custom-data callback that getLightState
		// registers again.
		getLightState();
	}


	/**
	 * Adds a full-size transparent overlay; any touch closes open popups and toggles the landscape
	 * bars, and returning false leaves the touch unconsumed so views beneath can still get it.
	 */
	public void addScreen() {
		TextView screen = new TextView(this);
		screen.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		screen.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (null != steupPopupWindow && steupPopupWindow.isShowing()) {
					steupPopupWindow.dismiss();
				}
				if (null != shapePopupWindow && shapePopupWindow.isShowing()) {
					shapePopupWindow.dismiss();
				}
				if (null != lightModePopupWindow && lightModePopupWindow.isShowing()) {
					lightModePopupWindow.dismiss();
				}
				landscapeViewAnimate();
				return false;
			}
		});
		// Replaces any earlier overlay so repeated builds keep exactly one.
		if (null != mScreenView) {
			ContainView.removeView(mScreenView);
		}
		mScreenView = screen;
		ContainView.addView(screen);
	}

	@Override
	protected void onStop() {
		// Every stop tears the link down; onStart builds it again.
		super.onStop();
		MyViewerHelper.getInstance(null).setInWatchActivity(false);
		stopLink();
	}


	private void startLink() {
		initGLView();
	}

	/**
	 * The manager is still needed by removeCallbacks, so the fields are cleared only after it.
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
	 * Unregisters the manager from stream state and clears the audio, custom-data and command
	 * callbacks, which also stops light replies from reaching this activity until getLightState
	 * runs again.
	 */
	private void removeCallbacks() {
		Viewer.getViewer().getMedia().removeMediaStreamStateCallback(mGLFisheyeManager);
		AudioIOHandler.getInstance(this).setAuidoCallback(null, 2048, 320);
		Viewer.getViewer().getCommand().setCustomDataRecvCallback(null);
		Viewer.getViewer().getCommand().setCmdCallback(null);

	}

	private void showExitDlg() {
		if (null != mExitDialog) {
			mExitDialog.show();
		} else {
			// Built once and reused; confirming caches an image with the CONNECTED state before
			// finishing.
			mExitDialog = new AlertDialog.Builder(this).setTitle(R.string.exit_camera)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							MyViewerHelper.getInstance(FisheyeWatchActivity.this).cacheImage(mCid, System.currentTimeMillis(),
									RvsSessionState.CONNECTED);
							finish();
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

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	@Override
	public void onPause() {
		super.onPause();

		// Any recording ends on every pause, with the same icon reset as stopRecord and no toast.
		stopRecord();

		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// In portrait, back caches an image and leaves; in landscape it only returns to portrait
		// through setConfigView.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			MyViewerHelper.getInstance(this).cacheImage(mCid, System.currentTimeMillis(),
					RvsSessionState.CONNECTED);
			super.onBackPressed();
		} else {
			setConfigView();
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if (viewId == R.id.setup_image) {
			if (null != steupPopupWindow && steupPopupWindow.isShowing()) {
				steupPopupWindow.dismiss();
			} else {
				if (null != shapePopupWindow && shapePopupWindow.isShowing()) {
					shapePopupWindow.dismiss();
				}
				showSteupModeWindow(v);
			}
		} else if (viewId == R.id.shape_image) {
			if (null != steupPopupWindow && steupPopupWindow.isShowing()) {
				steupPopupWindow.dismiss();
			}
			if (null != shapePopupWindow && shapePopupWindow.isShowing()) {
				shapePopupWindow.dismiss();
			} else {
				showShapeModeWindow(v);
			}
		} else if (viewId == R.id.sound_switcher_icon) {
			sound();
		} else if (viewId == R.id.record_video_icon) {
			record();
		} else if (viewId == R.id.hold_talk) {
			// 空事件
		} else if (viewId == R.id.capture_img) {
			capture();
		} else if (viewId == R.id.switch_img) {
			switchCamare();
		} else if (viewId == R.id.flash_img) {
			flash();
		} else if (viewId == R.id.vga_image) {
			chageHdorVga();
		} else if (viewId == R.id.flip_img) {
			flip();
		} else if (viewId == R.id.img_screen) {
			setConfigView();
		} else if (viewId == R.id.back_layout) {
			setConfigView();
		} else if (viewId == R.id.landscape_cap_img) {
			capture();
		} else if (viewId == R.id.landscape_flip_img) {
			flip();
		} else if (viewId == R.id.landscape_vga_image) {
			chageHdorVga();
		} else if (viewId == R.id.landscape_switch_image) {
			switchCamare();
		} else if (viewId == R.id.landscape_flash_image) {
			flash();
		} else if (viewId == R.id.landscape_sound_image) {
			sound();
		} else if (viewId == R.id.landscape_record_video) {
			record();
		} else if (viewId == R.id.landscape_mic_image) {
			// 空事件
		} else if (viewId == R.id.surface_contain) {
			// 空事件
		} else if (viewId == R.id.v_cloud || viewId == R.id.landscape_cloud_img) {
			openCloudActivity();
		} else if (viewId == R.id.back_relalayout) {
			finish();
		} else if (viewId == R.id.screen_full_layout) {
			setConfigView();
		} else if (viewId == R.id.settings_layout) {
			startActivity(new Intent(this, CidMainSettingActivity.class).putExtra("cid",String.valueOf(mCid)).putExtra("ssid",String.valueOf(ssid)));
		} else if (viewId == R.id.headModeBtn) {
			// Switching mount resets the shape to that mount's default, 220 for head and 224 for
			// wall; nothing changes if it is already selected.
			if (setupMode != HEAD_MODE) {
				vHeadModeBtn.setBackgroundResource(R.drawable.head_mode_pressed);
				vWallModeBtn.setBackgroundResource(R.drawable.wall_mode_selector);
				shapeMode = 220;
				mGLFisheyeView.setMode(shapeMode);
				setupMode = HEAD_MODE;
			}
		} else if (viewId == R.id.wallModeBtn) {
			if (setupMode != WALL_MODE) {
				vHeadModeBtn.setBackgroundResource(R.drawable.head_mode_selector);
				vWallModeBtn.setBackgroundResource(R.drawable.wall_mode_pressed);
				shapeMode = 224;
				mGLFisheyeView.setMode(shapeMode);
				setupMode = WALL_MODE;
			}
		} else if (viewId == R.id.originalBtn) {
			setOriginalBtn();
		} else if (viewId == R.id.cylinderBtn) {
			setCylinderBtn();
		} else if (viewId == R.id.twoPlaneBtn) {
			setTwoPlaneBtn();
		} else if (viewId == R.id.fourOriginalBtn) {
			setFourOriginalBtn();
		} else if (viewId == R.id.wallOriginalBtn) {
			setWallOriginalBtn();
		} else if (viewId == R.id.wallPlaneBtn) {
			setWallPlaneBtn();
		} else if (viewId == R.id.h_originalBtn) {
			setLandOriginalBtn();
		} else if (viewId == R.id.h_cylinderBtn) {
			setLandCylinderBtn();
		} else if (viewId == R.id.h_twoPlaneBtn) {
			setLandTwoPlaneBtn();
		} else if (viewId == R.id.h_fourOriginalBtn) {
			setLandFourOriginalBtn();
		} else if (viewId == R.id.h_wallOriginalBtn) {
			setLandWallOriginalBtn();
		} else if (viewId == R.id.h_wallPlaneBtn) {
			setLandWallPlaneBtn();
		} else if (viewId ==R.id.v_cruise) {
			if(mGLFisheyeView!=null) {
				mCruiseEnable = !mCruiseEnable;
				mGLFisheyeView.setCruise(mCruiseEnable);
				v_cruise.setImageResource(mCruiseEnable ? R.drawable.v_cruise_on : R.drawable.v_cruise_off);
			}
		}else if (viewId == R.id.h_lightBtn){
			//三色灯
			showLightModeWindow(v);

		}else if (viewId == R.id.v_lightBtn){
			//三色灯
			showLightModeWindow(v);
		}
	}

	PopupWindow lightModePopupWindow;
	/**
	 * Toggles the light popup; with LIGHT_MODE_NONE it returns before building one, so nothing
	 * opens until the camera has reported a mode.
	 */
	private void showLightModeWindow(View v) {
		if (null != lightModePopupWindow && lightModePopupWindow.isShowing()) {
			lightModePopupWindow.dismiss();
		} else {
			//显示window
			LayoutInflater inflater = LayoutInflater.from(this);
			View view = inflater.inflate(R.layout.light_mode_view, null);

			RadioGroup mRadioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
			final RadioButton mInfraredMode = (RadioButton) view.findViewById(R.id.infraredMode);
			final RadioButton mColorMode = (RadioButton) view.findViewById(R.id.colorMode);
			final RadioButton mSmartMode = (RadioButton) view.findViewById(R.id.smartMode);

			// The current mode is checked before the listener is attached, so this initial check
			// sends no command to the camera.
			if(lightMode == LIGHT_MODE_INFRARED) {
				mRadioGroup.check(mInfraredMode.getId());
			} else if(lightMode == LIGHT_MODE_COLOR) {
				mRadioGroup.check(mColorMode.getId());
			} else if(lightMode == LIGHT_MODE_SMART) {
				mRadioGroup.check(mSmartMode.getId());
			} else {
				return;
			}

			mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
					// Each choice stores the mode and sends it at once as a setLightStateReq.
					if(mInfraredMode.getId() == checkedId) {
						lightMode = LIGHT_MODE_INFRARED;
						setLightState(String.valueOf(lightMode));
					} else if(mColorMode.getId() == checkedId) {
						lightMode = LIGHT_MODE_COLOR;
						setLightState(String.valueOf(lightMode));
					} else if(mSmartMode.getId() == checkedId) {
						lightMode = LIGHT_MODE_SMART;
						setLightState(String.valueOf(lightMode));
					}
				}
			});
			lightModePopupWindow = new PopupWindow(view,LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

			// Measuring with unspecified specs gives the wrap-content size needed to place the
			// popup before it is shown.
			view.measure(0, 0);
			int popupWidth = view.getMeasuredWidth();
			int popupHeight = view.getMeasuredHeight();
			int[] location = new int[2];
			lightModePopupWindow.setOutsideTouchable(true);
			lightModePopupWindow.setTouchable(true);
			lightModePopupWindow.setFocusable(false);
			// 显示在控件正上方
			v.getLocationOnScreen(location);
			// Centers the popup 10 px above the anchor: an anchor at x 100 and 80 wide with a 200
			// wide popup gives x = 100 + 40 - 100 = 40.
			lightModePopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, (location[0] + v.getWidth() / 2) - popupWidth / 2,
					location[1] - popupHeight - 10);
		}
	}

	/**
	 * Rebuilt on each open, so the head and wall button fields always point at the latest popup,
	 * which onClick updates on mount changes.
	 */
	private void showSteupModeWindow(View v) {
		// 一个自定义的布局，作为显示的内容
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.steup_mode_view, null);
		vHeadModeBtn = (ImageButton) view.findViewById(R.id.headModeBtn);
		vWallModeBtn = (ImageButton) view.findViewById(R.id.wallModeBtn);
		vHeadModeBtn.setOnClickListener(this);
		vWallModeBtn.setOnClickListener(this);

		if (setupMode == HEAD_MODE) {
			vHeadModeBtn.setBackgroundResource(R.drawable.head_mode_pressed);
			vWallModeBtn.setBackgroundResource(R.drawable.wall_mode_selector);
		} else {
			vHeadModeBtn.setBackgroundResource(R.drawable.head_mode_selector);
			vWallModeBtn.setBackgroundResource(R.drawable.wall_mode_pressed);
		}

		steupPopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);

		view.measure(0, 0);
		int popupWidth = view.getMeasuredWidth();
		int popupHeight = view.getMeasuredHeight();
		int[] location = new int[2];
		steupPopupWindow.setOutsideTouchable(true);
		steupPopupWindow.setTouchable(true);
		steupPopupWindow.setFocusable(false);
		// 显示在控件正上方
		v.getLocationOnScreen(location);
		steupPopupWindow.showAtLocation(v, Gravity.NO_GRAVITY, (location[0] + v.getWidth() / 2) - popupWidth / 2,
				location[1] - popupHeight - 10);
	}

	/**
	 * Rebuilt on each open; the portrait shape setters use the button fields set here, so they
	 * work only after this popup has been built at least once.
	 */
	private void showShapeModeWindow(View v) {
		// 一个自定义的布局，作为显示的内容
		LayoutInflater inflater = LayoutInflater.from(this);
		View view = inflater.inflate(R.layout.shape_mode_view, null);
		vHeadModeRelativeLayout = (LinearLayout) view.findViewById(R.id.headMode);
		vWallModeRelativeLayout = (LinearLayout) view.findViewById(R.id.wallMode);
		vOriginalBtn = (ImageButton) view.findViewById(R.id.originalBtn);
		vCylinderBtn = (ImageButton) view.findViewById(R.id.cylinderBtn);
		vTwoPlaneBtn = (ImageButton) view.findViewById(R.id.twoPlaneBtn);
		vFourOriginalBtn = (ImageButton) view.findViewById(R.id.fourOriginalBtn);
		vWallOriginalBtn = (ImageButton) view.findViewById(R.id.wallOriginalBtn);
		vWallPlaneBtn = (ImageButton) view.findViewById(R.id.wallPlaneBtn);

		vOriginalBtn.setOnClickListener(this);
		vCylinderBtn.setOnClickListener(this);
		vTwoPlaneBtn.setOnClickListener(this);
		vFourOriginalBtn.setOnClickListener(this);

		vWallOriginalBtn.setOnClickListener(this);

		vWallPlaneBtn.setOnClickListener(this);

		// Only the shape group of the current mount is visible.
		if (setupMode == HEAD_MODE) {
			vHeadModeRelativeLayout.setVisibility(View.VISIBLE);
			vWallModeRelativeLayout.setVisibility(View.GONE);
		} else {
			vHeadModeRelativeLayout.setVisibility(View.GONE);
			vWallModeRelativeLayout.setVisibility(View.VISIBLE);
		}

		// Re-applies the current shape through its setter, which highlights its button and sets
		// the same mode on the view again.
		switch (shapeMode) {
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

		shapePopupWindow = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
		view.measure(0, 0);
		int popupWidth = view.getMeasuredWidth();
		int popupHeight = view.getMeasuredHeight();
		int[] location = new int[2];
		shapePopupWindow.setOutsideTouchable(true);
		shapePopupWindow.setTouchable(true);
		shapePopupWindow.setFocusable(false);
		// 显示在控件正上方
		v.getLocationOnScreen(location);
		shapePopupWindow.showAtLocation(v, Gravity.NO_GRAVITY,
				(location[0] + v.getWidth() / 2) - popupWidth / 2, location[1] - popupHeight - 10);
	}

	// 220:原始 221:双平面 222:柱面 223:四分原始 224:壁挂原始 225:壁挂平面
	private int shapeMode = 220;

	/**
	 * Each portrait setter stores its shape code, applies it to the view and marks only its own
	 * button as pressed.
	 */
	public void setOriginalBtn() {
		shapeMode = 220;
		mGLFisheyeView.setMode(shapeMode);
		vOriginalBtn.setBackgroundResource(R.drawable.original_pressed);
		vCylinderBtn.setBackgroundResource(R.drawable.cylinder_selector);
		vTwoPlaneBtn.setBackgroundResource(R.drawable.two_plane_selector);
		vFourOriginalBtn.setBackgroundResource(R.drawable.four_original_selector);
		vWallOriginalBtn.setBackgroundResource(R.drawable.original_selector);
		vWallPlaneBtn.setBackgroundResource(R.drawable.wall_plane_selector);

	}

	public void setCylinderBtn() {
		shapeMode = 222;
		mGLFisheyeView.setMode(shapeMode);
		vOriginalBtn.setBackgroundResource(R.drawable.original_selector);
		vCylinderBtn.setBackgroundResource(R.drawable.cylinder_pressed);
		vTwoPlaneBtn.setBackgroundResource(R.drawable.two_plane_selector);
		vFourOriginalBtn.setBackgroundResource(R.drawable.four_original_selector);
		vWallOriginalBtn.setBackgroundResource(R.drawable.original_selector);
		vWallPlaneBtn.setBackgroundResource(R.drawable.wall_plane_selector);

	}

	public void setTwoPlaneBtn() {
		shapeMode = 221;
		mGLFisheyeView.setMode(shapeMode);
		vOriginalBtn.setBackgroundResource(R.drawable.original_selector);
		vCylinderBtn.setBackgroundResource(R.drawable.cylinder_selector);
		vTwoPlaneBtn.setBackgroundResource(R.drawable.two_plane_pressed);
		vFourOriginalBtn.setBackgroundResource(R.drawable.four_original_selector);
		vWallOriginalBtn.setBackgroundResource(R.drawable.original_selector);
		vWallPlaneBtn.setBackgroundResource(R.drawable.wall_plane_selector);

	}

	public void setFourOriginalBtn() {
		shapeMode = 223;
		mGLFisheyeView.setMode(shapeMode);
		vOriginalBtn.setBackgroundResource(R.drawable.original_selector);
		vCylinderBtn.setBackgroundResource(R.drawable.cylinder_selector);
		vTwoPlaneBtn.setBackgroundResource(R.drawable.two_plane_selector);
		vFourOriginalBtn.setBackgroundResource(R.drawable.four_original_pressed);
		vWallOriginalBtn.setBackgroundResource(R.drawable.original_selector);
		vWallPlaneBtn.setBackgroundResource(R.drawable.wall_plane_selector);
	}

	public void setWallOriginalBtn() {
		shapeMode = 224;
		mGLFisheyeView.setMode(shapeMode);
		vOriginalBtn.setBackgroundResource(R.drawable.original_selector);
		vCylinderBtn.setBackgroundResource(R.drawable.cylinder_selector);
		vTwoPlaneBtn.setBackgroundResource(R.drawable.two_plane_selector);
		vFourOriginalBtn.setBackgroundResource(R.drawable.four_original_selector);
		vWallOriginalBtn.setBackgroundResource(R.drawable.original_pressed);
		vWallPlaneBtn.setBackgroundResource(R.drawable.wall_plane_selector);
	}

	public void setWallPlaneBtn() {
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
	 * Highlights only, without touching shapeMode or the view.
	 */
	public void setLandHeadModeBtn() {
		hOriginalBtn.setBackgroundResource(R.drawable.original_pressed);
		hCylinderBtn.setBackgroundResource(R.drawable.cylinder_selector);
		hTwoPlaneBtn.setBackgroundResource(R.drawable.two_plane_selector);
		hFourOriginalBtn.setBackgroundResource(R.drawable.four_original_selector);
		hWallOriginalBtn.setBackgroundResource(R.drawable.original_selector);
		hWallPlaneBtn.setBackgroundResource(R.drawable.wall_plane_selector);
	}

	public void setLandWallModeBtn() {
		hOriginalBtn.setBackgroundResource(R.drawable.original_selector);
		hCylinderBtn.setBackgroundResource(R.drawable.cylinder_selector);
		hTwoPlaneBtn.setBackgroundResource(R.drawable.two_plane_selector);
		hFourOriginalBtn.setBackgroundResource(R.drawable.four_original_selector);
		hWallOriginalBtn.setBackgroundResource(R.drawable.original_pressed);
		hWallPlaneBtn.setBackgroundResource(R.drawable.wall_plane_selector);
	}

	/**
	 * Landscape counterpart of the portrait setters; setConfigView calls these to mirror the
	 * current shape onto the landscape bar.
	 */
	public void setLandOriginalBtn() {
		shapeMode = 220;
		mGLFisheyeView.setMode(shapeMode);
		hOriginalBtn.setBackgroundResource(R.drawable.original_pressed);
		hCylinderBtn.setBackgroundResource(R.drawable.cylinder_selector);
		hTwoPlaneBtn.setBackgroundResource(R.drawable.two_plane_selector);
		hFourOriginalBtn.setBackgroundResource(R.drawable.four_original_selector);
		hWallOriginalBtn.setBackgroundResource(R.drawable.original_selector);
		hWallPlaneBtn.setBackgroundResource(R.drawable.wall_plane_selector);
	}

	public void setLandCylinderBtn() {
		shapeMode = 222;
		mGLFisheyeView.setMode(shapeMode);
		hOriginalBtn.setBackgroundResource(R.drawable.original_selector);
		hCylinderBtn.setBackgroundResource(R.drawable.cylinder_pressed);
		hTwoPlaneBtn.setBackgroundResource(R.drawable.two_plane_selector);
		hFourOriginalBtn.setBackgroundResource(R.drawable.four_original_selector);
		hWallOriginalBtn.setBackgroundResource(R.drawable.original_selector);
		hWallPlaneBtn.setBackgroundResource(R.drawable.wall_plane_selector);
	}

	public void setLandTwoPlaneBtn() {
		shapeMode = 221;
		mGLFisheyeView.setMode(shapeMode);
		hOriginalBtn.setBackgroundResource(R.drawable.original_selector);
		hCylinderBtn.setBackgroundResource(R.drawable.cylinder_selector);
		hTwoPlaneBtn.setBackgroundResource(R.drawable.two_plane_pressed);
		hFourOriginalBtn.setBackgroundResource(R.drawable.four_original_selector);
		hWallOriginalBtn.setBackgroundResource(R.drawable.original_selector);
		hWallPlaneBtn.setBackgroundResource(R.drawable.wall_plane_selector);
	}

	public void setLandFourOriginalBtn() {
		shapeMode = 223;
		mGLFisheyeView.setMode(shapeMode);
		hOriginalBtn.setBackgroundResource(R.drawable.original_selector);
		hCylinderBtn.setBackgroundResource(R.drawable.cylinder_selector);
		hTwoPlaneBtn.setBackgroundResource(R.drawable.two_plane_selector);
		hFourOriginalBtn.setBackgroundResource(R.drawable.four_original_pressed);
		hWallOriginalBtn.setBackgroundResource(R.drawable.original_selector);
		hWallPlaneBtn.setBackgroundResource(R.drawable.wall_plane_selector);
	}

	public void setLandWallOriginalBtn() {
		shapeMode = 224;
		mGLFisheyeView.setMode(shapeMode);
		hOriginalBtn.setBackgroundResource(R.drawable.original_selector);
		hCylinderBtn.setBackgroundResource(R.drawable.cylinder_selector);
		hTwoPlaneBtn.setBackgroundResource(R.drawable.two_plane_selector);
		hFourOriginalBtn.setBackgroundResource(R.drawable.four_original_selector);
		hWallOriginalBtn.setBackgroundResource(R.drawable.original_pressed);
		hWallPlaneBtn.setBackgroundResource(R.drawable.wall_plane_selector);
	}

	public void setLandWallPlaneBtn() {
		shapeMode = 225;
		mGLFisheyeView.setMode(shapeMode);
		hOriginalBtn.setBackgroundResource(R.drawable.original_selector);
		hCylinderBtn.setBackgroundResource(R.drawable.cylinder_selector);
		hTwoPlaneBtn.setBackgroundResource(R.drawable.two_plane_selector);
		hFourOriginalBtn.setBackgroundResource(R.drawable.four_original_selector);
		hWallOriginalBtn.setBackgroundResource(R.drawable.original_selector);
		hWallPlaneBtn.setBackgroundResource(R.drawable.wall_plane_pressed);
	}

	/**
	 * Acts only in landscape: showing the bars schedules auto-hide after 5 s, and hiding them
	 * cancels that pending runnable.
	 */
	private void landscapeViewAnimate() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			if (UpRelativeLayout.getVisibility() == View.GONE) {
				UpRelativeLayout.startAnimation(upanimShow);
				DownRelativeLayout.startAnimation(downanimShow);
				UpRelativeLayout.setVisibility(View.VISIBLE);
				DownRelativeLayout.setVisibility(View.VISIBLE);
				ShapeRelativeLayout.setVisibility(View.VISIBLE);
				mHandler.postDelayed(runnable, 5000);
			} else {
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
	 * Toggles two-way audio from the manager's own state and sets both mic icons to match.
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
	 * Stops and reports when recording; otherwise starts a file named from ZYDateUtils.getTime()
	 * with .mp4, but only when an SD card is present.
	 */
	private void record() {
		if (null != mGLFisheyeManager && mGLFisheyeManager.isRecordingVideo()) {
			boolean ret = mGLFisheyeManager.stopRecordVideo();
			mRecordVideoIconView.setImageResource(R.drawable.record_off);
			landscape_record_video.setImageResource(R.drawable.record_off);
			RecordingRelativeLayout.setVisibility(View.GONE);
			// The icons reset before the result is checked; the toast then reports the saved
			// folder or the failure.
			if (ret) {
				String toastStr = getResources().getString(R.string.recording_saved, mRecordVideoPath);
				Toast.makeText(FisheyeWatchActivity.this, toastStr, Toast.LENGTH_LONG).show();
			} else {
				Toast.makeText(FisheyeWatchActivity.this, R.string.record_failed, Toast.LENGTH_LONG).show();
			}
		} else if (FileUtils.hasSDCard()) {
			String path = mRecordVideoPath + "/" + ZYDateUtils.getTime() + ".mp4";
			mGLFisheyeManager.startRecordVideo(path);
			mRecordVideoIconView.setImageResource(R.drawable.record_on);
			RecordingRelativeLayout.setVisibility(View.VISIBLE);
			landscape_record_video.setImageResource(R.drawable.record_on);
		}
	}

	/**
	 * Same stop sequence as record(), without a toast; pause, quality change and flip use it.
	 */
	private void stopRecord() {
		if (null != mGLFisheyeManager && mGLFisheyeManager.isRecordingVideo()) {
			boolean ret = mGLFisheyeManager.stopRecordVideo();
			mRecordVideoIconView.setImageResource(R.drawable.record_off);
			landscape_record_video.setImageResource(R.drawable.record_off);
			RecordingRelativeLayout.setVisibility(View.GONE);
			if (ret) {
				getResources().getString(R.string.recording_saved, mRecordVideoPath);
			}
		}
	}

	private void sound() {
		// Decides from the manager's actual sound state rather than mHasOpenSound, then stores the
		// new choice under the cid's sound key.
		if (null != mGLFisheyeManager && mGLFisheyeManager.isSoundOn()) {
			mHasOpenSound = false;
			PrefUtils.putBoolean(this, mCid + SOUND, mHasOpenSound);
			mGLFisheyeManager.soundOff();
			mSoundSwitcherIconView.setImageResource(R.drawable.sound_off);
			landscape_sound_image.setBackgroundResource(R.drawable.sound_off_image);
		} else {
			mHasOpenSound = true;
			PrefUtils.putBoolean(this, mCid + SOUND, mHasOpenSound);
			mGLFisheyeManager.soundOn();
			mSoundSwitcherIconView.setImageResource(R.drawable.sound_on);
			landscape_sound_image.setBackgroundResource(R.drawable.sound_on_image);
		}
	}

	/**
	 * Both flash buttons stay locked with the pressed icon until the callback; any status code
	 * unlocks them.
	 */
	private void flash() {
		mFlashIconView.setImageResource(R.drawable.flash_on_pressed);
		landscape_flash_image.setImageResource(R.drawable.flash_on_pressed);
		mFlashIconView.setClickable(false);
		landscape_flash_image.setClickable(false);
		mGLFisheyeManager.toggleCameraFlash(new GLFisheyeManager.ToggleCameraFlashResultCallback() {
			@Override
			public void onResult(int statusCode) {
				mFlashIconView.setImageResource(R.drawable.flash_image);
				mFlashIconView.setClickable(true);
				landscape_flash_image.setImageResource(R.drawable.flash_image);
				landscape_flash_image.setClickable(true);
			}
		});
	}

	private void switchCamare() {
		Log.d("ZXH","####### switchCamare");
			mSwitchCamareIconView.setImageResource(R.drawable.switch_camera_pressed);
			mSwitchCamareIconView.setClickable(false);
			mGLFisheyeManager.switchFrontRearCamera(new GLFisheyeManager.SwitchFrontRearCameraResultCallback() {
				@Override
				public void onResult(int statusCode) {
					// Only status 0 restores the normal icon, while clickability returns for every
					// result.
					if (statusCode == 0) {
						mSwitchCamareIconView.setImageResource(R.drawable.switch_camera);
					}
					mSwitchCamareIconView.setClickable(true);
				}
			});

	}

	/**
	 * Without an SD card nothing happens and no message appears.
	 */
	private void capture() {
		if (FileUtils.hasSDCard()) {
			String path = mCaptureImgPath + "/" + ZYDateUtils.getTime() + ".jpg";
			if (mGLFisheyeManager.takeCapture(path)) {
				String toastStr = getResources().getString(R.string.savepic_succ, mCaptureImgPath);
				showToast(toastStr);
			} else {
				showToast(R.string.warnning_save_photo_failed);
			}
		}
	}

	public void showToast(int messageId) {
		Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String str) {
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onLongClick(View v) {
		downTime = System.currentTimeMillis();
		startTalk();
		return false;
	}

	@Override
	public void onReceiveCustomData(long cid, byte[] data) {
		String result = "";
		try {
			// The payload is decoded as UTF-8 and parsed into PresetGetBean; only light-state
			// responses are acted on.
			result = new String(data, "utf-8");

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		Log.i("WatchActivity", "AP mode onReceiveCustomData result:" + result);

		PresetGetBean header = JsonSerializer.deSerialize(result, PresetGetBean.class);
		if(header != null && header.getMsgname().equals("getLightStateRsp")) {
			String result1 = header.getParam().getResult();
			try{
				// A non-numeric result throws and is swallowed, leaving lightMode unchanged.
				int mode = Integer.parseInt(result1);
				lightMode = mode;
				// The button change is posted to the main looper; it shows the light button of the
				// current orientation when a mode was reported.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if(lightMode != LIGHT_MODE_NONE) {
							if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
								v_lightBtn.setVisibility(View.VISIBLE);
							} else {
								h_lightBtn.setVisibility(View.VISIBLE);
							}
						}
					}
				});
			} catch (Exception e){

			}
		} else if(header != null && header.getMsgname().equals("setLightStateRsp")) {
			result = header.getParam().getResult();
			if ("0".equals(result)) {
			}
		}
	}

	@Override
	public void onCustomCommandListener(long cid, int commandType, String content) {

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (null != lightModePopupWindow && lightModePopupWindow.isShowing()) {
			lightModePopupWindow.dismiss();
		}
		// Portrait clears fullscreen and no-limits, shows the bottom bar and navigation, and goes
		// back to square sizing.
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			WindowManager.LayoutParams windowparams = getWindow().getAttributes();
			windowparams.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(windowparams);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			bottom_bar.setVisibility(View.VISIBLE);
			CommUtil.hideOrShowNavigationBar(this,false);
			// Cleared so the new layout listener is allowed to resize once.
			isGetWH = false;
			resetGLLayout(true);

		} else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape goes fullscreen with no layout limits, hides the bottom bar and
			// navigation, and fills the screen.
			WindowManager.LayoutParams windowparams = getWindow().getAttributes();
			windowparams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(windowparams);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
			bottom_bar.setVisibility(View.GONE);
			CommUtil.hideOrShowNavigationBar(this,true);
			isGetWH = false;
			resetGLLayout(false);
		}
	}

	/**
	 * Uses bottom_bar visibility as the orientation marker: visible means portrait, so it switches
	 * to landscape, otherwise back to portrait.
	 */
	private void setConfigView() {
		if (bottom_bar.getVisibility() != View.GONE) {
			menu_root.setVisibility(View.GONE);
			UpRelativeLayout.setVisibility(View.GONE);
			DownRelativeLayout.setVisibility(View.GONE);
			ShapeRelativeLayout.setVisibility(View.GONE);
			// In landscape only the landscape light button can show, and only once a light mode is
			// known.
			if (lightMode == LIGHT_MODE_NONE) {
				v_lightBtn.setVisibility(View.GONE);
				h_lightBtn.setVisibility(View.GONE);
			} else {
				v_lightBtn.setVisibility(View.GONE);
				h_lightBtn.setVisibility(View.VISIBLE);
			}
			if (setupMode == HEAD_MODE) {
				hHeadModeRelativeLayout.setVisibility(View.VISIBLE);
				hWallModeRelativeLayout.setVisibility(View.GONE);
			} else {
				hHeadModeRelativeLayout.setVisibility(View.GONE);
				hWallModeRelativeLayout.setVisibility(View.VISIBLE);
			}
			// Mirrors the current shape onto the landscape bar; the setters also set the same mode
			// on the view again.
			switch (shapeMode) {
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
			if (null != steupPopupWindow && steupPopupWindow.isShowing()) {
				steupPopupWindow.dismiss();
			}
			if (null != shapePopupWindow && shapePopupWindow.isShowing()) {
				shapePopupWindow.dismiss();
			}
			// 0 is SCREEN_ORIENTATION_LANDSCAPE; the rotation then reaches onConfigurationChanged.
			setRequestedOrientation(0);
		} else {
			menu_root.setVisibility(View.VISIBLE);
			UpRelativeLayout.setVisibility(View.GONE);
			DownRelativeLayout.setVisibility(View.GONE);
			ShapeRelativeLayout.setVisibility(View.GONE);
			if (lightMode == LIGHT_MODE_NONE) {
				v_lightBtn.setVisibility(View.GONE);
				h_lightBtn.setVisibility(View.GONE);
			} else {
				v_lightBtn.setVisibility(View.VISIBLE);
				h_lightBtn.setVisibility(View.GONE);
			}
			if (setupMode == HEAD_MODE) {
				// The portrait shape groups exist only after the shape popup has been opened,
				// hence the null checks.
				if (vHeadModeRelativeLayout != null) {
					vHeadModeRelativeLayout.setVisibility(View.VISIBLE);
				}
				if (vWallModeRelativeLayout != null) {
					vWallModeRelativeLayout.setVisibility(View.GONE);
				}
			} else {
				if (vHeadModeRelativeLayout != null) {
					vHeadModeRelativeLayout.setVisibility(View.GONE);
				}
				if (vWallModeRelativeLayout != null) {
					vWallModeRelativeLayout.setVisibility(View.VISIBLE);
				}
			}
			// 1 is SCREEN_ORIENTATION_PORTRAIT.
			setRequestedOrientation(1);
		}
	}

	private void setQuality() {
		// IPC Linux flips quality between 1 and 0 and reconnects; the rebuild in initGLView passes
		// the new value to setQualityHigh and redraws the icons from it.
		if(avsType == Constants.SER_TYPE_IPC_LINUX) {
			if(quality  == 1) {
				vga_image.setImageResource(R.drawable.hd_image_select);
				landscape_vga_image.setBackgroundResource(R.drawable.hd_image_select);
				quality = 0;
				stopLink();
				startLink();
			} else if(quality == 0) {
				vga_image.setImageResource(R.drawable.vga_image);
				landscape_vga_image.setBackgroundResource(R.drawable.vga_image);
				quality = 1;
				stopLink();
				startLink();
			}
		} else {
			// Other server types only read the manager's current quality into quality and the
			// icons, without reconnecting.
			if (null != mGLFisheyeManager) {
				if (mGLFisheyeManager.isHighQuality()) {
					quality = 1;
					if(vga_image != null && landscape_vga_image != null) {
						vga_image.setImageResource(R.drawable.vga_image);
						landscape_vga_image.setBackgroundResource(R.drawable.vga_image);
					}
				} else {
					quality = 0;
					if(vga_image != null && landscape_vga_image != null) {
						vga_image.setImageResource(R.drawable.hd_image_select);
						landscape_vga_image.setBackgroundResource(R.drawable.hd_image_select);
					}
				}
			}
		}
	}

	public void chageHdorVga() {
		// 录像过程中如果有切换清晰度, 停止录像
		stopRecord();
		// Only IPC Linux changes quality here; for other types the tap just ends any recording.
		if(avsType == Constants.SER_TYPE_IPC_LINUX) {
			setQuality();
		}

	}

	public void flip() {
		// A flip is sent only when none is pending; it locks the buttons, ends any recording and
		// bumps flipSeq.
		if (isClickFlip == false) {
			stopRecord();
			isClickFlip = true;
			flipSeq++;
			flip_img.setImageResource(R.drawable.athome_flip_image_pressed);
			landscape_flip_img.setImageResource(R.drawable.landscape_athome_flip_image_pressed);
			flip_img.setClickable(false);
			mGLFisheyeManager.flipCamera(new GLFisheyeManager.FlipCammeraResultCallback() {
				@Override
				public void onResult(int statusCode) {
                    isClickFlip = false;
                    flip_img.setImageResource(R.drawable.flip_image);
                    landscape_flip_img.setImageResource(R.drawable.landscape_athome_flip_image);
					flip_img.setClickable(true);
					landscape_flip_img.setClickable(true);
				}
			});
		}

		// A watchdog is posted on every tap, even an ignored one: flip at 0 s (seq 1), ignored tap
		// at 5 s, and the first watchdog unlocks at 8 s; if a new flip (seq 2) starts at 10 s, the
		// 5 s watchdog finds a changed seq at 13 s and does nothing.
		final int seq = flipSeq;
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isClickFlip == true && seq == flipSeq) {
					isClickFlip = false;
					flip_img.setImageResource(R.drawable.flip_image);
					landscape_flip_img.setImageResource(R.drawable.landscape_athome_flip_image);
					flip_img.setClickable(true);
					landscape_flip_img.setClickable(true);
				}
			}
		}, 8000);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
			case 101:
				Log.e("dasdasdas", "onActivityResult onActivityResultonActivityResult ");
				mCameraInfo = MyViewerHelper.getInstance(this.getApplicationContext()).getCameraInfo(mCid);
				break;
			default:
				break;
		}
	}

	/**
	 * The top bar slides in from one own height above its place and the bottom bar from one height
	 * below, each over 500 ms; the hide animations run in reverse.
	 */
	private void Animation() {
		upanimShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
		upanimShow.setDuration(500);
		upanimHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
		upanimHide.setDuration(500);
		downanimShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
		downanimShow.setDuration(500);
		downanimHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
				Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
		downanimHide.setDuration(500);

	}

	/**
	 * Auto-hide after 5 s; the visibility check skips the animation when the bars were already
	 * hidden by a tap.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (UpRelativeLayout.getVisibility() == View.VISIBLE) {
				UpRelativeLayout.startAnimation(upanimHide);
				DownRelativeLayout.startAnimation(downanimHide);
				UpRelativeLayout.setVisibility(View.GONE);
				DownRelativeLayout.setVisibility(View.GONE);
				ShapeRelativeLayout.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Last network type seen; the disconnect dialog appears only on a change to 0, and the initial
	 * -1 lets a first broadcast with type 0 also show it.
	 */
	int lastType = -1;
	private final BroadcastReceiver broadReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				int type = NetWorkUtil.netWorkIsAvailable(FisheyeWatchActivity.this);
				if (type == 0 && lastType != type) {
					openDialogMessage(R.string.alert_title, R.string.network_disconnect, false, true);
				}
				lastType = type;

			} else if (intent.getAction().equals("torralia.viewer.session_state")) {
				// Only session changes for this cid count, and any state other than CONNECTED
				// opens the dialog that ends the screen.
				if (String.valueOf(mCid).equals(intent.getStringExtra("cid")) && intent.getIntExtra("connected", 0) != RvsSessionState.CONNECTED.intValue()) {
					openDialogMessage(R.string.alert_title, R.string.warnning_tunnel_disconnected, false, true);
				}
			}
		}
	};

	/**
	 * Listens for connectivity changes and this app's session-state broadcast; onDestroy
	 * unregisters it.
	 */
	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("torralia.viewer.session_state");
		filter.setPriority(1000);
		registerReceiver(broadReceiver, filter);
	}

	/**
	 * Builds a new dialog on every call; isCancelable controls dismissal by back, and confirming
	 * finishes the activity.
	 */
	public void openDialogMessage(int title, int message, boolean isCancelable, final boolean killAllActivity) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(isCancelable);
		builder.setPositiveButton(R.string.confirm_btn, new DialogInterface.OnClickListener() {
			public void onClick(final DialogInterface arg0, final int arg1) {
				builder.create().dismiss();
				finish();
			}
		});
		builder.show();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(broadReceiver);
		if (mNetworkstateThread != null && mNetworkstateThread.isAlive()) {
			// The flag is set before interrupting, so the loop breaks after the interrupted sleep
			// instead of sleeping again.
			mbStop = true;
			mNetworkstateThread.interrupt();
		}
		super.onDestroy();
	}

	long downTime;


	/**
	 * Previous byte counters; 0 means no baseline yet, so the first sample only records one.
	 */
	long old_tx;

	long old_rx;

	long new_tx;

	long new_rx;

	private void stopTalk() {
		// The isTalk guard makes repeated releases and cancels harmless.
		if (isTalk) {
			isTalk = false;
			mGLFisheyeManager.stopSendRevAudio();
			mHoldTalkIconView.setImageResource(R.drawable.hold_talk);
			landscape_mic_image.setImageResource(R.drawable.hold_talk);
			// Playback comes back only if the user had sound on, since startTalk always mutes it.
			if (mHasOpenSound) {
				mGLFisheyeManager.soundOn();
				mSoundSwitcherIconView.setImageResource(R.drawable.sound_on);
				landscape_sound_image.setBackgroundResource(R.drawable.sound_on_image);
			}
		}
	}

	private void startTalk() {
		// Mutes playback while talking and shows the sound icons as off, without changing the
		// stored sound choice.
		if (!isTalk) {
			isTalk = true;
			mGLFisheyeManager.startSendRevAudio();
			mHoldTalkIconView.setImageResource(R.drawable.hold_talk_pressed);
			landscape_mic_image.setImageResource(R.drawable.hold_talk_pressed);
			// 如果正在播放，则先关闭
			mGLFisheyeManager.soundOff();
			mSoundSwitcherIconView.setImageResource(R.drawable.sound_off);
			landscape_sound_image.setBackgroundResource(R.drawable.sound_off_image);
		}
	}

	private boolean isTalk = false;

	/**
	 * Shows this app's bytes sent and received since the last tick in KB: a tx count going from
	 * 5,000,000 to 5,204,800 gives 204,800 / 1024 = "200KB".
	 */
	public void showNetworkState() {
		if (networkstate_text != null
				&& networkstate_text.getVisibility() == View.VISIBLE) {
			String upTxt = "";
			String downTxt = "";
            PackageManager packageManager = this.getApplicationContext().getPackageManager();
            ApplicationInfo applicationInfo = null;
            try {
                applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            int uid = applicationInfo.uid;
            // Counters are sampled only for a non-zero uid; the first sample leaves the up and
            // down texts empty.
            if (uid != 0) {
                long tx = TrafficStats.getUidTxBytes(uid);
                long rx = TrafficStats.getUidRxBytes(uid);
                Log.d("ZXH", "########## tx = " + tx);
                Log.d("ZXH", "########## rx = " + rx);
                // While the readout is hidden the baselines stay unchanged, so the first value
                // after showing it again covers the whole hidden period.
                if (old_tx == 0) {
                    old_tx = tx;
                } else {
                    this.new_tx = tx;
                    float tx_s = (new_tx - old_tx) / 1f;

                    Log.d("ZXH", "########## tx_s = " + tx_s);
                    float tx_f = (tx_s / 1024f);
                    upTxt = Math.round(tx_f) + "KB";
                    old_tx = new_tx;
                }
                if (old_rx == 0) {
                    old_rx = rx;
                } else {
                    this.new_rx = rx;
                    float rx_f = ((new_rx - old_rx) / 1f) / 1024f;
                    downTxt = Math.round(rx_f) + "KB";
                    old_rx = new_rx;
                }
                // The connection type comes from the Viewer for this cid and is shown as an int
                // beside the two rates.
                networkstate_text.setText("type:" + Viewer.getViewer()
                        .getRvsPerrConnType(mCid).intValue() + "   up:"
                        + upTxt + "  down:" + downTxt);
            }
        }
	}

	private boolean mbStop = false;

	/**
	 * Posts MSG_NET about once a second, even while the readout is hidden, until mbStop is set.
	 */
	class NetWorkStateThread extends Thread {
		@Override
		public void run() {
			while (true) {
				try {
					if (mbStop) {
						break;
					}
					Thread.sleep(1000);

					Message msg = new Message();
					msg.what = MSG_NET;
					mHandler.sendMessage(msg);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				if (mbStop){
					break;
				}
			}
		}
	}

	private void getLightState() {
		try {
			String format = "{\"msgname\":\"getLightStateReq\",\"requestid\":\"\"}";
			// The callback is registered before sending so the reply reaches onReceiveCustomData.
			Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
			Viewer.getViewer().getCommand().sendCustomData(mCid, format.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void setLightState(String mode) {
		try {
			// The mode is inserted unquoted as a JSON number: "2" becomes "mode":2.
			String format = "{\"msgname\":\"setLightStateReq\",\"requestid\":\"\",\"param\":{\"mode\":%s}}";
			String content = String.format(format, mode);
			Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
			Viewer.getViewer().getCommand().sendCustomData(mCid, content.getBytes("utf-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Pager adapter over a fixed list of views; each page is inserted at child index 0 and removed
	 * by the same position.
	 */
	public class MyPagerAdapter extends PagerAdapter {
		public List<View> mListViews;

		public MyPagerAdapter(List<View> mListViews) {
			this.mListViews = mListViews;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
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
	private void initViewPager() {

		// Restores the last page; ViewPager clamps an index beyond the page count, e.g. a saved 1
		// with only the voice page opens page 0.
		currentIndex = getSharedPreferences("index", MODE_PRIVATE).getInt("currentIndex", 0);

		List<Fragment> fragments = new ArrayList<Fragment>();
		FishVoiceFragment fishVoiceFragment = new FishVoiceFragment();

		Bundle v_bundle = new Bundle();
		v_bundle.putString("cid", String.valueOf(mCid));
		fishVoiceFragment.setArguments(v_bundle);
		// The voice fragment gets the manager and the shared record, mic, sound and progress
		// views, so this must run after the manager is created.
		fishVoiceFragment.setView(mGLFisheyeManager, RecordingRelativeLayout,landscape_record_video,landscape_mic_image,mSoundSwitcherIconView,landscape_sound_image, sound_progress);

		fragments.add(fishVoiceFragment);

		// The smart mode page is added only when the helper reports isAvs433Enabled for this cid;
		// the indicator hides with a single page.
		if (MyViewerHelper.getInstance(this.getApplicationContext()).isAvs433Enabled(mCid)) {
			SmartModeFragment modeFragment = new SmartModeFragment();

			Bundle smart_bundle = new Bundle();
			smart_bundle.putString("cid", String.valueOf(mCid));
			smart_bundle.putBoolean("isFromViewPager", true);
			modeFragment.setArguments(smart_bundle);

			fragments.add(modeFragment);
		}

		if (fragments.size() == 1) {
			indicator.setVisibility(View.GONE);
		} else {
			indicator.setVisibility(View.VISIBLE);
		}

		MyVoicePagerAdapter adapter = new MyVoicePagerAdapter(getSupportFragmentManager(),fragments);
		// Clears listeners from earlier builds before the indicator attaches its own, so rebuilds
		// on each start do not stack save listeners.
		view_pager.clearOnPageChangeListeners();
		view_pager.setAdapter(adapter);
		indicator.setViewPager(view_pager); // 关联的ViewPager
		adapter.registerDataSetObserver(indicator.getDataSetObserver());
		view_pager.setCurrentItem(currentIndex);
		view_pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				super.onPageSelected(position);
				// Each page change is saved at once with commit, so the next build reopens it.
				currentIndex = position;
				SharedPreferences.Editor edit = getSharedPreferences("index", MODE_PRIVATE).edit();
				edit.putInt("currentIndex", currentIndex).commit();
			}
		});

	}

    /**
     * State-saving adapter over the fixed fragment list built in initViewPager.
     */
    public class MyVoicePagerAdapter extends FragmentStatePagerAdapter {

        private List<Fragment> fragments;

        public MyVoicePagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int postion) {
            return fragments.get(postion);

        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
