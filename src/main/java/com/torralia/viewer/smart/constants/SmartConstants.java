/*
 * Shared constants for the smart sensor screens. OUT, IN and SMART are the placement strings
 * returned by SmartUtils.getSmartType, and the numeric codes are the sensor and device types that
 * SmartUtils.setSmartName maps to labels and icons.
 */
package com.torralia.viewer.smart.constants;

public class SmartConstants {
    public static final String OUT = "out";
    public static final String IN = "in";
    public static final String SMART = "smart";
    //在报警模式界面——编辑的时候用
    public static final int TYPE_ADD = 10;
    /**
     * 传感器
     * 门磁==11
     * 烟感==12
     * 气感==13
     * 人感==17
     * 玻璃破碎==30
     * 红外==33
     */
    public static final int EN_SMT_DOOR_SWITCH = 11;//门磁感应
    public static final int EN_SMT_SMOKE_TRANSDUCER = 12;//烟感
    public static final int EN_SMT_GAS_SENSOR = 13;//气感
    public static final int EN_SMT_PIR = 17;//人体红外感应
    public static final int EN_SMT_GLASSBROKEN_SENSOR = 30;//玻璃破碎
    public static final int EN_SMT_INFRARED_SENSOR = 33;//红外感应
    public static final int EN_SMT_REMOTR_CTRLER = 10;// 远程控制
    public static final int EN_SMT_LIGHT_SWITCH = 14;// 灯
    public static final int EN_SMT_CURTAIN = 15;// 窗帘
    public static final int EN_SMT_JCAK = 16;// 插座
    public static final int EN_SMT_WAT = 18;//水侵
    public static final int EN_SMT_ERG = 19;//紧急按钮
    public static final int EN_SMT_ALARM_BEER = 20;//报警器
    public static final int EN_SMT_JCAK_HVAC = 21;//空调
    public static final int EN_SMT_MULTI_SWITCH = 22;//面板开关
    public static final int EN_SMT_SHUTTER_MOTOR = 23;//卷帘
    public static final int EN_SMT_BATTERY_VALVE = 34;//阀门
    public static final int EN_SMT_AIRFLOW_SENSOR = 35;//风速计(空气流量计)
    public static final int EN_SMT_MULTICTR = 42;//多功能智能面板
    /**
     * getSmartType places 5 and 6 in IN; 5 is also the value of BEE.
     */
    public static final int EN_SMT_MOTION_DETECT = 5;
    public static final int EN_SMT_PERSON_DETECT = 6;

    //蜂鸣器可选元素
    public static final int BEE = 5;
}
