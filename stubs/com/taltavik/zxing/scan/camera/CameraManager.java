package com.taltavik.zxing.scan.camera;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class CameraManager {
    public static void init(android.content.Context p0) {}
    public static com.taltavik.zxing.scan.camera.CameraManager get() { return null; }
    public int switchLight() { return 0; }
    public void closeDriver() {}
    public void openDriver(android.view.SurfaceHolder p0) throws java.io.IOException {}
    public android.graphics.Rect getFramingRect() { return null; }
    public boolean isSupportedFlash() { return false; }
}
