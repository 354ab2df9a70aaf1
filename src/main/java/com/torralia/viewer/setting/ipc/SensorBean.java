package com.torralia.viewer.setting.ipc;

/**
 * Element type of SensorInfoActivity's sensor list; the screen keeps the list but reads nothing
 * from it.
 */
public class SensorBean {
}
