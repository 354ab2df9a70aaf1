/*
 * Shows one camera's cloud recordings for a single day on a scrollable time line and plays the
 * clip under the indicator in a GL video view, after first choosing between the buy, trial and
 * content panels from the camera's charge status. initData reads the cid argument, and in the
 * trial or paid states getCloudVideo asks for the recording days. onCloudFileList then picks the
 * first day with files, and onCloudFileListByDate pages through that day until a null page
 * arrives; it merges back-to-back clips into time line segments and posts message 101 to handler,
 * which sizes the hour bands and fills sv. A scroll stop or a broadcast leads to playTimeLine and
 * then to playOrNot, which picks a clip in filesNew and posts playRunnable to open it. The
 * player's position reports then move the time line one second per tick, and these steps share
 * mutable fields such as files, filesNew, playIndex, stopTime, timeStamp and the play flags, so
 * their order matters.
 */
package com.torralia.viewer.cloud;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.taltavik.rvs.internal.ChargeInfo;
import com.taltavik.rvs.viewer.Combo;
import com.taltavik.rvs.viewer.Media;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.CloudFileInfo;
import com.taltavik.rvs.viewer.bean.CloudFileInfoList;
import com.taltavik.rvs.viewer.callback.CloudFileListCallback;
import com.taltavik.rvs.viewer.callback.CloudFilePerdayCallback;
import com.taltavik.rvs.viewer.constant.CloudFileStatus;
import com.taltavik.rvs.viewer.constant.RvsError;
import com.taltavik.rvs.viewer.constant.RvsRecordType;
import com.taltavik.rvs.viewer.constant.RvsTaskId;
import com.taltavik.rvs.viewer.ui.AbstractMediaView;
import com.taltavik.rvs.viewer.ui.BaseGLVideoView;
import com.torralia.viewer.MainActivity;
import com.torralia.viewer.MyViewerHelper;
import com.torralia.viewer.R;
import com.torralia.viewer.cameralist.BaseMainFragment;
import com.torralia.viewer.cloud.bean.AlarmVideo;
import com.torralia.viewer.cloud.bean.AvsCloudInfo;
import com.torralia.viewer.cloud.bean.CloudAvsBean;
import com.torralia.viewer.cloud.bean.CloudAvsVideoBean;
import com.torralia.viewer.cloud.bean.QueryOneDayVideoParam;
import com.torralia.viewer.cloud.cache.CloudVideoListCache;
import com.torralia.viewer.cloud.card.CardMainActivity;
import com.torralia.viewer.cloud.ctrl.CloudHandler;
import com.torralia.viewer.cloud.ctrl.CloudVideoHandler;
import com.torralia.viewer.db.AlbumDbHelper;
import com.torralia.viewer.db.CameraInfo;
import com.torralia.viewer.login.UserInfo;
import com.torralia.viewer.sdkhelp.PointHandler;
import com.torralia.viewer.utils.CommUtil;
import com.torralia.viewer.utils.Constants;
import com.torralia.viewer.utils.DateUtil;
import com.torralia.viewer.utils.FileUtils;
import com.torralia.viewer.utils.PrefUtils;
import com.torralia.viewer.utils.ZYDateUtils;
import com.torralia.viewer.video.CalendarView;
import com.torralia.viewer.video.GLCloudVideoViewEx;
import com.torralia.viewer.video.jsonBean.FileList;
import com.torralia.viewer.video.timelinerecord.TimeLineBean;
import com.torralia.viewer.video.timelinerecord.TimeLineUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Receives callbacks from several sources: pull-to-refresh and item taps for the device menu,
 * calendar day picks, seek bar drags, view clicks, and the media SDK's cloud file list replies
 * registered in setListener. All of them read and write the same fields; OnItemClick and the
 * scroll listener show the resets that are done before another clip is started.
 */
