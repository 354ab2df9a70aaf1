package com.taltavik.rvs.internal;

/**
 * Stand-in for the camera SDK's internal interface (its native library is not here): the user and info
 * server addresses are those of the stand-in services on this machine (the HTTP proxy setting points
 * at them); the account is never a paid user. The other members have plain bodies.
 */
public class RvsInternal {
    private static RvsInternal instance;

    public static synchronized com.taltavik.rvs.internal.RvsInternal getRvsInternalInstance() {
        if (instance == null) {
            instance = new RvsInternal();
        }
        return instance;
    }
    public boolean isPaidUser() { return false; }
    public void setAvsCidCallback(com.taltavik.rvs.internal.RvsInternal.AvsCidCallback p0) {}
    public int getAvsCidByLicense(String p0, String p1) { return 0; }
    public String getUserAddr() { return "http://localhost:" + System.getProperty("http.proxyPort"); }
    public String getInfoAddr(long cid) { return getUserAddr(); }
    public interface AvsCidCallback {
        void reqeustResult(long p0, com.taltavik.rvs.viewer.constant.RvsError p1);
        void onAddCidFinish(long p0, com.taltavik.rvs.viewer.constant.RvsError p1, String p2);
        void onGetAvsCid(int p0, long p1, com.taltavik.rvs.viewer.constant.RvsError p2);
    }
}
