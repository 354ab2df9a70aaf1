package com.torralia.viewer.bean;

import java.util.List;

/**
 * Reply to GetNettypeReq: one entry per network interface of the camera.
 * msgname : GetNettypeRsp
 * param : [{"name":"eth","enable":1,"current":"0"},{"name":"wlan","enable":1,"current":"1"}]
 */
public class GetNettypeRsp {

    private List<ParamBean> param;

    public List<ParamBean> getParam() {
        return param;
    }

    public static class ParamBean {
        /** "eth" or "wlan". */
        private String name;
        /** 0 when the interface is switched off. */
        private int enable;
        /** "0" when the interface is not the one in use. */
        private String current;

        public String getName() {
            return name;
        }

        public int getEnable() {
            return enable;
        }

        public String getCurrent() {
            return current;
        }
    }
}
