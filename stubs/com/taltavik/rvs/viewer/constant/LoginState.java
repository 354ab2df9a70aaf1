package com.taltavik.rvs.viewer.constant;

public enum LoginState {
    CONNECTED, DISCONNECT;
}
