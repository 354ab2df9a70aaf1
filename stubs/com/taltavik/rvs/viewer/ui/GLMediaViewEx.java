// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.ui;

/** Stand-in for the camera SDK (its native library is not here): a GLMediaView that reports the talk level to a handler. */
public class GLMediaViewEx extends com.taltavik.rvs.viewer.ui.GLMediaView {
    public GLMediaViewEx(android.content.Context p0) { super(p0); }
    public void setHandler(android.os.Handler handler) {
        levelHandler = handler;
    }
}
