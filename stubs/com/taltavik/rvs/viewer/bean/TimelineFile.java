package com.taltavik.rvs.viewer.bean;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class TimelineFile {
    public String getStartTime() { return null; }
    public String getEndTime() { return null; }
    public int getSection() { return 0; }
}
