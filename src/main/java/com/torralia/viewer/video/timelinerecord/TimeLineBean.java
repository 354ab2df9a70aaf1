package com.torralia.viewer.video.timelinerecord;

/**
 * One continuous stretch of recording on the timeline, from startTime to endTime, both
 * "yyyy-MM-dd HH:mm:ss".
 */
public class TimeLineBean {
    private String startTime;
    private String endTime;

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
