package com.taltavik.rvs.viewer.constant;

public enum RvsJpegType {
    ICON;
}
