package com.taltavik.rvs.viewer;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class Combo {
    public void getCloudStorageDays(long p0, int[] p1) {}
    public com.taltavik.rvs.internal.ChargeInfo[] getComboInfo(long p0) { return null; }
    public void refreshComboInfo(long p0) {}
}
