/*
 * Mutable holder for a message name, a request id and a list of RecParamBean entries; the list
 * reference is stored and returned as is, so no copy shields it from outside edits.
 */
package com.torralia.viewer.setting.ipc.gsonMode;

import java.util.ArrayList;

public class RspRecordCfgParam {

    private String msgname;
    private String requestid;
    private ArrayList<RecParamBean> param;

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

    public ArrayList<RecParamBean> getParam() {
        return param;
    }

    public void setParam(ArrayList<RecParamBean> param) {
        this.param = param;
    }

}
