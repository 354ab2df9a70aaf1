package com.taltavik.rvs.viewer.ui;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class GLFisheyeManager {
    public GLFisheyeManager(android.content.Context p0) {}
    public boolean takeCapture(String p0) { return false; }
    public boolean isRecordingVideo() { return false; }
    public boolean stopRecordVideo() { return false; }
    public void startRecordVideo(String p0) {}
    public void startSendRevAudio() {}
    public void soundOff() {}
    public void stopSendRevAudio() {}
    public void soundOn() {}
    public void setHandler(android.os.Handler p0) {}
    public void addFisheyeView(com.taltavik.rvs.viewer.ui.GLFisheyeView p0) {}
    public void setQualityHigh(boolean p0) {}
    public void bindCid(long p0, int p1) {}
    public void bindCid(long p0, String p1) {}
    public void closeLiveVideo() {}
    public void clearFisheyeView() {}
    public boolean isSendRevAudio() { return false; }
    public boolean isSoundOn() { return false; }
    public boolean isHighQuality() { return false; }
    public void setVideoDuration(int p0) {}
    public void pauseStream() {}
    public void resumeStream() {}
    public void seek(int p0) {}
    public void setOnLinkCameraStatusListener(com.taltavik.rvs.viewer.ui.GLFisheyeManager.LinkCameraStatusListener p0) {}
    public void toggleCameraFlash(com.taltavik.rvs.viewer.ui.GLFisheyeManager.ToggleCameraFlashResultCallback p0) {}
    public void switchFrontRearCamera(com.taltavik.rvs.viewer.ui.GLFisheyeManager.SwitchFrontRearCameraResultCallback p0) {}
    public void flipCamera(com.taltavik.rvs.viewer.ui.GLFisheyeManager.FlipCammeraResultCallback p0) {}
    public void setVideoPositionListener(com.taltavik.rvs.viewer.ui.BaseGLVideoView.VideoPositionListener p0) {}
    public interface LinkCameraStatusListener {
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
