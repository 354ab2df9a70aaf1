package com.torralia.viewer.smart.adapter;

import android.content.Context;

import com.taltavik.rvs.viewer.Scene;
import com.taltavik.rvs.viewer.bean.SensorConfig;
import com.taltavik.rvs.viewer.bean.SensorInfoOfScene;

import java.util.List;

/**
 * Device list of the device-management screen: one read-only row per sensor with its name, type
 * and open state, as ModeConterNoAdapter shows them. Row clicks are handled by the list's owner.
 * The scene passed in is the same Viewer scene ModeConterNoAdapter takes itself.
 */
public class ModeSetAdapter extends ModeConterNoAdapter {

    public ModeSetAdapter(Context context, String cid, Scene scene, List<SensorInfoOfScene> list,
            List<SensorConfig> sensorConfigCachesList) {
        super(context, cid, list, sensorConfigCachesList);
    }
}
