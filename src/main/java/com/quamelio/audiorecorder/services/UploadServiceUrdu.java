/*
 * Uploads queued Urdu recordings from the WavAudioRecorderUrdu folder on external storage to an
 * HTTP endpoint, one folder at a time, on the IntentService worker thread. onHandleIntent takes
 * the folders getFolderList returns and builds each recording's file paths from them. It reads the
 * transcript and the optional category text, then posts both with the WAV file and the profile
 * values from RegisterActivity.getDefaults as a multipart form. A successful upload, a missing
 * transcript or WAV, and an oversized folder each lead to deleteFiles removing the folder, so the
 * folder tree itself acts as the upload queue. Failed responses are reported through a broadcast,
 * and exceptions are logged to Firebase Analytics.
 */
package com.quamelio.audiorecorder.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.quamelio.audiorecorder.others.RegisterActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadServiceUrdu extends IntentService {
    public static final String FILEPATH = "filepath";
    public static final String RESULT = "result";
    /**
     * Action string of the broadcast sent by publishResults; a receiver must register for this
     * exact value to see upload failures.
     */
    public static final String NOTIFICATION = "com.vogella.android.service.receiver";
    public static final String FILENAME = "filename";
    public static final String URL = "urlpath";
    private int result = 0;
    /**
     * Media type attached to the WAV part of the upload form.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    public UploadServiceUrdu() {
        // The string only names the worker thread; intents are handled one after another on it, so
        // uploads from this service run one at a time.
        super("DownloadService");
    }

    // Will be called asynchronously by Android
    @Override
    protected void onHandleIntent(Intent intent) {
        // Exceptions not caught per folder, such as runtime ones while building the form, land in
        // the outer catch and stop the loop, leaving the remaining folders on disk for the next
        // intent.
        try {
            Log.d("uploaderhin", "camein");
            // Oversized folders are already deleted inside this call, so the list holds only
            // folders to upload.
            ArrayList<HashMap<String, String>> folderlist = getFolderList();

            int i = 0;
            while (i < folderlist.size()) {
                // Entries carry "Path: " and "Name: " prefixes, so paths are first built with them
                // and the prefixes are stripped afterwards.
                String source_dir = folderlist.get(i).get("path") + File.separatorChar + folderlist.get(i).get("name");
                // Example: path "Path: /sd/WavAudioRecorderUrdu", name "Name: rec1" and stored
                // user "u1" give "Path: /sd/WavAudioRecorderUrdu/Name: rec1/u1Name: rec1"; replace
                // removes every occurrence, leaving "/sd/WavAudioRecorderUrdu/rec1/u1rec1", the
                // stem for the .txt and .wav files.
                String recording_path = source_dir + File.separatorChar + RegisterActivity.getDefaults("user", getApplicationContext()) + folderlist.get(i).get("name");
                recording_path = recording_path.replace("Name: ", "");
                recording_path = recording_path.replace("Path: ", "");
                String category = "";
                // The category is optional: if category.txt cannot be read, category stays empty
                // and the upload still goes ahead.
                try {
                    String category_path = source_dir.replace("Name: ", "");
                    category_path = category_path.replace("Path: ", "");
                    category_path = category_path + File.separatorChar + "category.txt";
                    File category_file = new File(category_path);
                    category = Files.toString(category_file, Charsets.UTF_8);

                    Log.d("uploadeng", category);
                } catch (Exception e) {
                    Log.d("uploadeng", "exception");
                }
                try {
                    // A missing transcript or WAV raises FileNotFoundException, which sends
                    // control to the catch that deletes the folder instead of keeping it for
                    // another attempt.
                    File text_file = new File(recording_path + ".txt");
                    String textreceived = Files.toString(text_file, Charsets.UTF_8);
                    String user = RegisterActivity.getDefaults("user", getApplicationContext());
                    String referedby = RegisterActivity.getDefaults("referedby", getApplicationContext());
                    String ownreferalcode = RegisterActivity.getDefaults("ownreferalcode", getApplicationContext());
                    String wav_path = recording_path + ".wav";
                    File wavfile = new File(wav_path);
                    OkHttpClient client = new OkHttpClient();
                    String phone = RegisterActivity.getDefaults("phone", getApplicationContext());
                    String uuid = RegisterActivity.getDefaults("uuid", getApplicationContext());
                    String age = RegisterActivity.getDefaults("age", getApplicationContext());

                    String sex = RegisterActivity.getDefaults("sex", getApplicationContext());
                    String education = RegisterActivity.getDefaults("education", getApplicationContext());
                    String streetaddress = RegisterActivity.getDefaults("place", getApplicationContext());
                    // Profile values missing from preferences are sent as empty form fields.
                    if (streetaddress == null) {
                        streetaddress = "";
                    }
                    if (education == null) {
                        education = "";
                    }
                    String district = RegisterActivity.getDefaults("district", getApplicationContext());

                    // The district field packs several values joined by "-": district, device
                    // maker, model, education, place and category, e.g. "D-MAKER-MODEL--PLACE-CAT"
                    // when education is empty.
                    district = district + "-" + Build.MANUFACTURER + "-" + Build.MODEL + "-" + education + "-" + streetaddress + "-" + category;
                    if (age == null) {
                        age = "";
                    }
                    if (sex == null) {
                        sex = "";
                    }
                    if (district == null) {
                        district = "";
                    }
                    if (uuid == null) {
                        uuid = "";
                    }
                    if (user == null) {
                        user = "";
                    }
                    if (referedby == null) {
                        referedby = "";
                    }
                    if (ownreferalcode == null) {
                        ownreferalcode = "";
                    }
                    if (phone == null) {
                        phone = "";
                    }

                    FirebaseAuth mAuth = FirebaseAuth.getInstance();

                    // The form carries the WAV as audio_file plus the transcript, identity,
                    // referral and profile fields; email comes from the currently signed-in
                    // Firebase user.
                    RequestBody requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("audio_file", wavfile.getName(), RequestBody.create(MEDIA_TYPE_PNG, wavfile))
                            .addFormDataPart("user", user)
                            .addFormDataPart("textfromphone", textreceived)
                            .addFormDataPart("uuid", uuid)
                            .addFormDataPart("phone", phone)
                            .addFormDataPart("referedby", referedby)
                            .addFormDataPart("ownreferalcode", ownreferalcode)
                            .addFormDataPart("email", mAuth.getCurrentUser().getEmail())
                            .addFormDataPart("age", age)
                            .addFormDataPart("sex", sex)
                            .addFormDataPart("district", district)
                            .build();

                    Log.d("check", textreceived);

                    Request request = new Request.Builder()
                            .url("https://urdu.uploads.example/api/upload")
                            .post(requestBody)
                            .build();

                    // execute blocks until the server answers, which this method can afford
                    // because it already runs off the main thread.
                    Response response = client.newCall(request).execute();
                    // Closing releases the connection; isSuccessful below only reads the status
                    // code, which stays available after close.
                    response.close();
                    if (response.isSuccessful()) {
                        String recording_folder = wavfile.getAbsolutePath();
                        // Cutting at the last "/" turns ".../rec1/u1rec1.wav" into ".../rec1", so
                        // the whole recording folder is removed once the server has accepted it.
                        recording_folder = recording_folder.substring(0, recording_folder.lastIndexOf("/"));
                        deleteFiles(recording_folder);
                        Log.d("uploaderhin", "succeses" + response);
                    }

                    // A non-2xx response keeps the folder on disk, so a later run picks it up
                    // again.
                    if (!response.isSuccessful()) {
                        Log.d("uploaderhin", "failure" + response);
                        publishResults(response.toString(), "failed");
                    }

                } catch (FileNotFoundException e) {
                    // This catch must come before the IOException one because
                    // FileNotFoundException is a subclass of it; here the folder is treated as
                    // unusable and deleted after the event is logged.
                    try {
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(UploadServiceUrdu.this);
                        FirebaseAuth mAuth = FirebaseAuth.getInstance();
                        Bundle params = new Bundle();
                        // Only the first 18 characters of the exception text are kept; any failure
                        // while building or logging the event is caught below so the loop goes on
                        // to the next folder.
                        params.putString("Exception", e.toString().substring(0, 18));
                        params.putString("email", mAuth.getCurrentUser().getEmail());
                        String user = RegisterActivity.getDefaults("user", getApplicationContext());
                        params.putString("name", user);

                        firebaseAnalytics.logEvent("ExceptionFileNotFound", params);

                        // Same folder as in the success path, derived from recording_path instead
                        // of from the WAV file.
                        deleteFiles(recording_path.substring(0, recording_path.lastIndexOf("/")));

                    } catch (Exception ex) {
                        Log.d("StartScreen", ex + "");
                    }
                } catch (IOException e) {
                    // Other read or network failures leave the folder in place, so the same
                    // recording is tried again on the next intent.
                    try {
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(UploadServiceUrdu.this);
                        FirebaseAuth mAuth = FirebaseAuth.getInstance();
                        Bundle params = new Bundle();
                        params.putString("ExceptionUrdu", e.toString().substring(0, 18));
                        params.putString("email", mAuth.getCurrentUser().getEmail());

                        firebaseAnalytics.logEvent("UrduException", params);

                    } catch (Exception ex) {
                        Log.d("StartScreen", ex + "");
                    }

                    e.printStackTrace();
                }
                // Advances after failures too, so one bad folder does not hold back the rest.
                i = i + 1;
            }

        } catch (Exception e) {
            // Reporting is wrapped again so no exception from it escapes onHandleIntent.
            try {
                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(UploadServiceUrdu.this);
                FirebaseAuth mAuth = FirebaseAuth.getInstance();
                Bundle params = new Bundle();
                params.putString("Exception", e.toString().substring(0, 18));
                params.putString("email", mAuth.getCurrentUser().getEmail());
                String user = RegisterActivity.getDefaults("user", getApplicationContext());
                params.putString("name", user);
                firebaseAnalytics.logEvent("ExceptionUrdu", params);
            } catch (Exception ex) {
                Log.d("StartScreen", ex + "");
            }
        }
    }

    /**
     * Scans only the direct subfolders of getFolderPath; plain files at the top level are skipped,
     * and folders of 1 MB or more are deleted instead of being listed.
     */
    public ArrayList<HashMap<String, String>> getFolderList() {
        ArrayList<HashMap<String, String>> fileList = new ArrayList<HashMap<String, String>>();

        String path = getFolderPath();
        File f = new File(path);
        File[] files = f.listFiles();

        if (files != null)
            for (File inFile : files) {
                if (inFile.isDirectory()) {
                    long size_bytes = folderSize(inFile);
                    File[] folder_files = inFile.listFiles();
                    // Integer division drops the remainder first: 1,048,575 bytes gives 1023 KB,
                    // about 0.999 MB, and the folder is kept; 1,048,576 bytes gives exactly 1.0 MB
                    // and the folder is deleted.
                    long size_kb = size_bytes / 1024;
                    double size_mb = size_kb / 1024.0;
                    // A null listing means the folder could not be read, so it is neither listed
                    // nor deleted.
                    if (folder_files != null) {
                        if (size_mb < 1.0) {
                            HashMap<String, String> folder = new HashMap<String, String>();
                            folder.put("name", "Name: " + inFile.getName());
                            folder.put("path", "Path: " + inFile.getParent());

                            fileList.add(folder);
                        } else {
                            Log.d("Upload", "deleting");
                            deleteFiles(inFile.getAbsolutePath());
                        }
                    }
                }
            }

        return fileList;
    }

    /**
     * Sums file lengths recursively through all nested folders; the entries for directories
     * themselves add nothing.
     */
    public static long folderSize(File directory) {
        long length = 0;
        for (File file : directory.listFiles()) {
            if (file.isFile())
                length += file.length();
            else
                length += folderSize(file);
        }
        return length;
    }

    public String getFolderPath() {
        String extStore = Environment.getExternalStorageDirectory().getPath();

        File f_exter = new File(extStore, "WavAudioRecorderUrdu");

        // Creating the folder on first use means later scans find an empty queue rather than a
        // missing path.
        if (!f_exter.exists()) {
            f_exter.mkdirs();
        }
        String path = f_exter.getAbsolutePath();
        return path;
    }

    /**
     * result is sent as the RESULT extra, and this class only ever passes "failed". realreason
     * carries the response text.
     */
    private void publishResults(String realreason, String result) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra("realreason", realreason);
        intent.putExtra(RESULT, result);
        sendBroadcast(intent);
    }

    /**
     * Removes the path recursively by running rm; exec starts the process and returns without
     * waiting, so the files may still exist right after the call, and an IOException from starting
     * it is dropped.
     */
    public void deleteFiles(String source) {
        File fl = new File(source);
        // Paths that do not exist are skipped without starting a process.
        if (fl.exists()) {
            // Path passed as a single argument so spaces in it cannot add further targets
            String[] deleteCmd = {"rm", "-r", source};
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(deleteCmd);
            } catch (IOException e) {
            }
        }
    }


}
