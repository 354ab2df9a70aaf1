// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.callback;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public interface CloudFileIconCallback {
    void onRecvCloudFileIcon(long p0, long p1, String p2, byte[] p3, com.taltavik.rvs.viewer.constant.CloudFileStatus p4, com.taltavik.rvs.viewer.constant.RvsError p5);
}
