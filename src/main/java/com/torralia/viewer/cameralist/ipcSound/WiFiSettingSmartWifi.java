package com.torralia.viewer.cameralist.ipcSound;

/**
 * The step WiFiSettingToPwd opens when started with "apwifi": it takes the same extras as
 * WiFiSettingSmartLink (wifiname, wifipwd, no_pwd and the incoming ones) and sends them the same
 * way.
 */
public class WiFiSettingSmartWifi extends WiFiSettingSmartLink {
}
