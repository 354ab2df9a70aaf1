// Stand-in for the Baidu auto-update SDK: a newer release (its version code and package file) on the
// stand-in's local update channel.
package com.baidu.autoupdatesdk;

import android.content.Context;

import java.io.File;

public class AppUpdateInfo {
    final int versionCode;
    final File source;

    AppUpdateInfo(int versionCode, File source) {
        this.versionCode = versionCode;
        this.source = source;
    }

    /** Where the release's package is kept once downloaded. */
    File downloadTo(Context context) {
        return new File(context.getCacheDir(), "update-" + versionCode + ".apk");
    }
}
