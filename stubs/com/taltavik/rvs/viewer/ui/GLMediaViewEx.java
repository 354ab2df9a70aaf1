package com.taltavik.rvs.viewer.ui;

public class GLMediaViewEx extends com.taltavik.rvs.viewer.ui.GLMediaView {
    public GLMediaViewEx(android.content.Context p0) { super(p0); }
    public void setHandler(android.os.Handler p0) {}
}
