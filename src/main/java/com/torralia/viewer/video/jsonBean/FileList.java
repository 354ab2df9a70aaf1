/*
 * Holds one recording's fields as strings. RemoteVideolistFragment fills filename, createtime and
 * timerange from the SDK record info and reads createtime and timerange back. File is an inner
 * class, so each one is created from an enclosing FileList, as in fileList.new File().
 */
package com.torralia.viewer.video.jsonBean;

/**
 * Recordings on a camera's SD card; File is one of them as the SDK reports it.
 */
public class FileList {

    public class File {
        private String filename;
        private String filesize;
        private String profileimageaddr;
        private String createtime;
        /**
         * Length in seconds, kept as text and parsed to an int by its readers.
         */
        private String timerange;

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public void setFilesize(String filesize) {
            this.filesize = filesize;
        }

        public void setProfileimageaddr(String profileimageaddr) {
            this.profileimageaddr = profileimageaddr;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public String getTimerange() {
            return timerange;
        }

        public void setTimerange(String timerange) {
            this.timerange = timerange;
        }
    }
}
