// Stand-in for the vendor's cloud storage (the cloud service is not here); see the class comment.
package com.taltavik.rvs.viewer;

import android.os.Handler;
import android.os.Looper;

import com.taltavik.rvs.internal.ChargeInfo;
import com.taltavik.rvs.viewer.bean.CloudFileInfo;
import com.taltavik.rvs.viewer.bean.CloudFileInfoList;
import com.taltavik.rvs.viewer.constant.RvsError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the vendor's cloud storage: per camera, the cloud packages it holds and the alarm
 * recordings kept for it (newest first). No purchase, trial or card reaches it (the pay stand-in
 * refuses them all), so a camera holds a package only when a test's own call (charge) gives it one,
 * and recordings only when a test's own call (record) puts them there. Answers come to Media's
 * callbacks a moment later on the main thread, as the SDK reports them.
 */
public final class CloudStore {
    private static final Map<Long, List<ChargeInfo>> PACKAGES = new HashMap<Long, List<ChargeInfo>>();
    private static final Map<Long, List<CloudFileInfo>> RECORDINGS = new HashMap<Long, List<CloudFileInfo>>();
    /** Days of recordings each package keeps: 7, 15 and 30 days; the GIF package keeps none. */
    private static final Map<Integer, Integer> KEEP_DAYS = new HashMap<Integer, Integer>();
    private static final long DELAY_MS = 100;
    private static long lastRequest;

    static {
        KEEP_DAYS.put(1064, 7);
        KEEP_DAYS.put(1096, 15);
        KEEP_DAYS.put(1128, 30);
    }

    private CloudStore() {
    }

    /**
     * A test's own call: the camera holds the package until the expiry date (yyyy-MM-dd). The cloud
     * tells the SDK, which reports the camera's information anew.
     */
    public static void charge(long cid, int packageId, String expireDate, String payPlatform) {
        synchronized (CloudStore.class) {
            packages(cid).add(new ChargeInfo(packageId, expireDate, payPlatform));
        }
        Viewer.getViewer().getCombo().refreshComboInfo(cid);
    }

    /** A test's own call: the camera uploaded a recording made at createTime (yyyyMMddHHmmss). */
    public static synchronized void record(long cid, String createTime, int seconds) {
        List<CloudFileInfo> list = recordings(cid);
        int at = 0;
        while (at < list.size() && list.get(at).getCreateTime().compareTo(createTime) > 0) {
            at++;
        }
        list.add(at, new CloudFileInfo(cid + "_" + createTime, createTime, seconds));
    }

    /** Forgets every camera's packages and recordings. */
    public static synchronized void clear() {
        PACKAGES.clear();
        RECORDINGS.clear();
    }

    static synchronized ChargeInfo[] packagesOf(long cid) {
        List<ChargeInfo> list = PACKAGES.get(cid);
        return list == null ? null : list.toArray(new ChargeInfo[0]);
    }

    /** Days the camera's first package keeps recordings, 0 without one. */
    static synchronized int keepDays(long cid) {
        List<ChargeInfo> list = PACKAGES.get(cid);
        Integer days = list == null || list.isEmpty() ? null : KEEP_DAYS.get(list.get(0).getPackageId());
        return days == null ? 0 : days;
    }

