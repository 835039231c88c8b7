/*
 * Walks the registration form under Robolectric. openForm signs in, stores a language and waits
 * for the activity's user check to end. next fills whichever input the current pager page shows,
 * clicks Next and reports the page index reached. page finds the page's fragment by its ViewPager
 * switcher tag. Each test covers one kind of user: a new one filling all six pages, a phone number
 * already taken, an email the server already knows, a phone already stored on the device, and a
 * server record that holds only an email. The home activity each test expects follows the language
 * given to openForm.
 */
package com.quamelio.audiorecorder.others;

import static com.quamelio.audiorecorder.TestSupport.app;
import static com.quamelio.audiorecorder.TestSupport.registeredUser;
import static com.quamelio.audiorecorder.TestSupport.signIn;
import static com.quamelio.audiorecorder.TestSupport.viewWithText;
import static com.quamelio.audiorecorder.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.quamelio.audiorecorder.AppTestRunner;
import com.quamelio.audiorecorder.R;
import com.quamelio.audiorecorder.activities.BengaliActivity;
import com.quamelio.audiorecorder.activities.NepaliActivity;
import com.quamelio.audiorecorder.activities.TeluguActivity;
import com.quamelio.audiorecorder.utils.CustomViewPager;
import com.quamelio.stubserver.StubServerListener;

