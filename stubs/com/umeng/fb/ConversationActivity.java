// Stand-in for the Umeng feedback SDK's conversation screen: a message typed and sent is kept on the
// phone (there is no feedback service to send it to) and listed above the field (view id feedback_input,
// in the app's resources as a library's ids are), oldest first.
package com.umeng.fb;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ConversationActivity extends Activity {
    private static final String STORE = "umeng_fb_conversation", MESSAGES = "messages";
    private LinearLayout messages;
    private SharedPreferences store;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        store = getSharedPreferences(STORE, MODE_PRIVATE);
        LinearLayout page = new LinearLayout(this);
        page.setOrientation(LinearLayout.VERTICAL);
        messages = new LinearLayout(this);
        messages.setOrientation(LinearLayout.VERTICAL);
        page.addView(messages);
        final EditText field = new EditText(this);
        field.setHint("Your feedback");
        field.setId(getResources().getIdentifier("feedback_input", "id", getPackageName()));
        page.addView(field);
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = field.getText().toString().trim();
                if (!text.isEmpty()) {
                    String kept = store.getString(MESSAGES, "");
                    store.edit().putString(MESSAGES, kept.isEmpty() ? text : kept + "\n" + text).apply();
                    field.setText("");
                    show(text);
                }
            }
        });
        page.addView(send);
        setContentView(page);
        String kept = store.getString(MESSAGES, "");
        if (!kept.isEmpty()) {
            for (String text : kept.split("\n")) {
                show(text);
            }
        }
    }

    private void show(String text) {
        TextView view = new TextView(this);
        view.setText(text);
        messages.addView(view);
    }
}
