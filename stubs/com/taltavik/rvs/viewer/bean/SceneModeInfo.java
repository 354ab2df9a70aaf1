package com.taltavik.rvs.viewer.bean;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class SceneModeInfo {
    public SceneModeInfo() {}
    public int getWorkModeId() { return 0; }
    public String getWorkModeName() { return null; }
    public com.taltavik.rvs.viewer.bean.SensorInfoOfScene[] getSensorInfo() { return null; }
    public void setSensorInfo(com.taltavik.rvs.viewer.bean.SensorInfoOfScene[] p0) {}
    public void setWorkModeId(int p0) {}
    public void setWorkModeName(String p0) {}
}
