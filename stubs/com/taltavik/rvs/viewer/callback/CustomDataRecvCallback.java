package com.taltavik.rvs.viewer.callback;

public interface CustomDataRecvCallback {
    void onReceiveCustomData(long p0, byte[] p1);
    void onCustomCommandListener(long p0, int p1, String p2);
}
