// Stand-in for the camera SDK's audio input/output (its native library is not here); see the class comment.
package com.taltavik.rvs.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

/**
 * Stand-in for the camera SDK's audio input/output (its native library is not here): one instance
 * for the process, keeping the audio callback and the buffer sizes it is given. The live views
 * capture the phone's microphone (talk back) and play the camera's sound through it, with the
 * Android audio classes (8 kHz mono 16-bit PCM).
 */
public class AudioIOHandler {
    private static final int RATE = 8000;
    private static AudioIOHandler sInstance;
    private Object callback;
    private int bufferSize;
    private int frameSize;
    private AudioRecord record;
    private AudioTrack track;

    public static synchronized AudioIOHandler getInstance(android.content.Context context) {
        if (sInstance == null) {
            sInstance = new AudioIOHandler();
        }
        return sInstance;
    }

    public synchronized void setAuidoCallback(Object callback, int bufferSize, int frameSize) {
        this.callback = callback;
        this.bufferSize = bufferSize;
        this.frameSize = frameSize;
    }

    /** Starts the microphone; false when it cannot be had. */
    public synchronized boolean startCapture() {
        if (record == null) {
            int min = AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(min, bufferSize));
            if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                record.release();
                record = null;
                return false;
            }
            record.startRecording();
        }
        return true;
    }

    /** Reads what the microphone heard for the given time into samples; the count read. */
    public synchronized int capture(short[] samples) {
        return record == null ? 0 : record.read(samples, 0, samples.length, AudioRecord.READ_NON_BLOCKING);
    }

    public synchronized void stopCapture() {
        if (record != null) {
            record.stop();
            record.release();
            record = null;
        }
    }

    /** Plays the samples on the phone's speaker. */
    public synchronized void play(short[] samples) {
        if (track == null) {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, RATE, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, samples.length * 2, AudioTrack.MODE_STREAM);
            track.play();
        }
        track.write(samples, 0, samples.length);
    }

    public synchronized void stopPlayback() {
        if (track != null) {
            track.stop();
            track.release();
            track = null;
        }
    }

    /** Samples for the given milliseconds of sound. */
    public static int samples(int ms) {
        return RATE * ms / 1000;
    }
}
