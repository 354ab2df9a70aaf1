// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.bean;

/** Stand-in for the camera SDK's cloud file (its native library is not here): one recording in the cloud stand-in. */
public class CloudFileInfo {
    private final String eid;
    private final String createTime;
    private final int duration;

    public CloudFileInfo(String eid, String createTime, int duration) {
        this.eid = eid;
        this.createTime = createTime;
        this.duration = duration;
    }

    public String getEid() { return eid; }
    /** yyyyMMddHHmmss */
    public String getCreateTime() { return createTime; }
    /** In seconds. */
    public int getDuration() { return duration; }
    public long getFileSize() { return 0; }
    public int getRecordType() { return 0; }
    public int getVersion() { return 0; }
}
