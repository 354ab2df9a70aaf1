/*
 * Runs a live view of one remote camera, chosen by the "cid" intent extra. A GL media container is
 * built into the video frame in onStart and removed in onStop. Portrait pager buttons and
 * landscape overlay buttons call the same sound, record, capture, talk, flip, flash, camera-switch
 * and quality actions on that container's media view. The server type read in onCreate decides
 * which pager page and which landscape buttons appear. Sound and HD choices are saved per camera
 * in preferences and applied again whenever the container is rebuilt, and orientation changes
 * switch between a framed portrait layout and a fullscreen landscape layout.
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
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.taltavik.rvs.viewer.Command;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.constant.RvsSessionState;
import com.taltavik.rvs.viewer.ui.AbstractMediaView;
import com.taltavik.rvs.viewer.ui.GLMediaView;
import com.taltavik.rvs.viewer.ui.GLMediaViewContainer;
import com.umeng.analytics.MobclickAgent;
import com.torralia.viewer.utils.CommUtil;
import com.torralia.viewer.utils.Constants;
import com.torralia.viewer.utils.FileUtils;
import com.torralia.viewer.utils.NetWorkUtil;
import com.torralia.viewer.utils.PrefUtils;
import com.torralia.viewer.utils.ZYDateUtils;

import java.util.ArrayList;
import java.util.List;

public class WatchActivity2 extends AppCompatActivity implements View.OnClickListener, ViewPager.OnPageChangeListener, View.OnTouchListener {
	/**
	 * Suffix added to the camera id to build the preference key for the HD choice; for example, id
	 * 42 gives the key "42is_hd".
	 */
	private static final String IS_HD = "is_hd";
	/**
	 * Suffix added to the camera id to build the preference key for the sound choice; for example,
	 * id 42 gives "42sound".
	 */
	private static final String SOUND = "sound";

    /**
     * Shown when a link starts and dismissed 500 ms after success, or at once on a failure other
     * than trial time-out; releasing back while it shows finishes the activity.
     */
    private ProgressDialog mWaitingDialog;

    /**
     * Top and bottom overlay bars used in landscape; they start GONE and are toggled by
     * landscapeViewAnimate or hidden by the auto-hide runnable.
     */
    private RelativeLayout DownRelativeLayout, UpRelativeLayout;
    /**
     * Slide animations built once in Animation(); they must exist before the first overlay toggle.
     */
    private TranslateAnimation upanimShow, upanimHide, downanimShow, downanimHide;

	/**
	 * Frame that holds the GL container; a click on it toggles the landscape overlays.
	 */
	private FrameLayout ContainView;
	private ImageView img_screen;

	private LinearLayout mRecordVideoView;
	private ImageView mRecordVideoIconView;
	private TextView mRecordVideoNameView;

	private LinearLayout mHoldTalkView;
	private ImageView mHoldTalkIconView;

	private LinearLayout mSoundSwitcherView;
	private ImageView mSoundSwitcherIconView;
	private TextView mSoundSwitcherNameView;
	
	ViewPager viewPager;  //对应的viewPager
	
	ArrayList<View> mViews; //View数组，承载数组
	
	/**
	 * Arrows that step the pager one page; onPageSelected hides whichever one points past an end.
	 */
	RelativeLayout bottom_arrow_left_layout, bottom_arrow_right_layout;
	
	View view1, view2, view3; //view1、view2、view3 三个页卡

	/**
	 * Set only for server types other than iOS and Android (the second page layout), so it stays
	 * null for those two and callers check for null first.
	 */
	private ImageView vga_image;
	
	/**
	 * Set only for iOS and Android server types; the other types never create it.
	 */
	private ImageView mSwitchCamareIconView;

	/**
	 * Set only for iOS and Android server types, as with the camera-switch icon.
	 */
	private ImageView mFlashIconView;

	/**
	 * Set only for server types other than iOS and Android, together with vga_image.
	 */
	private ImageView flip_img;
	
	private ImageView mCaptureImgIconView;

	private RelativeLayout bottom_bar;
	/**
	 * Page last reported by onPageSelected; the arrow clicks move relative to it.
	 */
	private int currentIndex;
	private long flipCmd;
	/**
	 * True while a flip request is pending; flip() ignores new requests until the callback or the
	 * 8-second fallback clears it.
	 */
	private boolean isClickFlip;
	/**
	 * Counts accepted flip requests so a delayed reset can tell whether it still belongs to the
	 * latest request.
	 */
	private int flipSeq;

	/**
	 * Created with the activity, so it posts to the thread that built the activity; link callbacks
	 * use it to touch views.
	 */
	private Handler mHandler = new Handler();
	private String command = "{\"msgname\":\"upgradeReq\",\"requestid\":\"\",\"param\":{\"startUpgrade\":\"yes\"}}";
	private Toolbar mToolbar;
	private TextView mTitle;
	/**
	 * Defaults to Android until onCreate reads the real type for this camera; it selects pages,
	 * buttons and the quality path.
	 */
	private int avsType = Constants.SER_TYPE_ANDROID;
	/**
	 * 0 means standard quality (VGA icon) and 1 means HD. For IPC Linux it is restored from
	 * preferences; for other types it is read back from the media view after each link.
	 */
	public int quality = 0;
	/**
	 * Built on first use and reused on later link failures.
	 */
	private Dialog mLinkFailDlg;
	private Dialog mExitDialog;
	/**
	 * Directories created on external storage in initPortView; file names are timestamps added
	 * under them.
	 */
	private String mRecordVideoPath;
	private String mCaptureImgPath;
	private static final int DEFAULT_CAMERA_INDEX = 0;  /* 默认打开0号摄像头 */
	/**
	 * Camera index starting at the default of 0.
	 */
	private int iCam = DEFAULT_CAMERA_INDEX; // 摄像头序号
	private static final String MIC = "mic";
	private static final String TIME_UP_ERROR = "TIME_UP";

	/**
	 * Auto-hide posted 5 s after the overlays are shown; it acts only if they are still visible,
	 * so a manual hide in between makes it do nothing.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if(UpRelativeLayout.getVisibility() == View.VISIBLE){
				UpRelativeLayout.startAnimation(upanimHide);
				DownRelativeLayout.startAnimation(downanimHide);
				UpRelativeLayout.setVisibility(View.GONE);
				DownRelativeLayout.setVisibility(View.GONE);
			}
		}
	};

	/**
	 * Null between stopLink (in onStop) and initGLView (in onStart or startLink); methods that use
	 * it assume a started activity.
	 */
	private GLMediaViewContainer mGLMediaViewContainer;
	private Command mCmd;
	/**
	 * Camera id from the intent, 0 when the extra is missing; it prefixes preference keys and is
	 * matched against session broadcasts.
	 */
	private long mCid;
	/**
	 * Loaded from preferences in initGLView and updated by sound().
	 */
	private boolean mHasOpenSound;
	private boolean mHasOpenMic;

	private ImageView landscape_sound_image;
	private ImageView landscape_record_video;
	private ImageView landscape_mic_image;
	private ImageView landscape_vga_image;
	private ImageView landscape_flip_img;
	private ImageView landscape_switch_image;
	private ImageView landscape_flash_image;

	/**
	 * Handles two actions: a loss of connectivity, and a session-state change for this camera.
	 * Either one opens a dialog whose button finishes the activity.
	 */
	private final BroadcastReceiver broadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The dialog opens only on a change to type 0. For example, -1→0 shows it, 0→0 does
			// not, and 1→0 shows it again, so repeated broadcasts while offline do not stack
			// dialogs.
			if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
				int type = NetWorkUtil.netWorkIsAvailable(WatchActivity2.this);
				if (type == 0 && lastType != type) {
					openDialogMessage(R.string.alert_title, R.string.network_disconnect, false, true);
				}
				lastType = type;
			} else if(intent.getAction().equals("torralia.viewer.session_state")) {
				String cid = intent.getStringExtra("cid");
				// The broadcast sends the id as a string, so the long id is turned into a string
				// before comparing; broadcasts for other cameras are ignored.
				if(String.valueOf(mCid).equals(cid)) {
					// Any state other than connected counts as a disconnect, including a missing
					// extra, which reads as 0.
					if(intent.getIntExtra("connected", 0) != RvsSessionState.CONNECTED.intValue()) {
						openDialogMessage(R.string.alert_title, R.string.warnning_tunnel_disconnected, false, true);
					}
				}
			}
		}
	};
	/**
	 * Starts at -1 so that the first reading of 0 counts as a change.
	 */
	int lastType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watch2);

		mCid  = getIntent().getLongExtra("cid", 0);
		mCmd = Viewer.getViewer().getCommand();
		// The helper is obtained with the application context before avsType is read from it.
		MyViewerHelper.getInstance(getApplicationContext());
		avsType = MyViewerHelper.getAvsType(mCid);
		// Only IPC Linux restores the saved HD flag here, because it sets quality before linking;
		// other types learn quality from the media view after the link succeeds.
		if(avsType == Constants.SER_TYPE_IPC_LINUX) {
			if(PrefUtils.getBoolean(this, String.valueOf(mCid)+IS_HD)) {
                quality = 1;
            } else {
                quality = 0;
            }
		}

		// Runs after avsType is known, because both view builders choose which buttons to show by
		// server type.
		initPortView();
		initLandView();

		initViewPager();

		// Paired with unregisterReceiver in onDestroy.
		registerReceiver();

		mToolbar = (Toolbar) findViewById(R.id.toolbar);
		String title = getIntent().getStringExtra("camera_name");
		// The toolbar title is left empty; the camera name goes into the separate title TextView.
		mToolbar.setTitle("");
		mTitle = (TextView) findViewById(R.id.title);
		mTitle.setText(title);
		setSupportActionBar(mToolbar);

		mToolbar.setNavigationIcon(R.drawable.back_icon);
		mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showExitDlg();
			}
		});

		mToolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// Returning false leaves every menu item unhandled by this listener.
				item.getItemId();
				return false;
			}
		});

		mWaitingDialog = new ProgressDialog(this);
		mWaitingDialog.setMessage(getString(R.string.waiting));
		mWaitingDialog.setIndeterminate(true);
		mWaitingDialog.setCancelable(true);
		mWaitingDialog.setCanceledOnTouchOutside(false);
		// A released back key finishes the activity. Returning false still lets the cancelable
		// dialog handle the key itself.
		mWaitingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
					finish();
				}
				return false;
			}
		});

		// Builds the overlay animations; landscapeViewAnimate and the auto-hide runnable need
		// them.
		Animation();
	}

	/**
	 * Binds the landscape overlay bars and their buttons to this activity's click and touch
	 * handlers. It then shows flip and quality for IPC Linux, only quality for Windows and Mac,
	 * and camera switch and flash for every other type.
	 */
	private void initLandView() {
		UpRelativeLayout = (RelativeLayout) findViewById(R.id.relative_up);
		DownRelativeLayout = (RelativeLayout) findViewById(R.id.relative_down);
		UpRelativeLayout.setVisibility(View.GONE);
		DownRelativeLayout.setVisibility(View.GONE);

		// Alpha is 0–255, so the top bar keeps 240 and the bottom bar keeps 200; the bars are
		// partly see-through over the video.
		UpRelativeLayout.getBackground().setAlpha(240);
		DownRelativeLayout.getBackground().setAlpha(200);

		findViewById(R.id.back_layout).setOnClickListener(this);
        landscape_sound_image = (ImageView) findViewById(R.id.landscape_sound_image);
        landscape_sound_image.setOnClickListener(this);
        landscape_record_video = (ImageView) findViewById(R.id.landscape_record_video);
        landscape_record_video.setOnClickListener(this);
        findViewById(R.id.landscape_cap_img).setOnClickListener(this);
        landscape_mic_image = (ImageView) findViewById(R.id.landscape_mic_image);
		// Talk uses touch rather than click so that press and release can start and stop audio.
		landscape_mic_image.setOnTouchListener(this);
        landscape_flip_img = (ImageView) findViewById(R.id.landscape_flip_img);
        landscape_vga_image = (ImageView) findViewById(R.id.landscape_vga_image);
        landscape_switch_image = (ImageView) findViewById(R.id.landscape_switch_image);
        landscape_flash_image = (ImageView) findViewById(R.id.landscape_flash_image);
        landscape_flip_img.setOnClickListener(this);
        landscape_vga_image.setOnClickListener(this);
        landscape_switch_image.setOnClickListener(this);
        landscape_flash_image.setOnClickListener(this);

		if(avsType == Constants.SER_TYPE_IPC_LINUX) {
			landscape_flip_img.setVisibility(View.VISIBLE);
			landscape_vga_image.setVisibility(View.VISIBLE);
		} else if(avsType == Constants.SER_TYPE_WINDOWS || avsType == Constants.SER_TYPE_MAC) {
			landscape_vga_image.setVisibility(View.VISIBLE);
		} else {
			landscape_switch_image.setVisibility(View.VISIBLE);
			landscape_flash_image.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Creates the recording and capture folders, keeps their absolute paths, and wires the page
	 * arrows and the portrait bottom bar.
	 */
	private void initPortView() {
		mRecordVideoPath = FileUtils.mkdirsOnSDCard("mgis/recordVideo").getAbsolutePath();
		mCaptureImgPath = FileUtils.mkdirsOnSDCard("mgis/capture").getAbsolutePath();

		bottom_arrow_left_layout = (RelativeLayout) findViewById(R.id.bottom_arrow_left_layout);
		bottom_arrow_left_layout.setOnClickListener(this);
		bottom_arrow_right_layout = (RelativeLayout) findViewById(R.id.bottom_arrow_right_layout);
		bottom_arrow_right_layout.setOnClickListener(this);

		bottom_bar = (RelativeLayout) findViewById(R.id.camera_bottom_bar);
	}

	/**
	 * Inflates the two pager pages up front and binds their buttons. Page one (sound, record,
	 * hold-to-talk) is shared by every type; page two depends on avsType.
	 */
	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.setPager);

		getLayoutInflater();
		LayoutInflater lf = LayoutInflater.from(this);
		view1 = lf.inflate(R.layout.setcamerapager1, null);
		mSoundSwitcherIconView = (ImageView) view1.findViewById(R.id.sound_switcher_icon);
		mSoundSwitcherNameView = (TextView) view1.findViewById(R.id.sound_switcher_name);

		mRecordVideoIconView = (ImageView) view1.findViewById(R.id.record_video_icon);
		mRecordVideoNameView = (TextView) view1.findViewById(R.id.record_video_name);

		mHoldTalkIconView = (ImageView) view1.findViewById(R.id.hold_talk);
		mSoundSwitcherIconView.setOnClickListener(this);
		mRecordVideoIconView.setOnClickListener(this);
		mHoldTalkIconView.setOnTouchListener(this);
		
		// Phone-type servers get a page with camera switch and flash. All others get the page with
		// quality and flip, and IPC Linux also shows the flip row and hides the spare panel.
		if(avsType == Constants.SER_TYPE_IOS || avsType == Constants.SER_TYPE_ANDROID) {
			view2 = lf.inflate(R.layout.setcamerapager3, null);
			mSwitchCamareIconView = (ImageView) view2.findViewById(R.id.switch_img);
			mSwitchCamareIconView.setOnClickListener(this);

			mFlashIconView = (ImageView) view2.findViewById(R.id.flash_img);
			mFlashIconView.setOnClickListener(this);
		}else {
			view2 = lf.inflate(R.layout.setcamerapager2, null);
			if(avsType == Constants.SER_TYPE_IPC_LINUX) {
                view2.findViewById(R.id.flip_relayout).setVisibility(View.VISIBLE);
                view2.findViewById(R.id.spare_panel).setVisibility(View.GONE);
            }
			vga_image = (ImageView) view2.findViewById(R.id.vga_image);
			vga_image.setOnClickListener(this);

			flip_img = (ImageView) view2.findViewById(R.id.flip_img);
			flip_img.setOnClickListener(this);
		}

		// Both second-page layouts contain capture_img, so capture is bound after either branch.
		mCaptureImgIconView = (ImageView) view2.findViewById(R.id.capture_img);
		mCaptureImgIconView.setOnClickListener(this);
		
		mViews = new ArrayList<View>();
		mViews.add(view1);
		mViews.add(view2);
		
		viewPager.setAdapter(new MyPagerAdapter(mViews));
		// setCurrentItem(0) selects the first page, where only the right arrow is useful.
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(0);

		ContainView = (FrameLayout)findViewById(R.id.surface_contain);
		ContainView.setOnClickListener(this);
	}

    /**
     * Reuses one dialog after the first failure. Its only button finishes the activity, and the
     * key listener swallows back, so back does not dismiss it.
     */
    private void showLinkFailDlg() {
        if(mLinkFailDlg != null ) {
            mLinkFailDlg.show();
        } else {
            mLinkFailDlg = new AlertDialog.Builder(WatchActivity2.this)
                    .setTitle(R.string.camera_link_fail)
                    .setPositiveButton(
                            R.string.exit,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int arg1) {
                                    WatchActivity2.this.finish();
                                }
                            }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                        @Override
                        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                            return KeyEvent.KEYCODE_BACK == keyCode ;
                        }
                    }).create();
            mLinkFailDlg.show();
        }
    }

	/**
	 * Builds and links the video each time the activity becomes visible; onStop tears it down.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		initGLView();
	}

	/**
	 * Creates the container only when none exists, so a repeat call keeps the current one. It
	 * always sets the render callback, runs init, and applies saved sound, quality icons and flip
	 * state to the views.
	 */
	private void initGLView() {
		if (mGLMediaViewContainer == null) {
			mGLMediaViewContainer = new GLMediaViewContainer(this, mCid);
			ContainView.addView(mGLMediaViewContainer);
			// The new GL view is added on top of the frame, so the overlay bars are raised again
			// to stay above the video.
			UpRelativeLayout.bringToFront();
			DownRelativeLayout.bringToFront();
			if(avsType == Constants.SER_TYPE_IPC_LINUX) {
				// For IPC Linux the quality is fixed before init, and changing it means rebuilding
				// the container (see setQuality).
				mGLMediaViewContainer.getGLMedia().setQualityHigh(quality != 0);
			}
			mGLMediaViewContainer.setFullImgRes(R.drawable.img_screen_full);
			mGLMediaViewContainer.setRecordTextRes(R.layout.record_text_image);
			mGLMediaViewContainer.setIFullCall(new GLMediaViewContainer.IFullImageCall() {
				@Override
				public void onFullImage() {
					setConfigView();
				}
			});
			mGLMediaViewContainer.setOnLinkCameraStatusListener(new GLMediaView
					.LinkCameraStatusListener() {

				@Override
				public void startToLink() {
					mWaitingDialog.show();
				}

				@Override
				public void linkSucces() {
					// After 500 ms the dialog closes and the current quality is saved; other types
					// then read quality from the media view to update the icons.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mWaitingDialog.dismiss();
							PrefUtils.putBoolean(WatchActivity2.this,  String.valueOf(mCid)+IS_HD, quality != 0);
							if(avsType != Constants.SER_TYPE_IPC_LINUX && mGLMediaViewContainer != null) {
                                setQuality();
                            }
						}
					}, 500);
				}

				@Override
				public void linkFailed(AbstractMediaView.LinkCameraError error) {
					// A trial time-out only shows a toast; the waiting dialog is left up and the
					// failure dialog is not opened.
					if (error == AbstractMediaView.LinkCameraError.TRIAL_TIME_OUT) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(WatchActivity2.this, R.string.time_up_error, Toast.LENGTH_LONG).show();
							}
						});
					} else {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mWaitingDialog.dismiss();
								showLinkFailDlg();
							}
						});
					}
				}

			});
		}
		// A tap on the video toggles the landscape overlays, the same as clicking the frame.
		mGLMediaViewContainer.setRenderPostionCallBack(new GLMediaView.RenderPostionCallBack() {
			
			@Override
			public void setRenderPos(int gl_w, int gl_h, int display_w, int display_h) {
			}

			@Override
			public void onTapup() {
				landscapeViewAnimate();
			}
		});
		mGLMediaViewContainer.init();

        if (mGLMediaViewContainer != null) {
            mGLMediaViewContainer.getGLMedia().enableGestureMoveIPCamera(true);
            // Sound state comes from preferences, so a camera keeps its last sound choice when the
            // view is rebuilt.
            mHasOpenSound = PrefUtils.getBoolean(this, String.valueOf(mCid)+SOUND);
            if (mHasOpenSound) {
                mGLMediaViewContainer.getGLMedia().soundOn();
                mSoundSwitcherIconView.setImageResource(R.drawable.sound_on);
                mSoundSwitcherNameView.setText(R.string.sound_on);
                landscape_sound_image.setBackgroundResource(R.drawable.sound_on);
            } else {
                mGLMediaViewContainer.getGLMedia().soundOff();
                mSoundSwitcherIconView.setImageResource(R.drawable.sound_off);
                mSoundSwitcherNameView.setText(R.string.sound_off);
                landscape_sound_image.setBackgroundResource(R.drawable.landscape_sound_off_image);
            }
            // Quality icons exist only on the second page used by non-phone types, so both views
            // are null-checked.
            if (quality == 0) {
                if (vga_image != null&& landscape_vga_image != null) {
                    vga_image.setBackgroundResource(R.drawable.vga_image);
                    landscape_vga_image.setBackgroundResource(R.drawable.landscape_vga_image);
                }
            } else {
                if (vga_image != null&& landscape_vga_image != null) {
                    vga_image.setBackgroundResource(R.drawable.hd_image_select);
                    landscape_vga_image.setBackgroundResource(R.drawable.landscape_hd_image);
                }
            }
            // A rebuild clears any pending flip state, so flip buttons come back enabled with
            // their normal images.
            if (avsType == Constants.SER_TYPE_IPC_LINUX) {
                if (flip_img != null&& landscape_flip_img != null) {
                    isClickFlip = false;
                    flip_img.setImageResource(R.drawable.flip_image);
                    landscape_flip_img.setImageResource(R.drawable.landscape_athome_flip_image);
                    flip_img.setClickable(true);
                    landscape_flip_img.setClickable(true);
                }
            }
        }
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Pairs with onStart; the next onStart builds a new container.
		stopLink();
	}

	/**
	 * Linking means building a new container; it runs only after stopLink has cleared the old one.
	 */
	private void startLink() {
		initGLView();
	}

    /**
     * Expects a non-null container. Setting it to null afterwards is what lets initGLView build a
     * fresh one.
     */
    private void stopLink() {
        mGLMediaViewContainer.stopLink();
        ContainView.removeView(mGLMediaViewContainer);
        mGLMediaViewContainer = null;
    }

    /**
     * Reuses one confirmation dialog. Confirm caches an image for this camera with the current
     * time and connected state, then finishes the activity; cancel just dismisses it.
     */
    private void showExitDlg() {
        if(mExitDialog != null) {
            mExitDialog.show();
        } else {
            mExitDialog = new AlertDialog.Builder(WatchActivity2.this)
                    .setTitle(R.string.exit_camera)
                    .setPositiveButton(
                            R.string.confirm,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int arg1) {
									MyViewerHelper.getInstance(WatchActivity2.this).cacheImage(mCid, System.currentTimeMillis(), RvsSessionState.CONNECTED);
                                    WatchActivity2.this.finish();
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
        }
    }

	@Override
	public void onResume() {
		super.onResume();
		// Analytics session start, paired with onPause.
		MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Recording stops on pause, so it ends before onStop removes the container.
		stopRecord();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onBackPressed() {
		// In portrait, back asks to leave the camera; in landscape it only returns to portrait.
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			showExitDlg();
		} else {
			setConfigView();
		}
		
	}

	/**
	 * Portrait page buttons and landscape overlay buttons lead to the same actions, so either
	 * orientation gives the same effect.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.capture_img:
			capture();
			break;
		case R.id.flip_img:
			flip();
			break;
		case R.id.bottom_arrow_left_layout:
			// The arrows move one page from the last selected index; the arrow that would go past
			// an end is hidden by onPageSelected.
			viewPager.setCurrentItem(currentIndex-1);
			break;
		case R.id.bottom_arrow_right_layout:
			viewPager.setCurrentItem(currentIndex+1);
			break;
		case R.id.img_screen:
			setConfigView();
			break;
		case R.id.back_layout:
			setConfigView();
			break;
		case R.id.landscape_cap_img:
			capture();
			break;
		case R.id.landscape_flip_img:
			flip();
			break;
		case R.id.landscape_vga_image:
			chageHdorVga();
			break;
		case R.id.landscape_switch_image:
			switchCamare();
			break;
		case R.id.landscape_flash_image:
			flash();
			break;
		case R.id.landscape_sound_image:
			sound();
			break;
		case R.id.landscape_record_video:
			record();
			break;
		// Talk is handled in onTouch through press and release, so a click on it does nothing
		// here.
		case R.id.landscape_mic_image:
			break;
        case R.id.sound_switcher_icon:
            sound();
            break;
        case R.id.record_video_icon:
            record();
            break;
        case R.id.switch_img:
            switchCamare();
            break;
        case R.id.flash_img:
            flash();
            break;
        case R.id.vga_image:
            chageHdorVga();
            break;

		case R.id.surface_contain:
			landscapeViewAnimate();
            break;
        case R.id.hold_talk:

        default:break;
		}
		
	}

	/**
	 * Works only in landscape. If the overlays are hidden it slides them in and schedules the
	 * 5-second auto-hide; otherwise it slides them out and cancels every pending auto-hide.
	 */
	private void landscapeViewAnimate() {
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		    if(UpRelativeLayout.getVisibility() == View.GONE){
		        UpRelativeLayout.startAnimation(upanimShow);
		        DownRelativeLayout.startAnimation(downanimShow);
		        UpRelativeLayout.setVisibility(View.VISIBLE);
		        DownRelativeLayout.setVisibility(View.VISIBLE);
		        mHandler.postDelayed(runnable, 5000);
		    } else {
		        UpRelativeLayout.startAnimation(upanimHide);
		        DownRelativeLayout.startAnimation(downanimHide);
		        UpRelativeLayout.setVisibility(View.GONE);
		        DownRelativeLayout.setVisibility(View.GONE);
		        mHandler.removeCallbacks(runnable);
		    }
		}
	}

	/**
	 * Switches outgoing audio to the opposite of its current state and updates both talk icons to
	 * match.
	 */
	private void talk() {
		if(mGLMediaViewContainer.getGLMedia().isSendRevAudio()) {
			mGLMediaViewContainer.getGLMedia().stopSendRevAudio();
			mHoldTalkIconView.setImageResource(R.drawable.hold_talk);
			landscape_mic_image.setImageResource(R.drawable.landscape_hold_talk);
		} else {
			mGLMediaViewContainer.getGLMedia().startSendRevAudio();
			mHoldTalkIconView.setImageResource(R.drawable.hold_talk_pressed);
			landscape_mic_image.setImageResource(R.drawable.landscape_hold_talk_pressed);
		}
	}

    /**
     * 录像
     *  判断sd卡是否存在
     *  存在则生成路径，并开始录像。
     *  如果 存在，则是停止录像
     */
    private void record() {
        // If a recording is running it is stopped, and the toast shows the folder, not the file
        // name.
        if(mGLMediaViewContainer != null && mGLMediaViewContainer.getGLMedia() != null  && mGLMediaViewContainer.getGLMedia().isRecordingVideo()) {
            boolean ret = mGLMediaViewContainer.getGLMedia().stopRecordVideo();
            mGLMediaViewContainer.setRecordImgGone();
            mRecordVideoIconView.setImageResource(R.drawable.record_off);
            mRecordVideoNameView.setText(R.string.record);
            landscape_record_video.setImageResource(R.drawable.record_off);
            if(ret) {
                String toastStr = getResources().getString(R.string.recording_saved, mRecordVideoPath);
                Toast.makeText(this, toastStr, Toast.LENGTH_LONG).show();
            } else {
				Toast.makeText(this, R.string.record_failed, Toast.LENGTH_LONG).show();
			}
        } else {
            // Without an SD card nothing happens and no message is shown.
            if (FileUtils.hasSDCard()) {
				mGLMediaViewContainer.setRecordImgVis();
				// File name is a timestamp with .mp4, placed in the recording folder created in
				// initPortView.
				String path = mRecordVideoPath +  "/" + ZYDateUtils.getTime() + ".mp4";
                mGLMediaViewContainer.getGLMedia().startRecordVideo(path);
                mRecordVideoIconView.setImageResource(R.drawable.record_on);
                mRecordVideoNameView.setText(R.string.recording);
				landscape_record_video.setImageResource(R.drawable.record_on);
            }
        }
    }
	/**
	 * 停止录像（如果正在录像）
	 */
	private void stopRecord() {
		// Stops a running recording the same way record() does but shows no toast; used before
		// pausing, quality changes and flips.
		if(mGLMediaViewContainer != null && mGLMediaViewContainer.getGLMedia() != null  && mGLMediaViewContainer.getGLMedia().isRecordingVideo()) {
			mGLMediaViewContainer.setRecordImgGone();
			boolean ret = mGLMediaViewContainer.getGLMedia().stopRecordVideo();
			mRecordVideoIconView.setImageResource(R.drawable.record_off);
			mRecordVideoNameView.setText(R.string.record);
			landscape_record_video.setImageResource(R.drawable.record_off);
			if(ret) {
				getResources().getString(R.string.recording_saved, mRecordVideoPath);
			}
		}
	}
	
	/**
	 * Turns sound off when the media view reports it on, otherwise turns it on, and saves the new
	 * choice under the camera's sound key so initGLView restores it.
	 */
	private void sound() {
		if(mGLMediaViewContainer != null && mGLMediaViewContainer.getGLMedia() != null && mGLMediaViewContainer.getGLMedia().isSoundOn()) {
			mHasOpenSound = true;
			PrefUtils.putBoolean( this , String.valueOf(mCid)+SOUND, false);
			mGLMediaViewContainer.getGLMedia().soundOff();
			mSoundSwitcherIconView.setImageResource(R.drawable.sound_off);
			mSoundSwitcherNameView.setText(R.string.sound_off);
			landscape_sound_image.setBackgroundResource(R.drawable.landscape_sound_off_image);
		} else {
			mHasOpenSound = false;
			PrefUtils.putBoolean( this , String.valueOf(mCid)+SOUND, true);
			mGLMediaViewContainer.getGLMedia().soundOn();
			mSoundSwitcherIconView.setImageResource(R.drawable.sound_on);
			mSoundSwitcherNameView.setText(R.string.sound_on);
			landscape_sound_image.setBackgroundResource(R.drawable.sound_on);
		}
	}

	/**
	 * Both flash buttons show the pressed image and ignore clicks until the callback arrives; any
	 * result restores them.
	 */
	private void flash(){
		mFlashIconView.setImageResource(R.drawable.flash_pressed);
		landscape_flash_image.setImageResource(R.drawable.flash_pressed);
		mFlashIconView.setClickable(false);
		landscape_flash_image.setClickable(false);
		mGLMediaViewContainer.getGLMedia().toggleCameraFlash(new GLMediaView.ToggleCameraFlashResultCallback() {
			@Override
			public void onResult(int result) {
				mFlashIconView.setImageResource(R.drawable.flash_image);
				mFlashIconView.setClickable(true);
				landscape_flash_image.setImageResource(R.drawable.flash_image);
				landscape_flash_image.setClickable(true);
			}
		});
	}
	
	/**
	 * Both switch buttons are disabled until the callback arrives. The normal image returns only
	 * when result is 0, but clicking is restored for every result.
	 */
	private void switchCamare(){
		mSwitchCamareIconView.setImageResource(R.drawable.switch_camera_pressed);
		landscape_switch_image.setImageResource(R.drawable.switch_camera_pressed);
		mSwitchCamareIconView.setClickable(false);
		landscape_switch_image.setClickable(false);
		mGLMediaViewContainer.getGLMedia().switchFrontRearCamera(new GLMediaView.SwitchFrontRearCameraResultCallback() {
			@Override
			public void onResult(int result) {
				if (result == 0) {
					mSwitchCamareIconView.setImageResource(R.drawable.switch_camera);
					landscape_switch_image.setImageResource(R.drawable.switch_camera);
				}
				mSwitchCamareIconView.setClickable(true);
				landscape_switch_image.setClickable(true);
			}
		});
	}

	/**
	 * Saves a timestamped .jpg in the capture folder; the success toast names the folder. Without
	 * an SD card nothing happens.
	 */
	private void capture() {
		if(FileUtils.hasSDCard()) {
			String path = mCaptureImgPath + "/" + ZYDateUtils.getTime() + ".jpg";
			if(mGLMediaViewContainer.getGLMedia().takeCapture(path)) {
				String toastStr = getResources().getString(R.string.savepic_succ, mCaptureImgPath);
				showToast(toastStr);
			} else {
				showToast(R.string.warnning_save_photo_failed);
			}
		}
	}

	/**
	 * For IPC Linux this toggles quality and rebuilds the link, because quality is fixed at link
	 * time. For example, quality 1 becomes 0, stopLink and startLink run, and initGLView calls
	 * setQualityHigh(false). For other types it only copies the media view's current quality into
	 * the field and icons.
	 */
	private void setQuality() {
	    if(avsType == Constants.SER_TYPE_IPC_LINUX) {
            if (quality == 1) {
                vga_image.setBackgroundResource(R.drawable.vga_image);
				landscape_vga_image.setBackgroundResource(R.drawable.landscape_vga_image);
                quality = 0;
                stopLink();
                startLink();
            } else if (quality == 0) {
                vga_image.setBackgroundResource(R.drawable.hd_image_select);
				landscape_vga_image.setBackgroundResource(R.drawable.landscape_hd_image);
                quality = 1;
                stopLink();
                startLink();
            }
        } else {
            if(mGLMediaViewContainer.getGLMedia() != null) {
                if(mGLMediaViewContainer.getGLMedia().isHighQuality()) {
                    quality = 1;
                    if (vga_image != null&& landscape_vga_image != null) {
                        vga_image.setBackgroundResource(R.drawable.hd_image_select);
						landscape_vga_image.setBackgroundResource(R.drawable.landscape_hd_image);
                    }
                } else {
                    quality = 0;
                    if (vga_image != null&& landscape_vga_image != null) {
                        vga_image.setBackgroundResource(R.drawable.vga_image);
						landscape_vga_image.setBackgroundResource(R.drawable.landscape_vga_image);
                    }
                }
            }
        }
    }

	public void chageHdorVga(){
	    // Recording is stopped first, because both quality paths change the stream being recorded.
	    stopRecord();
	    if(avsType == Constants.SER_TYPE_IPC_LINUX) {
            setQuality();
        } else {
            // Asks for the opposite of the current quality; for example, quality 0 sends true. The
            // callback then reads back the real quality, whatever the result.
            mGLMediaViewContainer.getGLMedia().changeQulity(quality == 1 ? false : true, new GLMediaView.ChangeQulityResultCallback() {
                @Override
                public void onResult(int result) {
                    setQuality();
                }
            });
        }
    }
	
	/**
	 * Accepts a flip only when none is pending: it stops recording, marks the flip pending,
	 * advances the sequence and disables the portrait button until the callback.
	 */
	public void flip (){
		if (!isClickFlip) {
		    stopRecord();
		    isClickFlip = true;
		    flipSeq++;
			flip_img.setImageResource(R.drawable.athome_flip_image_pressed);
			landscape_flip_img.setImageResource(R.drawable.landscape_flip);
			flip_img.setClickable(false);
			mGLMediaViewContainer.getGLMedia().flipCamera(new GLMediaView.FlipCammeraResultCallback() {
				@Override
				public void onResult(int result) {
					isClickFlip = false;
					flip_img.setImageResource(R.drawable.flip_image);
					landscape_flip_img.setImageResource(R.drawable.landscape_athome_flip_image);
					flip_img.setClickable(true);
					landscape_flip_img.setClickable(true);
				}
			});
		}
		// An 8-second fallback resets the buttons if no callback clears the pending flag. For
		// example, if the accepted flip made the sequence 3, a timer carrying 3 resets only while
		// the sequence is still 3. A call made while a flip is pending also posts a timer with the
		// current sequence, which can only reset that same request.
		final int seq = flipSeq;
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (isClickFlip && seq == flipSeq) {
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
	public void onPageScrollStateChanged(int arg0) {
		
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	/**
	 * Records the page and shows only the arrows that lead somewhere: page 0 hides left, the last
	 * page hides right, and pages between show both.
	 */
	@Override
	public void onPageSelected(int position) {
		currentIndex = position;
		if (position == 0) {
			bottom_arrow_left_layout.setVisibility(View.GONE);
			bottom_arrow_right_layout.setVisibility(View.VISIBLE);
		} else if (position == mViews.size() - 1) {
			bottom_arrow_left_layout.setVisibility(View.VISIBLE);
			bottom_arrow_right_layout.setVisibility(View.GONE);
		} else {
			bottom_arrow_left_layout.setVisibility(View.VISIBLE);
			bottom_arrow_right_layout.setVisibility(View.VISIBLE);
		}
	}

	public void showToast(int messageId) {
		Toast.makeText(WatchActivity2.this, messageId, Toast.LENGTH_SHORT).show();
	}

	public void showToast(String str) {
		Toast.makeText(WatchActivity2.this, str, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Serves the prebuilt page views in order. Each page is added to the pager when instantiated
	 * and removed when destroyed, and pages are matched to their keys by identity.
	 */
	public class MyPagerAdapter extends PagerAdapter{

		public List<View> mListViews;
		
		public MyPagerAdapter (List<View> mListViews){
			this.mListViews = mListViews;
		}
		@Override
		public boolean isViewFromObject(View arg0, Object obj) {
			return arg0 == obj;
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
	 * Applies layout for the new orientation. Portrait drops fullscreen, gives the frame height 0
	 * and weight 1 so it shares space with the bottom bar, and shows the navigation bar. Landscape
	 * goes fullscreen, fills the screen and hides the bottom bar and navigation bar.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			//退出全屏
			android.view.WindowManager.LayoutParams windowparams = getWindow().getAttributes();
			windowparams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(windowparams);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)ContainView.getLayoutParams();
			 
			lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = 0;
			lp.weight = 1.0f;
			
			ContainView.setLayoutParams(lp);
			bottom_bar.setVisibility(View.VISIBLE);
			CommUtil.hideOrShowNavigationBar(this, false);

		} else if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			//全屏
			android.view.WindowManager.LayoutParams windowparams = getWindow().getAttributes();
			windowparams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(windowparams);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)ContainView.getLayoutParams();
			 
			lp.width = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = android.view.ViewGroup.LayoutParams.MATCH_PARENT;
			lp.weight = 1.0f;
			
			ContainView.setLayoutParams(lp);
			bottom_bar.setVisibility(View.GONE);
			CommUtil.hideOrShowNavigationBar(this, true);
		}
	}
	
	/**
	 * Treats a visible bottom bar as portrait: it hides the toolbar, full-screen icon and
	 * overlays, then requests landscape. Otherwise it restores them and requests portrait. The
	 * layout change itself happens in onConfigurationChanged.
	 */
	private void setConfigView() {
		if(bottom_bar.getVisibility() != View.GONE) {
			mToolbar.setVisibility(View.GONE);
			mGLMediaViewContainer.setFullImgGone();
			UpRelativeLayout.setVisibility(View.GONE);
			DownRelativeLayout.setVisibility(View.GONE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else {
			mToolbar.setVisibility(View.VISIBLE);
			mGLMediaViewContainer.setFullImgVis();
			UpRelativeLayout.setVisibility(View.GONE);
			DownRelativeLayout.setVisibility(View.GONE);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}
	
	/**
	 * The offsets are fractions of each bar's own height, so -1.0 is one bar height above. The top
	 * bar slides in from above and the bottom bar from below, each over 500 ms, and the hide
	 * animations reverse them.
	 */
	private void Animation(){
	    upanimShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, 
	    		Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0f);
	    upanimShow.setDuration(500);
		
	    upanimHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, 
	    		Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1.0f);
	    upanimHide.setDuration(500);
	    
	    downanimShow = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, 
	    		Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0f);
	    downanimShow.setDuration(500);
		
	    downanimHide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, 
	    		Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1.0f);
	    downanimHide.setDuration(500);
	}

	private void registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction("torralia.viewer.session_state");
		// Priority affects only ordered broadcasts; both actions are registered on one receiver.
		filter.setPriority(1000);
		WatchActivity2.this.registerReceiver(broadReceiver, filter);
	}

    /**
     * Builds a dialog with the given title and message; when isCancelable is false, back cannot
     * close it. Its confirm button finishes the activity.
     */
    public void openDialogMessage(int title, int message, boolean isCancelable,
			final boolean killAllActivity) {

		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(isCancelable);
		builder.setPositiveButton(R.string.confirm_btn, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
                                builder.create().dismiss();
                                finish();
							}
						});
		builder.show();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in onCreate.
		unregisterReceiver(broadReceiver);
		super.onDestroy();
	}

	/**
	 * Hold-to-talk: press starts sending audio, and release or cancel stops it. Moves are ignored,
	 * so audio keeps going while the finger stays down.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (v.getId()) {
			case R.id.landscape_mic_image:
			case R.id.hold_talk: {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					stopTalk();
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					startTalk();
				} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					stopTalk();
				}
			}
			break;
			case R.id.surface_contain: {

			}
			break;
			default:
				break;
		}
		return true;  // true to stop other gesture...
	}

	/**
	 * Guards start and stop so repeated down or up events do not start or stop audio twice.
	 */
	private boolean isTalk = false;
	private void stopTalk() {
		if(isTalk) {
			isTalk = false;
			// Lets the pager take swipes again once talking ends; startTalk blocks them so a held
			// finger is not read as a page swipe.
			viewPager.requestDisallowInterceptTouchEvent(false);
			mGLMediaViewContainer.getGLMedia().stopSendRevAudio();
			mHoldTalkIconView.setImageResource(R.drawable.hold_talk);
			landscape_mic_image.setImageResource(R.drawable.landscape_hold_talk);
		}
	}

	private void startTalk() {
		if(!isTalk) {
			isTalk = true;
			viewPager.requestDisallowInterceptTouchEvent(true);
			mGLMediaViewContainer.getGLMedia().startSendRevAudio();
			mHoldTalkIconView.setImageResource(R.drawable.hold_talk_pressed);
			landscape_mic_image.setImageResource(R.drawable.landscape_hold_talk_pressed);
		}
	}
}
