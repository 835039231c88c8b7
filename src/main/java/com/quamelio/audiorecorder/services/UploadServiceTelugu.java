/*
 * Uploads each pending recording folder under the Telugu recorder directory on external storage to
 * a remote endpoint and broadcasts the result. getFolderList removes subfolders of 1 MB or more
 * and returns the others with "Name: " and "Path: " prefixes on their values. onHandleIntent turns
 * each entry back into a recording path, reads its transcript and category, and posts a multipart
 * form with the .wav file and stored profile values. Uploaded folders, and folders with no
 * transcript, are removed through deleteFiles, and outcomes go out through publishResults.
 */
package com.quamelio.audiorecorder.services;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.google.common.base.Charsets;
import com.google.common.io.Files;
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
 * Intents are handled one at a time on the IntentService worker thread, which keeps the blocking
 * reads and the synchronous upload off the main thread.
 */
public class UploadServiceTelugu extends IntentService {

    /**
     * Same action value as the Tamil service, so a receiver registered for it hears broadcasts
     * from both services.
     */
    public static final String NOTIFICATION = "com.vogella.android.service.receiver";
    public static final String URL = "urlpath";
    public static final String FILENAME = "filename";
    public static final String FILEPATH = "filepath";
    public static final String RESULT = "result";


    private int result = Activity.RESULT_CANCELED;

    public UploadServiceTelugu() {
        // The super argument names the worker thread.
        super("DownloadService");

    }


    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Log.d("uploaderkan", "camein");

