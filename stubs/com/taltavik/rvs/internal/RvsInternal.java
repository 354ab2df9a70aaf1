// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.internal;

import com.taltavik.rvs.viewer.constant.RvsError;

/**
 * Stand-in for the camera SDK's internal interface (its native library is not here): the user and info
 * server addresses are those of the stand-in services on this machine (the HTTP proxy setting points
 * at them); the account is never a paid user; the vendor's licence service answers which cid a
 * camera's licence belongs to.
 */
public class RvsInternal {
    private static final RvsInternal INSTANCE = new RvsInternal();
    private final android.os.Handler mainHandler = new android.os.Handler(android.os.Looper.getMainLooper());
    private AvsCidCallback avsCidCallback;
    private int lastRequest;

    public static com.taltavik.rvs.internal.RvsInternal getRvsInternalInstance() { return INSTANCE; }
    public boolean isPaidUser() { return false; }
    public void setAvsCidCallback(AvsCidCallback callback) {
        avsCidCallback = callback;
    }

    /** The cid of the camera with this licence, given a moment later to the callback set last. */
    public synchronized int getAvsCidByLicense(String appId, String licence) {
        final int id = ++lastRequest;
        final long cid = com.taltavik.rvs.viewer.WifiSetup.cidOfLicence(licence);
        final AvsCidCallback callback = avsCidCallback;
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onGetAvsCid(id, cid, cid == 0 ? RvsError.AUTHER_LICENSE_NOTEXIST : RvsError.SUCESS);
                }
            }
        }, 100);
        return id;
    }
    public String getUserAddr() { return "http://localhost:" + System.getProperty("http.proxyPort"); }
    public String getInfoAddr(long cid) { return getUserAddr(); }
    public interface AvsCidCallback {
        void reqeustResult(long p0, com.taltavik.rvs.viewer.constant.RvsError p1);
        void onAddCidFinish(long p0, com.taltavik.rvs.viewer.constant.RvsError p1, String p2);
        void onGetAvsCid(int p0, long p1, com.taltavik.rvs.viewer.constant.RvsError p2);
    }
}
