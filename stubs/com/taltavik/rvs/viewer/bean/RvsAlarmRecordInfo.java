package com.taltavik.rvs.viewer.bean;

public class RvsAlarmRecordInfo {
    public RvsAlarmRecordInfo() {}
    public int getCamIndex() { return 0; }
    public com.taltavik.rvs.viewer.bean.ScheduleSetting[] getScheduleSettings() { return null; }
    public void setScheduleSettings(com.taltavik.rvs.viewer.bean.ScheduleSetting[] p0) {}
}
