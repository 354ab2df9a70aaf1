// Stand-in for a camera's alarms and the vendor's alarm media server (both not here); see the class comment.
package com.taltavik.rvs.viewer;

import com.igexin.sdk.PushManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * A camera raises an alarm (raise): it keeps a few frames of what it sees and the push server sends
 * the phone the alarm as Getui's pass-through message (type, alert, servercid, name, createtime,
 * media_info). The media server answers media_info.url (/alarm/media?id=) with where the frames are
 * and the signature the frame store asks for, and the frame store (/alarm/frames?id=) with the frames:
 * a 4-byte head, then each JPEG after its little-endian 4-byte length. Served by UserServiceHttp.
 */
public final class AlarmPush implements HttpHandler {
    private static final int FRAMES = 3;
    /** Frames and signature of each alarm, by its id. */
    private static final Map<String, byte[]> MEDIA = new HashMap<String, byte[]>();
    private static final Map<String, String> SIGNATURES = new HashMap<String, String>();

    /**
     * The camera cid raises an alarm of the given type (101 motion, 201-206 door, smoke, gas, PIR,
     * water, emergency); false when no camera has the cid, it has no power, its push is off, its
     * motion detection is not armed (a motion alarm) or no phone takes pushes.
     */
    public static boolean raise(long cid, int type) {
        Relay.Camera camera = Relay.camera(cid);
        CameraSettings settings = CameraSettings.of(cid);
        if (camera == null || !camera.powered || !settings.push || type == 101 && settings.detectFlag != 1) {
            return false;
        }
        String createtime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        String id = cid + "_" + createtime.replaceAll("[^0-9]", "");
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        frames.write(new byte[4], 0, 4);
        for (int i = 0; i < FRAMES; i++) {
            byte[] jpeg = camera.snapshot();
            int n = jpeg.length;
            frames.write(new byte[] {(byte) n, (byte) (n >> 8), (byte) (n >> 16), (byte) (n >> 24)}, 0, 4);
            frames.write(jpeg, 0, n);
        }
        synchronized (MEDIA) {
            MEDIA.put(id, frames.toByteArray());
            SIGNATURES.put(id, UUID.randomUUID().toString());
        }
        try {
            JSONObject push = new JSONObject().put("type", String.valueOf(type)).put("alert", camera.name + ": alarm")
                    .put("servercid", String.valueOf(cid)).put("name", camera.name).put("createtime", createtime)
                    .put("media_info", new JSONObject().put("type", 0).put("url", "http://alarm.service.example/alarm/media?id=" + id));
            return PushManager.send(push.toString().getBytes(StandardCharsets.UTF_8));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        String id = query == null ? "" : query.replaceFirst("^id=", "");
        byte[] frames;
        String signature;
        synchronized (MEDIA) {
            frames = MEDIA.get(id);
            signature = SIGNATURES.get(id);
        }
        byte[] body = null;
        if (frames != null && exchange.getRequestURI().getPath().endsWith("/media")) {
            body = ("{\"code\":1000,\"data\":{\"url\":\"http://alarm-frames.store.example/alarm/frames?id=" + id
                    + "\",\"store_type\":\"0\",\"x_amz_content_sha256\":\"UNSIGNED-PAYLOAD\",\"X_Amz_Date\":\"\","
                    + "\"Authorization\":\"" + signature + "\"}}").getBytes(StandardCharsets.UTF_8);
        } else if (frames != null && signature.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            body = frames;
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }
}
