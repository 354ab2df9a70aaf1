package com.taltavik.rvs.viewer.callback;

public interface RecordFileDeleteListener {
    void onFileDeleteStatus(long p0, boolean p1);
}
