// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.callback;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public interface CloudFilePerdayCallback {
    void onCloudFilePerday(long p0, long p1, int[] p2, int p3, String p4, com.taltavik.rvs.viewer.constant.RvsError p5);
}
