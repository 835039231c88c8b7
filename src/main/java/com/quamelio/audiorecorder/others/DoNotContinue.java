/*
 * Shows a single centred message saying the accepted-recording limit is reached. The view is built
 * in code, with no layout resource, and offers no action.
 */
package com.quamelio.audiorecorder.others;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Opened by a language screen from 2000 accepted recordings on.
 */
public class DoNotContinue extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        // Padding is given in raw pixels, not dp, so the margin looks smaller on denser screens.
        message.setPadding(32, 32, 32, 32);
        message.setText("You have reached the limit of 2000 accepted recordings for this language.");
        setContentView(message);
    }
}
