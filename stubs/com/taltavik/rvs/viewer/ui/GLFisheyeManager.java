// Stand-in for the camera SDK's fisheye manager (its native library is not here); see the class comment.
package com.taltavik.rvs.viewer.ui;

import com.taltavik.rvs.viewer.CameraLive;

/**
 * Stand-in for the camera SDK's fisheye manager (its native library is not here): it opens the
 * camera's stream in the fisheye view added last, and its captures, recordings, audio and quality
 * are that view's (AbstractMediaView); nothing happens while no view is added. Bound to a
 * recording instead (bindCid(cid, videodate)), it plays it from the camera's SD card in a player
 * (MyGLTimeLineVideoView) over that view, which its pause, seek, capture and listeners are then.
 */
public class GLFisheyeManager {
    private GLFisheyeView view;
    private android.os.Handler levelHandler;
    LinkCameraStatusListener linkListener;
    private MyGLTimeLineVideoView player;
    private BaseGLVideoView.VideoPositionListener positionListener;
    private int duration;

    public GLFisheyeManager(android.content.Context p0) {}

    public boolean takeCapture(String path) {
        if (player != null) {
            return player.takeCapture(path);
        }
        return view != null && view.takeCapture(path);
    }

    public boolean isRecordingVideo() {
        return view != null && view.isRecordingVideo();
    }

    public boolean stopRecordVideo() {
        return view != null && view.stopRecordVideo();
    }

    public void startRecordVideo(String path) {
        if (view != null) {
            view.startRecordVideo(path);
        }
    }

    public void startSendRevAudio() {
        if (view != null) {
            view.startSendRevAudio();
        }
    }

    public void soundOff() {
        if (view != null) {
            view.soundOff();
        }
    }

    public void stopSendRevAudio() {
        if (view != null) {
            view.stopSendRevAudio();
        }
    }

    public void soundOn() {
        if (view != null) {
            view.soundOn();
        }
    }

    public void setHandler(android.os.Handler handler) {
        levelHandler = handler;
        if (view != null) {
            view.levelHandler = handler;
        }
    }

    public void addFisheyeView(GLFisheyeView view) {
        this.view = view;
        view.manager = this;
        view.levelHandler = levelHandler;
    }

    public void setQualityHigh(boolean high) {
        if (view != null) {
            view.setQualityHigh(high);
        }
    }

    public void bindCid(long cid, int camera) {
        if (view != null) {
            view.bind(cid);
            view.openStream();
        }
    }

    /** Opens the camera's recording that starts at videodate ("yyyyMMddHHmmss"), paused at its start. */
    public void bindCid(long cid, String videodate) {
        if (view == null) {
            return;
        }
        player = new MyGLTimeLineVideoView(view.getContext());
        android.view.ViewGroup parent = (android.view.ViewGroup) view.getParent();
        parent.addView(player, parent.indexOfChild(view) + 1);
        player.setOnLinkCameraStatusListener(linkListener);
        player.setVideoPositionListener(positionListener);
        player.openVideoFile(cid, 0, videodate.replaceAll("(....)(..)(..)(..)(..)(..)", "$1-$2-$3 $4:$5:$6"), 0, duration);
    }

    public void closeLiveVideo() {
        if (view != null) {
            view.closeStream();
        }
        if (player != null) {
            player.stopPlayVideo();
            ((android.view.ViewGroup) player.getParent()).removeView(player);
            player = null;
        }
    }

    public void clearFisheyeView() {
        view = null;
    }

    public boolean isSendRevAudio() {
        return view != null && view.isSendRevAudio();
    }

    public boolean isSoundOn() {
        return view != null && view.isSoundOn();
    }

    public boolean isHighQuality() {
        return view != null && view.isHighQuality();
    }

    public void setVideoDuration(int ms) {
        duration = ms;
    }

    public void pauseStream() {
        if (player != null) {
            player.pauseVideo();
        }
    }

    public void resumeStream() {
        if (player != null) {
            player.resumeVideo();
        }
    }

    public void seek(int ms) {
        if (player != null) {
            player.seek(ms);
        }
    }

    public void setOnLinkCameraStatusListener(LinkCameraStatusListener listener) {
        linkListener = listener;
    }

    public void toggleCameraFlash(com.taltavik.rvs.viewer.ui.GLFisheyeManager.ToggleCameraFlashResultCallback p0) {}
    public void switchFrontRearCamera(com.taltavik.rvs.viewer.ui.GLFisheyeManager.SwitchFrontRearCameraResultCallback p0) {}

    /** Flips the camera's picture; the result is 0, or -1 when the camera is not reached. */
    public void flipCamera(final FlipCammeraResultCallback callback) {
        if (view == null) {
            return;
        }
        final int result = CameraLive.flip(view.cid) ? 0 : -1;
        view.later(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    public void setVideoPositionListener(com.taltavik.rvs.viewer.ui.BaseGLVideoView.VideoPositionListener listener) {
        positionListener = listener;
    }
    /** Hears the live stream's link and, as the player's, a recording's. */
    public interface LinkCameraStatusListener extends BaseGLVideoView.LinkMediaStatusListener {
        void startToLink();
        void linkSucces();
        void linkFailed(com.taltavik.rvs.viewer.ui.AbstractMediaView.LinkCameraError p0);
    }
    public interface ToggleCameraFlashResultCallback {
        void onResult(int p0);
    }
    public interface SwitchFrontRearCameraResultCallback {
        void onResult(int p0);
    }
    public interface FlipCammeraResultCallback {
        void onResult(int p0);
    }
}
