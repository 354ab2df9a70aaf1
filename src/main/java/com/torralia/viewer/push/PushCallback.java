package com.torralia.viewer.push;

/**
 * Told by ShowPushHandler when it is done with a push, whether or not its GIF was made.
 */
public interface PushCallback {
    void onDownloadGifFinish(PushDataBean pushBean);
}
