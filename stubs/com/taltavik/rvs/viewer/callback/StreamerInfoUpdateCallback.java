package com.taltavik.rvs.viewer.callback;

public interface StreamerInfoUpdateCallback {
    void onStreamerInfoUpdate(long p0, com.taltavik.rvs.viewer.constant.StreamerInfoType p1);
}
