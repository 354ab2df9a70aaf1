/*
 * Shows one day's cloud recordings for a device in a pull-to-refresh list and plays a chosen
 * recording in a player zone that slides open above the list. The date, cid and device login come
 * from the intent extras. Pages of PAGESIZE items are requested through CloudVideoHandler, which
 * answers through mHandler; updateVideoList then clears or appends to the adapter. Tapping an item
 * stores its fields, restarts a 5000 ms link timeout and calls showVideoZone. Once that animation
 * finishes, startPlay opens the file on the GL surface, whose link and position callbacks drive
 * the loading view, controls and seek bar.
 */
package com.torralia.viewer.cloud;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltavik.rvs.viewer.constant.RvsRecordType;
import com.taltavik.rvs.viewer.ui.AbstractMediaView;
import com.taltavik.rvs.viewer.ui.BaseGLVideoView;
import com.torralia.viewer.R;
import com.torralia.viewer.cloud.bean.AlarmVideo;
import com.torralia.viewer.cloud.bean.QueryOneDayVideoParam;
import com.torralia.viewer.cloud.ctrl.CloudHandler;
import com.torralia.viewer.cloud.ctrl.CloudVideoHandler;
import com.torralia.viewer.login.UserInfo;
import com.torralia.viewer.utils.Constants;
import com.torralia.viewer.utils.DateUtil;
import com.torralia.viewer.utils.NetWorkUtil;
import com.torralia.viewer.utils.TimeTask.ITimeoutCallback;
import com.torralia.viewer.utils.TimeTask.TimeoutTaskStrong2;
import com.torralia.viewer.video.BaseActivity;
import com.torralia.viewer.video.GLCloudVideoViewEx;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

