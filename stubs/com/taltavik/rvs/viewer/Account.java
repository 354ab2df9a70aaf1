package com.taltavik.rvs.viewer;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import cn.smssdk.SMSSDK;

import com.taltavik.rvs.viewer.constant.AccountLoginState;
import com.taltavik.rvs.viewer.constant.RvsError;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the camera SDK's account service (a sign-in service). The accounts it registers live
 * in this process for as long as it runs, as on a server: an email, or a phone number with its zone,
 * with a password; a third-party user id signs in without one. Requests get ids and their results
 * come back on the main thread through the callback, as the SDK's own thread would deliver them.
 */
public class Account {
    private static final String TAG = "AccountStandIn";
    /** Registered accounts: "email:ADDRESS" or "phone:ZONE-NUMBER" to password. */
    private static final Map<String, String> ACCOUNTS = new HashMap<String, String>();
    private static long lastRequestId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AccountCallback callback;
    private String sessionId;

    public void setAccountCallback(AccountCallback callback) {
        this.callback = callback;
    }

    /** The session is kept in memory here, so there is nothing to sign in again with. */
    public void autoLogin(boolean enabled) {}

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

    public long logout() {
        sessionId = null;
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

    private static boolean equal(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public long getTaskPoint(com.taltavik.rvs.viewer.constant.RvsTaskId p0) { return 0; }
    public long addCid(long p0, String p1, String p2, com.taltavik.rvs.viewer.Account.AddCidCallback p3) { return 0; }
    public long updateCidInfo(long p0, String p1, String p2) { return 0; }
    public long removeCid(long p0) { return 0; }
    public long updateCidList() { return 0; }
    public long sendTestEmail(String p0, Object p1) { return 0; }
    public long transferService(long p0, long p1) { return 0; }
    public long getTotalPoint() { return 0; }
    public int cancelRequest(int p0) { return 0; }
    public com.taltavik.rvs.viewer.bean.CidInfo[] getCidList() { return null; }
    public String getUsrMid() { return null; }
    public com.taltavik.rvs.viewer.constant.DeviceBindStatus getDeviceBindStatus(long p0) { return null; }
    public long bindDevice(long p0) { return 0; }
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
