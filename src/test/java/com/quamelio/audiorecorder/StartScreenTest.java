package com.quamelio.audiorecorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.Button;

import com.quamelio.audiorecorder.others.StartScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class StartScreenTest {
    @Test
    public void launcherShowsSignInButton() {
        StartScreenActivity activity = Robolectric.buildActivity(StartScreenActivity.class).setup().get();
        Button login = activity.findViewById(R.id.btn_login);
        assertNotNull(login);
        assertEquals("Sign in with Google", login.getText().toString());
    }
}
