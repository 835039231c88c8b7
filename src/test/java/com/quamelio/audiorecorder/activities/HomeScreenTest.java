/*
 * Tests HindiActivity, the home screen of a registered Hindi user: the options menu (share,
 * screens, policy, feedback), the once-a-day place question, the stop at 2000 accepted recordings
 * and the offline warning. @Before stores a signed-in registered user with Hindi selected, so the
 * screen starts as a home screen and not as registration.
 */
package com.quamelio.audiorecorder.activities;

import static com.quamelio.audiorecorder.TestSupport.app;
import static com.quamelio.audiorecorder.TestSupport.registeredUser;
import static com.quamelio.audiorecorder.TestSupport.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.RadioButton;

import com.quamelio.audiorecorder.AppTestRunner;
import com.quamelio.audiorecorder.R;
import com.quamelio.audiorecorder.others.DoNotContinue;
import com.quamelio.audiorecorder.others.PaymentQuestions;
import com.quamelio.audiorecorder.others.RegisterActivity;
import com.quamelio.audiorecorder.others.changeLanguage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class HomeScreenTest {

    @Before
    public void hindiUser() throws Exception {
        registeredUser("asha.k@mail.example", "Hindi");
    }

    /**
     * Explicit intents are reported by class name and implicit ones by action, so both kinds can
     * be compared as strings.
     */
    private static String nextStarted() {
        Intent next = shadowOf(app()).getNextStartedActivity();
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getAction();
    }

    @Test
    public void optionsMenuSharesOpensScreensAndTakesFeedback() {
        HindiActivity home = Robolectric.buildActivity(HindiActivity.class).setup().get();
        // Drops whatever the screen started during setup, so the checks below see only the starts
        // the menu causes.
        shadowOf(app()).clearNextStartedActivities();
        shadowOf(home).clickMenuItem(R.id.share);
        Intent share = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must carry the user's own referral code as stored at registration,
        // followed by a newline.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Use my referral code - "
                + RegisterActivity.getDefaults("ownreferalcode", app()) + "\n"));
        shadowOf(home).clickMenuItem(R.id.language);
        assertEquals(changeLanguage.class.getName(), nextStarted());
        shadowOf(home).clickMenuItem(R.id.pfaq);
        assertEquals(PaymentQuestions.class.getName(), nextStarted());
        shadowOf(home).clickMenuItem(R.id.policy);
        assertEquals(Uri.parse("https://policy.example/"), shadowOf(app()).getNextStartedActivity().getData());

        shadowOf(home).clickMenuItem(R.id.feedback);
        // Pressing submit with no text must only toast and save nothing. A second dialog then
        // takes real text.
        AlertDialog feedback = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Please Enter Input", ShadowToast.getTextOfLatestToast());

        shadowOf(home).clickMenuItem(R.id.feedback);
        feedback = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(feedback).getView()).setText("More Hindi sentences please");
        feedback.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Feedback Submitted", ShadowToast.getTextOfLatestToast());
        // The write is detected through the log the Firebase database client writes in the test
        // environment. The key path is the email with every dot replaced by a dash, followed by a
        // further key, and the value is the typed text.
        assertTrue(ShadowLog.getLogsForTag("FirebaseDatabase").stream().anyMatch(log ->
                log.msg.startsWith("set /Feedback/asha-k@mail-example/") && log.msg.endsWith(" = More Hindi sentences please")));
    }

    @Test
    public void placeIsAskedOnceADay() {
        Robolectric.buildActivity(HindiActivity.class).setup();
        Dialog place = ShadowDialog.getLatestDialog();
        place.findViewById(R.id.btn_submit).performClick();
        assertEquals("Select place to proceed!", ShadowToast.getTextOfLatestToast());
        assertTrue(place.isShowing());
        ((RadioButton) viewWithText(place.findViewById(R.id.languageRadioGroup), "Office")).setChecked(true);
        place.findViewById(R.id.btn_submit).performClick();
        assertEquals("Office", RegisterActivity.getDefaults("place", app()));
        assertFalse(place.isShowing());

        // Clears the recorded dialogs, so the emptiness check sees only dialogs from the second
        // launch.
        ShadowDialog.reset();
        Robolectric.buildActivity(HindiActivity.class).setup();
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void twoThousandAcceptedRecordingsStopTheScreen() {
        RegisterActivity.setDefaults("hindi_total_accepted", "1999", app());
        Robolectric.buildActivity(HindiActivity.class).setup();
        for (Intent started; (started = shadowOf(app()).getNextStartedActivity()) != null; ) {
            assertFalse(DoNotContinue.class.getName().equals(started.getComponent().getClassName()));
        }
        RegisterActivity.setDefaults("hindi_total_accepted", "2000", app());
        Robolectric.buildActivity(HindiActivity.class).setup();
        assertEquals(DoNotContinue.class.getName(), nextStarted());
    }

    @Test
    public void noNetworkWarns() {
        // A null active network is what the screen sees as offline, so building it must show the
        // connectivity warning.
        shadowOf((ConnectivityManager) app().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        Robolectric.buildActivity(HindiActivity.class).setup();
        AlertDialog warning = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Internet not available, Cross check your internet connectivity and try again",
                shadowOf(warning).getMessage().toString());
    }
}
