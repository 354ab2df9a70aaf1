package com.taltavik.rvs.viewer.constant;

public enum RvsRecordType {
    PRERECORD, TIMINGRECORD;
    public static com.taltavik.rvs.viewer.constant.RvsRecordType valueOfInt(int p0) { return null; }
    public int intValue() { return 0; }
}
