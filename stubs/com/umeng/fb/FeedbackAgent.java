// Stand-in for the Umeng feedback SDK (com.umeng.fb): there is no feedback service, so no
// feedback screen is opened.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

    public FeedbackAgent(Context context) {
    }

    public void startFeedbackActivity() {
    }
}
