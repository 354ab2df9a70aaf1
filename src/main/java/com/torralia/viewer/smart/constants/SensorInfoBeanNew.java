/*
 * Holds one SensorInfoOfScene for each of the at-home, out-home and night scenes. ModeUnAddAdapter
 * toggles their open flags in place, shows a null entry as unselected and ignores clicks on it.
 */
package com.torralia.viewer.smart.constants;

import com.taltavik.rvs.viewer.bean.SensorInfoOfScene;

public class SensorInfoBeanNew {
    private SensorInfoOfScene SensorAtHome;
    private SensorInfoOfScene SensorOutHome;
    private SensorInfoOfScene SensorNight;


    public SensorInfoOfScene getSensorAtHome() {
        return SensorAtHome;
    }

    public void setSensorAtHome(SensorInfoOfScene sensorAtHome) {
        SensorAtHome = sensorAtHome;
    }

    public SensorInfoOfScene getSensorOutHome() {
        return SensorOutHome;
    }

    public void setSensorOutHome(SensorInfoOfScene sensorOutHome) {
        SensorOutHome = sensorOutHome;
    }

    public SensorInfoOfScene getSensorNight() {
        return SensorNight;
    }

    public void setSensorNight(SensorInfoOfScene sensorNight) {
        SensorNight = sensorNight;
    }
}
