/*
 * Shows one day's prerecorded cloud clips for a camera in a pull-to-refresh list, and plays a
 * chosen clip in a video zone that slides in above the list. onCreate reads the camera and date
 * extras and builds the title. initviews then wires the list adapter, the GL player, the controls
 * and a play timeout before it requests the first page. Query results come back through mHandler
 * as MSG_QUERY_CLOUD_FILES_DATE and land in updateVideoList. Tapping a clip stores its fields,
 * restarts the timeout and calls showVideoZone, whose slide ends by calling startPlay;
 * mIsShowVideo, mIsPlaying and the shared animator oa tie the show, hide and stop steps together.
 */
package com.torralia.viewer.cloud.message;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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
import android.widget.ImageView;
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

public class CloudMoreVideoActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener<ListView> {
	/**
	 * Number of clips asked for per page; curPageNum counts pages of this size, starting at 1.
	 */
	private static final int PAGESIZE = 14;
	boolean isGetTime = true;
	private PullToRefreshListView morevideo_listview;
	private String avsUser;
	private String avsPassword;
	private int avsType;
	private MoreAvsVideoListAdapter2 avsvideoListAdapter;
	private String[] month_names;
	private String avsDate;
	private String avsCid;
	private List<String> cameraNames;
	private int selectCameraIndex = -1;
	private String title;
	/**
	 * Page last requested, starting at 1; a load-more that returns nothing steps it back.
	 */
	private int curPageNum = 1;
	/**
	 * True for a pull-down reload, which replaces the rows when new ones arrive; false for a
	 * load-more, which appends.
	 */
	private boolean reloadList;
	private String lastUpdateTime = "";
	private CloudHandler cloudHandler;
	private CloudVideoHandler videoHandler;
	private View big_view_zone;
	private ImageView big_view;
	/**
	 * Created with no Looper argument, so it runs on the thread that builds the activity; query
	 * results arrive here, and the player and timeout callbacks post their view changes through
	 * it.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Constants.MSG_QUERY_CLOUD_FILES_DATE: // one-day video query result
				List<AlarmVideo> list = (List<AlarmVideo>) msg.obj;
				updateVideoList(list);
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The custom title feature has to be requested before the content view is set, which is
		// why this comes before setContentView.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.more_video_layout);
		isShowNetWorkDialog = false;
		cloudHandler = new CloudHandler(UserInfo.getUserInfo(this));
		// videoHandler gets mHandler, so query results return as messages handled above.
		videoHandler = new CloudVideoHandler(mHandler);
		Bundle bundle = getIntent().getExtras();
		// Without extras avsDate stays null and the split in initTitlebar fails, so the launching
		// intent has to carry at least "date".
		if(bundle!=null){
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
		// The date arrives as day/month/year, so the split gives [day, month, year]; both title
		// forms put the year first.
		String[] tmpDate = avsDate.split("/");
		if (Locale.getDefault().getLanguage().equalsIgnoreCase("zh")) {
			title = tmpDate[2] + getResources().getString(R.string.calender_y) + tmpDate[1]
					+ getResources().getString(R.string.calender_m) + tmpDate[0] + getResources().getString(R.string.calender_sun);
		} else {
			title = tmpDate[2] + "-" + tmpDate[1] + "-" + tmpDate[0] ;
		}
		// The field is rewritten to yyyyMMdd, the form getVideoList sends, so the title has to be
		// built before this line.
		avsDate = DateUtil.dateString2dateString(avsDate, "dd/MM/yyyy", "yyyyMMdd");
		customTitleBar(R.layout.athome_camera_title_bar_with_button, title,R.string.back_nav_item,0,2);
	}

	private void initviews() {
		morevideo_listview = (PullToRefreshListView) findViewById(R.id.cloudvideo_pull_refresh_list);
		avsvideoListAdapter = new MoreAvsVideoListAdapter2(this, morevideo_listview.getRefreshableView());
		avsvideoListAdapter.setAvsCid(avsCid);
		avsvideoListAdapter.setAvsUser(avsUser);
		avsvideoListAdapter.setAvsPasswd(avsPassword);
		avsvideoListAdapter.setIPlayImp(new MoreAvsVideoListAdapter2.IPlayImp(){
			@Override
			public void onClick(AlarmVideo video) {
				// Duration is scaled by 1000 into the millisecond unit that showTime and the seek
				// bar range use.
				mTotalTime = video.getDuration() * 1000;
				mEid = video.getEid();
				mVideoData = video.getCreateTime();
				mCloudType = video.getRecordType();
				mVersion = video.getVersion();
				// Restarts the play timeout, so an earlier clip's timeout cannot stop this one and a
				// clip that never links gets the timeout dialog.
				if(mTask!=null) {
					mTask.cancelTask();
					mTask.startTask(TASK_PLAY_TIMEOUT);
				}
				// The clip plays only once the zone has slid in; if the zone is already open,
				// showVideoZone calls startPlay directly.
				showVideoZone();
			}

			@Override
			public void onClick(Bitmap bmp) {
				// Tapping a thumbnail shows it enlarged; tapping the enlarged image or pressing
				// back hides it again.
				big_view_zone.setVisibility(View.VISIBLE);
				big_view.setImageBitmap(bmp);
			}});
		morevideo_listview.setAdapter(avsvideoListAdapter);
		morevideo_listview.setMode(PullToRefreshBase.Mode.BOTH);
		morevideo_listview.setOnRefreshListener(this);
		// Shows the refresh spinner for the first load; updateVideoList ends it with
		// onRefreshComplete.
		morevideo_listview.setRefreshing(true);
		reloadList = false;
		// Runs before the first query, so the player, the controls and mTask exist before any row
		// can be tapped.
		initGLMedia();
		getVideoList(1);
		
		big_view_zone = findViewById(R.id.big_view_zone);
		big_view = (ImageView) findViewById(R.id.big_view);
		big_view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				big_view_zone.setVisibility(View.GONE);
				// Clearing the bitmap drops the view's reference to the enlarged image.
				big_view.setImageBitmap(null);
			}
		});
	}
	
	private GLCloudVideoViewEx mGLCloudSurface; 
	private FrameLayout mGLCloudContainer;
	private FrameLayout mVideoZone;//播放的Zone
	private int mTotalTime;//总共时间
	/**
	 * Measured height of the list's root view, captured on first draw; the list height is derived
	 * from it while the zone slides.
	 */
	int mRootHeight;
	private boolean mIsShowVideo;
	private View mCloseVideoBtn;
	private ImageButton mPause;
	private ImageButton mFullScreen;
	private SeekBar mSeekBar;
	private TextView mPlayTimeText;
	private TextView mTotalTimeText;
	private View mLoadingView;
	private String mEid;
	private String mVideoData;
	private int mCloudType;
	/**
	 * Tracks the user's pause toggle, while mIsPlaying tracks whether a file is open; pausing
	 * leaves mIsPlaying true.
	 */
	private boolean mClickPlaying;
	private boolean mIsPlaying;
	private View mRootView;
	private float mVideoZoneHeight;
	private int mVersion;
	private void initGLMedia(){
		
		// The zone and the root measurement are set up first, then the surface is attached, then
		// the controls and the timeout task that startPlay and the link callbacks rely on.
		initRootViewAnimate();
		
		mGLCloudContainer = (FrameLayout) findViewById(R.id.surface_contain);
		mGLCloudSurface = new GLCloudVideoViewEx(CloudMoreVideoActivity.this);
		initGLCloudSurfaceCallback();
		// -1 is MATCH_PARENT for both width and height, so the surface fills its container.
		mGLCloudContainer.addView(mGLCloudSurface, -1, -1);
		
		initCtrlZone();
		
		initTimeoutTask();
	}
	
