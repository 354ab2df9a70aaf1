/*
 * Shows the two steps for using TimeoutTaskStrong. settimeout starts a request keyed by SSID.
 * onreciv, called when the answer arrives, cancels the 15-second timer and posts success() to the
 * main thread, provided the id is still pending.
 */
package com.torralia.viewer.utils.TimeTask;

public class howToUse {
    String SSID = "123";
    public void settimeout(){
        TimeoutTaskStrong time = new TimeoutTaskStrong<>(new ITimeoutCallback() {
            @Override
            public void req() {

            }

            @Override
            public void timeout() {

            }

            @Override
            public void success(Object data) {

            }

            @Override
            public void success(byte[] bt) {

            }

            @Override
            public void success(String str) {

            }

            @Override
            public void success() {

            }
        });
        time.startTask(SSID);
    }

    public void onreciv() {
        TimeoutTaskStrong.doTaskFromCallbak(SSID);
    }
}
