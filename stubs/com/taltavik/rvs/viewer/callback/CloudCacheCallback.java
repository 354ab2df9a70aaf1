// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.callback;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public interface CloudCacheCallback {
    void onDelCloudCache(long p0, com.taltavik.rvs.viewer.constant.CloudBaseStatus p1, com.taltavik.rvs.viewer.constant.RvsError p2);
    void onCloudCacheSize(long p0, long p1);
}
