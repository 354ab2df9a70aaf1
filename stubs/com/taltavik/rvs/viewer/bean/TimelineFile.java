package com.taltavik.rvs.viewer.bean;

public class TimelineFile {
    public String getStartTime() { return null; }
    public String getEndTime() { return null; }
    public int getSection() { return 0; }
}
