/*
 * Uploads each small recording folder under the external-storage "WavAudioRecorderNepali"
 * directory to a remote endpoint as a multipart form, then removes the folders the server accepts.
 * onHandleIntent takes the folder list from getFolderList, which itself deletes any folder of 1 MB
 * or more. For each remaining folder it reads category.txt, a transcript .txt and a .wav whose
 * base name is the stored "user" value plus the folder name, and posts them with profile values
 * read through RegisterActivity.getDefaults. A failed response is broadcast through
 * publishResults, exceptions become Firebase Analytics events, and every deletion goes through
 * deleteFiles.
 */
package com.quamelio.audiorecorder.services;

import android.app.Activity;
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

/**
 * Runs on the IntentService worker thread, so start intents are handled one at a time; the
 * intent's extras are not read, and each intent triggers a full pass over the folder directory.
 */
public class UploadServiceNepali extends IntentService {

    private int result = Activity.RESULT_CANCELED;
    public static final String URL = "urlpath";
    public static final String FILEPATH = "filepath";
    /**
     * Extra key under which publishResults stores the outcome string.
     */
    public static final String RESULT = "result";
    public static final String FILENAME = "filename";
    /**
     * Broadcast action that receivers must filter on to get upload failures.
     */
    public static final String NOTIFICATION = "com.vogella.android.service.receiver";
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    public UploadServiceNepali() {
        // The string passed to super only names the worker thread.
        super("DownloadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Anything thrown outside the inner catches, including from getFolderList or an unchecked
        // exception in the loop body, lands in the outer catch and ends the pass, so later folders
        // wait for the next intent.
        try {
            Log.d("uploaderhin", "camein");

            ArrayList<HashMap<String, String>> foldersList = getFolderList();

            for (int i = 0; i < foldersList.size(); i++) {
                // The map values keep the "Name: " and "Path: " prefixes, so path reads e.g.
                // "Path: /sdcard/WavAudioRecorderNepali/Name: rec1" until they are stripped.
                String path = foldersList.get(i).get("path") + File.separatorChar + foldersList.get(i).get("name");
                // Prefixes are stripped after joining. With user "ram" and folder "rec1" this
                // gives "/sdcard/WavAudioRecorderNepali/rec1/ramrec1", the base name for both the
                // .wav and the .txt.
                String recordingPath = (path + File.separatorChar + RegisterActivity.getDefaults("user", getApplicationContext()) + foldersList.get(i).get("name")).replace("Name: ", "").replace("Path: ", "");

                //=== Get category
                String folderpath = path.replace("Name: ", "").replace("Path: ", "") + File.separatorChar + "category.txt";
                File f_category = new File(folderpath);
                String categorytext = "";
                // A missing or unreadable category.txt only leaves categorytext empty; the upload
                // still goes ahead.
                try {
                    categorytext = Files.toString(f_category, Charsets.UTF_8);
                    Log.d("uploadeng", categorytext);
                } catch (Exception e) {
                    Log.d("uploadeng", "exception");
                }

                File audioFile = null;
                File textFile = null;
                String text = "";

                try {
                    audioFile = new File(recordingPath + ".wav");
                    textFile = new File(recordingPath + ".txt");
                    // A missing transcript throws FileNotFoundException here, sending the folder
                    // to the handler that deletes it. The .wav is not opened yet; OkHttp reads it
                    // only when the body is written during execute.
                    text = Files.toString(textFile, Charsets.UTF_8);
                    String user = RegisterActivity.getDefaults("user", getApplicationContext());
                    String referedBy = RegisterActivity.getDefaults("referedby", getApplicationContext());
                    String ownReferalCode = RegisterActivity.getDefaults("ownreferalcode", getApplicationContext());

                    OkHttpClient client = new OkHttpClient();
                    Response response = null;

                    RequestBody formBody = null;
                    String audioPath = audioFile.getAbsolutePath();
                    // folderName is the recording's parent directory, found by cutting at the last
                    // '/'. It is the directory removed after a successful upload.
                    String folderName = audioPath.substring(0, audioPath.lastIndexOf("/"));

                    String phoneno = RegisterActivity.getDefaults("phone", getApplicationContext());

                    String uuid = RegisterActivity.getDefaults("uuid", getApplicationContext());
                    String age = RegisterActivity.getDefaults("age", getApplicationContext());
                    String sex = RegisterActivity.getDefaults("sex", getApplicationContext());
                    String education = RegisterActivity.getDefaults("education", getApplicationContext());


                    String place = RegisterActivity.getDefaults("place", getApplicationContext());

                    // Null profile values become empty strings because the form parts need
                    // non-null values.
                    if (place == null)
                        place = "";
                    if (education == null)
                        education = "";

                    String district = RegisterActivity.getDefaults("district", getApplicationContext());

                    // Built before district is checked, so a null district appears as the text
                    // "null". With district "D1", manufacturer "M", model "X", education "", place
                    // "P" and category "C" the result is "D1-M-X--P-C".
                    String deviceAndOS = district + "-" + Build.MANUFACTURER + "-" + Build.MODEL + "-" + education + "-" + place + "-" + categorytext;

                    if (age == null)
                        age = "";
                    if (sex == null)
                        sex = "";
                    if (deviceAndOS == null)
                        deviceAndOS = "";
                    if (uuid == null)
                        uuid = "";
                    if (user == null)
                        user = "";
                    if (referedBy == null)
                        referedBy = "";
                    if (ownReferalCode == null)
                        ownReferalCode = "";
                    if (phoneno == null)
                        phoneno = "";


                    FirebaseAuth mAuth;
                    mAuth = FirebaseAuth.getInstance();

                    // The "district" part carries the whole combined deviceAndOS string. The email
                    // comes from the current Firebase user; with nobody signed in the unchecked
                    // exception goes to the outer catch and ends the pass.
                    formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("audio_file", audioFile.getName(),
                                    RequestBody.create(MEDIA_TYPE_PNG, audioFile))
                            .addFormDataPart("user", user)
                            .addFormDataPart("textfromphone", text)
                            .addFormDataPart("uuid", uuid)
                            .addFormDataPart("phone", phoneno)
                            .addFormDataPart("referedby", referedBy)
                            .addFormDataPart("ownreferalcode", ownReferalCode)
                            .addFormDataPart("email", mAuth.getCurrentUser().getEmail())
                            .addFormDataPart("age", age)
                            .addFormDataPart("sex", sex)
                            .addFormDataPart("district", deviceAndOS)
                            .build();

                    Log.d("check", text);

                    Request request = new Request.Builder()
                            .url("https://api.example/api/upload")
                            .post(formBody)
                            .build();

                    // execute blocks, which suits the worker thread. A network failure throws
                    // IOException, handled in the catch below; the folder is then kept for a later
                    // pass.
                    response = client.newCall(request).execute();
                    // Closing releases the connection and body; the status code on the Response
                    // stays readable for the checks below.
                    response.close();
                    if (response.isSuccessful()) {
                        // Removing the folder on success keeps the next pass from sending it
                        // again.
                        deleteFiles(folderName);
                        Log.d("uploaderhin", "succeses" + response);
                    }

                    if (!response.isSuccessful()) {
                        Log.d("uploaderhin", "failure" + response);
                        // On failure the files stay on disk and receivers get the response text as
                        // "realreason" with the result "failed".
                        publishResults(response.toString(), "failed");
                    }
                } catch (FileNotFoundException e) {
                    // This catch must come before the IOException one, since FileNotFoundException
                    // is a subclass of it.
                    FirebaseAnalytics mFirebaseAnalytics;
                    FirebaseAuth mAuth;
                    try {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                        mAuth = FirebaseAuth.getInstance();
                        Bundle params1;
                        params1 = new Bundle();
                        // Only the first 18 characters of the exception text are logged. The
                        // deletion shares this try, so anything that throws first, such as a
                        // shorter text or no signed-in user, also skips the deletion.
                        params1.putString("Exception", e.toString().substring(0, 18));
                        params1.putString("email", mAuth.getCurrentUser().getEmail());
                        params1.putString("name", RegisterActivity.getDefaults("user", getApplicationContext()));
                        mFirebaseAnalytics.logEvent("ExceptionFileNotFound", params1);
                        // A missing transcript or recording means the folder can never upload, so
                        // the whole folder is removed. The path is recordingPath cut at its last
                        // '/'.
                        deleteFiles(recordingPath.substring(0, recordingPath.lastIndexOf("/")));
                    } catch (Exception e2) {
                        Log.d("StartScreen", "" + e2);
                    }
                } catch (IOException e) {
                    FirebaseAnalytics mFirebaseAnalytics;
                    FirebaseAuth mAuth;
                    try {
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                        mAuth = FirebaseAuth.getInstance();
                        Bundle params1;
                        params1 = new Bundle();
                        // Reporting only; after an IOException the folder stays on disk and the
                        // loop moves to the next folder.
                        params1.putString("ExceptionNepali", e.toString().substring(0, 18));
                        params1.putString("email", mAuth.getCurrentUser().getEmail());
                        mFirebaseAnalytics.logEvent("NepaliException", params1);
                    } catch (Exception e2) {
                        Log.d("StartScreen", "" + e2);
                    }

                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            // Reports the exception that ended the pass; nothing is deleted here.
            FirebaseAnalytics mFirebaseAnalytics;
            FirebaseAuth mAuth;
            try {
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                mAuth = FirebaseAuth.getInstance();
                Bundle params1;
                params1 = new Bundle();
                params1.putString("Exception", e.toString().substring(0, 18));
                params1.putString("email", mAuth.getCurrentUser().getEmail());
                params1.putString("name", RegisterActivity.getDefaults("user", getApplicationContext()));
                mFirebaseAnalytics.logEvent("ExceptionNepali", params1);
            } catch (Exception e2) {
                Log.d("StartScreen", "" + e2);
            }
        }
    }

    /**
     * Returns one map per subdirectory under 1 MB, with values prefixed "Name: " and "Path: ". As
     * a side effect it deletes every larger subdirectory, so it must not be used as a read-only
     * listing.
     */
    public ArrayList<HashMap<String, String>> getFolderList() {
        ArrayList<HashMap<String, String>> fileList = new ArrayList<>();
        String path = getFolderPath();

        File f = new File(path);
        File[] files = f.listFiles();
        if (files != null) {
            for (File inFile : files) {
                if (inFile.isDirectory()) {
                    long foldersize = folderSize(inFile);

                    File[] folderFiles = inFile.listFiles();

                    // The first division is on longs, so sub-kilobyte remainders drop. 1,572,864
                    // bytes gives 1536 / 1024.0 = 1.5 and is deleted; exactly 1,048,576 gives 1.0,
                    // which is not below 1.0, so it is deleted too.
                    double folderSizeValue = foldersize / 1024 / 1024.0;
                    if (folderFiles != null) {
                        if (folderSizeValue < 1.0) { // less than 1MB
                            HashMap<String, String> folder = new HashMap<>();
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
        }
        return fileList;
    }

    /**
     * Sums file lengths recursively, so nested subdirectories count toward the size limit.
     */
    public static long folderSize(File directory) {
        long length = 0;
        for (File file : directory.listFiles()) {
            if (file.isFile()) {
                length += file.length();
            } else {
                length += folderSize(file);
            }
        }
        return length;
    }

    public String getFolderPath() {
        File mFolder;
        String mFilePath = "";
        mFilePath = Environment.getExternalStorageDirectory().getPath();
        mFolder = new File(mFilePath, "WavAudioRecorderNepali");

        // If the directory is missing it is created; if creation fails, listFiles returns null and
        // getFolderList returns an empty list.
        if (!mFolder.exists()) {
            mFolder.mkdirs();
        }
        String selectedFromList = mFolder.getAbsolutePath();
        return selectedFromList;
    }

    /**
     * Sends realreason under the literal key "realreason" and result under RESULT, on the
     * NOTIFICATION action.
     */
    private void publishResults(String realreason, String result) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra("realreason", realreason);
        intent.putExtra(RESULT, result);
        sendBroadcast(intent);
    }

    public void deleteFiles(String location) {
        File afile = new File(location);
        if (afile.exists()) {
            // this will contain system's command
            String[] command = {"rm", "-r", location};

            // this will get the runtime
            Runtime run = Runtime.getRuntime();

            // this will fire specified command to the underlying OS
            try {
                // exec starts rm and returns without waiting for it, so the files may still exist
                // when this method returns; its exit status and output are never read.
                run.exec(command);
            } catch (IOException e) {
                // deletion failures are ignored
            }
        }
    }


}
