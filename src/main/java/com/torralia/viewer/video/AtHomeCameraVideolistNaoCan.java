package com.torralia.viewer.video;

import android.app.Activity;
import android.os.Bundle;

import com.taltavik.rvs.viewer.constant.RvsRecordType;
import com.torralia.viewer.R;

/**
 * One SD-card recording list on its own screen: the camera in extra "cid", the type in extra
 * "video_type" (alarm or scheduled), shown by RemoteVideolistFragment.
 */
public class AtHomeCameraVideolistNaoCan extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().getIntExtra("video_type", 0) == RvsRecordType.TIMINGRECORD.intValue()) {
            setTitle(R.string.menu_scheduled_recording_label);
        } else {
            setTitle(R.string.alarm_video_txt);
        }
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            RemoteVideolistFragment fragment = new RemoteVideolistFragment();
            // The extras are the fragment's arguments: "cid" and "video_type".
            fragment.setArguments(getIntent().getExtras());
            getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
