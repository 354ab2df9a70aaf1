package com.taltavik.rvs.viewer;

public class Viewer {
    public static com.taltavik.rvs.viewer.Viewer getViewer() { return null; }
    public void logout() {}
    public void destroy() {}
    public void init(android.content.Context p0, String p1, String p2, String p3, String p4) {}
    public void setDebugEnable(boolean p0) {}
    public void setLoginInfo(String p0, String p1, String p2, String p3, boolean p4) {}
    public void setCallBack(com.taltavik.rvs.viewer.callback.ViewerCallback p0) {}
    public void setStreamerStateListener(com.taltavik.rvs.viewer.callback.StreamerStateListener p0) {}
    public void login() {}
    public void setSmtDeviceCallback(com.taltavik.rvs.viewer.callback.SmtDeviceListener p0) {}
    public long getSmtHomeStatus(long p0) { return 0; }
    public void removeSmtDeviceCallback(com.taltavik.rvs.viewer.callback.SmtDeviceListener p0) {}
    public long getSmtDeviceList(long p0) { return 0; }
    public long removeAllSmtDevice(long p0) { return 0; }
    public long addSmtDevice(long p0, int p1, byte[] p2) { return 0; }
    public com.taltavik.rvs.viewer.Scene getScene() { return null; }
    public com.taltavik.rvs.viewer.Command getCommand() { return null; }
    public long removeSmtDevice(long p0, int p1, byte[] p2) { return 0; }
    public com.taltavik.rvs.viewer.StreamerInfoMgr getStreamerInfoMgr() { return null; }
    public Integer getRvsPerrConnType(long p0) { return null; }
    public com.taltavik.rvs.viewer.Media getMedia() { return null; }
    public void setSsidStateCallback(com.taltavik.rvs.viewer.Viewer.SsidStateCallback p0) {}
    public com.taltavik.rvs.viewer.Combo getCombo() { return null; }
    public long getCID() { return 0; }
    public int getStreamerCamEncMod(long p0, int p1) { return 0; }
    public com.taltavik.rvs.viewer.Account getAccount() { return null; }
    public void removeSsid(String p0) {}
    public void addSsid(String p0, String p1) {}
    public long getCidFromSsid(String p0) { return 0; }
    public long ctrlSmtDevice(long p0, int p1, int p2, byte[] p3) { return 0; }
    public int setEmailInfo(long p0, boolean p1, String p2, String p3, String p4, String p5, int p6) { return 0; }
    public boolean checkSameLanNetwork(long p0) { return false; }
    public void lanSearchStreamer(com.taltavik.rvs.viewer.callback.LanSearchCallback p0) {}
    public void connectStreamer(long p0, String p1, String p2) {}
    public void activateCloudService(long p0) {}
    public void writeLog(String p0) {}
    public interface SsidStateCallback {
        void onRemoteStreamerStateChange(String p0, com.taltavik.rvs.viewer.constant.RemoteStreamerState p1, com.taltavik.rvs.viewer.constant.RvsError p2);
    }
}
