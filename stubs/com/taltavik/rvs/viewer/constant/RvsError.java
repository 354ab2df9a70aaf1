// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.constant;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public enum RvsError {
    SUCESS, PEER_ERRSECRET, USR_SIGN_AGAIN, PEER_OFFLINE, INF_AVS_HAVEBINDBYOUTHER, USR_AVS_EXISTED, PEER_NORIGHT, AUTHER_STREAMCID_NOTEXIST, NET_TIMEOUT, AUTHER_LICENSE_NOTEXIST, AUTHER_EMAIL_HAVEEXIS, AUTHER_MOBILE_HAVEEXIST, AUTHER_VERIFYCODE_ERR, AUTHER_USR_NOTEXIST, AUTHER_USRINF_ERR, AUTHER_SESSION_NOTEXIST, CBMD_CLOUD_SERVER_PARM;
    public int intValue() { return ordinal(); }
}
