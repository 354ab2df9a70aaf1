// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.ui;

import android.os.Handler;
import android.os.Looper;

import com.taltavik.rvs.viewer.CloudStore;
import com.taltavik.rvs.viewer.SdCard;

/**
 * Stand-in for the camera SDK's cloud video player (its native decoder and renderer are not here): it
 * opens a recording of the cloud storage stand-in (CloudStore) a moment later and plays it as its
 * base view does (the frame drawn, the position reported each second, a capture of the frame);
 * with auto play, or played before, it plays once linked, before the link is reported.
 */
public class GLCloudVideoView extends com.taltavik.rvs.viewer.ui.BaseGLVideoView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LinkMediaStatusListener linkListener;
    private boolean autoPlay = true;
    private boolean play;

    public GLCloudVideoView(android.content.Context p0, android.util.AttributeSet p1) { super(p0, p1); }
    public GLCloudVideoView(android.content.Context p0) { super(p0); }

    /** Opens the recording eid of the camera; the link is reported a moment later. */
    public void openVideoFile(final long cid, final String eid, int duration, String p3, com.taltavik.rvs.viewer.constant.RvsRecordType p4, int p5) {
        stopPlayVideo();
        play = autoPlay;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (linkListener != null) {
                    linkListener.startToLink();
                }
                CloudStore.open(cid, eid, new SdCard.Opened() {
                    @Override
                    public void opened(String cameraName, long from, int left) {
                        if (cameraName != null) {
                            link(cid, cameraName, from, left);
                            if (play) {
                                GLCloudVideoView.super.resumeVideo();
                            }
                        }
                        if (linkListener != null && cameraName != null) {
                            linkListener.linkSucces();
                        } else if (linkListener != null) {
                            linkListener.linkFailed(AbstractMediaView.LinkCameraError.LIVE_STREAM_CLOSED);
                        }
                    }
                });
            }
        });
    }

    public void autoPlayVideo(boolean autoPlay) { this.autoPlay = autoPlay; }
    public void playVideo() { resumeVideo(); }
    /** Kept here: the link is reported once the recording plays. */
    @Override public void setOnLinkCameraStatusListener(LinkMediaStatusListener listener) { linkListener = listener; }

    @Override
    public void pauseVideo() {
        play = false;
        super.pauseVideo();
    }

    @Override
    public void resumeVideo() {
        play = true;
        super.resumeVideo();
    }

    @Override
    public void stopPlayVideo() {
        super.stopPlayVideo();
        play = false;
        handler.removeCallbacksAndMessages(null);
    }
}
