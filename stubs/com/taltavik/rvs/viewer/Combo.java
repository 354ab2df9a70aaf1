package com.taltavik.rvs.viewer;

public class Combo {
    public void getCloudStorageDays(long p0, int[] p1) {}
    public com.taltavik.rvs.internal.ChargeInfo[] getComboInfo(long p0) { return null; }
    public void refreshComboInfo(long p0) {}
}
