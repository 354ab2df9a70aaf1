// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.callback;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public interface StreamerStateListener {
    void onStreamerConfigState(long p0, com.taltavik.rvs.viewer.constant.StreamerConfigState p1);
    void onRemoteStreamerStateChange(long p0, com.taltavik.rvs.viewer.constant.RemoteStreamerState p1, com.taltavik.rvs.viewer.constant.RvsError p2);
    void onStreamerPresenceState(long p0, com.taltavik.rvs.viewer.constant.StreamerPresenceState p1);
    void onSessionStateChange(long p0, com.taltavik.rvs.viewer.constant.RvsSessionState p1);
}
