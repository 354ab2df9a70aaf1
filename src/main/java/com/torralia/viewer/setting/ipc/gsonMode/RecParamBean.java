/*
 * Mutable holder for one entry of five strings: seq, enable, starttime, endtime and weekflag.
 * Nothing is parsed or checked, so each value keeps whatever text was stored and reads null until
 * set; RspRecordCfgParam carries a list of these.
 */
package com.torralia.viewer.setting.ipc.gsonMode;

public class RecParamBean {
    public String getSeq() {
        return seq;
    }

    public void setSeq(String seq) {
        this.seq = seq;
    }

    private String seq;
    private String enable;
    private String starttime;
    private String endtime;
    private String weekflag;


    public String getEnable() {
        return enable;
    }

    public void setEnable(String enalble) {
        this.enable = enalble;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getWeekflag() {
        return weekflag;
    }

    public void setWeekflag(String weekflag) {
        this.weekflag = weekflag;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

}
