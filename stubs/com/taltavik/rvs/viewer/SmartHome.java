// Stand-in for the smart-home (433 MHz) part of the cameras' firmware (the devices are not here); see the class comment.
package com.taltavik.rvs.viewer;

import android.os.Handler;
import android.os.Looper;

import com.taltavik.rvs.viewer.bean.SceneModeInfo;
import com.taltavik.rvs.viewer.bean.ScheduleInfo;
import com.taltavik.rvs.viewer.bean.SensorConfig;
import com.taltavik.rvs.viewer.bean.SensorInfoOfScene;
import com.taltavik.rvs.viewer.bean.SmtDeviceInfo;
import com.taltavik.rvs.viewer.callback.SmtDeviceListener;
import com.taltavik.rvs.viewer.constant.AddSmtDeviceType;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the smart-home part of the firmware of a camera with the 433 MHz radio (kind ipc433
 * in lan-cameras.txt, firmware SDK 3.4.0). Such a camera keeps the smart devices paired with it
 * (the sensors, each with its settings: name, push, email, buzzer, joined to the scene modes or
 * not), its scene modes (which sensors raise the alarm in each) and which mode is in force. Its
 * own motion and humanoid detectors are sensors from the start, listed in one scene mode. The
 * native NativeSceneMode and NativeSmtDevice members read and write this state through the
 * Robolectric shadows in stubs/com/taltavik/rvs/jni; the device requests return a request id and
 * answer a moment later through the viewer's SmtDeviceListeners. The custom request get433CapReq
 * tells that the camera pairs smart devices.
 */
public final class SmartHome implements Relay.Requests {
    /** Firmware of a camera with the 433 MHz radio: smart devices need SDK 3.4.0 or later. */
    static final String SDK_VERSION = "3.4.0";
    private static final String KIND = "ipc433";
    /** The camera's own detectors (motion, humanoid); they cannot be removed. */
    private static final int[] OWN_SENSORS = {5, 6};
    /** The device types the radio pairs (remote control 10 up to the multi-function panel 42). */
    private static final int FIRST_TYPE = 10, LAST_TYPE = 42, ID_LENGTH = 8;
    private static final long DELAY_MS = 100;
    private static final Map<Long, Home> homes = new HashMap<Long, Home>();
    private static long lastRequest;

    /** One camera's smart home. */
    private static final class Home {
        final List<SensorConfig> sensors = new ArrayList<SensorConfig>();
        final List<SceneModeInfo> modes = new ArrayList<SceneModeInfo>();
        boolean modeOn;
        int modeId;
    }

    @Override
    public JSONObject answer(Relay.Camera camera, String msgname, JSONObject param) throws JSONException {
        return "get433CapReq".equals(msgname) && KIND.equals(camera.kind) ? new JSONObject().put("result", "1") : null;
    }

    /** The camera's reset button: it forgets its smart devices, scene modes and the mode in force. */
    public static synchronized void factoryReset(long cid) {
        homes.remove(cid);
    }

    /** The smart home of a 433 camera, or null for any other cid. */
    private static Home home(long cid) {
        Relay.Camera camera = Relay.camera(cid);
        if (camera == null || !KIND.equals(camera.kind)) {
            return null;
        }
        Home home = homes.get(cid);
        if (home == null) {
            home = new Home();
            homes.put(cid, home);
            for (int type : OWN_SENSORS) {
                pair(home, type, ByteBuffer.allocate(ID_LENGTH).putInt((int) cid).putInt(type).array(),
                        type == OWN_SENSORS[0] ? "Camera motion" : "Camera humanoid");
            }
        }
        return home;
    }

    private static void pair(Home home, int type, byte[] id, String name) {
        SensorConfig config = new SensorConfig();
        config.setType(type);
        config.setId(id);
        config.setName(name);
        config.setEnablePush(true);
        config.setPowerLevel(100);
        config.setScheduleInfo(new ScheduleInfo());
        home.sensors.add(config);
        if (home.modes.isEmpty()) {
            SceneModeInfo mode = new SceneModeInfo();
            mode.setWorkModeName("default_mode");
            home.modes.add(mode);
        }
        for (SceneModeInfo mode : home.modes) {
            List<SensorInfoOfScene> list = new ArrayList<SensorInfoOfScene>(Arrays.asList(mode.getSensorInfo()));
            list.add(entry(type, id, false));
            mode.setSensorInfo(list.toArray(new SensorInfoOfScene[0]));
        }
    }

    private static SensorInfoOfScene entry(int type, byte[] id, boolean open) {
        SensorInfoOfScene entry = new SensorInfoOfScene();
        entry.setType(type);
        entry.setId(id.clone());
        entry.setOpen(open);
        return entry;
    }

    private static SensorConfig find(Home home, int type, byte[] id) {
        for (SensorConfig config : home == null ? new ArrayList<SensorConfig>() : home.sensors) {
            if (config.getType() == type && Arrays.equals(config.getId(), id)) {
                return config;
            }
        }
        return null;
    }

