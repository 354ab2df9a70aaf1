/*
 * Pairs a sensor's SensorConfig, which gives name, type and join flag, with its per-scene mode
 * state. ModeUnAddAdapter reads both and handles either being null.
 */
package com.torralia.viewer.smart.constants;

import com.taltavik.rvs.viewer.bean.SensorConfig;

public class SensorInfoBeanAll {
    private SensorConfig sensorConfigCache;//sdk
    private SensorInfoBeanNew sensorInfoBeanNew;

    public SensorConfig getSensorConfigCache() {
        return sensorConfigCache;
    }

    public void setSensorConfigCache(SensorConfig sensorConfigCache) {
        this.sensorConfigCache = sensorConfigCache;
    }

    public SensorInfoBeanNew getSensorInfoBeanNew() {
        return sensorInfoBeanNew;
    }

    public void setSensorInfoBeanNew(SensorInfoBeanNew sensorInfoBeanNew) {
        this.sensorInfoBeanNew = sensorInfoBeanNew;
    }
}
