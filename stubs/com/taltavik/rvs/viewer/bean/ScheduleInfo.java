// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.bean;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class ScheduleInfo {
    public ScheduleInfo() {}
    public int getStartSecond() { return 0; }
    public int getEndSecond() { return 0; }
    public int getWeekFlag() { return 0; }
    public void setWeekFlag(int p0) {}
    public void setStartSecond(int p0) {}
    public void setEndSecond(int p0) {}
}