public class CloudTimeLineFragment extends BaseMainFragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener<ListView>, AdapterView.OnItemClickListener, CloudFileListCallback,
        CalendarView.OnItemClickListener, CloudFilePerdayCallback, SeekBar.OnSeekBarChangeListener {

    /**
     * Preference key. It is set to true when mPointCallbackHandler receives message 1, and once it
     * is true getTaskPoint no longer asks for the thirty-day task point.
     */
    private static final String GET_POINT_7 = "avs_getpoint";
    /**
     * Set true when the fragment is rebuilt from saved state, and cleared again by onShowFragment.
     */
    boolean isaction = false;
    private View mMain;
    private View mView;

    /**
     * 开通云服务按钮
     */
    private View cloud_pay;
    /**
     * 试用云服提示
     */
    private View tips_zone;
    private TextView tips_txt;
    /**
     * 试用云服务按钮
     */
    private View cloud_try;
    private View mShowBuyView;
    private View mContainerView;

    private ProgressBar mLoading;

    private TextView avs_name;
    private LinearLayout avs_list_layout;
    private LinearLayout avs_list_layout_bg;
    private ListView mAvsListView;
    private PullToRefreshListView mCloudListView;
    private Animation silde_up_in;
    private Animation silde_up_out;
    private int avs_listView_height;

    private CloudAvsBean currentShowAvs;

    private AvsListAdapter mAvsListAdapter;
    private AvsVideoListAdapter mVideoListAdapter;

    private Bundle mBundlerData;
    private String mCid;
    private CameraInfo mCameraInfo;
    private UserInfo mUserInfo;
    private CloudVideoListCache mCloudVideoListCache;
    private CloudVideoHandler videoHandler;

    /**
     * Record type passed to every cloud file request here. It starts as PRERECORD and
     * queryVideoList sets it back to PRERECORD before each list query; mHandler only updates the
     * video list while it still has that value.
     */
    private int currentFileType = RvsRecordType.PRERECORD.intValue();
    /**
     * 最后更新时间
     */
    private Object lastUpdateTime;
    private View spaceView;
    private TextView calendar_year_text;


    /**
     * Millisecond time stamp behind the clock text during playback. playOrNot sets it to the
     * chosen start point, and handler messages 100 and 200 each add 1000 per played second.
     */
    private long oneMinuteMillion;

    /**
     * 60 dp converted to pixels. onScrollStop subtracts it from the band positions in map to
     * decide when the indicator sits before 00:00:00 or past 24:00:00.
     */
    private int indicateLine;
    private ImageView calendar_arrow_left;
    private HandlerThread mHandlerThread;
    private ExtractHandler mExtractHandler;

    /**
     * Handles both actions registered in registerReceiver. A cloud status change re-runs initData.
     * A play request jumps playback to the currenttime extra, which playOrNot later splits on the
     * space and the colons, so it must be a date followed by HH:mm:ss.
     */
    private final BroadcastReceiver broadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction(); // 获得action


            if (action.equals("UPDATE_CID_CLOUD_STATUS")) {
                initData();
            }
            if (action.equals("PlayCloudVideo")){
                String playTime = intent.getStringExtra("currenttime");
                playTimeLine(playTime);
            }
        }
    };
    /**
     * Clock part of the time at which the time line was first set up; OnItemClick pairs it with
     * the picked day to rebuild timeToday.
     */
    private String currentTodayTime;
    /**
     * True while no clip has been chosen for stopTime. playTimeLine sets it and playOrNot clears
     * it only when it finds a clip, so a value still true after playOrNot means the stop icon is
     * shown instead of a clip being played.
     */
    private boolean isShowIcon;
    /**
     * Decides whether setVideoControllState shows the loading spinner for a new player;
     * playTimeLine sets it back to true before each clip.
     */
    private boolean isShowPbIcon = true;
    /**
     * Tracks whether the clip is meant to be running. The pause button, the play icon, linkSucces
     * and the end-of-clip check change it, and the scroll listener stops the player only while it
     * is true.
     */
    private boolean isPlaying;
    /**
     * Set true by linkSucces and not reset anywhere here; it gates the capture button, so a
     * capture is only tried after a player has linked once.
     */
    private boolean isShowCapture;
    /**
     * Mirrors the voice button. setVideoControllState sets it to true, and each voice click calls
     * soundOff or soundOn to match and then flips it.
     */
    private boolean isPlayVoice;
    /**
     * Set once the user picks a day in the calendar. From then on, onCloudFileListByDate pages
     * through currentDate instead of aucDay.
     */
    private boolean isClick;
    /**
     * Set by playAgain so that linkSucces leaves the replayed clip paused with the play icon
     * showing; it is cleared by a scroll or by a calendar pick.
     */
    private boolean isPlayAgain;
    /**
     * Set by playNext so that playTimeLine calls playOrNot at once instead of after the one-second
     * delay. linkSucces, scrolling and a calendar pick clear it.
     */
    private boolean isPlayNext;
    /**
     * Chosen by playOrNot. It is true only when the stop time falls inside the clip whose eid
     * matches lastEid; linkSucces then resumes with sound, and otherwise the view opens paused.
     */
    private boolean isAutoPlay;
    private boolean getAlarmFinish;
    /**
     * onCloudFileListByDate sets this to false for each reply and to true after the last page,
     * then sends it in message 101, where getAlarmFinish copies it before the time line is built.
     */
    private boolean getAllAlarmVideo;
    /**
     * Day being shown, in yyyy-MM-dd form, set by the paging reply and by OnItemClick. Message 101
     * joins it with the clock part of timeToday before handing the result to sv.
     */
    private String todayDate;
    /**
     * Display width in pixels, read once in initFragment. The video areas are sized width by
     * width*9/16, so a width of 1080 gives a height of 607 after integer division.
     */
    private int width;
    /**
     * Month last shown by the calendar arrows. Once it is set, popUpCalendarView no longer resets
     * the header to the current month.
     */
    private Calendar date_click;
    /**
     * Storage days copied from dayInfo[1]; getCloudVideo uses it to compute finishDay.
     */
    private int daySeeCount;


    /**
     * Receives PointHandler results. Message 1 stores true under GET_POINT_7; the total-point
     * message is accepted but nothing is done with it.
     */
    private Handler mPointCallbackHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                PrefUtils.putBoolean(getActivity(), GET_POINT_7, true);
            } else if (msg.what == PointHandler.MSG_GET_TOTAL_POINT) {
            }

        }
    };

    PointHandler mPointHandler;


    /**
     * Main handler for the device list. CloudVideoHandler is given this handler in onCreate, and
     * its MSG_QUERY_CLOUD_FILES_ALARM replies arrive here with arg1 as the camera cid, arg2 as the
     * result code and obj as the list. The handler also runs Runnables posted by the trial thread,
     * the seek bar, the empty-device refresh and the player position listener.
     */
    private Handler mHandler = new Handler() {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void handleMessage(Message msg) {
            int what = msg.what;
            int cid = msg.arg1;
            int resultCode = msg.arg2;
            List<CloudAvsVideoBean> list;

            switch (what) {

                case Constants.MSG_QUERY_CLOUD_FILES_ALARM:
                    list = (List<CloudAvsVideoBean>) msg.obj;
                    // Replies for any camera other than currentShowAvs are dropped, but the pull
                    // indicator below is still completed.
                    if (cid == Integer.parseInt(currentShowAvs.getCid())) {
                        if (resultCode == RvsError.SUCESS.intValue()) {
                            if (currentFileType == RvsRecordType.PRERECORD.intValue()) {
                                updateAvsVideoList(list);
                            }
                        } else {
                            // Toasts need a live Activity, so a failure reply that arrives once
                            // the Activity is finishing or destroyed returns here without further
                            // work. Activity.isDestroyed is the API 17 call that the TargetApi
                            // mark covers.
                            if (getActivity().isDestroyed() || getActivity().isFinishing()) {
                                return;
                            }
                            // A server parameter error is shown as a user name or password problem
                            // and empties the list. Any other failure only shows its code; for
                            // example, code 5 appears as (Code=5).
                            if (resultCode == RvsError.CBMD_CLOUD_SERVER_PARM.intValue()) {
                                if (currentFileType == RvsRecordType.PRERECORD.intValue()) {
                                    Toast.makeText(getActivity(),
                                            R.string.cloud_videolist_request_user_pwd_error_tips,
                                            Toast.LENGTH_SHORT).show();
                                    updateAvsVideoList(null);
                                }
                            } else {
                                Toast.makeText(
                                        getActivity(),
                                        getString(R.string.warnning_request_failed) + "(Code="
                                                + resultCode + ")", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    // Reached on every path except the early return for a gone Activity, so the
                    // pull spinner stops even for another camera's reply or a failure.
                    mCloudListView.onRefreshComplete();
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);

        }
    };
    private String TAG = CloudTimeLineFragment.class.getSimpleName();
    private RelativeLayout relativeLayout;
    private ImageView calendar_arrow_right;
    private LinearLayout calendar_close_btn;
    private LinearLayout calendar_all_time_btn;
    private String finishDay;

    /**
     * Carries playOrNotRunnable, playRunnable and the control-hiding runnable, so that pending
     * posts can be cancelled with removeCallbacks when the user scrolls, picks a day or leaves.
     */
    private Handler playOrNotHandle = new Handler();
    private TextView play_time;
    private TextView total_time;
    private SeekBar video_seek;
    private String playTime;
    private String stopTime;
    private int videoDuration;
    private RelativeLayout load_relayout;
    private String createtime;
    private int recordType;
    private ImageView pause;
    private ImageView full_screen;
    private String eid;
    private ImageView timeline_voice;
    private ImageView timeline_capture;
    private ProgressBar pb_icon;
    private RelativeLayout relayout_play_control;
    private RelativeLayout relayout_camera_bg;
    private ImageView iv_alarmicon;
    private String playTimeNext;
    private int recordTypeNext;
    private int videoDurationNext;
    private String createTimeNext;
    private String eidNext;
    private String lastEid;
    private String nameNext;
    private long startStamp;
    private long startStampNext;
    private RelativeLayout rl_timeline_container;
    private RelativeLayout rl_icon;
    private TextView tv_icontip;
    private String playAaginTime;
    private RelativeLayout rl_active_service;
    private RelativeLayout rl_pause;
    private RelativeLayout rl_full_screen;
    private RelativeLayout rl_timeline_voice;
    private RelativeLayout rl_timeline_capture;
    private RelativeLayout rl_playnext;
    private ImageView iv_play_icon;
    private RelativeLayout rl_play_again;
    private ImageView iv_play_end;
    private TextView tv_currenttime;
    private TextView tv_currentdate;
    private LinearLayout camera_title;
    private int versionNext;
    private String timeToday;
    private String[] date;
    private String currentDate;
    private TextView calendar_month_text;
    private List<CloudFileInfoList> cloudFileInfoLists;
    private Combo combo;
    private Media media;
    /**
     * Request id of the overall file list query sent by getCloudVideo; onCloudFileList ignores
     * replies that carry any other id.
     */
    private long queryReqAllReq;
    /**
     * Length in seconds of the clip being played. The end check compares the played milliseconds
     * against toatalDuration*1000 - 1000.
     */
    private int toatalDuration;
    private String[] month_name;
    private ViewGroup.MarginLayoutParams camera_bg_params;
    private Animation animation_alpha_in;
    /**
     * Id of the newest single-day page request. Each page reply replaces it with the id of the
     * next request, and replies with older ids, such as pages of a day left through the calendar,
     * are dropped.
     */
    private long queryOneDayReq;
    private RelativeLayout surfaceViewLayout;
    private int version;
    private ProgressDialog dialog;
    /**
     * Every clip of the day, gathered across pages. After the last page it is reversed, and
     * segments, hour bands and the filesNew filter are then built from it.
     */
    private List<AlarmVideo> files;
    private List<AlarmVideo> files1;
    private TextView tv_alarmcount;
    private FileList alarmList;
    private long timeStamp;
    /**
     * Offset in milliseconds into the clip where playback starts. It is added to the player's
     * progress to get the position within the clip, and to the seek bar value when seeking.
     */
    private long progressDuration;
    private LinearLayout ll_indicate;
    private CloudTimeLineView sv;
    private GLCloudVideoViewEx mGLCloudSurface;
    private long queryRcdFilCmd;
    private String name;
    private String aucDay;
    private String videoPlayStartTime;
    private int progressTime;
    private LinearLayout ll_detail_container;
    private LinearLayout back_linlayout;
    private float stopPostion;
    private View line;
    private View line1;
    /**
     * Next page number for the by-date query. It is reset to 1 for each new day and increased
     * after each non-empty page.
     */
    private int pageIndex;
    /**
     * Filled by combo.getCloudStorageDays. Only element 1 is read: the day count behind finishDay
     * and the out-of-range toast.
     */
    private int[] dayInfo = new int[2];


    /**
     * Keeps the screen on and sets a translucent window format. CloudVideoHandler is given
     * mHandler, which handles its replies, and currentShowAvs is restored after a rebuild.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getActivity().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        mUserInfo = UserInfo.getUserInfo(getActivity());
        videoHandler = new CloudVideoHandler(mHandler);
        if (savedInstanceState != null) {
            isaction = true;
            currentShowAvs = (CloudAvsBean) savedInstanceState.getSerializable("currentShowAvs");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves currentShowAvs so that onCreate can restore the selected device.
        outState.putSerializable("currentShowAvs", currentShowAvs);
    }

    /**
     * The order matters. initFragment sets width, media, combo and dialog before initView sizes
     * views with width and before initData may call getCloudVideo, which uses media, combo and
     * dialog. setListener runs only afterwards, so the cloud file callback is registered after the
     * first request may already have been sent.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        initFragment();
        initAnim();
        initView();

        initData();

        setListener();
        getTaskPoint();

        registerReceiver();


        super.onViewCreated(view, savedInstanceState);
    }

    private void initFragment() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();
        media = Viewer.getViewer().getMedia();


        combo = Viewer.getViewer().getCombo();


        dialog = new ProgressDialog(getActivity());
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getResources().getString(R.string.loading_label));

        // stopTime starts at the current time, so a play started before any scroll has a target
        // time.
        stopTime = TimeLineUtil.stampToDate(System.currentTimeMillis());
    }

    /**
     * Creates a PointHandler that reports to mPointCallbackHandler and asks for the total point.
     * It asks for the thirty-day task point only while the preference under GET_POINT_7 is not
     * set.
     */
    private void getTaskPoint() {

        mPointHandler = new PointHandler(mPointCallbackHandler, "CloudListFragment");

        mPointHandler.getTotalPoint();

        if (mPointHandler == null) {
            mPointHandler = new PointHandler(mPointCallbackHandler, "CloudListFragment");
        }
        if (!PrefUtils.getBoolean(getActivity(), GET_POINT_7)) {
            mPointHandler.getTaskPoint(RvsTaskId.TASKID_THIRTY_DAYS);
        }

    }

    /**
     * Undoes what onViewCreated set up: cancels pending play posts, stops and removes the video
     * view through relaseUi, drops queued handler messages, detaches the point handler and the
     * receiver, and destroys the list video handler.
     */
    @Override
    public void onDestroyView() {
        playOrNotHandle.removeCallbacks(playRunnable);
        playOrNotHandle.removeCallbacks(playOrNotRunnable);
        relayout_play_control.setVisibility(View.GONE);
        relaseUi();
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
        if (mPointCallbackHandler != null)
            mPointCallbackHandler.removeCallbacksAndMessages(null);

        if (mPointHandler != null)
            mPointHandler.removeCallBack();

        // A single unregister call removes the receiver for both filters added in
        // registerReceiver.
        getActivity().unregisterReceiver(broadReceiver);


        if (videoHandler != null) {
            videoHandler.destory();
        }
        System.gc();
        super.onDestroyView();
    }


    /**
     * Registers the same receiver twice, once per action. The status filter gets priority 1000,
     * which affects delivery order only for ordered broadcasts.
     */
    private void registerReceiver() {

        IntentFilter filter = new IntentFilter();
        filter.addAction("UPDATE_CID_CLOUD_STATUS");
        filter.setPriority(1000);
        getActivity().registerReceiver(broadReceiver, filter);


        IntentFilter filterPlay = new IntentFilter();
        filterPlay.addAction("PlayCloudVideo");

        getActivity().registerReceiver(broadReceiver, filterPlay);
    }

    /**
     * Looks up the buy and trial views and builds the three sub-areas. The click handlers set here
     * each check the camera's online state before opening the card screen or redeeming a trial.
     */
    private void initView() {
        mCloudVideoListCache = CloudVideoListCache.getInstance(getActivity());

        mMain = mView.findViewById(R.id.main);
        mShowBuyView = mView.findViewById(R.id.show_buy_view);
        mContainerView = mView.findViewById(R.id.container_view);
        tips_zone = mView.findViewById(R.id.tips_zone);
        tips_txt = (TextView) mView.findViewById(R.id.tips_txt);

        mLoading = (ProgressBar) mView.findViewById(R.id.loading);

        initTimeLineView();
        initAvsListView();
        initCloudListView();

        spaceView = mView.findViewById(R.id.space);

        cloud_pay = mView.findViewById(R.id.cloud_pay);
        cloud_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The card screen opens only for an online camera; otherwise a toast reports that
                // it is offline.
                if (mCameraInfo != null && mCameraInfo.getIsOnline() == CameraInfo.AvsState.ONLINE) {
                    Intent intent = new Intent().setClass(getActivity(),
                            CardMainActivity.class);
                    intent.putExtra("cid", String.valueOf(mCameraInfo.getCid()));
                    startActivity(intent);
                } else {
                    Toast.makeText(getActivity(), R.string.camera_offline, Toast.LENGTH_SHORT)
                            .show();
                }

            }
        });
        cloud_try = mView.findViewById(R.id.cloud_try);
        cloud_try.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The trial button acts only while the charge status is 0. An online camera
                // redeems; a password error state and any other state only show a toast.
                if (mCameraInfo.getChargeStatus() == 0) {
                    if (mCameraInfo.getIsOnline() == CameraInfo.AvsState.ONLINE) {
                        //开通测试服务

                        showLoading();
                        // CloudHandler.redeem runs on a new thread, and its result is posted back
                        // through mHandler. The Runnable checks that the fragment is still
                        // attached and has a view before touching the UI, then re-runs initData to
                        // show the new charge state.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {

                                final boolean result = CloudHandler.redeem(
                                        Long.parseLong(mCid), 41L);

                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isAdded() || getView() == null) {
                                            return;
                                        }
                                        dismissLoading();
                                        if (result) {
                                            Toast.makeText(
                                                    getActivity(),
                                                    getResources().getString(
                                                            R.string.trial_open_success),
                                                    Toast.LENGTH_SHORT).show();
                                        } else {

                                            Toast.makeText(getActivity(),
                                                    getResources().getString(R.string.trial_open_fail),
                                                    Toast.LENGTH_SHORT).show();
                                        }
                                        initData();
                                    }
                                });
                            }
                        }).start();
                    } else if (mCameraInfo.getIsOnline() == CameraInfo.AvsState.USRNAME_PWD_ERR) {
                        Toast.makeText(getActivity(), R.string.pwd_wrong, Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(getActivity(), R.string.camera_offline, Toast.LENGTH_SHORT)
                                .show();
                    }
                }
            }
        });

        tips_zone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The tip area opens the card screen only in charge states 1 and 2, and only for
                // an online camera.
                if (mCameraInfo.getChargeStatus() == 2
                        || mCameraInfo.getChargeStatus() == 1) {
                    if (mCameraInfo != null
                            && mCameraInfo.getIsOnline() == CameraInfo.AvsState.ONLINE) {
                        Intent intent = new Intent().setClass(getActivity(),
                                CardMainActivity.class);
                        intent.putExtra("cid", String.valueOf(mCameraInfo.getCid()));
                        startActivity(intent);
                    } else {
                        Toast.makeText(getActivity(), R.string.camera_offline, Toast.LENGTH_SHORT)
                                .show();
                    }
                }

            }
        });
    }

    private void initTimeLineView() {
        ll_detail_container = (LinearLayout) mView.findViewById(R.id.ll_detail_container);
        rl_timeline_container = (RelativeLayout) mView.findViewById(R.id.rl_timeline_container);
        ll_indicate = (LinearLayout) mView.findViewById(R.id.ll_indicate);
        line = mView.findViewById(R.id.line);
        tv_currenttime = (TextView) mView.findViewById(R.id.tv_currenttime);
        line1 = mView.findViewById(R.id.line1);
        camera_title = (LinearLayout) mView.findViewById(R.id.camera_title);
        ll_container = (LinearLayout) mView.findViewById(R.id.ll_container);
        sv = (CloudTimeLineView) mView.findViewById(R.id.sv);
        // isTouch starts true so that MyTimeChangeListener reacts to the user's first scroll.
        sv.isTouch = true;
        relativeLayout = (RelativeLayout) mView.findViewById(R.id.relayout_selectTime);
        surfaceViewLayout = (RelativeLayout) mView.findViewById(R.id.glsurfaceviewlayout_cloud);
        load_relayout = (RelativeLayout) mView.findViewById(R.id.load_relayout);
        rl_pause = (RelativeLayout) mView.findViewById(R.id.rl_pause);
        pause = (ImageView) mView.findViewById(R.id.pause);
        rl_full_screen = (RelativeLayout) mView.findViewById(R.id.rl_full_screen);
        full_screen = (ImageView) mView.findViewById(R.id.full_screen);
        rl_timeline_voice = (RelativeLayout) mView.findViewById(R.id.rl_timeline_voice);
        timeline_voice = (ImageView) mView.findViewById(R.id.timeline_voice);
        rl_timeline_capture = (RelativeLayout) mView.findViewById(R.id.rl_timeline_capture);
        timeline_capture = (ImageView) mView.findViewById(R.id.timeline_capture);

        play_time = (TextView) mView.findViewById(R.id.play_time);
        total_time = (TextView) mView.findViewById(R.id.total_time);
        video_time_layout = (LinearLayout) mView.findViewById(R.id.video_time_layout);
        video_seek = (SeekBar) mView.findViewById(R.id.video_seek);
        video_seek_layout = (RelativeLayout) mView.findViewById(R.id.video_seek_layout);
        relayout_play_control = (RelativeLayout) mView.findViewById(R.id.relayout_play_control_cloud);
        relayout_play_control.setVisibility(View.GONE);
        relayout_camera_bg = (RelativeLayout) mView.findViewById(R.id.relayout_camera_bg_cloud);
        iv_alarmicon = (ImageView) mView.findViewById(R.id.iv_alarmicon_cloud);
        // The alarm image, the camera background and the icon area all get width by width*9/16; a
        // width of 720 gives 720 by 405.
        ViewGroup.LayoutParams alarmIconParam = iv_alarmicon.getLayoutParams();
        alarmIconParam.width = width;
        alarmIconParam.height = width * 9 / 16;
        iv_alarmicon.setLayoutParams(alarmIconParam);

        pb_icon = (ProgressBar) mView.findViewById(R.id.pb_icon);
        pb_icon.setVisibility(View.GONE);

        animation_alpha_in = AnimationUtils.loadAnimation(getActivity(), R.anim.alpha_in);
        camera_bg_params = (ViewGroup.MarginLayoutParams) relayout_camera_bg.getLayoutParams();
        camera_bg_params.width = width;
        camera_bg_params.height = width * 9 / 16;
        relayout_camera_bg.setLayoutParams(camera_bg_params);

        tv_alarmcount = (TextView) mView.findViewById(R.id.tv_alarmcount);
        tv_currentdate = (TextView) mView.findViewById(R.id.tv_currentdate);
        rl_icon = (RelativeLayout) mView.findViewById(R.id.rl_icon);
        ViewGroup.LayoutParams rlIconParam = rl_icon.getLayoutParams();
        rlIconParam.width = width;
        rlIconParam.height = width * 9 / 16;
        rl_icon.setLayoutParams(rlIconParam);
        tv_icontip = (TextView) mView.findViewById(R.id.tv_icontip);
        rl_active_service = (RelativeLayout) mView.findViewById(R.id.rl_active_service);
        back_linlayout = (LinearLayout) mView.findViewById(R.id.back_linlayout);
        rl_playnext = (RelativeLayout) mView.findViewById(R.id.rl_playnext);
        iv_play_icon = (ImageView) mView.findViewById(R.id.iv_play_icon);
        rl_play_again = (RelativeLayout) mView.findViewById(R.id.rl_play_again);
        iv_play_end = (ImageView) mView.findViewById(R.id.iv_play_end);

    }

    private void initCloudListView() {
        mCloudListView = (PullToRefreshListView) mView.findViewById(R.id.cloud_list);
        mVideoListAdapter = new AvsVideoListAdapter(getActivity(),
                mCloudListView.getRefreshableView());
        // Pulling down from the top calls onRefresh, which runs queryVideoList.
        mCloudListView.setOnRefreshListener(this);
        mCloudListView.setAdapter(mVideoListAdapter);
        mCloudListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        mCloudListView.setOnRefreshListener(this);
        mCloudListView.setLastUpdatedLabel(getString(R.string.cloud_list_update_lablel)
                + lastUpdateTime);
    }

    private void initAvsListView() {
        avs_name = (TextView) mView.findViewById(R.id.avs_name);

        lastUpdateTime = DateUtil.date2String("MM/dd/yyyy HH:mm");
        // 展开列表
        avs_list_layout = (LinearLayout) mView.findViewById(R.id.avs_list_layout);
        avs_list_layout_bg = (LinearLayout) mView.findViewById(R.id.avs_list_layout_bg);
        avs_list_layout_bg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                avs_list_layout.setVisibility(View.GONE);
                avs_list_layout_bg.setVisibility(View.GONE);
            }
        });
        avs_list_layout.setVisibility(View.GONE);
        mView.findViewById(R.id.more_avs_wrapper).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                showMenuAvsList();
            }
        });
        mAvsListView = (ListView) mView.findViewById(R.id.avs_listView);
        mAvsListView.setOnItemClickListener(this);
        mAvsListAdapter = new AvsListAdapter(getActivity());
        mAvsListView.setAdapter(mAvsListAdapter);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mAvsListView.getLayoutParams();
        // Keeps the layout height from XML so that updateAvsList can restore it after switching
        // short lists to WRAP_CONTENT.
        avs_listView_height = params.height;
    }

    /**
     * Toggles the device menu and its dim background together, sliding the menu in or out.
     */
    private void showMenuAvsList() {
        if (avs_list_layout.getVisibility() == View.VISIBLE) {
            avs_list_layout.startAnimation(silde_up_out);
            avs_list_layout.setVisibility(View.GONE);
            avs_list_layout_bg.setVisibility(View.GONE);
        } else {
            avs_list_layout.startAnimation(silde_up_in);
            avs_list_layout.setVisibility(View.VISIBLE);
            avs_list_layout_bg.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.cloud_list_time_line, container, false);

        return mView;
    }

    private void initAnim() {
        silde_up_in = AnimationUtils.loadAnimation(getActivity(), R.anim.silde_up_in);
        silde_up_out = AnimationUtils.loadAnimation(getActivity(), R.anim.silde_up_out);
    }

    /**
     * Runs only while the fragment is attached. A non-empty list replaces the adapter contents,
     * tags them with the current device's cid, user and password, and stores them in the cache
     * under that cid. A null or empty list deletes the cache entry and passes null to the adapter
     * without clearing it first.
     */
    private void updateAvsVideoList(List<CloudAvsVideoBean> list) {
        if (isAdded()) {
            mCloudListView.onRefreshComplete();
            mCloudListView.setLastUpdatedLabel(getString(R.string.cloud_list_update_lablel)
                    + lastUpdateTime);

            if (list != null && !list.isEmpty()) {
                AvsCloudInfo avs = new AvsCloudInfo(currentShowAvs.getType(), currentShowAvs.getName(),
                        currentShowAvs.getCid(), currentShowAvs.getUserName(), currentShowAvs.getPassword());
                mVideoListAdapter.setAvsCid(currentShowAvs.getCid());
                mVideoListAdapter.setAvsUser(currentShowAvs.getUserName());
                mVideoListAdapter.setAvsPasswd(currentShowAvs.getPassword());
                mVideoListAdapter.clear();
                mVideoListAdapter.setAvsCloudInfo(avs);
                mVideoListAdapter.addData(list);
                mVideoListAdapter.notifyDataSetChanged();
                mCloudVideoListCache.setCache(currentShowAvs.getCid(), list);
            } else {
                mCloudVideoListCache.deleteCache(currentShowAvs.getCid());
                mVideoListAdapter.addData(null);
                mVideoListAdapter.notifyDataSetChanged();
            }
        }

    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        queryVideoList();
    }

    /**
     * Queries the current device's video list through videoHandler, whose reply arrives in
     * mHandler as MSG_QUERY_CLOUD_FILES_ALARM. With no device selected it instead waits one
     * second, ends the pull indicator, and clears the list if there is still no device.
     */
    private void queryVideoList() {
        Log.e(TAG, "queryVideoList");
        if (currentShowAvs != null) {
            QueryOneDayVideoParam param = new QueryOneDayVideoParam();
            param.setCid(currentShowAvs.getCid());
            param.setCurPageNum(5);
            currentFileType = RvsRecordType.PRERECORD.intValue();

            if (currentFileType == RvsRecordType.PRERECORD.intValue()) {
            }
            videoHandler.queryVideos(param, RvsRecordType.valueOfInt(currentFileType));
        } else {
            mHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    mCloudListView.onRefreshComplete();
                    if (currentShowAvs == null) {
                        mVideoListAdapter.clear();
                        mVideoListAdapter.notifyDataSetChanged();
                    }

                }
            }, 1000);

        }


        lastUpdateTime = DateUtil.date2String("MM/dd/yyyy HH:mm");
    }

    /**
     * Reads the cid argument, loads that camera's info and picks the panel from its charge info.
     * Status 0 shows the buy view and status 1 shows the trial tip and loads videos. Status 2
     * loads videos only when the camera is charged with a package id other than 1001, and
     * otherwise shows the buy view. Without charge info but with a camera name, the buy view is
     * shown, and initTimeLineData runs on every path.
     */
    public void initData() {
        mBundlerData = getArguments();
        mCid = mBundlerData.getString("cid");


        mCameraInfo = MyViewerHelper.getInstance(null).getCameraInfo(Long.parseLong(mCid));

        ChargeInfo chargeInfo = mCameraInfo.getChargeInfo();

        if (chargeInfo != null) {
            mMain.setVisibility(View.VISIBLE);
            dismissLoading();
            if (mCameraInfo.getChargeStatus() == 0) {
                tips_zone.setVisibility(View.GONE);
                mShowBuyView.setVisibility(View.VISIBLE);
                mContainerView.setVisibility(View.GONE);
                cloud_pay.setVisibility(View.VISIBLE);
                spaceView.setVisibility(View.VISIBLE);
                cloud_try.setVisibility(View.GONE);
                rl_active_service.setVisibility(View.GONE);
            } else if (mCameraInfo.getChargeStatus() == 1) {//试用
                tips_zone.setVisibility(View.VISIBLE);
                mShowBuyView.setVisibility(View.GONE);
                mContainerView.setVisibility(View.VISIBLE);
                cloud_pay.setVisibility(View.GONE);
                cloud_try.setVisibility(View.GONE);
                rl_active_service.setVisibility(View.GONE);
                // The trial text is filled with the value of chargeInfo.expireDay.
                tips_txt.setText(getString(R.string.charge_try_ing, chargeInfo.expireDay() + ""));

                getCloudVideo();
            } else if (mCameraInfo.getChargeStatus() == 2) {
                //过期了

                if (mCameraInfo.getChargeInfo().isCharged()) {
                    if (mCameraInfo.getChargeInfo().getPackageId() == 1001) {
                        tips_zone.setVisibility(View.GONE);
                        mShowBuyView.setVisibility(View.VISIBLE);
                        mContainerView.setVisibility(View.GONE);
                        cloud_pay.setVisibility(View.VISIBLE);
                        spaceView.setVisibility(View.GONE);
                        cloud_try.setVisibility(View.GONE);
                        rl_active_service.setVisibility(View.GONE);
                    } else {
                        tips_zone.setVisibility(View.VISIBLE);
                        mShowBuyView.setVisibility(View.GONE);
                        mContainerView.setVisibility(View.VISIBLE);
                        cloud_pay.setVisibility(View.GONE);
                        cloud_try.setVisibility(View.GONE);
                        tips_txt.setText(getString(R.string.charge_end_inbuy,
                                chargeInfo.getExpireDate() + ""));
                        rl_active_service.setVisibility(View.GONE);
                        getCloudVideo();
                    }

                } else {
                    tips_zone.setVisibility(View.GONE);
                    mShowBuyView.setVisibility(View.VISIBLE);
                    mContainerView.setVisibility(View.GONE);
                    cloud_pay.setVisibility(View.VISIBLE);
                    spaceView.setVisibility(View.GONE);
                    cloud_try.setVisibility(View.GONE);
                    rl_active_service.setVisibility(View.GONE);
                }
            }
        } else if (mCameraInfo.getChargeInfo() == null && !mCameraInfo.getCameraName().isEmpty()) {
            mMain.setVisibility(View.VISIBLE);
            dismissLoading();
            tips_zone.setVisibility(View.GONE);
            mShowBuyView.setVisibility(View.VISIBLE);
            mContainerView.setVisibility(View.GONE);
            cloud_pay.setVisibility(View.VISIBLE);
            cloud_try.setVisibility(View.GONE);
            rl_active_service.setVisibility(View.GONE);
        } else {
            mMain.setVisibility(View.VISIBLE);
            rl_active_service.setVisibility(View.GONE);
            dismissLoading();

        }
        initTimeLineData();

    }

    private int minScale;
    private int maxScale;

    /**
     * 初始化时间轴数据
     */
    private void initTimeLineData() {
        // Band sizes for the time line, converted by TimeLineUtil.dip2px: minScale for an hour
        // without clips and maxScale for an hour with clips, as getMaxScale assigns them.
        minScale = TimeLineUtil.dip2px(getActivity(), 60);
        maxScale = TimeLineUtil.dip2px(getActivity(), 300);
        indicateLine = TimeLineUtil.dip2px(getActivity(), 60);
        month_name = getResources().getStringArray(R.array.month_array);
        long timeMillis = System.currentTimeMillis();

        // timeToday is split on the space into a date part and a clock part. The date part without
        // dashes (yyyyMMdd) becomes currentDate for day queries, and the clock part is shown in
        // tv_currenttime.
        timeToday = TimeLineUtil.stampToDate(timeMillis);
        // Capture folder under mgis/capture on the SD card, used by capture.
        mCaptureImgPath = FileUtils.mkdirsOnSDCard("mgis/capture").getAbsolutePath();
        date = timeToday.split(" ");
        currentDate = date[0];
        currentTodayTime = date[1];
        tv_currenttime.setText(date[1]);
        currentDate = currentDate.replace("-", "");
    }

    /**
     * 获取云录像初始界面
     */

    private void getCloudVideo() {
        // Starts a fresh load. It shows the dialog, clears the clip lists, segments and hour list,
        // and resets the page to 1 and scalePos to 0. It then sends the overall file list request
        // whose id onCloudFileList matches, and reads the storage day count into dayInfo.
        dialog.show();
        alarmList = new FileList();

        files = new ArrayList<>();
        files1 = new ArrayList<>();
        pageIndex = 1;
        timeLineBeanList.clear();
        list.clear();
        scalePos = 0;
        queryReqAllReq = media.requestCloudRecordFiles(Long.valueOf(mCid), 0, 5, RvsRecordType.valueOfInt(currentFileType), false);

        combo.getCloudStorageDays(Long.parseLong(mCid), dayInfo);


        daySeeCount = dayInfo[1];
        long currentMillion = System.currentTimeMillis();
        // 24L forces long arithmetic, so the day count times milliseconds per day cannot overflow
        // int. Seven days gives 604,800,000 ms before now, and finishDay is the oldest date that
        // OnItemClick accepts.
        long finishStamp = currentMillion - daySeeCount * 24L * 3600L * 1000L;
        finishDay = TimeLineUtil.stampToDate(finishStamp);

        Log.i("DJC","finishDay:"+ finishDay);


    }


    /**
     * Registers this fragment as the media SDK's cloud file list callback. It also attaches the
     * time line scroll listener and every click target that onClick handles.
     */
    private void setListener() {
        media.setCloudFileListCallback(this);
        sv.setOnScrollListener(new MyTimeChangeListener());
        relativeLayout.setOnClickListener(this);
        rl_pause.setOnClickListener(this);
        rl_full_screen.setOnClickListener(this);
        rl_timeline_voice.setOnClickListener(this);
        rl_timeline_capture.setOnClickListener(this);
        video_seek.setOnSeekBarChangeListener(this);
        rl_active_service.setOnClickListener(this);
        back_linlayout.setOnClickListener(this);
        surfaceViewLayout.setOnClickListener(this);
        rl_playnext.setOnClickListener(this);
        iv_play_icon.setOnClickListener(this);
        rl_play_again.setOnClickListener(this);
        iv_play_end.setOnClickListener(this);

    }

    private void showLoading() {
        mLoading.setVisibility(View.VISIBLE);
    }

    private void dismissLoading() {
        mLoading.setVisibility(View.GONE);
    }

    /**
     * Builds a device list holding at most the current camera, and only if that camera has charge
     * info marked as charged. Null cameras and those in the USRNAME_PWD_ERR state are skipped, and
     * the loop stops at the first match.
     */
    public List<CloudAvsBean> queryPaidAvs() {
        Log.e("wanghao", "queryPaidAvs");
        List<CameraInfo> localAvslist = MyViewerHelper.getInstance(null).getAllCameraInfos();
        List<CloudAvsBean> list = new ArrayList<CloudAvsBean>();
        synchronized (localAvslist) {
            if (localAvslist != null) {
                for (CameraInfo info : localAvslist) {
                    if (info == null || info.getIsOnline() == CameraInfo.AvsState.USRNAME_PWD_ERR) {
                        continue;
                    }
                    if (info.getChargeInfo() != null && info.getChargeInfo().isCharged() && info.getCid() == Long.valueOf(mCid)) {
                        CloudAvsBean bean = new CloudAvsBean(info.getServerType(),
                                info.getCameraName(), String.valueOf(info.getCid()), 50, 20);
                        bean.setUserName(info.getCameraUser());
                        bean.setPassword(info.getCameraPwd());
                        list.add(bean);
                        break;
                    }
                }
                return list;
            }

        }
        return null;
    }

    /**
     * Replaces the device menu contents and makes the first entry the current device, or none for
     * an empty list. One to three entries let the list wrap its content, while zero or four or
     * more restore the XML height saved in avs_listView_height. The title falls back to the
     * default device name when the name is missing.
     */
    private void updateAvsList(List<CloudAvsBean> list) {
        if (list != null) {
            mAvsListAdapter.clear();
            mAvsListAdapter.addData(list);
            mAvsListAdapter.notifyDataSetChanged();

            if (!list.isEmpty()) {
                currentShowAvs = list.get(0);
            } else {
                currentShowAvs = null;
            }
            if (list.size() < 4 && list.size() != 0) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mAvsListView.getLayoutParams();
                params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
                mAvsListView.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mAvsListView.getLayoutParams();
                params.height = avs_listView_height;
                mAvsListView.setLayoutParams(params);
            }

            if (list.size() > 1) {

            }

            String avsname;
            if (currentShowAvs == null) {
                avsname = getActivity().getString(R.string.default_new_device_name);
            } else {
                avsname = currentShowAvs.getName();
                if (TextUtils.isEmpty(currentShowAvs.getName())) {
                    avsname = getActivity().getString(R.string.default_new_device_name);
                }
            }

            avs_name.setText(avsname);
            // Puts the video list into its refreshing state for the newly chosen device.
            mCloudListView.setRefreshing(true);
        }
    }

    /**
     * Back first closes an open device menu. Only when the menu is closed does the hosting
     * MainActivity show its exit dialog.
     */
    @Override
    public void onBackPressed() {
        if (avs_list_layout != null && avs_list_layout.getVisibility() == View.VISIBLE) {
            showMenuAvsList();
        } else if (getActivity() != null) {
            ((MainActivity) getActivity()).showExitDlg();
        }

    }

    public void onShowFragment() {

        // Re-reads the charge state and reloads every time the fragment is shown again.
        initData();
        isaction = false;
    }

    /**
     * Starts a HandlerThread on first use or after the old one has ended, then sends the flag as a
     * message to ExtractHandler on that thread's looper.
     */
    public void extract(int flag) {
        if (mHandlerThread == null || mHandlerThread.isAlive() != true) {
            Log.i(TAG, "extract start");
            mHandlerThread = new HandlerThread(TAG);
            mHandlerThread.start();
            mExtractHandler = new ExtractHandler(mHandlerThread.getLooper());
        }

        Message msg = mExtractHandler.obtainMessage(flag);
        mExtractHandler.sendMessage(msg);
    }

    /**
     * Quits the looper; once the thread has ended, the next extract call starts a new one.
     */
    public void destoryHandlerThread() {
        if (mHandlerThread != null && mHandlerThread.isAlive() == true) {
            mHandlerThread.quit();
        }
    }

    private class ExtractHandler extends Handler {
        public ExtractHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }
    }

    /**
     * Switches to the tapped device. It resets the pull indicator, frees the old thumbnails, shows
     * that device's cached list if there is one, and closes the menu.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CloudAvsBean bean = (CloudAvsBean) mAvsListAdapter.getItem(position);
        currentShowAvs = bean;

        mCloudListView.onRefreshComplete();
        mCloudListView.setRefreshing(true);

        mVideoListAdapter.recycleBitmaps();
        mVideoListAdapter.clear();

        if (mCloudVideoListCache.getCache(currentShowAvs.getCid()) != null) {
            AvsCloudInfo avs = new AvsCloudInfo(currentShowAvs.getType(), currentShowAvs.getName(),
                    currentShowAvs.getCid(), currentShowAvs.getUserName(), currentShowAvs.getPassword());
            mVideoListAdapter.setAvsCid(currentShowAvs.getCid());
            mVideoListAdapter.setAvsUser(currentShowAvs.getUserName());
            mVideoListAdapter.setAvsPasswd(currentShowAvs.getPassword());
            mVideoListAdapter.setAvsCloudInfo(avs);
            mVideoListAdapter.addData(mCloudVideoListCache.getCache(currentShowAvs.getCid()));
        }

        avs_name.setText(currentShowAvs.getName());

        mVideoListAdapter.notifyDataSetChanged();
        showMenuAvsList();

    }

    /**
     * Icon area for a time with no clip: the spinner and the alarm image are hidden and the tip
     * text is shown.
     */
    private void showStopDefaultIcon() {
        pb_icon.setVisibility(View.GONE);
        iv_alarmicon.setVisibility(View.GONE);
        rl_icon.setVisibility(View.VISIBLE);
        tv_icontip.setVisibility(View.VISIBLE);
    }

    /**
     * Icon area while scrolling: like the stop variant, but the tip is hidden and the spinner is
     * left as it is.
     */
    private void showDefaultIcon() {
        iv_alarmicon.setVisibility(View.GONE);
        rl_icon.setVisibility(View.VISIBLE);
        tv_icontip.setVisibility(View.GONE);
    }

    /**
     * Plays at a given time; it is reached from a scroll stop, a broadcast, playNext or playAgain.
     * It stops the current player, cancels any pending open, stores the time in stopTime and marks
     * that no clip is chosen yet. playOrNot then runs at once after playNext and one second later
     * otherwise, so a further scroll, which removes playOrNotRunnable, can still cancel it.
     */
    public void playTimeLine(String time) {
        initClick(true);
        pb_icon.setVisibility(View.VISIBLE);
        if (mGLCloudSurface != null) {
            mGLCloudSurface.stopPlayVideo();
        }
        playOrNotHandle.removeCallbacks(playRunnable);
        stopTime = time;

        isShowPbIcon = true;
        stopTime = time;
        isShowIcon = true;

        relayout_camera_bg.setVisibility(View.VISIBLE);
        iv_alarmicon.setVisibility(View.GONE);
        if (isPlayNext == true) {
            playOrNot();
        } else {
            playOrNotHandle.postDelayed(playOrNotRunnable, 1000);

        }

    }

    private Runnable playOrNotRunnable = new Runnable() {
        @Override
        public void run() {
            playOrNot();
        }
    };
    /**
     * Clips of files with a non-zero duration, rebuilt by each playOrNot; playIndex and playNext
     * index into this list.
     */
    private List<AlarmVideo> filesNew = new ArrayList<>();

    /**
     * Finds which clip to play for stopTime. A time after the end of the last clip in filesNew
     * shows the stop icon. Otherwise it walks filesNew in order and stops at the first clip that
     * either starts after the time or contains it. It takes eid, durations and offsets from that
     * clip, scrolls sv to the chosen time and records playIndex. If a clip was chosen,
     * playRunnable opens it 1.5 seconds later.
     */
    private void playOrNot() {
        timeStamp = TimeLineUtil.dateToStamp(stopTime);

        if (filesNew != null && filesNew.size() > 0) {
            filesNew.clear();
        }
        // Zero-length clips are left out, so they are never picked or stepped to by playNext.
        for (int i = 0; i < files.size(); i++) {
            AlarmVideo alarmVideo = files.get(i);
            int duration = alarmVideo.getDuration();
            if (duration != 0) {
                filesNew.add(alarmVideo);
            }
        }
        if (filesNew.size() > 0) {
            AlarmVideo alarmVideoFirst = filesNew.get(0);
            videoDuration = alarmVideoFirst.getDuration();
            String playTimeFirst = alarmVideoFirst.getCreateTime();
            String createTimeFirst = initCreateTime(playTimeFirst);
            long millionFirst = TimeLineUtil.dateToStamp(createTimeFirst);
            AlarmVideo alarmVideoLast = filesNew.get(filesNew.size() - 1);
            String playTimeLast = alarmVideoLast.getCreateTime();
            String createTimeLast = initCreateTime(playTimeLast);
            int durationLast = alarmVideoLast.getDuration();
            long millionLast = TimeLineUtil.dateToStamp(createTimeLast);


            // Compares against the end of the last clip. If the last clip starts at 23:10:00 and
            // lasts 30 s, any stop time up to 23:10:30 goes on to the search.
            if (timeStamp <= durationLast * 1000 + millionLast) {
                for (int i = 0; i < filesNew.size(); i++) {
                    AlarmVideo alarmVideo = filesNew.get(i);
                    playTime = alarmVideo.getCreateTime();
                    createtime = initCreateTime(playTime);
                    videoDuration = alarmVideo.getDuration();
                    eid = alarmVideo.getEid();
                    recordType = alarmVideo.getRecordType();
                    version = alarmVideo.getVersion();
                    name = alarmVideo.getName();
                    startStamp = TimeLineUtil.dateToStamp(createtime);
                    // The time lies in a gap before this clip, so playback jumps to the clip
                    // start. stopTime, timeStamp and the replay time become the clip start, and
                    // the offset is 0.
                    if (timeStamp < startStamp) {
                        isAutoPlay = false;
                        isShowIcon = false;
                        isPlaying = false; //视频未播放
                        videoPlayStartTime = createtime;
                        stopTime = createtime;
                        timeStamp = startStamp;
                        toatalDuration = videoDuration;
                        progressDuration = 0;
                        playAaginTime = createtime;
                        String[] stopSplit = stopTime.split(" ")[1].split(":");
                        int stopPos = (int) sv.getPostionByTime(Integer.parseInt
                                        (stopSplit[0]),
                                Integer.parseInt(stopSplit[1]),
                                Integer.parseInt(stopSplit[2]));
                        tv_currenttime.setText(stopTime.split(" ")[1]);
                        sv.smoothScrollTo(0, stopPos);
                        sv.isSmoothScroll = true;

                        playIndex = i;
                        break;
                    } else if (timeStamp >= startStamp && timeStamp <= startStamp + videoDuration * 1000) {
                        playAaginTime = createtime;
                        if (eid.equals(lastEid)) {
                            isAutoPlay = true;
                            isShowIcon = false;
                            isPlaying = true; //正在播放
                            videoPlayStartTime = createtime;
                            toatalDuration = videoDuration;
                            progressDuration = timeStamp - startStamp;
                            String[] stopSplit = stopTime.split(" ")[1].split(":");
                            int stopPos = (int) sv.getPostionByTime(Integer.parseInt
                                            (stopSplit[0]),
                                    Integer.parseInt(stopSplit[1]),
                                    Integer.parseInt(stopSplit[2]));
                            tv_currenttime.setText(stopTime.split(" ")[1]);
                            sv.smoothScrollTo(0, stopPos);
                            sv.isSmoothScroll = true;

                        } else {
                            isAutoPlay = false;
                            isShowIcon = false;
                            isPlaying = false; //视频未播放
                            videoPlayStartTime = createtime;
                            stopTime = createtime;
                            timeStamp = startStamp;
                            toatalDuration = videoDuration;
                            progressDuration = 0;
                            String[] stopSplit = stopTime.split(" ")[1].split(":");
                            int stopPos = (int) sv.getPostionByTime(Integer.parseInt
                                            (stopSplit[0]),
                                    Integer.parseInt(stopSplit[1]),
                                    Integer.parseInt(stopSplit[2]));
                            tv_currenttime.setText(stopTime.split(" ")[1]);
                            sv.smoothScrollTo(0, stopPos);
                            sv.isSmoothScroll = true;

                        }
                        playIndex = i;
                        break;
                    }
                }
            } else {
                showStopDefaultIcon();
            }
            // Remembers the chosen clip for the next call's same-clip check.
            lastEid = eid;
            if (isShowIcon) {
                showStopDefaultIcon();
            } else {
                // oneMinuteMillion starts at the chosen time, and the player's ticks then advance
                // it.
                oneMinuteMillion = timeStamp;
                rl_icon.setVisibility(View.GONE);
                isPlaying = true;
                // eid stays null until some clip has been chosen, so nothing is opened before
                // that.
                if (eid != null) {
                    playOrNotHandle.postDelayed(playRunnable, 1500);
                }
            }
        } else {
            showStopDefaultIcon();
        }
    }

    /**
     * Index in filesNew of the clip last chosen by playOrNot, or -1 after a day change; playNext
     * plays the entry after it.
     */
    private int playIndex = -1;

    // yyyyMMddHHmmss -> yyyy-MM-dd HH:mm:ss
    private String initCreateTime(String createtime) {
        // Needs at least 14 characters; a shorter string makes substring throw
        // StringIndexOutOfBoundsException.
        String date = createtime.substring(0, 4);
        String month = createtime.substring(4, 6);
        String day = createtime.substring(6, 8);
        String hour = createtime.substring(8, 10);
        String minute = createtime.substring(10, 12);
        String second = createtime.substring(12, 14);
        String createTimeNow = date + "-" + month + "-" + day + " " + hour + ":" + minute + ":" + second;
        return createTimeNow;
    }


    /**
     * Opens the chosen clip with the fields that playOrNot set. playTime is the raw create time in
     * yyyyMMddHHmmss form.
     */
    private Runnable playRunnable = new Runnable() {
        @Override
        public void run() {
            initTimeVideoView(stopTime, toatalDuration, progressDuration, eid, playTime, recordType, version);
        }
    };

    /**
     * isShowTime gates the position handler. oldProgress keeps the last whole second handled, so
     * the same second does not advance the time line twice.
     */
    private boolean isShowTime = true;
    private int oldProgress = 0;

    /**
     * Stops and detaches the current player and clears mGLCloudSurface, which lets
     * initTimeVideoView build a new view for the next clip.
     */
    private void relaseUi() {
        isPlaying = false;
        if (surfaceViewLayout != null && mGLCloudSurface != null) {
            mGLCloudSurface.stopPlayVideo();
            surfaceViewLayout.removeView(mGLCloudSurface);
            mGLCloudSurface = null;
        }


    }

    /**
     * Builds and opens a new GLCloudVideoViewEx only when no view exists and the fragment has an
     * Activity; while a view is still attached, nothing is opened. The scroll, replay, next and
     * calendar paths call relaseUi first for this reason.
     */
    private void initTimeVideoView(String alarmLine, int allTime, long duration, String eid, String videodata, int recordType, int version) {

        if (mGLCloudSurface == null && getActivity() != null) {
            mGLCloudSurface = new GLCloudVideoViewEx(getActivity());
            setVideoControllState();
            initGLCloudSurfaceCallback();
            surfaceViewLayout.addView(mGLCloudSurface, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            // allTime is in seconds and is multiplied by 1000 for openVideoFile; videodata is the
            // raw create time.
            mGLCloudSurface.openVideoFile(Long.parseLong(mCid), eid, allTime * 1000, videodata, RvsRecordType.valueOfInt(recordType), version);
        }

    }

    //设置回调
    private void initGLCloudSurfaceCallback() {
        // Stretches the video to fill the view and attaches the link and position listeners, both
        // of which move their UI work to the main thread.
        mGLCloudSurface.setVideoRenderType(AbstractMediaView.VideoRenderType.FIT_XY);

        mGLCloudSurface.setOnLinkCameraStatusListener(new BaseGLVideoView.LinkMediaStatusListener() {

            @Override
            public void startToLink() {
            }

            @Override
            public void linkSucces() {
                // On a successful link the controls appear and capture becomes allowed. Auto-play
                // without a replay resumes with sound. Otherwise the clip stays paused with the
                // play icon shown, and sound is turned on for when the user resumes.
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (mGLCloudSurface != null) {
                            pb_icon.setVisibility(View.GONE);
                            relayout_play_control.setVisibility(View.VISIBLE);
                            isShowCapture = true;
                            sv.isSmoothScroll = false;
                            isPlayNext = false;
                            if (mGLCloudSurface != null) {
                                if (isAutoPlay && !isPlayAgain) {
                                    mGLCloudSurface.soundOn();
                                    isPlaying = true;
                                    pause.setImageResource(R.drawable.timeline_pause);
                                    mGLCloudSurface.resumeVideo();
                                } else {
                                    isPlaying = false;
                                    iv_play_icon.setVisibility(View.VISIBLE);
                                    iv_play_icon.setImageResource(R.drawable.list_icon_play);
                                    pause.setImageResource(R.drawable.timeline_play);
                                    mGLCloudSurface.pauseVideo();
                                    mGLCloudSurface.soundOn();

                                }
                            }
                        }
                    }
                });
            }

            @Override
            public void linkFailed(final AbstractMediaView.LinkCameraError msg) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });


        mGLCloudSurface.setVideoPositionListener(new BaseGLVideoView.VideoPositionListener() {

            @Override
            public void onVideoPositionChange(final int progress) {

                // Runs for each position report. Progress within 20 ms of a whole second is
                // snapped to that second, so 4985 and 5012 both become 5000, while 4500 is left
                // alone and does not tick. Each new whole second sends 100, which also scrolls sv,
                // when its second count is a multiple of sv.rateMax, and 200, which only updates
                // the clock, otherwise.
                mHandler.post(new Runnable() {//播放到达某个点时

                    @Override
                    public void run() {
                        if (isShowTime) {
                            int mProgress = progress;
                            if (mProgress > 0) {
                                int mode = mProgress % 1000;
                                if (mode != 0) {
                                    if (mode > 980) {
                                        mProgress = mProgress + (1000 - mode);
                                        mode = mProgress % 1000;
                                    } else if (mode < 20) {
                                        mProgress = mProgress - mode;
                                        mode = mProgress % 1000;
                                    }
                                }
                                if (mode == 0) {
                                    if (oldProgress == mProgress) {
                                        return;
                                    }
                                    oldProgress = mProgress;
                                    if (((mProgress / 1000) % sv.rateMax) == 0) {
                                        handler.sendEmptyMessage(100);
                                    } else {
                                        handler.sendEmptyMessage(200);
                                    }
                                }
                            }


                            // The position within the clip is the start offset plus the player's
                            // progress. With an offset of 20000 and a progress of 39000 in a 60 s
                            // clip, 59000 reaches the 59000 end mark.
                            progressTime = (int) progressDuration + mProgress;
                            Log.i("DJC","progressDuration++++++++++++"+progressDuration);

                            // At the last second the player is paused and the end image and next
                            // button are shown. initClick(false) makes the pause, voice, capture,
                            // full screen, play icon and surface tap unclickable, while the end
                            // image and the next button stay usable.
                            if (progressTime >= toatalDuration * 1000 - 1000) {//判断当前是否已经播放完
                                Log.i("DJC","progressTime++++++++++++"+progressTime);
                                Log.i("DJC","progress++++++++++++"+progress);

                                isPlaying = false;
                                if (mGLCloudSurface != null) {//播放完最后一秒时视频暂停
                                    Log.i("DJC","------------------------");
                                    mGLCloudSurface.pauseVideo();
                                    relayout_camera_bg.setVisibility(View.VISIBLE);
                                    relayout_play_control.setVisibility(View.VISIBLE);
                                    iv_play_end.setVisibility(View.VISIBLE);
                                    initClick(false);

                                }
                                pause.setImageResource(R.drawable.timeline_play);
                                if (progress <= 1000) {
                                    rl_pause.setVisibility(View.VISIBLE);
                                    rl_playnext.setVisibility(View.VISIBLE);
                                } else {
                                    rl_pause.setVisibility(View.VISIBLE);
                                    rl_playnext.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Enables or disables the surface tap and all the playback controls at once. The end of a clip
     * disables them, and a new play, scroll or day pick enables them again.
     */
    private void initClick(boolean isClick) {
        surfaceViewLayout.setEnabled(isClick);
        iv_play_icon.setClickable(isClick);
        rl_pause.setClickable(isClick);
        rl_timeline_voice.setClickable(isClick);
        rl_timeline_capture.setClickable(isClick);
        rl_full_screen.setClickable(isClick);
    }


    /**
     * Shows the spinner if isShowPbIcon is set, resets the voice state to on, and mutes the new
     * view until linkSucces turns sound on.
     */
    private void setVideoControllState() {
        if (isShowPbIcon) {
            pb_icon.setVisibility(View.VISIBLE);
        } else {
            pb_icon.setVisibility(View.GONE);
        }
        isPlayVoice = true;
        timeline_voice.setImageResource(R.drawable.timeline_voice);
        mGLCloudSurface.soundOff();
    }


    /**
     * Two separate if chains. The first handles voice, capture, opening the calendar and the month
     * arrows. The second handles the calendar buttons, full screen, the service entry, back,
     * surface taps and the playback buttons. An id matched in the first chain matches nothing in
     * the second.
     */
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.rl_timeline_voice && mGLCloudSurface != null) {
            if (isPlayVoice) {
                mGLCloudSurface.soundOff();
                timeline_voice.setImageResource(R.drawable.timeline_voice_close);
            } else {
                mGLCloudSurface.soundOn();
                timeline_voice.setImageResource(R.drawable.timeline_voice);
            }
            isPlayVoice = !isPlayVoice;
        } else if (vId == R.id.rl_timeline_capture) {
            if (isShowCapture && mGLCloudSurface != null) {
                capture();
            }

        } else if (vId == R.id.relayout_selectTime) {
            popUpCalendarView();
        } else if (vId == R.id.calendar_arrow_left) {
            date_click = calendar_view.clickLeftMonth();

            calendar_year_text.setText(date_click.get(Calendar.YEAR) + "");
            calendar_month_text.setText(month_name[date_click.get(Calendar.MONTH)] + "");
        } else if (vId == R.id.calendar_arrow_right) {
            date_click = calendar_view.clickRightMonth();

            calendar_year_text.setText(date_click.get(Calendar.YEAR) + "");
            calendar_month_text.setText(month_name[date_click.get(Calendar.MONTH)] + "");
        }

        if (vId == R.id.calendar_close_btn) {
            calendarPopup.dismiss();
        } else if (vId == R.id.calendar_all_time_btn) {
            calendarPopup.dismiss();


        } else if (v.getId() == R.id.rl_full_screen) {
            // orientationStatus 1 is portrait and 2 is landscape; the request forces the other
            // orientation.
            if (orientationStatus == 1) {
                tips_zone.setVisibility(View.GONE);
                orientationStatus = 2;
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (orientationStatus == 2) {
                tips_zone.setVisibility(View.VISIBLE);
                orientationStatus = 1;
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // After two seconds the forced orientation is lifted again if the system auto-rotate
            // setting is on, so turning the device can switch back; with auto-rotate off, the
            // forced orientation stays.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null && Settings.System.getInt(getActivity().getContentResolver(),
                            Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                        getActivity().setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                }
            }, 2000);


        } else if (vId == R.id.rl_active_service) {//激活服务
            Intent intent = new Intent(getActivity(), CloudEventListActivity.class);
            intent.putExtra("cid", mCid);
            startActivity(intent);
        } else if (vId == R.id.back_linlayout) {
            getActivity().finish();
        } else if (v.getId() == R.id.glsurfaceviewlayout_cloud) {
            // In landscape a tap toggles the controls and hides them again after five seconds; in
            // portrait a tap pauses playback and shows the play icon.
            if (orientationStatus == 2) {
                if (relayout_play_control.getVisibility() == View.GONE) {
                    relayout_play_control.setVisibility(View.VISIBLE);
                    playOrNotHandle.postDelayed(runnable, 5000);
                } else {
                    relayout_play_control.setVisibility(View.GONE);
                    playOrNotHandle.removeCallbacks(runnable);
                }
            } else if (orientationStatus == 1) {
                if (mGLCloudSurface != null) {
                    mGLCloudSurface.pauseVideo();
                }
                iv_play_icon.setVisibility(View.VISIBLE);
                pause.setImageResource(R.drawable.timeline_play);

            }
        } else if (vId == R.id.rl_playnext) {
            // The current player is released first so that initTimeVideoView builds a new one for
            // the next clip.
            relaseUi();
            iv_play_end.setVisibility(View.GONE);
            iv_play_icon.setVisibility(View.GONE);
            relayout_play_control.setVisibility(View.GONE);
            playNext();

        } else if (vId == R.id.rl_pause) {
            // Toggles pause. Resuming also schedules the landscape auto-hide of the controls after
            // five seconds.
            if (isPlaying) {
                isPlaying = false;
                pause.setImageResource(R.drawable.timeline_play);
                iv_play_icon.setVisibility(View.VISIBLE);
                if (mGLCloudSurface != null) {
                    mGLCloudSurface.pauseVideo();
                }
            } else {
                isPlaying = true;
                iv_play_icon.setVisibility(View.GONE);
                pause.setImageResource(R.drawable.timeline_pause);
                if (mGLCloudSurface != null) {
                    mGLCloudSurface.resumeVideo();
                }
                new Handler().postDelayed(runnable, 5000);
            }
        } else if (vId == R.id.iv_play_icon) {
            isPlaying = true;
            iv_play_icon.setVisibility(View.GONE);
            pause.setImageResource(R.drawable.timeline_pause);
            if (mGLCloudSurface != null) {
                mGLCloudSurface.resumeVideo();
            }
            new Handler().postDelayed(runnable, 5000);
        } else if (vId == R.id.rl_play_again) {
            iv_play_end.setVisibility(View.GONE);
            playAgain(playAaginTime);
        } else if (vId == R.id.iv_play_end) {
            iv_play_end.setVisibility(View.GONE);
            playAgain(playAaginTime);
        }

    }


    /**
     * Replays from playAaginTime, the clip start that playOrNot stored for the chosen clip.
     * isPlayAgain makes linkSucces keep the clip paused until the user presses play.
     */
    private void playAgain(String time) {
        iv_play_icon.setVisibility(View.GONE);
        isPlayAgain = true;
        relaseUi();


        if (playAaginTime != null) {
            playTimeLine(playAaginTime);
        }
    }

    private Runnable runnable = new Runnable() {//5秒后隐藏上下框
        @Override
        public void run() {
            // Hides the controls with a fade only when they are visible and the screen is still in
            // landscape.
            if (relayout_play_control.getVisibility() == View.VISIBLE && orientationStatus == 2) {
                relayout_play_control.startAnimation(animation_alpha_in);
                relayout_play_control.setVisibility(View.GONE);

            }
        }
    };

    /**
     * Plays the clip after playIndex in filesNew, from its start; at the last index only a toast
     * appears. With playIndex 3 of 5 clips it plays filesNew[4]; after a day change, playIndex -1
     * makes it play the first clip.
     */
    private void playNext() {

        isPlayNext = true;
        if (playIndex == filesNew.size() - 1) {
            Toast.makeText(getActivity(), getActivity().getResources().getString
                    (R.string.no_next_video), Toast.LENGTH_SHORT).show();
        } else {
            AlarmVideo alarmVideo = filesNew.get(playIndex + 1);
            String nextPlayTime = alarmVideo.getCreateTime();
            String nextCreateTime = initCreateTime(nextPlayTime);
            playTimeLine(nextCreateTime);
        }


    }

    /**
     * 1 for portrait and 2 for landscape; set by onConfigurationChanged and by the full-screen
     * button.
     */
    private int orientationStatus = 1;

    /**
     * Reads the new orientation from resources. Portrait leaves full screen and shows the title
     * and the time line with a video area of width by width*9/16. Landscape enters full screen,
     * hides the title and time line, sizes the area to width*16/9 by width (1920 by 1080 for a
     * width of 1080), and hides the controls after five seconds.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT) {
            WindowManager.LayoutParams windowparams = getActivity().getWindow()
                    .getAttributes();
            windowparams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(windowparams);
            getActivity().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            camera_bg_params.width = width;
            camera_bg_params.height = width * 9 / 16;
            relayout_camera_bg.setLayoutParams(camera_bg_params);
            camera_title.setVisibility(View.VISIBLE);
            orientationStatus = 1;
            CommUtil.hideOrShowNavigationBar(getActivity(), false);
            ll_detail_container.setVisibility(View.VISIBLE);
            rl_timeline_container.setVisibility(View.VISIBLE);

        } else if (getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_LANDSCAPE) {
            WindowManager.LayoutParams windowparams = getActivity().getWindow()
                    .getAttributes();
            windowparams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(windowparams);
            getActivity().getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            camera_bg_params.width = width * 16 / 9;
            camera_bg_params.height = width;
            relayout_camera_bg.setLayoutParams(camera_bg_params);
            camera_title.setVisibility(View.GONE);
            orientationStatus = 2;
            relayout_play_control.setVisibility(View.GONE);
            new Handler().postDelayed(runnable, 5000);
            CommUtil.hideOrShowNavigationBar(getActivity(), true);
            ll_detail_container.setVisibility(View.GONE);

            rl_timeline_container.setVisibility(View.GONE);
        }
    }

    /**
     * Capture folder path, set in initTimeLineData.
     */
    private String mCaptureImgPath;

    /**
     * Does nothing without an SD card. The file name comes from ZYDateUtils.getTime. The path is
     * stored in the album database only when takeCapture succeeds.
     */
    private void capture() {
        if (FileUtils.hasSDCard() == false) {
            return;
        }
        String path = (this.mCaptureImgPath + "/" + ZYDateUtils.getTime() + ".jpg");
        if (mGLCloudSurface.takeCapture(path)) {
            AlbumDbHelper.insertPathToDB(getActivity(), path, mCid);
            String toastStr = getResources().getString(
                    R.string.save_pic_success);
            Toast.makeText(getActivity(), toastStr, Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.warnning_save_photo_failed),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCloudFilePerday(long requestId, long streamerCid, int[] dayCounts, int count,
                                  String day,
                                  RvsError error) {

    }

    /**
     * Reply to the overall query sent by getCloudVideo. It takes the day of the first entry that
     * has any files as aucDay and asks for page pageIndex of that day; when there are no entries
     * it only closes the dialog.
     */
    @Override
    public void onCloudFileList(final long requestID, long streamerCID, final CloudFileInfoList[] fileInfo, CloudFileStatus cloudFileStatus, RvsError rvsError) {

        if (queryReqAllReq == requestID) {
            if (fileInfo != null && fileInfo.length > 0) {
                cloudFileInfoLists = Arrays.asList(fileInfo);
                for (int i = 0; i < cloudFileInfoLists.size(); i++) {
                    CloudFileInfoList infoList = cloudFileInfoLists.get(i);
                    int num = infoList.getFileInfoNum();
                    if (num != 0) {
                        aucDay = infoList.getAucDay();
                        break;
                    }
                }
                // aucDay is never cleared in this class, so this toast appears only while no day
                // has ever been found.
                if (aucDay == null) {
                    dialog.dismiss();
                    Toast.makeText(getActivity(), getResources().getString(R.string.no_cloud_video_count), Toast.LENGTH_SHORT).show();
                    return;
                }

                Log.i("DJC", "aucDay:" + aucDay);
                // The text update goes through runOnUiThread, and getCurrentDate turns yyyyMMdd
                // into yyyy/MM/dd.
                getActivity().runOnUiThread(new Runnable() {//初始时间
                    @Override
                    public void run() {
                        tv_currentdate.setText(getCurrentDate(aucDay));
                    }
                });


                queryOneDayReq = media.requestCloudRecordFilesByDate(Long.valueOf(mCid), 0, pageIndex, 60, aucDay, RvsRecordType.valueOfInt(currentFileType), false);
            } else {
                dialog.dismiss();
            }
        }
    }

    /**
     * Needs at least eight characters in yyyyMMdd form.
     */
    public String getCurrentDate(String aucDay) {
        String date = aucDay.substring((0), (4));
        String month = aucDay.substring((4), (6));
        String day = aucDay.substring((6), (8));

        return date + "/" + month + "/" + day;
    }

    /**
     * Same split as getCurrentDate but joined with dashes, the form that todayDate and timeToday
     * use.
     */
    public String initDate(String aucDay) {
        String date = aucDay.substring((0), (4));
        String month = aucDay.substring((4), (6));
        String day = aucDay.substring((6), (8));

        return date + "-" + month + "-" + day;
    }

    /**
     * Pages through one day's clips. A non-empty page is appended to files and files1, and the
     * next page of the same day is requested, using currentDate after a calendar pick and aucDay
     * before one. A null array marks the end: files is reversed, counted and merged into segments,
     * and message 101 is sent to handler. An empty non-null array ends the paging without sending
     * message 101.
     */
    @Override
    public void onCloudFileListByDate(final long requestID, long streamerCID, final CloudFileInfo[] fileInfo, CloudFileStatus cloudFileStatus, RvsError rvsError) {
        getAllAlarmVideo = false;
        // Replies for an older request id, such as pages of a day that was left, are dropped here.
        if (requestID == queryOneDayReq) {

            if (fileInfo != null) {
                if (fileInfo.length > 0) {

                    for (CloudFileInfo file : fileInfo) {
                        AlarmVideo bean = new AlarmVideo(file.getEid(), null, file.getCreateTime(), file.getDuration(), file.getFileSize(), file.getRecordType(), file.getVersion(), streamerCID);
                        files.add(bean);
                        files1.add(bean);
                    }

                    pageIndex++;
                    if (isClick) {
                        queryOneDayReq = media.requestCloudRecordFilesByDate(Long.valueOf(mCid), 0, pageIndex, 60, currentDate, RvsRecordType.valueOfInt(currentFileType), false);
                        todayDate = initDate(currentDate);
                    } else {
                        queryOneDayReq = media.requestCloudRecordFilesByDate(Long.valueOf(mCid), 0, pageIndex, 60, aucDay, RvsRecordType.valueOfInt(currentFileType), false);
                        todayDate = initDate(aucDay);
                    }


                }
            } else {

                int size = files.size();

                if (size > 0) {
                    tv_alarmcount.setText(size + " " + getResources().getString(R.string.alarm_video));
                    // Reversed once, after the last page, before the segments and playOrNot read
                    // the list.
                    Collections.reverse(files);
                } else {
                    tv_alarmcount.setText(0 + " " + getResources().getString(R.string.alarm_video));
                }

                for (int i = 0; i < files.size(); i++) {
                    AlarmVideo alarmVideo = files.get(i);
                    Log.i("DJC", "creatTime:" + alarmVideo.getCreateTime()
                            + "-------duration:" + alarmVideo.getDuration());
                }
                if (files != null && files.size() > 0) {
                    // Adjacent clips are merged when a clip starts exactly where the previous one
                    // ends; any gap, even one millisecond, starts a new segment. For clips at
                    // 10:00:00 of 60 s, 10:01:00 of 30 s and 10:05:00, the first two form 10:00:00
                    // to 10:01:30 and the third becomes its own segment.
                    if (files.size() > 1) {
                        for (int i = 0; i < files.size(); i++) {
                            TimeLineBean bean = new TimeLineBean();
                            AlarmVideo alarmVideo = files.get(i);
                            String createTime = initCreateTime(alarmVideo.getCreateTime());
                            long creatTimeMillion = TimeLineUtil.dateToStamp(createTime);
                            int videoDuration = alarmVideo.getDuration() * 1000;
                            long endMillin = creatTimeMillion + videoDuration;
                            String recordEndTime = TimeLineUtil.stampToDate(endMillin);

                            bean.setStartTime(createTime);

                            if (i == files.size() - 1) {
                                bean.setEndTime(recordEndTime);
                                timeLineBeanList.add(bean);
                                break;
                            }
                            for (int j = i + 1; j < files.size(); j++) {

                                AlarmVideo video = files.get(j);
                                long startMillin1 = TimeLineUtil.dateToStamp(initCreateTime(video.getCreateTime()));
                                if (Math.abs(endMillin - startMillin1) > 0) {
                                    bean.setEndTime(recordEndTime);
                                    timeLineBeanList.add(bean);
                                    // i = j - 1 lets the outer loop's i++ start the next segment
                                    // at clip j.
                                    i = j - 1;
                                    break;
                                } else {
                                    int videoDuration1 = video.getDuration() * 1000;
                                    long endMillin1 = startMillin1 + videoDuration1;
                                    endMillin = endMillin1;
                                    recordEndTime = TimeLineUtil.stampToDate(endMillin1);
                                }
                                if (j == files.size() - 1) {
                                    bean.setEndTime(recordEndTime);
                                    timeLineBeanList.add(bean);
                                    // All remaining clips were merged, so i = j lets the outer
                                    // loop end.
                                    i = j;
                                    break;
                                }
                            }
                        }
                    } else {

                        // A single clip forms one segment; here the duration is multiplied as a
                        // long.
                        String createTime = files.get(0).getCreateTime();
                        Log.i("DJC", "createTime+++++++++++++" + createTime);
                        int duration = files.get(0).getDuration();
                        long creatTimeMillion = TimeLineUtil.dateToStamp(initCreateTime(createTime));
                        String endTime = TimeLineUtil.stampToDate((duration * 1000L) + creatTimeMillion);
                        TimeLineBean bean = new TimeLineBean();
                        bean.setStartTime(initCreateTime(createTime));
                        bean.setEndTime(endTime);
                        timeLineBeanList.add(bean);
                    }
                }
                // Message 101 hands completion to handler, which builds the bands and fills sv.
                getAllAlarmVideo = true;
                Message msg = handler.obtainMessage();
                msg.obj = getAllAlarmVideo;
                msg.what = 101;
                handler.sendMessage(msg);
            }
        }


    }

    /**
     * Collects the distinct hours that have clips, taken from characters 8 to 10 of each create
     * time. It then gives each of 30 band indexes a cumulative end position in map: maxScale if
     * the hour before it has clips, minScale otherwise. If only hour 2 has clips, map[3] is
     * 3*minScale + maxScale. scalePos must start at 0 and list must start empty, which
     * getCloudVideo and OnItemClick ensure.
     */
    private void getMaxScale(List<AlarmVideo> timeLineList) {
        for (int i = 0; i < timeLineList.size(); i++) {
            AlarmVideo alarmVideo = timeLineList.get(i);
            int hour = Integer.parseInt(alarmVideo.getCreateTime().substring(8, 10));
            if (!list.contains(hour)) {
                list.add(hour);
            }
        }

        for (int i = 0; i < 30; i++) {
            if (list.contains(i - 1)) {//30小时

                scalePos = scalePos + maxScale;
                map.put(i, scalePos);
            } else {
                scalePos = scalePos + minScale;
                map.put(i, scalePos);
            }
        }
    }

    /**
     * Band index to cumulative pixel position, read by onScrollStop and passed to sv.
     */
    private Map<Integer, Integer> map = new HashMap<>();
    /**
     * Distinct hours that have clips, filled by getMaxScale.
     */
    private List<Integer> list = new ArrayList<>();
    /**
     * Running sum used while map is filled.
     */
    private int scalePos = 0;

    /**
     * Pauses playback while the user drags the seek bar.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (mGLCloudSurface != null) {
            mGLCloudSurface.pauseVideo();
        }
    }


    @Override
    public void onProgressChanged(SeekBar seek, int progress, boolean b) {

        progressTime = progress;

    }


    /**
     * Seeks to the bar value plus progressDuration, so the bar counts from the clip's start
     * offset; a value of 5000 with an offset of 20000 seeks to 25000. The loading bar shows for
     * one second, and then playback resumes.
     */
    @Override
    public void onStopTrackingTouch(final SeekBar seekBar2) {
        if (mGLCloudSurface != null) {
            int progress = seekBar2.getProgress();
            TimeLineUtil.showLog("progress", progress + "");
            int progressAdd = progress + (int) progressDuration;
            TimeLineUtil.showLog("progressAdd", progressAdd + "");
            mGLCloudSurface.seek(progressAdd);
            showLoading();
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissLoading();
                    if (mGLCloudSurface != null) {
                        mGLCloudSurface.resumeVideo();
                        isShowTime = true;
                    }
                }
            }, 1000);
        }
    }


    /**
     * Builds the calendar popup on first use and wires its buttons to onClick and its day picks to
     * OnItemClick. On API 19 and later with a navigation bar, y lifts the popup above the bar by
     * the bar's height. The header is reset to the current month only until a month arrow has been
     * used.
     */
    private void popUpCalendarView() {
        if (calendarPopup == null) {

            LayoutInflater inflater = LayoutInflater.from(getActivity());
            calendarPopupView = inflater.inflate(
                    R.layout.calendar_layout, null);
            calendarPopup = new PopupWindow(calendarPopupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            calendarPopup.setFocusable(true);
            calendarPopup.setBackgroundDrawable(new BitmapDrawable());

            calendar_month_text = (TextView) calendarPopupView
                    .findViewById(R.id.calendar_month_text);
            calendar_year_text = (TextView) calendarPopupView
                    .findViewById(R.id.calendar_year_text);
            calendar_close_btn = (LinearLayout) calendarPopupView
                    .findViewById(R.id.calendar_close_btn);

            calendar_all_time_btn = (LinearLayout) calendarPopupView
                    .findViewById(R.id.calendar_all_time_btn);

            calendar_arrow_left = (ImageView) calendarPopupView
                    .findViewById(R.id.calendar_arrow_left);
            calendar_arrow_right = (ImageView) calendarPopupView
                    .findViewById(R.id.calendar_arrow_right);

            calendar_view = (CalendarView) calendarPopupView
                    .findViewById(R.id.calendar_view);
            calendar_view.setOnItemClickListener(this);

            calendar_arrow_left.setOnClickListener(this);
            calendar_arrow_right.setOnClickListener(this);
            calendar_close_btn.setOnClickListener(this);
            calendar_all_time_btn.setOnClickListener(this);
            if (android.os.Build.VERSION.SDK_INT >= 19) {
                if (CommUtil.checkDeviceHasNavigationBar(getActivity())) {
                    y = CommUtil.getNavigationBarHeight(getActivity());
                }
            }
        }


        if (date_click == null) {
            Calendar date = Calendar.getInstance();

            calendar_year_text.setText(date.get(Calendar.YEAR) + "");
            calendar_month_text.setText(month_name[date.get(Calendar.MONTH)] + "");
        }
        calendarPopup.showAtLocation(ll_container, Gravity.BOTTOM, 0, y);
    }

    private PopupWindow calendarPopup;
    private LinearLayout ll_container;

    private int y = 0;
    private CalendarView calendar_view;
    private View calendarPopupView;

    /**
     * Handles a picked day. It stops pending plays and the player and resets the play state, and
     * refuses days before the date part of finishDay with a toast naming the storage days.
     * Otherwise it clears clips, segments and bands, shows the dialog and requests page 1 of that
     * day; isClick makes later pages use currentDate as well.
     */
    @Override
    public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {
        try {
            sv.recycleBitmaps();
        } catch (Exception e) {
            e.printStackTrace();
        }
        playOrNotHandle.removeCallbacks(playOrNotRunnable);
        sv.isTouch = true;
        isPlayNext = false;
        isPlayAgain = false;
        initClick(true);
        // Without a day found by onCloudFileList there is nothing to page, so the pick is refused.
        if (aucDay == null) {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_cloud_video_count), Toast.LENGTH_SHORT).show();
            return;
        }
        isClick = true;

        playOrNotHandle.removeCallbacks(playRunnable);
        if (mGLCloudSurface != null) {
            mGLCloudSurface.stopPlayVideo();
        }
        lastEid = null;
        playIndex = -1;
        relayout_play_control.setVisibility(View.GONE);
        pageIndex = 1;
        String dateToStr = DateUtil.dateToStr(downDate);
        Log.i("DJC",dateToStr);
        // Both sides are midnight of their dates, so any time on the finishDay date is accepted;
        // with 7 storage days, the date 7 days ago is the first one allowed.
        long currentMillion = TimeLineUtil.dateToStamp(finishDay.split(" ")[0] + " 0:00:00");
        long clickMillion = TimeLineUtil.dateToStamp(dateToStr + " 0:00:00");
        if (clickMillion < currentMillion) {
            calendarPopup.dismiss();
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.cloud_buy_day) +
                    dayInfo[1] + getActivity().getResources().getString(R.string.cloud_buy_day_tip), Toast.LENGTH_SHORT).show();
        } else {
            sv.removeAllViews();
            files.clear();
            files1.clear();
            filesNew.clear();
            timeLineBeanList.clear();
            if (dialog == null) {
                dialog = new ProgressDialog(getActivity());
                dialog.setCanceledOnTouchOutside(false);
                dialog.setMessage(getResources().getString(R.string.loading_label));
            }
            dialog.show();
            map.clear();
            list.clear();
            scalePos = 0;
            relaseUi();
            tv_currentdate.setText(dateToStr.replace("-", "/"));
            timeToday = dateToStr + " " + currentTodayTime;
            currentDate = dateToStr.replace("-", "");
            todayDate = initDate(currentDate);
            Log.i("DJC","currentDate:"+ currentDate);
            queryOneDayReq = media.requestCloudRecordFilesByDate(Long.valueOf(mCid), 0, pageIndex, 60, currentDate, RvsRecordType.valueOfInt(currentFileType), false);
            Log.i("DJC","queryReqAllReq:"+ queryReqAllReq);
            calendarPopup.dismiss();
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Closes the loading dialog when the fragment stops.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Reacts to time line scrolling: onScroll cancels playback while the finger moves, and
     * onScrollStop starts a new play at the stop time.
     */
    public class MyTimeChangeListener implements CloudTimeLineView.OnScrollListener {
        @Override
        //屏幕正在滑动时回调，获取时间
        public void onScroll(String time, int postion) {

            // Handler message 100 clears isTouch before its own scrollTo, so scrolls made by
            // playback are not treated as user scrolls here.
            if (sv.isTouch) {
                // isSmoothScroll is set while playOrNot animates to a clip; during that animation
                // the spinner and the icon area are left as they are.
                if (!sv.isSmoothScroll) {
                    pb_icon.setVisibility(View.GONE);
                }
                iv_play_end.setVisibility(View.GONE);
                iv_play_icon.setVisibility(View.GONE);
                isPlayNext = false;
                isPlayAgain = false;
                initClick(true);

                playOrNotHandle.removeCallbacks(playOrNotRunnable);
                if (mGLCloudSurface != null) {
                    if (isPlaying) {//视频正在播放时，点击时间轴看其他时间视频
                        mGLCloudSurface.stopPlayVideo();

                        if (!sv.isSmoothScroll) {
                            showDefaultIcon();
                        }
                    } else {//没有视频播放时，可以点击时间轴
                        if (!sv.isSmoothScroll) {
                            showDefaultIcon();
                        }
                    }
                } else {
                    if (!sv.isSmoothScroll) {
                        showDefaultIcon();
                    }
                }
                relayout_play_control.setVisibility(View.GONE);
                String split[] = time.split(" ");
                String moveTime = split[1];
                String latestTime = moveTime.substring(0, 5);
                tv_currenttime.setText(moveTime);


            }
        }

        @Override
        //屏幕滑动停止时回调，获取时间
        public void onScrollStop(String time, int postion) {

            stopPostion = postion;
            stopTime = time;

            String[] split = time.split(" ");
            String s1 = split[0];
            String moveTime = split[1];
            String latestTime = moveTime.substring(0, 5);

            tv_currenttime.setText(moveTime);

            // Positions before the first band end minus indicateLine show 00:00:00, and those past
            // band 24's end minus indicateLine show 24:00:00; the time passed on to playTimeLine
            // is unchanged.
            if (postion <= map.get(0) - indicateLine) {
                tv_currenttime.setText("00:00:00");
            } else if (postion >= map.get(24) - indicateLine) {
                tv_currenttime.setText("24:00:00");
            } else {
                tv_currenttime.setText(moveTime);
            }
            Log.i("DJC", "time:" + time);

            // The old player is released so that the next open builds a new view.
            relaseUi();
            playTimeLine(stopTime);

        }
    }


    /**
     * Handles playback ticks and load completion. 100 advances one second and scrolls sv to it,
     * and 200 advances only the clock text. 101 builds the hour bands, shows the indicator, fills
     * sv with the day's clips and segments, and closes the dialog.
     */
    private Handler handler = new Handler() {//滑动时间轴
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    stopPostion = stopPostion + 1.0F;
                    sv.isTouch = false;
                    oneMinuteMillion = oneMinuteMillion + 1000L;
                    String timeByPosition = TimeLineUtil.stampToDate(oneMinuteMillion);
                    String[] split2 = timeByPosition.split(" ");
                    String[] split1 = split2[1].split(":");
                    int movePos = (int) sv.getPostionByTime(Integer.parseInt(split1[0]), Integer.parseInt(split1[1]),
                            Integer.parseInt(split1[2]));
                    sv.scrollTo(0, movePos);

                    tv_currenttime.setText(timeByPosition.split(" ")[1]);
                    break;
                case 101:
                    boolean isFinish = (boolean) msg.obj;
                    getAlarmFinish = isFinish;
                    if (getAlarmFinish) {
                        getMaxScale(files);
                        ll_indicate.setVisibility(View.VISIBLE);
                        // timeToday keeps its clock part but takes its day from todayDate, the day
                        // that was just paged.
                        timeToday = todayDate + " " + timeToday.split(" ")[1];
                        sv.initData(map, list, timeToday, width, files, timeLineBeanList, mCid, media);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    break;
                case 200:
                    oneMinuteMillion = oneMinuteMillion + 1000L;
                    String showTime = TimeLineUtil.stampToDate(oneMinuteMillion);
                    tv_currenttime.setText(showTime.split(" ")[1]);
                    break;
            }
        }

    };
    /**
     * Merged segments from onCloudFileListByDate, handed to sv by message 101.
     */
    private List<TimeLineBean> timeLineBeanList = new ArrayList<>();
    private RelativeLayout video_seek_layout;
    private LinearLayout video_time_layout;
}
