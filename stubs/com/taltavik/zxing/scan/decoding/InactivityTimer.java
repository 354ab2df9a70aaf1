package com.taltavik.zxing.scan.decoding;

public class InactivityTimer {
    public InactivityTimer(android.app.Activity p0) {}
    public void shutdown() {}
    public void onActivity() {}
}
