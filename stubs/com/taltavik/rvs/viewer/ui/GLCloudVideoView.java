// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.ui;

import android.os.Handler;
import android.os.Looper;

import com.taltavik.rvs.viewer.CloudStore;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Stand-in for the camera SDK's cloud video player (its native decoder and renderer are not here): it
 * opens a recording of the cloud storage stand-in (CloudStore), reports the link, and while playing
 * reports its position each second until the end; a capture writes the recording's picture.
 */
public class GLCloudVideoView extends com.taltavik.rvs.viewer.ui.BaseGLVideoView {
    private static final int TICK_MS = 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LinkMediaStatusListener linkListener;
    private VideoPositionListener positionListener;
    private boolean autoPlay = true;
    private long cid;
    private int duration;
    private int position;
    private boolean linked;
    private boolean playing;

    public GLCloudVideoView(android.content.Context p0, android.util.AttributeSet p1) { super(p0, p1); }
    public GLCloudVideoView(android.content.Context p0) { super(p0); }

    /** Opens the recording eid of the camera (duration in ms); the link is reported a moment later. */
    public void openVideoFile(final long cid, final String eid, int duration, String p3, com.taltavik.rvs.viewer.constant.RvsRecordType p4, int p5) {
        stopPlayVideo();
        this.cid = cid;
        this.duration = duration;
        playing = autoPlay;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (linkListener != null) {
                    linkListener.startToLink();
                }
                linked = CloudStore.holds(cid, eid);
                if (linkListener != null && linked) {
                    linkListener.linkSucces();
                } else if (linkListener != null) {
                    linkListener.linkFailed(AbstractMediaView.LinkCameraError.LIVE_STREAM_CLOSED);
                }
                tick();
            }
        });
    }

    public void autoPlayVideo(boolean autoPlay) { this.autoPlay = autoPlay; }
    public void playVideo() { resumeVideo(); }
    @Override public void setOnLinkCameraStatusListener(LinkMediaStatusListener listener) { linkListener = listener; }
    @Override public void setVideoPositionListener(VideoPositionListener listener) { positionListener = listener; }
    @Override public void pauseVideo() { playing = false; }
    @Override public void seek(int position) { this.position = position; }

    @Override
    public void resumeVideo() {
        playing = true;
        tick();
    }

    @Override
    public void stopPlayVideo() {
        linked = false;
        playing = false;
        position = 0;
        handler.removeCallbacksAndMessages(null);
    }

    /** Writes the picture of the open recording (JPEG) to the path. */
    @Override
    public boolean takeCapture(String path) {
        if (!linked) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(CloudStore.picture(cid));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** One second played: the position is reported, and the next second follows while playing. */
    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            position = Math.min(position + TICK_MS, duration);
            if (positionListener != null) {
                positionListener.onVideoPositionChange(position);
            }
            tick();
        }
    };

    private void tick() {
        handler.removeCallbacks(ticker);
        if (linked && playing && position < duration) {
            handler.postDelayed(ticker, TICK_MS);
        }
    }
}
