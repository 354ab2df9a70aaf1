package com.taltavik.rvs.viewer.ui;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class GLMediaViewEx extends com.taltavik.rvs.viewer.ui.GLMediaView {
    public GLMediaViewEx(android.content.Context p0) { super(p0); }
    public void setHandler(android.os.Handler p0) {}
}
