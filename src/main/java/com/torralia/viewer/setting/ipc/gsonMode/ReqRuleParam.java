/*
 * Filled through its setters and then serialized into JSON with msgname, requestid and a nested
 * param object; Gson leaves out any field still null.
 */
package com.torralia.viewer.setting.ipc.gsonMode;

/**
 * Request envelope naming one rule by index, e.g. "ivsGetRuleParamReq" with param {"index":"0"}.
 */
public class ReqRuleParam {

    private String msgname;
    private String requestid;
    private Param param;

    public void setMsgname(String msgname) {
        this.msgname = msgname;
    }

    public void setRequestid(String requestid) {
        this.requestid = requestid;
    }

    public void setParam(Param param) {
        this.param = param;
    }

    public static class Param {

        /**
         * Kept as a string, so it serializes quoted, as in "0".
         */
        private String index;

        public void setIndex(String index) {
            this.index = index;
        }
    }
}
