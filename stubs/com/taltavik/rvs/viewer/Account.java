package com.taltavik.rvs.viewer;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class Account {
    public void setAccountCallback(com.taltavik.rvs.viewer.Account.AccountCallback p0) {}
    public void autoLogin(boolean p0) {}
    public long loginByEmail(String p0, String p1) { return 0; }
    public long loginByPhoneNumber(String p0, String p1, String p2) { return 0; }
    public long registerByEmail(String p0, String p1) { return 0; }
    public long registerByPhoneNumber(String p0, String p1, String p2, String p3) { return 0; }
    public long getTaskPoint(com.taltavik.rvs.viewer.constant.RvsTaskId p0) { return 0; }
    public long logout() { return 0; }
    public long findPwdByEmail(String p0) { return 0; }
    public long resetPwdByMobilephone(String p0, String p1, String p2, String p3) { return 0; }
    public long addCid(long p0, String p1, String p2, com.taltavik.rvs.viewer.Account.AddCidCallback p3) { return 0; }
    public long updateCidInfo(long p0, String p1, String p2) { return 0; }
    public long removeCid(long p0) { return 0; }
    public long updateCidList() { return 0; }
    public long sendTestEmail(String p0, Object p1) { return 0; }
    public long transferService(long p0, long p1) { return 0; }
    public String getSessionId() { return null; }
    public long getTotalPoint() { return 0; }
    public int cancelRequest(int p0) { return 0; }
    public com.taltavik.rvs.viewer.bean.CidInfo[] getCidList() { return null; }
    public String getUsrMid() { return null; }
    public com.taltavik.rvs.viewer.constant.DeviceBindStatus getDeviceBindStatus(long p0) { return null; }
    public long bindDevice(long p0) { return 0; }
    public long unbindDevice(long p0) { return 0; }
    public boolean setUsrSessionId(String p0) { return false; }
    public long loginByThirdSymBol(String p0, String p1, String p2) { return 0; }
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
