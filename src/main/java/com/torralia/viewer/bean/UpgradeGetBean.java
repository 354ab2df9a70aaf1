package com.torralia.viewer.bean;

/**
 * Replies from the camera read by the settings page: "upgradeRsp" (status), "versionRsp" (version)
 * and "GetRMFRsp" (rotate, mirror, flip). Each reply fills only its own fields of param.
 */
public class UpgradeGetBean {

    private String msgname;
    private Param param;

    public String getMsgname() {
        return msgname;
    }

    public Param getParam() {
        return param;
    }

    public static class Param {
        private String status;
        private String version;
        private String rotate;
        private String mirror;
        private String flip;

        public String getStatus() {
            return status;
        }

        public String getVersion() {
            return version;
        }

        public String getRotate() {
            return rotate;
        }

        public String getMirror() {
            return mirror;
        }

        public String getFlip() {
            return flip;
        }
    }
}
