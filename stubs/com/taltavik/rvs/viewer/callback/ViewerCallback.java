// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.callback;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public interface ViewerCallback {
    void onLoginResult(com.taltavik.rvs.viewer.constant.LoginState p0, int p1, com.taltavik.rvs.viewer.constant.LoginError p2);
    void onUpdateCID(long p0);
    void onAuthResult(com.taltavik.rvs.viewer.constant.AuthState p0, com.taltavik.rvs.viewer.constant.RvsError p1);
}
