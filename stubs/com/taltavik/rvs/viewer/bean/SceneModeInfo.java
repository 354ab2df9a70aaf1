// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.bean;

/** Stand-in for the camera SDK (its native library is not here): a scene mode, its id, name and sensors. */
public class SceneModeInfo {
    private int workModeId;
    private String workModeName;
    private SensorInfoOfScene[] sensorInfo = new SensorInfoOfScene[0];

    public SceneModeInfo() {}
    public int getWorkModeId() { return workModeId; }
    public String getWorkModeName() { return workModeName; }
    public SensorInfoOfScene[] getSensorInfo() { return sensorInfo; }
    public void setSensorInfo(SensorInfoOfScene[] sensorInfo) { this.sensorInfo = sensorInfo; }
    public void setWorkModeId(int workModeId) { this.workModeId = workModeId; }
    public void setWorkModeName(String workModeName) { this.workModeName = workModeName; }
}
