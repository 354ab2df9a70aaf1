package com.taltavik.rvs.viewer.bean;

public class RvsSensorInfo {
    public String getSensorName() { return null; }
    public void setSensorName(String p0) {}
}
