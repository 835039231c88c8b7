/*
 * Drives the two language-choice screens under Robolectric through the shared pick helper.
 * Submitting with no radio button checked must only raise a toast and start nothing. Submitting
 * with a language checked must store it under selected_language and start the next screen. The
 * first pick goes on to registration, while a signed-in user changing language lands on that
 * language's own home activity.
 */
package com.quamelio.audiorecorder.others;

import static com.quamelio.audiorecorder.TestSupport.app;
import static com.quamelio.audiorecorder.TestSupport.signIn;
import static com.quamelio.audiorecorder.TestSupport.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.RadioButton;

import com.quamelio.audiorecorder.AppTestRunner;
import com.quamelio.audiorecorder.R;
import com.quamelio.audiorecorder.activities.NepaliActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class LanguagePickTest {

    /**
     * Checks the radio button labelled with the given language inside languageRadioGroup, then
     * clicks submit. A null language clicks submit with nothing checked, which is how both tests
     * reach the refusal toast.
     */
    private static void pick(Activity screen, String language) {
        if (language != null) {
            ((RadioButton) viewWithText(screen.findViewById(R.id.languageRadioGroup), language)).setChecked(true);
        }
        screen.findViewById(R.id.btn_submit).performClick();
    }

    @Test
    public void firstPickStoresTheLanguageAndOpensRegistration() {
        Activity screen = Robolectric.buildActivity(SelectLanguageActivity.class).setup().get();
        pick(screen, null);
        assertEquals("Select a language to proceed!", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity takes the entry off the queue, so null here shows that the
        // refused submit started no activity.
        assertNull(shadowOf(screen).getNextStartedActivity());

        pick(screen, "Kannada");
        assertEquals("Kannada", RegisterActivity.getDefaults("selected_language", app()));
        assertEquals(RegisterActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void changingLanguageOpensThatLanguagesHome() throws Exception {
        // Signing in happens before the activity is built, so the account already exists when the
        // screen is created and set up.
        signIn("nabin@mail.example", "Nabin");
        Activity screen = Robolectric.buildActivity(changeLanguage.class).setup().get();
        pick(screen, null);
        assertEquals("Select a language to proceed!", ShadowToast.getTextOfLatestToast());

        pick(screen, "Nepali");
        assertEquals("Nepali", RegisterActivity.getDefaults("selected_language", app()));
        // The picked language decides the target: Nepali leads to NepaliActivity here, not to
        // RegisterActivity as on the first pick.
        assertEquals(NepaliActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
