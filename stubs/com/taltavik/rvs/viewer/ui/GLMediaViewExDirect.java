package com.taltavik.rvs.viewer.ui;

public class GLMediaViewExDirect extends com.taltavik.rvs.viewer.ui.GLMediaView {
    public GLMediaViewExDirect(android.content.Context p0) { super(p0); }
    public void setHandler(android.os.Handler p0) {}
    public void setSsid(String p0) {}
}
