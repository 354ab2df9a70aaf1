package com.taltavik.rvs.viewer.callback;

public interface RecordFileListCallback {
    void onRecordFileList(long p0, int p1, int p2, com.taltavik.rvs.viewer.bean.RecordFileInfo[] p3);
}
