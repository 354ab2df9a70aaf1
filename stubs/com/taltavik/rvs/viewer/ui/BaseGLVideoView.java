package com.taltavik.rvs.viewer.ui;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class BaseGLVideoView extends com.taltavik.rvs.viewer.ui.AbstractMediaView {
    public BaseGLVideoView(android.content.Context p0) { super(p0); }
    public BaseGLVideoView(android.content.Context p0, android.util.AttributeSet p1) { super(p0, p1); }
    public void soundOff() {}
    public void pauseVideo() {}
    public void soundOn() {}
    public void resumeVideo() {}
    public boolean takeCapture(String p0) { return false; }
    public void stopPlayVideo() {}
    public void seek(int p0) {}
    public void setOnLinkCameraStatusListener(com.taltavik.rvs.viewer.ui.BaseGLVideoView.LinkMediaStatusListener p0) {}
    public void setVideoPositionListener(com.taltavik.rvs.viewer.ui.BaseGLVideoView.VideoPositionListener p0) {}
    public interface VideoPositionListener {
        void onVideoPositionChange(int p0);
    }
    public interface LinkMediaStatusListener {
        void startToLink();
        void linkSucces();
        void linkFailed(com.taltavik.rvs.viewer.ui.AbstractMediaView.LinkCameraError p0);
    }
}
