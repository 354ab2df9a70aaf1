// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.ui;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class GLTimeLineVideoView extends com.taltavik.rvs.viewer.ui.BaseGLVideoView {
    public GLTimeLineVideoView(android.content.Context p0) { super(p0); }
}