    private static SceneModeInfo mode(Home home, int modeId) {
        for (SceneModeInfo mode : home == null ? new ArrayList<SceneModeInfo>() : home.modes) {
            if (mode.getWorkModeId() == modeId) {
                return mode;
            }
        }
        return null;
    }

    private static SensorInfoOfScene entry(SceneModeInfo mode, int type, byte[] id) {
        for (SensorInfoOfScene entry : mode == null ? new SensorInfoOfScene[0] : mode.getSensorInfo()) {
            if (entry.getType() == type && Arrays.equals(entry.getId(), id)) {
                return entry;
            }
        }
        return null;
    }

    /** What the camera sends is a copy: the app's changes reach it only through the calls below. */
    private static SensorConfig copy(SensorConfig src) {
        if (src == null) {
            return null;
        }
        SensorConfig config = new SensorConfig();
        config.setType(src.getType());
        config.setId(src.getId());
        config.setName(src.getName());
        config.setPowerLevel(src.getPowerLevel());
        config.setJoin(src.isJoin());
        config.setEnableEmail(src.isEnableEmail());
        config.setEnablePush(src.isEnablePush());
        config.setEnableMsg(src.isEnableMsg());
        config.setEnableHummer(src.isEnableHummer());
        config.setLevel(src.getLevel());
        config.setUiPriFlag(src.getUiPriFlag());
        ScheduleInfo schedule = new ScheduleInfo();
        schedule.setWeekFlag(src.getScheduleInfo().getWeekFlag());
        schedule.setStartSecond(src.getScheduleInfo().getStartSecond());
        schedule.setEndSecond(src.getScheduleInfo().getEndSecond());
        config.setScheduleInfo(schedule);
        return config;
    }

    private static SceneModeInfo copy(SceneModeInfo src) {
        SceneModeInfo mode = new SceneModeInfo();
        mode.setWorkModeId(src.getWorkModeId());
        mode.setWorkModeName(src.getWorkModeName());
        SensorInfoOfScene[] entries = new SensorInfoOfScene[src.getSensorInfo().length];
        for (int i = 0; i < entries.length; i++) {
            entries[i] = entry(src.getSensorInfo()[i].getType(), src.getSensorInfo()[i].getId(), src.getSensorInfo()[i].isOpen());
        }
        mode.setSensorInfo(entries);
        return mode;
    }

    // ~~~~~ scene modes and sensor settings (NativeSceneMode): read and written at once ~~~~~

    public static synchronized SceneModeInfo[] getSceneModeInfo(long cid) {
        Home home = home(cid);
        if (home == null) {
            return null;
        }
        SceneModeInfo[] modes = new SceneModeInfo[home.modes.size()];
        for (int i = 0; i < modes.length; i++) {
            modes[i] = copy(home.modes.get(i));
        }
        return modes;
    }

    /** Each mode replaces the camera's mode of the same id, or is added. */
    public static synchronized int setSceneModeInfo(long cid, SceneModeInfo[] modes, int count) {
        Home home = home(cid);
        if (home == null) {
            return -1;
        }
        for (int i = 0; i < count; i++) {
            SceneModeInfo old = mode(home, modes[i].getWorkModeId());
            if (old != null) {
                home.modes.set(home.modes.indexOf(old), copy(modes[i]));
            } else {
                home.modes.add(copy(modes[i]));
            }
        }
        return 0;
    }

    /** Whether the sensor raises the alarm in the mode. */
    public static synchronized int setSensorInfoOfScene(long cid, int modeId, int type, byte[] id, boolean open) {
        SensorInfoOfScene entry = entry(mode(home(cid), modeId), type, id);
        if (entry == null) {
            return -1;
        }
        entry.setOpen(open);
        return 0;
    }

    public static synchronized boolean getWorkModeStatus(long cid) {
        Home home = home(cid);
        return home != null && home.modeOn;
    }

    public static synchronized int setWorkModeStatus(long cid, boolean on) {
        Home home = home(cid);
        if (home == null) {
            return -1;
        }
        home.modeOn = on;
        return 0;
    }

    public static synchronized int getWorkModeEnableId(long cid) {
        Home home = home(cid);
        return home == null ? 0 : home.modeId;
    }

    public static synchronized int setWorkModeEnableId(long cid, int modeId) {
        Home home = home(cid);
        if (home == null || mode(home, modeId) == null) {
            return -1;
        }
        home.modeId = modeId;
        return 0;
    }

    public static synchronized SensorConfig getSensorConfig(long cid, int type, byte[] id) {
        return copy(find(home(cid), type, id));
    }

    /** Stores the settings of a sensor the camera has, and answers them as stored (null otherwise). */
    public static synchronized SensorConfig setSensorConfig(long cid, int type, byte[] id, SensorConfig config) {
        Home home = home(cid);
        SensorConfig old = find(home, type, id);
        if (old == null) {
            return null;
        }
        SensorConfig stored = copy(config);
        stored.setType(type);
        stored.setId(old.getId());
        home.sensors.set(home.sensors.indexOf(old), stored);
        return copy(stored);
    }

