package com.taltavik.rvs.viewer.constant;

public enum RemoteStreamerState {
    INIT, CONNECTED, AUTHER, CANUSE;
}
