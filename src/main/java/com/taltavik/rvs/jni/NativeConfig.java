/*
 * Declares the Java side of native configuration calls for a streamer device, addressed by a long
 * streamer CID and, for per-camera settings, a camera index. Every method other than getInstance
 * is native, so the Java class keeps no configuration state; its only field is the lazily created
 * singleton. Setters and many getters return an int status, and StreamerInfoMgr turns most of
 * these into a boolean that is true only when the status is 0. Other getters return bean objects
 * produced by the native side. StreamerInfoMgr calls init once, expects 0 before registering for
 * updates, and calls destroy on teardown.
 */
package com.taltavik.rvs.jni;

import com.taltavik.rvs.viewer.bean.CloudInfo;
import com.taltavik.rvs.viewer.bean.EmailDataDesc;
import com.taltavik.rvs.viewer.bean.RvsAlarmRecordInfo;
import com.taltavik.rvs.viewer.bean.RvsBodyFaceDetectInfo;
import com.taltavik.rvs.viewer.bean.RvsStreamerAlarmCloudRecordInfo;
import com.taltavik.rvs.viewer.bean.RvsStreamerTimeLapseRecordInfo;
import com.taltavik.rvs.viewer.bean.RvsTimeRecordInfo;
import com.taltavik.rvs.viewer.bean.StreamerInfo;

/**
 * 配置相关的类
 */
public class NativeConfig {

    // ~~~~~ 单例 begin ~~~~~
    private static NativeConfig instance;

    /**
     * Private, so getInstance is the only way to obtain an object.
     */
    private NativeConfig() {
    }

    /**
     * Creates the object on the first call and returns that same object on every later call. The
     * field is never reset, even after destroy.
     */
    public static NativeConfig getInstance() {
        if (instance == null) {
            instance = new NativeConfig();
        }
        return instance;
    }
    // ~~~~~ 单例 end ~~~~~

    public native int init();

    /**
     * Destroy leaves the singleton in place, so a later getInstance returns the same object and
     * init can be called on it again.
     */
    public native int destroy();

    /**
     * The camera index is passed separately from the bean, and StreamerInfoMgr supplies it from
     * the bean's own getCamIndex.
     */
    public native int setStreamerTimeReocrdInfo(long streamerCID, int camerId,
            RvsTimeRecordInfo rvsTimeRecordInfo);

    public native int setStreamerAlarmRecordInfo(long streamerCID, int camerId,
            RvsAlarmRecordInfo rvsAlarmRecordInfo);

    public native int setStreamerName(long streamerCID, String streamerName);

    public native int setStreamerCameName(long streamerCID, int camerId, String camName);

    public native int setStreamerEmailInfo(long streamerCID, boolean emailEnable,
            String emailAddr);

    public native int setStreamerPushEnable(long streamerCID, boolean pushEnable);

    public native int setStreamerPushMode(long streamerCID, int pushMode);

    public native int setStreamerNoticeEnable(long streamerCID, boolean noticeEnable);

    public native StreamerInfo getStreamerInfo(long streamerCID);

    public native int setStreamerDetectFlag(long streamerCID, int detectFlag);

    public native int setStreamerDelDays(long streamerCID, int delDays);

    public native int setStreamerCloudRecordFlag(long streamerCID, int cloudRecordFlag);

    public native int setStreamerTimeLapseVideoCloudRecordFlag(long streamerCID, int timeLapseVideoCloudRecordFlag);

    public native int setStreamerTimeLapseVideoRecordMode(long streamerCID, int timeLapseVideoRecordMode, int timeLapseVideoRecordDuration);

    public native int setStreamerAlarmRecordFlag(long streamerCID, int alarmRecordFlag);

    public native int getStreamerDetectFlag(long streamerCID);

    public native RvsTimeRecordInfo getStreamerRecordSchedule(long streamerCID, int camerId);

    public native RvsAlarmRecordInfo getStreamerMotionSchedule(long streamerCID, int camerId);

    public native int getStreamerCamEncMod(long streamerCID, int camerId);

    public native int getStreamerDetectSetFlag(long streamerCID);

    /**
     * The cache calls return a long rather than an int status like the setters.
     */
    public native long getLocalCache(long streamerCID, int cacheType);

    public native long delLocalCache(long streamerCID, String devId, String sn,
            int cacheType);

    public native int getStreamerDelDays(long streamerCID);

    public native int getStreamerAlarmRecordFlag(long streamerCID);

    public native RvsStreamerAlarmCloudRecordInfo getStreamerAlarmCloudRecordInfo(long streamerCID);

    public native RvsStreamerTimeLapseRecordInfo getStreamerTimeLapseRecordInfo(long streamerCID);

    /**
     * The int returned is the status of the refresh request itself. Per StreamerInfoMgr's doc
     * comment, the refreshed data comes back later as messages that handleBaseMsg turns into
     * StreamerInfoUpdateCallback events.
     */
    public native int refreshStreamerInfo(long streamerCID);

    public native int forceRefreshStreamerInfo(long streamerCID);

    public native CloudInfo getStreamerAlarmReocrdCloudInfo(long streamerCID);

    public native RvsBodyFaceDetectInfo getBodyFaceDetectInfo(long streamerCID, int camerId);

    public native int setBodyFaceDetectInfo(long streamerCID, int camerId,
            RvsBodyFaceDetectInfo rvsBodyFaceDetectInfo);

    public native int setSMSInfo(long streamerCID, int sendFlag, int condition, int interval);

    /**
     * Unlike the other getters, this takes an EmailDataDesc argument and returns an int status
     * rather than a bean.
     */
    public native int getEmailInfo(long streamerCID, EmailDataDesc emailInfo);

    /**
     * The SMTP account and server details are passed as separate arguments here.
     * setStreamerEmailInfo only sets the enable flag and the address.
     */
    public native int setEmailInfo(long streamerCID, boolean sendFlag, String userName,
            String password, String smtpAddress, String mailSufiex,int smtpPort);

    /**
     * The only void method in the class, so no status reaches the caller.
     */
    public native void resetAvsVersion(long streamerCID);


}