    /** Joins the sensor to the scene modes: the modes govern whether it raises the alarm. */
    public static synchronized int addSensorToScene(long cid, int type, byte[] id) {
        SensorConfig config = find(home(cid), type, id);
        if (config == null) {
            return -1;
        }
        config.setJoin(true);
        return 0;
    }

    // ~~~~~ smart devices (NativeSmtDevice): a request id now, the answer a moment later ~~~~~

    /** The camera's smart home answers when the camera has power. */
    public static synchronized long getSmtHomeStatus(final long cid) {
        final boolean ready = home(cid) != null && Relay.camera(cid).powered;
        return reply(new Answer() {
            public void to(SmtDeviceListener listener, long request) {
                listener.onSmtHomeStatus(request, ready);
            }
        });
    }

    /** The devices paired over the radio (not the camera's own detectors). */
    public static synchronized long getSmtDeviceList(long cid) {
        Home home = home(cid);
        final List<SmtDeviceInfo> list = new ArrayList<SmtDeviceInfo>();
        for (SensorConfig config : home == null ? new ArrayList<SensorConfig>() : home.sensors) {
            if (config.getType() >= FIRST_TYPE) {
                list.add(new SmtDeviceInfo(config.getType(), config.getId().clone()));
            }
        }
        final boolean answered = home != null && Relay.camera(cid).powered;
        return reply(new Answer() {
            public void to(SmtDeviceListener listener, long request) {
                listener.onSmtDeviceList(request, answered, list.toArray(new SmtDeviceInfo[0]), list.size());
            }
        });
    }

    /**
     * Pairs a device: it gets a name of its own, its settings and a place, not raising the alarm,
     * in every scene mode. A device already paired, a type the radio does not pair or an id of
     * another length is refused.
     */
    public static synchronized long addSmtDevice(long cid, int type, byte[] id) {
        Home home = home(cid);
        final AddSmtDeviceType result;
        if (home == null || !Relay.camera(cid).powered) {
            result = AddSmtDeviceType.EN_CBCD_VIEWER_RESULT_CODE_ERR;
        } else if (type < FIRST_TYPE || type > LAST_TYPE) {
            result = AddSmtDeviceType.EN_CBCD_VIEWER_RESULT_CODE_UNSUPPORT;
        } else if (id == null || id.length != ID_LENGTH) {
            result = AddSmtDeviceType.EN_CBCD_VIEWER_RESULT_CODE_INVALID_PARAM;
        } else if (find(home, type, id) != null) {
            result = AddSmtDeviceType.EN_CBCD_VIEWER_RESULT_CODE_DEVEXIST;
        } else {
            pair(home, type, id.clone(), String.format("%02X%02X", id[6], id[7]));
            result = AddSmtDeviceType.EN_CBCD_VIEWER_RESULT_CODE_OK;
        }
        return reply(new Answer() {
            public void to(SmtDeviceListener listener, long request) {
                listener.onAddResponses(request, result);
            }
        });
    }

    /** Switches a device (socket, air conditioner, curtain); true when the camera has it. */
    public static synchronized long ctrlSmtDevice(long cid, int cmd, int type, byte[] id) {
        final boolean done = find(home(cid), type, id) != null && Relay.camera(cid).powered;
        return reply(new Answer() {
            public void to(SmtDeviceListener listener, long request) {
                listener.onCtrlResponses(request, done);
            }
        });
    }

    /** Unpairs a device, or with a null id all paired devices; the camera's own detectors stay. */
    public static synchronized long removeSmtDevice(long cid, int type, byte[] id) {
        Home home = Relay.camera(cid) != null && Relay.camera(cid).powered ? home(cid) : null;
        boolean removed = false;
        for (SensorConfig config : home == null ? new ArrayList<SensorConfig>() : new ArrayList<SensorConfig>(home.sensors)) {
            if (config.getType() >= FIRST_TYPE && (id == null || config.getType() == type && Arrays.equals(config.getId(), id))) {
                home.sensors.remove(config);
                for (SceneModeInfo mode : home.modes) {
                    List<SensorInfoOfScene> list = new ArrayList<SensorInfoOfScene>(Arrays.asList(mode.getSensorInfo()));
                    list.remove(entry(mode, config.getType(), config.getId()));
                    mode.setSensorInfo(list.toArray(new SensorInfoOfScene[0]));
                }
                removed = true;
            }
        }
        final boolean done = home != null && (removed || id == null);
        return reply(new Answer() {
            public void to(SmtDeviceListener listener, long request) {
                listener.onRemoveResponses(request, done);
            }
        });
    }

    private interface Answer {
        void to(SmtDeviceListener listener, long request);
    }

    /** A new request id; the answer reaches the viewer's listeners a moment later. */
    private static long reply(final Answer answer) {
        final long request = ++lastRequest;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                for (SmtDeviceListener listener : new ArrayList<SmtDeviceListener>(Viewer.getViewer().smtListeners)) {
                    answer.to(listener, request);
                }
            }
        }, DELAY_MS);
        return request;
    }
}
