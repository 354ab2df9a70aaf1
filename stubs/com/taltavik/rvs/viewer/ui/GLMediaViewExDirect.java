// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.ui;

/** Stand-in for the camera SDK (its native library is not here): the direct live view, reporting the talk level to a handler. */
public class GLMediaViewExDirect extends com.taltavik.rvs.viewer.ui.GLMediaView {
    public GLMediaViewExDirect(android.content.Context p0) { super(p0); }
    public void setHandler(android.os.Handler handler) {
        levelHandler = handler;
    }
    public void setSsid(String p0) {}
}
