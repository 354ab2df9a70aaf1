package com.taltavik.rvs.viewer.constant;

public enum RvsSessionState {
    CONNECTED;
    public int intValue() { return 0; }
}
