/*
 * Serializable request message asking for an upgrade. It holds a message name, a string request id
 * and a nested Param whose single startUpgrade string carries the request value. Every field is a
 * plain getter and setter pair with no validation.
 */
package com.torralia.viewer.bean;

import java.io.Serializable;

/**
 * @ClassName: UpgradeReqBean
 * @Description: 升级请求
 */
public class UpgradeReqBean implements Serializable {
    private static final long serialVersionUID = -8998663223787683241L;

    /**
     * msgname : UpgradeReq
     * param : {"startUpgrade":"str"}
     * requestid : 15
     */

    private String msgname;
    private Param param;
    /**
     * Kept as a String even though the sample above shows a number, so code that builds or parses
     * it must treat it as text.
     */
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

    public static class Param implements Serializable {
        /**
         * startUpgrade : str
         */

        private String startUpgrade;

        public String getStartUpgrade() {
            return startUpgrade;
        }

        public void setStartUpgrade(String startUpgrade) {
            this.startUpgrade = startUpgrade;
        }
    }
}
