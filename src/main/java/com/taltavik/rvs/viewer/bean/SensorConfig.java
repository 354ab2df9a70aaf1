/*
 * Mutable holder for one sensor's settings: power level, name, numeric type, raw byte id, join
 * flag, four alert toggles, a level, a UI flag and a schedule. Every field has a plain getter and
 * setter with no checks. Numeric fields read 0, booleans false and references null until set.
 */
package com.taltavik.rvs.viewer.bean;

/**
 * 设备传感器配置信息。
 */
public class SensorConfig {
    private int powerLevel;
    private String name;
    private int type;// 设备类型
    /**
     * Raw identifier bytes; setId and getId pass the same array reference, so a caller that
     * changes the array changes this object's id too.
     */
    private byte[] id;
    /**
     * Read through isJoin() and written through setJoin(), not through accessors named after the
     * field.
     */
    private boolean isJoin;
    private boolean enableEmail;
    private boolean enablePush;
    private boolean enableMsg;
    private boolean enableHummer;
    private int level;
    private int uiPriFlag;
    /**
     * Stays null until setScheduleInfo is called, so readers must handle a missing schedule.
     */
    private ScheduleInfo scheduleInfo;

    public int getPowerLevel() {
        return powerLevel;
    }

    /**
     * 设置设备的电池信息
     *
     * @param powerLevel 电量
     */
    public void setPowerLevel(int powerLevel) {
        this.powerLevel = powerLevel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public byte[] getId() {
        return id;
    }

    public void setId(byte[] id) {
        this.id = id;
    }

    public boolean isJoin() {
        return isJoin;
    }

    public void setJoin(boolean join) {
        isJoin = join;
    }

    public boolean isEnableEmail() {
        return enableEmail;
    }

    public void setEnableEmail(boolean enableEmail) {
        this.enableEmail = enableEmail;
    }

    public boolean isEnablePush() {
        return enablePush;
    }

    public void setEnablePush(boolean enablePush) {
        this.enablePush = enablePush;
    }

    public boolean isEnableHummer() {
        return enableHummer;
    }

    public void setEnableHummer(boolean enableHummer) {
        this.enableHummer = enableHummer;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getUiPriFlag() {
        return uiPriFlag;
    }

    public void setUiPriFlag(int uiPriFlag) {
        this.uiPriFlag = uiPriFlag;
    }

    public ScheduleInfo getScheduleInfo() {
        return scheduleInfo;
    }

    public void setScheduleInfo(ScheduleInfo scheduleInfo) {
        this.scheduleInfo = scheduleInfo;
    }

    public boolean isEnableMsg() {
        return enableMsg;
    }

    public void setEnableMsg(boolean enableMsg) {
        this.enableMsg = enableMsg;
    }
}
