/*
 * Runs a live view of one camera reached directly over its own Wi-Fi, identified by the cid, ssid
 * and camera name in the starting Intent. onStart builds a GLMediaViewExDirect in the surface
 * container, opens live video and arms a 30-second timeout task, and onStop tears all of it down,
 * so each return to the foreground reconnects from scratch. The portrait and landscape bars call
 * the same actions: sound, recording, capture, HD/VGA, flip, push-to-talk and four camera presets.
 * Preset, viewer-count and Wi-Fi commands go out as JSON over Viewer's custom data channel, and
 * their replies come back to onReceiveCustomData, which updates the shared preset flags on the
 * main thread through mHandler. A background thread ticks once a second to refresh an optional
 * traffic readout, and a broadcast receiver offers to close the screen when the network or the
 * camera session drops.
 */
package com.torralia.viewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.CustomDataRecvCallback;
import com.taltavik.rvs.viewer.constant.RvsSessionState;
import com.taltavik.rvs.viewer.ui.AbstractMediaView;
import com.taltavik.rvs.viewer.ui.GLMediaView;
import com.taltavik.rvs.viewer.ui.GLMediaViewExDirect;
import com.umeng.analytics.MobclickAgent;
import com.torralia.viewer.bean.PresetGetBean;
import com.torralia.viewer.cameralist.CidMainSettingActivity;
import com.torralia.viewer.cameralist.ui.RecyclingImageView;
import com.torralia.viewer.db.AlbumDbHelper;
import com.torralia.viewer.http.JsonSerializer;
import com.torralia.viewer.utils.CommUtil;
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

/**
 * Implements the click and touch listeners for both control bars itself. It also implements
 * CustomDataRecvCallback, so replies to the JSON commands it sends arrive in onReceiveCustomData.
 */
