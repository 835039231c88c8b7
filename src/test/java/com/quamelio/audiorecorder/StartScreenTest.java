/*
 * Tests the start screen under Robolectric: Google sign-in through a simulated account answer,
 * routing by stored state, the forced-update dialog driven by remote config defaults, and the
 * double-back exit. Helpers grant permissions and build the screen, feed it a sign-in result, and
 * set the required version. The @After hook clears the remote defaults so that a required version
 * never leaks into the next test.
 */
package com.quamelio.audiorecorder;

import static com.quamelio.audiorecorder.TestSupport.accountResult;
import static com.quamelio.audiorecorder.TestSupport.app;
import static com.quamelio.audiorecorder.TestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.quamelio.audiorecorder.others.ForceUpdateChecker;
import com.quamelio.audiorecorder.others.RegisterActivity;
import com.quamelio.audiorecorder.others.SelectLanguageActivity;
import com.quamelio.audiorecorder.others.StartScreenActivity;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class StartScreenTest {
    /**
     * The update address placed in remote config; the update test expects the positive button to
     * open exactly this URI.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=com.quamelio.audiorecorder";

    @After
    public void noUpdateRequired() {
        // Empty defaults make the required version an empty string, which ForceUpdateChecker
        // treats as no update required.
        FirebaseRemoteConfig.getInstance().setDefaults(new HashMap<>());
    }

    private static StartScreenActivity start() {
        // Grants storage and audio recording before building, so the screen starts as it would for
        // a user who allowed both.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        return Robolectric.buildActivity(StartScreenActivity.class).setup().get();
    }

    private static void signInWith(StartScreenActivity start, Intent result) {
        start.findViewById(R.id.btn_login).performClick();
        ShadowActivity shadow = shadowOf(start);
        // Sign-in is started for a result, and Robolectric also records that start in the plain
        // queue. The extra getNextStartedActivity removes it there, so later checks see only what
        // follows sign-in.
        Intent signIn = shadow.getNextStartedActivityForResult().intent;
        shadow.getNextStartedActivity();
        assertEquals("com.google.android.gms.auth.GOOGLE_SIGN_IN", signIn.getAction());
        shadow.receiveResult(signIn, Activity.RESULT_OK, result);
        // The sign-in completion is posted to the main looper, so it runs only after idling.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void launcherSignsInWithAnAccountAndOpensLanguagePick() {
        Intent launch = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertEquals(StartScreenActivity.class.getName(), launch.getComponent().getClassName());
        StartScreenActivity start = start();
        signInWith(start, accountResult("ravi@mail.example", "Ravi"));
        assertEquals("Authentication Success", ShadowToast.getTextOfLatestToast());
        assertEquals("ravi@mail.example", FirebaseAuth.getInstance().getCurrentUser().getEmail());
        assertEquals(SelectLanguageActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void cancelledSignInSignsNobodyIn() {
        StartScreenActivity start = start();
        // An answer with no account extras must leave nobody signed in and start no activity.
        signInWith(start, new Intent());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertNull(shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void signedInUserGoesToLanguagePickThenToRegistration() throws Exception {
        signIn("meena@mail.example", "Meena");
        StartScreenActivity start = start();
        assertEquals(SelectLanguageActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertFalse(start.isFinishing());

        RegisterActivity.setDefaults("selected_language", "Tamil", app());
        start = start();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
    }

    /**
     * Written as remote config defaults, which check() reads with no fetch.
     */
    private static void requireVersion(String requiredVersion) {
        Map<String, Object> remote = new HashMap<>();
        remote.put(ForceUpdateChecker.KEY_CURRENT_VERSION, requiredVersion);
        remote.put(ForceUpdateChecker.KEY_UPDATE_URL, STORE);
        FirebaseRemoteConfig.getInstance().setDefaults(remote);
    }

    /**
     * Returns the latest alert dialog after building a fresh screen, or null when none was shown.
     */
    private static AlertDialog updateDialog(String requiredVersion) {
        requireVersion(requiredVersion);
        start();
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void newerRequiredVersionAsksToUpdateAndOpensTheStore() {
        AlertDialog dialog = updateDialog("1.10");
        assertEquals("New version available", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The store intent is read from the application's queue, since the dialog starts it.
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse(STORE), store.getData());
    }

    @Test
    public void declinedUpdateClosesTheScreen() {
        requireVersion("2.0");
        StartScreenActivity start = start();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(start.isFinishing());
    }

    @Test
    public void sameOrOlderRequiredVersionAsksNothing() {
        // Both calls build a new screen. "1.0" must not be newer than the installed version, and
        // for "0.9.9" the first part is already lower, so neither shows a dialog.
        assertNull(updateDialog("1.0"));
        assertNull(updateDialog("0.9.9"));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        StartScreenActivity start = start();
        start.onBackPressed();
        assertEquals("Please click BACK again to exit", ShadowToast.getTextOfLatestToast());
        assertFalse(start.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        start.onBackPressed();
        assertFalse(start.isFinishing());
        start.onBackPressed();
        assertTrue(start.isFinishing());
    }
}
