/*
 * Uploads each pending recording folder under the Tamil recorder directory on external storage to
 * a remote endpoint and broadcasts the outcome. getFolderList scans the directory, deletes any
 * subfolder of 1 MB or more, and returns the rest as maps whose values carry "Name: " and "Path: "
 * prefixes. onHandleIntent strips those prefixes to rebuild each recording's .txt and .wav paths,
 * reads the folder's category.txt, and posts a multipart form with the audio, transcript and
 * stored profile values. A successful response or a missing transcript removes the folder through
 * deleteFiles, and publishResults reports each outcome.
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
 * IntentService queues intents and handles them one at a time on its worker thread, so the
 * blocking file reads and the synchronous HTTP call below stay off the main thread.
 */
public class UploadServiceTamil extends IntentService {

    /**
     * Action of every result broadcast; a receiver filtering on it reads the "realreason" and
     * RESULT extras that publishResults fills in.
     */
    public static final String NOTIFICATION = "com.vogella.android.service.receiver";
    public static final String URL = "urlpath";
    public static final String FILENAME = "filename";
    public static final String FILEPATH = "filepath";
    public static final String RESULT = "result";

    private int result = Activity.RESULT_CANCELED;

    public UploadServiceTamil() {
        // The string passed to super names the worker thread.
        super("DownloadService");
    }


    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Log.d("uploadertamil","camein");
            // Scanning has side effects: oversized folders are already deleted before any upload
            // starts.
            ArrayList<HashMap<String, String>> folderList = getFolderList();
            for (int i = 0; i < folderList.size(); i++) {
                // Folder of this recording, later stripped of its prefixes to find category.txt.
                String folderPath = folderList.get(i).get("path") + File.separatorChar + folderList.get(i).get("name");
                String recordingPath = folderList.get(i).get("path") +
                        File.separatorChar + folderList.get(i).get("name");

                // Example: path "Path: ROOT/WavAudioRecorderTamil", name "Name: rec1", user value
                // "u" gives "Path: ROOT/WavAudioRecorderTamil/rec1/uName: rec1"; the two replaces
                // then yield "ROOT/WavAudioRecorderTamil/rec1/urec1".
                recordingPath = recordingPath + File.separatorChar + RegisterActivity.getDefaults("user", getApplicationContext())+folderList.get(i).get("name");
                // replace removes every occurrence, including the second "Name: " appended after
                // the user value.
                recordingPath = recordingPath.replace("Name: ", "");
                recordingPath = recordingPath.replace("Path: ", "");
                 String categoryFolder = folderPath.replace("Name: ", "");
                 categoryFolder = categoryFolder.replace("Path: ", "");
                 String categorytext = "";

                 // A missing or unreadable category.txt only logs; categorytext stays empty and
                 // the upload still goes ahead.
                 try {
                     String categorypath = categoryFolder + File.separatorChar + "category.txt";
                     File categoryfile = new File(categorypath);
                     categorytext = Files.toString(categoryfile, Charsets.UTF_8);
                     Log.d("uploadeng",categorytext);
                 }
                 catch (Exception e){
                     Log.d("uploadeng","exception");
                 }

                try {
                    String filenametxt = recordingPath+".txt";
                    File textFile = new File(filenametxt);
                    // The transcript is read before anything else; if it is missing, the
                    // FileNotFoundException skips the upload and the handler below deletes the
                    // folder.
                    String textfromphone = Files.toString(textFile, Charsets.UTF_8);
                    String referedby = RegisterActivity.getDefaults("referedby", getApplicationContext());
                    String ownreferalcode = RegisterActivity.getDefaults("ownreferalcode", getApplicationContext());


                    String filenamewav = recordingPath+".wav";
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
                    // place and education are blanked so the concatenation below does not insert
                    // the text "null" for them.
                    if(place == null)
                    {
                        place ="";
                    }

                    if(education == null)
                    {
                        education ="";
                    }
                    // Example: district "D", manufacturer "M", model "X", empty education and
                    // place, category "c" gives "D-M-X---c", which is sent under the "district"
                    // form field.
                    String phonedetails = district+"-"+Build.MANUFACTURER+"-"+Build.MODEL+"-"+education+"-"+place+"-"+categorytext;
                    // age and sex are blanked so their form parts carry an empty value.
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

                    // Email comes from the signed-in Firebase user; with no user signed in,
                    // getCurrentUser returns null and the resulting exception falls to the outer
                    // catch, which stops the whole loop.
                    FirebaseAuth mAuth = FirebaseAuth.getInstance();
                    // The audio part streams from audioFile under its .wav file name; the other
                    // parts are plain text fields.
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
                            .url("https://voice-upload.example/tamil/api/upload")
                            .post(requestBody)
                            .build();
                    // Blocking call. A network failure throws IOException, which is handled below
                    // without deleting anything, so the folder is retried on a later run.
                    Response response = client.newCall(request).execute();
                    // Closing releases the connection; the status code read by isSuccessful is
                    // still held on the response object.
                    response.close();
                            String folderpath_grouplevel;

                      // isSuccessful means an HTTP status from 200 to 299.
                      if(response.isSuccessful()) {
                          // the recording's folder is removed once it has been uploaded
                          folderpath_grouplevel = audioFile.getAbsolutePath();
                          // Drops the file name to leave the recording folder, e.g.
                          // "ROOT/WavAudioRecorderTamil/rec1/urec1.wav" becomes
                          // "ROOT/WavAudioRecorderTamil/rec1".
                          folderpath_grouplevel = folderpath_grouplevel.substring(0, folderpath_grouplevel.lastIndexOf("/"));
                          deleteFiles(folderpath_grouplevel);
                          Log.d("uploaderkan", "succeses"+response);
                          publishResults("suceess" ,"success");
                      }
                    // On any other status the folder is kept and the response description is
                    // broadcast as the reason.
                    if (!response.isSuccessful()) {
                        Log.d("uploaderkan", "failure" + response);
                        publishResults(response.toString(), "failed");
                    }
                } catch (FileNotFoundException e) {
                    // Without a transcript the recording folder is removed, so it is not retried
                    // on later runs.
                    String folderpath_grouplevel = recordingPath.substring(0, recordingPath.lastIndexOf("/"));
                    deleteFiles(folderpath_grouplevel);
                    Log.d("uploaderkan", "exception" + e);
                    publishResults("filenotfound", "failure");
                } catch (IOException e) {
                    // I/O and network errors keep the folder and broadcast the exception text.
                    Log.d("uploaderkan", "exception" + e);
                    publishResults(e.toString() + "", "failure");
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any other exception, such as a runtime error from a null value, ends processing of
            // all remaining folders for this intent.
            Log.d("","" + e);
        }
      }

