/*
 * Uploads pending audio recordings from a fixed folder on external storage to a remote endpoint,
 * one recording folder at a time, on the IntentService worker thread. onHandleIntent asks
 * getFolderList for the subfolders under the root returned by getFolderPath, and getFolderList
 * uses folderSize to queue folders under 3 MB and delete larger ones. For each queued folder it
 * reads an optional category file, a transcript and a WAV file, adds stored profile values read
 * through RegisterActivity.getDefaults, and posts everything as a multipart form. A folder is
 * removed through deleteFiles after a successful response or when a FileNotFoundException is
 * caught for it. Other failures are only reported as analytics events and leave the folder in
 * place.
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
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class UploadServiceMalayalam extends IntentService {


    public UploadServiceMalayalam() {
        // The string passed to super only names the worker thread IntentService uses.
        super("DownloadService");
    }

    public static final String URL = "urlpath";
    public static final String FILENAME = "filename";
    public static final String FILEPATH = "filepath";
    public static final String RESULT = "result";
    public static final String NOTIFICATION = "com.vogella.android.service.receiver";
    /**
     * Used as the content type of the audio part of the upload.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    private int result = 0;
    /**
     * Reassigned from FirebaseAnalytics.getInstance in each failure path before an event is
     * logged.
     */
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onHandleIntent(Intent intent) {

        try {
            Log.d("uploadermalya", "camein");

            // Each entry holds a "name" and a "path" with the "Name: " and "Path: " prefixes added
            // by getFolderList, which is why the paths built below strip them.
            ArrayList<HashMap<String, String>> folderList = getFolderList();


            for (int j = 0; j < folderList.size(); j++) {

                    String folderPath = folderList.get(j).get("path") + File.separatorChar + folderList.get(j).get("name");
                    // The recording files inside a folder are named by the stored user value
                    // followed by the folder name. Example: path "Path:
                    // /sd/WavAudioRecorderMalayalam", name "Name: rec1" and user "u" give
                    // ".../Name: rec1/uName: rec1", which the two replacements turn into
                    // "/sd/WavAudioRecorderMalayalam/rec1/urec1"; ".txt" and ".wav" are appended
                    // later.
                    String recordingPath = folderPath + File.separatorChar + RegisterActivity.getDefaults("user", getApplicationContext()) + folderList.get(j).get("name");

                    recordingPath = recordingPath.replace("Name: ", "");
                    recordingPath = recordingPath.replace("Path: ", "");

                    // Category stays empty when category.txt cannot be read; that failure is only
                    // logged and does not stop the upload.
                    String category = "";
                    try {
                        // folderPath still carries both prefixes, so they are stripped here as
                        // well.
                        String categoryPath = folderPath + File.separatorChar + "category.txt";
                        categoryPath = categoryPath.replace("Name: ", "");
                        categoryPath = categoryPath.replace("Path: ", "");
                        File categoryFile = new File(categoryPath);
                        category = Files.toString(categoryFile, Charsets.UTF_8);
                        Log.d("uploadmalya", category);
                    } catch (Exception e) {
                        Log.d("uploadmalya", "exception");
                    }


                    try {

                        // A missing transcript throws FileNotFoundException, which the matching
                        // catch below handles by deleting the folder.
                        File textFile = new File(recordingPath + ".txt");
                        String text = Files.toString(textFile, Charsets.UTF_8);
                        String referedby =RegisterActivity.getDefaults("referedby", getApplicationContext());
                        String ownreferalcode=RegisterActivity.getDefaults("ownreferalcode", getApplicationContext());
                        File audioFile = new File(recordingPath + ".wav");

                        OkHttpClient client = new OkHttpClient();
                        String user = RegisterActivity.getDefaults("user", getApplicationContext());
                        String phone = RegisterActivity.getDefaults("phone", getApplicationContext());
                        String uuid = RegisterActivity.getDefaults("uuid", getApplicationContext());
                        String age = RegisterActivity.getDefaults("age", getApplicationContext());
                        String gender = RegisterActivity.getDefaults("sex", getApplicationContext());
                        String education = RegisterActivity.getDefaults("education", getApplicationContext());
                        String place = RegisterActivity.getDefaults("place", getApplicationContext());
                        if (place == null){
                            place = "";
                        }
                        if (education == null){
                            education = "";
                        }


                        String district = RegisterActivity.getDefaults("district", getApplicationContext());
                         // The district field carries extra details joined by hyphens in a fixed
                         // order: district, device manufacturer, model, education, place and
                         // category, e.g. "D-M-X-E-P-C".
                         district = district+"-"+Build.MANUFACTURER+"-"+Build.MODEL+"-"+education+"-"+place+"-"+category;
                        if (age == null){
                            age = "";
                        }
                        if (gender == null){
                            gender = "";
                        }
                        if (district == null){
                            district = "";
                        }
                        // The email part is taken from the currently signed-in user.
                        FirebaseAuth mAuth = FirebaseAuth.getInstance();


                        // The audio part sends the WAV file's contents; the remaining parts are
                        // plain form fields.
                        RequestBody requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("audio_file", audioFile.getName(),
                                        RequestBody.create(MEDIA_TYPE_PNG, audioFile))
                                .addFormDataPart("user", user)
                                .addFormDataPart("textfromphone", text)
                                .addFormDataPart("uuid",uuid)
                                .addFormDataPart("phone",phone)
                                .addFormDataPart("referedby",referedby)
                                .addFormDataPart("ownreferalcode",ownreferalcode)
                                .addFormDataPart("email",mAuth.getCurrentUser().getEmail())
                                .addFormDataPart("age",age)
                                .addFormDataPart("sex",gender)
                                .addFormDataPart("district",district)
                                .build();
                        Log.d("uploadermalya", "To be sent: " + text);

                        Request request = new Request.Builder()
                                .url("https://uploads.example/malayalam/api/upload")
                                .post(requestBody)
                                .build();
                        // execute blocks this worker thread until the server answers; the response
                        // is closed right away because only its status code is used afterwards.
                        Response response = client.newCall(request).execute();
                        response.close();
                        if (response.isSuccessful()) {
                            String audioPath = audioFile.getAbsolutePath();
                            // Deletes the directory holding the WAV file, that is the whole
                            // recording folder, so it is not listed again on the next run.
                            deleteFiles(audioPath.substring(0, audioPath.lastIndexOf("/")));
                            Log.d("uploadereng", "succeses" + response);

                        }

                        // A status outside 200 to 299 logs an analytics event and keeps the folder
                        // for a later attempt.
                        if (response.isSuccessful()) {

                        } else {
                            try {
                                firebaseAnalytics = FirebaseAnalytics.getInstance(this);

                                Bundle bundleerror = new Bundle();
                                firebaseAnalytics.logEvent("ResponseFailEng", bundleerror);
                            }catch (Exception e){
                                Log.d("uploadermalya", "" + e);
                            }

                        }
                    } catch (java.io.FileNotFoundException e) {
                        // The event records the first 18 characters of the exception text, then
                        // the folder derived from recordingPath is removed so it is not retried.
                        try {
                            firebaseAnalytics = FirebaseAnalytics.getInstance(this);

                            Bundle bundleerror = new Bundle();
                            bundleerror.putString("Exception", e.toString().substring(0, 18));
                            firebaseAnalytics.logEvent("FileNMalayalam", bundleerror);
                            deleteFiles(recordingPath.substring(0, recordingPath.lastIndexOf("/")));

                        } catch (Exception ex) {
                            Log.d("uploadermalya", "" + ex);
                        }


                    } catch (IOException ex) {

                        // Other I/O failures, such as network errors, only log an event; the
                        // folder remains for the next run.
                        try {
                            firebaseAnalytics = FirebaseAnalytics.getInstance(this);

                            Bundle bundleerror = new Bundle();
                            bundleerror.putString("Exception", ex.toString().substring(0, 18));
                            firebaseAnalytics.logEvent("ExceptionIEng", bundleerror);
                        } catch (Exception e) {
                            Log.d("uploadermalya", "" + e);
                        }


                    }

            }
        } catch (Exception ex) {
            // An exception reaching here ends the whole pass, so any folders not yet handled wait
            // for the next intent.
            try {
                firebaseAnalytics = FirebaseAnalytics.getInstance(this);

                Bundle bundleerror = new Bundle();
                bundleerror.putString("ExceptionNormal", ex.toString().substring(0, 18));
                firebaseAnalytics.logEvent("ExceptionNormal", bundleerror);

            } catch (Exception e) {

            }

        }


    }

    ///get list of files for process
    public ArrayList<HashMap<String, String>> getFolderList() {

        // Stays empty when the root has no entries or cannot be listed.
        ArrayList<HashMap<String, String>> folderlist = new ArrayList<HashMap<String, String>>();

        File rootFile = new File(getFolderPath());

        File[] list = rootFile.listFiles();
        if (list != null) {

            for (File file : list) {

                // Only directories are considered; loose files at the root are ignored.
                if (file.isDirectory()) {
                    Long size = folderSize(file);
                    // size / 1024 is whole-number division before widening to double. Example:
                    // 3,200,000 bytes give 3125 KB and about 3.05 MB, so that folder is deleted
                    // instead of queued.
                    double kb = size / 1024;
                    double mb = kb / 1024;
                    // folders under 3 MB are queued for upload, larger ones are removed
                    if (mb < 3) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        // The prefixes are stripped again when onHandleIntent builds file paths.
                        map.put("name", "Name: " + file.getName());
                        map.put("path", "Path: " + file.getParent());
                        folderlist.add(map);
                    } else {
                        Log.d("Upload", "deleting");
                        deleteFiles(file.getAbsolutePath());
                    }
                }

            }
        }
        return folderlist;

    }

    ///get folder size
    public static long folderSize(File directory) {
        // Sums file lengths, recursing into subdirectories, so nested content counts toward the 3
        // MB limit.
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
        // Creates the root folder on first use so the listing in getFolderList works on an
        // existing directory.
        String baseDir = Environment.getExternalStorageDirectory().getPath();
        File f = new File(baseDir, "WavAudioRecorderMalayalam");
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.getAbsolutePath();

    }


    //send message from service to activity
    private void publishResults(String realreason, String result) {
        // Broadcasts the reason and result as extras under the NOTIFICATION action for any
        // registered receiver.
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra("realreason", realreason);
        intent.putExtra(RESULT, result);
        sendBroadcast(intent);
    }


    ////delete the selected folders after uploading is finished
    public void deleteFiles(String filepath) {
        // Removal runs "rm -r" as a separate process; exec returns without waiting for it, and a
        // failure to start it is ignored, so the folder may still exist right after this method
        // returns.
        File file = new File(filepath);
        if (file.exists()) {

            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(new String[]{"rm", "-r", filepath});
            } catch (IOException e) {
            }
        }
    }

}
