package com.taltavik.rvs.viewer.ui;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class GLCloudVideoView extends com.taltavik.rvs.viewer.ui.BaseGLVideoView {
    public GLCloudVideoView(android.content.Context p0, android.util.AttributeSet p1) { super(p0, p1); }
    public GLCloudVideoView(android.content.Context p0) { super(p0); }
    public void openVideoFile(long p0, String p1, int p2, String p3, com.taltavik.rvs.viewer.constant.RvsRecordType p4, int p5) {}
    public void autoPlayVideo(boolean p0) {}
    public void playVideo() {}
}