import java.io.File;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class RegistrationTest {

    /**
     * Registers a user at the stand-in server the way the app does, as another phone would; with
     * no phone, only the email is sent.
     */
    private static void registerElsewhere(String email, String phone) throws Exception {
        // A multipart form with the same field names as the app's registration. The email part is
        // always sent.
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM).addFormDataPart("email", email);
        // Without a phone, no other field is sent; unreadableUserInfoOpensServerDown relies on
        // such a partial record.
        if (phone != null) {
            form.addFormDataPart("user", "Kiran").addFormDataPart("uuid", "0a1b2c").addFormDataPart("phone", phone)
                    .addFormDataPart("ownreferalcode", "QWERTY").addFormDataPart("referedby", "ASDFGH");
        }
        // execute blocks until the server answers, so the record exists before any form is opened.
        // Closing the response releases it; its body is not read.
        new OkHttpClient().newCall(new Request.Builder().url("https://registration.example/api/uservalues")
                .post(form.build()).build()).execute().close();
    }

    private static RegisterActivity openForm(String email, String language) throws Exception {
        signIn(email, "Lakshmi");
        // Stored before the activity is built, because each test expects the home activity of this
        // language once registration ends.
        RegisterActivity.setDefaults("selected_language", language, app());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The activity shows a dialog while it checks the user. The helper returns only once that
        // dialog has closed, so the clicks that follow do not race the check.
        waitFor("the user check", () -> !ShadowDialog.getLatestDialog().isShowing());
        return register;
    }

    private static View page(RegisterActivity register) {
        CustomViewPager pager = register.findViewById(R.id.register_viewpager);
        // The tag has the form FragmentPagerAdapter gives its fragments, android:switcher:<pager
        // id>:<position>, so this finds the fragment for the page now on screen.
        Fragment page = register.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.register_viewpager + ":" + pager.getCurrentItem());
        return page.getView();
    }

    /**
     * Returns the pager's index after the click. A refused page therefore reads as the same index
     * as before, and an accepted one as one higher.
     */
    private static int next(RegisterActivity register, String typed) {
        View page = page(register);
        if (typed != null) {
            // A page shows either the plain text field or the autocomplete field, and whichever is
            // visible gets the text. A null typed value leaves both untouched, for pages without
            // text input such as the gender page.
            View field = page.findViewById(R.id.entervaluesEditText).getVisibility() == View.VISIBLE
                    ? page.findViewById(R.id.entervaluesEditText) : page.findViewById(R.id.autoCompleteTextView);
            ((TextView) field).setText(typed);
        }
        register.findViewById(R.id.next).performClick();
        return ((CustomViewPager) register.findViewById(R.id.register_viewpager)).getCurrentItem();
    }

    /**
     * Gives pages 0 to 4 valid answers (age, gender, degree, a listed district, an empty referral
     * code) and leaves the form on the phone page, index 5.
     */
    private static void fillUpToPhone(RegisterActivity register) {
        next(register, "30");
        ((RadioButton) viewWithText(page(register), "Female")).setChecked(true);
        next(register, null);
        next(register, "BSc");
        next(register, "PUNE");
        next(register, "");
    }

    @Test
    public void newUserFillsEveryPageAndLandsOnTheLanguageHome() throws Exception {
        RegisterActivity register = openForm("lakshmi@mail.example", "Bengali");
        // Each row holds a page's refusal toast and then the value that passes that page. A null
        // value marks the gender page, which takes a radio choice instead of text.
        String[][] refusals = {{"Enter an age!", "30"}, {"Select your Gender!", null}, {"Enter Your Higher Degree!", "BSc"}};
        for (int page = 0; page < refusals.length; page++) {
            // An empty answer keeps the pager on the same page, so the index equals the loop
            // counter.
            assertEquals(page, next(register, ""));
            assertEquals(refusals[page][0], ShadowToast.getTextOfLatestToast());
            if (refusals[page][1] == null) {
                ((RadioButton) viewWithText(page(register), "Female")).setChecked(true);
            }
            assertEquals(page + 1, next(register, refusals[page][1]));
        }
        assertEquals(3, next(register, ""));
        assertEquals("Enter Your Native District!", ShadowToast.getTextOfLatestToast());
        // Page 3 refuses a district that is not in its list as well as an empty one; only a listed
        // name such as PUNE moves on.
        assertEquals(3, next(register, "Atlantis"));
        assertEquals("Choose your district from the list only", ShadowToast.getTextOfLatestToast());
        assertEquals(4, next(register, "PUNE"));
        // The referral code typed on page 4 reappears below under the key referedby.
        assertEquals(5, next(register, "REF123"));
        // On the last page, index 5, the Next button reads DONE.
        assertEquals("DONE", ((Button) register.findViewById(R.id.next)).getText().toString());

        assertEquals(5, next(register, ""));
        assertEquals("Enter your Phone Number !!!", ShadowToast.getTextOfLatestToast());
        assertEquals(5, next(register, "12345"));
        // A number shorter than 10 digits is refused with an error on the field itself, not with a
        // toast.
        assertEquals("Phone Number has to be 10 digits", ((EditText) page(register).findViewById(R.id.entervaluesEditText)).getError().toString());

        next(register, "9123456780");
        // Registration ends after a server answer, so the test polls until some activity has been
        // started rather than checking at once.
        waitFor("the home screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(BengaliActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        String[][] stored = {{"age", "30"}, {"sex", "Female"}, {"education", "BSc"}, {"district", "PUNE"},
                {"referedby", "REF123"}, {"phone", "9123456780"}, {"user", "Lakshmi"}};
        for (String[] entry : stored) {
            // The key doubles as the assertion message, so a failure names the field that differs.
            assertEquals(entry[0], entry[1], RegisterActivity.getDefaults(entry[0], app()));
        }
        // uuid must be 32 lowercase hex digits and ownreferalcode 6 capital letters. Neither is
        // typed in the form, so both come from the app.
        assertTrue(RegisterActivity.getDefaults("uuid", app()).matches("[0-9a-f]{32}"));
        assertTrue(RegisterActivity.getDefaults("ownreferalcode", app()).matches("[A-Z]{6}"));
        // The server keeps each registration in a properties file named after the phone number.
        assertTrue(new File(StubServerListener.DATA, "registrations/9123456780.properties").exists());
    }

    @Test
    public void numberRegisteredBeforeIsRefused() throws Exception {
        // The same number is registered first under another email, so the server already holds it
        // when the form submits it.
        registerElsewhere("kiran@mail.example", "9000000001");
        RegisterActivity register = openForm("someone@mail.example", "Telugu");
        fillUpToPhone(register);
        next(register, "9000000001");
        waitFor("the refusal", () -> "Phone number already registered".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal no phone remains stored on the device, the form stays on page 5 and no
        // activity is started.
        waitFor("the cleared phone", () -> RegisterActivity.getDefaults("phone", app()) == null);
        assertEquals(5, ((CustomViewPager) register.findViewById(R.id.register_viewpager)).getCurrentItem());
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void returningUserIsRecognisedByEmail() throws Exception {
        registerElsewhere("kiran.returns@mail.example", "9000000002");
        // Signing in with an email the server already knows is enough: the user check finds the
        // record and the form goes home without any page being filled.
        openForm("kiran.returns@mail.example", "Telugu");
        waitFor("the home screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(TeluguActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        // Every value comes from the server's record. The stored user name is the one registered
        // earlier, not the name passed to signIn.
        String[][] stored = {{"user", "Kiran"}, {"uuid", "0a1b2c"}, {"phone", "9000000002"},
                {"email", "kiran.returns@mail.example"}, {"ownreferalcode", "QWERTY"}, {"referedby", "ASDFGH"}};
        for (String[] entry : stored) {
            assertEquals(entry[0], entry[1], RegisterActivity.getDefaults(entry[0], app()));
        }
    }

    @Test
    public void userWithAStoredPhoneGoesStraightHome() throws Exception {
        registeredUser("bishnu@mail.example", "Nepali");
        // registeredUser leaves a phone stored on the device, so the home activity is started
        // during setup itself and is read from the activity's own queue without waiting.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Intent home = shadowOf(register).getNextStartedActivity();
        assertEquals(NepaliActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void unreadableUserInfoOpensServerDown() throws Exception {
        // Leaves a server record that holds only an email.
        registerElsewhere("half@mail.example", null);
        openForm("half@mail.example", "Telugu");
        waitFor("the server-down screen", () -> shadowOf(app()).peekNextStartedActivity() != null);
        assertEquals(serverdown.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
