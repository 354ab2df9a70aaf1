/*
 * Abstract base that starts the Viewer SDK for an app. The constructor loads the native libraries
 * once per process and takes the Viewer from Viewer.getViewer(). login() then checks paths and
 * credentials from subclass hooks, initialises the viewer, registers this object for viewer,
 * streamer-state and streamer-info callbacks, and starts the login. logout() logs out, destroys
 * the viewer and resets the shared static flags, so a later instance loads the libraries and logs
 * in again. The expected order is construct, login, then logout.
 */
package com.taltavik.rvs.viewer.ui;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Process;

import com.taltavik.rvs.internal.RvsLog;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.callback.StreamerInfoUpdateCallback;
import com.taltavik.rvs.viewer.callback.StreamerStateListener;
import com.taltavik.rvs.viewer.callback.ViewerCallback;
import com.taltavik.rvs.viewer.constant.AuthState;
import com.taltavik.rvs.viewer.constant.LoginError;
import com.taltavik.rvs.viewer.constant.LoginState;
import com.taltavik.rvs.viewer.constant.RemoteStreamerState;
import com.taltavik.rvs.viewer.constant.RvsError;
import com.taltavik.rvs.viewer.constant.RvsSessionState;
import com.taltavik.rvs.viewer.constant.StreamerConfigState;
import com.taltavik.rvs.viewer.constant.StreamerInfoType;
import com.taltavik.rvs.viewer.constant.StreamerPresenceState;

public abstract class ViewerInitHelper implements ViewerCallback, StreamerStateListener, StreamerInfoUpdateCallback {

    private static final String TAG = ViewerInitHelper.class.getSimpleName();
    protected Context context;
    protected Viewer viewer;
    /**
     * Static, so every instance in the process shares them: hasInit guards loadLibs, hasLogin
     * guards login and hasLogout guards logout.
     */
    private static boolean hasInit = false, hasLogin = false, hasLogout = false;

    public ViewerInitHelper(Context context) {
        this.context = context;

        if(hasInit) {
            RvsLog.w(ViewerInitHelper.class, "Has init, should init once.");
        } else {
            init();
            // Clearing hasLogout after a fresh init lets a later logout run again.
            hasLogout = false;
        }

        // viewer has never been set when the constructor body runs, so each instance fetches it
        // here.
        if(viewer == null) {
            viewer = Viewer.getViewer();
        }
    }

    private void init() {
        loadLibs();
        hasInit = true;
    }

    /**
     * Logs out before destroy. Clearing hasInit and hasLogin lets the next constructor reload the
     * libraries and the next login run in full.
     */
    public void logout() {
        if(hasLogout) {
            RvsLog.w(ViewerInitHelper.class, "logout()", "Has logout");
        } else {
            viewer.logout();
            viewer.destroy();
            hasLogout = true;
            hasInit = false;
            hasLogin = false;
        }
    }

    @Deprecated
    @Override
    public void onLoginResult(LoginState loginState, int progress, LoginError errType) {

    }

