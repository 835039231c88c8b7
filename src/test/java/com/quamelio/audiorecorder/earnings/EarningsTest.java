/*
 * Checks the earnings screens against figures the stub server computes from uploads the test posts
 * itself. The helpers post recordings and a referred friend's registration straight to the stub
 * endpoints with OkHttp. A screen is then opened either through SwitchActivity.Switchearning or
 * directly, and its TextViews and saved preferences are compared with expected figures. The last
 * test stops the stub server to check that saved totals survive a failed request, and restarts it
 * in finally so later tests can still reach it.
 */
package com.quamelio.audiorecorder.earnings;

import static com.quamelio.audiorecorder.TestSupport.app;
import static com.quamelio.audiorecorder.TestSupport.registeredUser;
import static com.quamelio.audiorecorder.TestSupport.text;
import static com.quamelio.audiorecorder.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.view.View;

import com.quamelio.audiorecorder.AppTestRunner;
import com.quamelio.audiorecorder.R;
import com.quamelio.audiorecorder.activities.EnglishActivity;
import com.quamelio.audiorecorder.others.RegisterActivity;
import com.quamelio.audiorecorder.others.SwitchActivity;
import com.quamelio.stubserver.StubServerListener;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

@RunWith(AppTestRunner.class)
public class EarningsTest {
    /**
     * One client is shared by every post in these tests.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /** Posts a recording as the language's upload service does: with sound, or silent. */
    private static void upload(String url, String email, String uuid, boolean sound) throws Exception {
        // The 1044 bytes are a 44-byte header area followed by 1000 data bytes. With sound the
        // data holds (byte) i; otherwise it stays all zero.
        byte[] wav = new byte[1044];
        for (int i = 44; sound && i < wav.length; i++) {
            wav[i] = (byte) i;
        }
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("audio_file", "rec.wav", RequestBody.create(MediaType.parse("image/png"), wav))
                .addFormDataPart("textfromphone", "a sentence").addFormDataPart("email", email)
                .addFormDataPart("uuid", uuid).build();
        // Runs synchronously and closes the response, so the server has stored the upload before
        // the next step.
        CLIENT.newCall(new Request.Builder().url(url).post(body).build()).execute().close();
    }

    /** 7 accepted and 2 rejected recordings, and a referred user with 10 accepted ones. */
    private static void uploads(String url, String email) throws Exception {
        String uuid = RegisterActivity.getDefaults("uuid", app());
        for (int i = 0; i < 9; i++) {
            // i < 7 gives sound for uploads 0 to 6 and silence for 7 and 8.
            upload(url, email, uuid, i < 7);
        }
        // "8" plus the hash of the friend's email gives each friend a different phone number.
        // referedby carries the user's own referral code, which links the friend to this user.
        String friend = "friend." + email;
        RequestBody registration = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("email", friend).addFormDataPart("phone", "8" + Math.abs(friend.hashCode()))
                .addFormDataPart("referedby", RegisterActivity.getDefaults("ownreferalcode", app())).build();
        CLIENT.newCall(new Request.Builder().url("https://registration.example/api/uservalues").post(registration).build())
                .execute().close();
        for (int i = 0; i < 10; i++) {
            // The friend's uploads use the fixed uuid "friend".
            upload(url, friend, "friend", true);
        }
    }

