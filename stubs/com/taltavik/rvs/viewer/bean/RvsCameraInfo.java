package com.taltavik.rvs.viewer.bean;

public class RvsCameraInfo {
    public int getPicType() { return 0; }
    public float getRotationAngle() { return 0; }
}
