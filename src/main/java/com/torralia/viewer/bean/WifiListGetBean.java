/*
 * Serializable reply listing scanned Wi-Fi networks. It holds a message name, a string request id
 * and an ArrayList with one WifiParamBean per network.
 */
package com.torralia.viewer.bean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * @ClassName: WifiListGetBean
 * @Description: 搜索到的WiFi列表
 */
public class WifiListGetBean implements Serializable {

    private static final long serialVersionUID = -8998663223787683277L;

    /**
     * msgname : WifiListGet
     * requestid : 26
     * param : [{"ssid":"其他","mgmt":"NONE","signal":0,"current":0,"deCode_ssid":""},{"ssid":"ExampleNet1","mgmt":"WPA-PSK","signal":24,"current":1,"deCode_ssid":""},{"ssid":"ExampleNet2","mgmt":"WPA2-PSK","signal":24,"current":0,"deCode_ssid":"example"}]
     */

    private String msgname;
    private String requestid;
    /**
     * The list is stored and returned by reference, not copied, so changes made through getParam,
     * or to the list passed to setParam, show in this bean. It is null until set.
     */
    private ArrayList<WifiParamBean> param;

    public String getMsgname() {
        return msgname;
    }

    public void setMsgname(String msgname) {
        this.msgname = msgname;
    }

    public String getRequestid() {
        return requestid;
    }

    public void setRequestid(String requestid) {
        this.requestid = requestid;
    }

    public ArrayList<WifiParamBean> getParam() {
        return param;
    }

    public void setParam(ArrayList<WifiParamBean> param) {
        this.param = param;
    }

}
