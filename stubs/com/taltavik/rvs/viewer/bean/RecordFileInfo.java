package com.taltavik.rvs.viewer.bean;

public class RecordFileInfo {
    public String getFileName() { return null; }
    public long getFileSize() { return 0; }
    public String getIconName() { return null; }
    public String getCreateTime() { return null; }
    public int getFileDuration() { return 0; }
}
