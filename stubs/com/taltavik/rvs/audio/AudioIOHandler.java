package com.taltavik.rvs.audio;

/**
 * Stand-in for the camera SDK's audio input/output (its native library is not here): one instance
 * for the process, keeping the audio callback and the buffer sizes it is given.
 */
public class AudioIOHandler {
    private static AudioIOHandler sInstance;
    private Object callback;
    private int bufferSize;
    private int frameSize;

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
}
