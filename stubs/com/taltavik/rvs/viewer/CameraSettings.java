// Stand-in for the settings each camera keeps in its firmware (the devices are not here); see the class comment.
package com.taltavik.rvs.viewer;

import com.taltavik.rvs.viewer.bean.EmailDataDesc;
import com.taltavik.rvs.viewer.bean.ScheduleSetting;
import com.taltavik.rvs.viewer.bean.StreamerInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Stand-in for the settings a camera keeps (its firmware is not here), per cid, in memory: the motion
 * alarm (armed, sensitivity, beep, schedule), push, notice and mail alerts, the timed-recording
 * schedule, its clock and time zone, the days it keeps recordings, hotspot mode and the firmware
 * version it runs (or is installing). The SDK's native configuration (ShadowNativeConfig), the custom requests
 * (SettingsRequests) and the commands (Command) read and write the same settings.
 */
public final class CameraSettings {
    private static final Map<Long, CameraSettings> ALL = new HashMap<Long, CameraSettings>();
    /** The camera's clock as the app writes and reads it: date-time, hour not padded. */
    private static final String CLOCK = "yyyy-MM-dd-H:mm";

    /** NativeConfig's detect flag: 0 until the alarm is set up, then 1 armed or 2 disarmed. */
    public int detectFlag;
    String sensitive = "2";
    boolean beep, hotspot;
    /** Alarms go out as pushes until the owner turns push off. */
    public boolean push = true;
    public boolean notice, mailAlert;
    public int pushMode, delDays;
    public String mailTo;
    final EmailDataDesc mail = new EmailDataDesc();
    public ScheduleSetting[] alarmSchedule = {new ScheduleSetting()};
    public ScheduleSetting[] recordSchedule = {new ScheduleSetting(), new ScheduleSetting()};
    /** Time zone (seconds east of GMT), network time sync, and the offset of a clock set by hand. */
    int zone;
    boolean sync = true;
    long clockOffset;
    /** The SDK and firmware versions the camera runs; null where it runs what Relay reports (see firmware.txt). */
    String sdkVersion, version;
    /** Installing new firmware (SettingsRequests). */
    boolean upgrading;

    private CameraSettings() {
    }

    public static synchronized CameraSettings of(long cid) {
        CameraSettings settings = ALL.get(cid);
        if (settings == null) {
            settings = new CameraSettings();
            for (String[] f : Relay.table("firmware.txt")) {
                if (Long.parseLong(f[0]) == cid) {
                    settings.sdkVersion = f[1];
                    settings.version = f[2];
                }
            }
            ALL.put(cid, settings);
        }
        return settings;
    }

    /** What the camera reports about itself, with its settings; null for a cid no camera has. */
    public static synchronized StreamerInfo info(long cid) {
        StreamerInfo base = Relay.streamerInfo(cid);
        if (base == null) {
            return null;
        }
        CameraSettings s = of(cid);
        StreamerInfo info = s.version == null ? base : new StreamerInfo(base.getDeviceName(), base.getStreamerType(),
                s.sdkVersion == null ? base.getSdkVersion() : s.sdkVersion, s.version, base.getOsVersion(), base.getCameraInfo());
        info.setEnableEmail(s.mailAlert);
        info.setEmailAddr(s.mailTo);
        info.setEnablePush(s.push);
        info.setEnaleNotice(s.notice);
        info.setAutoDelDay(s.delDays);
        return info;
    }

    /** True when this phone's viewer is logged in to the camera and it answers: it takes settings then. */
    public static boolean reached(long cid) {
        return Viewer.getViewer().loggedIn(cid) != null;
    }

    /** Gives a camera the mail account it sends alarm mails from; -1 when it is not reached. */
    static synchronized int setMail(long cid, boolean enable, String addr, String sender, String host, String pwd, int port) {
        if (!reached(cid)) {
            return -1;
        }
        EmailDataDesc mail = of(cid).mail;
        mail.setEmailEnable(enable);
        mail.setEmailAddr(addr);
        mail.setSendEmailAddr(sender);
        mail.setSendHost(host);
        mail.setPwd(pwd);
        mail.setUiPort(port);
        return 0;
    }

    /** Arms (1) or disarms (2) the motion alarm; its schedule follows. */
    public synchronized void setDetectFlag(int flag) {
        detectFlag = flag;
        for (ScheduleSetting setting : alarmSchedule) {
            setting.setEnable(flag == 1);
        }
    }

    /** A new alarm schedule sets the alarm up: armed when an entry of it is on. */
    public synchronized void setAlarmSchedule(ScheduleSetting[] settings) {
        alarmSchedule = copy(settings);
        detectFlag = 2;
        for (ScheduleSetting setting : alarmSchedule) {
            detectFlag = setting.isEnable() ? 1 : detectFlag;
        }
    }

    /** The clock as the camera shows it: its own time in its zone. */
    synchronized String clock() {
        SimpleDateFormat format = new SimpleDateFormat(CLOCK, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(new Date(System.currentTimeMillis() + clockOffset + zone * 1000L));
    }

    /** Sets the zone, and the clock: network time when synced, else the given time; false when it is no time. */
    synchronized boolean setClock(String time, int zone, boolean sync) {
        long offset = 0;
        if (!sync) {
            SimpleDateFormat format = new SimpleDateFormat(CLOCK, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("GMT"));
            try {
                offset = format.parse(time).getTime() - zone * 1000L - System.currentTimeMillis();
            } catch (ParseException e) {
                return false;
            }
        }
        this.zone = zone;
        this.sync = sync;
        clockOffset = offset;
        return true;
    }

    public static ScheduleSetting[] copy(ScheduleSetting[] settings) {
        ScheduleSetting[] out = new ScheduleSetting[settings == null ? 0 : settings.length];
        for (int i = 0; i < out.length; i++) {
            out[i] = new ScheduleSetting();
            if (settings[i] != null) {
                out[i].setEnable(settings[i].isEnable());
                out[i].setStartSecond(settings[i].getStartSecond());
                out[i].setEndSecond(settings[i].getEndSecond());
                out[i].setWeekFlag(settings[i].getWeekFlag());
                out[i].setIntervalValue(settings[i].getIntervalValue());
            }
        }
        return out;
    }
}
