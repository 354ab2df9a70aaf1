package com.taltavik.zxing.scan.view;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class ViewfinderView extends android.view.View {
    public ViewfinderView(android.content.Context p0, android.util.AttributeSet p1) { super(p0, p1); }
    public void drawViewfinder() {}
}
