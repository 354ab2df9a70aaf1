package com.taltavik.rvs.viewer.bean;

public class RvsBodyFaceDetectInfo {
    public int getCamIndex() { return 0; }
}
