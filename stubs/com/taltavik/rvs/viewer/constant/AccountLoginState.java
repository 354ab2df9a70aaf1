package com.taltavik.rvs.viewer.constant;

public enum AccountLoginState {
    USRSYSTEM_LOGSUCCED;
    public int intValue() { return 0; }
}
