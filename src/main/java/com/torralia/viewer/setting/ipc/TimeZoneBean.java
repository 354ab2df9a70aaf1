package com.torralia.viewer.setting.ipc;

/**
 * One selectable time zone: its id, display name, offset label (e.g. "GMT+08:00") and raw
 * offset in milliseconds as a decimal string (e.g. "28800000").
 */
public class TimeZoneBean {

    private String id;
    private String name;
    private String time;
    private String rawoffset;

    public TimeZoneBean(String id, String name, String time, String rawoffset) {
        this.id = id;
        this.name = name;
        this.time = time;
        this.rawoffset = rawoffset;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public String getRawoffset() {
        return rawoffset;
    }
}
