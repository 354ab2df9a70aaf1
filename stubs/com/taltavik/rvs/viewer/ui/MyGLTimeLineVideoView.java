package com.taltavik.rvs.viewer.ui;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class MyGLTimeLineVideoView extends com.taltavik.rvs.viewer.ui.GLTimeLineVideoView {
    public MyGLTimeLineVideoView(android.content.Context p0) { super(p0); }
    public void openVideoFile(long p0, int p1, String p2, int p3, int p4) {}
}
