// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.bean;

/** Stand-in for the camera SDK (its native library is not here): one recording on a camera's SD card on the timeline. */
public class TimelineFile {
    private final String startTime, endTime;
    private final int section;

    public TimelineFile(String startTime, String endTime, int section) {
        this.startTime = startTime;
        this.endTime = endTime;
        this.section = section;
    }

    public String getStartTime() { return startTime; }
    public String getEndTime() { return endTime; }
    public int getSection() { return section; }
}
