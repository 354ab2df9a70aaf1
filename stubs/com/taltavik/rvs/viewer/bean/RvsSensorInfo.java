// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.bean;

/** Stand-in for the camera SDK (its native library is not here): members the app calls, plain bodies. */
public class RvsSensorInfo {
    public String getSensorName() { return null; }
    public void setSensorName(String p0) {}
}
