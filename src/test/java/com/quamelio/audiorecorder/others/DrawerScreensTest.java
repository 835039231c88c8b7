/*
 * Checks the navigation drawer shared by the recording, earnings, pricing, notification and
 * question screens, and checks those simpler screens themselves. A Tamil user is registered before
 * each test, so language-dependent drawer entries resolve to Tamil screens. Each drawer action is
 * checked through the next activity the shadow application recorded. The other tests seed
 * preferences or the notifications database before building a screen, then compare its list
 * adapter or TextViews.
 */
package com.quamelio.audiorecorder.others;

import static com.quamelio.audiorecorder.TestSupport.accountResult;
import static com.quamelio.audiorecorder.TestSupport.app;
import static com.quamelio.audiorecorder.TestSupport.registeredUser;
import static com.quamelio.audiorecorder.TestSupport.signIn;
import static com.quamelio.audiorecorder.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.ListView;

import com.quamelio.audiorecorder.AppTestRunner;
import com.quamelio.audiorecorder.R;
import com.quamelio.audiorecorder.activities.NepaliActivity;
import com.quamelio.audiorecorder.activities.OriyaActivity;
import com.quamelio.audiorecorder.activities.TamilActivity;
import com.quamelio.audiorecorder.earnings.designchangeearnings;
import com.quamelio.audiorecorder.earnings.designchangeearningsKannada;
import com.quamelio.audiorecorder.earnings.designchangeearningsbengali;
import com.quamelio.audiorecorder.earnings.designchangeearningsenglish;
import com.quamelio.audiorecorder.earnings.designchangeearningsgujarathi;
import com.quamelio.audiorecorder.earnings.designchangeearningshindi;
import com.quamelio.audiorecorder.earnings.designchangeearningsmalayalam;
import com.quamelio.audiorecorder.earnings.designchangeearningsmarati;
import com.quamelio.audiorecorder.earnings.designchangeearningsnepali;
import com.quamelio.audiorecorder.earnings.designchangeearningsoriya;
import com.quamelio.audiorecorder.earnings.designchangeearningspunjabi;
import com.quamelio.audiorecorder.earnings.designchangeearningstamil;
import com.quamelio.audiorecorder.earnings.designchangeearningstelugu;
import com.quamelio.audiorecorder.earnings.designchangeearningsurdu;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(AppTestRunner.class)
public class DrawerScreensTest {

    /**
     * Runs before every test, so each screen finds a registered user whose stored language is
     * Tamil.
     */
    @Before
    public void tamilUser() throws Exception {
        registeredUser("selvi@mail.example", "Tamil");
    }

    /**
     * Every screen that carries the drawer is checked with the same entries.
     */
    private static final List<Class<? extends Activity>> SCREENS = Arrays.asList(TamilActivity.class, PaymentQuestions.class,
            NotificationSaver.class, pricingpolicy.class, designchangeearnings.class, designchangeearningsKannada.class,
            designchangeearningsbengali.class, designchangeearningsenglish.class, designchangeearningsgujarathi.class,
            designchangeearningshindi.class, designchangeearningsmalayalam.class, designchangeearningsmarati.class,
            designchangeearningsnepali.class, designchangeearningsoriya.class, designchangeearningspunjabi.class,
            designchangeearningstamil.class, designchangeearningstelugu.class, designchangeearningsurdu.class);

