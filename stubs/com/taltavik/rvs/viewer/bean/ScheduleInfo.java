// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.bean;

/** Stand-in for the camera SDK (its native library is not here): a smart device's schedule, its days and hours. */
public class ScheduleInfo {
    private int startSecond;
    private int endSecond;
    private int weekFlag;

    public ScheduleInfo() {}
    public int getStartSecond() { return startSecond; }
    public int getEndSecond() { return endSecond; }
    public int getWeekFlag() { return weekFlag; }
    public void setWeekFlag(int weekFlag) { this.weekFlag = weekFlag; }
    public void setStartSecond(int startSecond) { this.startSecond = startSecond; }
    public void setEndSecond(int endSecond) { this.endSecond = endSecond; }
}
