package com.taltavik.rvs.viewer.bean;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class CloudFileInfo {
    public String getEid() { return null; }
    public String getCreateTime() { return null; }
    public int getDuration() { return 0; }
    public long getFileSize() { return 0; }
    public int getRecordType() { return 0; }
    public int getVersion() { return 0; }
}
