// Stand-in for the camera firmware's answers to the settings requests (the devices are not here); see the class comment.
package com.taltavik.rvs.viewer;

import android.os.Handler;
import android.os.Looper;

import com.taltavik.rvs.viewer.bean.ScheduleSetting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for what a camera's firmware answers to the custom requests of its settings screens (the
 * devices are not here), from and into the settings it keeps (CameraSettings): the alarm control and
 * configuration, the timed-recording configuration, the firmware version and upgrade (from the
 * vendor's release server, FirmwareHttp) and hotspot (AP) mode.
 */
final class SettingsRequests implements Relay.Requests {
    /** How long a camera takes to install new firmware. */
    private static final long UPGRADE_MS = 8000;

    @Override
    public JSONObject answer(Relay.Camera camera, String msgname, JSONObject param) throws JSONException {
        CameraSettings s = CameraSettings.of(camera.cid);
        synchronized (s) {
            switch (msgname) {
                case "GetAlarmCtrlReq":
                    return new JSONObject().put("enable", String.valueOf(s.detectFlag));
                case "SetAlarmCfgReq":
                    s.setDetectFlag("1".equals(param.optString("enable")) ? 1 : 2);
                    s.sensitive = param.optString("sensitive", s.sensitive);
                    s.beep = "1".equals(param.optString("beep"));
                    // the camera answers with what it now holds
                case "GetAlarmCfgReq":
                    return new JSONObject().put("enable", s.detectFlag == 1 ? "1" : "0").put("sensitive", s.sensitive)
                            .put("beep", s.beep ? "1" : "0");
                case "SetRecordCfgReq":
                    JSONArray entries = param.optJSONArray("param");
                    for (int i = 0; entries != null && i < entries.length(); i++) {
                        JSONObject entry = entries.getJSONObject(i);
                        ScheduleSetting setting = s.recordSchedule[entry.getInt("seq")];
                        setting.setEnable("1".equals(entry.optString("enable")));
                        setting.setStartSecond(entry.getInt("starttime"));
                        setting.setEndSecond(entry.getInt("endtime"));
                        setting.setWeekFlag(entry.optInt("weekflag", 127));
                    }
                    // the camera answers with what it now holds
                case "GetRecordCfgReq":
                    JSONArray list = new JSONArray();
                    for (int i = 0; i < s.recordSchedule.length; i++) {
                        ScheduleSetting setting = s.recordSchedule[i];
                        list.put(new JSONObject().put("seq", String.valueOf(i)).put("enable", setting.isEnable() ? "1" : "0")
                                .put("starttime", String.valueOf(setting.getStartSecond()))
                                .put("endtime", String.valueOf(setting.getEndSecond()))
                                .put("weekflag", String.valueOf(setting.getWeekFlag())));
                    }
                    return new JSONObject().put("param", list);
                case "upgradeChk":
                    return new JSONObject().put("msgname", "upgradeRsp").put("status", s.upgrading ? "1" : "0");
                case "versionReq":
                    return new JSONObject().put("version", CameraSettings.info(camera.cid).getAppVersion());
                case "upgradeReq":
                    return new JSONObject().put("status", "yes".equals(param.optString("startUpgrade")) && upgrade(camera, s) ? "1" : "0");
                case "APModeReq":
                    // in hotspot mode the camera leaves the relay and opens its hotspot (WifiSetup)
                    s.hotspot = "1".equals(param.optString("switch"));
                    Viewer.getViewer().cameraChanged(camera.cid);
                    return new JSONObject().put("switch", s.hotspot ? "1" : "0");
                default:
                    return null;
            }
        }
    }

    /**
     * Starts installing the release server's newest firmware for the camera's SoC and project (a
     * version reads "SOC.project-vX.Y.Z"), which it runs UPGRADE_MS later; false when the camera
     * already runs it or is upgrading.
     */
    private static boolean upgrade(Relay.Camera camera, final CameraSettings s) {
        String running = CameraSettings.info(camera.cid).getAppVersion();
        int dot = running.indexOf('.'), dash = running.lastIndexOf('-');
        String latest = FirmwareHttp.latest(running.substring(0, dot), running.substring(dot + 1, dash));
        if (s.upgrading || latest == null || running.endsWith("-" + latest)) {
            return false;
        }
        s.upgrading = true;
        final String version = running.substring(0, dash + 1) + latest;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (s) {
                    s.version = version;
                    s.upgrading = false;
                }
            }
        }, UPGRADE_MS);
        return true;
    }
}
