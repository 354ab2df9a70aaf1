/*
 * Mutable holder for a message name, a request id and a nested Param with three string settings:
 * enable, sensitive and beep. Plain getters and setters with no validation or conversion.
 */
package com.torralia.viewer.setting.ipc.gsonMode;

public class RspAlarmCfgParam {

    private String msgname;
    private String requestid;
    private Param param;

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

    public Param getParam() {
        return param;
    }

    public void setParam(Param param) {
        this.param = param;
    }

    public static class Param {

        /**
         * Unlike the Param in GetAlarmCtrlRspBean, none of these fields has a default, so each
         * reads null until set; numeric-looking values must be parsed by the caller.
         */
        private String enable;
        private String sensitive;
        private String beep;

        public String getEnable() {
            return enable;
        }

        public void setEnable(String enable) {
            this.enable = enable;
        }

        public String getSensitive() {
            return sensitive;
        }

        public void setSensitive(String sensitive) {
            this.sensitive = sensitive;
        }

        public String getBeep() {
            return beep;
        }

        public void setBeep(String beep) {
            this.beep = beep;
        }
    }
}