    /**
     * Null or empty config path, cache path, company ID or app ID throws NullPointerException.
     * License may be empty but not null. Company key and persistent path are not checked.
     */
    public void login() {
        if(hasLogin) {
            RvsLog.w(ViewerInitHelper.class, "login()", "Has login, should login once.");
        } else {
            String configPath = getConfigPath();
            if(configPath == null) {
                throw new NullPointerException("getConfigPath() can not return null.");
            } else if("".equals(configPath)) {
                throw new NullPointerException("getConfigPath() can not return \"\".");
            }

            String cachePath = getCachePath();
            if (cachePath == null) {
                throw new NullPointerException("getCachePath() can not return null.");
            } else if ("".equals(cachePath)) {
                throw new NullPointerException("getCachePath() can not return \"\".");
            }

            // viewer.init runs before the company and app checks. If one of those throws, init has
            // already happened but hasLogin stays false, so the next call runs init again.
            viewer.init(context, getAppVersion(), configPath, cachePath, getPersistentPath());

            RvsLog.i(ViewerInitHelper.class, "login()", "configPath = " + configPath + ", cachePath = " + cachePath);

            viewer.setDebugEnable(true);

            String companyID = getCompanyID();
            if(companyID == null) {
                throw new NullPointerException("getCompanyID() can not return null.");
            } else if("".equals(companyID)) {
                throw new NullPointerException("getCompanyID() can not return \"\".");
            }
            String appID = getAppID();
            if(appID == null) {
                throw new NullPointerException("getAppID() can not return null.");
            } else if("".equals(appID)) {
                throw new NullPointerException("getAppID() can not return \"\".");
            }
            String license = getLicense();
            if(license == null) {
                throw new NullPointerException("getLicense() can not return null.");
            }
            RvsLog.i(ViewerInitHelper.class, "login()", "setLoginInfo ...");
            viewer.setLoginInfo(companyID, getCompanyKey(), appID, license, useTaltavikUserSystem());
            RvsLog.i(ViewerInitHelper.class, "login()", "companyID = " + companyID + ", appID = " + appID);

            // Listeners are registered before viewer.login() so that callbacks raised by the login
            // reach this object.
            viewer.setCallBack(this);
            viewer.setStreamerStateListener(this);
            Viewer.getViewer().getStreamerInfoMgr().setStreamerInfoUpdateCallback(this);

            viewer.login();
            // The flags are set only after viewer.login() returns. If it throws, hasLogin stays
            // false.
            hasLogin = true;
            hasLogout = false;
            RvsLog.i(ViewerInitHelper.class, "login()", "start to login.");
        }
    }

    private void loadLibs() {
        try{
            System.loadLibrary("gnustl_shared");
            System.loadLibrary("sdk30");
            System.loadLibrary("vr360");
            System.loadLibrary("viewer30");
            System.loadLibrary("ichaudio");
        } catch (Exception ex) {
            ex.printStackTrace();
            Process.killProcess(Process.myPid());
        }
    }

    public abstract String getCompanyID();

    public abstract String getCompanyKey();

    public abstract String getAppID();

    public abstract String getLicense();

    public abstract boolean useTaltavikUserSystem();

    /**
     * Returns null if the package lookup fails; that null is passed to viewer.init unchanged.
     */
    private String getAppVersion() {
        String versionName = null;
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
            RvsLog.i(ViewerInitHelper.class, "getAppVersion()", "Developer's app version = " + versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            RvsLog.e(ViewerInitHelper.class, "getAppVersion()", "get Developer's app version fail.");
        }

        return versionName;
    }

    /**
     * The app-private files directory, also the cache fallback; overriders must not return null or
     * empty, or login throws.
     */
    public String getConfigPath() {
        String configPath = context.getFilesDir().getAbsolutePath();

        return configPath;
    }

    /**
     * With external storage mounted and package "com.example.app", this gives the external storage
     * root plus "/Viewer_com.example.app". Otherwise it falls back to getConfigPath().
     */
    public String getCachePath() {
        String packageName = context.getPackageName();
        packageName = "/Viewer_" + packageName;
        String cachePath;
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            cachePath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath() + packageName;
        } else {
            cachePath = getConfigPath();// 只是当sd卡不存在的时候使用了内置目录，否则使用sd卡
        }

        return cachePath;
    }

    /**
     * Null by default; subclasses override it to give the viewer a persistent path.
     */
    public String getPersistentPath() {
        return null;
    }

    /**
     * Declared abstract again so that each subclass must handle these callbacks itself. The
     * deprecated callbacks are given empty bodies instead.
     */
    @Override
    public abstract void onUpdateCID(long cid);

    @Override
    public abstract void onAuthResult(AuthState authState, RvsError errType);

    @Override
    public abstract void onStreamerConfigState(long streamerCID, StreamerConfigState configState);

    @Override
    public abstract void onRemoteStreamerStateChange(long streamerCID, RemoteStreamerState remoteState,
                                                     RvsError errType);

    @Override
    @Deprecated
    public void onStreamerPresenceState(long streamerCID, StreamerPresenceState streamerPresenceState) {

    }

    @Override
    @Deprecated
    public void onSessionStateChange(long streamerCID, RvsSessionState sessionState) {

    }

    @Override
    public abstract void onStreamerInfoUpdate(long cid, StreamerInfoType infoType);
}