    @Test
    public void everyDrawerOpensTheScreensOfTheStoredLanguage() {
        // Each pair maps a menu id to the activity it must start for a Tamil user; the earnings
        // entry must pick the Tamil earnings screen.
        Object[][] entries = {{R.id.homenav, TamilActivity.class}, {R.id.earningsnav, designchangeearningstamil.class},
                {R.id.pricingpolicynav, pricingpolicy.class}, {R.id.notificationnav, NotificationSaver.class},
                {R.id.faq, FaqActivity.class}, {R.id.change, changeLanguage.class}};
        for (Class<? extends Activity> screen : SCREENS) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            NavigationView drawer = activity.findViewById(R.id.nav_view);
            // The drawer header shows the registered user's email.
            assertEquals("selvi@mail.example", text(drawer.getHeaderView(0), R.id.nameswipe));
            // Drops activities started during setup, so each check reads the one its own menu
            // action started.
            shadowOf(app()).clearNextStartedActivities();
            for (Object[] entry : entries) {
                drawer.getMenu().performIdentifierAction((Integer) entry[0], 0);
                assertEquals(screen.getSimpleName(), ((Class<?>) entry[1]).getName(),
                        shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
            }
        }
        // The home entry reads selected_language when it is clicked, not when the screen was
        // built. Changing the preference on the same drawer must therefore change the screen it
        // opens.
        NavigationView drawer = Robolectric.buildActivity(pricingpolicy.class).setup().get().findViewById(R.id.nav_view);
        for (Class<? extends Activity> home : Arrays.asList(OriyaActivity.class, NepaliActivity.class)) {
            RegisterActivity.setDefaults("selected_language", home.getSimpleName().replace("Activity", ""), app());
            drawer.getMenu().performIdentifierAction(R.id.homenav, 0);
            assertEquals(home.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void aUserWithoutAProfilePhotoSeesEveryDrawerHeader() throws Exception {
        // Without a photo URL, every header must still show the fixed name text in una_name.
        signIn(accountResult("selvi@mail.example", "Selvi").putExtra("photoUrl", (String) null));
        for (Class<? extends Activity> screen : SCREENS) {
            NavigationView drawer = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.nav_view);
            assertEquals(screen.getSimpleName(), "Asha", text(drawer.getHeaderView(0), R.id.una_name));
        }
    }

    @Test
    public void pricingPolicyShowsTheStoredPrices() {
        String[] languages = {"english", "hindi", "kannada", "tamil", "telugu", "gujarathi"};
        for (int i = 0; i < languages.length; i++) {
            // Stores prices 0.1 to 0.6 in array order, so english gets 0.1 and gujarathi 0.6.
            RegisterActivity.setDefaults(languages[i] + "_price", "0." + (i + 1), app());
        }
        RegisterActivity.setDefaults("other_notify", "Other languages are paid Rs 0.2 per file", app());
        Activity screen = Robolectric.buildActivity(pricingpolicy.class).setup().get();
        assertEquals("Rs 0.1 per file", text(screen.getWindow().getDecorView(), R.id.eng_price));
        // The Gujarati text keeps a trailing space, unlike the English one.
        assertEquals("Rs 0.6 per file ", text(screen.getWindow().getDecorView(), R.id.guj_price));
        assertEquals("Other languages are paid Rs 0.2 per file", text(screen.getWindow().getDecorView(), R.id.other_notify));
    }

    @Test
    public void notificationsListTheSavedOnesOrSayThereAreNone() {
        // With no saved rows, the adapter is empty and the empty-state view is shown.
        Activity empty = Robolectric.buildActivity(NotificationSaver.class).setup().get();
        ListView list = empty.findViewById(R.id.list_view);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, empty.findViewById(R.id.empty).getVisibility());

        // Inserts a row straight through DatabaseHelper. The list is loaded when the screen is set
        // up, so a new screen is built to see it.
        SQLiteDatabase db = new DatabaseHelper(app()).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put(DatabaseHelper.SUBJECT, "Payment sent");
        row.put(DatabaseHelper.DESC, "Rs 25 was sent to your wallet");
        db.insert(DatabaseHelper.TABLE_NAME, null, row);
        db.close();
        Activity screen = Robolectric.buildActivity(NotificationSaver.class).setup().get();
        list = screen.findViewById(R.id.list_view);
        assertEquals(1, list.getAdapter().getCount());
        View first = list.getAdapter().getView(0, null, list);
        assertEquals("Payment sent", text(first, R.id.title));
        assertEquals("Rs 25 was sent to your wallet", text(first, R.id.desc));
        // With at least one row, the empty-state view is removed from layout.
        assertEquals(View.GONE, screen.findViewById(R.id.empty).getVisibility());
    }

    @Test
    public void paymentQuestionsAndFaqListTenAnsweredQuestions() {
        // Both screens use the faqlv list and the same ten entries. Index 9 is the last one, with
        // the question in text1 and the answer, ending in a newline, in text2.
        for (Class<? extends Activity> screen : Arrays.asList(PaymentQuestions.class, FaqActivity.class)) {
            ListView list = Robolectric.buildActivity(screen).setup().get().findViewById(R.id.faqlv);
            assertEquals(10, list.getAdapter().getCount());
            View last = list.getAdapter().getView(9, null, list);
            assertTrue(text(last, android.R.id.text1).contains("change my mobile number"));
            assertEquals("Please note that the phone number once registered cannot be changed\n", text(last, android.R.id.text2));
        }
    }

    @Test
    public void backFromServerDownGoesToTheStartScreen() {
        Activity screen = Robolectric.buildActivity(serverdown.class).setup().get();
        screen.onBackPressed();
        // The intent is read from the screen's own shadow rather than the application's.
        assertEquals(StartScreenActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
