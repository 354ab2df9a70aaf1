package com.torralia.viewer.bean;

/**
 * Reply envelope shared by the preset, watch-count, light, 433 capability and Wi-Fi/Ethernet select
 * messages; each one carries its answer in param.result.
 */
public class PresetGetBean {

    private String msgname;
    private String requestid;
    private Param param;

    public String getMsgname() {
        return msgname;
    }

    public String getRequestid() {
        return requestid;
    }

    public Param getParam() {
        return param;
    }

    public static class Param {

        private String result;

        public String getResult() {
            return result;
        }
    }
}
