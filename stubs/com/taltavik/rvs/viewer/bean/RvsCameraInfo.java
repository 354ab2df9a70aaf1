// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.bean;

/** Stand-in for the camera SDK's lens information (its native library is not here): lens type and mounting angle. */
public class RvsCameraInfo {
    private int picType;
    private float rotationAngle;

    public RvsCameraInfo() {
    }

    public RvsCameraInfo(int picType, float rotationAngle) {
        this.picType = picType;
        this.rotationAngle = rotationAngle;
    }

    public int getPicType() { return picType; }
    public float getRotationAngle() { return rotationAngle; }
}
