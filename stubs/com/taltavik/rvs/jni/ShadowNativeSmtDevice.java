// Stand-in for the camera SDK's native smart-device library (not here): a Robolectric shadow; see the class comment.
package com.taltavik.rvs.jni;

import com.taltavik.rvs.viewer.SmartHome;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Java bodies for the native NativeSmtDevice members (Viewer's smart-device calls): each sends the
 * request to the camera (SmartHome) and returns its id; the answer comes through the viewer's
 * SmtDeviceListeners.
 */
@Implements(NativeSmtDevice.class)
public class ShadowNativeSmtDevice {

    @Implementation
    protected long getSmtHomeStatus(long streamerCID) {
        return SmartHome.getSmtHomeStatus(streamerCID);
    }

    @Implementation
    protected long getSmtDeviceList(long streamerCID) {
        return SmartHome.getSmtDeviceList(streamerCID);
    }

    @Implementation
    protected long addSmtDevice(long streamerCID, int zigType, byte[] zigBbeeID) {
        return SmartHome.addSmtDevice(streamerCID, zigType, zigBbeeID);
    }

    @Implementation
    protected long ctrlSmtDevice(long streamerCID, int ctrlCmd, int zigType, byte[] zigBbeeID) {
        return SmartHome.ctrlSmtDevice(streamerCID, ctrlCmd, zigType, zigBbeeID);
    }

    @Implementation
    protected long removeSmtDevice(long streamerCID, int zigType, byte[] zigBbeeID) {
        return SmartHome.removeSmtDevice(streamerCID, zigType, zigBbeeID);
    }

    @Implementation
    protected long removeAllSmtDevice(long streamerCID) {
        return SmartHome.removeSmtDevice(streamerCID, 0, null);
    }
}
