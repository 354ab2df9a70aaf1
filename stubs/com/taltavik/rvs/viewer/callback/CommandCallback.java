package com.taltavik.rvs.viewer.callback;

public interface CommandCallback {
    void onCmdRequestStatus(long p0, int p1);
}
