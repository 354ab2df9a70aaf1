// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer;

import android.os.Handler;
import android.os.Looper;

import com.taltavik.rvs.viewer.callback.CommandCallback;
import com.taltavik.rvs.viewer.callback.CustomCommandListener;
import com.taltavik.rvs.viewer.callback.CustomDataRecvCallback;
import com.taltavik.rvs.viewer.callback.QueryCommandCallback;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies;
 * custom data goes to the camera through the viewer's session with it, and the camera's reply comes
 * back to the callback set last and to every custom command listener. The commands and queries of the
 * settings screens reach the camera (CameraSettings, SdCard, its login) of a session this client is
 * logged in to, and it answers a moment later.
 */
public class Command {
    private CustomDataRecvCallback customDataRecvCallback;
    private final List<CustomCommandListener> customCommandListeners = new CopyOnWriteArrayList<CustomCommandListener>();
    private CommandCallback cmdCallback;
    private QueryCommandCallback queryCmdCallback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** How long a camera takes to answer a command or a query; the last id given to one. */
    private static final long ANSWER_DELAY_MS = 100;
    private long lastRequest;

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
    public void setCmdCallback(CommandCallback callback) {
        cmdCallback = callback;
    }

    public void setQueryCmdCallback(QueryCommandCallback callback) {
        queryCmdCallback = callback;
    }

    /** Asks a camera this client is logged in to for its clock, time zone and sync flag. */
    public long reqStreamerTimeZone(long cid) {
        final long id = ++lastRequest;
        if (Viewer.getViewer().loggedIn(cid) != null) {
            final CameraSettings settings = CameraSettings.of(cid);
            final String clock = settings.clock();
            later(new Runnable() {
                @Override
                public void run() {
                    if (queryCmdCallback != null) {
                        queryCmdCallback.onReqStreamerTimeZone(id, clock, settings.zone, settings.sync ? 1 : 0);
                    }
                }
            });
        }
        return id;
    }

    public long setStreamerTimeZone(long cid, String time, int zone, boolean sync) {
        return status(Viewer.getViewer().loggedIn(cid) != null && CameraSettings.of(cid).setClock(time, zone, sync));
    }

    public long formatStreamerSDCard(long cid) {
        return status(Viewer.getViewer().loggedIn(cid) != null && SdCard.format(cid));
    }

    /** Asks a camera this client is logged in to for its SD card's size and free MB (0 and 0 without a card). */
    public long reqStreamerSDCardInfo(long cid) {
        final long id = ++lastRequest;
        if (Viewer.getViewer().loggedIn(cid) != null) {
            final long[] sizes = SdCard.sizes(cid);
            later(new Runnable() {
                @Override
                public void run() {
                    if (queryCmdCallback != null) {
                        queryCmdCallback.onReqStreamerSDCardInfo(id, sizes[0], sizes[1]);
                    }
                }
            });
        }
        return id;
    }

    /** Gives the camera's user a new password; the sessions that logged in with the old one no longer get in. */
    public long changeStreamerLoginUserPwd(long cid, String user, String password) {
        Relay.Camera camera = Viewer.getViewer().loggedIn(cid);
        boolean done = camera != null && camera.user.equals(user);
        if (done) {
            synchronized (Relay.class) {
                camera.password = password;
            }
        }
        return status(done);
    }

    /** A command's id; its status (0 done, 1 failed) comes to the command callback a moment later. */
    private long status(boolean done) {
        final long id = ++lastRequest;
        final int status = done ? 0 : 1;
        later(new Runnable() {
            @Override
            public void run() {
                if (cmdCallback != null) {
                    cmdCallback.onCmdRequestStatus(id, status);
                }
            }
        });
        return id;
    }

    private void later(Runnable answer) {
        mainHandler.postDelayed(answer, ANSWER_DELAY_MS);
    }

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
    /** Flips the camera's picture; the command's status (0 done, -1 camera not reached) comes back a moment later. */
    public void cameraRotate(final long cid, int camera, com.taltavik.rvs.viewer.constant.CameraRotateType type) {
        final int status = CameraLive.flip(cid) ? 0 : -1;
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (cmdCallback != null) {
                    cmdCallback.onCmdRequestStatus(cid, status);
                }
            }
        }, 100);
    }
}
