package com.taltavik.rvs.internal;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class RvsInternal {
    public static com.taltavik.rvs.internal.RvsInternal getRvsInternalInstance() { return null; }
    public boolean isPaidUser() { return false; }
    public void setAvsCidCallback(com.taltavik.rvs.internal.RvsInternal.AvsCidCallback p0) {}
    public int getAvsCidByLicense(String p0, String p1) { return 0; }
    public String getUserAddr() { return null; }
    public String getInfoAddr(long p0) { return null; }
    public interface AvsCidCallback {
        void reqeustResult(long p0, com.taltavik.rvs.viewer.constant.RvsError p1);
        void onAddCidFinish(long p0, com.taltavik.rvs.viewer.constant.RvsError p1, String p2);
        void onGetAvsCid(int p0, long p1, com.taltavik.rvs.viewer.constant.RvsError p2);
    }
}
