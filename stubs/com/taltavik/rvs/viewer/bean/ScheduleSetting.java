// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.bean;

/** Stand-in for the camera SDK's schedule entry (its native library is not here): on/off, from/to second of the day, weekdays, level. */
public class ScheduleSetting {
    private boolean enable;
    private int startSecond, endSecond, weekFlag, intervalValue;

    public ScheduleSetting() {}
    public void setEnable(boolean enable) { this.enable = enable; }
    public void setStartSecond(int startSecond) { this.startSecond = startSecond; }
    public void setEndSecond(int endSecond) { this.endSecond = endSecond; }
    public boolean isEnable() { return enable; }
    public int getStartSecond() { return startSecond; }
    public int getEndSecond() { return endSecond; }
    public int getWeekFlag() { return weekFlag; }
    public void setIntervalValue(int intervalValue) { this.intervalValue = intervalValue; }
    public int getIntervalValue() { return intervalValue; }
    public void setWeekFlag(int weekFlag) { this.weekFlag = weekFlag; }
}
