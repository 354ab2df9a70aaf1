package com.taltavik.rvs.viewer.bean;

public class SensorInfoOfScene {
    public SensorInfoOfScene() {}
    public byte[] getId() { return null; }
    public int getType() { return 0; }
    public boolean isOpen() { return false; }
    public void setOpen(boolean p0) {}
    public void setType(int p0) {}
    public void setId(byte[] p0) {}
}
