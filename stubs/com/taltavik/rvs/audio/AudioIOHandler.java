package com.taltavik.rvs.audio;

public class AudioIOHandler {
    public static com.taltavik.rvs.audio.AudioIOHandler getInstance(android.content.Context p0) { return null; }
    public void setAuidoCallback(Object p0, int p1, int p2) {}
}
