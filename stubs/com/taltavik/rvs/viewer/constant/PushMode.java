package com.taltavik.rvs.viewer.constant;

public enum PushMode {
    PUSH_GIF, PUSH_TXT;
    public int intValue() { return 0; }
}
