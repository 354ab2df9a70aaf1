package com.taltavik.rvs.viewer.callback;

public interface CloudCacheCallback {
    void onDelCloudCache(long p0, com.taltavik.rvs.viewer.constant.CloudBaseStatus p1, com.taltavik.rvs.viewer.constant.RvsError p2);
    void onCloudCacheSize(long p0, long p1);
}
