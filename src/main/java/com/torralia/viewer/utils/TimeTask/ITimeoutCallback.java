package com.torralia.viewer.utils.TimeTask;

/**
 * req starts the work; then either timeout or one of the success overloads reports how it ended.
 */
public interface ITimeoutCallback {
    public void req();
    public void timeout();
    public void success(Object data);
    public void success(byte[] bt);
    public void success(String str);
    public void success();// called when the result arrives and the task has been cancelled

}
