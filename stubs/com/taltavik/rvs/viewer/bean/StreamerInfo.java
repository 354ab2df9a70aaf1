package com.taltavik.rvs.viewer.bean;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class StreamerInfo {
    public String getSdkVersion() { return null; }
    public String getAppVersion() { return null; }
    public String getDeviceName() { return null; }
    public String getOsVersion() { return null; }
    public int getStreamerType() { return 0; }
    public int getCamCount() { return 0; }
    public boolean isEnableEmail() { return false; }
    public boolean isEnablePush() { return false; }
    public boolean isEnaleNotice() { return false; }
    public void setEnableEmail(boolean p0) {}
    public void setEmailAddr(String p0) {}
    public String getEmailAddr() { return null; }
    public void setEnaleNotice(boolean p0) {}
    public com.taltavik.rvs.viewer.bean.RvsCameraInfo[] getCameraInfo() { return null; }
    public void setAutoDelDay(int p0) {}
    public int getAutoDelDay() { return 0; }
    public String getInfoServerUrl() { return null; }
}
