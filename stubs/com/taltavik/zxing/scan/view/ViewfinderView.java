package com.taltavik.zxing.scan.view;

public class ViewfinderView extends android.view.View {
    public ViewfinderView(android.content.Context p0, android.util.AttributeSet p1) { super(p0, p1); }
    public void drawViewfinder() {}
}
