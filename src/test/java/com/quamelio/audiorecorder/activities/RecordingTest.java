/*
 * Drives the per-language recording screens under Robolectric and checks what they show, what they
 * write to disk and which upload service they start. Each test registers a user and writes a
 * sentence list and saved count through sentences() before building the screen. For recording, a
 * fake microphone is installed through ShadowAudioRecord and counts every byte it hands out, so
 * the WAV header and data length can be checked against that count. Started upload services are
 * then run by hand, and their effect is checked in the files the stub server keeps under
 * StubServerListener.DATA.
 */
package com.quamelio.audiorecorder.activities;

import static com.quamelio.audiorecorder.TestSupport.app;
import static com.quamelio.audiorecorder.TestSupport.registeredUser;
import static com.quamelio.audiorecorder.TestSupport.text;
import static com.quamelio.audiorecorder.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.Context;
import android.os.Environment;
import android.view.View;

import com.quamelio.audiorecorder.AppTestRunner;
import com.quamelio.audiorecorder.R;
import com.quamelio.audiorecorder.others.RegisterActivity;
import com.quamelio.audiorecorder.services.UploadServiceKannada;
import com.quamelio.audiorecorder.services.UploadServiceTamil;
import com.quamelio.audiorecorder.services.UploadServiceTelugu;
import com.quamelio.stubserver.StubServerListener;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;

@RunWith(AppTestRunner.class)
@SuppressWarnings("unchecked")
public class RecordingTest {

    /**
     * Each language has its own directory on external storage, e.g. "Oriya" gives
     * WavAudioRecorderOriya; sentence lists and recording subfolders both live there.
     */
    private static File folder(String language) {
        return new File(Environment.getExternalStorageDirectory(), "WavAudioRecorder" + language);
    }

    /** Where the language's screen keeps its sentence count (its own activity preferences). */
    private static SharedPreferences countStore(String language) {
        // For "Oriya" the preferences file is "activities.OriyaActivity".
        return app().getSharedPreferences("activities." + language + "Activity", Context.MODE_PRIVATE);
    }

    /**
     * Writes the list as UTF-8 lines of "sentence,category" and stores the count under
     * "sentence_count_<language>". commit() writes synchronously, so the count is saved before the
     * screen reads it.
     */
    private static void sentences(String language, String file, String lines, int count) throws Exception {
        folder(language).mkdirs();
        Files.write(new File(folder(language), file).toPath(), lines.getBytes(StandardCharsets.UTF_8));
        countStore(language).edit().putInt("sentence_count_" + language, count).commit();
    }

    private static int count(String language) {
        // Returns -1 when no count is stored, so a missing value is not mistaken for a real 0.
        return countStore(language).getInt("sentence_count_" + language, -1);
    }

    @Test
    public void screenShowsTheCurrentSentenceAndAdvances() throws Exception {
        registeredUser("oriya.reader@mail.example", "Oriya");
        // With a stored count of 1 the screen shows line index 1, "second". It then saves 2, so
        // the count works as a zero-based index that moves past each shown sentence.
        sentences("Oriya", "sentences-oriya.txt", "first,general\nsecond,daily\nthird,travel\n", 1);
        Activity screen = Robolectric.buildActivity(OriyaActivity.class).setup().get();
        assertEquals("second", text(screen.getWindow().getDecorView(), R.id.readableText_tv));
        assertEquals(2, count("Oriya"));
    }

    @Test
    public void emptyListShowsThePromptAndDownloadsTheLanguagesSentences() throws Exception {
        registeredUser("bengali.reader@mail.example", "Bengali");
        // An empty list with count 0 makes the screen show the record prompt and fetch the
        // language's sentences into the same file.
        sentences("Bengali", "sentences-bengali.txt", "", 0);
        Activity screen = Robolectric.buildActivity(BengaliActivity.class).setup().get();
        assertEquals("Click on\n Record Button Below", text(screen.getWindow().getDecorView(), R.id.readableText_tv));
        File list = new File(folder("Bengali"), "sentences-bengali.txt");
        // The predicate holds only once the file has content and exactly 200 readable lines.
        waitFor("the sentence list", () -> list.length() > 0 && lines(list) == 200);
        assertTrue(new String(Files.readAllBytes(list.toPath()), StandardCharsets.UTF_8).contains("আজ আবহাওয়া খুব ভালো,general"));
    }

