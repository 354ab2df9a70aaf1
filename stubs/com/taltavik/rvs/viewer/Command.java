package com.taltavik.rvs.viewer;

import com.taltavik.rvs.viewer.callback.CustomCommandListener;
import com.taltavik.rvs.viewer.callback.CustomDataRecvCallback;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies;
 * custom data goes to the camera through the viewer's session with it, and the camera's reply comes
 * back to the callback set last and to every custom command listener.
 */
public class Command {
    private CustomDataRecvCallback customDataRecvCallback;
    private final List<CustomCommandListener> customCommandListeners = new CopyOnWriteArrayList<CustomCommandListener>();

    public void setCustomDataRecvCallback(CustomDataRecvCallback callback) {
        customDataRecvCallback = callback;
    }

    public void sendCustomData(long cid, byte[] data) {
        Viewer.getViewer().sendCustomData(cid, new String(data, StandardCharsets.UTF_8));
    }

    /** A camera's reply to custom data. */
    void receive(long cid, String reply) {
        if (customDataRecvCallback != null) {
            customDataRecvCallback.onReceiveCustomData(cid, reply.getBytes(StandardCharsets.UTF_8));
        }
        for (CustomCommandListener listener : customCommandListeners) {
            listener.onCustomCommandListener(cid, 0, reply);
        }
    }
    public void setCmdCallback(com.taltavik.rvs.viewer.callback.CommandCallback p0) {}
    public void setQueryCmdCallback(com.taltavik.rvs.viewer.callback.QueryCommandCallback p0) {}
    public long reqStreamerTimeZone(long p0) { return 0; }
    public long setStreamerTimeZone(long p0, String p1, int p2, boolean p3) { return 0; }
    public long formatStreamerSDCard(long p0) { return 0; }
    public long reqStreamerSDCardInfo(long p0) { return 0; }
    public long changeStreamerLoginUserPwd(long p0, String p1, String p2) { return 0; }
    public void addCustomCommandListener(CustomCommandListener listener) {
        customCommandListeners.add(listener);
    }

    public void removeCustomCommandListener(CustomCommandListener listener) {
        customCommandListeners.remove(listener);
    }

    public void sendCustomDatabySsid(String ssid, byte[] data) {
        Viewer.getViewer().sendCustomDataBySsid(ssid, new String(data, StandardCharsets.UTF_8));
    }
    public long setStreamerWifi(long p0, String p1, com.taltavik.rvs.viewer.constant.RvsWifiEncryptType p2, String p3) { return 0; }
    public void cameraRotate(long p0, int p1, com.taltavik.rvs.viewer.constant.CameraRotateType p2) {}
}
