package com.taltavik.rvs.viewer;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class Command {
    public void setCustomDataRecvCallback(com.taltavik.rvs.viewer.callback.CustomDataRecvCallback p0) {}
    public void sendCustomData(long p0, byte[] p1) {}
    public void setCmdCallback(com.taltavik.rvs.viewer.callback.CommandCallback p0) {}
    public void setQueryCmdCallback(com.taltavik.rvs.viewer.callback.QueryCommandCallback p0) {}
    public long reqStreamerTimeZone(long p0) { return 0; }
    public long setStreamerTimeZone(long p0, String p1, int p2, boolean p3) { return 0; }
    public long formatStreamerSDCard(long p0) { return 0; }
    public long reqStreamerSDCardInfo(long p0) { return 0; }
    public long changeStreamerLoginUserPwd(long p0, String p1, String p2) { return 0; }
    public void addCustomCommandListener(com.taltavik.rvs.viewer.callback.CustomCommandListener p0) {}
    public void removeCustomCommandListener(com.taltavik.rvs.viewer.callback.CustomCommandListener p0) {}
    public void sendCustomDatabySsid(String p0, byte[] p1) {}
    public long setStreamerWifi(long p0, String p1, com.taltavik.rvs.viewer.constant.RvsWifiEncryptType p2, String p3) { return 0; }
    public void cameraRotate(long p0, int p1, com.taltavik.rvs.viewer.constant.CameraRotateType p2) {}
}
