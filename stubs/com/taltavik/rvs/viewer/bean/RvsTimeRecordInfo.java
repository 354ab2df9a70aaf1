package com.taltavik.rvs.viewer.bean;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class RvsTimeRecordInfo {
    public int getCamIndex() { return 0; }
    public com.taltavik.rvs.viewer.bean.ScheduleSetting[] getScheduleSettings() { return null; }
    public void setScheduleSettings(com.taltavik.rvs.viewer.bean.ScheduleSetting[] p0) {}
    public void setSetFlag(int p0) {}
}
