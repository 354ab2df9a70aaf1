package com.taltavik.rvs.viewer.constant;

public enum DeviceBindStatus {
    BIND_BY_SELF;
}
