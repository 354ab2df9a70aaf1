/*
 * Mutable holder for a message name, a request id and a list of ParamBean entries; setParam stores
 * the given ArrayList itself and getParam returns that same list, so edits through either side are
 * shared.
 */
package com.torralia.viewer.setting.ipc.gsonMode;

import java.util.ArrayList;

public class GetRuleParam {

    private String msgname;
    private String requestid;
    private ArrayList<ParamBean> param;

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

    public ArrayList<ParamBean> getParam() {
        return param;
    }

    public void setParam(ArrayList<ParamBean> param) {
        this.param = param;
    }
}
