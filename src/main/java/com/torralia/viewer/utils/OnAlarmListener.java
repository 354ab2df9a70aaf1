/*
 * Single-method callback that is handed an Alarm through onAlarm.
 */
package com.torralia.viewer.utils;

/**
 * 警报listener
 * 
 */
public interface OnAlarmListener {

    void onAlarm(Alarm alarm);
}
