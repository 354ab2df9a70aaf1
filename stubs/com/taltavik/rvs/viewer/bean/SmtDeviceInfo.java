package com.taltavik.rvs.viewer.bean;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class SmtDeviceInfo {
    public int getType() { return 0; }
    public byte[] getId() { return null; }
}
