/*
 * Provides the snapshot, video recording and hold-to-talk controls for a fisheye camera view, and
 * hands each action to a GLFisheyeManager supplied by the host. The host must create the fragment
 * with a "cid" argument holding the camera id as a decimal String. It must also call setView
 * before any control is used, because capture, record and the talk methods dereference the manager
 * and the views passed there. Clicks go through onClick to capture or record. Touches on the talk
 * button go through onTouch to startTalk and stopTalk, which share the isTalk flag, mute playback
 * while talking and restore it afterwards from a per-camera preference.
 */
package com.torralia.viewer.smart.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.taltavik.rvs.viewer.ui.GLFisheyeManager;
import com.torralia.viewer.R;
import com.torralia.viewer.utils.FileUtils;
import com.torralia.viewer.utils.PrefUtils;
import com.torralia.viewer.utils.ZYDateUtils;

public class FishVoiceFragment extends Fragment implements View.OnClickListener, View.OnTouchListener {

    private ImageView capture_img;
    private ImageView record_video_icon;
    private String mRecordVideoPath;
    private String mCaptureImgPath;
    private Context context;
    private ImageView hold_talk;
    private GLFisheyeManager mGLFisheyeManager;
    private ImageView landscape_record_video;
    private ImageView landscape_mic_image;
    /**
     * Guards startTalk and stopTalk so that repeated DOWN or UP events start or stop sending audio
     * only once per press.
     */
    private boolean isTalk = false;
    private long mCid;
    private ImageView landscape_sound_image;
    /**
     * Refreshed from preferences on every stopTalk rather than cached, so a change to the sound
     * setting made elsewhere is honoured.
     */
    private boolean mHasOpenSound;
    private ImageView mSoundSwitcherIconView;
    private FrameLayout watch_v_ctrl_zone_2;
    private ProgressBar sound_progress;
    private RelativeLayout RecordingRelativeLayout;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.context = getActivity();
        // The argument must be a String of digits: the cast fails for other types, and parseLong
        // throws for null or non-numeric text.
        mCid = Long.parseLong((String) getArguments().get("cid"));
        View view = LayoutInflater.from(context).inflate(R.layout.fisheye_watch_v_ctrl_zone_2, null, false);
        // initView must run before setListener, which dereferences the view fields that initView
        // assigns.
        initData();
        initView(view);
        setListener();
        return view;
    }

    private void initData() {
        // Both directories are resolved once here; capture and record append a timestamped file
        // name to them.
        mRecordVideoPath = FileUtils.mkdirsOnSDCard("mgis/recordVideo").getAbsolutePath();
        mCaptureImgPath = FileUtils.mkdirsOnSDCard("mgis/capture").getAbsolutePath();
    }

    private void setListener() {
        capture_img.setOnClickListener(this);
        record_video_icon.setOnClickListener(this);
        hold_talk.setOnTouchListener(this);
    }

    private void initView(View view) {
        capture_img = ((ImageView) view.findViewById(R.id.capture_img));
        hold_talk = ((ImageView) view.findViewById(R.id.hold_talk));
        record_video_icon = ((ImageView) view.findViewById(R.id.record_video_icon));
        watch_v_ctrl_zone_2 = (FrameLayout) view.findViewById(R.id.watch_v_ctrl_zone_2);
        watch_v_ctrl_zone_2.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.capture_img) {
            capture();
        } else if (vId == R.id.record_video_icon) {
            record();
        }
    }

    private void capture() {
        // Without an SD card nothing happens and no toast is shown.
        if (FileUtils.hasSDCard()) {
            String path = mCaptureImgPath + "/" + ZYDateUtils.getTime() + ".jpg";
            if (mGLFisheyeManager.takeCapture(path)) {
                // The success toast names the capture directory, not the file just written.
                String toastStr = getResources().getString(R.string.savepic_succ, mCaptureImgPath);
                Toast.makeText(context, toastStr, Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(context, getResources().getString(R.string.warnning_save_photo_failed), Toast.LENGTH_SHORT).show();
            }
        }
    }


    private void record() {
        // The toggle reads the manager's own recording state rather than a local flag, so it stays
        // in step with the manager. The start branch assumes setView has already supplied a
        // manager.
        if (mGLFisheyeManager != null && mGLFisheyeManager.isRecordingVideo()) {
            boolean ret = mGLFisheyeManager.stopRecordVideo();
            // Icons and the banner are reset before the result is checked, so the UI leaves the
            // recording state even when saving fails.
            record_video_icon.setImageResource(R.drawable.record_off);
            landscape_record_video.setImageResource(R.drawable.record_off);
            RecordingRelativeLayout.setVisibility(View.GONE);

            if (ret) {
                String toastStr = getResources().getString(R.string.recording_saved, mRecordVideoPath);
                Toast.makeText(context, toastStr, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, R.string.record_failed, Toast.LENGTH_LONG).show();
            }
        } else {
            if (FileUtils.hasSDCard()) {
                String path = mRecordVideoPath + "/" + ZYDateUtils.getTime() + ".mp4";
                // The portrait icon, the banner and the landscape icon all switch to recording at
                // once; the next click stops recording through the branch above.
                mGLFisheyeManager.startRecordVideo(path);
                record_video_icon.setImageResource(R.drawable.record_on);
                RecordingRelativeLayout.setVisibility(View.VISIBLE);
                landscape_record_video.setImageResource(R.drawable.record_on);
            }
        }
    }

    /**
     * Stores views owned by the host, including landscape ones, so that actions in this fragment
     * update both the portrait and the landscape controls.
     */
    public void setView(GLFisheyeManager mGLFisheyeManager, RelativeLayout RecordingRelativeLayout, ImageView landscape_record_video, ImageView landscape_mic_image, ImageView mSoundSwitcherIconView, ImageView landscape_sound_image, ProgressBar sound_progress) {
        this.mGLFisheyeManager = mGLFisheyeManager;
        this.RecordingRelativeLayout=RecordingRelativeLayout;
        this.landscape_record_video = landscape_record_video;
        this.landscape_mic_image = landscape_mic_image;
        this.mSoundSwitcherIconView = mSoundSwitcherIconView;
        this.landscape_sound_image = landscape_sound_image;
        this.sound_progress = sound_progress;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
            if (id == R.id.landscape_mic_image || id == R.id.hold_talk) {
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
        // Returning true for every event, including DOWN, is what makes the view deliver the later
        // UP or CANCEL to this listener.
        return true;
    }

    private void startTalk() {
        if (!isTalk) {
            isTalk = true;
            mGLFisheyeManager.startSendRevAudio();
            hold_talk.setImageResource(R.drawable.hold_talk_pressed);
            landscape_mic_image.setImageResource(R.drawable.hold_talk_pressed);

            // Playback is muted while the microphone is sending, and both sound icons are switched
            // to their off images to match.
            mGLFisheyeManager.soundOff();
            mSoundSwitcherIconView.setImageResource(R.drawable.sound_off);
            landscape_sound_image.setBackgroundResource(R.drawable.sound_off_image);
        }
    }

    private void stopTalk() {
        if (isTalk) {
            isTalk = false;
            mGLFisheyeManager.stopSendRevAudio();
            hold_talk.setImageResource(R.drawable.hold_talk);
            landscape_mic_image.setImageResource(R.drawable.hold_talk);
            // Restore sound only if the user had it switched on for this device
            mHasOpenSound = PrefUtils.getBoolean(context, mCid + "sound");
            // For example, cid 123 reads the key "123sound"; if that is false, playback stays
            // muted after talking ends.
            if (mHasOpenSound) {
                mGLFisheyeManager.soundOn();
                mSoundSwitcherIconView.setImageResource(R.drawable.sound_on);
                landscape_sound_image.setBackgroundResource(R.drawable.sound_on_image);
            }
        }
    }


}
