/*
 * Shows one camera's recorded video for a single day on a scrollable timeline, with a GL player, a
 * list of alarm markers and thumbnails. Loading runs as a chain of SDK replies. SD card info comes
 * first, then the calendar of days that have video, then paged timeline segments. Once the
 * segments are merged, message 102 on the main handler builds the timeline and starts paging alarm
 * files. Scrolling the timeline, a broadcast, or the play-next and replay buttons all end in
 * playTimeLine. After delays, that path opens a player for the chosen segment. The fields
 * stopTime, timeStamp, lastSection, playIndex, progressDuration and toatalDuration carry the
 * chosen segment between these steps.
 */
package com.torralia.viewer.video.timelinerecord;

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
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.taltavik.rvs.viewer.Command;
import com.taltavik.rvs.viewer.Media;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.RecordFileInfo;
import com.taltavik.rvs.viewer.bean.TimelineFile;
import com.taltavik.rvs.viewer.callback.CommandCallback;
import com.taltavik.rvs.viewer.callback.QueryCommandCallback;
import com.taltavik.rvs.viewer.callback.RecordFileDeleteListener;
import com.taltavik.rvs.viewer.callback.RecordFileListCallback;
import com.taltavik.rvs.viewer.callback.TimelineCalendarListener;
import com.taltavik.rvs.viewer.callback.TimelineIconPathListener;
import com.taltavik.rvs.viewer.callback.TimelineRecordFileListener;
import com.taltavik.rvs.viewer.constant.RvsRecordType;
import com.taltavik.rvs.viewer.ui.AbstractMediaView;
import com.taltavik.rvs.viewer.ui.GLTimeLineVideoView;
import com.taltavik.rvs.viewer.ui.MyGLTimeLineVideoView;
import com.torralia.viewer.R;
import com.torralia.viewer.db.AlbumDbHelper;
import com.torralia.viewer.utils.CommUtil;
import com.torralia.viewer.utils.DateUtil;
import com.torralia.viewer.utils.FileUtils;
import com.torralia.viewer.utils.ZYDateUtils;
import com.torralia.viewer.video.BaseActivity;
import com.torralia.viewer.video.CalendarView;
import com.torralia.viewer.video.VideoTabActivity;
import com.torralia.viewer.video.jsonBean.FileList;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Each callback that acts on a reply first compares the reply's request ID with the ID stored when
 * the request was sent, and ignores the reply if they differ. Media callbacks are registered in
 * setListener and command callbacks in initSD.
 */
public class TimeLineRecordActivity extends BaseActivity implements TimelineRecordFileListener, CalendarView.OnItemClickListener, View.OnClickListener, TimelineIconPathListener, QueryCommandCallback, CommandCallback, RecordFileListCallback, RecordFileDeleteListener, SeekBar.OnSeekBarChangeListener, TimelineCalendarListener {

