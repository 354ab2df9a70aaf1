package com.taltavik.rvs.viewer;

/**
 * Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies;
 * a snapshot (requestJpeg) and the list of a camera's recordings (requestStreamerRecordFiles) come
 * from the camera through the viewer's session with it.
 */
public class Media {
    private com.taltavik.rvs.viewer.callback.RecordFileListCallback recordFileListCallback;
    /** The cloud members ask the cloud storage stand-in (CloudStore), which answers to these callbacks. */
    com.taltavik.rvs.viewer.callback.CloudFileIconCallback cloudFileIconCallback;
    com.taltavik.rvs.viewer.callback.CloudFileListCallback cloudFileListCallback;
    public void setCloudFileIconCallback(com.taltavik.rvs.viewer.callback.CloudFileIconCallback callback) { cloudFileIconCallback = callback; }
    public long requestCloudFileIcon(long cid, String eid, int p2, String p3, int p4) { return CloudStore.requestIcon(this, cid, eid); }
    public void setCloudFileListCallback(com.taltavik.rvs.viewer.callback.CloudFileListCallback callback) { cloudFileListCallback = callback; }
    public long requestCloudRecordFiles(long cid, int p1, int days, com.taltavik.rvs.viewer.constant.RvsRecordType p3) { return CloudStore.requestDays(this, cid, days); }
    public long requestCloudRecordFiles(long cid, int p1, int days, com.taltavik.rvs.viewer.constant.RvsRecordType p3, boolean p4) { return CloudStore.requestDays(this, cid, days); }
    public long requestCloudRecordFilesByDate(long cid, int p1, int page, int size, String day, com.taltavik.rvs.viewer.constant.RvsRecordType p5) { return CloudStore.requestByDate(this, cid, page, size, day); }
    public long requestCloudRecordFilesByDate(long cid, int p1, int page, int size, String day, com.taltavik.rvs.viewer.constant.RvsRecordType p5, boolean p6) { return CloudStore.requestByDate(this, cid, page, size, day); }
    public long getTimelineCalendar(long p0, int p1, String p2, String p3) { return 0; }
    public long getTimelineRecord(long p0, int p1, String p2, String p3) { return 0; }
    public long getTimelineIconPath(long p0, int p1, String p2, String[] p3) { return 0; }
    public void setTimelineRecordFilesCallback(com.taltavik.rvs.viewer.callback.TimelineRecordFileListener p0) {}
    public void setRecordFilesCallback(com.taltavik.rvs.viewer.callback.RecordFileListCallback listCallback, com.taltavik.rvs.viewer.callback.RecordFileDeleteListener p1) {
        recordFileListCallback = listCallback;
    }
    public void setTimelineIconPathCallback(com.taltavik.rvs.viewer.callback.TimelineIconPathListener p0) {}
    public void setTimelineCalendarCallback(com.taltavik.rvs.viewer.callback.TimelineCalendarListener p0) {}
    public void removeTimelineRecordFilesCallback(com.taltavik.rvs.viewer.callback.TimelineRecordFileListener p0) {}
    public void removeTimelineIconPathCallback(com.taltavik.rvs.viewer.callback.TimelineIconPathListener p0) {}
    public void removeTimelineCalendarCallback(com.taltavik.rvs.viewer.callback.TimelineCalendarListener p0) {}
    public long requestStreamerRecordFiles(long cid, int p1, int p2, int p3, String p4, String p5, com.taltavik.rvs.viewer.constant.RvsRecordType p6) {
        return Viewer.getViewer().requestRecordFiles(cid, recordFileListCallback);
    }
    public long getLocalCache(long p0, com.taltavik.rvs.viewer.constant.LocalStoreType p1) { return 0; }
    public void setCloudCacheCallback(com.taltavik.rvs.viewer.callback.CloudCacheCallback p0) {}
    public void delLocalCache(long p0, String p1, String p2, com.taltavik.rvs.viewer.constant.LocalStoreType p3) {}
    public void removeMediaStreamStateCallback(com.taltavik.rvs.viewer.ui.GLFisheyeManager p0) {}
    public long requestJpeg(long cid, int p1, int p2, com.taltavik.rvs.viewer.constant.RvsJpegType p3, com.taltavik.rvs.viewer.callback.RecvJpegListener listener) {
        return Viewer.getViewer().requestJpeg(cid, listener);
    }
}
