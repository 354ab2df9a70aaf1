// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.bean;

/** Stand-in for the camera SDK's alarm mail settings (its native library is not here): the members the app calls. */
public class EmailDataDesc {
    private boolean emailEnable;
    private String emailAddr, sendEmailAddr, sendHost, pwd;
    private int uiPort;

    public EmailDataDesc() {}
    public void setEmailEnable(boolean emailEnable) { this.emailEnable = emailEnable; }
    public void setEmailAddr(String emailAddr) { this.emailAddr = emailAddr; }
    public void setSendEmailAddr(String sendEmailAddr) { this.sendEmailAddr = sendEmailAddr; }
    public void setSendHost(String sendHost) { this.sendHost = sendHost; }
    public void setUiPort(int uiPort) { this.uiPort = uiPort; }
    public void setPwd(String pwd) { this.pwd = pwd; }
    public String getEmailAddr() { return emailAddr; }
    public boolean isEmailEnable() { return emailEnable; }
    public String getSendEmailAddr() { return sendEmailAddr; }
    public String getSendHost() { return sendHost; }
    public int getUiPort() { return uiPort; }
    public String getPwd() { return pwd; }
}
