package com.taltavik.rvs.viewer.constant;

public enum StreamerPresenceState {
    USRNAME_PWD_ERR, OFFLINE, INIT, ONLINE;
    public int intValue() { return 0; }
}
