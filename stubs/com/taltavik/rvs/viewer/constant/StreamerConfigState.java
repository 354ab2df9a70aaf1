package com.taltavik.rvs.viewer.constant;

public enum StreamerConfigState {
    INFOGETSUCCESS;
}
