package com.taltavik.zxing.scan.decoding;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class CaptureActivityHandler extends android.os.Handler {
    public CaptureActivityHandler(com.taltavik.athome.camera.CaptureActivity p0, java.util.Vector<?> p1, String p2) {}
    public void quitSynchronously() {}
}
