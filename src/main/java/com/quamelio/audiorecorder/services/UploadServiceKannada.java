/*
 * An IntentService that, for each intent it handles, scans the WavAudioRecorderKannada folder on
 * external storage and uploads each recording subfolder under 1 MB as a multipart form POST. A
 * form holds the .wav file, the text in the matching .txt file, an optional category.txt and
 * profile values read through RegisterActivity.getDefaults. getFolderList builds the queue and
 * deletes oversized folders first. onHandleIntent then strips the "Name: " and "Path: " prefixes
 * that getFolderList adds to build real paths. A folder is deleted after a successful upload or
 * when a file is missing, and each outcome is broadcast through publishResults.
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
 * IntentService runs onHandleIntent on its own worker thread, one intent at a time, so the
 * blocking network call in it is allowed.
 */
public class UploadServiceKannada  extends IntentService {

    /**
     * Action string of every broadcast sent by publishResults, so receivers must filter on this
     * value.
     */
    public static final String NOTIFICATION = "com.vogella.android.service.receiver";
    public static final String FILENAME = "filename";
    public static final String RESULT = "result";
    public static final String URL = "urlpath";
    public static final String FILEPATH ="filepath" ;
    private int result = Activity.RESULT_CANCELED;


    public UploadServiceKannada() {
        // The string passed to IntentService only names its worker thread.
        super("DownloadService");
    }

    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Log.d("uploaderkan","camein");
            // Building the list also deletes any folder of 1 MB or more, before anything is
            // uploaded.
            ArrayList<HashMap<String, String>> folderList = getFolderList();

