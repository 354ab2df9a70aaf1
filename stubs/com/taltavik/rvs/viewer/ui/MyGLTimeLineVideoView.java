// Stand-in for the camera SDK (its native library and the cameras behind it are not here); see the class comment.
package com.taltavik.rvs.viewer.ui;

import com.taltavik.rvs.viewer.SdCard;

/**
 * Stand-in for the camera SDK (its native library is not here): plays a recording on a camera's SD
 * card (SdCard) as its base view does.
 */
public class MyGLTimeLineVideoView extends com.taltavik.rvs.viewer.ui.GLTimeLineVideoView {
    public MyGLTimeLineVideoView(android.content.Context p0) { super(p0); }

    /**
     * Opens the recording with that section from time ("yyyy-MM-dd HH:mm:ss") in it; links a moment
     * later, or fails when the card has no such recording. totalTime is the recording's length.
     */
    public void openVideoFile(final long cid, int cam, String time, int section, int totalTime) {
        startToLink();
        SdCard.open(cid, section, time, new SdCard.Opened() {
            @Override
            public void opened(String cameraName, long from, int left) {
                if (cameraName == null) {
                    linkFailed();
                } else {
                    link(cid, cameraName, from, left);
                }
            }
        });
    }
}
