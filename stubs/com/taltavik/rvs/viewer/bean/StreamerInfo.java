package com.taltavik.rvs.viewer.bean;

/**
 * Stand-in for the camera SDK's streamer information (its native library is not here): what a camera
 * reports about itself (see Relay); the other members the app calls have plain bodies.
 */
public class StreamerInfo {
    private String deviceName;
    private int streamerType;
    private String sdkVersion;
    private String appVersion;
    private String osVersion;
    private RvsCameraInfo[] cameraInfo;

    public StreamerInfo() {
    }

    public StreamerInfo(String deviceName, int streamerType, String sdkVersion, String appVersion, String osVersion,
            RvsCameraInfo[] cameraInfo) {
        this.deviceName = deviceName;
        this.streamerType = streamerType;
        this.sdkVersion = sdkVersion;
        this.appVersion = appVersion;
        this.osVersion = osVersion;
        this.cameraInfo = cameraInfo;
    }

    public String getSdkVersion() { return sdkVersion; }
    public String getAppVersion() { return appVersion; }
    public String getDeviceName() { return deviceName; }
    public String getOsVersion() { return osVersion; }
    public int getStreamerType() { return streamerType; }
    public int getCamCount() { return 0; }
    public boolean isEnableEmail() { return false; }
    public boolean isEnablePush() { return false; }
    public boolean isEnaleNotice() { return false; }
    public void setEnableEmail(boolean p0) {}
    public void setEmailAddr(String p0) {}
    public String getEmailAddr() { return null; }
    public void setEnaleNotice(boolean p0) {}
    public com.taltavik.rvs.viewer.bean.RvsCameraInfo[] getCameraInfo() { return cameraInfo; }
    public void setAutoDelDay(int p0) {}
    public int getAutoDelDay() { return 0; }
    public String getInfoServerUrl() { return null; }
}
