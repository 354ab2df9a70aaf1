package com.taltavik.rvs.viewer.callback;

public interface TimelineIconPathListener {
    void onResponseIconPath(long p0, boolean p1);
}
