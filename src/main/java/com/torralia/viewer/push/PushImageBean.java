package com.torralia.viewer.push;

/**
 * Answer to a push's media_info.url (JSON). code 1000 is success; data says where the frames are
 * and, for store_type "0" (S3), the signed headers the download must carry.
 */
public class PushImageBean {
    private int code;
    private Data data;

    public int getCode() {
        return code;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String url;
        private String store_type;
        private String x_amz_content_sha256;
        private String X_Amz_Date;
        private String Authorization;

        public String getUrl() {
            return url;
        }

        public String getStore_type() {
            return store_type;
        }

        public String getX_amz_content_sha256() {
            return x_amz_content_sha256;
        }

        public String getX_Amz_Date() {
            return X_Amz_Date;
        }

        public String getAuthorization() {
            return Authorization;
        }
    }
}
