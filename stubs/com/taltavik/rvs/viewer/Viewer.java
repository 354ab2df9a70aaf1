// Stand-in for the camera SDK's viewer and the relay behind it (the native SDK is not here); see the class comment.
package com.taltavik.rvs.viewer;

import android.os.Handler;
import android.os.Looper;

import com.taltavik.rvs.jni.NativeSmtDevice;
import com.taltavik.rvs.viewer.callback.LanSearchCallback;
import com.taltavik.rvs.viewer.callback.RecvJpegListener;
import com.taltavik.rvs.viewer.callback.StreamerStateListener;
import com.taltavik.rvs.viewer.callback.ViewerCallback;
import com.taltavik.rvs.viewer.constant.LoginState;
import com.taltavik.rvs.viewer.constant.RemoteStreamerState;
import com.taltavik.rvs.viewer.constant.RvsError;
import com.taltavik.rvs.viewer.constant.StreamerConfigState;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the camera SDK's viewer (a relay service and the cameras behind it; the native SDK is
 * not here). It keeps what it is told in memory; login() connects to the stand-in relay, which gives
 * this client a cid and reports CONNECTED on the main thread, as the real SDK reports from its own.
 * Through the relay it holds sessions with the cameras (Relay) the account adds or lists, and
 * reports each camera's state to the StreamerStateListener: reached, then logged in, a wrong
 * password or no answer.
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
    /** The SDK's own folder: its log and its local cache of media. */
    private String cachePath;
    /** The app's folder for the SDK's settings (the session auto-login keeps). */
    private String configPath;
    private String companyId, appId;
    private ViewerCallback callback;
    private StreamerStateListener streamerStateListener;
    private long clientCid;
    /** How long the relay takes to reach a camera, and again to log in to it. */
    private static final long RELAY_DELAY_MS = 100;
    /** The relay's sessions with cameras: cid to the user and password this client logs in with. */
    private final Map<Long, String[]> sessions = new HashMap<Long, String[]>();
    /** The last id given to a request to a camera (a snapshot, a list of recordings). */
    private long lastRequest;
    private static final int CONN_TYPE_NONE = 0, CONN_TYPE_LAN = 1;
    final java.util.List<com.taltavik.rvs.viewer.callback.SmtDeviceListener> smtListeners = new java.util.ArrayList<com.taltavik.rvs.viewer.callback.SmtDeviceListener>();
    private SsidStateCallback ssidStateCallback;
    /** The sessions through cameras' hotspots: SSID to the cid of the camera reached there (0 for none). */
    private final Map<String, Long> ssidSessions = new HashMap<String, Long>();

    public static synchronized Viewer getViewer() {
        if (sViewer == null) {
            sViewer = new Viewer();
        }
        return sViewer;
    }

    /** Leaves the relay, and with it the sessions with cameras. */
    public void logout() {
        clientCid = 0;
        sessions.clear();
    }

    public void destroy() {
        callback = null;
        streamerStateListener = null;
    }

    public void init(android.content.Context context, String appVersion, String configPath, String cachePath, String persistentPath) {
        this.context = context;
        this.configPath = configPath;
        this.cachePath = cachePath;
    }

    String cachePath() {
        return cachePath;
    }

    String configPath() {
        return configPath;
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
        account.restore();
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

    /** The smart-device requests go to the camera's smart home (SmartHome) through NativeSmtDevice; answers reach these listeners. */
    public void setSmtDeviceCallback(com.taltavik.rvs.viewer.callback.SmtDeviceListener listener) {
        if (!smtListeners.contains(listener)) {
            smtListeners.add(listener);
        }
    }
    public long getSmtHomeStatus(long cid) { return NativeSmtDevice.getInstance().getSmtHomeStatus(cid); }
    public void removeSmtDeviceCallback(com.taltavik.rvs.viewer.callback.SmtDeviceListener listener) { smtListeners.remove(listener); }
    public long getSmtDeviceList(long cid) { return NativeSmtDevice.getInstance().getSmtDeviceList(cid); }
    public long removeAllSmtDevice(long cid) { return NativeSmtDevice.getInstance().removeAllSmtDevice(cid); }
    public long addSmtDevice(long cid, int type, byte[] id) { return NativeSmtDevice.getInstance().addSmtDevice(cid, type, id); }
    public com.taltavik.rvs.viewer.Scene getScene() { return scene; }
    public com.taltavik.rvs.viewer.Command getCommand() { return command; }
    public long removeSmtDevice(long cid, int type, byte[] id) { return NativeSmtDevice.getInstance().removeSmtDevice(cid, type, id); }
    public com.taltavik.rvs.viewer.StreamerInfoMgr getStreamerInfoMgr() { return streamerInfoMgr; }
    /**
     * How the relay reaches a camera: CONN_TYPE_LAN for a camera this client has a session with
     * (the stand-in relay reaches its cameras on this machine's LAN), CONN_TYPE_NONE otherwise.
     */
    public Integer getRvsPerrConnType(long cid) {
        return sessions.containsKey(cid) ? CONN_TYPE_LAN : CONN_TYPE_NONE;
    }
    public com.taltavik.rvs.viewer.Media getMedia() { return media; }
    public void setSsidStateCallback(SsidStateCallback callback) {
        ssidStateCallback = callback;
    }
    public com.taltavik.rvs.viewer.Combo getCombo() { return combo; }
    public long getCID() { return clientCid; }
    public int getStreamerCamEncMod(long cid, int camera) { return CameraLive.high(cid) ? 1 : 0; }
    public com.taltavik.rvs.viewer.Account getAccount() { return account; }
    public long ctrlSmtDevice(long cid, int type, int cmd, byte[] id) { return NativeSmtDevice.getInstance().ctrlSmtDevice(cid, cmd, type, id); }
    public int setEmailInfo(long cid, boolean enable, String addr, String sender, String host, String pwd, int port) {
        return CameraSettings.setMail(cid, enable, addr, sender, host, pwd, port);
    }
    public void removeSsid(String ssid) {
        ssidSessions.remove(ssid);
    }

    /**
     * Reaches the camera whose hotspot the phone is on, at the hotspot's gateway, and reports the
     * session a moment later: CANUSE, then the camera's information; PEER_OFFLINE when no camera
     * answers there.
     */
    public void addSsid(final String ssid, String gateway) {
        final long cid = WifiSetup.hotspot(ssid, gateway);
        ssidSessions.put(ssid, cid);
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (ssidStateCallback == null || !ssidSessions.containsKey(ssid)) {
                    return;
                }
                if (cid == 0) {
                    ssidStateCallback.onRemoteStreamerStateChange(ssid, RemoteStreamerState.CONNECTED, RvsError.PEER_OFFLINE);
                    return;
                }
                ssidStateCallback.onRemoteStreamerStateChange(ssid, RemoteStreamerState.CANUSE, RvsError.SUCESS);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (streamerStateListener != null && ssidSessions.containsKey(ssid)) {
                            streamerStateListener.onStreamerConfigState(cid, StreamerConfigState.INFOGETSUCCESS);
                        }
                    }
                }, 2 * RELAY_DELAY_MS);
            }
        }, RELAY_DELAY_MS);
    }

    /** The cid of the camera reached through the hotspot, or 0. */
    public long getCidFromSsid(String ssid) {
        Long cid = ssidSessions.get(ssid);
        return cid == null ? 0 : cid;
    }

    /** Custom data for the camera reached through a hotspot, while it is still there; as sendCustomData. */
    void sendCustomDataBySsid(String ssid, String request) {
        long cid = getCidFromSsid(ssid);
        if (cid != 0 && WifiSetup.hotspot(ssid, "127.0.0.1") == cid) {
            answer(cid, request);
        }
    }
    /** True when the camera answers on this machine's LAN. */
    public boolean checkSameLanNetwork(long cid) {
        Relay.Camera camera = Relay.camera(cid);
        return camera != null && camera.powered;
    }

    /** Each powered camera of the LAN answers the search a moment later. */
    public void lanSearchStreamer(final LanSearchCallback callback) {
        for (final Relay.Camera camera : Relay.all()) {
            if (camera.powered) {
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLanSearchStreamer(camera.cid, camera.name, camera.os());
                    }
                }, RELAY_DELAY_MS);
            }
        }
    }

    public void connectStreamer(long cid, String user, String password) {
        connect(cid, user, password);
    }

    /** Opens (or reopens, with a new login) the session with a camera and reports its states. */
    void connect(long cid, String user, String password) {
        sessions.put(cid, new String[] {user, password});
        report(cid);
    }

    void disconnect(long cid) {
        sessions.remove(cid);
    }

    /** Connects the listed cameras not yet connected and drops the sessions of the others. */
    void connectOnly(Collection<com.taltavik.rvs.viewer.bean.CidInfo> cameras) {
        Map<Long, String[]> listed = new HashMap<Long, String[]>();
        for (com.taltavik.rvs.viewer.bean.CidInfo info : cameras) {
            listed.put(info.getCid(), new String[] {info.getUserName(), info.getPassword()});
        }
        sessions.keySet().retainAll(listed.keySet());
        for (Map.Entry<Long, String[]> e : listed.entrySet()) {
            if (!sessions.containsKey(e.getKey())) {
                connect(e.getKey(), e.getValue()[0], e.getValue()[1]);
            }
        }
    }

    /** A camera of an open session lost or got power. */
    void cameraChanged(long cid) {
        if (sessions.containsKey(cid)) {
            report(cid);
        }
    }

    /**
     * Reports the session's state as the relay sees it a moment later: CONNECTED when it reaches
     * the camera, then CANUSE once logged in, or CONNECTED with PEER_ERRSECRET for a wrong password,
     * or with PEER_OFFLINE when the camera does not answer.
     */
    private void report(final long cid) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String[] login = sessions.get(cid);
                if (login == null || streamerStateListener == null) {
                    return;
                }
                final RvsError result = Relay.camera(cid).login(login[0], login[1]);
                if (result == RvsError.PEER_OFFLINE) {
                    streamerStateListener.onRemoteStreamerStateChange(cid, RemoteStreamerState.CONNECTED, result);
                    return;
                }
                streamerStateListener.onRemoteStreamerStateChange(cid, RemoteStreamerState.CONNECTED, RvsError.SUCESS);
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (sessions.containsKey(cid) && streamerStateListener != null) {
                            streamerStateListener.onRemoteStreamerStateChange(cid, result == RvsError.SUCESS
                                    ? RemoteStreamerState.CANUSE : RemoteStreamerState.CONNECTED, result);
                        }
                    }
                }, RELAY_DELAY_MS);
            }
        }, RELAY_DELAY_MS);
    }

    /** The camera of a session this client is logged in to, or null. */
    Relay.Camera loggedIn(long cid) {
        String[] login = sessions.get(cid);
        return login != null && Relay.camera(cid).login(login[0], login[1]) == RvsError.SUCESS ? Relay.camera(cid) : null;
    }

    /** A snapshot from a camera this client is logged in to, delivered a moment later. */
    long requestJpeg(final long cid, final RecvJpegListener listener) {
        final long id = ++lastRequest;
        final String[] login = sessions.get(cid);
        if (login != null && Relay.camera(cid).login(login[0], login[1]) == RvsError.SUCESS) {
            final byte[] jpeg = Relay.camera(cid).snapshot();
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listener.onRecvJpeg(id, jpeg);
                }
            }, RELAY_DELAY_MS);
        }
        return id;
    }

    /**
     * A request about the SD card of a camera this client is logged in to (SdCard): the camera's
     * answer is handed over a moment later. Returns the request's id.
     */
    long requestRecordFiles(final long cid, final SdCard.Answer answer) {
        final long id = ++lastRequest;
        final String[] login = sessions.get(cid);
        if (login != null && Relay.camera(cid).login(login[0], login[1]) == RvsError.SUCESS) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    answer.give(id);
                }
            }, RELAY_DELAY_MS);
        }
        return id;
    }
    /**
     * Custom data (a JSON request) for a camera this client is logged in to, or reaches through its
     * hotspot; the camera's reply, if it has one for that request, comes back a moment later.
     */
    void sendCustomData(final long cid, String request) {
        final String[] login = sessions.get(cid);
        if (login != null && Relay.camera(cid).login(login[0], login[1]) == RvsError.SUCESS) {
            answer(cid, request);
        } else {
            // a camera off the relay is reached through its hotspot while the phone is on it
            sendCustomDataBySsid(WifiSetup.AP_PREFIX + cid, request);
        }
    }

    /** The camera's reply to custom data, if it has one, comes back a moment later. */
    private void answer(final long cid, String request) {
        final String reply = Relay.camera(cid).answer(request);
        if (reply != null) {
            mainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    command.receive(cid, reply);
                }
            }, RELAY_DELAY_MS);
        }
    }
    /** What logging in to the camera with this client's session gets; null without a session. */
    RvsError sessionLogin(long cid) {
        String[] login = sessions.get(cid);
        return login == null ? null : Relay.camera(cid).login(login[0], login[1]);
    }
    public void activateCloudService(long p0) {}
    /** The camera's information (its cloud packages) changed: reported a moment later to a session's listener. */
    void infoChanged(final long cid) {
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (sessions.containsKey(cid) && streamerStateListener != null) {
                    streamerStateListener.onStreamerConfigState(cid, StreamerConfigState.INFOGETSUCCESS);
                }
            }
        }, RELAY_DELAY_MS);
    }
    /** Appends a line to the SDK's log in its folder. */
    public void writeLog(String line) {
        if (cachePath == null) {
            return;
        }
        try {
            java.io.File dir = new java.io.File(cachePath);
            dir.mkdirs();
            java.io.Writer out = new java.io.FileWriter(new java.io.File(dir, "sdk.log"), true);
            out.write(new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()) + " " + line + "\n");
            out.close();
        } catch (java.io.IOException e) {
            android.util.Log.w("Viewer", "writeLog: " + e);
        }
    }
    public interface SsidStateCallback {
        void onRemoteStreamerStateChange(String p0, com.taltavik.rvs.viewer.constant.RemoteStreamerState p1, com.taltavik.rvs.viewer.constant.RvsError p2);
    }
}