public class WatchActivityDirect extends AppCompatActivity implements
		View.OnClickListener, View.OnTouchListener,
		CustomDataRecvCallback {

	// 1. 静音  2. 录像  3.  话筒 4. 拍照  5. vga  6. 翻转

	private static final int MSG_NET = 1909;

	/**
	 * Per-preset lock flags for slots 1 to 4. Each is set when its preset button is pressed and
	 * cleared either by the matching reply in onReceiveCustomData or by a 5-second delayed reset,
	 * whichever comes first. While a flag is set, further presses of that slot from either bar
	 * return early.
	 */
	private boolean isCommandTimeOut1 = false;
	private boolean isCommandTimeOut2 = false;
	private boolean isCommandTimeOut3 = false;
	private boolean isCommandTimeOut4 = false;

    /**
     * True from the moment a flip is sent until its result callback or the 8-second fallback in
     * flip() clears it; no new flip is sent while it is true.
     */
    private boolean isClickFlip;
    /**
     * Counts accepted flips so that the delayed fallback in flip() can tell whether it still
     * belongs to the latest flip.
     */
    private int flipSeq;
    /**
     * Folders on the SD card, created in initPortView; record() and capture() put files named by
     * ZYDateUtils.getTime() inside them.
     */
    private String mCaptureImgPath;
    private String mRecordVideoPath;

	private ImageView v_sound;
	private ImageView v_record;
	private ImageView v_talk;
	private ImageView v_capture;
	private ImageView v_vga;
	private ImageView v_flip;
	private ImageView v_fullscreen;
    private ImageView v_1, v_2, v_3, v_4;
    private ImageView v_setting;
    private TextView mAvsNumText;
	private TextView mNetworkText;
	private ImageView v_wifi_get, v_wifi_set;
	private ImageView v_session_num;
	private ImageView h_sound;
	private ImageView h_record;
	private ImageView h_talk;
	private ImageView h_capture;
	private ImageView h_vga;
	private ImageView h_flip;
	private ImageView h_1, h_2, h_3, h_4;
	private ImageView h_setting;
	private View h_ctrl_container;
    private ProgressBar mProgressBar;
    private TextView mTitle;
    private FrameLayout mContainerView;
    private ImageView defaultImageView;
    /**
     * Preview picture for this cid. The background loader in onCreate fills it, and it is shown
     * behind the spinner until the link succeeds or fails.
     */
    private Bitmap defaultBm = null;
    private Dialog mExitDialog;
	private View h_back_zone;
	private View h_num_zone;
	private View h_ctrl_zone;
	private Toolbar mToolbar;

	private Dialog mLinkFailDlg;
	/**
	 * Exists only between startLink and stopLink. initGLMedia creates it and stopLink sets it back
	 * to null.
	 */
	private GLMediaView mGLMediaView;
	/**
	 * Overlay made visible while waiting for the link. Its clicks go to onClick, where its id
	 * matches no branch.
	 */
	private View mDisableView;

	private boolean mHasOpenSound;
	/**
	 * Server type. onCreate sets it to SER_TYPE_IPC_LINUX, which selects the reconnect-based
	 * quality switch in setQuality and the flip-button reset in setGLMediaState.
	 */
	private int avsType = Constants.SER_TYPE_IPC_LINUX;

	/**
	 * Stream quality: 0 for VGA and 1 for HD. initGLMedia reads it when it calls setQualityHigh,
	 * and linkSucces saves it per cid under IS_HD.
	 */
	public int quality = 0;
	private long mCid;
	private String mSsid;
	private String mPasswd;
	/**
	 * Preset edit mode, toggled by presetChange. When true, the preset buttons add or delete a
	 * preset instead of moving the camera to it.
	 */
	private boolean mStartSetPreset = false;
	/**
	 * Whether each preset slot is known to be stored on the camera. PresetListRsp and the add and
	 * delete replies set these flags, and presetN() reads them to choose which request to send.
	 */
	private boolean mHasSetPreset1 = false;
	private boolean mHasSetPreset2 = false;
	private boolean mHasSetPreset3 = false;
	private boolean mHasSetPreset4 = false;
	private String mCamName;
	/**
	 * Play timeout. startLink arms it, and it is cancelled when the link succeeds, fails or is
	 * stopped. If it expires, the video is closed and showTimeoutDialog appears.
	 */
	private TimeoutTaskStrong2 mTask;
	private final String TASK_PLAY_TIMEOUT = "TASK_PLAY_TIMEOUT_WATCH";
	/**
	 * Preference key suffixes, each appended to the cid: for cid 12 the sound setting is kept
	 * under "12sound" and the quality under "12is_hd".
	 */
	private final static String SOUND = "sound";
	private final static String IS_HD = "is_hd";
	private final static String HAS_PRESET1 = "has_preset1";
	private final static String HAS_PRESET2 = "has_preset2";
	private final static String HAS_PRESET3 = "has_preset3";
	private final static String HAS_PRESET4 = "has_preset4";
	/**
	 * Camera index passed to bindCid together with the cid.
	 */
	private final static int DEFAULT_CAMERA_INDEX = 0;
	private LinearLayout mVBottomZone;
    private ProgressBar sound_progress;

	/**
	 * Created as the activity is constructed, so it runs on the main thread. MSG_NET triggers
	 * showNetworkState, and any other non-zero what becomes the progress of sound_progress, the
	 * level bar shown while talking. The same handler is given to GLMediaViewExDirect in
	 * initGLMedia and taken back in stopLink.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            if (msg.what == MSG_NET) {
                showNetworkState();
            } else if (msg.what != 0) {
                sound_progress.setProgress(msg.what);
            }
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watch);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 // cid falls back to 1 when the extra is missing.
		 mCid = getIntent().getLongExtra("cid", 1);
		mSsid = getIntent().getStringExtra("ssid");
        // The intent must carry "ssid". Its quotes are stripped, so the title and setSsid both get
        // the bare network name.
        mSsid = mSsid.replace("\"", "");
		mPasswd = getIntent().getStringExtra("password");
		mCamName = getIntent().getStringExtra("camera_name");
        avsType = Constants.SER_TYPE_IPC_LINUX;
        if (avsType == Constants.SER_TYPE_IPC_LINUX) {
			if (PrefUtils.getBoolean(this, String.valueOf(mCid) + IS_HD)) {
				quality = 1;
			} else {
				quality = 0; 
			}
		} 
		quality = 0;
		// Loads the preview bitmap off the main thread: first the cached image for this cid,
		// otherwise the bundled default. The result is posted back through mHandler. If
		// defaultImageView does not exist yet, initGLMedia applies defaultBm itself when it
		// creates the view, so whichever finishes last sets the picture.
		new Thread(new Runnable() {
			@Override
			public void run() {
                 if (ImageDownloader2.getInstance() != null) {
                     defaultBm = ImageDownloader2.getInstance().getBitmapFromCid(String.valueOf(mCid));
                     if (defaultBm == null){
                         defaultBm = BitmapFactory.decodeResource(getResources(),
                                 R.drawable.avs_type_default);
                     }
                     mHandler.post(new Runnable() {
                         @Override
                         public void run() {
                             if (defaultBm != null && defaultImageView != null){
                                 defaultImageView.setImageBitmap(defaultBm);
                             }
                         }
                     });
                 }
			}
		}) .start();
		// Order matters here. The portrait views, including mDisableView, must exist before
		// showWaitDlg, and mTask must be created before onStart runs startLink, which restarts it.
		initPortView();
		initLandView();
        registerReceiver();
		initToolbar();
        showWaitDlg();
		initTimeoutTask();
		// Starts the once-a-second ticker that drives showNetworkState; onDestroy stops it.
		mNetworkstateThread = new NetWorkStateThread();
		mNetworkstateThread.start();
	}

	/**
	 * The landscape controls start hidden; setConfigView shows h_ctrl_container when switching to
	 * landscape. The talk button takes touch rather than click so that it can work as
	 * press-and-hold.
	 */
	private void initLandView() {
		h_ctrl_container = findViewById(R.id.h_ctrl_container);
		h_ctrl_container.setVisibility(View.GONE);
		h_back_zone = findViewById(R.id.h_back_zone);
		h_num_zone = findViewById(R.id.h_num_zone);
		h_ctrl_zone = findViewById(R.id.h_ctrl_zone);
		// The landscape back button returns to portrait instead of leaving the screen.
		findViewById(R.id.h_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setConfigView();
			}
		});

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
	
	private void initPortView() {
        mContainerView = (FrameLayout) findViewById(R.id.surface_contain);
        mContainerView.setBackgroundColor(Color.BLACK);

		mVBottomZone = (LinearLayout)findViewById(R.id.watch_v_bottom_zone);
            
		mDisableView = findViewById(R.id.disable_zone);
        mDisableView.setOnClickListener(this);
		mAvsNumText=(TextView)findViewById(R.id.avs_num);
		mNetworkText=(TextView)findViewById(R.id.network_state);

        // Creates the record and capture folders on external storage at start-up, and keeps their
        // absolute paths for building file names later.
        mRecordVideoPath = FileUtils.
				mkdirsOnSDCard("mgis/recordVideo").getAbsolutePath();
        mCaptureImgPath = FileUtils.
				mkdirsOnSDCard("mgis/capture").getAbsolutePath();
       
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
		
		v_1 = (ImageView)findViewById(R.id.v_1);
		v_1.setOnClickListener(this);
		v_2 = (ImageView)findViewById(R.id.v_2);
		v_2.setOnClickListener(this);
		v_3 = (ImageView)findViewById(R.id.v_3);
		v_3.setOnClickListener(this);
		v_4 = (ImageView)findViewById(R.id.v_4);
		v_4.setOnClickListener(this);
		v_setting = (ImageView)findViewById(R.id.v_setting);
        v_setting.setOnClickListener(this);
		v_wifi_get = (ImageView)findViewById(R.id.v_wifi_get);
		v_wifi_get.setOnClickListener(this);
		v_wifi_set = (ImageView)findViewById(R.id.v_wifi_set);
		v_wifi_set.setOnClickListener(this);
		v_session_num = (ImageView)findViewById(R.id.v_session_num);
		v_session_num.setOnClickListener(this);
        // Level bar shown only while a talk button is held; mHandler sets its progress.
        sound_progress = (ProgressBar)findViewById(R.id.sound_progress);
	}

	/**
	 * Shows the blocking overlay together with the spinner and the preview image. The spinner and
	 * image are null until initGLMedia creates them, which is why they are checked.
	 */
	private void showWaitDlg() {
		mDisableView.setVisibility(View.VISIBLE);
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
		if (defaultImageView != null){
			defaultImageView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reverses showWaitDlg once the link succeeds or fails with a non-trial error.
	 */
	private void dismissWaitDlg() {
		mDisableView.setVisibility(View.GONE);
        if (mProgressBar != null) {
            if (mProgressBar.isShown()) {
                mProgressBar.setVisibility(View.GONE);
            }
        }
        if (defaultImageView != null){
            if (defaultImageView.getVisibility() == View.VISIBLE) {
                defaultImageView.setVisibility(View.GONE);
            }
        }
	}
	
	private void initToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        getIntent().getStringExtra("camera_name");
		mToolbar.setTitle("");
        mTitle = (TextView) findViewById(R.id.title);
        // The title shows the stripped ssid. A long press on it toggles the traffic readout, which
        // showNetworkState updates only while it is visible.
        mTitle.setText(mSsid);
		mTitle.setOnLongClickListener(new View.OnLongClickListener(){
			@Override
			public boolean onLongClick(View v) {
				if(mNetworkText.getVisibility()==View.VISIBLE){
					mNetworkText.setVisibility(View.GONE);
				}else {
					mNetworkText.setVisibility(View.VISIBLE);
				}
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
        // The R.id.user menu item opens CidMainSettingActivity with the ssid and the cid, the cid
        // passed as a string.
        mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.user) {
                    Intent intent=new Intent();
                    intent.putExtra("ssid", mSsid);
                    intent.putExtra("cid",String.valueOf(mCid));
                    intent.setClass(WatchActivityDirect.this,CidMainSettingActivity.class);
                    startActivity(intent);
                }
                return false;
            }
        });
	}

	/**
	 * Built once and then reused. The Back key is swallowed, so only the exit button closes the
	 * dialog, and that button finishes the activity.
	 */
	private void showLinkFailDlg() {
		if(mLinkFailDlg != null){
			mLinkFailDlg.show();
		}else {
			mLinkFailDlg = new AlertDialog.Builder(this)
			.setTitle(R.string.camera_link_fail)
			.setPositiveButton(R.string.exit,
					new DialogInterface.OnClickListener() {

						public void onClick(DialogInterface dialog, int which) {
                            finish();
						}
					})
			.setOnKeyListener(new DialogInterface.OnKeyListener() {  
			    @Override  
			    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {  
			        return KeyEvent.KEYCODE_BACK == keyCode ? true : false;
			    }
			})
			.create();
			mLinkFailDlg.show();
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Marks the helper as inside the watch screen before linking; onStop clears the mark after
		// stopLink.
		MyViewerHelper.getInstance(null).setInWatchActivity(true);
		startLink();

	}

	/**
	 * Restores per-cid UI state for a fresh link: sound from the SOUND preference, the HD or VGA
	 * icons from quality, and the flip buttons reset to clickable. Does nothing when no media view
	 * exists.
	 */
	private void setGLMediaState() {
		if (mGLMediaView != null) {

			mGLMediaView.enableGestureMoveIPCamera(true);
			mHasOpenSound = PrefUtils.getBoolean(WatchActivityDirect.this, String.valueOf(mCid)
					+ SOUND);
            if (mHasOpenSound) {
                mGLMediaView.soundOn();
                v_sound.setImageResource(R.drawable.sound_on);
                h_sound.setImageResource(R.drawable.h_sound_on);
            } else {
                mGLMediaView.soundOff();
                v_sound.setImageResource(R.drawable.sound_off);
                h_sound.setImageResource(R.drawable.landscape_sound_off_image);
            }

            if (quality == 0) {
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
     * Wires the link callbacks of the current media view. Success and failure both cancel the play
     * timeout so that its dialog does not also appear.
     */
    private void setGLMediaListener() {
		mGLMediaView
		        .setOnLinkCameraStatusListener(new GLMediaView.LinkCameraStatusListener() {

			@Override
			public void linkSucces() {
                if (mTask != null) {
                    mTask.cancelTask();
                }
				// Work after a link waits 500 ms, then drops the overlay, saves quality under
				// IS_HD and asks the camera for its viewer count.
				mHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
                        dismissWaitDlg();
                        PrefUtils.putBoolean(WatchActivityDirect.this, String.valueOf(mCid)
                                + IS_HD, quality != 0);
                        getWatchNumReq();
                        if (avsType != Constants.SER_TYPE_IPC_LINUX) {
                            setQuality();
                        }
					}
				}, 500);
			}

			@Override
			public void linkFailed(final AbstractMediaView.LinkCameraError error) {
                if (mTask != null) {
                    mTask.cancelTask();
                }
                // A trial time-out only shows a toast and leaves the wait overlay up. Other errors
                // drop the overlay and toast either the audio message or the error's name.
                if (error == AbstractMediaView.LinkCameraError.TRIAL_TIME_OUT) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(WatchActivityDirect.this, R.string.time_up_error,
                                    Toast.LENGTH_LONG).show();
                        }
                    });
                }  else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        dismissWaitDlg();
                        if (error == AbstractMediaView.LinkCameraError.AUDIO_INIT_ERROR) {
                            Toast.makeText(WatchActivityDirect.this, getResources().getString(R.string.audio_error),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(WatchActivityDirect.this, "error code:" + String.valueOf(error),
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                });
                }
			}

			@Override
			public void startToLink() {
				showWaitDlg();
			}


        });
		// A tap on the video toggles the landscape overlay through landscapeViewAnimate, which
		// does nothing in portrait.
		mGLMediaView.setRenderPostionCallBack(new GLMediaView.RenderPostionCallBack() {
			public void setRenderPos(int tex_w, int tex_H, int image_w,
									 int image_h) {
			}

            @Override
            public void onTapup() {
                landscapeViewAnimate();
            }

        });
        
	}

	@Override
	protected void onStop() {
		// Leaving the foreground closes the stream and frees the media view; onStart builds it
		// again.
		super.onStop();
		stopLink();
		MyViewerHelper.getInstance(null).setInWatchActivity(false);
	}

	/**
	 * Order: the view must exist and be bound to the cid before its settings are applied and live
	 * video is opened. The preset list request goes out right after binding. The timeout task is
	 * cancelled and then started again, so each link attempt gets a full 30 seconds.
	 */
	private void startLink() {
		initGLMedia();
		mGLMediaView.bindCid(mCid, DEFAULT_CAMERA_INDEX);
		presetList();
		setGLMediaState();
		mGLMediaView.openLiveVideo();

        if (mTask != null ) {
            mTask.cancelTask();
            mTask.startTask("TASK_PLAY_TIMEOUT_WATCH");
        }
	}

	/**
	 * Builds the media view only when none exists. Live video is not opened automatically, so
	 * startLink decides when it starts. The preview image and spinner sit above the video in the
	 * same FrameLayout and are added only if missing; stopLink removes all three. setQualityHigh
	 * reads quality only here, which is why a quality change restarts the link.
	 */
	private void initGLMedia() {
		if (mGLMediaView == null) {
			mGLMediaView = new GLMediaViewExDirect(this);
            ((GLMediaViewExDirect) mGLMediaView).setHandler(mHandler);
            Log.i("MartinSsid","setSsid:" + mSsid);
            ((GLMediaViewExDirect) mGLMediaView).setSsid(mSsid);
			mGLMediaView.autoOpenLiveVideo(false);
			mGLMediaView.enableGestureMoveIPCamera(true);
            mGLMediaView.setVideoRenderType(AbstractMediaView.VideoRenderType.FIT_XY);
			mContainerView.addView(mGLMediaView);
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mGLMediaView.getLayoutParams();
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.gravity = Gravity.CENTER;
            if(defaultImageView == null){
                defaultImageView = new RecyclingImageView(this);
                defaultImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				if (defaultBm != null){
					defaultImageView.setImageBitmap(defaultBm);
                }
                FrameLayout.LayoutParams lpImageview = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                lpImageview.gravity = Gravity.CENTER;
                mContainerView.addView(defaultImageView, lpImageview);
            }
            if(mProgressBar == null){
                mProgressBar = new ProgressBar(this);
                FrameLayout.LayoutParams lpProgress = new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lpProgress.gravity = Gravity.CENTER;
                mContainerView.addView(mProgressBar, lpProgress);
            }
            if (avsType == Constants.SER_TYPE_IPC_LINUX) {
				mGLMediaView.setQualityHigh(quality !=0);
            }
			setGLMediaListener();
		}
	}

	/**
	 * Detaches the handler before removing the views, then nulls them so that the next initGLMedia
	 * rebuilds all of them.
	 */
	private void stopLink() {
		if (mGLMediaView != null) {
			mGLMediaView.closeLiveVideo();
			((GLMediaViewExDirect) mGLMediaView).setHandler(null);
			mContainerView.removeView(mGLMediaView);
			mContainerView.removeView(defaultImageView);
            mContainerView.removeView(mProgressBar);
			mGLMediaView = null;
            defaultImageView = null;
            mProgressBar = null;
            if (mTask != null) {
                mTask.cancelTask();
            }
		}
	}


	/**
	 * Built once and then reused. Confirm finishes the activity, and cancel only dismisses the
	 * dialog.
	 */
	private void showExitDlg() {
		if(mExitDialog != null){
			mExitDialog.show();
		}else {
			mExitDialog = new AlertDialog.Builder(this)
					.setTitle(R.string.exit_camera)
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									toFinish();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							}).create();
			mExitDialog.show();
		}
	}

	private void toFinish() {
        finish();
	}

	/**
	 * Analytics session bookkeeping, paired with the call in onPause.
	 */
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		// Stops any running recording when the screen loses focus, so the file is closed before
		// onStop tears down the link.
		super.onPause();
		stopRecord();
		MobclickAgent.onPause(this);
	}

	 /**
	  * In portrait Back leaves the screen; in landscape it returns to portrait instead.
	  */
	 @Override
	 public void onBackPressed() {
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			toFinish();
		}else {
			setConfigView();
		}
	 }

	/**
	 * One dispatcher serves both bars: each v_ id and its h_ twin call the same action. The talk
	 * ids appear only to note that onTouch handles them.
	 */
	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.v_sound) {
			sound();
		} else if (id == R.id.v_record) {
			record();
		} else if (id == R.id.v_talk) {
			// talk is handled in onTouch
		} else if (id == R.id.v_capture) {
			capture();
		} else  if (id == R.id.switch_img) {
			switchCamare();
		} else if (id == R.id.flash_img) {
			flash();
		} else  if (id == R.id.v_vga) {
			chageHdorVga();
		} else  if (id == R.id.v_flip) {
			flip();
        } else if (id == R.id.v_fullscreen) {
			setConfigView();
		} else if (id == R.id.img_screen) {
			setConfigView();
		} else if (id == R.id.back_layout) {
			setConfigView();
		} else if (id == R.id.h_capture) {
			capture();
		} else if (id == R.id.h_flip) {
			flip();
		} else if (id == R.id.h_vga) {
			chageHdorVga();
		} else if (id == R.id.landscape_switch_image) {
			switchCamare();
		} else if (id == R.id.landscape_flash_image) {
			flash();
		} else if (id == R.id.h_sound) {
			sound();
		} else if (id == R.id.h_record) {
			record();
		}else if (id == R.id.h_talk) {
			// talk is handled in onTouch
		} else if (id == R.id.v_1) {
			preset1();
		} else if (id == R.id.v_2) {
			preset2();
		} else if (id == R.id.v_3) {
			preset3();
		} else if (id == R.id.v_4) {
			preset4();
		} else if (id == R.id.v_setting) {
			presetChange();
		} else if (id == R.id.v_wifi_get) {
			wifi_get();
		} else  if (id == R.id.v_wifi_set) {
			wifi_set("\"example_ssid\"","\"example_password\"", "\"WPA-PSK\"");
		} else  if (id == R.id.v_session_num) {
			getWatchNumReq();
		} else if (id == R.id.h_1) {
			preset1();
		} else if (id == R.id.h_2) {
			preset2();
		} else if (id == R.id.h_3) {
			preset3();
		} else if (id == R.id.h_4) {
			preset4();
		} else if (id == R.id.h_setting) {
			presetChange();
		}
	}

    /**
     * Acts only in landscape, and each call toggles hasShow. Hiding slides the back zone left and
     * the number zone right by their own widths, and the control zone down by its height; a 120 px
     * wide back zone goes to translationX -120. Showing returns all three to 0.
     */
    private void landscapeViewAnimate() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (hasShow) {
                animationX(h_back_zone, -h_back_zone.getWidth());
                animationX(h_num_zone, h_num_zone.getWidth());
                animationY(h_ctrl_zone, h_ctrl_zone.getHeight());
                hasShow = false;
            } else {
                animationX(h_back_zone, 0);
                animationX(h_num_zone, 0);
                animationY(h_ctrl_zone, 0);
                hasShow = true;
            }
        }
    }

	/**
	 * Toggles sending audio according to the view's current sending state.
	 */
	private void talk() {
		if (mGLMediaView.isSendRevAudio()) {
			mGLMediaView.stopSendRevAudio();
		} else {
			mGLMediaView.startSendRevAudio();
		}
	}
	
	/**
	 * If a recording is running, it is stopped, the icons are reset and the result is reported by
	 * toast. Otherwise, when an SD card exists, a path of the form recordVideo folder, then time,
	 * then .mp4 is entered in the album database before recording starts.
	 */
	private void record() {
        if (mGLMediaView != null && mGLMediaView != null && mGLMediaView.isRecordingVideo()) {
            boolean ret = mGLMediaView.stopRecordVideo();
            v_record.setImageResource(R.drawable.record_off);
            h_record.setImageResource(R.drawable.h_record_off);
            if(ret){
                String toastStr = getResources().getString(R.string.save_record_succ);
                Toast.makeText(WatchActivityDirect.this,toastStr,Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(WatchActivityDirect.this,R.string.record_failed,Toast.LENGTH_LONG).show();
            }
        } else if (FileUtils.hasSDCard()) {
            String path = mRecordVideoPath + "/" + ZYDateUtils.getTime() + ".mp4";
			AlbumDbHelper.insertPathToDB(this, path, mCamName);
            mGLMediaView.startRecordVideo(path);
            v_record.setImageResource(R.drawable.record_on);
            h_record.setImageResource(R.drawable.record_on);
        }
	}

	/**
	 * Opens WifiListActivity for this cid, passed as a string.
	 */
	private void wifi_get() {
		Intent intent = new Intent();
		intent.setClass(WatchActivityDirect.this, WifiListActivity.class);
		intent.putExtra("cid", String.valueOf(mCid));
		startActivity(intent);
	}
	
	/**
	 * Puts ssid, password and mgmt into the JSON through %s unchanged, so each value must arrive
	 * already quoted as a JSON string, as the onClick call passes them.
	 */
	private void wifi_set(String ssid, String passwd, String mgmt) {
		try {
			String format = "{" +
					"\"msgname\":\"SelectWifiReq\"," +
					"\"requestid\":\"\"," + 
					"\"param\":" + 
					"{\"ssid\":%s,\"password\":%s,\"mgmt\":%s}" +
					"}";
			String content1  = String.format(format,ssid,passwd,mgmt);
             // Each send registers this activity as the receiver so that the reply reaches
             // onReceiveCustomData.
             Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
            Viewer.getViewer().getCommand().sendCustomData(mCid,
                     content1.getBytes("utf-8"));
            
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
	} 
	
	/**
	 * Asks the camera which presets are stored. The PresetListRsp reply sets mHasSetPreset1 to 4
	 * and the button images.
	 */
	private void presetList() {
		try {
			String content  = "{\"msgname\":\"PresetListReq\"," +
					"\"requestid\":\"\"," +
					"\"param\":" + 
					"{}" +
					"}";
            Log.i("WatchActivity", "session num " + content);
             Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
            Viewer.getViewer().getCommand().sendCustomData(mCid,
                     content.getBytes("utf-8"));
             
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}
	
	/**
	 * Asks how many viewers are watching; the WatchNumRsp reply fills mAvsNumText. Called after
	 * each successful link and from v_session_num.
	 */
	private void getWatchNumReq() {
		try {
			String content  = "{\"msgname\":\"WatchNumReq\"," +
					"\"requestid\":\"\"," +
					"\"param\":" + 
					"{}" +
					"}";
            Log.i("WatchActivity", "session num " + content);
             Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
            Viewer.getViewer().getCommand().sendCustomData(mCid,
                     content.getBytes("utf-8"));
             
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Toggles preset edit mode and swaps the setting icons on both bars between the setting and
	 * complete images.
	 */
	private void presetChange() {
		if(mStartSetPreset){
			mStartSetPreset = false;
			v_setting.setImageResource(R.drawable.v_setting);
			h_setting.setImageResource(R.drawable.h_setting);
		}else {
			mStartSetPreset = true;
			v_setting.setImageResource(R.drawable.v_complete);
			h_setting.setImageResource(R.drawable.h_complete);
		}
	}

	/**
	 * Lock first, then act. The slot is locked for up to 5 seconds, with v_1 disabled and presses
	 * from either bar ignored. Outside edit mode a stored preset sends PresetGoReq and an empty
	 * one sends nothing. In edit mode a stored preset sends PresetDelReq and an empty one sends
	 * PresetAddReq. Request ids are 7, 8 or 9 for go, add and delete, then 0000 and the slot
	 * number, such as 800001 to add preset 1; onReceiveCustomData matches replies on them.
	 */
	protected void preset1() {
        Log.i("preset1", "000 mStartSetPreset: " + mStartSetPreset);
        if(isCommandTimeOut1)
        {
        	Log.i("preset1", "return ");
            return;
        }
        isCommandTimeOut1 = true;
        v_1.setEnabled(false);
        // Fallback release if no matching reply arrives within 5 seconds.
        mHandler.postDelayed(new Runnable() {

            @Override
            public void run() {
            	isCommandTimeOut1 = false;
            	v_1.setEnabled(true);

            }
        },5000);

		if (!mStartSetPreset) {
			if ( true == mHasSetPreset1) {
                Log.i("preset1", "111 mHasSetPreset1: " + mHasSetPreset1);
				try {
					String content  = "{\"msgname\":\"PresetGoReq\"," +
							"\"requestid\":\"700001\"," +
							"\"param\":" + 
							"{\"presetNum\":\"1\"}" +
							"}";
                    Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
                    Viewer.getViewer().getCommand().sendCustomData(mCid,
                             content.getBytes("utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} else {
			if (mHasSetPreset1) {
                Log.i("preset1", "222 mHasSetPreset1: " + mHasSetPreset1);
				try {
					String content  = "{\"msgname\":\"PresetDelReq\"," +
							"\"requestid\":\"900001\"," +
							"\"param\":" + 
							"{\"presetNum\":\"1\"}" +
							"}";
                    Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
                    Viewer.getViewer().getCommand().sendCustomData(mCid,
                             content.getBytes("utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
                Log.i("preset1", "333 mHasSetPreset1: " + mHasSetPreset1);
				try {
					String content  = "{\"msgname\":\"PresetAddReq\"," +
							"\"requestid\":\"800001\"," +
							"\"param\":" + 
							"{\"presetNum\":\"1\"}" +
							"}";
                    Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
                    Viewer.getViewer().getCommand().sendCustomData(mCid,
                             content.getBytes("utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Same as preset1 for slot 2, with the lock isCommandTimeOut2 and the request ids 700002,
	 * 800002 and 900002.
	 */
	protected void preset2() {
        Log.i("preset2", "000 mStartSetPreset: " + mStartSetPreset);
        if(isCommandTimeOut2)
        {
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
        },5000);
		if (!mStartSetPreset) {
			if ( true == mHasSetPreset2) {
                Log.i("preset2", "111 mStartSetPreset: " + mStartSetPreset);
				try {
					String content  = "{\"msgname\":\"PresetGoReq\"," +
							"\"requestid\":\"700002\"," +
							"\"param\":" + 
							"{\"presetNum\":\"2\"}" +
							"}";
                    Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
                    Viewer.getViewer().getCommand().sendCustomData(mCid,
                             content.getBytes("utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} 

		} else {
			if (mHasSetPreset2) {
                Log.i("preset2", "222 mHasSetPreset2: " + mHasSetPreset2);
				try {
					String content  = "{\"msgname\":\"PresetDelReq\"," +
							"\"requestid\":\"900002\"," +
							"\"param\":" + 
							"{\"presetNum\":\"2\"}" +
							"}";
                    Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
                    Viewer.getViewer().getCommand().sendCustomData(mCid,
                             content.getBytes("utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
                Log.i("preset2", "333 mHasSetPreset2: " + mHasSetPreset2);
				try {
					String content  = "{\"msgname\":\"PresetAddReq\"," +
							"\"requestid\":\"800002\"," +
							"\"param\":" + 
							"{\"presetNum\":\"2\"}" +
							"}";
                    Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
                    Viewer.getViewer().getCommand().sendCustomData(mCid,
                             content.getBytes("utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Same as preset1 for slot 3, with the lock isCommandTimeOut3 and the request ids 700003,
	 * 800003 and 900003.
	 */
	protected void preset3() {
        Log.i("preset3", "000 mStartSetPreset: " + mStartSetPreset);
        if(isCommandTimeOut3)
        {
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
        },5000);
		if (!mStartSetPreset) {
			if ( true == mHasSetPreset3) {
                Log.i("preset3", "111 mStartSetPreset: " + mStartSetPreset);
				try {
					String content  = "{\"msgname\":\"PresetGoReq\"," +
							"\"requestid\":\"700003\"," +
							"\"param\":" + 
							"{\"presetNum\":\"3\"}" +
							"}";
                    Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
                    Viewer.getViewer().getCommand().sendCustomData(mCid,
                             content.getBytes("utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} 

		} else {
			if (mHasSetPreset3) {
                Log.i("preset3", "222 mHasSetPreset3: " + mHasSetPreset3);
				try {
					String content  = "{\"msgname\":\"PresetDelReq\"," +
							"\"requestid\":\"900003\"," +
							"\"param\":" + 
							"{\"presetNum\":\"3\"}" +
							"}";
                    Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
                    Viewer.getViewer().getCommand().sendCustomData(mCid,
                             content.getBytes("utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
                Log.i("preset3", "333 mHasSetPreset3: " + mHasSetPreset3);
				try {
					String content  = "{\"msgname\":\"PresetAddReq\"," +
							"\"requestid\":\"800003\"," +
							"\"param\":" + 
							"{\"presetNum\":\"3\"}" +
							"}";
                    Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
                    Viewer.getViewer().getCommand().sendCustomData(mCid,
                             content.getBytes("utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Same as preset1 for slot 4, with the lock isCommandTimeOut4 and the request ids 700004,
	 * 800004 and 900004.
	 */
	protected void preset4() {
        Log.i("preset4", "000 mStartSetPreset: " + mStartSetPreset);
        if(isCommandTimeOut4)
        {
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
        },5000);
		if (!mStartSetPreset) {
			if ( true == mHasSetPreset4) {
                Log.i("preset4", "111 mStartSetPreset: " + mStartSetPreset);
				try {
					String content  = "{\"msgname\":\"PresetGoReq\"," +
							"\"requestid\":\"700004\"," +
							"\"param\":" + 
							"{\"presetNum\":\"4\"}" +
							"}";
                    Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
                    Viewer.getViewer().getCommand().sendCustomData(mCid,
                             content.getBytes("utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

			} 

		} else {
			if (mHasSetPreset4) {
                Log.i("preset4", "222 mHasSetPreset4: " + mHasSetPreset4);
				try {
					String content  = "{\"msgname\":\"PresetDelReq\"," +
							"\"requestid\":\"900004\"," +
							"\"param\":" + 
							"{\"presetNum\":\"4\"}" +
							"}";
                    Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
                    Viewer.getViewer().getCommand().sendCustomData(mCid,
                             content.getBytes("utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
                Log.i("preset4", "333 mHasSetPreset4: " + mHasSetPreset4);
				try {
					String content  = "{\"msgname\":\"PresetAddReq\"," +
							"\"requestid\":\"800004\"," +
							"\"param\":" + 
							"{\"presetNum\":\"4\"}" +
							"}";
                    Viewer.getViewer().getCommand().setCustomDataRecvCallback(this);
                    Viewer.getViewer().getCommand().sendCustomData(mCid,
                             content.getBytes("utf-8"));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Decodes the reply as UTF-8, leaving an empty string if decoding fails, then parses it as
	 * PresetGetBean and dispatches on msgname. Preset flags, locks and views change only inside
	 * runnables posted to mHandler, so they are touched on the main thread.
	 */
	@Override
	public void onReceiveCustomData(long cid, byte[] data) {
        String result = "";
         try {
            result = new String(data, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        Log.i("WatchActivity", "AP mode onReceiveCustomData result:" + result);
        PresetGetBean bean = JsonSerializer.deSerialize(result,
                PresetGetBean.class);
        if (bean != null && bean.getMsgname().equals("PresetListRsp")) {
        	// The PresetListRsp result is a decimal bitmask in which bit n marks preset n: "6" is
        	// binary 110, which marks presets 1 and 2. A non-number parses to 0 and marks nothing.
        	// Bits only set flags; a clear bit leaves that slot's existing flag as it was.
        	if (bean.getParam().getResult() != null && !bean.getParam().getResult().isEmpty()) {
	            final String presetList = bean.getParam().getResult();
	            mHandler.post(new Runnable() {

					@Override
					public void run() {
				        Log.i("WatchActivity", "PresetListRsp 111111 " + presetList);
				        int presetBit = 0;
				        try {
				        	presetBit = Integer.parseInt(presetList);
				        } catch(NumberFormatException nfe) {
				        	nfe.printStackTrace();
				        }
				        
				        if ((presetBit & 0x00000002) != 0) {
							mHasSetPreset1 = true;
							v_1.setImageResource(R.drawable.v_1_selector_press);
							h_1.setImageResource(R.drawable.h_1_selector_press);
							Log.i("WatchActivity", "Preset1 " + mHasSetPreset1);
				        } 
				        if ((presetBit & 0x00000004) != 0) {
							mHasSetPreset2 = true;
							v_2.setImageResource(R.drawable.v_2_selector_press);
							h_2.setImageResource(R.drawable.h_2_selector_press);
							Log.i("WatchActivity", "Preset2 " + mHasSetPreset2);
				        } 
				        if ((presetBit & 0x00000008) != 0) {
							mHasSetPreset3 = true;
							v_3.setImageResource(R.drawable.v_3_selector_press);
							h_3.setImageResource(R.drawable.h_3_selector_press);
							Log.i("WatchActivity", "Preset3 " + mHasSetPreset3);
				        } 
				        if ((presetBit & 0x00000010) != 0) {
							mHasSetPreset4 = true;
							v_4.setImageResource(R.drawable.v_4_selector_press);
							h_4.setImageResource(R.drawable.h_4_selector_press);
							Log.i("WatchActivity", "Preset4 " + mHasSetPreset4);
				        }

				}		
            });
        	}
        }else if (bean != null && bean.getMsgname().equals("PresetAddRsp")) {
        	// Add and delete replies count only when the result is "0". The request id picks the
        	// slot, which is then flagged or unflagged, unlocked early, and its icons swapped
        	// between the pressed and plain selectors.
        	if (bean.getParam().getResult() != null && !bean.getParam().getResult().isEmpty()
        			&& bean.getParam().getResult().equals("0")) {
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
		// PresetDelRsp
		} else if (bean != null && bean.getMsgname().equals("PresetDelRsp")) {
        	if (bean.getParam().getResult() != null && !bean.getParam().getResult().isEmpty()
        			&& bean.getParam().getResult().equals("0")) {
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
		// PresetGoRsp
		} else if (bean != null && bean.getMsgname().equals("PresetGoRsp")) {
        	// A go reply with result "0" only unlocks its slot early; the preset flags stay as
        	// they are.
        	if (bean.getParam().getResult() != null && !bean.getParam().getResult().isEmpty()) {
			    if (bean.getParam().getResult().equals("0")) {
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
        	} 
		}
		// Checked outside the else-if chain. A non-empty result is shown as the viewer count
		// through R.string.avs_num.
		if (bean != null && bean.getMsgname().equals(
                "WatchNumRsp")){
			final String num  = bean.getParam().getResult();
			if (num!=null && !num.isEmpty()){
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mAvsNumText.setVisibility(View.VISIBLE);
                        mAvsNumText.setText(getString(R.string.avs_num,num));
                    }
                });
			}
		}
	}

	/**
	 * Part of CustomDataRecvCallback; this class does nothing with it.
	 */
	@Override
	public void onCustomCommandListener(long arg0, int arg1, String arg2) {
		
	}

	/**
	 * Same stop as in record() but without a toast. Called from onPause, chageHdorVga and flip.
	 */
	private void stopRecord(){
		if(mGLMediaView != null && mGLMediaView != null && mGLMediaView.isRecordingVideo()){
            boolean ret = mGLMediaView.stopRecordVideo();
            v_record.setImageResource(R.drawable.record_off);
            h_record.setImageResource(R.drawable.h_record_off);
            if(ret){
                String toastMsg = getResources().getString(R.string.recording_saved, mRecordVideoPath);
            }
		}
	}

	/**
	 * Toggles on the view's live sound state and writes the new on or off value to the
	 * cid-plus-SOUND preference, which setGLMediaState reads on the next link.
	 */
	private void sound() {
        if (mGLMediaView != null && mGLMediaView != null && mGLMediaView.isSoundOn()) {
            mHasOpenSound = true;
            PrefUtils.putBoolean(WatchActivityDirect.this, String.valueOf(mCid)
                    + SOUND, false);
            mGLMediaView.soundOff();
            v_sound.setImageResource(R.drawable.sound_off);
            h_sound.setImageResource(R.drawable.landscape_sound_off_image);
        } else {
            mHasOpenSound = false;
            PrefUtils.putBoolean(WatchActivityDirect.this, String.valueOf(mCid)
                    + SOUND, true);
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
	 * Needs an SD card. Saves an image at the capture folder plus time plus .jpg, and records the
	 * path in the album database only when takeCapture reports success.
	 */
	private void capture() {
		if (FileUtils.hasSDCard()){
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
	 * For SER_TYPE_IPC_LINUX it flips quality between 0 and 1 and restarts the link, because
	 * initGLMedia passes quality to setQualityHigh only when it builds the view; setGLMediaState
	 * then redraws both vga icons. For other types it reads the current quality back from the
	 * view.
	 */
	private void setQuality() {
        if (avsType == Constants.SER_TYPE_IPC_LINUX) {
            if (quality == 1) {
            	v_vga.setImageResource(R.drawable.vga_image);
                quality = 0;
                stopLink();
                startLink();
            } else if (quality == 0) {
            	v_vga.setImageResource(R.drawable.hd_image_select);
				quality = 1;
                stopLink();
                startLink();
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

	public void chageHdorVga() {
		// Recording is stopped first because the Linux path restarts the link. Other types ask the
		// view to change quality, asking for high when quality is not 1, and sync the icon in the
		// callback.
		stopRecord();
        if (avsType == Constants.SER_TYPE_IPC_LINUX) {
            setQuality();
        } else {
            mGLMediaView.changeQulity(quality != 1, new GLMediaView.ChangeQulityResultCallback() {
                @Override
                public void onResult(int result) {
                    setQuality();
                }
            });
        }
	}

	/**
	 * A flip is sent only when none is pending, and an 8-second fallback is posted on every call.
	 * The fallback restores the buttons only if the same flip is still pending. With flipSeq at 3
	 * and no callback, it sees seq 3 and resets. If the callback came and a fourth flip started,
	 * the old fallback compares 3 with 4 and leaves the new flip alone.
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
                public void onResult(int result) {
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
            },
            8*1000);

	}

	

	public void showToast(int messageId){
		Toast.makeText(this, messageId , Toast.LENGTH_SHORT).show();
	}

	public void showToast(String str){
		Toast.makeText(this, str, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The R.id.user item of watch_menu is handled by the toolbar listener set in initToolbar.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.watch_menu, menu);
        return super.onCreateOptionsMenu(menu);
	}


	/**
	 * In portrait it clears full screen and the no-limits layout and shows the navigation bar; in
	 * landscape it sets both and hides the bar.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
			WindowManager.LayoutParams windowparams = this.getWindow().getAttributes();
			windowparams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			this.getWindow().setAttributes(windowparams);
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            CommUtil.hideOrShowNavigationBar(this, false);
		}else if(this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			WindowManager.LayoutParams windowparams = this.getWindow().getAttributes();
			windowparams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			this.getWindow().setAttributes(windowparams);
            this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS); 
            this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            CommUtil.hideOrShowNavigationBar(this, true);
		}
	}

	/**
	 * Chooses by the current orientation. From portrait it hides the toolbar and bottom bar, shows
	 * the landscape controls and requests landscape; otherwise it does the reverse. The requested
	 * orientation stays fixed until the next call.
	 */
	private void setConfigView() {
		if (this.getResources().getConfiguration().orientation
				== Configuration.ORIENTATION_PORTRAIT) {
			mToolbar.setVisibility(View.GONE);
			mVBottomZone.setVisibility(View.GONE);
			h_ctrl_container.setVisibility(View.VISIBLE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			mToolbar.setVisibility(View.VISIBLE);
			mVBottomZone.setVisibility(View.VISIBLE);
			h_ctrl_container.setVisibility(View.GONE);
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

    /**
     * Animates relative to the view's laid-out position over ANIM_DURATION_TOOLBAR, with no start
     * delay; animationY does the same on the vertical axis.
     */
    private void animationX(View view, int disPx) {
        view.animate().
                translationX((float)disPx).setDuration(ANIM_DURATION_TOOLBAR).setStartDelay(0);

    }

    private void animationY(View view, int disPx) {
        view.animate().
                translationY((float)disPx).setDuration(ANIM_DURATION_TOOLBAR).setStartDelay(0);

    }
    private static final long ANIM_DURATION_TOOLBAR = 300;

    /**
     * Listens for connectivity changes and for the session_state broadcast; onDestroy unregisters
     * the receiver.
     */
    private void registerReceiver() {
        //注册广播
        IntentFilter mFilter = new IntentFilter();
        mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mFilter.addAction("torralia.viewer.session_state");
        mFilter.setPriority(1000);

        registerReceiver(broadReceiver, mFilter);

    }
    int x = 10;
    private boolean hasShow = true;
    /**
     * lastType starts at -1, so the first report of no network raises the dialog. Later reports of
     * 0 do not, until some other network type has been seen in between.
     */
    int lastType = -1;
    private final BroadcastReceiver broadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                int type = NetWorkUtil.netWorkIsAvailable(WatchActivityDirect.this);

                if (type == 0 && lastType != type) {
                    openDialogMessage(R.string.alert_title, R.string.network_disconnect,
                            false,true);
                }
                lastType = type;
            }else if (intent.getAction().equals("torralia.viewer.session_state")) {
                // Only broadcasts for this cid count, compared as strings. A missing connected
                // extra reads as 0, and any value other than RvsSessionState.CONNECTED raises the
                // dialog.
                if (String.valueOf(mCid).equals(intent.getStringExtra("cid")) && intent.getIntExtra("connected", 0) != RvsSessionState.CONNECTED
                        .intValue()) {
                    openDialogMessage(R.string.alert_title, R.string.warnning_tunnel_disconnected, false,true);
                }
            }
        }
    };
    /**
     * flag sets whether the dialog can be cancelled; its confirm button finishes the activity.
     * Each call builds and shows a new dialog.
     */
    public void openDialogMessage(int mTitle,int mMessage,boolean flag,boolean killAllActivity) {
        /**
         * 创建对话框构建器对象
         */
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        //设置对话框的标题
        builder.setTitle(mTitle);
        //设置对话框提示的消息
        builder.setMessage(mMessage);
        //设置对话框是否可以被取消
        builder.setCancelable(flag);
        //设置对话框确定按钮点击后触发事件
        builder.setPositiveButton(R.string.confirm_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                builder.create().dismiss();
                finish();
            }
        });
        builder.show();
    }

	@Override
	protected void onDestroy() {
		// Stops the ticker by setting mbStop and interrupting its sleep, then destroys the timeout
		// task.
		unregisterReceiver(broadReceiver);
        if (mNetworkstateThread != null && mNetworkstateThread.isAlive()) {
            mbStop = true;
            mNetworkstateThread.interrupt();
        }
		if (mTask != null) {
			mTask.destoryTask();
			mTask = null;
		}
		super.onDestroy();
	}

    /**
     * True while a talk button is held; it keeps startTalk and stopTalk from repeating.
     */
    private boolean isTalk = false;
	private boolean mbStop = false;

    /**
     * Press-and-hold: down shows the level bar and starts sending audio, while up or cancel hides
     * the bar and stops. Returning true consumes every event, so the talk buttons never produce
     * clicks.
     */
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
                //持续
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                //滑出按钮处理事件
                sound_progress.setVisibility(View.GONE);
                stopTalk();
            }
        }
        return true;
    }

    /**
     * Stops sending audio and restores both talk icons; it does nothing if talk was not started.
     */
    private void stopTalk() {
        if (isTalk) {
            isTalk = false;


            mGLMediaView.stopSendRevAudio();
            v_talk.setImageResource(R.drawable.hold_talk);
            h_talk.setImageResource(R.drawable.landscape_hold_talk);
        }
    }

    /**
     * Starts sending audio and sets both talk icons to pressed; it does nothing if talk is already
     * running.
     */
    private void startTalk() {
        if (!isTalk) {
            isTalk = true;

            mGLMediaView.startSendRevAudio();
            v_talk.setImageResource(R.drawable.hold_talk_pressed);
            h_talk.setImageResource(R.drawable.hold_talk_pressed);
        }
    }


    private NetWorkStateThread mNetworkstateThread;

    // 每秒发送一次刷新网络状态的消息
    class NetWorkStateThread extends Thread {

        @Override
        public void run() {
            // Sleeps one second, then sends MSG_NET. An interrupt ends the sleep early, and the
            // loop then checks mbStop and exits if onDestroy has set it.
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
            }
        }

    }
	/**
	 * Last byte counters sampled by showNetworkState; 0 means no sample has been taken yet.
	 */
	private long old_tx;
	private long old_rx;
	private long new_tx;
	private long new_rx;

	/**
	 * Runs on each MSG_NET tick, but only while mNetworkText is visible. Each speed is the byte
	 * difference since the previous visible tick, divided by 1024 and rounded: 2,048,000 then
	 * 2,099,200 gives 51,200 / 1024 = 50, shown as "50kb". The first tick only stores a baseline
	 * and leaves the text empty. Ticks while hidden take no sample, so the first value after
	 * showing covers the whole hidden span.
	 */
	public void showNetworkState() {
		    if (mNetworkText != null && mNetworkText.getVisibility() == View.VISIBLE) {
                PackageManager packageManager = getApplicationContext().getPackageManager();  //获取packagemanager
                ApplicationInfo applicationInfo = null;  //获取applicationInfo
                try {
                    // Looks up this app's uid, whose per-app counters TrafficStats then reports.
                    applicationInfo = packageManager.getApplicationInfo(getPackageName(), 0);
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                int uid = applicationInfo.uid;  //获取Uid

                String upTxt = "";
                String downTxt = "";
                // A uid of 0 skips sampling and leaves the text unchanged.
                if (uid != 0) {
                    long tx = TrafficStats.getUidTxBytes(uid);  //按应用UID统计上传流量
                    long rx = TrafficStats.getUidRxBytes(uid);  //按应用UID统计下载流量
                    Log.d("ZXH", "########## tx = " + tx);
                    Log.d("ZXH", "########## rx = " + rx);
                    float tx_f;
                    if (old_tx == 0) {
                        old_tx = tx;
                    } else {
                        // time 设为 1.0 f ，每秒更新一次
                        new_tx = tx;
                        float tx_s=((new_tx - old_tx) / 1.0f);
                        Log.d("ZXH", "########## tx_s = " + tx_s);
                        tx_f = tx_s / 1024.0f;
                        upTxt = Math.round(tx_f) + "kb";
                        old_tx = new_tx;
                    }

                    float rx_f;
                    if (old_rx == 0) {
                        old_rx = rx;
                    } else {
                        // time 设为 1.0 f ，每秒更新一次
                        new_rx = rx;
                        rx_f = ((new_rx - old_rx) / 1.0f) / 1024.0f;
                        downTxt = Math.round(rx_f) + "kb";
                        old_rx = new_rx;
                    }
					// The line also shows the peer connection type number that Viewer reports for
					// this cid.
					mNetworkText.setText("type:"+Viewer.getViewer().getRvsPerrConnType(mCid).intValue() + "   up:"
							+ upTxt + "  down:" + downTxt);

                }
            }
	}

	/**
	 * Formats a byte count in 1024-based units with two decimals, counting negative sizes as 0.
	 * 1536 falls in the KB range as 1.5 and prints "1.50KB"; 1,048,576 prints "1.00MB"; 1 TiB or
	 * more prints "size: error".
	 */
	public static String getDataSize(long size) {
		if (size < 0)
			size = 0;
		DecimalFormat formater = new DecimalFormat("####.00");
		String s;
		if (size < 1024) {
			s = size + "bytes";
		} else if (size < 1048576) {
			float kbsize = size / 1024.0f;
			s = formater.format(kbsize) + "KB";
		} else if (size < 1073741824) {
			float mbsize = size / 1024.0f / 1024.0f;
			s = formater.format(mbsize) + "MB";
		} else if (size < 1099511627776L) {
			float gbsize = size / 1024.0f / 1024.0f / 1024.0f;
			s = formater.format(gbsize) + "GB";
		} else {
			s = "size: error";
		}
		return s;
	}

	private Dialog mTimeoutDialog;

	/**
	 * Built once and then reused for play timeouts; confirm finishes the activity.
	 */
	private void showTimeoutDialog() {
        if(mTimeoutDialog != null){
            mTimeoutDialog.show();
        }else {
            mTimeoutDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.network_error)
                    .setPositiveButton(R.string.confirm,
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            })
                    .create();
            mTimeoutDialog.show();
        }
    }

	/**
	 * Builds the play timeout with 30 * 1000 ms, which is 30 seconds. Only timeout() acts: it
	 * posts to the main thread, closes live video if a view exists, and shows the timeout dialog.
	 */
	private void initTimeoutTask() {
		mTask = new TimeoutTaskStrong2<>(new ITimeoutCallback() {

			@Override
			public void success() {
				
			}
			
			@Override
			public void success(String t) {
				
			}
			
			@Override
			public void success(byte[] bt) {

			}
			
			@Override
			public void success(Object data) {
				
			}
			
			@Override
			public void req() {
				
			}
			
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
		}, 30 * 1000);
	}
}
