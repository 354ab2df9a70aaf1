// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer;

/**
 * Stand-in for the camera SDK (its native library is not here): a camera's cloud packages as the cloud
 * storage stand-in (CloudStore) holds them, asked each time; a refresh reports the camera's information
 * anew, as the SDK does once its server answers.
 */
public class Combo {
    /** dayInfo[1]: days the camera's package keeps recordings. */
    public void getCloudStorageDays(long cid, int[] dayInfo) { dayInfo[1] = CloudStore.keepDays(cid); }
    /** The camera's packages, or null when it holds none. */
    public com.taltavik.rvs.internal.ChargeInfo[] getComboInfo(long cid) { return CloudStore.packagesOf(cid); }
    public void refreshComboInfo(long cid) { Viewer.getViewer().infoChanged(cid); }
}
