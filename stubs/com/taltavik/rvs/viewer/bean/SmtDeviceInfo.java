// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.bean;

/** Stand-in for the camera SDK (its native library is not here): a smart device paired with a camera, its type and id. */
public class SmtDeviceInfo {
    private final int type;
    private final byte[] id;

    public SmtDeviceInfo(int type, byte[] id) {
        this.type = type;
        this.id = id;
    }

    public int getType() { return type; }
    public byte[] getId() { return id; }
}
