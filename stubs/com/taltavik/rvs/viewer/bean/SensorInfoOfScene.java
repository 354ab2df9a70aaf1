package com.taltavik.rvs.viewer.bean;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class SensorInfoOfScene {
    public SensorInfoOfScene() {}
    public byte[] getId() { return null; }
    public int getType() { return 0; }
    public boolean isOpen() { return false; }
    public void setOpen(boolean p0) {}
    public void setType(int p0) {}
    public void setId(byte[] p0) {}
}
