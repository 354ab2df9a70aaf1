// Stand-in for the Wi-Fi side of the cameras' firmware (the devices are not here); see the class comment.
package com.taltavik.rvs.viewer;

import android.os.Handler;
import android.os.Looper;

import com.taltavik.rvs.viewer.util.VoiceEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Wi-Fi side of the cameras' firmware. wifi-setup.txt next to this file lists the
 * cameras' licences, how each is set up (through its hotspot or by sound), which of them wait in
 * setup mode, and the Wi-Fi networks the cameras see. A camera in setup mode is off the relay: a
 * hotspot camera opens the hotspot AP_PREFIX + cid, whose gateway the phone reaches at 127.0.0.1,
 * as any camera switched to hotspot mode (CameraSettings, APModeReq) does until switched back; a
 * sound camera listens for the Wi-Fi name and password (VoiceEncoder's tones). Given a network it
 * sees and its password, the camera leaves setup mode and joins it; set up by sound, it then
 * announces itself to the phone (smart link) on 127.0.0.1 until the phone claims it over TCP. Each
 * camera answers the Wi-Fi requests GetNettypeReq, ListWifiReq, SelectWifiReq, SelectEthReq and
 * GetStreamerInfoFromSSIDReq; the network it is on is kept in memory ("" for Ethernet).
 */
public final class WifiSetup implements Relay.Requests {
    /** The name a camera's firmware gives its hotspot, before its cid. */
    public static final String AP_PREFIX = "IPC-";
    private static final String LOOPBACK = "127.0.0.1";
    /** Where the phone listens for the smart-link announcement, how often and how long it is sent. */
    private static final int SMART_LINK_PORT = 8899;
    private static final long ANNOUNCE_EVERY_MS = 500, ANNOUNCE_FOR_MS = 5000;
    private static final int CLAIM_TIMEOUT_MS = 30000;
    /** How long a camera that heard the credentials takes to join the network, on the program's clock. */
    private static final long JOIN_MS = 10000;

    private static List<String[]> networks;
    private static final Map<Long, String> licences = new HashMap<Long, String>();
    private static final Map<Long, Boolean> byHotspot = new HashMap<Long, Boolean>();
    private static final Map<Long, String> joined = new HashMap<Long, String>();
    private static final Map<Long, Thread> announcers = new HashMap<Long, Thread>();

    private static synchronized void load() {
        if (networks != null) {
            return;
        }
        networks = new ArrayList<String[]>();
        for (String[] f : Relay.table("wifi-setup.txt")) {
            if (f[0].equals("network")) {
                networks.add(f);
            } else if (f[0].equals("camera")) {
                long cid = Long.parseLong(f[1]);
                licences.put(cid, f[2]);
                byHotspot.put(cid, f[3].equals("hotspot"));
                if (!f[4].equals("setup")) {
                    joined.put(cid, networks.get(0)[1]);
                }
            }
        }
    }

    /** The camera's network, "" for Ethernet, or null while it is in setup mode. */
    private static synchronized String network(long cid) {
        load();
        return licences.containsKey(cid) ? joined.get(cid) : networks.get(0)[1];
    }

    /** True while the camera waits in setup mode, off the relay. */
    static boolean inSetup(long cid) {
        return network(cid) == null;
    }

    /** True while the camera is off the relay: waiting in setup mode, or switched to hotspot mode. */
    static boolean offRelay(long cid) {
        return inSetup(cid) || CameraSettings.of(cid).hotspot;
    }

    /** The camera's reset button: it leaves its network and waits in setup mode again. */
    public static void reset(long cid) {
        synchronized (WifiSetup.class) {
            load();
            joined.remove(cid);
            Thread announcer = announcers.remove(cid);
            if (announcer != null) {
                announcer.interrupt();
            }
        }
        Viewer.getViewer().cameraChanged(cid);
    }

    /**
     * The cid of the powered camera whose hotspot is ssid, reached at gateway, else 0: a hotspot
     * camera in setup mode, or any camera switched to hotspot mode, opens its hotspot.
     */
    static synchronized long hotspot(String ssid, String gateway) {
        load();
        for (Relay.Camera camera : Relay.all()) {
            boolean open = Boolean.TRUE.equals(byHotspot.get(camera.cid)) && inSetup(camera.cid) || CameraSettings.of(camera.cid).hotspot;
            if (open && camera.powered && ssid.equals(AP_PREFIX + camera.cid) && LOOPBACK.equals(gateway)) {
                return camera.cid;
            }
        }
        return 0;
    }

    /** The cid a licence belongs to, or 0. */
    public static synchronized long cidOfLicence(String licence) {
        load();
        for (Map.Entry<Long, String> e : licences.entrySet()) {
            if (e.getValue().equals(licence)) {
                return e.getKey();
            }
        }
        return 0;
    }

    /** Joins the network if the camera sees it and the password is its own; false otherwise. */
    private static boolean join(long cid, String ssid, String password) {
        synchronized (WifiSetup.class) {
            String[] network = find(ssid);
            if (network == null || !network[4].equals(password)) {
                return false;
            }
            joined.put(cid, ssid);
        }
        Viewer.getViewer().cameraChanged(cid);
        return true;
    }

    private static String[] find(String ssid) {
        load();
        for (String[] network : networks) {
            if (network[1].equals(ssid)) {
                return network;
            }
        }
        return null;
    }

    @Override
    public JSONObject answer(Relay.Camera camera, String msgname, JSONObject param) throws JSONException {
        String network = network(camera.cid);
        if (msgname.equals("GetNettypeReq")) {
            boolean eth = "".equals(network);
            return new JSONObject().put("param", new JSONArray()
                    .put(new JSONObject().put("name", "eth").put("enable", 1).put("current", eth ? "1" : "0"))
                    .put(new JSONObject().put("name", "wlan").put("enable", 1).put("current", eth ? "0" : "1")));
        } else if (msgname.equals("ListWifiReq")) {
            JSONArray list = new JSONArray();
            for (String[] n : networks) {
                list.put(new JSONObject().put("ssid", n[1]).put("mgmt", n[2]).put("signal", Integer.parseInt(n[3]))
                        .put("current", n[1].equals(network) ? 1 : 0));
            }
            return new JSONObject().put("param", list);
        } else if (msgname.equals("SelectWifiReq")) {
            return new JSONObject().put("result", join(camera.cid, param.optString("ssid"), param.optString("password")) ? 0 : 1);
        } else if (msgname.equals("SelectEthReq")) {
            synchronized (WifiSetup.class) {
                joined.put(camera.cid, "");
            }
            Viewer.getViewer().cameraChanged(camera.cid);
            return new JSONObject().put("result", 0);
        } else if (msgname.equals("GetStreamerInfoFromSSIDReq")) {
            return new JSONObject().put("license", licences.get(camera.cid)).put("rvsvrmode", "ap");
        }
        return null;
    }

    /**
     * What the sound cameras in setup mode hear of the phone's speaker: 16-bit mono PCM at the given
     * rate. A camera that makes out "S" + Wi-Fi name + "\n" + password ("\r" for none) joins that
     * network JOIN_MS later if it can, and then announces itself.
     */
    public static void hear(byte[] pcm, int sampleRate) {
        String text = decode(pcm, sampleRate);
        if (text == null || !text.startsWith("S") || !text.contains("\n")) {
            return;
        }
        final String ssid = text.substring(1, text.indexOf('\n'));
        final String password = text.substring(text.indexOf('\n') + 1).replace("\r", "");
        List<Long> listening = new ArrayList<Long>();
        synchronized (WifiSetup.class) {
            load();
            for (Map.Entry<Long, Boolean> e : byHotspot.entrySet()) {
                if (!e.getValue() && inSetup(e.getKey()) && Relay.camera(e.getKey()).powered) {
                    listening.add(e.getKey());
                }
            }
        }
        for (final long cid : listening) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (inSetup(cid) && join(cid, ssid, password)) {
                        announce(cid);
                    }
                }
            }, JOIN_MS);
        }
    }

    /** The text between the start and end tones, or null. */
    private static String decode(byte[] pcm, int sampleRate) {
        int n = sampleRate / VoiceEncoder.SYMBOL_RATE;
        ByteBuffer samples = ByteBuffer.wrap(pcm).order(ByteOrder.LITTLE_ENDIAN);
        ByteArrayOutputStream text = null;
        int high = -1;
        for (int start = 0; start + n <= pcm.length / 2; start += n) {
            int symbol = strongest(samples, start, n, sampleRate);
            if (symbol == VoiceEncoder.START) {
                text = new ByteArrayOutputStream();
                high = -1;
            } else if (text != null && symbol == VoiceEncoder.END) {
                return new String(text.toByteArray(), StandardCharsets.UTF_8);
            } else if (text != null && high < 0) {
                high = symbol;
            } else if (text != null) {
                text.write(high << 4 | symbol);
                high = -1;
            }
        }
        return null;
    }

    /** The symbol whose tone is loudest in the n samples from start. */
    private static int strongest(ByteBuffer samples, int start, int n, int sampleRate) {
        int best = 0;
        double bestPower = -1;
        for (int symbol = 0; symbol <= VoiceEncoder.END; symbol++) {
            double w = 2 * Math.PI * (VoiceEncoder.BASE_HZ + symbol * VoiceEncoder.STEP_HZ) / sampleRate;
            double re = 0, im = 0;
            for (int i = 0; i < n; i++) {
                double x = samples.getShort((start + i) * 2);
                re += x * Math.cos(w * i);
                im += x * Math.sin(w * i);
            }
            if (re * re + im * im > bestPower) {
                bestPower = re * re + im * im;
                best = symbol;
            }
        }
        return best;
    }

    /**
     * Smart link: sends "<AJONLINE>127.0.0.1:port:licence</AJONLINE>" to the phone's port on
     * 127.0.0.1 for a while, and takes the phone's "<OWNER>owner</OWNER>" on that TCP port.
     */
    private static void announce(final long cid) {
        Thread announcer = new Thread("smart-link " + cid) {
            @Override
            public void run() {
                try (ServerSocket claims = new ServerSocket(0, 1, InetAddress.getByName(LOOPBACK));
                        DatagramSocket udp = new DatagramSocket()) {
                    byte[] hello = ("<AJONLINE>" + LOOPBACK + ":" + claims.getLocalPort() + ":" + licences.get(cid)
                            + "</AJONLINE>").getBytes(StandardCharsets.UTF_8);
                    claims.setSoTimeout((int) ANNOUNCE_EVERY_MS);
                    for (long waited = 0; waited < CLAIM_TIMEOUT_MS && !isInterrupted(); waited += ANNOUNCE_EVERY_MS) {
                        if (waited < ANNOUNCE_FOR_MS) {
                            udp.send(new DatagramPacket(hello, hello.length, InetAddress.getByName(LOOPBACK), SMART_LINK_PORT));
                        }
                        try {
                            claims.accept().close();
                            return;
                        } catch (SocketTimeoutException e) {
                            // not claimed yet
                        }
                    }
                } catch (IOException e) {
                    // claimed by no phone in time, or reset: the camera stops announcing
                }
            }
        };
        synchronized (WifiSetup.class) {
            announcers.put(cid, announcer);
        }
        announcer.setDaemon(true);
        announcer.start();
    }
}
