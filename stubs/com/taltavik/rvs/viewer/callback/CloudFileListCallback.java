// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.callback;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public interface CloudFileListCallback {
    void onCloudFileList(long p0, long p1, com.taltavik.rvs.viewer.bean.CloudFileInfoList[] p2, com.taltavik.rvs.viewer.constant.CloudFileStatus p3, com.taltavik.rvs.viewer.constant.RvsError p4);
    void onCloudFileListByDate(long p0, long p1, com.taltavik.rvs.viewer.bean.CloudFileInfo[] p2, com.taltavik.rvs.viewer.constant.CloudFileStatus p3, com.taltavik.rvs.viewer.constant.RvsError p4);
}
