// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.jni;

import com.taltavik.rvs.viewer.CameraSettings;
import com.taltavik.rvs.viewer.Relay;
import com.taltavik.rvs.viewer.bean.RvsAlarmRecordInfo;
import com.taltavik.rvs.viewer.bean.RvsTimeRecordInfo;
import com.taltavik.rvs.viewer.bean.StreamerInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.function.Consumer;

/**
 * Stand-in for the camera SDK's native configuration library (not here): Java bodies, through a
 * Robolectric shadow, for the native NativeConfig members the camera list and its settings call.
 * The camera's own information lives with the camera (Relay), its settings in CameraSettings. A
 * setter answers 0 when the camera took the setting, -1 when this phone is not logged in to a
 * camera with the cid that answers (no such camera, no power, no session).
 */
@Implements(NativeConfig.class)
public class ShadowNativeConfig {

    /** An empty record for a cid no camera has (the hotspot row asks before it knows its cid). */
    @Implementation
    protected StreamerInfo getStreamerInfo(long streamerCID) {
        StreamerInfo info = CameraSettings.info(streamerCID);
        return info != null ? info : new StreamerInfo();
    }

    /** 0 when the camera took the new name, as the native library answers. */
    @Implementation
    protected int setStreamerName(long streamerCID, String streamerName) {
        return CameraSettings.reached(streamerCID) && Relay.rename(streamerCID, streamerName) ? 0 : -1;
    }

    /** Applies a setting to the camera with the cid: 0, or -1 when it is not reached. */
    private static int set(long cid, Consumer<CameraSettings> change) {
        if (!CameraSettings.reached(cid)) {
            return -1;
        }
        CameraSettings settings = CameraSettings.of(cid);
        synchronized (settings) {
            change.accept(settings);
        }
        return 0;
    }

    @Implementation
    protected int getStreamerDetectSetFlag(long streamerCID) {
        return CameraSettings.of(streamerCID).detectFlag == 0 ? 0 : 1;
    }

    @Implementation
    protected int getStreamerDetectFlag(long streamerCID) {
        return CameraSettings.of(streamerCID).detectFlag;
    }

    @Implementation
    protected int setStreamerDetectFlag(long streamerCID, int detectFlag) {
        return set(streamerCID, s -> s.setDetectFlag(detectFlag));
    }

    @Implementation
    protected RvsAlarmRecordInfo getStreamerMotionSchedule(long streamerCID, int camerId) {
        RvsAlarmRecordInfo info = new RvsAlarmRecordInfo();
        info.setScheduleSettings(CameraSettings.copy(CameraSettings.of(streamerCID).alarmSchedule));
        return info;
    }

    @Implementation
    protected int setStreamerAlarmRecordInfo(long streamerCID, int camerId, RvsAlarmRecordInfo info) {
        return set(streamerCID, s -> s.setAlarmSchedule(info.getScheduleSettings()));
    }

    @Implementation
    protected RvsTimeRecordInfo getStreamerRecordSchedule(long streamerCID, int camerId) {
        RvsTimeRecordInfo info = new RvsTimeRecordInfo();
        info.setScheduleSettings(CameraSettings.copy(CameraSettings.of(streamerCID).recordSchedule));
        return info;
    }

    @Implementation
    protected int setStreamerTimeReocrdInfo(long streamerCID, int camerId, RvsTimeRecordInfo info) {
        return set(streamerCID, s -> s.recordSchedule = CameraSettings.copy(info.getScheduleSettings()));
    }

    @Implementation
    protected int setStreamerEmailInfo(long streamerCID, boolean emailEnable, String emailAddr) {
        return set(streamerCID, s -> {
            s.mailAlert = emailEnable;
            s.mailTo = emailAddr;
        });
    }

    @Implementation
    protected int setStreamerPushEnable(long streamerCID, boolean pushEnable) {
        return set(streamerCID, s -> s.push = pushEnable);
    }

    @Implementation
    protected int setStreamerPushMode(long streamerCID, int pushMode) {
        return set(streamerCID, s -> s.pushMode = pushMode);
    }

    @Implementation
    protected int setStreamerNoticeEnable(long streamerCID, boolean noticeEnable) {
        return set(streamerCID, s -> s.notice = noticeEnable);
    }

    @Implementation
    protected int setStreamerDelDays(long streamerCID, int delDays) {
        return set(streamerCID, s -> s.delDays = delDays);
    }
}
