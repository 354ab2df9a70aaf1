package com.taltavik.rvs.internal;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class ChargeInfo {
    public int getPackageId() { return 0; }
    public String getExpireDate() { return null; }
    public String getPayPlatform() { return null; }
    public boolean isCharged() { return false; }
    public int expireDay() { return 0; }
}
