// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.callback;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public interface RecordFileListCallback {
    void onRecordFileList(long p0, int p1, int p2, com.taltavik.rvs.viewer.bean.RecordFileInfo[] p3);
}
