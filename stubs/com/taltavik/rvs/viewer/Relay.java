// Stand-in for the cameras and the relay that reaches them (the devices are not here); see the class comment.
package com.taltavik.rvs.viewer;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.taltavik.rvs.viewer.bean.RvsCameraInfo;
import com.taltavik.rvs.viewer.bean.StreamerInfo;
import com.taltavik.rvs.viewer.constant.RvsError;
import com.taltavik.rvs.viewer.constant.RvsOSType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the cameras (the devices; their firmware is not here) and for the relay service that
 * reaches them. The cameras present on this machine's LAN are listed in lan-cameras.txt next to this
 * file: cid, name, user, password and kind. A camera keeps in memory what it is told (its name) and
 * whether it has power; it accepts a login with its own user and password. The viewer's sessions
 * with the cameras, and the states the relay reports for them, are kept in Viewer.
 */
public final class Relay {
    /** Firmware the stand-in cameras report (an IP camera without the 433 radio, SDK before 3.4). */
    private static final String SDK_VERSION = "3.3.1";
    private static final String APP_VERSION = "IPC.cam-v1.0.2";
    /** Firmware of the cameras of kind ygt (a YGT SoC; its version is a build date). */
    private static final String YGT_APP_VERSION = "YGT.cam-v180316.1";

    private static Map<Long, Camera> cameras;

    /**
     * What a camera's firmware answers to custom data: the reply's param (an object, array or string)
     * for a request it knows (msgname ...Req), or null when it has no answer to it. An object may name
     * the reply ("msgname") and carry a param of another shape under "param"; a request's list param
     * comes the same way.
     */
    interface Requests {
        Object answer(Camera camera, String msgname, JSONObject param) throws JSONException;
    }

    /** The custom requests the cameras answer, each group with the state it keeps per camera. */
    private static final Requests[] REQUESTS = {new IvsRules(), new CameraLive(), new SmartHome(), new SettingsRequests(), new WifiSetup()};

    private Relay() {
    }

    /** One camera of the LAN. */
    static final class Camera {
        final long cid;
        final String user;
        /** Changed by the camera's owner (Command.changeStreamerLoginUserPwd). */
        String password;
        final String kind;
        String name;
        boolean powered = true;

        Camera(long cid, String name, String user, String password, String kind) {
            this.cid = cid;
            this.name = name;
            this.user = user;
            this.password = password;
            this.kind = kind;
        }

        /** What a login with this user and password gets from the camera. */
        RvsError login(String user, String password) {
            if (!powered || WifiSetup.offRelay(cid)) {
                return RvsError.PEER_OFFLINE;
            }
            return this.user.equals(user) && this.password.equals(password) ? RvsError.SUCESS : RvsError.PEER_ERRSECRET;
        }

        /** The OS the streamer runs: a phone's or a computer's running the camera app, else the camera's own Linux. */
        RvsOSType os() {
            return "android".equals(kind) ? RvsOSType.ANDROID : "windows".equals(kind) ? RvsOSType.WINDOWS : RvsOSType.IPC_LINUX;
        }

        StreamerInfo info() {
            // picType 2 is a 180-degree fisheye, 1 a 360-degree one, 0 a plain lens; an old
            // camera reports no lens.
            int picType = "fisheye180".equals(kind) ? 2 : "fisheye360".equals(kind) ? 1 : 0;
            RvsCameraInfo lens = new RvsCameraInfo(picType, picType == 2 ? 90f : 0f);
            return new StreamerInfo(name, os().intValue(), "ipc433".equals(kind) ? SmartHome.SDK_VERSION : SDK_VERSION,
                    "ygt".equals(kind) ? YGT_APP_VERSION : APP_VERSION, os() == RvsOSType.IPC_LINUX ? "Linux" : kind,
                    "old".equals(kind) ? null : new RvsCameraInfo[] {lens});
        }

        /**
         * The camera's reply to a custom JSON request ({"msgname":"...Req","requestid":..,"param":{..}}):
         * {"msgname":"...Rsp","requestid":..,"param":{..}}, or null when the camera does not answer it.
         */
        String answer(String request) {
            try {
                JSONObject json = new JSONObject(request);
                String msgname = json.getString("msgname");
                // a param of another shape (a list) travels as {"param": ..}, both ways
                Object given = json.opt("param");
                JSONObject param = given instanceof JSONArray ? new JSONObject().put("param", given) : json.optJSONObject("param");
                for (Requests requests : REQUESTS) {
                    Object reply = requests.answer(this, msgname, param == null ? new JSONObject() : param);
                    if (reply != null) {
                        // a reply named other than the request's ...Rsp says its name
                        Object name = reply instanceof JSONObject ? ((JSONObject) reply).remove("msgname") : null;
                        if (reply instanceof JSONObject && ((JSONObject) reply).has("param")) {
                            reply = ((JSONObject) reply).get("param");
                        }
                        return new JSONObject().put("msgname", name != null ? name : msgname.replaceAll("Req$", "Rsp"))
                                .put("requestid", json.optString("requestid")).put("param", reply).toString();
                    }
                }
            } catch (JSONException e) {
                // not a request the firmware can read: no answer
            }
            return null;
        }

        /** A small JPEG of what the camera sees: its name on a colour of its own. */
        byte[] snapshot() {
            Bitmap bitmap = Bitmap.createBitmap(320, 180, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            canvas.drawColor(Color.HSVToColor(new float[] {cid % 360, 0.4f, 0.7f}));
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(28);
            canvas.drawText(name, 16, 100, paint);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return out.toByteArray();
        }
    }

    static synchronized Camera camera(long cid) {
        return cameras().get(cid);
    }

    static synchronized List<Camera> all() {
        return new ArrayList<Camera>(cameras().values());
    }

    /** What the camera reports about itself, or null for a cid no camera has. */
    public static synchronized StreamerInfo streamerInfo(long cid) {
        Camera camera = camera(cid);
        return camera == null ? null : camera.info();
    }

    /** Renames a camera; false when no camera has the cid or it has no power. */
    public static synchronized boolean rename(long cid, String name) {
        Camera camera = camera(cid);
        if (camera == null || !camera.powered) {
            return false;
        }
        camera.name = name;
        return true;
    }

    /** Switches a camera's power; the viewer's session with it goes offline or comes back. */
    public static void setPowered(long cid, boolean powered) {
        synchronized (Relay.class) {
            camera(cid).powered = powered;
        }
        Viewer.getViewer().cameraChanged(cid);
    }

    private static Map<Long, Camera> cameras() {
        if (cameras == null) {
            cameras = new LinkedHashMap<Long, Camera>();
            for (String[] f : table("lan-cameras.txt")) {
                long cid = Long.parseLong(f[0]);
                cameras.put(cid, new Camera(cid, f[1], f[2], f[3], f[4]));
            }
        }
        return cameras;
    }

    /** The lines of a data file next to this class, split at commas and trimmed; # starts a comment line. */
    static List<String[]> table(String name) {
        List<String[]> lines = new ArrayList<String[]>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                Relay.class.getResourceAsStream(name), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    lines.add(line.trim().split("\\s*,\\s*", -1));
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(name, e);
        }
        return lines;
    }
}
