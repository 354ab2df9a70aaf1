// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.ui;

/**
 * Stand-in for the camera SDK's fisheye view (its native library and GL renderer are not here):
 * an AbstractMediaView whose stream GLFisheyeManager opens; it keeps the lens (setModeType, 180 or
 * 360), the shape (setMode, 220-225) and cruise it is set to, and its frame shows them.
 */
public class GLFisheyeView extends com.taltavik.rvs.viewer.ui.AbstractMediaView {
    /** The manager the view was added to; it hears the link. */
    GLFisheyeManager manager;
    private int modeType;
    private int mode;
    private boolean cruise;

    public GLFisheyeView(android.content.Context p0) { super(p0); }
    public void bindActivity(android.app.Activity p0) {}

    public void setModeType(int modeType) {
        this.modeType = modeType;
    }

    public int getModeType() {
        return modeType;
    }

    public void setDefaultCruise(boolean cruise) {
        this.cruise = cruise;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }

    public void setCruise(boolean cruise) {
        this.cruise = cruise;
    }

    @Override
    protected String caption() {
        return super.caption() + "  " + modeType + "\u00b0 shape " + mode + (cruise ? " cruise" : "");
    }

    @Override
    protected void linkStarted() {
        if (manager != null && manager.linkListener != null) {
            manager.linkListener.startToLink();
        }
    }

    @Override
    protected void linkSucceeded() {
        if (manager != null && manager.linkListener != null) {
            manager.linkListener.linkSucces();
        }
    }

    @Override
    protected void linkFailedWith(LinkCameraError error) {
        if (manager != null && manager.linkListener != null) {
            manager.linkListener.linkFailed(error);
        }
    }
}
