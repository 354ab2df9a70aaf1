/*
 * Serializable entry for one Wi-Fi network as carried in WifiListGetBean. It holds the SSID, a
 * security mode text, a signal level, a current flag and an extra deCode_ssid string, and toString
 * prints every field.
 */
package com.torralia.viewer.bean;

import java.io.Serializable;

/**
 * Declares no serialVersionUID, unlike the beans around it.
 */
public class WifiParamBean implements Serializable {
    private String ssid;
    private String mgmt;
    private int signal;
    /**
     * An int flag. The sample in WifiListGetBean sets it to 1 for one entry and 0 for the others.
     */
    private int current;
    private String deCode_ssid;

    public String getDeCode_ssid() {
        return deCode_ssid;
    }

    public void setDeCode_ssid(String deCode_ssid) {
        this.deCode_ssid = deCode_ssid;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public String getMgmt() {
        return mgmt;
    }

    public void setMgmt(String mgmt) {
        this.mgmt = mgmt;
    }

    public int getSignal() {
        return signal;
    }

    public void setSignal(int signal) {
        this.signal = signal;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    @Override
    public String toString() {
        return "WifiParamBean{" +
                "ssid='" + ssid + '\'' +
                ", mgmt='" + mgmt + '\'' +
                ", signal=" + signal +
                ", current=" + current +
                ", deCode_ssid='" + deCode_ssid + '\'' +
                '}';
    }
}
