// Stand-in for the Umeng feedback SDK (com.umeng.fb): there is no feedback service; the agent opens
// the stand-in's conversation screen, which keeps the messages typed into it on the phone.
package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void startFeedbackActivity() {
        context.startActivity(new Intent(context, ConversationActivity.class));
    }
}
