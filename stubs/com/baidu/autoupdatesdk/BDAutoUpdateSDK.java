// Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk): there is no update service, so
// every check reports that no newer version exists and nothing is downloaded or installed.
package com.baidu.autoupdatesdk;

import android.content.Context;

public class BDAutoUpdateSDK {

    /** Reports "no update": no new version and no downloaded package. */
    public static void cpUpdateCheck(Context context, CPCheckUpdateCallback callback) {
        callback.onCheckUpdateCallback(null, null);
    }

    /** There is nothing to fetch, so the download fails at once. */
    public static void cpUpdateDownload(Context context, AppUpdateInfo info, CPUpdateDownloadCallback callback) {
        callback.onFail(new UnsupportedOperationException("no update service"), "no update service");
    }

    /** No package is ever downloaded, so there is nothing to install. */
    public static void cpUpdateInstall(Context context, String apkPath) {
    }
}