    /**
     * Only direct subdirectories of the recorder directory are considered; plain files there are
     * ignored. If the directory cannot be listed, files is null and an empty list is returned.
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
                    // Example: 524288 bytes gives 512 KB and 0.5 MB, so the folder is queued;
                    // 1048576 bytes gives exactly 1 MB and the folder is deleted.
                    double sizeKb = (double) size / 1024;
                    double sizeMb = sizeKb / 1024;
                    // folders of 1 MB or more are deleted instead of uploaded
                    if (sizeMb < 1) {
                        HashMap<String, String> item = new HashMap<String, String>();
                        // The prefixes are part of the stored values and must be stripped before
                        // the values are used as paths.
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
     * Sums the byte lengths of all files beneath the directory, recursing into each subdirectory.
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
     * Creates the recorder directory on external storage if needed, so later listing finds an
     * existing directory.
     */
    public String getFolderPath() {
        String root = Environment.getExternalStorageDirectory().getPath();
        File audioDir = new File(root, "WavAudioRecorderTamil");
        if (!audioDir.exists()) {
            audioDir.mkdirs();
        }
        return audioDir.getAbsolutePath();
    }



    /**
     * realreason carries a detail string, while result carries the status word "success", "failed"
     * or "failure".
     */
    private void publishResults(String realreason, String result) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra("realreason", realreason);
        intent.putExtra(RESULT, result);
        sendBroadcast(intent);
    }


    /**
     * Content type given to the audio part of every upload.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");


    /**
     * Runs "rm -r" in a separate process, only if the path exists. The call returns without
     * waiting for the process to finish, and a failure to start it is ignored.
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