    /**
     * Returns -1 when the file cannot be read, for example while it is half written or not yet
     * valid UTF-8. The waitFor predicate then treats it as not ready instead of throwing.
     */
    private static int lines(File file) {
        try {
            return Files.readAllLines(file.toPath(), StandardCharsets.UTF_8).size();
        } catch (Exception e) {
            return -1;
        }
    }

    @Test
    public void everyLanguageRecordsAndUploads() throws Exception {
        // A microphone that hears a tone, in real time: 64000 bytes a second.
        AtomicLong heard = new AtomicLong();
        // Sleeps size/64 ms per read, so 3200 bytes take 50 ms and 64000 bytes take one second.
        // This matches the 64000 bytes a second of 16000 Hz, two channels and 16 bits. An
        // interrupt ends the read with 0 bytes.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    Thread.sleep(size / 64);
                } catch (InterruptedException e) {
                    return 0;
                }
                for (int i = offset; i < offset + size; i++) {
                    data[i] = (byte) (i % 50);
                }
                heard.addAndGet(size);
                return size;
            }
        });
        // Each row holds the screen class, its sentence file name (with the case each screen
        // expects) and the server folder its uploads land in. Kannada and Punjabi share one
        // folder.
        Object[][] languages = {{EnglishActivity.class, "sentences-english.txt", "english"},
                {HindiActivity.class, "sentences-hindi.txt", "hindi"}, {BengaliActivity.class, "sentences-bengali.txt", "bengali"},
                {GujarathiActivity.class, "sentences-gujarathi.txt", "gujarathi"},
                {KannadaActivity.class, "sentences-kannada.txt", "kannada-punjabi"},
                {MalayalamActivity.class, "sentences-malayalam.txt", "malayalam"},
                {MaratiActivity.class, "sentences-Marati.txt", "marati"}, {NepaliActivity.class, "sentences-nepali.txt", "nepali"},
                {OriyaActivity.class, "sentences-oriya.txt", "oriya"},
                {PunjabiActivity.class, "sentences-Punjabi.txt", "kannada-punjabi"},
                {TamilActivity.class, "sentences-tamil.txt", "tamil"}, {TeluguActivity.class, "sentences-telugu.txt", "telugu"},
                {UrduActivity.class, "sentences-urdu.txt", "urdu"}};
        for (Object[] entry : languages) {
            Class<? extends Activity> screenClass = (Class<? extends Activity>) entry[0];
            // TamilActivity gives "Tamil", which names the folder, the preference keys and the
            // expected UploadServiceTamil.
            String language = screenClass.getSimpleName().replace("Activity", "");
            String email = language.toLowerCase() + ".reader@mail.example";
            registeredUser(email, language);
            // Starting at count 1, the screen shows "second" and the recording belongs to it.
            // After the recording the screen advances to "third".
            sentences(language, (String) entry[1], "first,greeting\nsecond,thanks\nthird,weather\n", 1);
            Activity screen = Robolectric.buildActivity(screenClass).setup().get();
            assertEquals(language, RegisterActivity.getDefaults("selected_language", app()));
            View ripple = screen.findViewById(R.id.ripple);
            // Resets the count for each language, so the last assertion compares only this
            // recording's bytes.
            heard.set(0);
            // The same button starts the recording and, when clicked again, stops it and moves to
            // the next sentence.
            screen.findViewById(R.id.refreshBtn).performClick();
            waitFor("the recording to start", () -> ripple.getVisibility() == View.VISIBLE);
            // Lets the fake microphone deliver some audio first, about 12800 bytes at 64000 a
            // second.
            Thread.sleep(200);
            screen.findViewById(R.id.refreshBtn).performClick();
            waitFor("the next sentence", () -> "third".equals(text(screen.getWindow().getDecorView(), R.id.readableText_tv)));
            assertEquals(View.INVISIBLE, ripple.getVisibility());

            // A finished recording is its own subdirectory. Its name, after the fixed prefix,
            // names the .wav and .txt inside it.
            File[] recordings = folder(language).listFiles(File::isDirectory);
            assertEquals(language, 1, recordings.length);
            String name = "Asha" + recordings[0].getName();
            assertEquals("second", new String(Files.readAllBytes(new File(recordings[0], name + ".txt").toPath()), StandardCharsets.UTF_8));
            assertEquals("thanks", new String(Files.readAllBytes(new File(recordings[0], "category.txt").toPath()), StandardCharsets.UTF_8));
            byte[] wav = Files.readAllBytes(new File(recordings[0], name + ".wav").toPath());
            // The WAV header is little-endian. The data size at offset 40 equals length - 44, so
            // the header is exactly 44 bytes.
            ByteBuffer header = ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN);
            assertEquals("RIFF", new String(wav, 0, 4, StandardCharsets.US_ASCII));
            assertEquals(wav.length - 8, header.getInt(4));
            assertEquals(1, header.getShort(20));
            assertEquals(2, header.getShort(22));
            assertEquals(16000, header.getInt(24));
            // The byte rate is 16000 × 2 channels × 2 bytes.
            assertEquals(64000, header.getInt(28));
            assertEquals(16, header.getShort(34));
            assertEquals(wav.length - 44, header.getInt(40));
            // Every byte the microphone returned must reach the file, with none dropped or padded
            // when recording stops.
            assertEquals(language + "'s last sound", heard.get(), wav.length - 44);

            Intent upload = shadowOf(app()).getNextStartedService();
            assertEquals("UploadService" + language, upload.getComponent().getShortClassName().replaceAll(".*\\.", ""));
            // Robolectric only records started services. The test builds the one named in the
            // intent and delivers the intent itself.
            Robolectric.buildService((Class<? extends Service>) Class.forName(upload.getComponent().getClassName()), upload)
                    .create().startCommand(0, 1);
            // A successful upload deletes the recording folder.
            waitFor(language + "'s upload", () -> !recordings[0].exists());
            File stored = new File(StubServerListener.DATA, "uploads/" + entry[2] + "/" + email);
            assertEquals(language, 2, stored.list().length);
            // Clears the started services so the next language's getNextStartedService sees only
            // its own intent.
            shadowOf(app()).clearStartedServices();
        }
    }

    @Test
    public void aFolderWithoutItsSentenceIsReportedAsAFailureOnly() throws Exception {
        Class<?>[] services = {UploadServiceKannada.class, UploadServiceTamil.class, UploadServiceTelugu.class};
        for (int i = 0; i < services.length; i++) {
            String language = services[i].getSimpleName().replace("UploadService", "");
            registeredUser(language.toLowerCase() + ".uploader@mail.example", language);
            // The folder holds only a .wav, with no sentence .txt or category.txt.
            File waiting = new File(folder(language), "1700000000000");
            waiting.mkdirs();
            Files.write(new File(waiting, "Asha1700000000000.wav").toPath(), new byte[] {1, 2, 3});
            Robolectric.buildService((Class<? extends Service>) services[i]).create().startCommand(0, 1);
            // Broadcasts pile up across the loop, so after the i-th service there must be i + 1
            // reports, all "failure".
            int reports = i + 1;
            waitFor(language + "'s report", () -> shadowOf(app()).getBroadcastIntents().size() >= reports);
            // Gives a service time to send any extra report, such as a success, before the list is
            // compared.
            Thread.sleep(300);
            List<String> results = new ArrayList<>();
            for (Intent report : shadowOf(app()).getBroadcastIntents()) {
                results.add(report.getStringExtra("result"));
            }
            assertEquals(Collections.nCopies(reports, "failure"), results);
        }
    }
}
