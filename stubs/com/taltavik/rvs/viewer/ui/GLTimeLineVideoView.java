package com.taltavik.rvs.viewer.ui;

public class GLTimeLineVideoView extends com.taltavik.rvs.viewer.ui.BaseGLVideoView {
    public GLTimeLineVideoView(android.content.Context p0) { super(p0); }
}
