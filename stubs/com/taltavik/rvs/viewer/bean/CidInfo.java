// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.bean;

/** Stand-in for the camera SDK's account camera entry: a camera of the account with its login. */
public class CidInfo {
    private final long cid;
    private final String userName;
    private final String password;

    public CidInfo(long cid, String userName, String password) {
        this.cid = cid;
        this.userName = userName;
        this.password = password;
    }

    public long getCid() { return cid; }
    public String getUserName() { return userName; }
    public String getPassword() { return password; }
}
