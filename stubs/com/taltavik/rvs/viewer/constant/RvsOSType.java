package com.taltavik.rvs.viewer.constant;

public enum RvsOSType {
    WINDOWS, IOS, MAC, ANDROID, IPC_LINUX, ANDROID_TV, UNKNOWN;
    public int intValue() { return 0; }
}
