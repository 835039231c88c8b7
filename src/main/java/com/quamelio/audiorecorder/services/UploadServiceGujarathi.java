/*
 * Uploads recordings kept on external storage, running as an Android IntentService. Each pass
 * scans the recorder folder and deletes any recording folder of 1 MiB or more. It posts each
 * remaining folder's WAV audio and transcript as a multipart form, along with profile values read
 * through RegisterActivity.getDefaults. onHandleIntent drives the pass, getFolderList and
 * folderSize pick the folders, and deleteFiles removes a folder after a successful upload or a
 * missing file. Failures are logged as Firebase Analytics events instead of being thrown, so a
 * recording whose upload fails keeps its folder for a later pass.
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

public class UploadServiceGujarathi extends IntentService {
    /**
     * Broadcast action that publishResults sends, with the result under the RESULT extra.
     */
    public static final String NOTIFICATION = "com.vogella.android.service.receiver";
    public static final String FILENAME = "filename";
    public static final String URL = "urlpath";
    public static final String FILEPATH = "filepath";
    public static final String RESULT = "result";
    private int result = 0;
    private FirebaseAnalytics firebaseAnalytics;
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    public UploadServiceGujarathi() {
        // IntentService runs onHandleIntent on a worker thread with this name and handles queued
        // intents one at a time.
        super("DownloadService");
    }
    // Will be called asynchronously by Android
    @Override
    protected void onHandleIntent (Intent intent) {
        // Declared outside the inner try so the FileNotFoundException handler can delete this
        // recording's folder.
        String recordingPath;
        try {
            Log.d("uploaderguj","camein");
            // The intent's extras are not read; every call scans the whole recorder folder again.
            ArrayList<HashMap<String, String>> FolderList = getFolderList();
            for (int j = 0; j < FolderList.size(); j++) {
                // Entries carry "Path: " and "Name: " prefixes from getFolderList, so both are
                // stripped after joining.
                String folderPath = FolderList.get(j).get("path") + File.separatorChar + FolderList.get(j).get("name");
                // For parent /sdcard/WavAudioRecorderGujarathi, folder rec1 and user u7, this
                // gives /sdcard/WavAudioRecorderGujarathi/rec1/u7rec1, to which .txt and .wav are
                // appended below.
                recordingPath = (folderPath + File.separatorChar + RegisterActivity.getDefaults("user", getApplicationContext()) + FolderList.get(j).get("name")).replace("Name: ", "").replace("Path: ", "");
                folderPath = folderPath.replace("Name: ", "").replace("Path: ", "");
                String category = "";
                try {
                    // category.txt is optional; if it cannot be read, category stays empty and the
                    // upload still goes ahead.
                    File categoryFile = new File(folderPath + File.separatorChar + "category.txt");
                    category = Files.toString(categoryFile, Charsets.UTF_8);
                    Log.d("uploadeng",category);
                } catch (Exception e) {
                    Log.d("uploadeng","exception");
                }
                try {
                    String text = "";
                    String fileName = recordingPath + ".txt";
                    // A missing transcript throws FileNotFoundException here, which sends control
                    // to the handler that deletes the folder.
                    text = Files.toString(new File(fileName), Charsets.UTF_8);
                    String user  = RegisterActivity.getDefaults("user",getApplicationContext());
                    String referedby = RegisterActivity.getDefaults("referedby",getApplicationContext());
                    String ownreferalcode = RegisterActivity.getDefaults("ownreferalcode",getApplicationContext());
                    File audioFile = new File(recordingPath + ".wav");
                    OkHttpClient client = new OkHttpClient();
                    String phone  = RegisterActivity.getDefaults("phone",getApplicationContext());
                    String uuid = RegisterActivity.getDefaults("uuid", getApplicationContext());
                    String age = RegisterActivity.getDefaults("age",getApplicationContext());
                    String sex = RegisterActivity.getDefaults("sex",getApplicationContext());
                    String edu = RegisterActivity.getDefaults("education",getApplicationContext());
                    String place = RegisterActivity.getDefaults("place",getApplicationContext());
                    // Empty strings take the place of missing stored values, so these form fields
                    // are sent as empty.
                    if(place==null){
                        place="";
                    }
                    if(edu==null){
                        edu="";
                    }
                    String district = RegisterActivity.getDefaults("district",getApplicationContext());
                    // Device make and model, education, place and category are joined with hyphens
                    // and sent in the "district" form field.
                    String extraInfo= district+"-"+Build.MANUFACTURER+"-"+Build.MODEL+"-"+edu+"-"+place+"-" + category;
                    if(age==null){
                        age="";
                    }
                    if(sex==null){
                        sex="";
                    }
                    if(extraInfo==null){
                        extraInfo="";
                    }
                    FirebaseAuth mFirebaseAuth;
                    // The email part needs a signed-in Firebase user; otherwise the exception
                    // reaches the outer catch and ends the pass.
                    mFirebaseAuth = FirebaseAuth.getInstance();
                    RequestBody requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("audio_file", audioFile.getName(), RequestBody.create(MEDIA_TYPE_PNG, audioFile))
                            .addFormDataPart("user",user)
                            .addFormDataPart("textfromphone",text)
                            .addFormDataPart("uuid",uuid)
                            .addFormDataPart("phone",phone)
                            .addFormDataPart("referedby",referedby)
                            .addFormDataPart("ownreferalcode",ownreferalcode)
                            .addFormDataPart("email",mFirebaseAuth.getCurrentUser().getEmail())
                            .addFormDataPart("age",age)
                            .addFormDataPart("sex",sex)
                            .addFormDataPart("district",extraInfo)

                            .build();
                    Log.d("check",text);


                    Request request = new Request.Builder()
                            .url("https://upload.example/gujarathi/api/upload")
                            .post(requestBody)
                            .build();
                    // A synchronous call, which is acceptable because onHandleIntent already runs
                    // off the main thread.
                    Response response = client.newCall(request).execute();
                    // Only the status code is checked after closing; the response body is never
                    // read.
                    response.close();
                    if (response.isSuccessful()) {
                        // remove the uploaded recording's folder
                        String absolutePath = audioFile.getAbsolutePath();
                        // Cutting at the last slash drops the file name and leaves the recording
                        // folder, so the WAV, transcript and category files are deleted together.
                        String truncatedPath = absolutePath.substring(0,absolutePath.lastIndexOf("/"));
                        deleteFiles(truncatedPath);
                        Log.d("uploaderguj","succeses"+response);

                    }
                    // A non-success status only logs an event and keeps the folder for a later
                    // pass.
                    if (!response.isSuccessful()) {
                        try {
                            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                            Bundle params = new Bundle();
                            firebaseAnalytics.logEvent("ResponseFGuja", params);
                        }catch (Exception e) {
                            Log.d("uploadereng", ""+e);
                        }
                    }
                } catch (java.io.FileNotFoundException e) {
                    try {
                        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                        Bundle params = new Bundle();
                        // Only the first 18 characters of the exception text are logged.
                        params.putString("Exception", e.toString().substring(0,18));
                        firebaseAnalytics.logEvent("FileNGuj", params);
                        // Deleting the folder stops a recording with a missing file from being
                        // tried again on every pass.
                        deleteFiles(recordingPath.substring(0,recordingPath.lastIndexOf("/")));
                    }catch (Exception ee) {
                        Log.d("uploadereng", ""+ee);
                    }
                }
                catch (IOException e) {
                    try {
                        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                        Bundle params = new Bundle();
                        params.putString("Exception", e.toString().substring(0,18));
                        firebaseAnalytics.logEvent("ExceptionGuj", params);
                    }catch (Exception ee){
                        Log.d("StartScreen", ""+ee);
                    }
                }
            }
        } catch (Exception e) {
            try {
                firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                Bundle params = new Bundle();
                params.putString("ExceptionNormal", e.toString().substring(0,18));
                firebaseAnalytics.logEvent("ExceptionNormal", params);
            }catch (Exception ee){

            }
        }
    }
    /**
     * Lists only the direct subdirectories of the recorder root; size is checked here, and
     * oversize folders are deleted rather than returned.
     */
    public ArrayList<HashMap<String, String>> getFolderList() {
        ArrayList<HashMap<String, String>> fileList = new ArrayList<HashMap<String, String>>();
        String folderPath = getFolderPath();
        File f = new File(folderPath);
        File[] files = f.listFiles();

        if (files != null) {
            for (File inFile : files) {
                if (inFile.isDirectory()) {
                    long size = folderSize(inFile);
                    // The byte count is divided as a long before widening. For example, 1,048,575
                    // bytes gives 1023 KB and about 0.999 MB, so the folder is kept, while
                    // 1,048,576 bytes gives exactly 1.0 and the folder is deleted.
                    double kilobytes = (size / 1024);
                    double megabytes = (kilobytes / 1024);
                    File[] datafiles = inFile.listFiles();
                    if(megabytes<1) {
                        HashMap<String, String> data = new HashMap<String, String>();
                        data.put("name", "Name: " + inFile.getName());
                        // The prefixes are added here and removed again by the caller.
                        data.put("path", "Path: " + inFile.getParent());
                        fileList.add(data);
                    }else{
                        Log.d("Upload","deleting");
                        deleteFiles(inFile.getAbsolutePath());
                    }
                }
            }
        }
        return fileList;

    }

    /**
     * Adds up file lengths, recursing into subdirectories, so nested files count toward the 1 MiB
     * limit.
     */
    public static long folderSize(File directory) {
        long length = 0;
        File files[]=directory.listFiles();
        for (File file : files)
            if (file.isFile())
                length += file.length();
            else
                length += folderSize(file);
        return length;
    }

    /**
     * Creates the recorder root on first use, so listing it returns an empty array rather than
     * failing.
     */
    public String getFolderPath() {
        String filepath = Environment.getExternalStorageDirectory().getPath();
        File file = new File(filepath,"WavAudioRecorderGujarathi");

        if(!file.exists()){
            file.mkdirs();
        }
        return file.getAbsolutePath();
    }

    /**
     * Sends the reason and the result as extras of a NOTIFICATION broadcast.
     */
    private void publishResults(String realreason,String result) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra("realreason", realreason);
        intent.putExtra(RESULT, result);
        sendBroadcast(intent);
    }
    public void deleteFiles(String path) {

        File file = new File(path);

        if (file.exists()) {
            // Runs a recursive rm as a separate process without waiting for it, so deletion may
            // finish after this method returns. A failure to start the process is ignored.
            String[] deleteCmd = {"rm", "-r", file.getAbsolutePath()};
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(deleteCmd);
            } catch (IOException e) {
            }
        }
    }


}
