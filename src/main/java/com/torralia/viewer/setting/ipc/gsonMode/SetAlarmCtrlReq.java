/*
 * Mutable holder for a message name, a request id and a nested Param with one enable string; same
 * layout as GetAlarmCtrlRspBean.
 */
package com.torralia.viewer.setting.ipc.gsonMode;

public class SetAlarmCtrlReq {

    private String msgname;
    private Param param;
    private String requestid;

    public String getMsgname() {
        return msgname;
    }

    public void setMsgname(String msgname) {
        this.msgname = msgname;
    }

    public Param getParam() {
        return param;
    }

    public void setParam(Param param) {
        this.param = param;
    }

    public String getRequestid() {
        return requestid;
    }

    public void setRequestid(String requestid) {
        this.requestid = requestid;
    }

    public static class Param {

        /**
         * A new Param reports enable as "2" until setEnable replaces it, while the outer param
         * stays null until setParam.
         */
        private String enable = "2";

        public String getEnable() {
            return enable;
        }

        public void setEnable(String enable) {
            this.enable = enable;
        }
    }
}
