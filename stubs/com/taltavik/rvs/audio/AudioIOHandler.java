package com.taltavik.rvs.audio;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class AudioIOHandler {
    public static com.taltavik.rvs.audio.AudioIOHandler getInstance(android.content.Context p0) { return null; }
    public void setAuidoCallback(Object p0, int p1, int p2) {}
}
