package com.taltavik.rvs.viewer.callback;

public interface CloudFilePerdayCallback {
    void onCloudFilePerday(long p0, long p1, int[] p2, int p3, String p4, com.taltavik.rvs.viewer.constant.RvsError p5);
}
