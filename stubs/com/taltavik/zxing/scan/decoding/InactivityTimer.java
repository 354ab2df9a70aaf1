package com.taltavik.zxing.scan.decoding;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class InactivityTimer {
    public InactivityTimer(android.app.Activity p0) {}
    public void shutdown() {}
    public void onActivity() {}
}
