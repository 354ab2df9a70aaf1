package com.taltavik.rvs.viewer.bean;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class EmailDataDesc {
    public EmailDataDesc() {}
    public void setEmailEnable(boolean p0) {}
    public void setEmailAddr(String p0) {}
    public void setSendEmailAddr(String p0) {}
    public void setSendHost(String p0) {}
    public void setUiPort(int p0) {}
    public void setPwd(String p0) {}
    public String getEmailAddr() { return null; }
    public boolean isEmailEnable() { return false; }
    public String getSendEmailAddr() { return null; }
    public String getSendHost() { return null; }
    public int getUiPort() { return 0; }
    public String getPwd() { return null; }
}
