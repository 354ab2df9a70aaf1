package com.taltavik.rvs.viewer.callback;

public interface LanSearchCallback {
    void onLanSearchStreamer(long p0, String p1, com.taltavik.rvs.viewer.constant.RvsOSType p2);
}
