package com.taltavik.rvs.viewer.ui;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class GLMediaViewContainer extends android.widget.FrameLayout {
    public GLMediaViewContainer(android.content.Context p0, long p1) { super(p0); }
    public com.taltavik.rvs.viewer.ui.GLMediaView getGLMedia() { return null; }
    public void setFullImgRes(int p0) {}
    public void setRecordTextRes(int p0) {}
    public void setDrawView(android.view.View p0) {}
    public void disableFullImage() {}
    public void showDrawView() {}
    public void init() {}
    public android.view.View getDrawView() { return null; }
    public void stopLink() {}
    public void setFullImgVis() {}
    public void setRecordImgGone() {}
    public void setRecordImgVis() {}
    public void setFullImgGone() {}
    public void setIFullCall(com.taltavik.rvs.viewer.ui.GLMediaViewContainer.IFullImageCall p0) {}
    public void setOnLinkCameraStatusListener(com.taltavik.rvs.viewer.ui.GLMediaView.LinkCameraStatusListener p0) {}
    public void setRenderPostionCallBack(com.taltavik.rvs.viewer.ui.GLMediaView.RenderPostionCallBack p0) {}
    public interface IFullImageCall {
        void onFullImage();
    }
}
