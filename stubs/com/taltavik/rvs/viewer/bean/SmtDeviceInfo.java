package com.taltavik.rvs.viewer.bean;

public class SmtDeviceInfo {
    public int getType() { return 0; }
    public byte[] getId() { return null; }
}
