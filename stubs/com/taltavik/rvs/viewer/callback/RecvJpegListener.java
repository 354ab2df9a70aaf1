package com.taltavik.rvs.viewer.callback;

public interface RecvJpegListener {
    void onRecvJpeg(long p0, byte[] p1);
}
