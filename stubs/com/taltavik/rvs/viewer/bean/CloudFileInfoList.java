package com.taltavik.rvs.viewer.bean;

public class CloudFileInfoList {
    public int getFileInfoNum() { return 0; }
    public com.taltavik.rvs.viewer.bean.CloudFileInfo[] getCloudinfo() { return null; }
    public String getAucDay() { return null; }
}
