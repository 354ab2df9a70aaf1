package com.taltavik.rvs.viewer.bean;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class RecordFileInfo {
    public String getFileName() { return null; }
    public long getFileSize() { return 0; }
    public String getIconName() { return null; }
    public String getCreateTime() { return null; }
    public int getFileDuration() { return 0; }
}
