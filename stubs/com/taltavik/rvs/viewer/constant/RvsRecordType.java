// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.constant;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public enum RvsRecordType {
    PRERECORD, TIMINGRECORD;
    public static com.taltavik.rvs.viewer.constant.RvsRecordType valueOfInt(int p0) { return values()[p0]; }
    public int intValue() { return ordinal(); }
}
