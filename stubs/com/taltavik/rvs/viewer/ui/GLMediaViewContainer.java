// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.ui;

/**
 * Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies;
 * it holds a live view of its cid, opened by init() and closed by stopLink(), with a draw view over it.
 */
public class GLMediaViewContainer extends android.widget.FrameLayout {
    private final long cid;
    private final GLMediaView glMedia;
    private android.view.View drawView;

    public GLMediaViewContainer(android.content.Context context, long cid) {
        super(context);
        this.cid = cid;
        glMedia = new GLMediaView(context);
        addView(glMedia, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
    public com.taltavik.rvs.viewer.ui.GLMediaView getGLMedia() { return glMedia; }
    public void setFullImgRes(int p0) {}
    public void setRecordTextRes(int p0) {}
    /** Puts the view over the video, hidden until showDrawView(), in place of an earlier one. */
    public void setDrawView(android.view.View view) {
        removeView(drawView);
        drawView = view;
        drawView.setVisibility(GONE);
        addView(drawView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }
    public void disableFullImage() {}
    public void showDrawView() {
        drawView.setVisibility(VISIBLE);
    }
    public void init() {
        glMedia.bindCid(cid, 0);
        glMedia.openLiveVideo();
    }
    public android.view.View getDrawView() { return drawView; }
    public void stopLink() {
        glMedia.closeLiveVideo();
    }
    public void setFullImgVis() {}
    public void setRecordImgGone() {}
    public void setRecordImgVis() {}
    public void setFullImgGone() {}
    public void setIFullCall(com.taltavik.rvs.viewer.ui.GLMediaViewContainer.IFullImageCall p0) {}
    public void setOnLinkCameraStatusListener(com.taltavik.rvs.viewer.ui.GLMediaView.LinkCameraStatusListener listener) {
        glMedia.setOnLinkCameraStatusListener(listener);
    }
    /** A tap on the video goes to the callback, as on the live view it holds. */
    public void setRenderPostionCallBack(com.taltavik.rvs.viewer.ui.GLMediaView.RenderPostionCallBack callback) {
        glMedia.setRenderPostionCallBack(callback);
    }
    public interface IFullImageCall {
        void onFullImage();
    }
}
