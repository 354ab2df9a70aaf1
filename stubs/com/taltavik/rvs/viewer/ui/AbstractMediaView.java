package com.taltavik.rvs.viewer.ui;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public abstract class AbstractMediaView extends android.opengl.GLSurfaceView {
    public AbstractMediaView(android.content.Context p0) { super(p0); }
    public AbstractMediaView(android.content.Context p0, android.util.AttributeSet p1) { super(p0, p1); }
    public void setVideoRenderType(com.taltavik.rvs.viewer.ui.AbstractMediaView.VideoRenderType p0) {}
    public enum LinkCameraError {
        TRIAL_TIME_OUT, AUDIO_INIT_ERROR, LIVE_STREAM_CLOSED;
    }
    public enum VideoRenderType {
        FIT_XY;
    }
}
