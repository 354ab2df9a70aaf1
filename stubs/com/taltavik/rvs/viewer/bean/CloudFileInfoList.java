package com.taltavik.rvs.viewer.bean;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class CloudFileInfoList {
    public int getFileInfoNum() { return 0; }
    public com.taltavik.rvs.viewer.bean.CloudFileInfo[] getCloudinfo() { return null; }
    public String getAucDay() { return null; }
}
