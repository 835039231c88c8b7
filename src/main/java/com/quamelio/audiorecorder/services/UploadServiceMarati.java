/*
 * Uploads recordings kept as subfolders of a folder on external storage. getFolderList picks the
 * subfolders under 3 MB, sizing each with folderSize and removing larger ones through deleteFiles.
 * For each picked folder, onHandleIntent reads a transcript, a WAV file and an optional category
 * file, then posts them as a multipart form together with the user's stored profile values. A
 * successful response deletes that folder, while failures are recorded as analytics events instead
 * of being thrown. IntentService runs onHandleIntent on its own worker thread, so the blocking
 * HTTP call is made off the main thread.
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

public class UploadServiceMarati extends IntentService {
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    public static final String NOTIFICATION = "com.vogella.android.service.receiver";
    public static final String URL = "urlpath";
    public static final String RESULT = "result";
    public static final String FILENAME = "filename";
    public static final String FILEPATH = "filepath";
    private int result = Activity.RESULT_CANCELED;
    private FirebaseAnalytics firebaseAnalytics;
    public UploadServiceMarati() {
        // IntentService uses this string as the name of its worker thread.
        super("DownloadService");
    }

    // Will be called asynchronously by Android
    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Log.d("uploadermarati", "camein");
            // The map values carry "Name: " and "Path: " labels added by getFolderList, so every
            // path built from them has to strip those labels before use.
            ArrayList<HashMap<String, String>> folderList = getFolderList();
            for (int h = 0; h < folderList.size(); h++) {
                String recordingPath = folderList.get(h).get("path") + File.separatorChar + folderList.get(h).get("name");
                String folderPath = folderList.get(h).get("path") + File.separatorChar + folderList.get(h).get("name");
                // Example: path "Path: /sdcard/WavAudioRecorderMarati", name "Name: rec1" and user
                // "u" give "/sdcard/WavAudioRecorderMarati/rec1/urec1" once both labels are
                // removed, and ".txt" or ".wav" is appended later. A null user becomes the text
                // "null" in the file name.
                recordingPath = recordingPath + File.separatorChar + RegisterActivity.getDefaults("user", getApplicationContext()) + folderList.get(h).get("name");
                recordingPath = recordingPath.replace("Name: ", "");
                recordingPath = recordingPath.replace("Path: ", "");
                String category = "";
                // folderPath still holds both labels at this point, so they are stripped inline to
                // locate category.txt in the recording's folder.
                try {
                    // category.txt is optional. If it cannot be read, category stays empty and
                    // the upload still goes ahead.
                    category = Files.toString(new File((folderPath.replace("Name: ", "")).replace("Path: ", "") + File.separatorChar + "category.txt"), Charsets.UTF_8);
                    Log.d("uploadmarati",category);
                }catch(Exception e){Log.d("uploadmarati","exception");}

                try {
                    // get text
                    String transcript = Files.toString(new File(recordingPath + ".txt"), Charsets.UTF_8);
                    String user = RegisterActivity.getDefaults("user", getApplicationContext());
                    String ref_code = RegisterActivity.getDefaults("referedby", getApplicationContext());
                    String own_ref = RegisterActivity.getDefaults("ownreferalcode", getApplicationContext());
                    File audioFile = new File(recordingPath + ".wav");
                    OkHttpClient client = new OkHttpClient();
                    String phone = RegisterActivity.getDefaults("phone", getApplicationContext());
                    String uuid = RegisterActivity.getDefaults("uuid", getApplicationContext());
                    String age = RegisterActivity.getDefaults("age", getApplicationContext());
                    String sex = RegisterActivity.getDefaults("sex", getApplicationContext());
                    String education = RegisterActivity.getDefaults("education", getApplicationContext());
                    String current_location = RegisterActivity.getDefaults("place", getApplicationContext());
                    // Missing education and place are replaced before the concatenation below, so
                    // the joined text does not contain "null" for them.
                    if(current_location==null){
                        current_location="";
                    }
                    if(education==null){
                        education="";
                    }
                    // The district, device maker, model, education, place and category are joined
                    // with "-" and sent together as the "district" form field.
                    String mobile_details = RegisterActivity.getDefaults("district",getApplicationContext()) + "-" + Build.MANUFACTURER + "-" + Build.MODEL + "-" + education + "-" + current_location + "-" + category;
                    if (age == null) {
                        age = "";
                    }
                    if (sex == null) {
                        sex = "";
                    }
                    if (mobile_details == null) {
                        mobile_details = "";
                    }

                    FirebaseAuth auth = FirebaseAuth.getInstance();
                    RequestBody formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM).addFormDataPart("audio_file", audioFile.getName(), RequestBody.create(MEDIA_TYPE_PNG, audioFile))
                            .addFormDataPart("user", user).addFormDataPart("textfromphone", transcript).addFormDataPart("uuid", uuid)
                            .addFormDataPart("phone", phone).addFormDataPart("referedby", ref_code).addFormDataPart("ownreferalcode", own_ref)
                            .addFormDataPart("email", auth.getCurrentUser().getEmail()).addFormDataPart("age", age).addFormDataPart("sex", sex)
                            .addFormDataPart("district", mobile_details).build();
                    Log.d("uploadermarati", "To be sent: " + transcript);
                    Request request = new Request.Builder().url("https://api.example/marati/api/upload").post(formBody).build();
                    // execute() blocks until the server answers. A network failure throws
                    // IOException, which leaves the files in place for a later run.
                    Response response = client.newCall(request).execute();
                    response.close();
                    // Verify the response...
                    if (response.isSuccessful()) {
                        // Removes the WAV file's parent directory, which is the whole recording
                        // folder. For example, ".../rec1/urec1.wav" becomes ".../rec1".
                        deleteFiles(audioFile.getAbsolutePath().substring(0, audioFile.getAbsolutePath().lastIndexOf("/")));

                        Log.d("uploadermarati", "succeses" + response);

                    }
                    if (!response.isSuccessful()) {
                        try {
                            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                            Bundle bundle = new Bundle();
                            firebaseAnalytics.logEvent("ResponseFailEng", bundle);
                        } catch (Exception e) {
                            Log.d("uploadermarati", e + "");
                        }
                    }
                } catch (FileNotFoundException e) {
                    try {
                        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                        Bundle bundle = new Bundle();
                        // Only the first 18 characters of the exception text are kept in the event
                        // bundle.
                        bundle.putString("Exception", (e.toString()).substring(0, 18));
                        firebaseAnalytics.logEvent("FileNMarati", bundle);
                        // A recording whose transcript or audio file is missing has its folder
                        // removed, so it is not listed again on the next run.
                        deleteFiles(recordingPath.substring(0, recordingPath.lastIndexOf("/")));
                    } catch (Exception exception) {
                        Log.d("uploadermarati", exception + "");
                    }
                } catch (IOException e) {
                    try {
                        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                        Bundle bundle = new Bundle();
                        bundle.putString("Exception", (e.toString()).substring(0, 18));
                        // Other I/O failures leave the folder untouched, so the same recording is
                        // attempted again the next time the service runs.
                        firebaseAnalytics.logEvent("ExceptionMarati", bundle);
                    } catch (Exception exception) {
                        Log.d("uploadermarati", exception + "");
                    }
                }
            }
        } catch (Exception e) {
            try {
                firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                Bundle bundle = new Bundle();
                bundle.putString("ExceptionNormal", (e.toString()).substring(0, 18));
                firebaseAnalytics.logEvent("ExceptionNormal", bundle);
            } catch (Exception exception) {

            }
        }

    }

    public ArrayList<HashMap<String, String>> getFolderList() {
        ArrayList<HashMap<String, String>> fileList = new ArrayList<>();

        String path = getFolderPath();
        File dir = new File(path);
        File[] files = dir.listFiles();

        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    // folderSize recurses through nested subfolders, so the size counts every file
                    // below the folder.
                    long directorysize = folderSize(f);
                    // Kilobytes are found by integer division and then divided as a double. For
                    // example, 2,500,000 bytes becomes 2441 KB, which is about 2.38 MB and is
                    // kept.
                    double directorysizemb = directorysize / 1024 / 1024.0;
                    // Folders of 3 MB or more are deleted without being uploaded.
                    if (directorysizemb < 3) {
                        HashMap<String, String> folder = new HashMap();
                        // The labels stored here must match the replace() calls in onHandleIntent
                        // that remove them.
                        folder.put("name", "Name: " + f.getName());
                        folder.put("path", "Path: " + f.getParent());
                        fileList.add(folder);
                    } else {
                        // too large: delete it
                        Log.d("Upload", "deleting");
                        deleteFiles(f.getAbsolutePath());

                    }

                }
            }
        }
        return fileList;
    }

    public static long folderSize(File directory) {
        long length = 0;
        // Adds file lengths directly and recurses into each non-file entry, so the total covers
        // the whole tree.
        for (File file : directory.listFiles()) {
            if (file.isFile())
                length += file.length();
            else
                length += folderSize(file);
        }
        return length;
    }

    public String getFolderPath() {
        // The folder is created if it is absent, so callers always receive a path, though it may
        // be empty.
        String sdcard_path = Environment.getExternalStorageDirectory().getPath();
        File mFolder = new File(sdcard_path, "WavAudioRecorderMarati");
        if (!mFolder.exists()) {
            mFolder.mkdirs();
        }
        return mFolder.getAbsolutePath();
    }

    private void publishResults(String realreason, String result) {
        // Sends a broadcast with the NOTIFICATION action string, carrying the reason and the
        // result as extras.
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra("realreason", realreason);
        intent.putExtra(RESULT, result);
        sendBroadcast(intent);
    }

    public void deleteFiles(String path) {
        File file = new File(path);
        if (file.exists()) {
            // pass the path as one argument so spaces in it are not split
            String[] deleteCmd = {"rm", "-r", path};
            Runtime runtime = Runtime.getRuntime();
            try {
                // exec starts rm as a separate process and returns without waiting for it, so the
                // folder may still exist when this method returns. A failure to start the process
                // is silently ignored.
                runtime.exec(deleteCmd);
            } catch (IOException e) {
            }
        }

    }

}
