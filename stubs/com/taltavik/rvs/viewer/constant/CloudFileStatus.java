package com.taltavik.rvs.viewer.constant;

public enum CloudFileStatus {
    ;
}