            for(int i=0;i<folderList.size();i++){
                // Still carries the map's prefixes, e.g. "Path:
                // /sdcard/WavAudioRecorderKannada/Name: rec1", which the replace calls below
                // remove.
                String folderPath = folderList.get(i).get("path") + File.separatorChar + folderList.get(i).get("name");
                // recordings are stored as <folder>/<user><folder name>.txt / .wav
                String audioBasePath=(folderPath+File.separatorChar+RegisterActivity.getDefaults("user",getApplicationContext())+folderList.get(i).get("name")).replace("Name: ","").replace("Path: ","");

                // Stays empty when category.txt is missing or unreadable, because that exception
                // is swallowed and the upload goes ahead without it.
                String category="";
                try {
                     String txtDirPath = folderPath.replace("Name: ","").replace("Path: ","") ;
                    File categoryFile = new File((txtDirPath+File.separatorChar+"category.txt"));
                    category = Files.toString(categoryFile, Charsets.UTF_8);
                    Log.d("uploadeng",category);
                }catch (Exception e){
                    Log.d("uploadeng","exception");
                }


                try {
                    // A missing .txt file throws FileNotFoundException, so the catch below deletes
                    // the folder instead of retrying it.
                    File file = new File((audioBasePath+".txt"));
                    String text = Files.toString(file, Charsets.UTF_8);
                    String user = RegisterActivity.getDefaults("user",getApplicationContext());
                    String phone = RegisterActivity.getDefaults("phone",getApplicationContext());
                    String uuid = RegisterActivity.getDefaults("uuid",getApplicationContext());
                    String referalcode = RegisterActivity.getDefaults("referedby",getApplicationContext());
                    String owncode = RegisterActivity.getDefaults("ownreferalcode",getApplicationContext());
                     String age = RegisterActivity.getDefaults("age",getApplicationContext());
                     String sex = RegisterActivity.getDefaults("sex",getApplicationContext());
                     String edu = RegisterActivity.getDefaults("education",getApplicationContext());
                     // Unset education and place become empty strings so they join as empty fields
                     // rather than as "null".
                     if(edu==null)
                         edu="";
                     String placeofvisit = RegisterActivity.getDefaults("place",getApplicationContext());
                     if(placeofvisit==null)
                         placeofvisit = "";
                     // Dash-joined device and profile summary sent as the "district" field, e.g.
                     // district "d", no education, place "p" and category "c" give
                     // "d-maker-model--p-c".
                     String division =RegisterActivity.getDefaults("district",getApplicationContext())+"-"+Build.MANUFACTURER+"-"+Build.MODEL+"-"+edu+"-"+placeofvisit+"-"+category;


                    if(age==null)
                   age="";

                    if(sex==null)
                   sex="";

                    if(division==null)
                   division="";




                    // The .wav file shares its base name with the .txt file, so both live in the
                    // same folder.
                    audioBasePath=(audioBasePath+".wav");
                    File audiofile=  new File(audioBasePath);
                    OkHttpClient client = new OkHttpClient();

                    // The email comes from the signed-in Firebase user.
                    FirebaseAuth auth = FirebaseAuth.getInstance();
                        RequestBody requestBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("audio_file", audiofile.getName(), RequestBody.create(MEDIA_TYPE_PNG, audiofile))
                                .addFormDataPart("user",user)
                                .addFormDataPart("textfromphone",text)
                                .addFormDataPart("uuid",uuid)
                                .addFormDataPart("phone",phone)
                                .addFormDataPart("referedby",referalcode)
                                .addFormDataPart("ownreferalcode",owncode)
                                .addFormDataPart("email",auth.getCurrentUser().getEmail())
                                .addFormDataPart("age",age)
                                .addFormDataPart("sex",sex)
                                .addFormDataPart("district",division)
                                .build();
                        Log.d("check",text);

                    Request request = new Request.Builder()
                            .url("https://upload.example/api/upload")
                            .post(requestBody)
                            .build();
                    // Blocking call, which is allowed only because this runs on the service's
                    // worker thread.
                    Response response = client.newCall(request).execute();
                    response.close();
                    // isSuccessful is true only for a 2xx status code.
                    boolean success = response.isSuccessful();
                    if(success) {
                        // uploaded: remove the recording's folder
                        // Cutting at the last "/" gives the recording's folder, e.g.
                        // ".../WavAudioRecorderKannada/rec1/userrec1.wav" becomes
                        // ".../WavAudioRecorderKannada/rec1", so the text file and category.txt
                        // are removed with the audio.
                        String parent = audiofile.getAbsolutePath().substring(0, audiofile.getAbsolutePath().lastIndexOf("/"));
                        deleteFiles(parent);
                        Log.d("uploaderkan","succeses"+response);
                        publishResults("suceess", "success");
                    }
                        // On a non-2xx reply the folder is kept, so the next intent uploads it
                        // again.
                        if (!response.isSuccessful()) {
                            Log.d("uploaderkan","failure"+response);
                            publishResults(response.toString(), "failed");
                        }
                    } catch (FileNotFoundException e) {
                    Log.d("uploaderkan", "exception" + e);
                    publishResults("filenotfound", "failure");
                    deleteFiles(audioBasePath.substring(0, audioBasePath.lastIndexOf("/")));}
                catch (IOException e) {
                    Log.d("uploaderkan", "exception" + e);
                    publishResults(""+e.toString(), "failure");
                        e.printStackTrace();
                    }

            }

        }
        catch (Exception e) {
            Log.d("",""+e);
        }

    }

    /**
     * Returns one map per folder under 1 MB, with "name" and "path" stored behind "Name: " and
     * "Path: " prefixes, and deletes larger folders as it goes.
     */
    public ArrayList<HashMap<String, String>> getFolderList() {
        ArrayList<HashMap<String, String>> folderList = new ArrayList<HashMap<String, String>>();
        File home = new File(getFolderPath());

        File[] listFiles = home.listFiles();
        if (listFiles != null) {
            for (File file : listFiles) {
                if (file.isDirectory()) {
                    long size = folderSize(file);
                    file.listFiles();
                    // only folders below 1 MB are queued, larger ones are removed
                    if(size/1024/1024d < 1 ) {
                        HashMap<String, String> folder = new HashMap<>();
                        folder.put("name", "Name: " + file.getName());
                        folder.put("path", "Path: " + file.getParent());
                        folderList.add(folder);
                    }
                    else{
                        Log.d("Upload","deleting");
                        deleteFiles(file.getAbsolutePath());}
                }
            }
        }
        return folderList;

    }
    /**
     * Adds up file lengths recursively through every subfolder.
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
     * Creates the folder when it is absent, so the listing in getFolderList has a directory to
     * read.
     */
    public String getFolderPath() {
        String sdcard_path = Environment.getExternalStorageDirectory().getPath();

        String desired_folder = "WavAudioRecorderKannada";

        File root = new File(sdcard_path, desired_folder);
        if (!root.exists()) {
            root.mkdirs();
        }

        return root.getAbsolutePath();
    }

    /**
     * Sends the outcome label as RESULT and the detail under "realreason"; the callers use
     * "success", "failed" and "failure" as labels.
     */
    private void publishResults(String realreason, String result) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra("realreason", realreason);
        intent.putExtra(RESULT, result);
        sendBroadcast(intent);
    }
    /**
     * Deletes recursively by running rm -r as a separate process; exec returns without waiting for
     * it to finish, and a failure to start it is ignored.
     */
    public void deleteFiles(String path){
        File file = new File(path);
        // A path that does not exist is left alone and nothing runs.
        if (file.exists()) {
            String[] deleteCmd = {"rm", "-r", path};
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(deleteCmd);
            } catch (IOException e) {
            }
        }
    }

}
