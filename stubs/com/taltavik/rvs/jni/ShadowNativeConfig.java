package com.taltavik.rvs.jni;

import com.taltavik.rvs.viewer.Relay;
import com.taltavik.rvs.viewer.bean.StreamerInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the camera SDK's native configuration library (not here): Java bodies, through a
 * Robolectric shadow, for the native NativeConfig members the camera list and its settings call.
 * The camera's own information lives with the camera (Relay).
 */
@Implements(NativeConfig.class)
public class ShadowNativeConfig {

    /** An empty record for a cid no camera has (the hotspot row asks before it knows its cid). */
    @Implementation
    protected StreamerInfo getStreamerInfo(long streamerCID) {
        StreamerInfo info = Relay.streamerInfo(streamerCID);
        return info != null ? info : new StreamerInfo();
    }

    /** 0 when the camera took the new name, as the native library answers. */
    @Implementation
    protected int setStreamerName(long streamerCID, String streamerName) {
        return Relay.rename(streamerCID, streamerName) ? 0 : -1;
    }
}
