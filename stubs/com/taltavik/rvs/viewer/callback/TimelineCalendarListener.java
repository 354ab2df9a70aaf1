package com.taltavik.rvs.viewer.callback;

public interface TimelineCalendarListener {
    void onTimelineCalendarStatus(long p0, boolean p1, String[] p2, int p3);
}
