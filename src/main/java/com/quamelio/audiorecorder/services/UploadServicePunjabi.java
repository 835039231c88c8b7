/*
 * Uploads each small recording folder kept under a Punjabi recordings directory on external
 * storage to an HTTP endpoint, then removes the folder once the server accepts it. onHandleIntent
 * calls getFolderList, which scans the directory, deletes folders of 1 MB or more and returns the
 * rest with "Name: " and "Path: " prefixes. For each remaining folder, the service reads the
 * optional category, the transcript text and the wav file, adds profile values from
 * RegisterActivity.getDefaults, and posts them as one multipart form. A non-success response is
 * broadcast through publishResults, and exceptions are reported to Firebase Analytics. Folder
 * removal always goes through deleteFiles, which runs a shell rm.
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
 * As an IntentService, it handles start intents one at a time on a worker thread, so the blocking
 * file reads and the synchronous HTTP call below do not run on the main thread.
 */
public class UploadServicePunjabi  extends IntentService {

    /**
     * Action of the broadcast sent by publishResults, so a receiver must register for this exact
     * string to hear about failed uploads.
     */
    public static final String NOTIFICATION = "com.vogella.android.service.receiver";
    public static final String FILENAME = "filename";
    public static final String FILEPATH = "filepath";
    public static final String RESULT = "result";
    public static final String URL = "urlpath";
    private int result = Activity.RESULT_CANCELED;


    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    public UploadServicePunjabi() {
        // IntentService uses this string to name its worker thread.
        super("DownloadService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {

        try {


            Log.d("uploaderhin","camein");


            // The list holds only folders under 1 MB, because larger ones have already been
            // deleted during the scan.
            ArrayList<HashMap<String, String>> folderList = getFolderList();


            // any failure outside the upload handlers below ends the whole run
            for(int i = 0; i<folderList.size(); i++) {

                // The map values still carry their "Name: " and "Path: " prefixes here, so the
                // string is not yet a usable file path.
                String recordingPath = folderList.get(i).get("path") + File.separatorChar + folderList.get(i).get("name");

                String folderPath = recordingPath;

                // Builds the common stem of the transcript and audio files, which is the folder,
                // then user plus folder name. For example, path "Path:
                // /sdcard/WavAudioRecorderPunjabi", name "Name: rec1" and user "u" give
                // "/sdcard/WavAudioRecorderPunjabi/rec1/urec1". If the "user" preference is null,
                // string concatenation inserts the text "null" into the stem.
                recordingPath = (recordingPath + File.separatorChar + RegisterActivity.getDefaults("user", getApplicationContext()) + folderList.get(i).get("name")).replace("Name: ", "").replace("Path: ", "");
                String category = "";


                try {


                    // category.txt is optional. If it is missing or unreadable, category
                    // stays empty and the district field just ends with "-".
                    category =  Files.toString(new File(folderPath.replace("Name: ", "").replace("Path: ", "") + File.separatorChar + "category.txt"), Charsets.UTF_8);
                    Log.d("uploadeng", category);

                }catch (Exception e){

                    Log.d("uploadeng", "exception");

                }


                try {

                    // A missing transcript makes Files.toString throw FileNotFoundException, which
                    // sends control to the handler that deletes the folder.
                    File textFile = new File(recordingPath + ".txt");
                    String textFromFile = Files.toString(textFile, Charsets.UTF_8);


                    // Profile values are read fresh for every folder, so a change to the
                    // preferences during a run affects the later uploads.
                    String user = RegisterActivity.getDefaults("user", getApplicationContext());
                    String refered = RegisterActivity.getDefaults("referedby", getApplicationContext());
                    String ownrefered = RegisterActivity.getDefaults("ownreferalcode", getApplicationContext());
                    OkHttpClient client = new OkHttpClient();
                    File wavFile = new File(recordingPath + ".wav");


                    String uuid = RegisterActivity.getDefaults("uuid",getApplicationContext());
                    String phone = RegisterActivity.getDefaults("phone",getApplicationContext());

                    String age = RegisterActivity.getDefaults("age",getApplicationContext());
                    String sex = RegisterActivity.getDefaults("sex",getApplicationContext());
                    String education = RegisterActivity.getDefaults("education",getApplicationContext());
                    String place = RegisterActivity.getDefaults("place",getApplicationContext());

                    if(place == null){
                        place = "";
                    }
                    if(education == null){
                        education = "";
                    }

                    // Joins the profile and device fields with "-". For example, district "D",
                    // maker "M", model "X", education "E", place "P" and an empty category give
                    // "D-M-X-E-P-".
                    String district = RegisterActivity.getDefaults("district",getApplicationContext()) + "-" + Build.MANUFACTURER + "-" + Build.MODEL + "-" + education + "-" + place + "-" + category;


                    if(age == null){
                        age = "";
                    }
                    if(sex == null){
                        sex = "";
                    }
                    if(district == null){
                        district = "";
                    }
                    if(uuid == null){
                        uuid = "";
                    }
                    if(user == null){
                        user = "";
                    }
                    if(refered == null){
                        refered = "";
                    }
                    if(ownrefered == null){
                        ownrefered = "";
                    }
                    if(phone == null){
                        phone = "";
                    }

                    FirebaseAuth mAuth;
                    mAuth = FirebaseAuth.getInstance();

                    // Form field names and their order make up the server contract. The wav file
                    // is streamed from disk when the request is executed, not when it is built.
                    MultipartBody requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("audio_file", wavFile.getName(),
                                    RequestBody.create(MEDIA_TYPE_PNG, wavFile))
                            .addFormDataPart("user", user)
                            .addFormDataPart("textfromphone", textFromFile)
                            .addFormDataPart("uuid", uuid)
                            .addFormDataPart("phone", phone)
                            .addFormDataPart("referedby",refered)
                            .addFormDataPart("ownreferalcode",ownrefered)
                            .addFormDataPart("email", mAuth.getCurrentUser().getEmail())
                            .addFormDataPart("age", age)
                            .addFormDataPart("sex", sex)
                            .addFormDataPart("district", district)
                            .build();

                    Log.d("check", textFromFile);


                    Request request = new Request.Builder()
                            .url("https://upload.example/api/upload")
                            .post(requestBody)
                            .build();


                    // execute blocks until the response headers arrive. Closing right away frees
                    // the connection because the body is never read, and isSuccessful afterwards
                    // only checks the status code, 200 to 299.
                    Response response = client.newCall(request).execute();
                    response.close();


                    if (response.isSuccessful()) {
                        String audioPath = wavFile.getAbsolutePath();
                        // Strips the file name from the wav path, so
                        // "/sdcard/WavAudioRecorderPunjabi/rec1/urec1.wav" becomes ".../rec1". The
                        // whole folder, including category.txt, is then removed and is not
                        // uploaded again.
                        String recordingFolder = audioPath.substring(0, audioPath.lastIndexOf("/"));
                        deleteFiles(recordingFolder);

                        Log.d("uploaderhin", "succeses" + response);
                    }
                    if (!response.isSuccessful()) {

                        Log.d("uploaderhin", "failure" + response);

                        // Nothing is deleted on a rejected response, so the folder stays on disk
                        // and the next run posts it again.
                        publishResults(response.toString(), "failed");
                    }

                }  catch (FileNotFoundException e) {
                    // FileNotFoundException is caught before its parent IOException, so a folder
                    // missing its txt or wav file is logged and then deleted instead of being
                    // retried forever.
                    try {
                        FirebaseAnalytics mFirebaseAnalytics;

                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(UploadServicePunjabi.this);

                        FirebaseAuth mAuth;
                        mAuth = FirebaseAuth.getInstance();


                        Bundle bundle = new Bundle();
                        bundle.putString("Exception", e.toString().substring(0, 18));
                        bundle.putString("email", mAuth.getCurrentUser().getEmail());
                        bundle.putString("name", RegisterActivity.getDefaults("user", getApplicationContext()));
                        mFirebaseAnalytics.logEvent("ExceptionFileNotFound", bundle);

                        // Takes the parent of recordingPath, which is the recording folder, as on the
                        // success path.
                        String recordingFolder = recordingPath.substring(0, recordingPath.lastIndexOf("/"));
                        // If reporting fails first, for example because Analytics or Auth throws,
                        // this delete is skipped and the folder remains.
                        deleteFiles(recordingFolder);
                    } catch (Exception ex) {
                        Log.d("StartScreen", "" + ex);
                    }

                } catch (IOException e) {

                    // Other I/O failures, such as a network error during execute, are only logged,
                    // so the folder is kept for a later attempt.
                    try {
                        FirebaseAnalytics mFirebaseAnalytics;

                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(UploadServicePunjabi.this);

                        FirebaseAuth mAuth;
                        mAuth = FirebaseAuth.getInstance();


                        Bundle bundle = new Bundle();
                        bundle.putString("ExceptionPunjabi", e.toString().substring(0, 18));
                        bundle.putString("email", mAuth.getCurrentUser().getEmail());
                        mFirebaseAnalytics.logEvent("PunjabiException", bundle);
                    } catch (Exception ex) {
                        Log.d("StartScreen", "" + ex);
                    }

                    e.printStackTrace();
                }

            }




        }catch (Exception e) {

            // Reporting is wrapped separately so that a failure while logging cannot escape
            // onHandleIntent.
            try {
                FirebaseAnalytics mFirebaseAnalytics;

                mFirebaseAnalytics = FirebaseAnalytics.getInstance(UploadServicePunjabi.this);

                FirebaseAuth mAuth;
                mAuth = FirebaseAuth.getInstance();




                Bundle bundle = new Bundle();
                bundle.putString("Exception", e.toString().substring(0, 18));
                bundle.putString("email", mAuth.getCurrentUser().getEmail());
                bundle.putString("name", RegisterActivity.getDefaults("user", getApplicationContext()));
                mFirebaseAnalytics.logEvent("ExceptionPunjabi", bundle);
            } catch (Exception ex) {
                Log.d("StartScreen", "" + ex);
            }
        }


    }


    public ArrayList<HashMap<String, String>> getFolderList(){

        ArrayList<HashMap<String, String>> folderList = new ArrayList();
        // getFolderPath creates the directory if it is absent, so listFiles normally returns an
        // empty array rather than null on a fresh install.
        File f = new File(getFolderPath());
        File[] files = f.listFiles();


        if(files!=null) {
            for (File inFile : files) {
                // Plain files at the top level are ignored, and only subfolders count as
                // recordings.
                if (inFile.isDirectory()) {
                    long foldersize = folderSize(inFile);
                    File[] folderFiles = inFile.listFiles();
                    // Converts bytes to binary megabytes. For example, 524,288 bytes is 0.5 MB and
                    // is kept, while 1,572,864 bytes is 1.5 MB and is deleted.
                    double sizeInMb = ((double)foldersize/1024)/1024;

                    // A subfolder whose contents cannot be listed is neither queued nor deleted.
                    if(folderFiles!=null) {


                            // The "Name: " and "Path: " prefixes added here are what
                            // onHandleIntent strips with replace.
                            if(sizeInMb<1){
                        HashMap<String, String> folder = new HashMap<>();
                        folder.put("name", "Name: " + inFile.getName());
                        folder.put("path", "Path: " + inFile.getParent());
                        // Adding path and name of file to ArrayList
                        folderList.add(folder);

                    }else{
                        Log.d("Upload","deleting");
                                // Oversized folders are removed during the scan, so they never
                                // reach the upload loop.
                                deleteFiles(inFile.getAbsolutePath());

                            }

                }
            }}
        }
        return folderList;
    }


    /**
     * Recursively adds up the lengths of the regular files in the folder and in every nested
     * folder. The sizes of directory entries themselves are not counted.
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
        // Uses the root of shared external storage, so the app needs storage access for listing
        // and reading to succeed.
        String systemFolder = Environment.getExternalStorageDirectory().getPath();
        File mainFolder = new File(systemFolder, "WavAudioRecorderPunjabi");
        if (!mainFolder.exists()) {
            mainFolder.mkdirs();
        }
        return mainFolder.getAbsolutePath();
    }

    /**
     * Sends the response description as "realreason" and the outcome under RESULT. It is called
     * only for non-success HTTP responses.
     */
    private void publishResults(String realreason, String result) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra("realreason", realreason);
        intent.putExtra(RESULT, result);
        sendBroadcast(intent);
    }





    public void deleteFiles(String path) {
        File folder = new File(path);

        // Paths that do not exist are skipped without starting a process.
        if (folder.exists()) {
            // path passed as a single argument so spaces in it are not split
            String[] deleteCmd = {"rm", "-r", path};
            try {
                Runtime runtime = Runtime.getRuntime();
                // exec starts rm in a separate process and does not wait for it, so the folder may
                // still exist when this method returns. An IOException from starting the process
                // is ignored.
                runtime.exec(deleteCmd);
            } catch (IOException e) {
            }
        }
    }
}
