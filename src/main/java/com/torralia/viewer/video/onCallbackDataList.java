/*
 * Callback interface whose single method receives an Android Message.
 */
package com.torralia.viewer.video;

import android.os.Message;

public interface onCallbackDataList {
    
     public void onCallBackDataList(Message msg);
    
}
