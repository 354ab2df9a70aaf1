// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Stand-in for the camera SDK's player of a recorded video (its native decoder is not here). Once a
 * subclass has linked it to a video (link), it plays from the time it was opened at, a second a
 * second, and reports the milliseconds played since then; it draws a plain frame: the camera's name
 * and the time played on the camera's colour, and a capture writes a JPEG of that frame.
 */
public class BaseGLVideoView extends com.taltavik.rvs.viewer.ui.AbstractMediaView {
    private static final int TICK_MS = 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LinkMediaStatusListener linkListener;
    private VideoPositionListener positionListener;
    private long cid;
    private String cameraName;
    /** The time in the video where it was opened, how far it has played from there, and to its end. */
    private long openedAt;
    private int position, length;
    private boolean playing, soundOn = true;
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            position = Math.min(position + TICK_MS, length);
            invalidate();
            if (positionListener != null) {
                positionListener.onVideoPositionChange(position);
            }
            if (position < length) {
                handler.postDelayed(this, TICK_MS);
            } else {
                playing = false;
            }
        }
    };

    public BaseGLVideoView(android.content.Context p0) { super(p0); setWillNotDraw(false); }
    public BaseGLVideoView(android.content.Context p0, android.util.AttributeSet p1) { super(p0, p1); setWillNotDraw(false); }

    /** Links to a camera's video, opened at openedAt, with length ms left: paused, at position 0. */
    protected void link(long cid, String cameraName, long openedAt, int length) {
        this.cid = cid;
        this.cameraName = cameraName;
        this.openedAt = openedAt;
        this.length = length;
        position = 0;
        invalidate();
        if (linkListener != null) {
            linkListener.linkSucces();
        }
    }

    protected void linkFailed() {
        if (linkListener != null) {
            linkListener.linkFailed(LinkCameraError.LIVE_STREAM_CLOSED);
        }
    }

    protected void startToLink() {
        if (linkListener != null) {
            linkListener.startToLink();
        }
    }

    public void soundOff() { soundOn = false; invalidate(); }
    public void soundOn() { soundOn = true; invalidate(); }

    public void pauseVideo() {
        playing = false;
        handler.removeCallbacks(tick);
    }

    public void resumeVideo() {
        if (cameraName != null && !playing && position < length) {
            playing = true;
            handler.postDelayed(tick, TICK_MS);
        }
    }

    public void stopPlayVideo() {
        pauseVideo();
        cameraName = null;
    }

    /** Moves to ms from where the video was opened. */
    public void seek(int ms) {
        position = Math.max(0, Math.min(ms, length));
        invalidate();
    }

    /** Writes a JPEG of the frame shown; false before the video is linked or when it cannot be written. */
    public boolean takeCapture(String path) {
        if (cameraName == null) {
            return false;
        }
        Bitmap bitmap = Bitmap.createBitmap(getWidth() > 0 ? getWidth() : 640, getHeight() > 0 ? getHeight() : 360, Bitmap.Config.ARGB_8888);
        drawFrame(new Canvas(bitmap), bitmap.getHeight());
        try (FileOutputStream out = new FileOutputStream(path)) {
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (cameraName != null) {
            drawFrame(canvas, getHeight());
        }
    }

    private void drawFrame(Canvas canvas, int height) {
        canvas.drawColor(Color.HSVToColor(new float[] {cid % 360, 0.4f, 0.7f}));
        paint.setColor(Color.WHITE);
        paint.setTextSize(height / 10f);
        canvas.drawText(cameraName, height / 10f, height * 0.25f, paint);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(openedAt + position);
        canvas.drawText(soundOn ? time : time + "  (muted)", height / 10f, height * 0.4f, paint);
    }

    public void setOnLinkCameraStatusListener(com.taltavik.rvs.viewer.ui.BaseGLVideoView.LinkMediaStatusListener listener) {
        linkListener = listener;
    }
    public void setVideoPositionListener(com.taltavik.rvs.viewer.ui.BaseGLVideoView.VideoPositionListener listener) {
        positionListener = listener;
    }
    public interface VideoPositionListener {
        void onVideoPositionChange(int p0);
    }
    public interface LinkMediaStatusListener {
        void startToLink();
        void linkSucces();
        void linkFailed(com.taltavik.rvs.viewer.ui.AbstractMediaView.LinkCameraError p0);
    }
}
