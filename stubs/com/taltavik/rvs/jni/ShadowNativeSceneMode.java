// Stand-in for the camera SDK's native scene-mode library (not here): a Robolectric shadow; see the class comment.
package com.taltavik.rvs.jni;

import com.taltavik.rvs.viewer.SmartHome;
import com.taltavik.rvs.viewer.bean.SceneModeInfo;
import com.taltavik.rvs.viewer.bean.SensorConfig;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Java bodies for the native NativeSceneMode members (Scene): they read and write the scene modes
 * and sensor settings the camera keeps (SmartHome).
 */
@Implements(NativeSceneMode.class)
public class ShadowNativeSceneMode {

    @Implementation
    protected int addSenorToScene(long streamerCID, int type, byte[] id) {
        return SmartHome.addSensorToScene(streamerCID, type, id);
    }

    @Implementation
    protected boolean getWorkModeStatus(long streamerCID) {
        return SmartHome.getWorkModeStatus(streamerCID);
    }

    @Implementation
    protected int setWorkModeStatus(long streamerCID, boolean isOpen) {
        return SmartHome.setWorkModeStatus(streamerCID, isOpen);
    }

    @Implementation
    protected int getWorkModeEnableId(long streamerCID) {
        return SmartHome.getWorkModeEnableId(streamerCID);
    }

    @Implementation
    protected int setWorkModeEnableId(long streamerCID, int id) {
        return SmartHome.setWorkModeEnableId(streamerCID, id);
    }

    @Implementation
    protected SceneModeInfo[] getSceneModeInfo(long streamerCID) {
        return SmartHome.getSceneModeInfo(streamerCID);
    }

    @Implementation
    protected int setSceneModeInfo(long streamerCID, SceneModeInfo[] info, int sceneCount) {
        return SmartHome.setSceneModeInfo(streamerCID, info, sceneCount);
    }

    @Implementation
    protected int setSensorInfoOfScene(long streamerCID, int id, int type, byte[] devId, boolean linkage) {
        return SmartHome.setSensorInfoOfScene(streamerCID, id, type, devId, linkage);
    }

    @Implementation
    protected SensorConfig getSensorConfig(long streamerCID, int type, byte[] devId) {
        return SmartHome.getSensorConfig(streamerCID, type, devId);
    }

    @Implementation
    protected SensorConfig setSensorConfig(long streamerCID, int type, byte[] devId, SensorConfig config) {
        return SmartHome.setSensorConfig(streamerCID, type, devId, config);
    }
}
