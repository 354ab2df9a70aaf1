// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.bean;

/** Stand-in for the camera SDK (its native library is not here): one sensor in a scene mode and whether it raises the alarm there. */
public class SensorInfoOfScene {
    private byte[] id;
    private int type;
    private boolean open;

    public SensorInfoOfScene() {}
    public byte[] getId() { return id; }
    public int getType() { return type; }
    public boolean isOpen() { return open; }
    public void setOpen(boolean open) { this.open = open; }
    public void setType(int type) { this.type = type; }
    public void setId(byte[] id) { this.id = id; }
}
