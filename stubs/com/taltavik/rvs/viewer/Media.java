// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer;

import android.os.Handler;
import android.os.Looper;

import com.taltavik.rvs.viewer.bean.RecordFileInfo;
import com.taltavik.rvs.viewer.bean.TimelineFile;
import com.taltavik.rvs.viewer.callback.TimelineCalendarListener;
import com.taltavik.rvs.viewer.callback.TimelineIconPathListener;
import com.taltavik.rvs.viewer.callback.TimelineRecordFileListener;
import com.taltavik.rvs.viewer.constant.LocalStoreType;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies;
 * a snapshot (requestJpeg), the list of a camera's recordings (requestStreamerRecordFiles) and their
 * timeline (getTimeline...) come from the camera (SdCard) through the viewer's session with it. The
 * SDK's local cache is the files under its folder's "cloud" (cloud recordings) and "other"
 * (everything else it caches) folders.
 */
public class Media {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private com.taltavik.rvs.viewer.callback.CloudCacheCallback cloudCacheCallback;
    private long lastCacheRequest;
    private com.taltavik.rvs.viewer.callback.RecordFileListCallback recordFileListCallback;
    private TimelineCalendarListener timelineCalendarListener;
    private TimelineRecordFileListener timelineRecordFileListener;
    private TimelineIconPathListener timelineIconPathListener;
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
    /** The days between start and end with recordings on the camera's card (SdCard), or null for none. */
    public long getTimelineCalendar(final long cid, int cam, final String start, final String end) {
        return Viewer.getViewer().requestRecordFiles(cid, new SdCard.Answer() {
            @Override
            public void give(long id) {
                String[] days = SdCard.days(cid, start, end);
                if (timelineCalendarListener != null) {
                    timelineCalendarListener.onTimelineCalendarStatus(id, SdCard.recordings(cid) != null, days, days == null ? 0 : days.length);
                }
            }
        });
    }
    /** The recordings starting between start and end, in one (the last) reply. */
    public long getTimelineRecord(final long cid, int cam, final String start, final String end) {
        return Viewer.getViewer().requestRecordFiles(cid, new SdCard.Answer() {
            @Override
            public void give(long id) {
                TimelineFile[] files = SdCard.timeline(cid, start, end);
                if (timelineRecordFileListener != null) {
                    timelineRecordFileListener.onResponseStatus(id, SdCard.recordings(cid) != null, files, files.length, true);
                }
            }
        });
    }
    /** Puts the folder of the day's thumbnails into path[0] when the camera has sent them. */
    public long getTimelineIconPath(final long cid, int cam, final String day, final String[] path) {
        return Viewer.getViewer().requestRecordFiles(cid, new SdCard.Answer() {
            @Override
            public void give(long id) {
                boolean sent = SdCard.recordings(cid) != null;
                try {
                    path[0] = sent ? SdCard.thumbnails(cid, day, new File(System.getProperty("java.io.tmpdir"), "sd-thumbnails")) : null;
                } catch (IOException e) {
                    sent = false;
                }
                if (timelineIconPathListener != null) {
                    timelineIconPathListener.onResponseIconPath(id, sent);
                }
            }
        });
    }
    public void setTimelineRecordFilesCallback(com.taltavik.rvs.viewer.callback.TimelineRecordFileListener listener) {
        timelineRecordFileListener = listener;
    }
    public void setRecordFilesCallback(com.taltavik.rvs.viewer.callback.RecordFileListCallback listCallback, com.taltavik.rvs.viewer.callback.RecordFileDeleteListener p1) {
        recordFileListCallback = listCallback;
    }
    public void setTimelineIconPathCallback(com.taltavik.rvs.viewer.callback.TimelineIconPathListener listener) {
        timelineIconPathListener = listener;
    }
    public void setTimelineCalendarCallback(com.taltavik.rvs.viewer.callback.TimelineCalendarListener listener) {
        timelineCalendarListener = listener;
    }
    public void removeTimelineRecordFilesCallback(com.taltavik.rvs.viewer.callback.TimelineRecordFileListener listener) {
        if (timelineRecordFileListener == listener) timelineRecordFileListener = null;
    }
    public void removeTimelineIconPathCallback(com.taltavik.rvs.viewer.callback.TimelineIconPathListener listener) {
        if (timelineIconPathListener == listener) timelineIconPathListener = null;
    }
    public void removeTimelineCalendarCallback(com.taltavik.rvs.viewer.callback.TimelineCalendarListener listener) {
        if (timelineCalendarListener == listener) timelineCalendarListener = null;
    }
    /**
     * A page of the card's files of one type between start and end, newest first: count of them
     * from the index-th (from 1); null when none is left.
     */
    public long requestStreamerRecordFiles(final long cid, int cam, final int index, final int count, final String start, final String end,
                                           final com.taltavik.rvs.viewer.constant.RvsRecordType type) {
        return Viewer.getViewer().requestRecordFiles(cid, new SdCard.Answer() {
            @Override
            public void give(long id) {
                RecordFileInfo[] files = SdCard.files(cid, index, count, start, end, type);
                if (recordFileListCallback != null) {
                    recordFileListCallback.onRecordFileList(id, files == null ? 0 : files.length, files == null ? 0 : files.length, files);
                }
            }
        });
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
