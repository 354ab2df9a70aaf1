package com.taltavik.rvs.viewer.ui;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class GLFisheyeView extends android.opengl.GLSurfaceView {
    public GLFisheyeView(android.content.Context p0) { super(p0); }
    public void bindActivity(android.app.Activity p0) {}
    public void setModeType(int p0) {}
    public void setDefaultCruise(boolean p0) {}
    public void setMode(int p0) {}
    public void setCruise(boolean p0) {}
}
