package com.taltavik.rvs.viewer;

import android.os.Handler;
import android.os.Looper;

import com.taltavik.rvs.viewer.constant.LocalStoreType;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies;
 * a snapshot (requestJpeg) and the list of a camera's recordings (requestStreamerRecordFiles) come
 * from the camera through the viewer's session with it. The SDK's local cache is the files under
 * its folder's "cloud" (cloud recordings) and "other" (everything else it caches) folders.
 */
public class Media {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private com.taltavik.rvs.viewer.callback.CloudCacheCallback cloudCacheCallback;
    private long lastCacheRequest;
    private com.taltavik.rvs.viewer.callback.RecordFileListCallback recordFileListCallback;
    public void setCloudFileIconCallback(com.taltavik.rvs.viewer.callback.CloudFileIconCallback p0) {}
    public long requestCloudFileIcon(long p0, String p1, int p2, String p3, int p4) { return 0; }
    public void setCloudFileListCallback(com.taltavik.rvs.viewer.callback.CloudFileListCallback p0) {}
    public long requestCloudRecordFiles(long p0, int p1, int p2, com.taltavik.rvs.viewer.constant.RvsRecordType p3) { return 0; }
    public long requestCloudRecordFiles(long p0, int p1, int p2, com.taltavik.rvs.viewer.constant.RvsRecordType p3, boolean p4) { return 0; }
    public long requestCloudRecordFilesByDate(long p0, int p1, int p2, int p3, String p4, com.taltavik.rvs.viewer.constant.RvsRecordType p5) { return 0; }
    public long requestCloudRecordFilesByDate(long p0, int p1, int p2, int p3, String p4, com.taltavik.rvs.viewer.constant.RvsRecordType p5, boolean p6) { return 0; }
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
    /** The size of the whole local cache, reported to the cache callback a moment later. */
    public long getLocalCache(long cid, LocalStoreType type) {
        final long id = ++lastCacheRequest;
        final long size = size(cacheDir("cloud")) + size(cacheDir("other"));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (cloudCacheCallback != null) {
                    cloudCacheCallback.onCloudCacheSize(id, size);
                }
            }
        });
        return id;
    }

    public void setCloudCacheCallback(com.taltavik.rvs.viewer.callback.CloudCacheCallback callback) {
        cloudCacheCallback = callback;
    }

    /** Deletes the cloud or the other cached files last written from one day to another (yyyy-MM-dd), both included. */
    public void delLocalCache(long cid, String fromDay, String toDay, LocalStoreType type) {
        File[] files = cacheDir(type == LocalStoreType.EN_CBMD_CLOUDSPACE_DEL ? "cloud" : "other").listFiles();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        for (File file : files == null ? new File[0] : files) {
            String day = format.format(new Date(file.lastModified()));
            if (day.compareTo(fromDay) >= 0 && day.compareTo(toDay) <= 0) {
                file.delete();
            }
        }
    }

    private static File cacheDir(String name) {
        return new File(Viewer.getViewer().cachePath(), name);
    }

    private static long size(File dir) {
        long size = 0;
        File[] files = dir.listFiles();
        for (File file : files == null ? new File[0] : files) {
            size += file.length();
        }
        return size;
    }
    public void removeMediaStreamStateCallback(com.taltavik.rvs.viewer.ui.GLFisheyeManager p0) {}
    public long requestJpeg(long cid, int p1, int p2, com.taltavik.rvs.viewer.constant.RvsJpegType p3, com.taltavik.rvs.viewer.callback.RecvJpegListener listener) {
        return Viewer.getViewer().requestJpeg(cid, listener);
    }
}
