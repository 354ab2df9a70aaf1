// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.bean;

/**
 * Stand-in for the camera SDK's streamer information (its native library is not here): what a camera
 * reports about itself (see Relay) and the settings it keeps (CameraSettings); the others have plain bodies.
 */
public class StreamerInfo {
    private String deviceName;
    private int streamerType;
    private String sdkVersion;
    private String appVersion;
    private String osVersion;
    private RvsCameraInfo[] cameraInfo;
    /** Each stand-in camera has one camera (channel). */
    private int camCount = 1;
    private boolean enableEmail, enablePush, enableNotice;
    private String emailAddr;
    private int autoDelDay;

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
    public int getCamCount() { return camCount; }
    public boolean isEnableEmail() { return enableEmail; }
    public boolean isEnablePush() { return enablePush; }
    public boolean isEnaleNotice() { return enableNotice; }
    public void setEnableEmail(boolean enableEmail) { this.enableEmail = enableEmail; }
    public void setEnablePush(boolean enablePush) { this.enablePush = enablePush; }
    public void setEmailAddr(String emailAddr) { this.emailAddr = emailAddr; }
    public String getEmailAddr() { return emailAddr; }
    public void setEnaleNotice(boolean enableNotice) { this.enableNotice = enableNotice; }
    public com.taltavik.rvs.viewer.bean.RvsCameraInfo[] getCameraInfo() { return cameraInfo; }
    public void setAutoDelDay(int autoDelDay) { this.autoDelDay = autoDelDay; }
    public int getAutoDelDay() { return autoDelDay; }
    public String getInfoServerUrl() { return null; }
}
