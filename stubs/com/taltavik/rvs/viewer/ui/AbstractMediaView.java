// Stand-in for the camera SDK's video views (the native decoder and GL renderer are not here); see the class comment.
package com.taltavik.rvs.viewer.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;

import com.taltavik.rvs.audio.AudioIOHandler;
import com.taltavik.rvs.viewer.CameraLive;
import com.taltavik.rvs.viewer.constant.RvsError;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the camera SDK's video views (the native decoder and GL renderer are not here). A
 * view bound to a cid opens the camera's stream through the viewer's session with it (CameraLive)
 * and, while the camera is reached, gets a frame five times a second: a plain picture, the
 * camera's name and the time on a colour of its own (turned over while the camera is flipped),
 * drawn over the whole view; the stream closes (LIVE_STREAM_CLOSED) when the camera is no longer
 * reached. The file work is real: a capture is a JPEG of the frame, a recording a Motion-JPEG file
 * the view appends each frame to while it runs. Talk back sends the microphone to the camera and
 * reports its level (0-100) to the level handler as a message's what; sound on plays the camera's
 * sound (the stand-in cameras hear silence). Subclasses hear the link through the link* hooks.
 */
public abstract class AbstractMediaView extends android.opengl.GLSurfaceView {
    private static final long FRAME_MS = 200, LINK_MS = 100;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final short[] audio = new short[AudioIOHandler.samples((int) FRAME_MS)];
    protected long cid;
    /** Where the talk level goes (GLMediaViewEx.setHandler, GLFisheyeManager.setHandler). */
    protected Handler levelHandler;
    private boolean opening, high, soundOn, talking;
    /** Whether the app has set the quality; until it has, the stream keeps the camera's own. */
    private boolean qualitySet;
    private Bitmap frame;
    private OutputStream recording;

    public AbstractMediaView(android.content.Context p0) {
        super(p0);
        setWillNotDraw(false);
    }

    public AbstractMediaView(android.content.Context p0, android.util.AttributeSet p1) {
        super(p0, p1);
        setWillNotDraw(false);
    }

    public void setVideoRenderType(com.taltavik.rvs.viewer.ui.AbstractMediaView.VideoRenderType p0) {}

    protected void bind(long cid) {
        this.cid = cid;
    }

    /** Opens the bound camera's stream; the link hooks tell how it goes. */
    protected void openStream() {
        if (opening || cid == 0) {
            return;
        }
        opening = true;
        linkStarted();
        handler.postDelayed(link, LINK_MS);
    }

    protected void closeStream() {
        handler.removeCallbacks(link);
        handler.removeCallbacks(tick);
        stopRecordVideo();
        stopSendRevAudio();
        AudioIOHandler.getInstance(getContext()).stopPlayback();
        if (frame != null) {
            CameraLive.close(cid);
        }
        opening = false;
        frame = null;
        invalidate();
    }

    private final Runnable link = new Runnable() {
        @Override
        public void run() {
            if (CameraLive.open(cid) == RvsError.SUCESS) {
                if (qualitySet) {
                    CameraLive.setHigh(cid, high);
                } else {
                    high = CameraLive.high(cid);
                }
                frame = renderFrame();
                linkSucceeded();
                tick.run();
            } else {
                opening = false;
                linkFailedWith(LinkCameraError.LIVE_STREAM_CLOSED);
            }
        }
    };

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!CameraLive.reachable(cid)) {
                closeStream();
                linkFailedWith(LinkCameraError.LIVE_STREAM_CLOSED);
                return;
            }
            frame = renderFrame();
            invalidate();
            if (recording != null) {
                frame.compress(Bitmap.CompressFormat.JPEG, 80, recording);
            }
            if (talking) {
                talk();
            }
            if (soundOn) {
                AudioIOHandler.getInstance(getContext()).play(new short[audio.length]);
            }
            handler.postDelayed(this, FRAME_MS);
        }
    };

    /** Runs the code a moment later on the main thread, as the SDK answers a command. */
    protected void later(Runnable runnable) {
        handler.postDelayed(runnable, LINK_MS);
    }

    /** The camera's frame at the stream's size: 1280x720 in HD, 640x360 otherwise. */
    protected Bitmap renderFrame() {
        int w = high ? 1280 : 640, h = high ? 720 : 360;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (CameraLive.flipped(cid)) {
            canvas.rotate(180, w / 2f, h / 2f);
        }
        canvas.drawColor(Color.HSVToColor(new float[] {cid % 360, 0.4f, 0.7f}));
        paint.setColor(Color.WHITE);
        paint.setTextSize(h / 8f);
        canvas.drawText(CameraLive.name(cid), w / 20f, h / 2f, paint);
        String time = new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date());
        paint.setTextSize(h / 12f);
        canvas.drawText(time + "  " + caption(), w / 20f, h * 3 / 4f, paint);
        return bitmap;
    }

    /** What the frame shows under the camera's name besides the time. */
    protected String caption() {
        return high ? "HD" : "SD";
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (frame != null) {
            canvas.drawBitmap(frame, null, new Rect(0, 0, getWidth(), getHeight()), null);
        }
    }

    private void talk() {
        int read = AudioIOHandler.getInstance(getContext()).capture(audio);
        CameraLive.hear(cid, read * 2);
        int peak = 0;
        for (int i = 0; i < read; i++) {
            peak = Math.max(peak, Math.abs(audio[i]));
        }
        if (levelHandler != null) {
            levelHandler.sendEmptyMessage(peak * 100 / 32768);
        }
    }

    public boolean takeCapture(String path) {
        if (frame == null) {
            return false;
        }
        try (OutputStream out = new FileOutputStream(path)) {
            return frame.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return false;
        }
    }

    public void startRecordVideo(String path) {
        if (frame == null || recording != null) {
            return;
        }
        try {
            recording = new FileOutputStream(path);
            frame.compress(Bitmap.CompressFormat.JPEG, 80, recording);
        } catch (IOException e) {
            recording = null;
        }
    }

    public boolean isRecordingVideo() {
        return recording != null;
    }

    public boolean stopRecordVideo() {
        if (recording == null) {
            return false;
        }
        try {
            recording.close();
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            recording = null;
        }
    }

    public void soundOn() {
        soundOn = true;
    }

    public void soundOff() {
        soundOn = false;
        AudioIOHandler.getInstance(getContext()).stopPlayback();
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    public void startSendRevAudio() {
        if (!talking && frame != null) {
            talking = AudioIOHandler.getInstance(getContext()).startCapture();
        }
    }

    public void stopSendRevAudio() {
        if (talking) {
            talking = false;
            AudioIOHandler.getInstance(getContext()).stopCapture();
        }
    }

    public boolean isSendRevAudio() {
        return talking;
    }

    public void setQualityHigh(boolean high) {
        this.high = high;
        qualitySet = true;
        if (frame != null) {
            CameraLive.setHigh(cid, high);
        }
    }

    public boolean isHighQuality() {
        return high;
    }

    protected void linkStarted() {}

    protected void linkSucceeded() {}

    protected void linkFailedWith(LinkCameraError error) {}

    public enum LinkCameraError {
        TRIAL_TIME_OUT, AUDIO_INIT_ERROR, LIVE_STREAM_CLOSED;
    }
    public enum VideoRenderType {
        FIT_XY;
    }
}
