package com.torralia.viewer.setting.ipc;

/**
 * A camera's time setting: the sync flag (0 manual, otherwise synced by time zone), the time as
 * "date-time" and the zone offset in seconds.
 */
public class CommandCallBackTime {

    private Content content;

    public Content getContent() {
        return content;
    }

    public static class Content {

        private int syncflag;
        private String time;
        private int zone;

        public int getSyncflag() {
            return syncflag;
        }

        public String getTime() {
            return time;
        }

        public int getZone() {
            return zone;
        }
    }
}
