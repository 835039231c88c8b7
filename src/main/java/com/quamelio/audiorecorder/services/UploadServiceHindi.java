/*
 * Uploads recordings kept on external storage, one multipart POST per recording subfolder, then
 * removes what was sent. Each intent scans the storage folder with getFolderList, which also
 * deletes subfolders of 1 MB or more. For each remaining folder, onHandleIntent reads the
 * transcript and optional category text, adds the saved user preferences, and posts them with the
 * audio file. A successful upload, or a file-not-found error, deletes the folder through
 * deleteFiles. Other failures leave it in place to be picked up by a later intent, and a rejected
 * response is also broadcast to listeners through publishResults.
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

public class UploadServiceHindi extends IntentService {
    public static final String FILENAME = "filename";
    public static final String FILEPATH = "filepath";

    private final static MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    public static final String URL = "urlpath";
    public static final String RESULT = "result";
    /**
     * Action string of the broadcast intent sent by publishResults; receivers must filter on this
     * exact value to get failure reports.
     */
    public static final String NOTIFICATION = "com.vogella.android.service.receiver";
    private int result = Activity.RESULT_CANCELED;

    public UploadServiceHindi() {
        // The name passed here labels the worker thread IntentService creates; intents are handled
        // one at a time on that thread, so the blocking network call below does not run on the
        // main thread.
        super("DownloadService");
    }

    // will be called asynchronously by Android
    @Override
    protected void onHandleIntent(Intent intent) {
        try {


            Log.d("uploaderhin", "camein");


            // This call can already have deleted oversized folders before the loop starts; only
            // folders under 1 MB come back here.
            ArrayList<HashMap<String, String>> folderList = getFolderList();
            for (int k = 0; k < folderList.size(); k++) {


                // Map values carry the "Name: " and "Path: " prefixes added in getFolderList.
                // This string keeps them; the derived paths below strip them with replace.
                String folderPath = folderList.get(k).get("path") + File.separatorChar + folderList.get(k).get("name");
                // Worked example: path "Path: /sdcard/WavAudioRecorderHindi", name "Name: rec1"
                // and user "u1" give "/sdcard/WavAudioRecorderHindi/rec1/u1rec1.txt" once both
                // prefixes are removed.
                String textpath = (folderPath + File.separatorChar + RegisterActivity.getDefaults("user", getApplicationContext()) + folderList.get(k).get("name") + ".txt")
                        .replace("Name: ", "").replace("Path: ", "");
                        // category.txt is optional. If it cannot be read, category stays "" and
                        // the upload still goes ahead.
                        String category="";
                try {
                    String categorypath=(folderPath+File.separatorChar+"category.txt").replace("Name: ", "").replace("Path: ", "");
                   category= Files.toString(new File(categorypath), Charsets.UTF_8);
                    Log.d("uploadeng",category);

                } catch (Exception e) {
                    Log.d("uploadeng","exception");
                }


                // Same naming rule as the transcript, with a .wav extension, so the transcript and
                // the audio of one recording differ only in their extension.
                String audioPath = (folderPath + File.separatorChar + RegisterActivity.getDefaults("user", getApplicationContext()) + folderList.get(k).get("name") + ".wav")
                        .replace("Name: ", "").replace("Path: ", "");
                try {
                    // A missing transcript throws FileNotFoundException here, which skips the
                    // upload and lands in the outer handler that deletes the folder.
                    String text = Files.toString(new File(textpath), Charsets.UTF_8);

                    String user = RegisterActivity.getDefaults("user", getApplicationContext());
                    String referedby = RegisterActivity.getDefaults("referedby", getApplicationContext());
                    String ownreferalcode = RegisterActivity.getDefaults("ownreferalcode", getApplicationContext());

                    OkHttpClient client = null;
                    try {


                        File audioFile = new File(audioPath);
                        client = new OkHttpClient();

                        String phone = RegisterActivity.getDefaults("phone", getApplicationContext());
                        String uuid = RegisterActivity.getDefaults("uuid", getApplicationContext());
                        String age = RegisterActivity.getDefaults("age", getApplicationContext());
                        String sex = RegisterActivity.getDefaults("sex", getApplicationContext());
                        String education = RegisterActivity.getDefaults("education", getApplicationContext());
                        String place = RegisterActivity.getDefaults("place", getApplicationContext());
                        // Every form part below is built from these strings, so each preference
                        // that was never saved is turned into an empty string rather than passed
                        // on as null.
                        if(place==null)
                        place="";
                        if(education==null)
                        education="";
                        // Several values travel in the single district field, joined by hyphens:
                        // district, device manufacturer, model, education, place and category, for
                        // example "D-Maker-Model-graduate-town-news" when category.txt holds
                        // "news".
                        String district = RegisterActivity.getDefaults("district", getApplicationContext())+"-"+Build.MANUFACTURER   +
                                "-"+ Build.MODEL+"-"+education+"-"+place+"-"+category;

                        if(age==null)
                        age="";
                        if(sex==null)
                        sex="";
                        if(district==null)
                        district="";
                        if(uuid==null)
                        uuid="";
                        if(user==null)
                        user="";
                        if(ownreferalcode==null)
                        ownreferalcode="";
                        if(referedby==null)
                        referedby="";
                        if(phone==null)
                        phone="";


                        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                        RequestBody requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("audio_file", audioFile.getName(),
                                        RequestBody.create(MEDIA_TYPE_PNG, audioFile))
                                .addFormDataPart("user", user)
                                .addFormDataPart("textfromphone", text)
                                .addFormDataPart("uuid", uuid)
                                .addFormDataPart("phone", phone)
                                .addFormDataPart("referedby",referedby)
                                .addFormDataPart("ownreferalcode",ownreferalcode)
                                .addFormDataPart("email",firebaseAuth.getCurrentUser().getEmail())
                                .addFormDataPart("age", age)
                                .addFormDataPart("sex",sex)
                                .addFormDataPart("district",district)

                                .build();
                        Log.d("check",text);
                        Request request = new Request.Builder()
                                .url("https://hindi.recorder.example/api/upload")
                                .post(requestBody)
                                .build();
                        // execute blocks until the server answers; an IOException from the
                        // connection goes to the catch handlers below instead of the status
                        // checks.
                        Response response = client.newCall(request).execute();
                        // The body is closed at once because only the status code is used
                        // afterwards.
                        response.close();

                        if (response.isSuccessful()) {
                            String absolutePath=audioFile.getAbsolutePath();
                            // Deleting the parent directory of the audio file removes the whole
                            // recording folder, transcript and category included, so the next run
                            // does not upload it again.
                            deleteFiles((absolutePath.substring(0,absolutePath.lastIndexOf("/"))));
                            Log.d("uploaderhin", "succeses" + response);
                        }

                        if (!response.isSuccessful()) {
                            Log.d("uploaderhin", "failure" + response);
                            // On a rejected upload the folder is kept, so a later intent retries
                            // it; listeners receive the response text and the word "failed".
                            publishResults(response.toString(), "failed");


                        }


                    } catch (FileNotFoundException e) {

                        // A file-not-found error during the request is treated as a broken
                        // recording: it is reported to analytics with the first 18 characters of
                        // the exception text and the folder is deleted so it stops being retried.
                        try {

                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                            Bundle bundle = new Bundle();
                            bundle.putString("Exception", e.toString().substring(0, 18));
                            bundle.putString("email",firebaseAuth.getCurrentUser().getEmail());
                            bundle.putString("name",RegisterActivity.getDefaults("user", getApplicationContext()) );


                            firebaseAnalytics.logEvent("ExceptionFileNotFound", bundle);
                            String filepath=audioPath.substring(0,audioPath.lastIndexOf("/"));
                            deleteFiles(filepath);


                           }catch (Exception ex){
                            // Any error while reporting or deleting is only logged, so the loop
                            // continues with the next folder.
                            Log.d("StartScreen",ex+"");
                        }




                    } catch (IOException e) {
                        // Other I/O errors, such as network failures, are only reported; the
                        // folder stays on disk for a later attempt.
                        try {
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                            Bundle bundle = new Bundle();
                            bundle.putString("ExceptionHindi", e.toString().substring(0, 18));
                            bundle.putString("email",firebaseAuth.getCurrentUser().getEmail());


                            firebaseAnalytics.logEvent("HindiException", bundle);

                        } catch (Exception ex) {
                            Log.d("StartScreen", "" + ex);

                        }

                        e.printStackTrace();
                    }
                } catch (FileNotFoundException e) {

                    // Reached when the transcript cannot be read; the audio path is already known,
                    // so its parent folder is deleted just as for a missing file during the
                    // request.
                    try {

                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                        Bundle bundle = new Bundle();
                        bundle.putString("Exception", e.toString().substring(0, 18));
                        bundle.putString("email",firebaseAuth.getCurrentUser().getEmail());
                        bundle.putString("name",RegisterActivity.getDefaults("user", getApplicationContext()) );


                        firebaseAnalytics.logEvent("ExceptionFileNotFound", bundle);
                         String filepath=audioPath.substring(0,audioPath.lastIndexOf("/"));
                        deleteFiles(filepath);

                    }catch (Exception ex){
                        Log.d("StartScreen",ex+"");
                    }




                } catch (IOException e) {
                    // I/O errors while reading the transcript leave the folder in place and only
                    // report the error.
                    try {
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                        FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                        Bundle bundle = new Bundle();
                        bundle.putString("ExceptionHindi", e.toString().substring(0, 18));
                        bundle.putString("email",firebaseAuth.getCurrentUser().getEmail());


                        firebaseAnalytics.logEvent("HindiException", bundle);

                    } catch (Exception ex) {
                        Log.d("StartScreen", "" + ex);

                    }

                    e.printStackTrace();
                }


            }
        } catch (Exception e) {
            // An exception escaping the inner handlers ends the whole loop, so the folders not yet
            // handled wait for the next intent.
            try {


                FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                Bundle bundle = new Bundle();
                bundle.putString("Exception", e.toString().substring(0, 18));
                bundle.putString("email", firebaseAuth.getCurrentUser().getEmail());
                bundle.putString("name",RegisterActivity.getDefaults("user", getApplicationContext()) );


                firebaseAnalytics.logEvent("ExceptionHindi", bundle);

            } catch (Exception ex) {
                Log.d("StartScreen", "" + ex);

            }


        }
    }

    /**
     * Returns one map per subfolder of the storage folder, with keys "name" and "path"; the values
     * carry "Name: " and "Path: " prefixes that callers must strip before using them as paths.
     */
    public ArrayList<HashMap<String, String>> getFolderList() {
        ArrayList<HashMap<String, String>> folderList = new ArrayList<HashMap<String, String>>();
        File f = new File(getFolderPath());
        File[] files = f.listFiles();

        // listFiles returns null when the folder cannot be listed, and the method then returns an
        // empty list.
        if (files != null)
            for (File inFile : files) {
                if (inFile.isDirectory()) {
                    long folderBytes = folderSize(inFile);
                    File[] subFiles = inFile.listFiles();

                    // The first division is whole-number division on a long, so the size is cut to
                    // whole kilobytes before the second division. For example, 900,000 bytes gives
                    // 878 and about 0.86 MB and is kept, while 1,048,576 bytes gives exactly 1.0
                    // and is deleted.
                    double sizeInMb = folderBytes / 1024;
                    sizeInMb = sizeInMb / 1024;

                    // A subfolder whose contents cannot be listed is neither returned nor deleted;
                    // it is skipped on every run.
                    if (subFiles != null) {
                        if (sizeInMb < 1) {
                            HashMap<String, String> folder = new HashMap<String, String>();
                            folder.put("name", "Name: " + inFile.getName());
                            folder.put("path", "Path: " + inFile.getParent());
                            folderList.add(folder);
                        } else
                        {
                            Log.d("Upload","deleting");
                            deleteFiles(inFile.getAbsolutePath());
                        }

                    }
                }
            }
        return folderList;
    }



    /**
     * Adds up the lengths of all files under the directory, recursing into each subdirectory, so
     * the total covers nested content as well.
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
     * Builds the path of the WavAudioRecorderHindi folder under external storage and creates it if
     * it is missing, so callers get a path even on the first run.
     */
    public String getFolderPath() {
        String mPath = Environment.getExternalStorageDirectory().getPath();
        File mDir = new File(mPath, "WavAudioRecorderHindi");
        if (!mDir.exists()) {
            mDir.mkdirs();
        }
        return mDir.getAbsolutePath();
    }




    /**
     * Sends the failure reason and status as the extras "realreason" and "result" on an intent
     * with the NOTIFICATION action.
     */
    private void publishResults(String realreason, String result) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra("realreason", realreason);
        intent.putExtra("result", result);
        sendBroadcast(intent);
    }



    /**
     * Removes the path recursively by running rm -r as a separate process. The call does not wait
     * for rm to finish, and an exception from starting the process is ignored, so callers cannot
     * tell whether the removal worked.
     */
    public  void deleteFiles(String path){
        Runtime runtime = Runtime.getRuntime();
        // Nothing is run when the path is already gone, so deleting the same folder twice does
        // nothing.
        if ((new File(path)).exists()) {
            try {
                runtime.exec(new String[]{"rm", "-r", path});
            } catch (IOException e) {

            }
        }

    }

}
