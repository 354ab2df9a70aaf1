// Stand-in for the camera SDK's live video view (its native library is not here); see the class comment.
package com.taltavik.rvs.viewer.ui;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.taltavik.rvs.viewer.CameraLive;

/**
 * Stand-in for the camera SDK's live video view (its native library is not here): the stream,
 * frames, captures, recordings and audio of AbstractMediaView, opened by openLiveVideo (or by
 * bindCid when it opens by itself); HD/SD and flip go to the camera, which answers a moment later.
 * A tap on the view goes to the RenderPostionCallBack's onTapup.
 */
public class GLMediaView extends com.taltavik.rvs.viewer.ui.AbstractMediaView {
    private LinkCameraStatusListener linkListener;
    private boolean autoOpen;
    private RenderPostionCallBack renderCallback;
    private final GestureDetector taps;

    public GLMediaView(android.content.Context p0) {
        super(p0);
        taps = new GestureDetector(p0, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent event) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent event) {
                if (renderCallback != null) {
                    renderCallback.onTapup();
                }
                return true;
            }
        });
        taps.setIsLongpressEnabled(false);
    }
    public void enableGestureMoveIPCamera(boolean p0) {}

    public void bindCid(long cid, int camera) {
        bind(cid);
        if (autoOpen) {
            openStream();
        }
    }

    public void openLiveVideo() {
        openStream();
    }

    public void autoOpenLiveVideo(boolean autoOpen) {
        this.autoOpen = autoOpen;
    }

    public void closeLiveVideo() {
        closeStream();
    }

    public void setOnLinkCameraStatusListener(LinkCameraStatusListener listener) {
        linkListener = listener;
    }

    @Override
    protected void linkStarted() {
        if (linkListener != null) {
            linkListener.startToLink();
        }
    }

    @Override
    protected void linkSucceeded() {
        if (linkListener != null) {
            linkListener.linkSucces();
        }
    }

    @Override
    protected void linkFailedWith(LinkCameraError error) {
        if (linkListener != null) {
            linkListener.linkFailed(error);
        }
    }

    public void setRenderPostionCallBack(RenderPostionCallBack callback) {
        renderCallback = callback;
    }

    /** A finger put down and lifted again without moving is a tap. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return taps.onTouchEvent(event);
    }

    public void changeQulity(boolean high, final ChangeQulityResultCallback callback) {
        setQualityHigh(high);
        later(new Runnable() {
            @Override
            public void run() {
                callback.onResult(0);
            }
        });
    }

    /** Flips the camera's picture; the result is 0, or -1 when the camera is not reached. */
    public void flipCamera(final FlipCammeraResultCallback callback) {
        final int result = CameraLive.flip(cid) ? 0 : -1;
        later(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }

    public void toggleCameraFlash(com.taltavik.rvs.viewer.ui.GLMediaView.ToggleCameraFlashResultCallback p0) {}
    public void switchFrontRearCamera(com.taltavik.rvs.viewer.ui.GLMediaView.SwitchFrontRearCameraResultCallback p0) {}
    public interface LinkCameraStatusListener {
        void startToLink();
        void linkSucces();
        void linkFailed(com.taltavik.rvs.viewer.ui.AbstractMediaView.LinkCameraError p0);
    }
    public interface RenderPostionCallBack {
        void setRenderPos(int p0, int p1, int p2, int p3);
        void onTapup();
    }
    public interface ChangeQulityResultCallback {
        void onResult(int p0);
    }
    public interface FlipCammeraResultCallback {
        void onResult(int p0);
    }
    public interface ToggleCameraFlashResultCallback {
        void onResult(int p0);
    }
    public interface SwitchFrontRearCameraResultCallback {
        void onResult(int p0);
    }
}
