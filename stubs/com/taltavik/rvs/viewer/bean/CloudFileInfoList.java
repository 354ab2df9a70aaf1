// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.bean;

/** Stand-in for the camera SDK's day of cloud files (its native library is not here): the day's count and its first files. */
public class CloudFileInfoList {
    private final String aucDay;
    private final int fileInfoNum;
    private final CloudFileInfo[] cloudinfo;

    public CloudFileInfoList(String aucDay, int fileInfoNum, CloudFileInfo[] cloudinfo) {
        this.aucDay = aucDay;
        this.fileInfoNum = fileInfoNum;
        this.cloudinfo = cloudinfo;
    }

    public int getFileInfoNum() { return fileInfoNum; }
    public com.taltavik.rvs.viewer.bean.CloudFileInfo[] getCloudinfo() { return cloudinfo; }
    /** yyyyMMdd */
    public String getAucDay() { return aucDay; }
}
