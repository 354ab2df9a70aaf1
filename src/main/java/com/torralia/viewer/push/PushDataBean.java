package com.torralia.viewer.push;

/**
 * An alarm push as the push server sends it (JSON). type, alert, servercid, name and createtime go
 * into the push table; media_info points at the alarm's frames. pushImageBean is not in the
 * message: ShowPushHandler fills it from media_info.url.
 */
public class PushDataBean {
    private String type;
    private String alert;
    private String servercid;
    private String name;
    private String createtime;
    private MediaInfo media_info;
    private transient PushImageBean pushImageBean;

    public String getType() {
        return type;
    }

    public String getAlert() {
        return alert;
    }

    public String getServercid() {
        return servercid;
    }

    public String getName() {
        return name;
    }

    public String getCreatetime() {
        return createtime;
    }

    public MediaInfo getMedia_info() {
        return media_info;
    }

    public PushImageBean getPushImageBean() {
        return pushImageBean;
    }

    public void setPushImageBean(PushImageBean pushImageBean) {
        this.pushImageBean = pushImageBean;
    }

    /**
     * url answers with a PushImageBean; type 0 means several frames to be made into a GIF.
     */
    public static class MediaInfo {
        private int type;
        private String url;

        public int getType() {
            return type;
        }

        public String getUrl() {
            return url;
        }
    }
}
