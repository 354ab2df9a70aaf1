// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.bean;

/** Stand-in for the camera SDK (its native library is not here): one recording file on a camera's SD card. */
public class RecordFileInfo {
    private final String fileName, iconName, createTime;
    private final long fileSize;
    private final int fileDuration;

    public RecordFileInfo(String fileName, long fileSize, String iconName, String createTime, int fileDuration) {
        this.fileName = fileName;
        this.fileSize = fileSize;
        this.iconName = iconName;
        this.createTime = createTime;
        this.fileDuration = fileDuration;
    }

    public String getFileName() { return fileName; }
    public long getFileSize() { return fileSize; }
    public String getIconName() { return iconName; }
    public String getCreateTime() { return createTime; }
    public int getFileDuration() { return fileDuration; }
}
