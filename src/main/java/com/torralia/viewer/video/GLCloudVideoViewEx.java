/*
 * Subclass of GLCloudVideoView that adds nothing; both constructors pass straight through, the
 * AttributeSet one for XML inflation.
 */
package com.torralia.viewer.video;

import android.content.Context;
import android.util.AttributeSet;

import com.taltavik.rvs.viewer.ui.GLCloudVideoView;

public class GLCloudVideoViewEx extends GLCloudVideoView {

    public GLCloudVideoViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GLCloudVideoViewEx(Context context) {
        super(context);
    }

}
