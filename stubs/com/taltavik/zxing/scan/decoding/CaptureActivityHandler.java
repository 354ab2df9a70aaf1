package com.taltavik.zxing.scan.decoding;

public class CaptureActivityHandler extends android.os.Handler {
    public CaptureActivityHandler(com.taltavik.athome.camera.CaptureActivity p0, java.util.Vector<?> p1, String p2) {}
    public void quitSynchronously() {}
}
