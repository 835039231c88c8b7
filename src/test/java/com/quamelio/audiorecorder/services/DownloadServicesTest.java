/*
 * Exercises the start screen's permission callback and the two download services under
 * Robolectric. With both results granted, the screen must start DownloadService1 and
 * DownloadService2, whose work the test then runs directly. Afterwards each language's sentence
 * file on external storage must hold exactly 200 lines, every one found in that language's corpus
 * file. With one result denied, only a toast appears and no service starts.
 */
package com.quamelio.audiorecorder.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;

import com.quamelio.audiorecorder.others.StartScreenActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.quamelio.audiorecorder.AppTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(AppTestRunner.class)
public class DownloadServicesTest {

    @Test
    public void grantedPermissionsStartBothDownloadsWhichFillEverySentenceFile() throws Exception {
        StartScreenActivity start = Robolectric.buildActivity(StartScreenActivity.class).setup().get();
        // Two grant results of 0, the value of PackageManager.PERMISSION_GRANTED, with request
        // code 1 and no permission names.
        start.onRequestPermissionsResult(1, new String[0], new int[] {0, 0});
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Set<String> started = new HashSet<>();
        // Polls the started-service queue every 20 ms for up to 5 s, so starts that happen after
        // the callback returns are still caught. Collecting class names in a set counts a service
        // started twice only once. The loop ends as soon as two distinct services have been seen.
        for (long end = System.currentTimeMillis() + 5000; started.size() < 2 && System.currentTimeMillis() < end; ) {
            Intent intent = app.getNextStartedService();
            if (intent == null) {
                Thread.sleep(20);
            } else {
                started.add(intent.getComponent().getClassName());
            }
        }
        assertEquals(Set.of(DownloadService1.class.getName(), DownloadService2.class.getName()), started);

        // Robolectric only records a started service and does not run it, so each service is
        // created here and its onHandleIntent is called with an empty intent.
        Robolectric.buildIntentService(DownloadService1.class).create().get().onHandleIntent(new Intent());
        Robolectric.buildIntentService(DownloadService2.class).create().get().onHandleIntent(new Intent());
        // Each row pairs a language, used as the suffix of the WavAudioRecorder folder, with the
        // file name inside that folder. The corpus file is the language name in lower case, so
        // Marati reads marati.txt.
        String[][] files = {{"Hindi", "sentences-hindi.txt"}, {"Gujarathi", "sentences-gujarathi.txt"},
                {"Kannada", "sentences-kannada.txt"}, {"Tamil", "sentences-tamil.txt"}, {"Telugu", "sentences-telugu.txt"},
                {"English", "sentences-english.txt"}, {"Bengali", "sentences-bengali.txt"}, {"Marati", "sentences-Marati.txt"},
                {"Malayalam", "sentences-malayalam.txt"}, {"Punjabi", "sentences-Punjabi.txt"}};
        for (String[] file : files) {
            List<String> lines = Files.readAllLines(new File(Environment.getExternalStorageDirectory(),
                    "WavAudioRecorder" + file[0] + "/" + file[1]).toPath(), StandardCharsets.UTF_8);
            List<String> corpus = Files.readAllLines(new File("stubs/server/corpus/" + file[0].toLowerCase() + ".txt").toPath(), StandardCharsets.UTF_8);
            // Each file must hold exactly 200 lines, and every line must appear in the corpus.
            // Order and repeated lines are not checked.
            assertEquals(file[1], 200, lines.size());
            for (String line : lines) {
                assertTrue(file[1] + ": " + line, corpus.contains(line));
            }
        }
    }

    @Test
    public void permissionDeniedStartsNoDownload() {
        StartScreenActivity start = Robolectric.buildActivity(StartScreenActivity.class).setup().get();
        // The second result is -1, the value of PERMISSION_DENIED, so one denial among two results
        // is enough for the screen to start nothing.
        start.onRequestPermissionsResult(1, new String[0], new int[] {0, -1});
        assertEquals("Permission Denied", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService() == null);
    }
}