public class CloudMoreVideoActivity extends BaseActivity implements
		PullToRefreshBase.OnRefreshListener<ListView> {
	private PullToRefreshListView morevideo_listview;
	private MoreAvsVideoListAdapter2 avsvideoListAdapter;
	private String[] month_names;
	/**
	 * Arrives as "dd/MM/yyyy"; initTitlebar rewrites it to "yyyyMMdd" before any query uses it.
	 */
	private String avsDate;// 当前选择日期
	private String avsCid;// 当前节点
	private String avsUser;// 设备登录用户名
	private String avsPassword;// 设备登录密码
	/**
	 * Sent as the cid type of every list query.
	 */
	private int avsType;
	private static final int PAGESIZE = 14;
	private List<String> cameraNames;
	private int selectCameraIndex = -1;
	private CloudHandler cloudHandler;
	private boolean reloadList;
	/**
	 * One-based page of the next query; onRefresh resets it to 1 or advances it, and
	 * updateVideoList steps it back when an appended page comes back empty.
	 */
	private int curPageNum = 1;
	private String lastUpdateTime = "";
	private CloudVideoHandler videoHandler;
	/**
	 * Created in a field initializer, so it runs on the thread that builds the activity; the other
	 * callbacks post here so they can touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// videos of one day received
			case Constants.MSG_QUERY_CLOUD_FILES_DATE:
				@SuppressWarnings("unchecked")
				List<AlarmVideo> list = (List<AlarmVideo>) msg.obj;
				updateVideoList(list);
				break;
			}
		};
	};
	private String mEid;
	private String title;
	private boolean mIsPlaying;
	private ImageButton mPause;
	private FrameLayout mVideoZone;
	/**
	 * Pixel height from getDimension; showVideoZone slides the list down by exactly this much.
	 */
	private float mVideoZoneHeight;
	/**
	 * Measured once in the pre-draw listener; it stays 0 until the first draw.
	 */
	int mRootHeight;
	private View mRootView;
	private boolean mIsShowVideo;
	private FrameLayout mGLCloudContainer;
	private GLCloudVideoViewEx mGLCloudSurface;
	private TimeoutTaskStrong2 mTask;
	private final String TASK_PLAY_TIMEOUT = "TASK_PLAY_TIMEOUT";
	private Dialog mTimeoutDialog;
	ValueAnimator slideAnimator;
	private View mLoadingView;
	private SeekBar mSeekBar;
	private TextView mPlayTimeText;
	private TextView mTotalTimeText;
	/**
	 * Duration of the selected recording in milliseconds, also used as the seek bar maximum.
	 */
	private int mTotalTime;
	/**
	 * Last position in milliseconds, written by the seek bar and the position listener.
	 */
	int time;
	boolean isGetTime = true;
	/**
	 * False while the user drags the seek bar, so position callbacks do not move the thumb under
	 * the finger.
	 */
	boolean isShowTime = true;
	private String mVideoData;
	private int mCloudType;
	private int mVersion;
	private View mCloseVideoBtn;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content view is set, so this comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_video_layout);
		isShowNetWorkDialog=false;
		// Built from the logged-in user info before initviews, which issues the first query.
		cloudHandler = new CloudHandler(UserInfo.getUserInfo(this));
		videoHandler = new CloudVideoHandler(mHandler);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			avsDate = bundle.getString("date");
			avsCid = bundle.getString("cid");
			avsUser = bundle.getString("avsUser");
			avsPassword = bundle.getString("avsPassword");
			avsType = bundle.getInt("type");
		}
		initTitlebar();
		initviews();
	}

	private void initTitlebar() {
		month_names = getResources().getStringArray(R.array.month_array);
		// Splits "dd/MM/yyyy" so tmpDate[0] is the day, [1] the month and [2] the year; a null or
		// differently shaped date throws here.
		String[] tmpDate = avsDate.split("/");
		if ("zh".equalsIgnoreCase(Locale.getDefault().getLanguage())) {
			title = tmpDate[2]
					+ getResources().getString(R.string.calender_y)
					+ tmpDate[1]
					+ getResources().getString(R.string.calender_m)
					+ tmpDate[0]
					+ getResources().getString(R.string.calender_sun);
		} else {
			// Non-Chinese locales get "yyyy-MM-dd", for example day 05, month 03 becomes
			// "...-03-05" after the year.
			title = tmpDate[2] + "-" + tmpDate[1] + "-" + tmpDate[0];
		}
		avsDate = DateUtil.dateString2dateString(avsDate, "dd/MM/yyyy",
				"yyyyMMdd");
		customTitleBar(R.layout.athome_camera_title_bar_with_button, title,
				R.string.back_nav_item, 0, 2);
	}

	private void initviews() {
		morevideo_listview = (PullToRefreshListView) findViewById(R.id.cloudvideo_pull_refresh_list);
		avsvideoListAdapter = new MoreAvsVideoListAdapter2(this,
				morevideo_listview.getRefreshableView());
		avsvideoListAdapter.setAvsCid(avsCid);
		avsvideoListAdapter.setAvsUser(avsUser);
		avsvideoListAdapter.setAvsPasswd(avsPassword);
		avsvideoListAdapter.setIPlayImp(new MoreAvsVideoListAdapter2.IPlayImp() {

			@Override
			public void onClick(AlarmVideo video) {
				// Duration arrives in seconds and is kept in milliseconds; 90 becomes 90000.
				mTotalTime = video.getDuration() * 1000;
				mEid = video.getEid();
				mVideoData= video.getCreateTime();
				mCloudType = video.getRecordType();
				mVersion = video.getVersion();
				// Restart the timeout: the previous video's cannot fire against the new one, and a
				// video that never links gets the timeout dialog.
				if(mTask != null) {
					mTask.cancelTask();
					mTask.startTask(TASK_PLAY_TIMEOUT);
				}
				showVideoZone();
			}
		});
		morevideo_listview.setAdapter(avsvideoListAdapter);
		// BOTH enables pull-down to reload from page 1 and pull-up to load the next page, both
		// handled in onRefresh.
		morevideo_listview.setMode(PullToRefreshBase.Mode.BOTH);
		morevideo_listview.setOnRefreshListener(this);
		// Shows the header spinner while the first page loads; updateVideoList ends it with
		// onRefreshComplete.
		morevideo_listview.setRefreshing(true);
		// False so the first page is appended rather than clearing the adapter.
		reloadList = false;
		// Must run before getVideoList, because the reply can arrive only after the views and the
		// timeout task exist.
		initGLMedia();
		getVideoList(1);
	}

	private void initGLMedia() {
		initRootViewAnimate();
		mGLCloudContainer = (FrameLayout) findViewById(R.id.surface_contain);
		mGLCloudSurface = new GLCloudVideoViewEx(this);
		initGLCloudSurfaceCallback();
		// -1, -1 are MATCH_PARENT for both width and height, filling the container.
		mGLCloudContainer.addView(mGLCloudSurface, -1, -1);
		initCtrlZone();
		initTimeoutTask();
	}

	private void initTimeoutTask() {
		// Timeout of 5000 ms. It starts again whenever a new video is selected and is cancelled on
		// linkSucces.
		mTask = new TimeoutTaskStrong2<>(new ITimeoutCallback() {

			@Override
			public void success(Object data) {

			}

			@Override
			public void timeout() {
				// Posted so stopPlay and the dialog run on mHandler's thread rather than the
				// timer's.
				mHandler.post(new Runnable() {
					
					@Override
					public void run() {
						stopPlay();
						showTimeoutDialog();
					}
				});
			}

			@Override
			public void req() {
				
			}

			@Override
			public void success() {
				
			}

			@Override
			public void success(byte[] bt) {
				
			}

			@Override
			public void success(String str) {
				
			}
		},5000);
	}

	private void showTimeoutDialog() {
		// The dialog is built once and reused; its only button finishes the activity.
		if (mTimeoutDialog != null) {
			mTimeoutDialog.show();
		} else {
			mTimeoutDialog = new AlertDialog.Builder(this).setTitle("连接超时")
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					}).create();
			mTimeoutDialog.show();
		}
	}

	private void initRootViewAnimate() {
		mRootView = findViewById(R.id.video_list_layout);
		mVideoZone = (FrameLayout) findViewById(R.id.video_zone);
		mVideoZoneHeight = getResources().getDimension(R.dimen.cloud_video_more_playzone_height);
		ViewTreeObserver vto = mRootView.getViewTreeObserver();
		// Captures the root height just before the first draw, when it is measured; removing the
		// listener keeps later layout changes from overwriting it.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				mRootHeight = mRootView.getMeasuredHeight();
				mRootView.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
		// The player zone starts hidden and mIsShowVideo false, so the first selection takes the
		// sliding branch of showVideoZone.
		dismissVideoSurface();
		mIsShowVideo = false;
	}

	/**
	 * 关闭播放器
	 */
	private void hideVideoZone() {
		// Only acts when the zone is open; mIsShowVideo stays true until this animation ends.
		if (mIsShowVideo) {
			if(slideAnimator != null) {
				if(slideAnimator.isRunning()) {
					slideAnimator.cancel();
				}
			}
			// Slides the list back to its top position over 300 ms.
			slideAnimator = ObjectAnimator.ofFloat
					(morevideo_listview, "translationY", 0);
			slideAnimator.setDuration(300);
			slideAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					// Playback stops as soon as closing begins, and the list height goes back to
					// the full root height so it fills the space as it slides up.
					stopPlay();
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) morevideo_listview.getLayoutParams();
					lp.height = mRootHeight;
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					dismissVideoSurface();
					mIsShowVideo = false;
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			slideAnimator.start();
		}
	}

	/**
	 * 展开播放器
	 */
	private void showVideoZone() {
		// Three cases: closed, so slide open and then play; open while the close animation runs,
		// so cancel it and reopen; fully open, so just play the new selection.
		if (!mIsShowVideo) {
			if(slideAnimator != null) {
				if(slideAnimator.isRunning()) {
					slideAnimator.cancel();
				}
			}
			slideAnimator = ObjectAnimator.ofFloat
					(morevideo_listview, "translationY", mVideoZoneHeight);
			slideAnimator.setDuration(200);
			slideAnimator.addListener(new Animator.AnimatorListener() {
				@Override
				public void onAnimationStart(Animator animation) {
					showVideoSurface();
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					mIsShowVideo = true;
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) morevideo_listview.getLayoutParams();
					lp.height = (int) (mRootHeight - mVideoZoneHeight);
					morevideo_listview.requestLayout();
					// The 200 ms delay lets the list relayout at its new height before the surface
					// starts playing.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							startPlay();
						}
					},200);
				}

				@Override
				public void onAnimationCancel(Animator animation) {

				}

				@Override
				public void onAnimationRepeat(Animator animation) {

				}
			});
			slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (Float) animation.getAnimatedValue();
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) morevideo_listview.getLayoutParams();
					// Shrinks the list as it moves down so its bottom stays inside the root; with
					// a 600 px root and 200 px offset the height becomes 400.
					lp.height = (int) (mRootHeight - value);
					morevideo_listview.requestLayout();
				}
			});
			slideAnimator.start();
		} else if (slideAnimator != null && slideAnimator.isRunning()) {
			// Cancelling runs the close animator's onAnimationEnd, which clears mIsShowVideo, so
			// the recursive call takes the first branch and slides the zone open again.
			slideAnimator.cancel();
			showVideoZone();
		} else {
			// Zone already open: play the newly selected recording in place.
			startPlay();
		}
	}

	private void initCtrlZone() {
		mLoadingView = findViewById(R.id.loading_zone);
		mCloseVideoBtn = findViewById(R.id.close_video);
		mPause = (ImageButton) findViewById(R.id.pause);
		mFullScreen = (ImageButton) findViewById(R.id.full_screen);
		mPlayTimeText = (TextView) findViewById(R.id.play_time);
		mTotalTimeText = (TextView) findViewById(R.id.total_time);
		mSeekBar = (SeekBar) findViewById(R.id.video_seek);
		// Seek bar, pause and full-screen stay disabled until linkSucces enables them.
		mSeekBar.setEnabled(false);
		mPause.setEnabled(false);
		mFullScreen.setEnabled(false);
		mPause.setOnClickListener(this);
		mFullScreen.setOnClickListener(this);
		mCloseVideoBtn.setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				if (mGLCloudSurface != null) {
					// Progress is in milliseconds, because startPlay sets the maximum to
					// mTotalTime.
					mGLCloudSurface.seek(seekBar.getProgress());
					showLoading();
					// Resumes after one second and only then lets position callbacks move the
					// thumb again, with the loading view shown meanwhile.
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (mGLCloudSurface != null) {
								mGLCloudSurface.resumeVideo();
								isShowTime = true;
							}
						}
					}, 1000);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isShowTime = false;
				if (mGLCloudSurface != null) {
					mGLCloudSurface.pauseVideo();
				}
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				time = progress;
				showTime(progress, mPlayTimeText);
			}
		});
	}

	private void initGLCloudSurfaceCallback() {
		// Autoplay is off, so nothing plays until startPlay calls openVideoFile and playVideo.
		mGLCloudSurface.autoPlayVideo(false);
		mGLCloudSurface.setVideoRenderType(AbstractMediaView.VideoRenderType.FIT_XY);
		mGLCloudSurface
				.setOnLinkCameraStatusListener(new BaseGLVideoView.LinkMediaStatusListener() {
					@Override
					public void startToLink() {
						showLoading();
					}

					@Override
					public void linkSucces() {
						// A link within the timeout cancels the task, so the timeout dialog does
						// not appear.
						if(mTask != null) {
							mTask.cancelTask();
						}
						mHandler.post(new Runnable() {

							@Override
							public void run() {
								mPause.setEnabled(true);
								mFullScreen.setEnabled(true);
								mSeekBar.setEnabled(true);
							}
						});

					}

					@Override
					public void linkFailed(AbstractMediaView.LinkCameraError msg) {
						mHandler.post(new Runnable() {
							
							@Override
							public void run() {
								stopPlay();
								
							}
						});
					}
				});
		mGLCloudSurface
				.setVideoPositionListener(new BaseGLVideoView.VideoPositionListener() {
					@Override
					public void onVideoPositionChange(final int progress) {
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								if (isShowTime) {
									time = progress;
									// A position of 0 is ignored, so the loading view stays until
									// real progress is reported.
									if (time != 0) {
										dismissLoadingNow();
										mSeekBar.setProgress(time);
										showTime(time, mPlayTimeText);
									}
								}
							}
						});
					}
				});
	}

	/**
	 * Formats milliseconds as hh:mm:ss; 3725000 gives 3725 s, hour 1, min 62 - 60 = 2, sec 3725 -
	 * 3720 = 5, shown as "01:02:05".
	 */
	private void showTime(int time, TextView view) {
		int showtime = time / 1000;
		int hour = showtime / 3600;
		int min = showtime / 60 - hour * 60;
		int sen = showtime - (showtime / 60) * 60;
		view.setText(String.format("%02d:%02d:%02d", hour, min, sen));
	}

	/**
	 * Tracks the user's pause toggle, separate from mIsPlaying, which tracks whether a file is
	 * open.
	 */
	private boolean mClickPlaying;
	private ImageButton mFullScreen;

	private void startPlay() {
		// Closes any open file first, so each selection plays on a fresh stream.
		if (mIsPlaying) {
			stopPlay();
		}
		mPause.setImageResource(R.drawable.video_play);
		mIsPlaying = true;
		mClickPlaying = true;
		showTime(mTotalTime, mTotalTimeText);
		mSeekBar.setMax(mTotalTime);
		// avsCid must parse as a long or Long.valueOf throws NumberFormatException; the other
		// arguments are the fields stored when the item was tapped.
		mGLCloudSurface.openVideoFile(
				Long.valueOf(avsCid),
				mEid,
				mTotalTime,
				mVideoData,
				RvsRecordType.valueOfInt(mCloudType),
				mVersion);
		mGLCloudSurface.playVideo();
	}

	private void showVideoSurface() {
		mVideoZone.setVisibility(View.VISIBLE);
	}

	private void dismissVideoSurface() {
		mVideoZone.setVisibility(View.GONE);
	}

	private void showLoading() {
		mLoadingView.setVisibility(View.VISIBLE);
	}

	private void dismissLoading() {
		// Hides the loading view after 1200 ms, unlike dismissLoadingNow, which hides it at once.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mLoadingView.setVisibility(View.GONE);
			}
		}, 1200);
	}

	private void dismissLoadingNow() {
		mLoadingView.setVisibility(View.GONE);
	}

	private void stopPlay() {
		// Does nothing unless a file is open, so repeated calls from hide, timeout and pause are
		// harmless.
		if (mIsPlaying) {
			mIsPlaying = false;
			mPause.setImageResource(R.drawable.video_pause);
			if (mGLCloudSurface != null) {
				mGLCloudSurface.stopPlayVideo();
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mIsPlaying) {
			stopPlay();
		}
	}

	private void getVideoList(int pageNum) {
		// The page sent is curPageNum, which onRefresh sets before each call; camera id -1 is
		// passed as given.
		QueryOneDayVideoParam param = new QueryOneDayVideoParam(avsCid,
				avsDate, PAGESIZE, curPageNum);
		param.setCidType(avsType);
		param.setCamera_id(-1);
		param.setCidUser(avsUser);
		param.setCidPasswd(avsPassword);
		videoHandler.queryVideosOfOneDay(param,RvsRecordType.PRERECORD);
	}

	/**
	 * 更新视频列表
	 * 
	 * @param list
	 *            应答数据
	 */
	private void updateVideoList(List<AlarmVideo> list) {
			int size = list.size();
			// A reload clears old rows only when the new page has items, so an empty reload leaves
			// the previous list visible.
			if (reloadList && size > 0) {
				avsvideoListAdapter.clear();
			}
			morevideo_listview.onRefreshComplete();
			// An empty appended page undoes the increment from onRefresh; if page 3 is empty,
			// curPageNum returns to 2 and the next pull-up asks for page 3 again.
			if (size == 0 && !reloadList && curPageNum > 1) curPageNum--;
			if (size > 0) {// 成功返回数据
				avsvideoListAdapter.addData(list);
				avsvideoListAdapter.notifyDataSetChanged();
			} else if (NetWorkUtil.netWorkIsAvailable(this) == 0) {
				showToast(R.string.warnning_request_failed);
			} else if (avsvideoListAdapter.videolistOfDay != null) {
				// An empty adapter shows the no-videos view; otherwise earlier pages exist and the
				// user is told there is no more data.
				if (avsvideoListAdapter.videolistOfDay.size() == 0) {
					findViewById(R.id.not_viedeoList).setVisibility(View.VISIBLE);
				} else {
					showToast(R.string.no_more_data);
				}
			}
	}

	@Override
	public void onClick(View v) {
		super .onClick(v);
		if (v.getId() == R.id.full_screen) {
			// Only requests the other orientation; the layout switch itself happens in
			// onConfigurationChanged.
			int orientation = getResources().getConfiguration().orientation;
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else if (v.getId() == R.id.pause) {
			// Toggles pause and resume on the open file; mIsPlaying stays unchanged, so stopPlay
			// still closes the file later.
			if (mClickPlaying) {
				mClickPlaying = false;
				mPause.setImageResource(R.drawable.video_pause);
				if (mGLCloudSurface != null) {
					mGLCloudSurface.pauseVideo();
				}
			} else {
				mClickPlaying = true;
				mPause.setImageResource(R.drawable.video_play);
				if (mGLCloudSurface != null) {
					mGLCloudSurface.resumeVideo();
				}
			}
		} else if (v.getId() == R.id.close_video) {
			hideVideoZone();
		}
	}

	@Override
	protected void setCid(String str) {
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Update the LastUpdatedLabel
		if (morevideo_listview.isHeaderShown()) {
			lastUpdateTime = DateUtil.date2String("MM/dd/yyyy HH:mm");
			morevideo_listview.setLastUpdatedLabel(getString(R.string.cloud_list_update_lablel)
					+ lastUpdateTime);
			reloadList = true;
			curPageNum = 1;
			getVideoList(curPageNum);
		} else if (morevideo_listview.isFooterShown()) {
			reloadList = false;
			curPageNum++;
			getVideoList(curPageNum);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases bitmaps the adapter holds for the list rows.
		avsvideoListAdapter.recycleBitmaps();
		if(slideAnimator != null) {
			if(slideAnimator.isRunning()) {
				slideAnimator.cancel();
			}
		}
		if (mHandler != null) {
			// Removes pending runnables such as the delayed startPlay, resume after seek and
			// loading dismissal, so none run against a destroyed activity.
			mHandler.removeCallbacksAndMessages(null);
		}
		if (mTask != null) {
			mTask.destoryTask();
			mTask = null;
		}
		if (videoHandler != null) {
			videoHandler.destory();
		}
	}

	public boolean isVideoSurfaceShow() {
		return mVideoZone.getVisibility() == View.VISIBLE;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		int orientation = getResources().getConfiguration().orientation;
		// Portrait restores the window title, the fixed-height player zone, the list and the close
		// button.
		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			final WindowManager.LayoutParams windowparams = getWindow()
					.getAttributes();
			windowparams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(windowparams);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			try {
				// The title container's id is looked up by reflection in the platform's internal R
				// class; if the lookup fails the stack trace is printed and the rest of the layout
				// change still runs.
				Class<?> clas = Class.forName("com.android.internal.R$id");
				Field field = clas.getField("title_container");
				field.setAccessible(true);
				int id_icon = (Integer) field.get(null);
				((ViewGroup) this.getWindow().findViewById(id_icon))
						.setVisibility(View.VISIBLE);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoZone.getLayoutParams();
			lp.height = (int) getResources().getDimension(R.dimen.cloud_video_more_playzone_height);
			morevideo_listview.setVisibility(View.VISIBLE);
			mCloseVideoBtn.setVisibility(View.VISIBLE);
		} else {
			final WindowManager.LayoutParams windowparams = getWindow()
			.getAttributes();
			// Landscape makes the window full screen, hides the title container, list and close
			// button, and lets the player zone fill the screen.
			windowparams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(windowparams);
			getWindow().addFlags(
			WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			try {
				Class<?> clas = Class.forName("com.android.internal.R$id");
				Field field = clas.getField("title_container");
				field.setAccessible(true);
				int id_icon = (Integer) field.get(null);
				((ViewGroup) this.getWindow().findViewById(id_icon))
				.setVisibility(View.GONE);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoZone.getLayoutParams();
			lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
			morevideo_listview.setVisibility(View.GONE);
			mCloseVideoBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onBackPressed() {
		int orientation = getResources().getConfiguration().orientation;
		// In landscape, Back returns to portrait instead of leaving the screen.
		if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else {
			super.onBackPressed();
		}
	}
}
