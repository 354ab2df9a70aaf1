package com.taltavik.rvs.viewer;

import android.os.Handler;
import android.os.Looper;

import com.taltavik.rvs.viewer.callback.StreamerStateListener;
import com.taltavik.rvs.viewer.callback.ViewerCallback;
import com.taltavik.rvs.viewer.constant.LoginState;

/**
 * Stand-in for the camera SDK's viewer (a relay service and the cameras behind it; the native SDK is
 * not here). It keeps what it is told in memory; login() connects to the stand-in relay, which gives
 * this client a cid and reports CONNECTED on the main thread, as the real SDK reports from its own.
 */
public class Viewer {
    private static Viewer sViewer;
    /** First client cid the stand-in relay hands out. */
    private static final long FIRST_CLIENT_CID = 10000001L;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Account account = new Account();
    private final Command command = new Command();
    private final Media media = new Media();
    private final Combo combo = new Combo();
    private final Scene scene = new Scene();
    private final StreamerInfoMgr streamerInfoMgr = new StreamerInfoMgr();
    private android.content.Context context;
    private String companyId, appId;
    private ViewerCallback callback;
    private StreamerStateListener streamerStateListener;
    private long clientCid;

    public static synchronized Viewer getViewer() {
        if (sViewer == null) {
            sViewer = new Viewer();
        }
        return sViewer;
    }

    public void logout() {
        clientCid = 0;
    }

    public void destroy() {
        callback = null;
        streamerStateListener = null;
    }

    public void init(android.content.Context context, String appVersion, String configPath, String cachePath, String persistentPath) {
        this.context = context;
    }

    public void setDebugEnable(boolean enable) {}

    public void setLoginInfo(String companyId, String companyKey, String appId, String license, boolean useUserSystem) {
        this.companyId = companyId;
        this.appId = appId;
    }

    public void setCallBack(ViewerCallback callback) {
        this.callback = callback;
    }

    public void setStreamerStateListener(StreamerStateListener listener) {
        this.streamerStateListener = listener;
    }

    public void login() {
        if (context == null || companyId == null || appId == null) {
            throw new IllegalStateException("init and setLoginInfo must come before login");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (clientCid == 0) {
                    clientCid = FIRST_CLIENT_CID;
                }
                if (callback != null) {
                    callback.onLoginResult(LoginState.CONNECTED, 1, null);
                }
            }
        });
    }

    public void setSmtDeviceCallback(com.taltavik.rvs.viewer.callback.SmtDeviceListener p0) {}
    public long getSmtHomeStatus(long p0) { return 0; }
    public void removeSmtDeviceCallback(com.taltavik.rvs.viewer.callback.SmtDeviceListener p0) {}
    public long getSmtDeviceList(long p0) { return 0; }
    public long removeAllSmtDevice(long p0) { return 0; }
    public long addSmtDevice(long p0, int p1, byte[] p2) { return 0; }
    public com.taltavik.rvs.viewer.Scene getScene() { return scene; }
    public com.taltavik.rvs.viewer.Command getCommand() { return command; }
    public long removeSmtDevice(long p0, int p1, byte[] p2) { return 0; }
    public com.taltavik.rvs.viewer.StreamerInfoMgr getStreamerInfoMgr() { return streamerInfoMgr; }
    public Integer getRvsPerrConnType(long p0) { return null; }
    public com.taltavik.rvs.viewer.Media getMedia() { return media; }
    public void setSsidStateCallback(com.taltavik.rvs.viewer.Viewer.SsidStateCallback p0) {}
    public com.taltavik.rvs.viewer.Combo getCombo() { return combo; }
    public long getCID() { return clientCid; }
    public int getStreamerCamEncMod(long p0, int p1) { return 0; }
    public com.taltavik.rvs.viewer.Account getAccount() { return account; }
    public void removeSsid(String p0) {}
    public void addSsid(String p0, String p1) {}
    public long getCidFromSsid(String p0) { return 0; }
    public long ctrlSmtDevice(long p0, int p1, int p2, byte[] p3) { return 0; }
    public int setEmailInfo(long p0, boolean p1, String p2, String p3, String p4, String p5, int p6) { return 0; }
    public boolean checkSameLanNetwork(long p0) { return false; }
    public void lanSearchStreamer(com.taltavik.rvs.viewer.callback.LanSearchCallback p0) {}
    public void connectStreamer(long p0, String p1, String p2) {}
    public void activateCloudService(long p0) {}
    public void writeLog(String p0) {}
    public interface SsidStateCallback {
        void onRemoteStreamerStateChange(String p0, com.taltavik.rvs.viewer.constant.RemoteStreamerState p1, com.taltavik.rvs.viewer.constant.RvsError p2);
    }
}
