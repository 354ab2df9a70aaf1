package com.taltavik.rvs.viewer.constant;

public enum LoginError {
    ERR_WRONG_PACKAGE;
}
