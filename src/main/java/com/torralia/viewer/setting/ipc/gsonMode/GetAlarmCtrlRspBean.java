/*
 * Mutable holder for a message name, a request id and a nested Param that carries one enable
 * string; plain getters and setters with no validation.
 */
package com.torralia.viewer.setting.ipc.gsonMode;

public class GetAlarmCtrlRspBean {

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
         * A Param built without calling setEnable reports enable as "2"; the outer param field
         * stays null until setParam runs, so callers should check it first.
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
