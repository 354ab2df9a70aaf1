// Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk): there is no update service. The
// published update is what two local settings (system properties) name: autoupdate.versionCode, the
// version code of the newest release, and autoupdate.apk, the path of its package file on this
// machine. Without them, or when the app is as new, every check reports no update.
package com.baidu.autoupdatesdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class BDAutoUpdateSDK {

    /**
     * A newer release than the app's version code: its package already downloaded (infoForInstall),
     * or still to download (info); neither when there is no newer release.
     */
    public static void cpUpdateCheck(Context context, CPCheckUpdateCallback callback) {
        int latest = Integer.getInteger("autoupdate.versionCode", 0);
        int current;
        try {
            current = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            current = Integer.MAX_VALUE;
        }
        String apk = System.getProperty("autoupdate.apk");
        if (latest <= current || apk == null || !new File(apk).isFile()) {
            callback.onCheckUpdateCallback(null, null);
            return;
        }
        AppUpdateInfo info = new AppUpdateInfo(latest, new File(apk));
        File downloaded = info.downloadTo(context);
        callback.onCheckUpdateCallback(downloaded.isFile() ? null : info,
                downloaded.isFile() ? new AppUpdateInfoForInstall(downloaded.getPath()) : null);
    }

    /** Fetches the release's package into the app's cache, reporting the progress. */
    public static void cpUpdateDownload(Context context, AppUpdateInfo info, CPUpdateDownloadCallback callback) {
        callback.onStart();
        File target = info.downloadTo(context);
        File part = new File(target.getPath() + ".part");
        long size = info.source.length();
        try {
            InputStream in = new FileInputStream(info.source);
            OutputStream out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            long done = 0;
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
                done += n;
                callback.onPercent((int) (done * 100 / size), done, size);
            }
            in.close();
            out.close();
        } catch (IOException e) {
            part.delete();
            callback.onFail(e, e.getMessage());
            return;
        }
        if (!part.renameTo(target)) {
            callback.onFail(new IOException("cannot write " + target), target.getPath());
            return;
        }
        callback.onDownloadComplete(target.getPath());
    }

    /** Hands the package to the system installer. */
    public static void cpUpdateInstall(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