    /**
     * Formats the current time plus one day in the English locale, so "MMM" gives English month
     * names whatever the default locale is.
     */
    private static String tomorrow(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH).format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)));
    }

    @Test
    public void everyLanguagesEarningsShowWhatTheServerComputed() throws Exception {
        // Each language is paired with the upload URL its recordings are posted to.
        String[][] languages = {{"English", "https://api.example/english/upload"},
                {"Hindi", "https://hindi.recorder.example/api/upload"}, {"Bengali", "https://upload.example/bengali/api/upload"},
                {"Gujarathi", "https://upload.example/gujarathi/api/upload"}, {"Kannada", "https://upload.example/api/upload"},
                {"Malayalam", "https://uploads.example/malayalam/api/upload"}, {"Marati", "https://api.example/marati/api/upload"},
                {"Nepali", "https://api.example/api/upload"}, {"Oriya", "https://uploads.example/api/upload"},
                {"Punjabi", "https://upload.example/api/upload"}, {"Tamil", "https://voice-upload.example/tamil/api/upload"},
                {"Telugu", "https://voice-upload.example/telugu/api/upload"}, {"Urdu", "https://urdu.uploads.example/api/upload"}};
        for (String[] language : languages) {
            String email = language[0].toLowerCase() + ".earner@mail.example";
            registeredUser(email, language[0]);
            uploads(language[1], email);
            // One waiting folder with three files makes local_files_count show 1 and makes the
            // screen start that language's upload service, which is checked below.
            File waiting = new File(Environment.getExternalStorageDirectory(), "WavAudioRecorder" + language[0] + "/1700000000000");
            waiting.mkdirs();
            for (String file : new String[] {"Asha1700000000000.wav", "Asha1700000000000.txt", "category.txt"}) {
                Files.write(new File(waiting, file).toPath(), new byte[] {1, 2, 3});
            }

            // Switchearning is given a bare activity only to start the language's earnings screen.
            // The test rebuilds the started class with its intent.
            SwitchActivity.Switchearning(language[0], Robolectric.buildActivity(Activity.class).get());
            Intent open = shadowOf(app()).getNextStartedActivity();
            Activity screen = Robolectric.buildActivity(Class.forName(open.getComponent().getClassName()).asSubclass(Activity.class), open)
                    .setup().get();
            View view = screen.getWindow().getDecorView();
            // The figures arrive asynchronously, so the test waits for the accepted count before
            // reading the rest.
            waitFor(language[0] + "'s figures", () -> text(view, R.id.acceptance).equals("7"));
            // 1.75 in earnings plus 50.0 in referral income gives 51.75 in total. With 0.0 paid,
            // all of it is still to be paid.
            String[][] shown = {{"totalfilestext", "9"}, {"rejected", "0.77"}, {"earnings", "1.75"}, {"referalicome", "50.0"},
                    {"totalearnings", "51.75"}, {"paidinfo", "0.0"}, {"tobepaidinfo", "51.75"},
                    {"nextpaymentdate", tomorrow("yyyy-MM-dd")}, {"local_files_count", "1"}};
            for (String[] figure : shown) {
                // Looks up view ids by name, so the table can hold plain strings.
                int id = app().getResources().getIdentifier(figure[0], "id", app().getPackageName());
                assertEquals(language[0] + " " + figure[0], figure[1], text(view, id));
            }
            assertEquals("Earnings (" + language[0] + ")", text(view, R.id.eartitle));
            assertEquals("51.75", RegisterActivity.getDefaults("totalincome", app()));
            // The screen saves the total and its accepted count under "<language in lower
            // case>_total_accepted".
            assertEquals("7", RegisterActivity.getDefaults(language[0].toLowerCase() + "_total_accepted", app()));
            assertEquals("UploadService" + language[0],
                    shadowOf(app()).getNextStartedService().getComponent().getShortClassName().replaceAll(".*\\.", ""));

            // Going back opens that language's recording screen.
            screen.onBackPressed();
            assertEquals(language[0] + "Activity",
                    shadowOf(app()).getNextStartedActivity().getComponent().getShortClassName().replaceAll(".*\\.", ""));
            shadowOf(app()).clearStartedServices();
        }
    }

    @Test
    public void englishBreakdownShowsItsSixFigures() throws Exception {
        registeredUser("english.breakdown@mail.example", "English");
        uploads("https://api.example/english/upload", "english.breakdown@mail.example");
        // The screen without a suffix behaves as the English one, but shows the referral income as
        // "50" and the date as "d MMM yyyy".
        Activity screen = Robolectric.buildActivity(designchangeearnings.class).setup().get();
        View view = screen.getWindow().getDecorView();
        waitFor("the breakdown", () -> text(view, R.id.totalearnings).equals("51.75"));
        String[][] shown = {{"acceptance", "7"}, {"totalfilestext", "9"}, {"rejected", "0.77"}, {"earnings", "1.75"},
                {"referalicome", "50"}, {"paidinfo", "0.0"}, {"nextpaymentdate", tomorrow("d MMM yyyy")}};
        for (String[] figure : shown) {
            int id = app().getResources().getIdentifier(figure[0], "id", app().getPackageName());
            assertEquals(figure[0], figure[1], text(view, id));
        }
        assertEquals("51.75", RegisterActivity.getDefaults("totalincome", app()));

        screen.onBackPressed();
        assertEquals(EnglishActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.homenav, 0);
        assertEquals(EnglishActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUserWithNoJudgedRecordingsSeesAZeroShareOnEveryScreen() throws Exception {
        registeredUser("beginner@mail.example", "Hindi");
        // Each suffix is appended to the base class name, keeping each class's own case; "" builds
        // the base class itself.
        String[] screens = {"", "Kannada", "bengali", "english", "gujarathi", "hindi", "malayalam", "marati", "nepali", "oriya",
                "punjabi", "tamil", "telugu", "urdu"};
        for (String screen : screens) {
            View view = Robolectric.buildActivity(Class.forName(designchangeearnings.class.getName() + screen).asSubclass(Activity.class))
                    .setup().get().getWindow().getDecorView();
            // With no uploads every screen must show 0 files and a rejected figure of "0".
            waitFor(screen + "'s figures", () -> text(view, R.id.totalfilestext).equals("0"));
            assertEquals(screen, "0", text(view, R.id.rejected));
        }
    }

    @Test
    public void withoutTheServerTheSavedTotalsStay() throws Exception {
        registeredUser("offline.earner@mail.example", "Urdu");
        RegisterActivity.setDefaults("totalincome", "51.75", app());
        RegisterActivity.setDefaults("urdu_total_accepted", "7", app());
        // The stub server is reached through the system class loader, outside Robolectric's
        // sandbox loader, so the running instance is the one controlled. Its methods are called by
        // reflection because its class comes from that other loader.
        Object server = ClassLoader.getSystemClassLoader().loadClass(StubServerListener.class.getName()).getField("server").get(null);
        server.getClass().getMethod("stop").invoke(server);
        try {
            Activity screen = Robolectric.buildActivity(designchangeearningsurdu.class).setup().get();
            // The failed request is logged under the "Error" tag. The short sleep and main-looper
            // idle let any posted UI update run before the empty acceptance is checked.
            waitFor("the failed request", () -> !ShadowLog.getLogsForTag("Error").isEmpty());
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("", text(screen.getWindow().getDecorView(), R.id.acceptance));
            assertEquals("51.75", RegisterActivity.getDefaults("totalincome", app()));
            assertEquals("7", RegisterActivity.getDefaults("urdu_total_accepted", app()));
        } finally {
            // Restarts the server with its keystore even on failure, so later tests can reach it.
            server.getClass().getMethod("start", File.class).invoke(server, StubServerListener.KEYSTORE);
        }
    }
}