            // Oversized folders are deleted during this scan, before any upload begins.
            ArrayList<HashMap<String, String>> folderList = getFolderList();
            for (int i = 0; i < folderList.size(); i++) {
                String recordingPath = folderList.get(i).get("path") +
                        File.separatorChar + folderList.get(i).get("name");
                String categoryFolder = folderList.get(i).get("path") + File.separatorChar + folderList.get(i).get("name");
                // Example: "Path: ROOT/WavAudioRecorderTelugu" and "Name: rec1" with user value
                // "u" become "ROOT/WavAudioRecorderTelugu/rec1/urec1" after both replaces, which
                // remove every occurrence of each prefix.
                recordingPath = recordingPath + File.separatorChar + RegisterActivity.getDefaults("user", getApplicationContext())+folderList.get(i).get("name");
                recordingPath = recordingPath.replace("Name: ", "");
                recordingPath = recordingPath.replace("Path: ", "");
                String categorytext = "";

                // Category lookup is optional: on any failure categorytext stays empty and the
                // upload continues.
                try {
                    categoryFolder = categoryFolder.replace("Name: ", "");
                    categoryFolder = categoryFolder.replace("Path: ", "");
                    String categorypath = categoryFolder + File.separatorChar + "category.txt";
                    File categoryfile = new File(categorypath);
                    categorytext = Files.toString(categoryfile, Charsets.UTF_8);
                    Log.d("uploadeng", categorytext);
                }
                catch (Exception e){
                    Log.d("uploadeng", "exception");
                }

                try {
                    String filenametxt = recordingPath + ".txt";
                    File textFile = new File(filenametxt);
                    // If the transcript is missing, FileNotFoundException skips the upload and the
                    // folder is deleted in the handler below.
                    String textfromphone = Files.toString(textFile, Charsets.UTF_8);
                    String referedby = RegisterActivity.getDefaults("referedby", getApplicationContext());
                    String ownreferalcode = RegisterActivity.getDefaults("ownreferalcode", getApplicationContext());
                    String filenamewav = recordingPath + ".wav";
                    final File audioFile = new File(filenamewav);
                    OkHttpClient client = new OkHttpClient();
                    String user = RegisterActivity.getDefaults("user", getApplicationContext());
                    String phone = RegisterActivity.getDefaults("phone", getApplicationContext());
                    String uuid = RegisterActivity.getDefaults("uuid", getApplicationContext());
                    String age = RegisterActivity.getDefaults("age", getApplicationContext());
                    String sex = RegisterActivity.getDefaults("sex", getApplicationContext());
                    String education = RegisterActivity.getDefaults("education", getApplicationContext());
                    String place = RegisterActivity.getDefaults("place", getApplicationContext());
                    String district = RegisterActivity.getDefaults("district", getApplicationContext());
                    // place and education are blanked before concatenation so they do not appear
                    // as the text "null".
                    if(place == null)
                    {
                        place ="";
                    }

                    if(education == null)
                    {
                        education ="";
                    }
                    // Example: "D", "M", "X", empty education and place, and category "c" give
                    // "D-M-X---c", sent in the "district" field.
                    String phonedetails = district+"-"+Build.MANUFACTURER+"-"+Build.MODEL+"-"+education+"-"+place+"-"+categorytext;
                    // age and sex become empty strings so their form parts carry an empty value.
                    if(age ==null){
                        age = "";
                    }
                    if(sex == null)
                    {
                        sex = "";
                    }

                    if(phonedetails == null)
                    {
                        phonedetails = "";
                    }
                    String folderpath_grouplevel;

                    // With no signed-in Firebase user, getCurrentUser returns null, and the
                    // exception ends the whole loop through the outer catch.
                    FirebaseAuth mAuth = FirebaseAuth.getInstance();
                    // The audio part is streamed from the .wav file under its own name; all other
                    // parts are text fields.
                    RequestBody requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("audio_file", audioFile.getName(),
                                    RequestBody.create(MEDIA_TYPE_PNG, audioFile))
                            .addFormDataPart("user", user)
                            .addFormDataPart("textfromphone", textfromphone)
                            .addFormDataPart("uuid", uuid)
                            .addFormDataPart("phone", phone)
                            .addFormDataPart("referedby", referedby)
                            .addFormDataPart("ownreferalcode", ownreferalcode)
                            .addFormDataPart("email", mAuth.getCurrentUser().getEmail())
                            .addFormDataPart("age", age)
                            .addFormDataPart("sex", sex)
                            .addFormDataPart("district", phonedetails)
                            .build();

                    Log.d("check",textfromphone);
                    Request request = new Request.Builder()
                            .url("https://voice-upload.example/telugu/api/upload")
                            .post(requestBody)
                            .build();
                    // Synchronous request. A network failure raises IOException, which leaves the
                    // folder in place for a later run.
                    Response response = client.newCall(request).execute();
                    // The connection is released here; isSuccessful still reads the status code
                    // already held by the response.
                    response.close();

                    // Success means status 200 to 299.
                    if(response.isSuccessful()) {
                        // the recording's folder is removed once it has been uploaded
                        folderpath_grouplevel = audioFile.getAbsolutePath();
                        // Cutting at the last "/" turns ".../rec1/urec1.wav" into ".../rec1", the
                        // recording folder.
                        folderpath_grouplevel = folderpath_grouplevel.substring(0, folderpath_grouplevel.lastIndexOf("/"));

                        deleteFiles(folderpath_grouplevel);
                        Log.d("uploaderkan", "succeses"+response);
                        publishResults("suceess" ,"success");
                    }
                    // A non-2xx status keeps the folder and broadcasts the response text.
                    if (!response.isSuccessful()) {
                        Log.d("uploaderkan", "failure" + response);
                        publishResults(response.toString(), "failed");
                    }
                } catch (FileNotFoundException e) {
                    // A recording with no transcript is discarded so it is not retried.
                    String folderpath_grouplevel = recordingPath.substring(0, recordingPath.lastIndexOf("/"));

                    deleteFiles(folderpath_grouplevel);
                    Log.d("uploaderkan", "exception" + e);
                    publishResults("filenotfound", "failure");
                } catch (IOException e) {
                    // Read and network errors keep the folder and report the exception text.
                    Log.d("uploaderkan", "exception" + e);
                    publishResults(e.toString() + "", "failure");
                    e.printStackTrace();
                }
           }
        } catch (Exception e) {
            // Other exceptions stop processing of the remaining folders for this intent.
            Log.d("","" + e);
        }
    }


    /**
     * Only subdirectories directly under the recorder directory are collected; an unlistable
     * directory yields an empty list.
     */
    public ArrayList<HashMap<String, String>> getFolderList() {
        ArrayList<HashMap<String, String>> folderList = new ArrayList<HashMap<String, String>>();
        File f = new File(getFolderPath());
        File[] files = f.listFiles();

        if (files != null) {
            for (File inFile : files) {
                if (inFile.isDirectory()) {
                    long size = folderSize(inFile);
                    inFile.listFiles();
                    // Example: 2097152 bytes is 2048 KB, which is 2 MB, so that folder is deleted
                    // rather than uploaded.
                    double sizeKb = (double) size / 1024;
                    double sizeMb = sizeKb / 1024;
                    // folders of 1 MB or more are deleted instead of uploaded
                    if (sizeMb < 1) {
                        HashMap<String, String> item = new HashMap<String, String>();
                        // The prefixed values are stripped again in onHandleIntent before use as
                        // paths.
                        item.put("name", "Name: " + inFile.getName());
                        item.put("path", "Path: " + inFile.getParent());
                        folderList.add(item);
                    } else {
                        Log.d("Upload", "deleting");
                        deleteFiles(inFile.getAbsolutePath());
                    }
                }
            }
        }

        return folderList;
    }

    /**
     * Total byte size of all files under the directory, found by recursing through subdirectories.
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

    /**
     * Ensures the recorder directory exists on external storage and returns its absolute path.
     */
    public String getFolderPath() {
        String root = Environment.getExternalStorageDirectory().getPath();
        File audioDir = new File(root, "WavAudioRecorderTelugu");
        if (!audioDir.exists()) {
            audioDir.mkdirs();
        }
        return audioDir.getAbsolutePath();
    }

    /**
     * Sends one broadcast with a detail string and a status word: "success", "failed" or
     * "failure".
     */
    private void publishResults(String realreason, String result) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra("realreason", realreason);
        intent.putExtra(RESULT, result);
        sendBroadcast(intent);
    }

    /**
     * Content type attached to the audio part of each upload.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    /**
     * Deletes the path with an external "rm -r" process when it exists, without waiting for that
     * process to finish; an error starting it is ignored.
     */
    public void deleteFiles(String dir) {

        File file = new File(dir);
        if (file.exists()) {
            String[] deleteCmd = {"rm", "-r", dir};
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(deleteCmd);

            } catch (IOException e) {
            }
        }

    }

}
