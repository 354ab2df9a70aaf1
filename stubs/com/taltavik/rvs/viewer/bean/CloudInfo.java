package com.taltavik.rvs.viewer.bean;

public class CloudInfo {
    public int watchDays;
}
