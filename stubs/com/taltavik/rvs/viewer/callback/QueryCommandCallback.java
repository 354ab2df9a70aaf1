// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.callback;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public interface QueryCommandCallback {
    void onReqStreamerTimeZone(long p0, String p1, int p2, int p3);
    void onReqStreamerSDCardInfo(long p0, long p1, long p2);
    void onReqStreamerWifiStatus(long p0, int p1);
}