    /**
     * Opens the recording eid of the camera for playing, as SdCard opens one of a card: the camera's
     * name, the recording's start and its length in ms; a null name when the cloud holds no such recording.
     */
    public static void open(long cid, String eid, SdCard.Opened opened) {
        CloudFileInfo file = find(cid, eid);
        try {
            if (file != null) {
                long start = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US).parse(file.getCreateTime()).getTime();
                opened.opened(Relay.camera(cid).name, start, file.getDuration() * 1000);
                return;
            }
        } catch (ParseException e) {
            // no recording of that time
        }
        opened.opened(null, 0, 0);
    }

    private static synchronized CloudFileInfo find(long cid, String eid) {
        for (CloudFileInfo file : recordings(cid)) {
            if (file.getEid().equals(eid)) {
                return file;
            }
        }
        return null;
    }

    /** The newest days with recordings, at most maxDays: each day's count and its first four files. */
    static long requestDays(final Media media, final long cid, int maxDays) {
        final long id = nextRequest();
        Map<String, List<CloudFileInfo>> days = new LinkedHashMap<String, List<CloudFileInfo>>();
        for (CloudFileInfo file : snapshot(cid)) {
            String day = file.getCreateTime().substring(0, 8);
            if (!days.containsKey(day) && days.size() == maxDays) {
                break;
            }
            if (!days.containsKey(day)) {
                days.put(day, new ArrayList<CloudFileInfo>());
            }
            days.get(day).add(file);
        }
        final List<CloudFileInfoList> lists = new ArrayList<CloudFileInfoList>();
        for (Map.Entry<String, List<CloudFileInfo>> e : days.entrySet()) {
            List<CloudFileInfo> first = e.getValue().subList(0, Math.min(4, e.getValue().size()));
            lists.add(new CloudFileInfoList(e.getKey(), e.getValue().size(), first.toArray(new CloudFileInfo[0])));
        }
        later(new Runnable() {
            @Override
            public void run() {
                if (media.cloudFileListCallback != null) {
                    media.cloudFileListCallback.onCloudFileList(id, cid, lists.toArray(new CloudFileInfoList[0]), null, RvsError.SUCESS);
                }
            }
        });
        return id;
    }

    /** One page (from 1) of a day's (yyyyMMdd) recordings; null past the last page. */
    static long requestByDate(final Media media, final long cid, int page, int pageSize, String day) {
        final long id = nextRequest();
        List<CloudFileInfo> files = new ArrayList<CloudFileInfo>();
        for (CloudFileInfo file : snapshot(cid)) {
            if (file.getCreateTime().startsWith(day)) {
                files.add(file);
            }
        }
        int from = (Math.max(page, 1) - 1) * pageSize;
        final CloudFileInfo[] found = from >= files.size() ? null
                : files.subList(from, Math.min(from + pageSize, files.size())).toArray(new CloudFileInfo[0]);
        later(new Runnable() {
            @Override
            public void run() {
                if (media.cloudFileListCallback != null) {
                    media.cloudFileListCallback.onCloudFileListByDate(id, cid, found, null, RvsError.SUCESS);
                }
            }
        });
        return id;
    }

    /** A recording's picture (what the camera sees), for its list row or the timeline. */
    static long requestIcon(final Media media, final long cid, final String eid) {
        final long id = nextRequest();
        final byte[] jpeg = find(cid, eid) != null ? Relay.camera(cid).snapshot() : null;
        later(new Runnable() {
            @Override
            public void run() {
                if (media.cloudFileIconCallback != null) {
                    media.cloudFileIconCallback.onRecvCloudFileIcon(id, cid, eid, jpeg, null,
                            jpeg == null ? RvsError.CBMD_CLOUD_SERVER_PARM : RvsError.SUCESS);
                }
            }
        });
        return id;
    }

    private static void later(Runnable r) {
        new Handler(Looper.getMainLooper()).postDelayed(r, DELAY_MS);
    }

    private static synchronized long nextRequest() {
        return ++lastRequest;
    }

    private static synchronized List<CloudFileInfo> snapshot(long cid) {
        return new ArrayList<CloudFileInfo>(recordings(cid));
    }

    private static List<ChargeInfo> packages(long cid) {
        if (!PACKAGES.containsKey(cid)) {
            PACKAGES.put(cid, new ArrayList<ChargeInfo>());
        }
        return PACKAGES.get(cid);
    }

    private static List<CloudFileInfo> recordings(long cid) {
        if (!RECORDINGS.containsKey(cid)) {
            RECORDINGS.put(cid, new ArrayList<CloudFileInfo>());
        }
        return RECORDINGS.get(cid);
    }
}
