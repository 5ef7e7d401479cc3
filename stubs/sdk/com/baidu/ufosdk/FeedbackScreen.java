package com.baidu.ufosdk;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Stand-in for the outside feedback SDK's screen: a title, a text field and a Send button. Send
 * keeps the text in {@link #lastFeedback} (nothing leaves the device), says thanks and closes the
 * screen; without a token from {@link a_2#a(String)} the screen says the user is signed out.
 */
public class FeedbackScreen extends Activity {

    static final String EXTRA_TOKEN = "com.baidu.ufosdk.token";

    /** The text sent last (for tests). */
    public static String lastFeedback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        final boolean signedIn = !TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_TOKEN));
        title.setText(signedIn ? "Feedback" : "Feedback (signed out)");
        root.addView(title);
        final EditText text = new EditText(this);
        text.setHint("Tell us what went wrong");
        root.addView(text);
        Button send = new Button(this);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastFeedback = text.getText().toString();
                Toast.makeText(FeedbackScreen.this, "Thanks for your feedback", Toast.LENGTH_SHORT).show();
                finish();
            }
        });
        root.addView(send);
        setContentView(root);
    }
}
