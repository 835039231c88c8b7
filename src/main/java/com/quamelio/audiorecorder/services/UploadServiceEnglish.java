/*
 * Uploads English voice recordings from external storage to a remote server and removes the
 * folders it has handled. onHandleIntent asks getFolderList for every subfolder of the directory
 * from getFolderPath, which also deletes any folder of 3 MB or more. For each remaining folder it
 * reads the transcript and an optional category.txt, then posts the .wav file with profile values
 * from RegisterActivity.getDefaults as a multipart form. A successful response or a missing file
 * deletes the folder, while other failures keep it and log a Firebase Analytics event.
 * IntentService runs all of this on its worker thread, one intent at a time.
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

public class UploadServiceEnglish extends IntentService
{
    public UploadServiceEnglish()
    {
        // The string passed to super names the IntentService worker thread.
        super("DownloadService");
    }

    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    private int result = Activity.RESULT_CANCELED;
    public static final String URL = "urlpath";
    public static final String FILENAME = "filename";

    public static final String FILEPATH = "filepath";
    public static final String RESULT = "result";
    /**
     * Action string of the broadcast Intent that publishResults sends.
     */
    public static final String NOTIFICATION = "com.vogella.android.service.receiver";
    /**
     * Only the outer catch in onHandleIntent assigns this field; the inner handlers use local
     * instances.
     */
    private FirebaseAnalytics firebaseAnalytics;
    // will be called asynchronously by Android
    @Override
    protected void onHandleIntent(Intent intent) {
        try
        {
            Log.d("uploadereng","camein");

            // Oversized folders are already deleted by the time this list returns.
            ArrayList<HashMap<String, String>> folder_list = getFolderList();

            for (int i = 0; i < folder_list.size(); i++)
            {
                // Both parts still carry their labels, e.g. "Path:
                // /storage/emulated/0/WavAudioRecorderEnglish/Name: rec1".
                String folder_path = folder_list.get(i).get("path") + File.separatorChar + folder_list.get(i).get("name");
                // The recording base name is the stored user value followed by the folder name,
                // e.g. user "u7" in folder "rec1" gives ".../rec1/u7rec1", with ".txt" and ".wav"
                // added later.
                String recording_path = folder_path + File.separatorChar + RegisterActivity.getDefaults("user" ,getApplicationContext()) + folder_list.get(i).get("name");
                String text = "";
                // replace removes every occurrence of each label, leaving a plain file path.
                recording_path = recording_path.replace("Name: ", "");
                recording_path = recording_path.replace("Path: ", "");

                String category = "";
                try {
                    String category_folder = folder_path.replace("Name: ","");
                    category_folder = category_folder.replace("Path: ","");

                    // category.txt is optional. On any failure category stays "" and the
                    // upload still goes ahead.
                    category = Files.toString(new File(category_folder + File.separatorChar + "category.txt"), Charsets.UTF_8);
                    Log.d("uploadeng",category);
                }
                catch(Exception e)
                {
                    Log.d("uploadeng","exception");
                }

                try
                {
                    // If the transcript is missing, FileNotFoundException skips the upload and
                    // goes to the handler that deletes the folder.
                    text = Files.toString(new File(recording_path + ".txt"), Charsets.UTF_8);

                    String user = RegisterActivity.getDefaults("user", getApplicationContext());
                    String refered_by = RegisterActivity.getDefaults("referedby", getApplicationContext());
                    String own_refered_by = RegisterActivity.getDefaults("ownreferalcode", getApplicationContext());


                    File audio_file = new File(recording_path + ".wav");

                    OkHttpClient okHttpClient = new OkHttpClient();


                    String phone = RegisterActivity.getDefaults("phone", getApplicationContext());
                    String uuid = RegisterActivity.getDefaults("uuid", getApplicationContext());
                    String age = RegisterActivity.getDefaults("age", getApplicationContext());


                    String sex = RegisterActivity.getDefaults("sex", getApplicationContext());
                    String place = RegisterActivity.getDefaults("place", getApplicationContext());
                    // Replacing null with "" keeps the word "null" out of the joined district
                    // string built below.
                    if (place == null)
                        place = "";
                    String educ = RegisterActivity.getDefaults("education", getApplicationContext());
                    if (educ == null)
                        educ = "";
                    String med = RegisterActivity.getDefaults("medium", getApplicationContext());
                    if (med == null)
                        med = "";
                    String lang = RegisterActivity.getDefaults("lang", getApplicationContext());
                    if (lang == null)
                        lang = "";
                    String nativelang = RegisterActivity.getDefaults("native", getApplicationContext());
                    if (nativelang == null)
                        nativelang = "";

                    // Several fields are packed into one hyphen-joined value, e.g.
                    // "Pune-Samsung-SM-A105F-BSc-urban-English-en-Marathi-news" for district,
                    // maker, model, education, place, medium, lang, native and category.
                    String district = RegisterActivity.getDefaults("district", getApplicationContext())+"-"
                            +Build.MANUFACTURER+"-"+Build.MODEL
                            +"-"+educ+"-"+place+"-"+med
                            +"-"+lang+"-"+nativelang+"-"+category;

                    if (age == null)
                        age = "";
                    if (sex == null)
                        sex = "";
                    if (district == null)
                        district = "";

                    // The email part comes from the currently signed-in Firebase user.
                    FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();

                    final RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("audio_file", audio_file.getName(), RequestBody.create(MEDIA_TYPE_PNG, audio_file))
                            .addFormDataPart("user", user)
                            .addFormDataPart("textfromphone", text)
                            .addFormDataPart("uuid", uuid)
                            .addFormDataPart("phone", phone)
                            .addFormDataPart("referedby", refered_by)
                            .addFormDataPart("ownreferalcode", own_refered_by)
                            .addFormDataPart("email", firebaseAuth.getCurrentUser().getEmail())
                            .addFormDataPart("age", age)
                            .addFormDataPart("sex", sex)
                            .addFormDataPart("district", district)


                            .build();


                    Log.d("uploadereng", "To be sent: " + text);

                    Request request = new Request.Builder()
                            .url("https://api.example/english/upload")
                            .post(requestBody)
                            .build();
                    // execute blocks until the server replies, which is acceptable on the
                    // IntentService worker thread; network errors surface as IOException and are
                    // caught below without deleting the folder.
                    Response response = okHttpClient.newCall(request).execute();
                    // isSuccessful only checks the status code already held by the Response
                    // object, so reading it after close still works.
                    response.close();

                    if (response.isSuccessful()) {

                        // Cutting the path at the last "/" yields the recording's folder, so the
                        // whole folder is removed.
                        deleteFiles(audio_file.getAbsolutePath().substring(0,audio_file.getAbsolutePath().lastIndexOf("/")));
                        Log.d("uploadereng","succeses"+response);

                    }

                    // A non-2xx response leaves the folder in place, so it is offered again on the
                    // next run; only an empty analytics event records the failure.
                    if(response.isSuccessful())
                    {

                    }
                    else {
                        try {
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                            Bundle bundle = new Bundle();
                            firebaseAnalytics.logEvent("ResponseFailEng",bundle);
                        }
                        catch (Exception e)
                        {
                            Log.d("uploadereng",""+e);
                        }
                    }
                }
                catch(FileNotFoundException fe)
                {
                    try {
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                        Bundle bundle = new Bundle();
                        // The analytics value holds the first 18 characters of the exception text.
                        bundle.putString("Exception", fe.toString().substring(0,18));
                        firebaseAnalytics.logEvent("FileNEnglish",bundle);
                        // Deleting the folder of an incomplete recording stops it from being
                        // retried on every run.
                        deleteFiles(recording_path.substring(0,recording_path.lastIndexOf("/")));

                    }
                    catch (Exception e)
                    {
                        Log.d("uploadereng",""+e);
                    }

                }
                catch(IOException e)
                {
                    // Other I/O failures are logged without deletion, so the folder is tried again
                    // next time.
                    try {
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                        Bundle bundle = new Bundle();
                        bundle.putString("Exception", e.toString().substring(0,18));
                        firebaseAnalytics.logEvent("ExceptionIEng",bundle);

                    }
                    catch (Exception e1)
                    {
                        Log.d("uploadereng",""+e1);
                    }
                }
            }


        }
        catch(Exception e)
        {
            // Runtime exceptions from any folder land here and end the loop, so the remaining
            // folders wait for the next intent.
            try {
                firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                Bundle bundle = new Bundle();
                bundle.putString("ExceptionNormal", e.toString().substring(0,18));
                firebaseAnalytics.logEvent("ExceptionNormal",bundle);
            }
            catch(Exception e1)
            {

            }
        }
    }

    /**
     * Builds one map per subfolder with keys "name" and "path". Each value carries a "Name: " or
     * "Path: " label that onHandleIntent strips again. Plain files in the directory are ignored.
     */
    public ArrayList<HashMap<String, String>> getFolderList()
    {
        ArrayList<HashMap<String, String>> folder_list = new ArrayList<>();
        String directoryPath;
        directoryPath = getFolderPath();

        File f = new File(directoryPath);
        File[] files = f.listFiles();

        if (files != null)
        {
            for (File inFile : files)
            {

                if (inFile.isDirectory())
                {
                    // Integer division twice converts bytes to whole megabytes, rounding down:
                    // 3,145,727 bytes gives 3071 KB, then 2 MB, so the folder is kept, while
                    // 3,500,000 bytes gives 3 MB and the folder is deleted.
                    long folder_size = folderSize(inFile) / 1024;

                    folder_size = folder_size / 1024;

                    // folders of 3 MB or more are deleted instead of uploaded
                    if(folder_size < 3)
                    {
                        File[] files_in_this_folder = inFile.listFiles();

                        HashMap<String, String> map = new HashMap<String, String>();
                        // The label prefixes are part of the stored values, so callers must remove
                        // them before using them as paths.
                        map.put("name", "Name: " + inFile.getName());
                        map.put("path", "Path: " + inFile.getParent());
                        folder_list.add(map);
                    }
                    else
                    {
                        Log.d("Upload","deleting");
                        deleteFiles(inFile.getAbsolutePath());

                    }

                }
            }
        }

        return folder_list;
    }

    /**
     * Recursively sums the byte length of every file beneath the directory, descending into each
     * subdirectory.
     */
    public static long folderSize(File directory)
    {
        long length = 0;


        for (File file : directory.listFiles())
        {

            if (file.isFile())
                length += file.length();

            else
                length += folderSize(file);

        }

        return length;
    }
    /**
     * Returns the absolute path of WavAudioRecorderEnglish under the external storage root,
     * creating the directory first if it does not exist.
     */
    public String getFolderPath()
    {
        String pathe = Environment.getExternalStorageDirectory().getPath();
        File folder = new File(pathe, "WavAudioRecorderEnglish");

        if(!folder.exists()){
            folder.mkdirs();
        }
        return folder.getAbsolutePath();
    }

    /**
     * Broadcasts the reason and result as extras on an Intent with the NOTIFICATION action.
     */
    private void publishResults(String realreason, String result) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra("realreason", realreason);
        intent.putExtra(RESULT, result);
        sendBroadcast(intent);
    }
    /**
     * Removes a file or folder tree by starting an "rm -r" process. Passing the arguments as an
     * array keeps a path with spaces as one argument. exec returns without waiting for the process
     * to finish, and an IOException from starting it is ignored.
     */
    public void deleteFiles(String url) {

        File file = new File(url);
        if(file.exists())
        {
            Runtime runtime = Runtime.getRuntime();
            try
            {
                runtime.exec(new String[]{"rm", "-r", url});

            }
            catch  (IOException e){}

        }

    }
}
