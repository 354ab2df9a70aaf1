// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.bean;

/** Stand-in for the camera SDK's motion-alarm schedule of one camera (its native library is not here). */
public class RvsAlarmRecordInfo {
    private ScheduleSetting[] scheduleSettings;

    public RvsAlarmRecordInfo() {}
    public int getCamIndex() { return 0; }
    public com.taltavik.rvs.viewer.bean.ScheduleSetting[] getScheduleSettings() { return scheduleSettings; }
    public void setScheduleSettings(com.taltavik.rvs.viewer.bean.ScheduleSetting[] scheduleSettings) { this.scheduleSettings = scheduleSettings; }
}
