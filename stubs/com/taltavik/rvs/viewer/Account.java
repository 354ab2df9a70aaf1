// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.smssdk.SMSSDK;

import com.taltavik.rvs.viewer.bean.CidInfo;
import com.taltavik.rvs.viewer.constant.AccountLoginState;
import com.taltavik.rvs.viewer.constant.RvsError;
import com.taltavik.rvs.viewer.constant.RvsTaskId;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the camera SDK's account service (a sign-in service). The accounts it registers live
 * in this process for as long as it runs, as on a server: an email, or a phone number with its zone,
 * with a password; a third-party user id signs in without one. Requests get ids and their results
 * come back on the main thread through the callback, as the SDK's own thread would deliver them.
 * Each account keeps its cameras (cid, camera user and password); a camera bound to an account
 * (through the service's HTTP face, UserServiceHttp) cannot be added by another. The account of this
 * phone's viewer has the relay connect the cameras it adds or lists.
 */
public class Account {
    private static final String TAG = "AccountStandIn";
    /** Registered accounts: "email:ADDRESS" or "phone:ZONE-NUMBER" to password. */
    private static final Map<String, String> ACCOUNTS = new HashMap<String, String>();
    private static long lastRequestId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** The cameras of each account, in the order they were added: cid to the camera's login. */
    private static final Map<String, Map<Long, CidInfo>> CAMERAS = new HashMap<String, Map<Long, CidInfo>>();
    /** Signed-in sessions to their account; also read by the HTTP face. */
    static final Map<String, String> SESSIONS = new ConcurrentHashMap<String, String>();
    /** Bound cameras to the account that bound them. */
    static final Map<Long, String> BINDINGS = new ConcurrentHashMap<Long, String>();
    /** The points each task earns, and the tasks each account has claimed. */
    private static final Map<RvsTaskId, Integer> TASK_POINTS = new EnumMap<RvsTaskId, Integer>(RvsTaskId.class);
    private static final Map<String, Set<RvsTaskId>> CLAIMED = new HashMap<String, Set<RvsTaskId>>();
    static {
        TASK_POINTS.put(RvsTaskId.TASKID_THIRTY_DAYS, 30);
    }
    private AccountCallback callback;
    private String sessionId;

    public Account() {
        UserServiceHttp.start();
    }

    public void setAccountCallback(AccountCallback callback) {
        this.callback = callback;
    }

    /**
     * Keeps this phone's session in the SDK's folder (on), or forgets it (off), so that a new process
     * of the app is signed in again by restore().
     */
    public void autoLogin(boolean enabled) {
        try {
            if (enabled && sessionId != null) {
                Files.write(keptSession(), sessionId.getBytes(StandardCharsets.UTF_8));
            } else {
                Files.deleteIfExists(keptSession());
            }
        } catch (IOException e) {
            Log.w(TAG, "autoLogin: " + e);
        }
    }

    /** Signs in again with the session that autoLogin kept, while the service still has it. */
    void restore() {
        try {
            String kept = new String(Files.readAllBytes(keptSession()), StandardCharsets.UTF_8);
            sessionId = SESSIONS.containsKey(kept) ? kept : null;
        } catch (IOException e) {
            sessionId = null;
        }
    }

    /** The file in the SDK's folder that keeps the session for auto-login. */
    private static Path keptSession() {
        return Paths.get(Viewer.getViewer().configPath(), "autologin");
    }

    public long loginByEmail(String email, String password) {
        return login("email:" + email, password);
    }

    public long loginByPhoneNumber(String zone, String phone, String password) {
        return login("phone:" + zone + "-" + phone, password);
    }

    public long registerByEmail(String email, String password) {
        return register("email:" + email, password, RvsError.AUTHER_EMAIL_HAVEEXIS);
    }

    public long registerByPhoneNumber(String zone, String phone, String verifyCode, String password) {
        if (!SMSSDK.checkCode(zone, phone, verifyCode)) {
            return answer(RvsError.AUTHER_VERIFYCODE_ERR);
        }
        return register("phone:" + zone + "-" + phone, password, RvsError.AUTHER_MOBILE_HAVEEXIST);
    }

    public long findPwdByEmail(String email) {
        if (!ACCOUNTS.containsKey("email:" + email)) {
            return answer(RvsError.AUTHER_USR_NOTEXIST);
        }
        Log.i(TAG, "password reset mail sent to " + email);
        return answer(RvsError.SUCESS);
    }

    public long resetPwdByMobilephone(String zone, String phone, String newPassword, String verifyCode) {
        String key = "phone:" + zone + "-" + phone;
        if (!SMSSDK.checkCode(zone, phone, verifyCode)) {
            return answer(RvsError.AUTHER_VERIFYCODE_ERR);
        }
        if (!ACCOUNTS.containsKey(key)) {
            return answer(RvsError.AUTHER_USR_NOTEXIST);
        }
        ACCOUNTS.put(key, newPassword);
        return answer(RvsError.SUCESS);
    }

    public long loginByThirdSymBol(String symbol, String userMid, String requester) {
        // A platform user gets an account at the first sign-in.
        ACCOUNTS.put("third:" + symbol + ":" + userMid, null);
        return login("third:" + symbol + ":" + userMid, null);
    }

    /** Ends the session on the service and forgets it; this phone's viewer drops its camera sessions. */
    public long logout() {
        if (sessionId != null) {
            SESSIONS.remove(sessionId);
        }
        sessionId = null;
        if (isThisPhone()) {
            autoLogin(false);
            Viewer.getViewer().connectOnly(new ArrayList<CidInfo>());
        }
        return answer(RvsError.SUCESS);
    }

    public String getSessionId() {
        return sessionId;
    }

    private long login(final String key, String password) {
        final long id = ++lastRequestId;
        final RvsError error = !ACCOUNTS.containsKey(key) ? RvsError.AUTHER_USR_NOTEXIST
                : !equal(ACCOUNTS.get(key), password) ? RvsError.AUTHER_USRINF_ERR : RvsError.SUCESS;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                sessionId = error == RvsError.SUCESS ? UUID.randomUUID().toString() : null;
                if (sessionId != null) {
                    SESSIONS.put(sessionId, key);
                }
                if (callback != null) {
                    callback.onLoginResult(error == RvsError.SUCESS ? AccountLoginState.USRSYSTEM_LOGSUCCED
                            : AccountLoginState.USRSYSTEM_LOGFAILED, error);
                }
            }
        });
        return id;
    }

    private long register(String key, String password, RvsError exists) {
        if (ACCOUNTS.containsKey(key)) {
            return answer(exists);
        }
        ACCOUNTS.put(key, password);
        return answer(RvsError.SUCESS);
    }

    /** Reports the result of a new request through onGetRequestResult and returns its id. */
    private long answer(final RvsError error) {
        final long id = ++lastRequestId;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onGetRequestResult(id, error);
                }
            }
        });
        return id;
    }

    /** The signed-in account, or null. */
    private String account() {
        return sessionId == null ? null : SESSIONS.get(sessionId);
    }

    /** True for the account of this phone's viewer, whose relay sessions follow the account's cameras. */
    private boolean isThisPhone() {
        return Viewer.getViewer().getAccount() == this;
    }

    static synchronized Map<Long, CidInfo> cameras(String account) {
        Map<Long, CidInfo> list = CAMERAS.get(account);
        if (list == null) {
            list = new LinkedHashMap<Long, CidInfo>();
            CAMERAS.put(account, list);
        }
        return list;
    }

    /** An account as people know it: the address or number without its kind. */
    static String name(String account) {
        return account.substring(account.indexOf(':') + 1);
    }

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Claims a task's points for the signed-in account: the first claim earns them (the thirty-day
     * task thirty points), a second is USR_SIGN_AGAIN; onGetTaskPoint gives the points earned and
     * the account's total, which nothing spends here.
     */
    public long getTaskPoint(RvsTaskId task) {
        final long id = ++lastRequestId;
        String account = account();
        final RvsError error = account == null ? RvsError.AUTHER_SESSION_NOTEXIST
                : tasks(account).add(task) ? RvsError.SUCESS : RvsError.USR_SIGN_AGAIN;
        final int earned = error == RvsError.SUCESS ? TASK_POINTS.get(task) : 0;
        final int total = account == null ? 0 : points(account);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onGetTaskPoint(id, earned, total, total, error);
                }
            }
        });
        return id;
    }

    /**
     * Adds a camera of the LAN to the account: an unknown cid, one already in the list or one bound
     * to another account is refused; a camera without power or answering the login with a wrong
     * password is added all the same, and the result says so.
     */
    public long addCid(final long cid, String user, String password, final AddCidCallback addCallback) {
        final long id = ++lastRequestId;
        String account = account();
        Relay.Camera camera = Relay.camera(cid);
        final String owner = BINDINGS.get(cid);
        final RvsError error;
        if (account == null) {
            error = RvsError.AUTHER_SESSION_NOTEXIST;
        } else if (camera == null) {
            error = RvsError.AUTHER_STREAMCID_NOTEXIST;
        } else if (cameras(account).containsKey(cid)) {
            error = RvsError.USR_AVS_EXISTED;
        } else if (owner != null && !owner.equals(account)) {
            error = RvsError.INF_AVS_HAVEBINDBYOUTHER;
        } else {
            error = camera.login(user, password);
            cameras(account).put(cid, new CidInfo(cid, user, password));
            if (isThisPhone()) {
                Viewer.getViewer().connect(cid, user, password);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (addCallback != null) {
                    addCallback.onAddCidFinish(id, error, error == RvsError.INF_AVS_HAVEBINDBYOUTHER ? name(owner) : null);
                }
            }
        });
        return id;
    }

    /** Gives a camera of the account a new login, which the relay's session then uses. */
    public long updateCidInfo(long cid, String user, String password) {
        String account = account();
        if (account == null || !cameras(account).containsKey(cid)) {
            return answer(account == null ? RvsError.AUTHER_SESSION_NOTEXIST : RvsError.AUTHER_STREAMCID_NOTEXIST);
        }
        cameras(account).put(cid, new CidInfo(cid, user, password));
        if (isThisPhone()) {
            Viewer.getViewer().connect(cid, user, password);
        }
        return answer(RvsError.SUCESS);
    }

    /** Takes a camera off the account, and lifts the account's binding of it. */
    public long removeCid(long cid) {
        String account = account();
        if (account == null || cameras(account).remove(cid) == null) {
            return answer(account == null ? RvsError.AUTHER_SESSION_NOTEXIST : RvsError.AUTHER_STREAMCID_NOTEXIST);
        }
        BINDINGS.remove(cid, account);
        if (isThisPhone()) {
            Viewer.getViewer().disconnect(cid);
        }
        return answer(RvsError.SUCESS);
    }

    /** Fetches the account's camera list (getCidList); this phone's viewer connects the listed cameras. */
    public long updateCidList() {
        String account = account();
        if (account == null) {
            return answer(RvsError.AUTHER_SESSION_NOTEXIST);
        }
        if (isThisPhone()) {
            Viewer.getViewer().connectOnly(cameras(account).values());
        }
        return answer(RvsError.SUCESS);
    }
    public long sendTestEmail(String p0, Object p1) { return 0; }
    public long transferService(long p0, long p1) { return 0; }
    /** Asks for the signed-in account's points; onGetTotalPoint answers. */
    public long getTotalPoint() {
        final long id = ++lastRequestId;
        String account = account();
        final RvsError error = account == null ? RvsError.AUTHER_SESSION_NOTEXIST : RvsError.SUCESS;
        final long total = account == null ? 0 : points(account);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onGetTotalPoint(id, total, error);
                }
            }
        });
        return id;
    }

    /** The tasks an account has claimed the points of. */
    private static synchronized Set<RvsTaskId> tasks(String account) {
        Set<RvsTaskId> claimed = CLAIMED.get(account);
        if (claimed == null) {
            claimed = EnumSet.noneOf(RvsTaskId.class);
            CLAIMED.put(account, claimed);
        }
        return claimed;
    }

    private static int points(String account) {
        int total = 0;
        for (RvsTaskId task : tasks(account)) {
            total += TASK_POINTS.get(task);
        }
        return total;
    }
    public int cancelRequest(int p0) { return 0; }
    /** The account's cameras, or null when no account is signed in. */
    public CidInfo[] getCidList() {
        String account = account();
        return account == null ? null : cameras(account).values().toArray(new CidInfo[0]);
    }
    public String getUsrMid() { return null; }
    public com.taltavik.rvs.viewer.constant.DeviceBindStatus getDeviceBindStatus(long p0) { return null; }
    /** Binds a camera of the account to it, as the service's bindcid does. */
    public long bindDevice(long cid) {
        String account = account();
        if (account == null || !cameras(account).containsKey(cid)) {
            return answer(account == null ? RvsError.AUTHER_SESSION_NOTEXIST : RvsError.AUTHER_STREAMCID_NOTEXIST);
        }
        BINDINGS.put(cid, account);
        return answer(RvsError.SUCESS);
    }
    public long unbindDevice(long p0) { return 0; }
    public boolean setUsrSessionId(String p0) { return false; }
    public interface AccountCallback {
        void onGetRequestResult(long p0, com.taltavik.rvs.viewer.constant.RvsError p1);
        void onGetPhoneNumberVerifyCode(long p0, String p1, com.taltavik.rvs.viewer.constant.RvsError p2);
        void onGetTaskPoint(long p0, int p1, int p2, int p3, com.taltavik.rvs.viewer.constant.RvsError p4);
        void onLoginResult(com.taltavik.rvs.viewer.constant.AccountLoginState p0, com.taltavik.rvs.viewer.constant.RvsError p1);
        void onCidBindedByOtherAccount(long p0);
        void onGetTotalPoint(long p0, long p1, com.taltavik.rvs.viewer.constant.RvsError p2);
        void onGetShortMsgNum(long p0, int p1, int p2, com.taltavik.rvs.viewer.constant.RvsError p3);
        void onQueryTaskStatus(long p0, int p1, com.taltavik.rvs.viewer.constant.RvsError p2);
    }
    public interface AddCidCallback {
        void onAddCidFinish(long p0, com.taltavik.rvs.viewer.constant.RvsError p1, String p2);
    }
}
