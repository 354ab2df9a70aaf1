// Stand-in for the live-view side of the cameras' firmware (the devices are not here); see the class comment.
package com.taltavik.rvs.viewer;

import com.taltavik.rvs.viewer.constant.RvsError;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for what the cameras (Relay) keep and answer for the live view: who watches the
 * stream, the talk-back audio they hear, whether the picture is flipped, the light mode and the
 * four PTZ presets, kept in memory per cid. It answers the custom requests WatchNumReq,
 * PresetListReq/GoReq/AddReq/DelReq, getLightStateReq/setLightStateReq and GetRMFReq with the
 * field names the app's beans read (param.result; rotate, mirror, flip). The views reach a camera
 * through the viewer's session with it (Viewer), logged in.
 */
public final class CameraLive implements Relay.Requests {
    /** Light modes: 1 infrared, 2 colour, 3 smart; the cameras start in infrared. */
    private static final int LIGHT_INFRARED = 1;
    private static final Map<Long, State> STATES = new HashMap<Long, State>();

    private static final class State {
        /** The viewer of each open stream (one entry a stream). */
        final List<Viewer> streams = new ArrayList<Viewer>();
        long heardBytes;
        boolean flipped;
        /** The camera encodes its stream in HD (1) or SD (0): the quality last asked of it. */
        boolean high;
        int lightMode = LIGHT_INFRARED;
        /** Bit n set: preset n is stored. */
        int presets;
    }

    private static synchronized State state(long cid) {
        State state = STATES.get(cid);
        if (state == null) {
            state = new State();
            STATES.put(cid, state);
        }
        return state;
    }

    /** True while this client's session with the camera is logged in (the stream can flow). */
    public static boolean reachable(long cid) {
        return Viewer.getViewer().sessionLogin(cid) == RvsError.SUCESS;
    }

    /** Opens a stream from the camera: SUCESS, or why the camera does not send one. */
    public static synchronized RvsError open(long cid) {
        RvsError result = Viewer.getViewer().sessionLogin(cid);
        if (result == null) {
            return RvsError.PEER_OFFLINE;
        }
        if (result == RvsError.SUCESS) {
            state(cid).streams.add(Viewer.getViewer());
        }
        return result;
    }

    public static synchronized void close(long cid) {
        state(cid).streams.remove(Viewer.getViewer());
    }

    /** How many streams of the camera are open; those of a viewer no longer running (its process ended) are gone. */
    public static synchronized int watchers(long cid) {
        return Collections.frequency(state(cid).streams, Viewer.getViewer());
    }

    /** The camera's name, as its stream shows it. */
    public static synchronized String name(long cid) {
        Relay.Camera camera = Relay.camera(cid);
        return camera == null ? "" : camera.name;
    }

    public static synchronized void setHigh(long cid, boolean high) {
        state(cid).high = high;
    }

    public static synchronized boolean high(long cid) {
        return state(cid).high;
    }

    /** Talk-back audio reaching the camera's speaker. */
    public static synchronized void hear(long cid, int bytes) {
        state(cid).heardBytes += bytes;
    }

    /** How many bytes of talk-back audio the camera has played. */
    public static synchronized long heardBytes(long cid) {
        return state(cid).heardBytes;
    }

    /** Flips the picture (rotate 180: mirror and flip); false when the camera is not reached. */
    public static synchronized boolean flip(long cid) {
        if (!reachable(cid)) {
            return false;
        }
        state(cid).flipped = !state(cid).flipped;
        return true;
    }

    public static synchronized boolean flipped(long cid) {
        return state(cid).flipped;
    }

    @Override
    public JSONObject answer(Relay.Camera camera, String msgname, JSONObject param) throws JSONException {
        synchronized (CameraLive.class) {
            State state = state(camera.cid);
            int preset = 1 << param.optInt("presetNum", 0);
            if ("WatchNumReq".equals(msgname)) {
                return result(String.valueOf(watchers(camera.cid)));
            } else if ("PresetListReq".equals(msgname)) {
                return result(String.valueOf(state.presets));
            } else if ("PresetAddReq".equals(msgname)) {
                state.presets |= preset;
                return result("0");
            } else if ("PresetDelReq".equals(msgname)) {
                state.presets &= ~preset;
                return result("0");
            } else if ("PresetGoReq".equals(msgname)) {
                return result((state.presets & preset) != 0 ? "0" : "-1");
            } else if ("getLightStateReq".equals(msgname)) {
                return result(String.valueOf(state.lightMode));
            } else if ("setLightStateReq".equals(msgname)) {
                state.lightMode = param.getInt("mode");
                return result("0");
            } else if ("GetRMFReq".equals(msgname)) {
                String on = state.flipped ? "1" : "0";
                return new JSONObject().put("rotate", "0").put("mirror", on).put("flip", on);
            }
            return null;
        }
    }

    private static JSONObject result(String result) throws JSONException {
        return new JSONObject().put("result", result);
    }
}