	private TimeoutTaskStrong2 mTask;
	private final String TASK_PLAY_TIMEOUT = "TASK_PLAY_TIMEOUT";
	private void initTimeoutTask(){
		
		// Five second timeout; only timeout does any work, and linkSucces cancels the task before
		// it can fire.
		mTask = new TimeoutTaskStrong2<>(new ITimeoutCallback(){
			@Override
			public void success() {
				
			}
			@Override
			public void timeout() {
				// Posted to mHandler, so stopping and the dialog run on the handler's thread
				// rather than the timer's.
				mHandler.post(new Runnable(){
					public void run() {
						stopPlay();
						showTimeoutDialog();
					}
				});
			}
			@Override
			public void success(byte[] bt) {
			}
			@Override
			public void success(Object data) {
				
			}
			@Override
			public void success(String str) {
			}
			@Override
			public void req() {
			}
		}, 5 * 1000L);
	}
	
	private Dialog mTimeoutDialog;
	private void showTimeoutDialog(){
		// The dialog is built once and reused on later timeouts; confirming it closes the
		// activity.
		if(mTimeoutDialog != null){
			mTimeoutDialog.show();
		} else {
			mTimeoutDialog = new AlertDialog.Builder(this).setTitle("连接超时")
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							CloudMoreVideoActivity.this.finish();
						}
					}).create();
			mTimeoutDialog.show();
		}
	}
	
	private void initRootViewAnimate(){
		mRootView = findViewById(R.id.video_list_layout);
		mVideoZone = (FrameLayout) findViewById(R.id.video_zone);
		mVideoZoneHeight = getResources().getDimension(R.dimen.cloud_video_more_playzone_height);
		// mRootHeight is unknown until layout, so a one-shot pre-draw listener records it and then
		// unregisters itself; it stays 0 until the first draw.
		ViewTreeObserver vto = mRootView.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
	      public boolean onPreDraw() {
	    	  mRootHeight = mRootView.getMeasuredHeight();
	          mRootView.getViewTreeObserver().removeOnPreDrawListener(this);
	          return true;
	      }
	    });
		
		// The video zone starts hidden, which matches mIsShowVideo being false.
		dismissVideoSurface();
		mIsShowVideo = false;
	}
	
	ValueAnimator oa;
	private void hideVideoZone() {
		if(mIsShowVideo){
			
			if(oa != null && oa.isRunning()){
				oa.cancel();
			}
			
			// Slides the list back up over 300 ms; the list height is reset to the full root
			// height when the slide starts rather than frame by frame.
			oa = ObjectAnimator.ofFloat(morevideo_listview, "translationY", 0f);
			oa.setDuration(300);
			oa.addListener(new Animator.AnimatorListener(){

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					dismissVideoSurface();
					mIsShowVideo = false;
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
				}

				@Override
				public void onAnimationStart(Animator animation) {
					// Playback stops as soon as the hide begins, and the zone itself is hidden
					// only after the list has covered it.
					stopPlay();
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) morevideo_listview
							.getLayoutParams();
					lp.height = mRootHeight;
				}
			});
			oa.start();
		}
	}

	private void showVideoZone() {
		if(!mIsShowVideo){
			if(oa != null && oa.isRunning()){
				oa.cancel();
			}
			
			// Slides the list down by the zone height over 200 ms, uncovering the zone behind it.
			oa = ObjectAnimator.ofFloat(morevideo_listview, "translationY", mVideoZoneHeight);
			oa.setDuration(200);
			
			oa.addListener(new Animator.AnimatorListener(){
	
				@Override
				public void onAnimationCancel(Animator animation) {
				}
	
				@Override
				public void onAnimationEnd(Animator animation) {
					// mIsShowVideo turns true only here, so while the slide is still running
					// another tap takes the first branch again.
					mIsShowVideo = true;
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) morevideo_listview
							.getLayoutParams();
					lp.height = (int) (mRootHeight - mVideoZoneHeight);
					morevideo_listview.requestLayout();
					// Playback starts 200 ms after the slide ends, once the list has been relaid
					// at its reduced height.
					mHandler.postDelayed(new Runnable(){
						@Override
						public void run() {
							startPlay();
						}}, 200);
				}
	
				@Override
				public void onAnimationRepeat(Animator animation) {
				}
	
				@Override
				public void onAnimationStart(Animator animation) {
					showVideoSurface();
				}
			});
			
			// Shrinks the list on each frame so its bottom stays at the root's bottom while it
			// moves down; for example, a 1600 px root with a 300 px offset gives a 1300 px list.
			oa.addUpdateListener(new ValueAnimator.AnimatorUpdateListener(){
	
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (Float) animation.getAnimatedValue();
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) morevideo_listview
							.getLayoutParams();
					lp.height = (int) (mRootHeight - value);
					morevideo_listview.requestLayout();
				}});
			oa.start();
		} else if(oa != null && oa.isRunning()){
			oa.cancel();
			showVideoZone();
		} else {
			// The zone is already open and still, so this only switches playback to the newly
			// tapped clip.
			startPlay();
		}
	}
	
	boolean isShowTime=true;
	private void initCtrlZone(){
		mLoadingView = findViewById(R.id.loading_zone);
		
		mCloseVideoBtn = findViewById(R.id.close_video);
		mPause = (ImageButton)findViewById(R.id.pause);
		mFullScreen = (ImageButton)findViewById(R.id.full_screen);
		mPlayTimeText = (TextView)findViewById(R.id.play_time);
		mTotalTimeText = (TextView)findViewById(R.id.total_time);
		mSeekBar = (SeekBar)findViewById(R.id.video_seek);
		// The controls stay disabled until linkSucces enables them, so no seek or pause reaches a
		// player that has not linked.
		mSeekBar.setEnabled(false);
		mPause.setEnabled(false);
		mFullScreen.setEnabled(false);
		
		mPause.setOnClickListener(this);
		mFullScreen.setOnClickListener(this);
		mCloseVideoBtn.setOnClickListener(this);
		mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				 // Fires both for user drags and for setProgress calls from the position listener,
				 // so the time label follows either.
				 time = progress;
				 showTime(time, mPlayTimeText);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Turning isShowTime off keeps position callbacks from moving the thumb while the
				// user drags it.
				isShowTime = false;
				if (mGLCloudSurface != null) {
					mGLCloudSurface.pauseVideo();
				}
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				 if (mGLCloudSurface != null) {
					 // The seek position is in the millisecond range set by setMax in startPlay;
					 // resume and position updates wait 1 s after the seek.
					 mGLCloudSurface.seek(seekBar.getProgress());
					 showLoading();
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
		});
		
	}
	
	private void initGLCloudSurfaceCallback(){
		// Auto-play is off, so a file plays only when startPlay calls playVideo.
		mGLCloudSurface.autoPlayVideo(false);
		mGLCloudSurface.setVideoRenderType(AbstractMediaView.VideoRenderType.FIT_XY);
		mGLCloudSurface.setOnLinkCameraStatusListener(new BaseGLVideoView.LinkMediaStatusListener() {
			//开始link
			@Override
			public void startToLink() { 
				showLoading();
			}

			@Override
			public void linkSucces() {
				// A successful link cancels the five second timeout, so no timeout dialog appears.
				if(mTask!=null){
					mTask.cancelTask();
				}
				mHandler.post(new Runnable(){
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
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						stopPlay();
					}
				});
			}
		});
		
		//更新播放位置时
		mGLCloudSurface.setVideoPositionListener(new BaseGLVideoView.VideoPositionListener() {
			@Override
			public void onVideoPositionChange(final int progress) {
				mHandler.post(new Runnable(){
					@Override
					public void run() {
						// Zero positions are ignored, so the loading view stays up until the first
						// real position arrives; for example, 65000 shows 00:01:05.
						if(isShowTime){
							time=progress;
							if(time != 0){
								dismissLoadingNow();
								mSeekBar.setProgress(time);
								showTime(time, mPlayTimeText);
							}
						}
					}});
			}
		});
	}
	
	private void showTime(int time,TextView view){
		 // Splits milliseconds into hours, minutes and seconds: 3723500 gives 3723 s, hours 1,
		 // minutes 62-60=2 and seconds 3723-3720=3, shown as 01:02:03; hours do not wrap at 24.
		 int showtime = time / 1000;
         int hou = showtime / 60 / 60; // 小时
         int min = showtime / 60 - hou * 60; // 分钟
         int sen = showtime - showtime / 60 * 60; // 秒
         view.setText(String.format("%02d:%02d:%02d", hou, min, sen));
	}
	
	private void startPlay(){
		// Any open file is stopped first, so only one is open at a time; the seek range and the
		// total label come from the tapped clip's mTotalTime.
		if(mIsPlaying){
			stopPlay();
		}
		mPause.setImageResource(R.drawable.video_play);
		mIsPlaying = true;
		mClickPlaying = true;
		showTime(mTotalTime, mTotalTimeText);
		mSeekBar.setMax(mTotalTime);
		// avsCid has to parse as a long, or Long.valueOf throws NumberFormatException.
		mGLCloudSurface.openVideoFile(Long.valueOf(avsCid), mEid, mTotalTime, mVideoData,
				RvsRecordType.valueOfInt(mCloudType), mVersion);
		mGLCloudSurface.playVideo();
	}
	private void showVideoSurface() {
		mVideoZone.setVisibility(View.VISIBLE);
	}
	 
	private void dismissVideoSurface() {
		mVideoZone.setVisibility(View.GONE);
	}
	
	private void showLoading(){
		mLoadingView.setVisibility(View.VISIBLE);
	}
	
	private void dismissLoading(){
		// Hides the loading view after 1.2 s, whereas dismissLoadingNow hides it at once.
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				mLoadingView.setVisibility(View.GONE);
			}
		}, 1200);
	}
	
	private void dismissLoadingNow(){
		mLoadingView.setVisibility(View.GONE);
	}
	
	//停止播放
	private void stopPlay() {
		// The mIsPlaying guard means repeated calls from the hide slide, a failed link, the
		// timeout or onPause stop the player only once.
		if(mIsPlaying){
			mIsPlaying = false;
			mPause.setImageResource(R.drawable.video_pause);
			if(mGLCloudSurface != null){
				mGLCloudSurface.stopPlayVideo();
			}
		}
		
	}
	 
	/**
	 * Current position in milliseconds, written by both the seek listener and the position
	 * listener.
	 */
	int time;
	@Override
	protected void onPause() {
		super.onPause();
		// Stops playback when the activity leaves the foreground; the video zone stays open.
		if(mIsPlaying){
			stopPlay();
		}
	}
	
	private void getVideoList(int pageNum) {
		// The query uses curPageNum, so callers set it before calling; camera id -1 and the
		// PRERECORD type are the same for every page.
		QueryOneDayVideoParam param = new QueryOneDayVideoParam(avsCid, avsDate, PAGESIZE, curPageNum);
		param.setCidType(avsType);
		param.setCamera_id(-1);
		param.setCidUser(avsUser);
		param.setCidPasswd(avsPassword);
		videoHandler.queryVideosOfOneDay(param, RvsRecordType.PRERECORD);
	}

	private void updateVideoList(List<AlarmVideo> list) {
		// A reload clears the old rows only when new rows arrived, so an empty or failed refresh
		// keeps the current list.
		if (reloadList && list.size()>0) {
			avsvideoListAdapter.clear();
		}
		morevideo_listview.onRefreshComplete();
		if (list.size() > 0) {
			avsvideoListAdapter.addData(list);
			avsvideoListAdapter.notifyDataSetChanged();
		} else {
			// An empty load-more steps the page back, so the next pull asks for the same page
			// again: if page 3 comes back empty, curPageNum returns to 2 and the next pull asks
			// for 3.
			if (!reloadList && curPageNum > 1) curPageNum--;
			// With no network the empty result is reported as a failed request; otherwise an empty
			// adapter shows the no-video view and a non-empty one shows a no-more-data toast.
			if (NetWorkUtil.netWorkIsAvailable(CloudMoreVideoActivity.this) == 0) {
				showToast(R.string.warnning_request_failed);
			} else if(avsvideoListAdapter.videolistOfDay != null) {
				if(avsvideoListAdapter.videolistOfDay.size() == 0){
					findViewById(R.id.not_viedeoList).setVisibility(View.VISIBLE);
				} else {
					showToast(R.string.no_more_data);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Full screen only requests the other orientation; onConfigurationChanged then rearranges
		// the layout.
		if(v.getId() == R.id.full_screen){
			int orientation = getResources().getConfiguration().orientation;
			Configuration cf = this.getResources().getConfiguration(); // 获取设置的配置信息
			if (orientation == Configuration.ORIENTATION_PORTRAIT) {// 为竖屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			} else {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		} else if(v.getId() == R.id.pause){
			// Toggles pause and resume on the surface, and swaps the icon between video_pause and
			// video_play to match.
			if(mClickPlaying){
				mClickPlaying = false;
				mPause.setImageResource(R.drawable.video_pause);
				if(mGLCloudSurface != null){
					mGLCloudSurface.pauseVideo();
				}
			} else {
				mClickPlaying = true;
				mPause.setImageResource(R.drawable.video_play);
				if(mGLCloudSurface != null){
					mGLCloudSurface.resumeVideo();
				}
			}
		} else if(v.getId() == R.id.close_video){
			hideVideoZone();
		}
	}
	
	@Override
	protected void setCid(String tempCid) {
	}

	@Override
	public void onRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down stamps the update time and reloads page 1; pull-up asks for the next page and
		// appends it.
		if (morevideo_listview.isHeaderShown()) { // 下拉更新
			lastUpdateTime = DateUtil.date2String("MM/dd/yyyy HH:mm");
			morevideo_listview.setLastUpdatedLabel(getString(R.string.cloud_list_update_lablel) + lastUpdateTime);
			reloadList = true;
			curPageNum = 1;
			getVideoList(curPageNum);
		} else if (morevideo_listview.isFooterShown()) { // 上拉加载更多
			reloadList = false;
			curPageNum++;
			getVideoList(curPageNum);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the adapter's thumbnail bitmaps along with the activity.
		avsvideoListAdapter.recycleBitmaps();
		if(oa!=null && oa.isRunning()){
			oa.cancel();
		}
		if(mHandler!=null){
			// Drops pending posts, such as the delayed startPlay and the loading dismissals, so
			// none of them run after destroy.
			mHandler.removeCallbacksAndMessages(null);
		}
		if(mTask!=null){
			mTask.destoryTask();
			mTask = null;
		}
		if(videoHandler!=null){
			videoHandler.destory();
		}
	}
	
	public boolean isVideoSurfaceShow(){
		return mVideoZone.getVisibility() == View.VISIBLE;
	}
	
	@Override
	public void onBackPressed() {
		// Back first closes the enlarged image, then leaves landscape, and leaves the activity
		// only from portrait.
		if (big_view_zone.getVisibility() == View.VISIBLE) {
			big_view_zone.setVisibility(View.GONE);
		} else {
			int orientation = getResources().getConfiguration().orientation;
			Configuration cf = this.getResources().getConfiguration(); // 获取设置的配置信息
			if (orientation == Configuration.ORIENTATION_LANDSCAPE) {// 为横屏
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				super.onBackPressed();
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Portrait restores the window title and puts a fixed-height zone above the list;
		// landscape goes full screen, with the zone filling the window and the list and close
		// button hidden.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			WindowManager.LayoutParams windowparams = getWindow().getAttributes();
			windowparams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(windowparams);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			try {
				// The title container id is read by reflection from the platform's internal R
				// class; lookup failures are printed, and the rest of the layout change still
				// runs.
				Class<?> c = Class.forName("com.android.internal.R$id");
				Field f = c.getField("title_container");
				f.setAccessible(true);
				int id_icon = f.getInt(null);
				ViewGroup vg = ((ViewGroup) getWindow().findViewById(id_icon));
				vg.setVisibility(View.VISIBLE);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoZone
					.getLayoutParams();
			lp.height = (int) getResources().getDimension(R.dimen.cloud_video_more_playzone_height);
			morevideo_listview.setVisibility(View.VISIBLE);
			mCloseVideoBtn.setVisibility(View.VISIBLE);
		} else {
			WindowManager.LayoutParams windowparams = getWindow().getAttributes();
			windowparams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(windowparams);
			getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			try {
				Class<?> c = Class.forName("com.android.internal.R$id");
				Field f = c.getField("title_container");
				f.setAccessible(true);
				int id_icon = f.getInt(null);
				ViewGroup vg = ((ViewGroup) getWindow().findViewById(id_icon));
				vg.setVisibility(View.GONE);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (NoSuchFieldException e) {
				e.printStackTrace();
			}
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mVideoZone.getLayoutParams();
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			morevideo_listview.setVisibility(View.GONE);
			mCloseVideoBtn.setVisibility(View.GONE);
		}
	}
	

}