    private String TAG = "TimeLineRecordActivity";
    private View line, line1, calendarPopupView;
    private LinearLayout back_linlayout, calendar_close_btn, calendar_all_time_btn;
    private RelativeLayout relativeLayout, surfaceViewLayout, load_relayout, relayout_camera_bg, rl_event, rl_playnext;
    private LinearLayout ll_container, ll_indicate, ll_detail_container;
    private ImageView full_screen, pause, timeline_voice, timeline_capture, ipc_warn_img, iv_alarmicon, playNext, iv_play_icon, iv_play_end;
    private SeekBar video_seek;
    private TextView tv_currenttime, tv_alarmcount, total_time, play_time, tv_currentdate, tv_cameraname, tv_icontip, calendar_year_text, calendar_month_text;
    private LinearLayout video_time_layout, camera_title;
    private RelativeLayout rl_pause, rl_full_screen, rl_timeline_voice, rl_timeline_capture, video_seek_layout, rl_play_again, rl_tip, relayout_play_control;
    private ProgressBar pb_icon;
    private RelativeLayout rl_timeline_container;
    private ImageView calendar_arrow_left, calendar_arrow_right;
    private ViewGroup.MarginLayoutParams camera_bg_params;
    private Calendar date_click;
    private Media media;
    private GLTimeLineVideoView glSurfaceView;
    private TimeLineView sv;
    /**
     * Holds the ID of the calendar request and then of each timeline-record page request. Both
     * onTimelineCalendarStatus and onResponseStatus match replies against it, so a newer request
     * always replaces the one being waited on.
     */
    private long recordID;
    /**
     * minScale and maxScale are per-hour pixel spans for getMaxScale. indicateLine is a pixel
     * offset used when clamping the time label in onScrollStop. width is the screen width from
     * onCreate, used to size the 16:9 boxes.
     */
    private int minScale, maxScale, indicateLine, width;
    private List<TimeLineBean> timeLineBeanList;
    /**
     * Vertical offset for the calendar popup: the navigation bar height on API 19+ devices that
     * have one, otherwise 0.
     */
    private int y = 0;
    private ProgressDialog dialog;
    private float stopPostion;
    private List<FileList.File> files;
    private FileList alarmList;
    /**
     * getVideoFinish/getAllVideo mark the end of segment loading. isShowCapture is set once a
     * player links. isHasSDCard gates the calendar. isShowTime lets position updates drive the
     * clock, and is false while the seek bar is dragged.
     */
    private boolean getVideoFinish, getAllVideo, isShowTime = true, isAutoPlay, isPlaying, isShowCapture, isHasSDCard, isShowIcon, isPlayVoice;
    /**
     * Request IDs for the icon-path, alarm-file and SD-card requests, each matched in its own
     * callback.
     */
    private long timelineIconPathID, queryRcdFilCmd, requestSDId;
    private CalendarView calendar_view;
    /**
     * orientationStatus is 1 for portrait and 2 for landscape. pageIndex is the alarm-file page
     * counter. iCam is the camera index sent with every media request and is not reassigned in
     * this class.
     */
    private int orientationStatus = 1, pageIndex = 0, iCam = 0;
    private String[] month_name;
    private String timeToday, currentTodayTime, currentDate, todayDate;
    private String mCid;
    private String camerName;
    private Animation animation_alpha_in;
    /**
     * 截屏保存路径
     */
    private String mCaptureImgPath;
    private PopupWindow calendarPopup;
    private Command command;
    /**
     * Auto-hides the playback controls, but only in landscape. It is posted 5 seconds after the
     * controls appear, so a portrait tap never hides them through this path.
     */
    private Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (relayout_play_control.getVisibility() == View.VISIBLE && orientationStatus == 2) {
                relayout_play_control.startAnimation(animation_alpha_in);
                relayout_play_control.setVisibility(View.GONE);
            }
        }
    };
    private List<String> iconFileList = new ArrayList<>();
    /**
     * Day range sent to the SDK, always the current date followed by " 0:00:00" and " 23:59:59".
     */
    private String startTime;
    private String endTime;
    private List<TimelineFile> timeLineList;
    /**
     * Lower bound of the calendar query in initData, so days with video from this point up to the
     * end of today are listed.
     */
    private String defaultStartTime = "2017-01-01 11:11:11";
    private String dateHasVideo;
    /**
     * One-element out parameter for getTimelineIconPath. Its first slot is read right after the
     * call and again when onResponseIconPath reports success.
     */
    private String[] pathArry = new String[1];
    /**
     * Main-thread handler that carries playOrNotRunnable, the delayed player-opening runnable and
     * the landscape auto-hide posted on tap. onDestroy clears all of them.
     */
    private Handler playOrNotHandler = new Handler();
    private Runnable playOrNotRunnable = new Runnable() {

        @Override
        public void run() {
            playOrNot();
        }
    };
    private long startStamp, endStamp;
    private String start, end;
    private String iconpath;
    private long disSeek;
    /**
     * Epoch milliseconds of the time shown in tv_currenttime during playback. playOrNot sets it to
     * timeStamp, and handler messages 100 and 200 advance it by 1000 each second.
     */
    private long oneMinuteMillion;
    private String startNext, endNext;
    private long startStampNext, endStampNext, timeStamp;
    private long videoPlayDateToStamp;
    private String videoPlayStartTime;
    private int lastValue;
    private int oldProgress = 0;
    /**
     * Section of the segment last examined by playOrNot's loop. onStopTrackingTouch passes it when
     * it rebuilds the player.
     */
    private int section;
    private int sectionNext;
    private int totaltime;
    /**
     * toatalDuration is the chosen segment's length in ms. progressDuration is the offset in ms
     * from the segment start at which the player was opened.
     */
    private long toatalDuration;
    private long progressDuration;
    private int progressTime;
    private Intent videoIntent;
    private String stopTime;
    /**
     * Section of the previously chosen segment, or -1 before any. Stopping again inside a segment
     * with the same section resumes at the stop time with autoplay; a different section opens at
     * the segment start, paused.
     */
    private long lastSection = -1;
    private boolean isFinish;
    /**
     * Index in timeLineList of the segment playOrNot chose, or -1 when none is chosen. playNext
     * plays index playIndex + 1, so from -1 it plays the first segment.
     */
    private int playIndex = -1;
    private boolean isPlayAgain;
    /**
     * Start time of the segment playOrNot chose, which the replay buttons pass to playTimeLine.
     */
    private String playAaginTime;
    private int playSection;
    /**
     * Alarm files kept after thinning in onRecordFileList, handed to the timeline to draw as
     * markers.
     */
    List<FileList.File> filesNew = new ArrayList<>();
    /**
     * Maps "date HH:MM:SS" keys parsed from thumbnail file names to their paths. It is filled by
     * getIconTime and searched by getIconPath.
     */
    private Map<String, String> iconTimeMap = new HashMap<>();
    private boolean isShowPbIcon = true;
    /**
     * Runs on the main thread. Messages 100 and 200 come from the player position listener once
     * per whole second. Message 102 comes from onResponseStatus when all segments are merged.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    stopPostion = stopPostion + 1f;
                    // While sv.isTouch is false, MyTimeChangeListener.onScroll ignores scrolls, so
                    // the scroll below is not treated as a user drag.
                    sv.isTouch = false;
                    oneMinuteMillion = oneMinuteMillion + 1000;
                    String timeByPosition = TimeLineUtil.stampToDate(oneMinuteMillion);
                    // stampToDate yields "date time"; the time part is split into hour, minute and
                    // second to find the timeline position.
                    String[] splitArry = timeByPosition.split(" ")[1].split(":");
                    int movePos = (int) sv.getPostionByTime(Integer.parseInt(splitArry[0]), Integer.parseInt(splitArry[1]), Integer.parseInt(splitArry[2]));
                    sv.scrollTo(0, movePos);
                    tv_currenttime.setText(timeByPosition.split(" ")[1]);
                    break;
                case 200:
                    oneMinuteMillion = oneMinuteMillion + 1000;
                    String showTime = TimeLineUtil.stampToDate(oneMinuteMillion);
                    tv_currenttime.setText(showTime.split(" ")[1]);
                    break;
                case 102:
                    // msg.obj carries the Boolean getAllVideo from onResponseStatus.
                    isFinish = (Boolean) msg.obj;
                    getVideoFinish = isFinish;
                    if (getVideoFinish && timeLineList != null) {
                        // The scale map must exist before sv.initData, which receives map and
                        // list.
                        getMaxScale(timeLineList);
                        ll_indicate.setVisibility(View.VISIBLE);
                        sv.initData(map, list, timeToday, width, timeLineList, timeLineBeanList, mCid);
                        // Alarm files are requested only after the timeline is initialized,
                        // because onRecordFileList places markers with sv.getPostionByTime.
                        getAlarmVideo();
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                    break;
            }
        }
    };
    /**
     * map holds cumulative pixel offsets for indices 0 to 29, built by getMaxScale. list holds the
     * start hours that have segments.
     */
    private Map<Integer, Integer> map = new HashMap<>();
    private List<Integer> list = new ArrayList<>();
    /**
     * Running sum used while filling map; OnItemClick resets it to 0 before a new day is built.
     */
    private int scalePos = 0;
    private MyReceiver receiver;


    @Override
    protected void setCid(String cid) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must be called before setContentView, which is why it comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.timeline_activity);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // Screen width in pixels at creation. Later sizing in initView and onConfigurationChanged
        // uses this value, not a fresh measurement.
        width = wm.getDefaultDisplay().getWidth(); //屏幕分辨率宽度
        media = Viewer.getViewer().getMedia();
        mCid = getIntent().getStringExtra("cid");
        camerName = getIntent().getStringExtra("camera_name");
        receiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("StartPlayVideo");
        // The "StartPlayVideo" broadcast carries a "currenttime" extra that MyReceiver passes to
        // playTimeLine. onDestroy unregisters the receiver.
        registerReceiver(receiver, filter);
        timeLineBeanList = new ArrayList<>();
        dialog = new ProgressDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setMessage(getResources().getString(R.string.loading_label));
        initView();
        // setListener runs before initSD so the media callbacks are registered before any reply in
        // the chain can arrive.
        setListener();
        initSD();
        if (CommUtil.getAndroidVersion() < 14) {
            video_seek.setPadding(CommUtil.dip2px(this, 12), 0, CommUtil.dip2px(this, 12), 0);
        }


    }

    /**
     * Starts the loading chain and shows the dialog. The dialog is dismissed when the card reports
     * zero capacity, when the calendar reply fails, or when message 102 finishes the timeline.
     */
    private void initSD() {
        dialog.show();
        command = Viewer.getViewer().getCommand();
        command.setCmdCallback(this);
        command.setQueryCmdCallback(this);
        // The reply arrives in onReqStreamerSDCardInfo, which calls initData only when a card is
        // present.
        requestSDId = command.reqStreamerSDCardInfo(Long.valueOf(mCid));
    }

    @Override
    protected void onStart() {
        super.onStart();

    }


    /**
     * Sets up the seek bar in milliseconds of the segment and creates the player only when none
     * exists, so callers call relaseUi first to reopen. For example, a 300000 ms segment opened at
     * offset 90000 shows progress 90000 of 300000, with labels 00:01:30 and 00:05:00.
     */
    private void initTimeVideoView(String alarmLine, String allTime, long duration, int section, boolean isAutoPlay) {
        int disStart = (int) duration;
        totaltime = Integer.parseInt(allTime);
        video_seek.setProgress(disStart);
        video_seek.setMax(totaltime);
        showTime(disStart, play_time);
        showTime(totaltime, total_time);
        if (glSurfaceView == null) {
            // The player starts muted; the callbacks set in initCallBack decide on link whether it
            // plays and turn sound on.
            glSurfaceView = new MyGLTimeLineVideoView(this);
            setVideoControllState();
            initCallBack();
            ((MyGLTimeLineVideoView) glSurfaceView).openVideoFile(Long.parseLong(mCid), iCam, alarmLine, section, totaltime);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT);
            surfaceViewLayout.addView(glSurfaceView, lp);
            // Taps on the video area go to the glsurfaceviewlayout branch of onClick.
            surfaceViewLayout.setOnClickListener(this);
        }
    }

    /**
     * isPlayVoice is set true while sound is off because linkSucces turns sound on in both of its
     * branches. Once linked, the flag matches, and the first voice tap mutes.
     */
    private void setVideoControllState() {
        isPlayVoice = true;
        timeline_voice.setImageResource(R.drawable.timeline_voice);
        glSurfaceView.soundOff();
    }

    /**
     * Dispatches every registered view by id, including the calendar popup's buttons, which only
     * exist once popUpCalendarView has built the popup.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        int vId = v.getId();
        if (vId == R.id.back_linlayout) {
            finish();

        } else if (vId == R.id.relayout_selectTime) {
            // The calendar is offered only after onReqStreamerSDCardInfo saw a non-zero capacity.
            if (isHasSDCard) {
                popUpCalendarView();
            } else {
                Toast.makeText(this, getResources().getString(R.string.warnning_sd_card_not_found), Toast.LENGTH_SHORT).show();
            }

        } else if (vId == R.id.calendar_close_btn) {
            calendarPopup.dismiss();
        } else if (vId == R.id.calendar_all_time_btn) {
            calendarPopup.dismiss();

        } else if (vId == R.id.calendar_arrow_left) {
            // The calendar returns the newly shown month, and the header is rewritten from it
            // using the month_array names.
            date_click = calendar_view.clickLeftMonth();
            calendar_year_text.setText("" + date_click.get(Calendar.YEAR));
            calendar_month_text.setText("" + month_name[date_click.get(Calendar.MONTH)]);
        } else if (vId == R.id.calendar_arrow_right) {
            date_click = calendar_view.clickRightMonth();
            calendar_year_text.setText("" + date_click.get(Calendar.YEAR));
            calendar_month_text.setText("" + month_name[date_click.get(Calendar.MONTH)]);
        } else if (v.getId() == R.id.glsurfaceviewlayout) {
            // In landscape, a tap toggles the control overlay, with auto-hide after 5 seconds. In
            // portrait, a tap pauses playback and shows the play icon.
            if (orientationStatus == 2) {
                if (relayout_play_control.getVisibility() == View.GONE) {
                    relayout_play_control.setVisibility(View.VISIBLE);
                    playOrNotHandler.postDelayed(runnable, 5000);
                } else {
                    relayout_play_control.setVisibility(View.GONE);
                    playOrNotHandler.removeCallbacks(runnable);
                }
            } else if (orientationStatus == 1) {
                if (glSurfaceView != null) {
                    glSurfaceView.pauseVideo();
                }
                isPlaying = false;
                pause.setImageResource(R.drawable.timeline_play);
                iv_play_icon.setVisibility(View.VISIBLE);
            }

        } else if (v.getId() == R.id.rl_full_screen) {
            if (orientationStatus == 1) {
                orientationStatus = 2;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (orientationStatus == 2) {
                orientationStatus = 1;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            // After 2 seconds, if the system auto-rotate setting is on, the forced orientation is
            // released so the device can rotate freely again. onConfigurationChanged keeps
            // orientationStatus in step.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    int autoRotateOn = Settings.System.getInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
                    // 判断是否开启了自动旋转屏幕
                    if (autoRotateOn == 1) {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                }
            }, 2000);
        } else if (vId == R.id.rl_timeline_voice) {
            // Toggles sound and the icon; isPlayVoice records whether sound is currently on.
            if (isPlayVoice) {
                glSurfaceView.soundOff();
                timeline_voice.setImageResource(R.drawable.timeline_voice_close);
            } else {
                glSurfaceView.soundOn();
                timeline_voice.setImageResource(R.drawable.timeline_voice);
            }
            isPlayVoice = !isPlayVoice;
        } else if (vId == R.id.rl_timeline_capture) {
            // isShowCapture becomes true in linkSucces, so capture only works once a player has
            // linked.
            if (isShowCapture) {
                capture();
            }
        } else if (vId == R.id.rl_event) {
            videoIntent = new Intent(this, VideoTabActivity.class);
            videoIntent.putExtra("cid", mCid);
            videoIntent.putExtra("camera_name", camerName);
            startActivity(videoIntent);
        } else if (vId == R.id.rl_playnext) {
            // Tears down the current player and hides the overlays before playNext opens the next
            // segment.
            relaseUi();
            iv_play_end.setVisibility(View.GONE);
            iv_play_icon.setVisibility(View.GONE);
            relayout_play_control.setVisibility(View.GONE);
            playNext();
        } else if (v.getId() == R.id.rl_pause) {
            // Pause toggles between pausing and resuming the player. On resume, the landscape
            // auto-hide is scheduled.
            if (isPlaying) {
                iv_play_icon.setVisibility(View.VISIBLE);
                isPlaying = false;
                pause.setImageResource(R.drawable.timeline_play);
                iv_play_icon.setImageResource(R.drawable.list_icon_play);
                if (glSurfaceView != null) {
                    glSurfaceView.pauseVideo();
                }
            } else {
                iv_play_icon.setVisibility(View.GONE);
                isPlaying = true;
                pause.setImageResource(R.drawable.timeline_pause);
                if (glSurfaceView != null) {
                    glSurfaceView.resumeVideo();
                }
                new Handler().postDelayed(runnable, 5000);
            }
        } else if (vId == R.id.iv_play_icon) {
            iv_play_icon.setVisibility(View.GONE);
            isPlaying = true;
            pause.setImageResource(R.drawable.timeline_pause);
            if (glSurfaceView != null) {
                glSurfaceView.resumeVideo();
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
     * Replays from playAaginTime, the start of the segment playOrNot last chose. isPlayAgain makes
     * linkSucces open it paused with the play icon shown, rather than autoplaying.
     */
    private void playAgain(String time) {
        iv_play_icon.setVisibility(View.GONE);
        isPlayAgain = true;
        relaseUi();
        if (playAaginTime != null) {
            playTimeLine(playAaginTime);
        }
    }


    private void playNext() {
        // When the current segment is the last one, a toast is shown instead of playing.
        if (playIndex == timeLineList.size() - 1) {
            Toast.makeText(this, getResources().getString(R.string.no_next_video), Toast.LENGTH_SHORT).show();
        } else {
            TimelineFile file = timeLineList.get(playIndex + 1);
            String nextStart = file.getStartTime();
            Log.i("DJC", "nextStart++++++" + nextStart);
            String nextEnd = file.getEndTime();
            int nextSection = file.getSection();
            // Only the next segment's start time is used. Whether it opens playing or paused
            // follows playOrNot's section comparison with lastSection.
            playTimeLine(nextStart);
        }
    }

    /**
     * Writes a JPEG named by ZYDateUtils.getTime() under mCaptureImgPath, which initData sets, and
     * records it in the album database with the camera id.
     */
    private void capture() {
        if (FileUtils.hasSDCard()) {
            String path = mCaptureImgPath + "/" + ZYDateUtils.getTime() + ".jpg";// 保存图片的路径
            if (glSurfaceView != null) {
                if (glSurfaceView.takeCapture(path)) { // 保存图片成功
                    AlbumDbHelper.insertPathToDB(this, path, mCid);
                    String toastStr = getResources().getString(R.string.save_pic_success);
                    showToast(toastStr);
                } else {
                    showToast(R.string.warnning_save_photo_failed);
                }
            }

        }
    }

    /**
     * Binds the views and sizes the thumbnail, tip and camera background boxes to 16:9 of the
     * screen width. For example, width 1080 gives a height of 1080*9/16 = 607 after integer
     * division.
     */
    private void initView() {
        ll_detail_container = (LinearLayout) findViewById(R.id.ll_detail_container);
        rl_timeline_container = (RelativeLayout) findViewById(R.id.rl_timeline_container);
        ll_indicate = (LinearLayout) findViewById(R.id.ll_indicate);
        line = findViewById(R.id.line);
        tv_currenttime = (TextView) findViewById(R.id.tv_currenttime);
        line1 = findViewById(R.id.line1);
        camera_title = (LinearLayout) findViewById(R.id.camera_title);
        back_linlayout = (LinearLayout) findViewById(R.id.back_linlayout);
        ll_container = (LinearLayout) findViewById(R.id.ll_container);
        sv = (TimeLineView) findViewById(R.id.sv);
        // User scrolls are handled from the start because onScroll acts only while isTouch is
        // true.
        sv.isTouch = true;
        relativeLayout = (RelativeLayout) findViewById(R.id.relayout_selectTime);
        surfaceViewLayout = (RelativeLayout) findViewById(R.id.glsurfaceviewlayout);
        load_relayout = (RelativeLayout) findViewById(R.id.load_relayout);
        rl_pause = (RelativeLayout) findViewById(R.id.rl_pause);
        pause = (ImageView) findViewById(R.id.pause);
        rl_full_screen = (RelativeLayout) findViewById(R.id.rl_full_screen);
        full_screen = (ImageView) findViewById(R.id.full_screen);
        rl_timeline_voice = (RelativeLayout) findViewById(R.id.rl_timeline_voice);
        timeline_voice = (ImageView) findViewById(R.id.timeline_voice);
        rl_timeline_capture = (RelativeLayout) findViewById(R.id.rl_timeline_capture);
        timeline_capture = (ImageView) findViewById(R.id.timeline_capture);
        play_time = (TextView) findViewById(R.id.play_time);
        total_time = (TextView) findViewById(R.id.total_time);
        video_time_layout = (LinearLayout) findViewById(R.id.video_time_layout);
        video_seek = (SeekBar) findViewById(R.id.video_seek);
        ipc_warn_img = (ImageView) findViewById(R.id.ipc_warn_img);
        video_seek_layout = (RelativeLayout) findViewById(R.id.video_seek_layout);
        relayout_play_control = (RelativeLayout) findViewById(R.id.relayout_play_control);
        iv_alarmicon = (ImageView) findViewById(R.id.iv_alarmicon);
        ViewGroup.LayoutParams alarmIconParam = iv_alarmicon.getLayoutParams();
        alarmIconParam.width = width;
        alarmIconParam.height = (width * 9) / 16;
        iv_alarmicon.setLayoutParams(alarmIconParam);
        pb_icon = (ProgressBar) findViewById(R.id.pb_icon);
        pb_icon.setVisibility(View.GONE);
        animation_alpha_in = AnimationUtils.loadAnimation(this, R.anim.alpha_in);
        relayout_camera_bg = (RelativeLayout) findViewById(R.id.relayout_camera_bg);
        relayout_camera_bg.setVisibility(View.VISIBLE);
        camera_bg_params = (ViewGroup.MarginLayoutParams) relayout_camera_bg.getLayoutParams();
        camera_bg_params.width = width;
        camera_bg_params.height = width * 9 / 16;
        relayout_camera_bg.setLayoutParams(camera_bg_params);
        tv_alarmcount = (TextView) findViewById(R.id.tv_alarmcount);
        tv_currentdate = (TextView) findViewById(R.id.tv_currentdate);
        tv_cameraname = (TextView) findViewById(R.id.tv_cameraname);
        rl_tip = (RelativeLayout) findViewById(R.id.rl_tip);
        ViewGroup.LayoutParams rlTipParam = rl_tip.getLayoutParams();
        rlTipParam.width = width;
        rlTipParam.height = (width * 9) / 16;
        rl_tip.setLayoutParams(rlTipParam);
        rl_tip.setVisibility(View.VISIBLE);
        tv_icontip = (TextView) findViewById(R.id.tv_icontip);
        tv_icontip.setVisibility(View.GONE);
        rl_event = (RelativeLayout) findViewById(R.id.rl_event);
        playNext = (ImageView) findViewById(R.id.playnext);
        rl_playnext = (RelativeLayout) findViewById(R.id.rl_playnext);
        iv_play_icon = (ImageView) findViewById(R.id.iv_play_icon);
        rl_play_again = (RelativeLayout) findViewById(R.id.rl_play_again);
        iv_play_end = (ImageView) findViewById(R.id.iv_play_end);
        tv_cameraname.setText(camerName);
    }

    /**
     * Runs only after the SD card is confirmed. It sets up the scales, today's date strings and
     * the capture folder, then asks for the calendar of days with video. Its reply sets the day
     * that is actually shown.
     */
    private void initData() {
        minScale = TimeLineUtil.dip2px(this, 60f);//解析：每个小时之间的间隔没有数据是
        maxScale = TimeLineUtil.dip2px(this, 300f);//解析：每个小时之间的间隔有数据是
        indicateLine = TimeLineUtil.dip2px(this, 60f);//解析：没有录像，指示线相对滚动视图中心表示起始时间点的位置的偏移量
        files = new ArrayList<>();
        timeLineList = new ArrayList<>();
        month_name = getResources().getStringArray(R.array.month_array);
        long timeMillis = System.currentTimeMillis();
        timeToday = TimeLineUtil.stampToDate(timeMillis);
        stopTime = timeToday;
        mCaptureImgPath = FileUtils.mkdirsOnSDCard("mgis/capture").getAbsolutePath();
        // stampToDate output is split on the space into date and time parts; the rest of the class
        // relies on this "date time" shape.
        String[] date = timeToday.split(" ");
        currentDate = date[0];
        todayDate = currentDate;
        currentTodayTime = date[1];
        tv_currenttime.setText(date[1]);
        startTime = currentDate + " 0:00:00";
        endTime = currentDate + " 23:59:59";
        // The reply arrives in onTimelineCalendarStatus, matched through recordID.
        recordID = media.getTimelineCalendar(Long.parseLong(mCid), iCam, defaultStartTime, endTime);

    }

    /**
     * Starts alarm-file paging for the current day. pageIndex is 0 after reset here or in
     * OnItemClick, so the first request asks for page 1 with 20 files of the PRERECORD type.
     */
    private void getAlarmVideo() {
        alarmList = new FileList();
        pageIndex = pageIndex + 1;
        queryRcdFilCmd = media.requestStreamerRecordFiles(Long.valueOf(mCid), iCam, pageIndex, 20, startTime, endTime, RvsRecordType.PRERECORD);
    }

    /**
     * Asks for the first page of timeline segments; onResponseStatus requests the following pages
     * itself.
     */
    private void load(long cid, int cameraId, String start, String end, String dateStr) {
        recordID = media.getTimelineRecord(cid, cameraId, start, end);
    }

    /**
     * The folder path may be returned at once in pathArry, or later, in which case
     * onResponseIconPath reads it.
     */
    private void getIcon(long cid, int cameraId, String start, String end, String dateStr) {
        timelineIconPathID = media.getTimelineIconPath(cid, cameraId, dateStr, pathArry);
        if (pathArry[0] != null) {
            readIconPath(pathArry[0]);
        }

    }

    /**
     * Lists the thumbnail folder and indexes each file through getIconTime. A folder that is
     * missing or empty leaves iconTimeMap unchanged.
     */
    private void readIconPath(String iconPathStr) {
        File fold = new File(iconPathStr);
        if (fold != null) {
            File[] files = fold.listFiles();
            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    String filePath = files[i].getPath();
                    Log.i("DJC", "filePath:" + filePath);
                    getIconTime(filePath);
                }
            }
        }
    }


    /**
     * Registers this activity for the media replies and wires the controls. The timeline scroll
     * listener drives playback selection.
     */
    private void setListener() {
        back_linlayout.setOnClickListener(this);
        media.setTimelineRecordFilesCallback(this);
        media.setRecordFilesCallback(this, this);
        media.setTimelineIconPathCallback(this);
        media.setTimelineCalendarCallback(this);
        sv.setOnScrollListener(new TimeLineRecordActivity.MyTimeChangeListener());
        relativeLayout.setOnClickListener(this);
        rl_pause.setOnClickListener(this);
        rl_full_screen.setOnClickListener(this);
        rl_timeline_voice.setOnClickListener(this);
        rl_timeline_capture.setOnClickListener(this);
        video_seek.setOnSeekBarChangeListener(this);
        rl_event.setOnClickListener(this);
        rl_playnext.setOnClickListener(this);
        iv_play_icon.setOnClickListener(this);
        rl_play_again.setOnClickListener(this);
        iv_play_end.setOnClickListener(this);


    }


    /**
     * Switches to the date picked in the calendar. It cancels pending playback, stops the player
     * and clears every per-day list, counter and flag. Then it reloads segments and thumbnails for
     * that day through the same path as the first load, skipping the calendar query.
     */
    @Override
    public void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate) {
        sv.removeAllViews();
        // Without this, a pending playOrNot from the old day could run against the freshly cleared
        // lists.
        playOrNotHandler.removeCallbacks(playOrNotRunnable);
        sv.isSmoothScroll = false;
        initClick(true);
        sv.isTouch = true;
        scalePos = 0;
        pageIndex = 0;
        lastSection = -1;
        playIndex = -1;
        if (glSurfaceView != null) {
            glSurfaceView.stopPlayVideo();
        }
        pb_icon.setVisibility(View.GONE);
        tv_icontip.setVisibility(View.GONE);
        relayout_play_control.setVisibility(View.GONE);
        isPlayAgain = false;
        getVideoFinish = false;
        getAllVideo = false;
        isShowCapture = false;
        tv_alarmcount.setVisibility(View.GONE);
        if (glSurfaceView != null) {
            if (isPlaying) glSurfaceView.stopPlayVideo();
        }
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
        files.clear();
        timeLineList.clear();
        timeLineBeanList.clear();
        list.clear();
        map.clear();
        filesNew.clear();
        relaseUi();
        String dateToStr = DateUtil.dateToStr(downDate);
        // The label shows the picked date with slashes in place of dashes.
        tv_currentdate.setText(dateToStr.replace("-", "/"));
        timeToday = TimeLineUtil.stampToDate(System.currentTimeMillis());
        tv_currenttime.setText(timeToday.split(" ")[1]);
        currentDate = dateToStr;
        startTime = currentDate + " 0:00:00";
        endTime = currentDate + " 23:59:59";
        // Keeps the current clock time but moves it onto the picked date; this string is later
        // passed to sv.initData.
        timeToday = currentDate + " " + timeToday.split(" ")[1];
        load(Long.parseLong(mCid), iCam, startTime, endTime, currentDate);
        getIcon(Long.parseLong(mCid), iCam, startTime, endTime, currentDate);
        calendarPopup.dismiss();
        Log.i("DJC", "dateToStr:" + currentDate);


    }


    @Override
    public void onResponseIconPath(long requestID, boolean status) {
        if (requestID == timelineIconPathID) {
            if (status) {
                readIconPath(pathArry[0]);
            }
        }
    }

    /**
     * Shown while dragging. It loads the thumbnail nearest the scrolled time and keeps the
     * previous image as placeholder until the new one is loaded.
     */
    private void showDefaultIcon(String time) {
        iv_alarmicon.setVisibility(View.VISIBLE);
        if (iconTimeMap.size() > 0) {
            iconpath = getIconPath(time);
            if (iconpath != null) {
                File iconFile = new File(iconpath);
                Glide.with(this)
                        .load(iconFile)
                        .placeholder(iv_alarmicon.getDrawable())
                        .into(iv_alarmicon);
            }
        }
    }

    /**
     * Shows the tip overlay and hides the loading spinner, used when no segment covers or follows
     * the stop time.
     */
    private void showStopDefaultIcon(String time) {
        pb_icon.setVisibility(View.GONE);
        rl_tip.setVisibility(View.VISIBLE);
        tv_icontip.setVisibility(View.VISIBLE);
    }


    /**
     * Entry point for every playback start. The date part is forced to currentDate, so a time from
     * another day keeps only its clock part. The 1 second delay lets onScroll cancel the decision
     * while the user keeps dragging.
     */
    public void playTimeLine(String time) {
        initClick(true);
        pb_icon.setVisibility(View.VISIBLE);
        iv_alarmicon.setVisibility(View.GONE);
        isShowPbIcon = true;
        isShowIcon = true;
        stopTime = time;
        if (!stopTime.split(" ")[0].equals(currentDate)) {
            stopTime = currentDate + " " + stopTime.split(" ")[1];
        }
        playOrNotHandler.postDelayed(playOrNotRunnable, 1000);
    }

    /**
     * Picks what to play at stopTime by walking timeLineList in order. A time before the first
     * segment, or in a gap, jumps to the next segment's start, paused. A time inside a segment
     * resumes there with autoplay only if that segment's section equals lastSection; otherwise it
     * opens at the segment start, paused. A time after the last segment's end shows the tip.
     */
    private void playOrNot() {
        timeStamp = TimeLineUtil.dateToStamp(stopTime);
        if (timeLineList.size() > 0) {
            TimelineFile fileFirst = timeLineList.get(0);
            TimelineFile fileLast = timeLineList.get(timeLineList.size() - 1);
            String startTimeFirst = fileFirst.getStartTime();
            long mstartTimeFirst = TimeLineUtil.dateToStamp(startTimeFirst);
            String endTimeLast = fileLast.getEndTime();
            long mendTimeLast = TimeLineUtil.dateToStamp(endTimeLast);
            // For example, with segments 10:00–10:05 and 10:20–10:30, a stop at 10:10 fails both
            // checks on the first segment and hits timeStamp < startStamp on the second. It then
            // jumps to 10:20, with playIndex 1.
            if (timeStamp <= mendTimeLast) {
                for (int i = 0; i < timeLineList.size(); i++) {
                    TimelineFile timelineFile = timeLineList.get(i);
                    start = timelineFile.getStartTime();
                    end = timelineFile.getEndTime();
                    section = timelineFile.getSection();
                    startStamp = TimeLineUtil.dateToStamp(start);
                    endStamp = TimeLineUtil.dateToStamp(end);
                    if (timeStamp < startStamp) {
                        isAutoPlay = false;
                        isShowIcon = false;
                        isPlaying = false;
                        timeStamp = startStamp;
                        videoPlayStartTime = start;
                        stopTime = start;
                        toatalDuration = endStamp - startStamp;
                        progressDuration = 0;
                        playSection = section;
                        playAaginTime = start;
                        String stopSplit[] = stopTime.split(" ")[1].split(":");
                        int stopPos = (int) sv.getPostionByTime(Integer.parseInt(stopSplit[0]), Integer.parseInt(stopSplit[1]), Integer.parseInt(stopSplit[2]));
                        sv.isSmoothScroll = true;
                        sv.smoothScrollTo(0, stopPos);
                        tv_currenttime.setText(stopTime.split(" ")[1]);
                        playIndex = i;
                        break;
                    } else if (timeStamp >= startStamp && timeStamp <= endStamp) {
                        playAaginTime = start;
                        if (lastSection == section) {
                            isAutoPlay = true;
                            isShowIcon = false;
                            isPlaying = true;
                            videoPlayStartTime = stopTime;
                            toatalDuration = endStamp - startStamp;
                            progressDuration = timeStamp - startStamp;
                            playSection = section;
                            String stopSplit[] = stopTime.split(" ")[1].split(":");
                            int stopPos = (int) sv.getPostionByTime(Integer.parseInt(stopSplit[0]), Integer.parseInt(stopSplit[1]), Integer.parseInt(stopSplit[2]));
                            sv.isSmoothScroll = true;
                            sv.smoothScrollTo(0, stopPos);
                            tv_currenttime.setText(stopTime.split(" ")[1]);
                        } else {
                            isAutoPlay = false;
                            isShowIcon = false;
                            isPlaying = false;
                            timeStamp = startStamp;
                            videoPlayStartTime = start;
                            stopTime = start;
                            toatalDuration = endStamp - startStamp;
                            progressDuration = 0;
                            playSection = section;
                            String stopSplit[] = stopTime.split(" ")[1].split(":");
                            int stopPos = (int) sv.getPostionByTime(Integer.parseInt(stopSplit[0]), Integer.parseInt(stopSplit[1]), Integer.parseInt(stopSplit[2]));
                            sv.isSmoothScroll = true;
                            sv.smoothScrollTo(0, stopPos);
                            tv_currenttime.setText(stopTime.split(" ")[1]);
                        }
                        playIndex = i;
                        break;
                    }
                }
            } else {
                showStopDefaultIcon(stopTime);
            }
            // Recorded even when no segment was chosen, in which case playSection keeps its
            // previous value.
            lastSection = playSection;
            // isShowIcon stays true only when the loop chose no segment; each branch that chooses
            // a segment clears it.
            if (isShowIcon) {
                showStopDefaultIcon(stopTime);
            } else {
                relayout_camera_bg.setVisibility(View.VISIBLE);
                rl_tip.setVisibility(View.GONE);
                // The playback clock starts from the chosen time before the player opens 1.5
                // seconds later.
                oneMinuteMillion = timeStamp;
                playOrNotHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        initTimeVideoView(stopTime, String.valueOf(toatalDuration), progressDuration, playSection, isAutoPlay);
                    }
                }, 1500);
            }

        } else {
            showStopDefaultIcon(stopTime);
        }

    }


    /**
     * Builds the zero-padded key "date HH:MM:00" and looks it up. For example, hour 7, minute 3
     * gives "date 07:03:00".
     */
    private String getPath(String date, int hour, int min) {
        String hourStr, minuteStr, iconTime, iconPath;
        if (hour <= 9) {
            hourStr = "0" + hour;
        } else {
            hourStr = String.valueOf(hour);
        }
        if (min <= 9) {
            minuteStr = "0" + min;
        } else {
            minuteStr = String.valueOf(min);
        }
        iconTime = date + " " + hourStr + ":" + minuteStr + ":00";
        iconPath = iconTimeMap.get(iconTime);
        return iconPath;
    }

    /**
     * Rounds the minute down to a multiple of 3, then tries that slot, the slot 3 minutes earlier,
     * then the slot 3 minutes later. For example, 10:14 tries 10:12, 10:09, then 10:15. Minutes
     * 57–59 try :57, :54, then the next hour's :00. Minutes 0–2 try :00 and then only the previous
     * hour's :57.
     */
    private String getIconPath(String time) {
        String iconPath;
        if (iconTimeMap.size() <= 0) {
            iconPath = null;
        } else {

            String[] split = time.split(" ");
            String splitDate = split[0];
            String[] splitTime = split[1].split(":");
            String splitHour = splitTime[0];
            String splitMinute = splitTime[1];

            int hourInt = Integer.parseInt(splitHour);
            int minuteInt = Integer.parseInt(splitMinute);

            int mode = minuteInt % 3;
            minuteInt = minuteInt - mode;

            iconPath = getPath(splitDate, hourInt, minuteInt);

            if (iconPath == null) {
                if (minuteInt >= 3) {
                    iconPath = getPath(splitDate, hourInt, minuteInt - 3);

                    if (iconPath == null) {
                        if (minuteInt < 57) {
                            iconPath = getPath(splitDate, hourInt, minuteInt + 3);
                        } else {
                            if (hourInt < 23) {
                                iconPath = getPath(splitDate, hourInt + 1, 0);
                            }
                        }
                    }

                } else {
                    if (hourInt > 0) {
                        iconPath = getPath(splitDate, hourInt - 1, 57);
                    }
                }
            }

        }
        return iconPath;
    }

    /**
     * Builds the calendar popup once and reuses it. The background drawable lets the focusable
     * popup be dismissed by an outside touch, and the header shows the current month until the
     * arrows set date_click.
     */
    private void popUpCalendarView() {
        if (calendarPopup == null) {
            LayoutInflater inflater = LayoutInflater.from(this);
            calendarPopupView = inflater.inflate(R.layout.calendar_layout, null);
            calendarPopup = new PopupWindow(calendarPopupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            calendarPopup.setFocusable(true);
            calendarPopup.setBackgroundDrawable(new BitmapDrawable());

            calendar_month_text = (TextView) calendarPopupView.findViewById(R.id.calendar_month_text);
            calendar_year_text = (TextView) calendarPopupView.findViewById(R.id.calendar_year_text);
            calendar_close_btn = (LinearLayout) calendarPopupView.findViewById(R.id.calendar_close_btn);
            calendar_all_time_btn = (LinearLayout) calendarPopupView.findViewById(R.id.calendar_all_time_btn);
            calendar_arrow_left = (ImageView) calendarPopupView.findViewById(R.id.calendar_arrow_left);
            calendar_arrow_right = (ImageView) calendarPopupView.findViewById(R.id.calendar_arrow_right);
            calendar_view = (CalendarView) calendarPopupView.findViewById(R.id.calendar_view);
            calendar_view.setOnItemClickListener(this);
            calendar_arrow_left.setOnClickListener(this);
            calendar_arrow_right.setOnClickListener(this);
            calendar_close_btn.setOnClickListener(this);
            calendar_all_time_btn.setOnClickListener(this);
            // On API 19 and above, the popup is lifted by the navigation bar height so it sits
            // above the bar.
            if (Build.VERSION.SDK_INT >= 19) {
                if (CommUtil.checkDeviceHasNavigationBar(this))
                    y = CommUtil.getNavigationBarHeight(this);
            }
        }
        if (date_click == null) {
            Calendar date = Calendar.getInstance();
            calendar_year_text.setText("" + date.get(Calendar.YEAR));
            calendar_month_text.setText("" + month_name[date.get(Calendar.MONTH)]);
        }
        calendarPopup.showAtLocation(ll_container, Gravity.BOTTOM, 0, y); //设置layout在PopupWindow中显示的位置

    }

    /**
     * 注册视频播放的回调
     **/
    private void initCallBack() {
        // Link results may arrive off the main thread, so both handlers hop to the UI thread. A
        // successful link hides the spinner, shows the controls and enables capture.
        glSurfaceView.setOnLinkCameraStatusListener(new GLTimeLineVideoView.LinkMediaStatusListener() {
            @Override
            public void startToLink() {
            }

            @Override
            public void linkSucces() {
                TimeLineRecordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        pb_icon.setVisibility(View.GONE);
                        relayout_play_control.setVisibility(View.VISIBLE);
                        isShowCapture = true;
                        sv.isSmoothScroll = false;
                        if (glSurfaceView != null) {
                            // Autoplay happens only when playOrNot resumed inside the same section
                            // and this is not a replay. Every other case opens paused with the
                            // play icon, with sound on in both branches.
                            if (isAutoPlay && !isPlayAgain) {
                                glSurfaceView.soundOn();
                                isPlaying = true;
                                pause.setImageResource(R.drawable.timeline_pause);
                                glSurfaceView.resumeVideo();
                            } else {
                                isPlaying = false;
                                iv_play_icon.setVisibility(View.VISIBLE);
                                iv_play_icon.setImageResource(R.drawable.list_icon_play);
                                pause.setImageResource(R.drawable.timeline_play);
                                glSurfaceView.pauseVideo();
                                glSurfaceView.soundOn();
                            }
                        }
                    }
                });
            }

            @Override
            public void linkFailed(final AbstractMediaView.LinkCameraError linkCameraError) {
                TimeLineRecordActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                    }
                });
            }
        });

        // Progress is in milliseconds from where the player opened. A value within 20 ms of a
        // whole second snaps to it; for example, 4990 becomes 5000 and 5012 becomes 5000. A repeat
        // of the last second returns early. Otherwise, every rateMax-th second sends message 100,
        // which also scrolls the timeline, and other seconds send message 200, which updates the
        // clock only.
        glSurfaceView.setVideoPositionListener(new GLTimeLineVideoView.VideoPositionListener() {
            @Override
            public void onVideoPositionChange(final int progress) {
                new Handler().post(new Runnable() {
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
                                    if (oldProgress != mProgress) {
                                        oldProgress = mProgress;
                                    } else {
                                        return;
                                    }
                                    if (mProgress / 1000 % sv.rateMax == 0) {
                                        handler.sendEmptyMessage(100);
                                    } else {
                                        handler.sendEmptyMessage(200);
                                    }
                                }
                            }
                            // progressTime is the position within the whole segment, since
                            // progressDuration is where the player was opened.
                            progressTime = (int) progressDuration + mProgress;
                            Log.i("DJC", "progressTime++++++" + progressTime);
                            Log.i("DJC", "toatalDuration=" + toatalDuration);
                            // Ends playback 1 second before the segment end. For example, with
                            // toatalDuration 300000 opened at 0, this triggers at progress 299000:
                            // the player pauses, the end icon shows and initClick(false) locks the
                            // controls until the next playTimeLine.
                            if (progressTime >= toatalDuration - 1000) {
                                isPlaying = false;
                                if (glSurfaceView != null) {
                                    glSurfaceView.pauseVideo();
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
     * Locks or unlocks the player controls together. playTimeLine, onScroll and OnItemClick unlock
     * them; the end of a segment locks them.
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
     * 获取SDK返回的所有录像时间段列表(某个月中每天的列表)
     */
    @Override
    public void onTimelineCalendarStatus(long requestID, boolean success, String[] stamps, int count) {
        // The last entry of stamps is taken as the day to show, and its range is loaded. Null
        // stamps or a failed reply show a toast and close the activity after 1 second. An empty,
        // non-null array changes nothing and leaves the loading dialog shown.
        getAllVideo = false;
        if (recordID == requestID) {
            if (success) {
                if (stamps != null) {
                    if (stamps.length > 0) {
                        dateHasVideo = stamps[stamps.length - 1];
                        startTime = dateHasVideo + " 0:00:00";
                        endTime = dateHasVideo + " 23:59:59";
                        currentDate = dateHasVideo;
                        // The date label is set through runOnUiThread because this reply can
                        // arrive off the main thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                tv_currentdate.setText(currentDate.replace("-", "/"));
                            }
                        });
                        load(Long.parseLong(mCid), iCam, startTime, endTime, currentDate);
                        getIcon(Long.parseLong(mCid), iCam, startTime, endTime, currentDate);
                    }
                } else {
                    dialog.dismiss();
                    Toast.makeText(this, getResources().getString(R.string.alarm_novideo_tip), Toast.LENGTH_SHORT).show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 1000);
                }

            } else {
                dialog.dismiss();
                Toast.makeText(this, getResources().getString(R.string.alarm_novideo_tip), Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        finish();
                    }
                }, 1000);
            }


        }
    }


    //------------------------获取TimeLine相关的-------开始---------------------

    /**
     * 获取一段时间内录像时间段列表
     */

    @Override
    public void onResponseStatus(long requestID, boolean success, TimelineFile[] rcdDetails, int count, boolean last) {
        // While last is false, each page is appended and the next page is requested from the last
        // file's end time, with recordID replaced so that page is accepted. On the final page, the
        // pieces are merged into TimeLineBean spans and message 102 is posted to the main handler.
        getAllVideo = false;
        if (recordID != requestID) {
            return;
        }
        if (recordID == requestID) {
            if (success) {
                if (!last) {
                    timeLineList.addAll(Arrays.asList(rcdDetails));
                    TimelineFile file = rcdDetails[rcdDetails.length - 1];
                    String nextEnd = file.getEndTime();
                    recordID = media.getTimelineRecord(Long.parseLong(mCid), iCam, nextEnd, endTime);
                    return;
                } else {
                    if (rcdDetails != null) {
                        timeLineList.addAll(Arrays.asList(rcdDetails));
                        for (int i = 0; i < timeLineList.size(); i++) {
                            TimelineFile file = timeLineList.get(i);
                            String fileStartTime = file.getStartTime();
                            String fileEndTime = file.getEndTime();
                            Log.i("DJC", "fileStartTime:" + fileStartTime + "-----fileEndTime:" + fileEndTime);
                        }
                    }
                }
            }
        }
        // merge back-to-back records into continuous segments
        if (timeLineList != null) {
            // Files whose end equals the next file's start are chained into one bean. For example,
            // 10:00–10:05, 10:05–10:10 and 10:12–10:15 become 10:00–10:10 and 10:12–10:15. Because
            // of Math.abs, a next start before the end also counts as a gap.
            if (timeLineList.size() > 0) {
                if (timeLineList.size() > 1) {
                    for (int i = 0; i < timeLineList.size(); i++) {
                        TimeLineBean bean = new TimeLineBean();
                        TimelineFile file = timeLineList.get(i);
                        String recordStartTime = file.getStartTime();
                        String recordEndTime = file.getEndTime();
                        long endMillin = TimeLineUtil.dateToStamp(recordEndTime);
                        bean.setStartTime(recordStartTime);
                        if (i == timeLineList.size() - 1) {
                            bean.setEndTime(recordEndTime);
                            timeLineBeanList.add(bean);
                            break;
                        }
                        for (int j = i + 1; j < timeLineList.size(); j++) {
                            TimelineFile fileNext = timeLineList.get(j);
                            String recordStartTimeNext = fileNext.getStartTime();
                            String recordEndTimeNext = fileNext.getEndTime();
                            long startMillinNext = TimeLineUtil.dateToStamp(recordStartTimeNext);
                            long disDate = Math.abs(endMillin - startMillinNext);
                            if (disDate > 0) {
                                bean.setEndTime(recordEndTime);
                                timeLineBeanList.add(bean);
                                // Set to j - 1 so the outer loop's increment resumes at file j,
                                // the first file not merged.
                                i = j - 1;
                                break;
                            } else {
                                recordEndTime = recordEndTimeNext;
                                endMillin = TimeLineUtil.dateToStamp(recordEndTimeNext);
                                if (j == (timeLineList.size() - 1)) {
                                    bean.setEndTime(recordEndTime);
                                    timeLineBeanList.add(bean);
                                    // When the chain reaches the last file, i = j makes the outer
                                    // increment end the loop.
                                    i = j;
                                }
                            }
                        }
                    }
                } else {
                    String startTimeFirst = timeLineList.get(0).getStartTime();
                    String endTimeFirst = timeLineList.get(0).getEndTime();
                    TimeLineBean bean = new TimeLineBean();
                    bean.setStartTime(startTimeFirst);
                    bean.setEndTime(endTimeFirst);
                    timeLineBeanList.add(bean);
                }
            }

        }
        for (int i = 0; i < timeLineBeanList.size(); i++) {
            TimeLineBean bean = timeLineBeanList.get(i);
            Log.i("DJC", "start:" + bean.getStartTime() + "*************end:" + bean.getEndTime());
        }
        getAllVideo = true;
        // Timeline setup is handed to the main thread through message 102.
        Message msg = handler.obtainMessage();
        msg.obj = getAllVideo;
        msg.what = 102;
        handler.sendMessage(msg);
    }

    /**
     * Each non-null record is appended and triggers a request for the next page. queryRcdFilCmd is
     * replaced each time, so only the reply to the latest request is handled. A null array ends
     * paging, shows the count and thins the markers.
     */
    @Override
    public void onRecordFileList(long requestID, int totalCount, int currentCount, RecordFileInfo[] recordFiles) {
        if (requestID == queryRcdFilCmd) {
            if (recordFiles != null) {
                for (RecordFileInfo bean : recordFiles) {
                    if (bean != null) {
                        FileList.File file = alarmList.new File();
                        file.setFilename(bean.getFileName());
                        file.setFilesize(String.valueOf(bean.getFileSize()));
                        file.setProfileimageaddr(bean.getIconName());
                        file.setCreatetime(bean.getCreateTime());
                        file.setTimerange(String.valueOf(bean.getFileDuration()));
                        files.add(file);
                        pageIndex = pageIndex + 1;
                        queryRcdFilCmd = media.requestStreamerRecordFiles(Long.valueOf(mCid), iCam, pageIndex, 20, startTime, endTime, RvsRecordType.PRERECORD);
                    }
                }
            } else {
                if (files != null) {
                    int size = files.size();
                    if (size > 0) {
                        tv_alarmcount.setVisibility(View.VISIBLE);
                        tv_alarmcount.setText(size + " " + getResources().getString(R.string.alarm_video));
                        for (int i = 0; i < size; i++) {
                            Log.i("DJC", i + "----------" + files.get(i).getCreatetime());
                        }
                        // The list is reversed before the thinning pass below, which walks it in
                        // that reversed order.
                        Collections.reverse(files);
                    } else {
                        tv_alarmcount.setText("0" + " " + getResources().getString(R.string.alarm_video));
                    }
                    TimeLineUtil.showLog("files", files.size() + "");
                    for (int i = 0; i < files.size(); i++) {
                        FileList.File file = files.get(i);
                        String alarmLine = file.getCreatetime();
                        String time[] = sv.splitTime(alarmLine);
                        int alarmPos = (int) sv.getPostionByTime(Integer.parseInt(time[0]), Integer.parseInt(time[1]), Integer.parseInt(time[2]));
                        if (i == 0) {
                            lastAlarmPicPos = alarmPos;
                            filesNew.add(file);
                        } else {
                            // A file is kept only if its timeline position is more than 45 dp past
                            // the last kept one. For example, with a 135 px threshold, positions
                            // 100, 150 and 300 keep 100 and 300.
                            if ((alarmPos - lastAlarmPicPos) > TimeLineUtil.dip2px(this, 45f)) {
                                lastAlarmPicPos = alarmPos;
                                filesNew.add(file);
                            }
                        }

                    }
                    sv.setAlaramBitmap(filesNew);
                }
            }

        }
    }

    /**
     * Timeline position of the last alarm marker kept during thinning in onRecordFileList.
     */
    int lastAlarmPicPos;

    /**
     * Takes the file name, drops everything after the first dot, and reads the second "_" field.
     * Its first six characters are used as HHMMSS under currentDate; for example, "abc_101500.jpg"
     * becomes "currentDate 10:15:00". A name that does not fit throws, is caught, and is skipped.
     */
    private void getIconTime(String filePath) {
        try {
            String[] split = filePath.split("/");
            String iconTimeArry1 = split[split.length - 1].split("\\.")[0].split("_")[1];
            char[] chars = iconTimeArry1.toCharArray();
            String iconCreateTime = currentDate + " " + chars[0] + chars[1] + ":" + chars[2] + chars[3] + ":" + chars[4] + chars[5];
            iconTimeMap.put(iconCreateTime, filePath);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onFileDeleteStatus(long requestID, boolean status) {

    }


    /**
     * 竖屏切横屏，重画界面
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Resizes in place on rotation. Portrait restores the window flags and a width ×
        // width*9/16 box. Landscape goes full screen with a width*16/9 × width box, using the
        // creation-time width; for example, 1080 gives 1920×1080. Landscape also hides the
        // timeline panels and schedules the auto-hide.
        super.onConfigurationChanged(newConfig);
        if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            final WindowManager.LayoutParams windowparams = getWindow().getAttributes();
            windowparams.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(windowparams);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            camera_bg_params.width = width;
            camera_bg_params.height = width * 9 / 16;
            relayout_camera_bg.setLayoutParams(camera_bg_params);
            camera_title.setVisibility(View.VISIBLE);
            orientationStatus = 1;
            CommUtil.hideOrShowNavigationBar(this, false);
            ll_detail_container.setVisibility(View.VISIBLE);
            rl_timeline_container.setVisibility(View.VISIBLE);
        } else if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            final WindowManager.LayoutParams windowparams = getWindow().getAttributes();
            windowparams.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(windowparams);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            camera_bg_params.width = width * 16 / 9;
            camera_bg_params.height = width;
            relayout_camera_bg.setLayoutParams(camera_bg_params);
            camera_title.setVisibility(View.GONE);
            orientationStatus = 2;
            relayout_play_control.setVisibility(View.GONE);
            new Handler().postDelayed(runnable, 5000);
            CommUtil.hideOrShowNavigationBar(this, true);
            ll_detail_container.setVisibility(View.GONE);
            rl_timeline_container.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending playOrNot and player-opening runnables are removed so they cannot open a player
        // after destroy. The receiver registered in onCreate is unregistered here.
        playOrNotHandler.removeCallbacksAndMessages(null);
        // The remaining cleanup resets the load flags, removes media callbacks and dismisses the
        // dialog. relaseUi stops and detaches any player.
        relayout_play_control.setVisibility(View.GONE);
        getVideoFinish = false;
        getAllVideo = false;
        isShowCapture = false;
        if (media != null) {
            media.removeTimelineRecordFilesCallback(this);
            media.removeTimelineIconPathCallback(this);
            media.removeTimelineCalendarCallback(this);

        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        System.gc();
        relaseUi();
    }

    /**
     * 处理返回键事件
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back releases the player before finishing, rather than relying on onDestroy alone.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            relaseUi();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    /**
     * Setting glSurfaceView to null is what lets initTimeVideoView build a fresh player on the
     * next call.
     */
    private void relaseUi() {
        isPlaying = false;
        if (surfaceViewLayout != null && glSurfaceView != null) {
            glSurfaceView.stopPlayVideo();
            surfaceViewLayout.removeView(glSurfaceView);
            glSurfaceView = null;
        }
    }


    /**
     * Converts milliseconds to HH:MM:SS. For example, 3725000 gives 3725 s, which is 1 h, 2 min
     * and 5 s, shown as "01:02:05".
     */
    private void showTime(int time, TextView view) {
        int showtime = time / 1000;
        int hour = (showtime / 3600);
        int min = (showtime / 60 - hour * 60);
        int sen = (showtime - (showtime / 60 * 60));
        view.setText(String.format("%02d:%02d:%02d", hour, min, sen));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the position listener from moving the clock while the thumb is dragged.
        isShowTime = false;
        if (glSurfaceView != null) {
            glSurfaceView.pauseVideo();
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        progressTime = progress;
        showTime(progress, play_time);

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // disSeek is videoPlayStartTime plus the bar's milliseconds. A time earlier than
        // timeStamp, where the player was opened, rebuilds the player there with progressDuration
        // set to the bar value; any other time seeks the open player by the bar value minus
        // progressDuration. For example, a player opened paused at a segment start, with offset 0,
        // dragged to 90000 seeks by 90000.
        if (glSurfaceView != null) {
            int seekBarProgress = seekBar.getProgress();
            Log.i("seekBarProgress", "seekBarProgress:" + seekBarProgress);
            videoPlayDateToStamp = TimeLineUtil.dateToStamp(videoPlayStartTime);
            disSeek = videoPlayDateToStamp + seekBarProgress;
            String seekerTime = TimeLineUtil.stampToDate(disSeek);
            Log.d(TAG, "seekerTime:" + seekerTime);
            isShowPbIcon = false;
            if (disSeek < timeStamp) {
                relaseUi();
                progressDuration = seekBarProgress;
                initTimeVideoView(seekerTime, String.valueOf(toatalDuration), progressDuration, section, isAutoPlay);
            } else {
                glSurfaceView.seek(seekBarProgress - (int) progressDuration);
            }
            load_relayout.setVisibility(View.VISIBLE);
            // Playback resumes and clock updates return 1 second after the seek.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (glSurfaceView != null) {
                        glSurfaceView.resumeVideo();
                    }
                    isShowTime = true;
                }
            }, 1000);
        }
    }

    /**
     * Collects the start hour of each segment and fills 30 cumulative offsets. Entry i adds
     * maxScale when hour i-1 has a segment start, and minScale otherwise. With 180 and 900 px and
     * a segment only at hour 1, the offsets run 180, 360, 1260, 1440 and so on. Only start hours
     * count, so an hour a segment merely runs into stays narrow.
     */
    private void getMaxScale(List<TimelineFile> timeLineList) {
        for (int i = 0; i < timeLineList.size(); i++) {
            TimelineFile timelineFile = timeLineList.get(i);
            String sTime = timelineFile.getStartTime().split(" ")[1].split(":")[0];
            int hour = Integer.parseInt(sTime);
            if (!list.contains(hour)) {
                list.add(hour);
            }
        }
        for (int i = 0; i < 30; i++) {
            if (list.contains(i - 1)) {
                scalePos = scalePos + maxScale;
                map.put(i, scalePos);
            } else {
                scalePos = scalePos + minScale;
                map.put(i, scalePos);
            }
        }
    }

    @Override
    public void onReqStreamerTimeZone(long requestID, String timezone, int hour, int minute) {

    }

    /**
     * Zero capacity is treated as no card: the spinner and dialog are dismissed and nothing else
     * loads. Any other capacity continues the chain through initData.
     */
    @Override
    public void onReqStreamerSDCardInfo(long requestID, long capacity, long available) {
        if (requestSDId == requestID) {
            if (capacity == 0) {
                pb_icon.setVisibility(View.GONE);
                if (dialog != null) {
                    dialog.dismiss();
                }
                Toast.makeText(this, getResources().getString(R.string.warnning_sd_card_not_found), Toast.LENGTH_SHORT).show();
            } else {
                isHasSDCard = true;
                initData();
            }
        }
    }

    @Override
    public void onReqStreamerWifiStatus(long requestID, int status) {

    }


    @Override
    public void onCmdRequestStatus(long requestID, int status) {

    }

    //定义自己的广播接收者，在接收者里面处理时间
    public class MyReceiver extends BroadcastReceiver {

        /**
         * Plays the time carried in the broadcast's "currenttime" extra through the normal
         * playTimeLine path.
         */
        @Override
        //当广播发出时执行的方法。
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("StartPlayVideo")) {
                String playTime = intent.getStringExtra("currenttime");
                playTimeLine(playTime);
            }
        }
    }

    /**
     * onScroll reacts only to user-driven scrolls (sv.isTouch). It cancels the pending playOrNot,
     * clears the overlays and shows the nearest thumbnail, unless the scroll is playOrNot's own
     * smooth scroll. onScrollStop then starts playback at the stop time.
     */
    public class MyTimeChangeListener implements TimeLineView.OnScrollListener {
        @Override
        public void onScroll(String time, int postion) {
            if (sv.isTouch) {
                playOrNotHandler.removeCallbacks(playOrNotRunnable);
                if (!sv.isSmoothScroll)
                    pb_icon.setVisibility(View.GONE);
                initClick(true);
                isPlayAgain = false;
                relayout_play_control.setVisibility(View.GONE);
                iv_play_icon.setVisibility(View.GONE);
                rl_tip.setVisibility(View.GONE);
                iv_play_end.setVisibility(View.GONE);
                String dateOnly = time.split(" ")[0];
                String moveTime = time.split(" ")[1];
                String realTime = moveTime.substring(0, 5);
                tv_currenttime.setText(moveTime);
                if (glSurfaceView != null) {
                    // A playing player is stopped here but kept; onScrollStop removes it through
                    // relaseUi.
                    if (isPlaying) {
                        glSurfaceView.stopPlayVideo();
                        if (!sv.isSmoothScroll)
                            showDefaultIcon(currentDate + " " + time.split(" ")[1]);
                    } else {
                        if (!sv.isSmoothScroll)
                            showDefaultIcon(currentDate + " " + time.split(" ")[1]);
                    }
                } else {
                    if (!sv.isSmoothScroll)
                        showDefaultIcon(currentDate + " " + time.split(" ")[1]);
                }
            }

        }

        @Override
        public void onScrollStop(String time, int postion) {
            stopPostion = postion;
            stopTime = time;
            String dateOnly = time.split(" ")[0];
            String moveTime = time.split(" ")[1];
            String realTime = moveTime.substring(0, 5);
            tv_currenttime.setText(moveTime);
            // Requires map to hold entries 0 and 24 from getMaxScale. Positions at or before the
            // first hour mark, less indicateLine, read as 00:00:00, and those at or past the 24th
            // mark read as 24:00:00.
            if (postion <= map.get(0) - indicateLine) {
                tv_currenttime.setText("00:00:00");
            } else if (postion >= map.get(24) - indicateLine) {
                tv_currenttime.setText("24:00:00");
            } else {
                tv_currenttime.setText(moveTime);
            }
            Log.i("DJC", "time*****************:" + time);
            // The old player is removed before playTimeLine so initTimeVideoView can open a new
            // one for the stop time.
            relaseUi();
            playTimeLine(stopTime);
        }
    }

}
