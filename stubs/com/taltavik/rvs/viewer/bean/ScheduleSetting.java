package com.taltavik.rvs.viewer.bean;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class ScheduleSetting {
    public ScheduleSetting() {}
    public void setEnable(boolean p0) {}
    public void setStartSecond(int p0) {}
    public void setEndSecond(int p0) {}
    public boolean isEnable() { return false; }
    public int getStartSecond() { return 0; }
    public int getEndSecond() { return 0; }
    public int getWeekFlag() { return 0; }
    public void setIntervalValue(int p0) {}
    public int getIntervalValue() { return 0; }
    public void setWeekFlag(int p0) {}
}
