package com.taltavik.rvs.viewer.ui;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class GLMediaView extends com.taltavik.rvs.viewer.ui.AbstractMediaView {
    public GLMediaView(android.content.Context p0) { super(p0); }
    public void enableGestureMoveIPCamera(boolean p0) {}
    public void soundOn() {}
    public void soundOff() {}
    public void bindCid(long p0, int p1) {}
    public void openLiveVideo() {}
    public void autoOpenLiveVideo(boolean p0) {}
    public void setQualityHigh(boolean p0) {}
    public void closeLiveVideo() {}
    public boolean isSendRevAudio() { return false; }
    public void stopSendRevAudio() {}
    public void startSendRevAudio() {}
    public boolean isRecordingVideo() { return false; }
    public boolean stopRecordVideo() { return false; }
    public void startRecordVideo(String p0) {}
    public boolean isSoundOn() { return false; }
    public boolean takeCapture(String p0) { return false; }
    public boolean isHighQuality() { return false; }
    public void setOnLinkCameraStatusListener(com.taltavik.rvs.viewer.ui.GLMediaView.LinkCameraStatusListener p0) {}
    public void setRenderPostionCallBack(com.taltavik.rvs.viewer.ui.GLMediaView.RenderPostionCallBack p0) {}
    public void changeQulity(boolean p0, com.taltavik.rvs.viewer.ui.GLMediaView.ChangeQulityResultCallback p1) {}
    public void flipCamera(com.taltavik.rvs.viewer.ui.GLMediaView.FlipCammeraResultCallback p0) {}
    public void toggleCameraFlash(com.taltavik.rvs.viewer.ui.GLMediaView.ToggleCameraFlashResultCallback p0) {}
    public void switchFrontRearCamera(com.taltavik.rvs.viewer.ui.GLMediaView.SwitchFrontRearCameraResultCallback p0) {}
    public interface LinkCameraStatusListener {
        void startToLink();
        void linkSucces();
        void linkFailed(com.taltavik.rvs.viewer.ui.AbstractMediaView.LinkCameraError p0);
    }
    public interface RenderPostionCallBack {
        void setRenderPos(int p0, int p1, int p2, int p3);
        void onTapup();
    }
    public interface ChangeQulityResultCallback {
        void onResult(int p0);
    }
    public interface FlipCammeraResultCallback {
        void onResult(int p0);
    }
    public interface ToggleCameraFlashResultCallback {
        void onResult(int p0);
    }
    public interface SwitchFrontRearCameraResultCallback {
        void onResult(int p0);
    }
}
