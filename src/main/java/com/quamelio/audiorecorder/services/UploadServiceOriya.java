/*
 * Uploads voice recordings kept on external storage to a server, then removes each uploaded
 * recording folder. onHandleIntent asks getFolderList for the recording folders; getFolderList
 * uses getFolderPath and folderSize, and deletes any folder of 1 MB or more instead of listing it.
 * For each listed folder, onHandleIntent reads an optional category.txt, the transcript .txt and
 * the .wav file, and posts them with the stored profile values as one multipart form. After a
 * successful response it deletes the folder through deleteFiles. Errors are logged as Firebase
 * Analytics events, and a failed HTTP response is broadcast through publishResults.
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

public class UploadServiceOriya extends IntentService {
    /**
     * A constructor is required, and must call the super IntentService(String)
     * constructor with a name for the worker thread.
     */
    public UploadServiceOriya() {
        // The name only labels the worker thread; IntentService runs queued intents one at a time
        // on that thread, so only one upload pass runs at once.
        super("DownloadService");
    }

    public static final String URL = "urlpath";
    /**
     * Action string of the broadcast sent by publishResults when the server rejects an upload.
     */
    public static final String NOTIFICATION = "com.vogella.android.service.receiver";
    /**
     * Extra key under which publishResults stores its result word, which is "failed" in the one
     * call shown.
     */
    public static final String RESULT = "result";
    public static final String FILENAME = "filename";
    public static final String FILEPATH = "filepath";

    /**
     * Content type given to the audio_file part of the upload form.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");

    private int result = 0;

    @Override
    protected void onHandleIntent(Intent workIntent) {
        try {

            Log.d("uploaderhin", "camein");


            // Each entry holds "name" prefixed with "Name: " and "path" prefixed with "Path: ", so
            // every path built from them must strip those prefixes.
            ArrayList<HashMap<String, String>> folderlist = getFolderList();
            int z = 0;
            for (z = 0; z < folderlist.size(); z++) {
                String folderPath = (folderlist.get(z).get("path") + File.separatorChar + folderlist.get(z).get("name"));
                // Example: path "Path: /sdcard/WavAudioRecorderOriya", name "Name: rec1", user
                // "u1" gives "/sdcard/WavAudioRecorderOriya/rec1/u1rec1" once the prefixes are
                // removed, and ".txt" or ".wav" is added later. A null user default is joined as
                // the text "null".
                String recordingPath = folderPath + File.separatorChar + RegisterActivity.getDefaults("user", getApplicationContext()) + folderlist.get(z).get("name");
                recordingPath = recordingPath.replace("Name: ", "");
                recordingPath = recordingPath.replace("Path: ", "");

                // The category is optional: if category.txt cannot be read, the empty string stays
                // and only ends the district field.
                String category = "";
                try {
                    String filepath = folderPath.replace("Name: ", "");
                    filepath = filepath.replace("Path: ", "");
                    filepath = filepath + File.separatorChar + "category.txt";
                    File categoryFile = new File(filepath);
                    category = Files.toString(categoryFile, Charsets.UTF_8);
                    Log.d("uploadeng", category);
                } catch (Exception ex) {
                    Log.d("uploadeng", "exception");
                }


                try {
                    String textPath = recordingPath + ".txt";
                    try {
                        try {
                            File textFile = new File(textPath);
                            // Guava opens the transcript through a file stream, so a missing
                            // transcript raises FileNotFoundException and is handled by the branch
                            // that deletes the folder.
                            String text = Files.toString(textFile, Charsets.UTF_8);
                            String user;
                            user = RegisterActivity.getDefaults("user", getApplicationContext());
                            String referedby = RegisterActivity.getDefaults("referedby", getApplicationContext());
                            String ownreferalcode = RegisterActivity.getDefaults("ownreferalcode", getApplicationContext());

                            //Creating a client
                            OkHttpClient client = new OkHttpClient();
                            //Adding the parameters to the request body

                            String audioPath = recordingPath + ".wav";
                            File audioFile = new File(audioPath);


                            String phone = RegisterActivity.getDefaults("phone", getApplicationContext());
                            String uuid = RegisterActivity.getDefaults("uuid", getApplicationContext());
                            String age = RegisterActivity.getDefaults("age", getApplicationContext());
                            String sex = RegisterActivity.getDefaults("sex", getApplicationContext());
                            String education = RegisterActivity.getDefaults("education", getApplicationContext());
                            String place = RegisterActivity.getDefaults("place", getApplicationContext());
                            // Place and education are defaulted before district is built so that
                            // they add empty text, not "null", to it.
                            if (place == null) {
                                place = "";
                            }
                            if (education == null) {
                                education = "";
                            }
                            // Packs several values into one form field, joined by dashes. For
                            // example district "D", maker "M", model "X", no education, place "P"
                            // and category "c" give "D-M-X--P-c".
                            String district = RegisterActivity.getDefaults("district", getApplicationContext()) + "-" + Build.MANUFACTURER + "-" + Build.MODEL + "-" + education + "-" + place + "-" + category;

                            // The remaining values are defaulted to the empty string so that every
                            // form part below has a value.
                            if (age == null) {
                                age = "";
                            }
                            if (sex == null) {
                                sex = "";
                            }
                            if (district == null) {
                                district = "";
                            }
                            if (uuid == null) {
                                uuid = "";
                            }
                            if (user == null) {
                                user = "";
                            }
                            if (referedby == null) {
                                referedby = "";
                            }
                            if (ownreferalcode == null) {
                                ownreferalcode = "";
                            }
                            if (phone == null) {
                                phone = "";
                            }




                            // getCurrentUser() is null when nobody is signed in. The resulting
                            // NullPointerException is not an IOException, so it reaches the catch
                            // that stops the whole folder loop.
                            String emailid = FirebaseAuth.getInstance().getCurrentUser().getEmail();


                            // One multipart form carries the audio file together with the
                            // transcript text and the profile values.
                            RequestBody requestBody = new MultipartBody.Builder()
                                    .setType(MultipartBody.FORM)
                                    .addFormDataPart("audio_file", audioFile.getName(), RequestBody.create(MEDIA_TYPE_PNG, audioFile))
                                    .addFormDataPart("user", user)
                                    .addFormDataPart("textfromphone", text)
                                    .addFormDataPart("uuid", uuid)
                                    .addFormDataPart("phone", phone)
                                    .addFormDataPart("referedby", referedby)
                                    .addFormDataPart("ownreferalcode", ownreferalcode)
                                    .addFormDataPart("email", emailid)
                                    .addFormDataPart("age", age)
                                    .addFormDataPart("sex", sex)
                                    .addFormDataPart("district", district)


                                    .build();
                            Log.d("check", text);

                            //The request
                            Request request = new Request.Builder()
                                    .url("https://uploads.example/api/upload")
                                    .post(requestBody)
                                    .build();

                            //Getting the response
                            Response response = client.newCall(request).execute();
                            response.close();
                            // isSuccessful only checks the status code, 2xx, which is still set
                            // after the body is closed.
                            if (response.isSuccessful()) {

                                String absolutedel = audioFile.getAbsolutePath();
                                // The .wav sits directly inside its recording folder, so cutting
                                // at the last "/" gives that folder. For ".../rec1/u1rec1.wav"
                                // this is ".../rec1", so the transcript and category.txt are
                                // deleted as well.
                                String uploadFolder = absolutedel.substring(0, absolutedel.lastIndexOf("/"));

                                //Delete Files
                                deleteFiles(uploadFolder);
                                String chita = "succeses" + response;
                                Log.d("uploaderhin", chita);
                            } else {
                                // On a rejected upload the folder is kept, so it is found and sent
                                // again the next time the service runs.
                                Log.d("uploaderhin", "failure" + response);
                                publishResults(response.toString(), "failed");
                            }

                        } catch (FileNotFoundException ex) {
                            try {
                                FirebaseAnalytics mFirebaseAnalytics;
                                mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                                FirebaseAuth mauth = FirebaseAuth.getInstance();
                                Bundle bundle = new Bundle();
                                // Only the first 18 characters of the exception text are logged.
                                String ex2 = ex.toString().substring(0, 18);
                                bundle.putString("Exception", ex2);
                                bundle.putString("email", mauth.getCurrentUser().getEmail());
                                bundle.putString("name", RegisterActivity.getDefaults("user", getApplicationContext()));
                                mFirebaseAnalytics.logEvent("ExceptionFileNotFound", bundle);
                                // A recording without its transcript is dropped by deleting its
                                // whole folder, the parent of recordingPath.
                                deleteFiles(recordingPath.substring(0, recordingPath.lastIndexOf("/")));
                            } catch (Exception ex2) {
                                Log.d("StartScreen", "" + ex2);
                            }
                        }

                    } catch (IOException e) {
                        // Other I/O errors, such as a failed network call, are logged and the
                        // folder is kept. The loop then goes on to the next folder.
                        try {

                            FirebaseAnalytics mFirebaseAnalytics;
                            mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                            FirebaseAuth mauth = FirebaseAuth.getInstance();
                            Bundle bundle = new Bundle();
                            String ex = e.toString().substring(0, 18);
                            bundle.putString("ExceptionOriya", ex);

                            bundle.putString("email", mauth.getCurrentUser().getEmail());
                            mFirebaseAnalytics.logEvent("OriyaException", bundle);
                        } catch (Exception ex) {
                            Log.d("StartScreen", "" + ex);
                        }

                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    // Reached by any other exception in one folder's upload, for example when
                    // nobody is signed in.
                    try {
                        FirebaseAnalytics mFirebaseAnalytics;
                        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                        FirebaseAuth mauth = FirebaseAuth.getInstance();
                        Bundle bundle = new Bundle();
                        String ex = e.toString().substring(0, 18);
                        bundle.putString("Exception", ex);
                        bundle.putString("email", mauth.getCurrentUser().getEmail());
                        bundle.putString("name", RegisterActivity.getDefaults("user", getApplicationContext()));
                        mFirebaseAnalytics.logEvent("ExceptionOriya", bundle);
                    } catch (Exception ex) {
                        Log.d("StartScreen", "" + ex);
                    }
                    // an unexpected error stops processing the remaining folders
                    break;
                }

            }
        } catch (Exception e) {
            // Catches failures outside the per-folder handlers, for example while listing folders
            // or reading the user default for a path.
            try {
                FirebaseAnalytics mFirebaseAnalytics;
                mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                FirebaseAuth mauth = FirebaseAuth.getInstance();
                Bundle bundle = new Bundle();
                String ex = e.toString().substring(0, 18);
                bundle.putString("Exception", ex);
                bundle.putString("email", mauth.getCurrentUser().getEmail());
                bundle.putString("name", RegisterActivity.getDefaults("user", getApplicationContext()));
                mFirebaseAnalytics.logEvent("ExceptionOriya", bundle);
            } catch (Exception ex) {
                Log.d("StartScreen", "" + ex);
            }
        }
    }

    /**
     * Looks only at direct subdirectories of the recordings root and skips loose files. Sizes are
     * cut to whole megabytes by two integer divisions: 900,000 bytes becomes 878 KB and then 0 MB,
     * so the folder is queued, while 2,000,000 bytes becomes 1,953 KB and then 1 MB, so the folder
     * is deleted.
     */
    public ArrayList<HashMap<String, String>> getFolderList() {
        ArrayList<HashMap<String, String>> fileList = new ArrayList<>();

        String path = getFolderPath();
        File f = new File(path);
        File files[] = f.listFiles();
        if (files != null) {
            for (File inFile : files) {
                if (inFile.isDirectory()) {
                    long size = folderSize(inFile);
                    File folderFiles[] = inFile.listFiles();
                    size = size / 1024;
                    size = size / 1024;
                    // listFiles returns null when the directory cannot be read, and such folders
                    // are neither queued nor deleted.
                    if (folderFiles != null) {
                        // folders under 1 MB are queued for upload, larger ones are removed
                        if (size < 1) {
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
     * Adds up file lengths recursively through all nested subfolders and returns the total in
     * bytes.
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
     * Creates the WavAudioRecorderOriya folder under the external storage root on first use, so
     * that getFolderList has a directory to list.
     */
    public String getFolderPath() {
        String storagePath = "";
        storagePath = Environment.getExternalStorageDirectory().getPath();
        File myFolder = new File(storagePath, "WavAudioRecorderOriya");

        if (!myFolder.exists())
            myFolder.mkdirs();

        return myFolder.getAbsolutePath();
    }

    /**
     * Sends the server's response description as "realreason" together with the result word to any
     * receiver registered for NOTIFICATION.
     */
    private void publishResults(String realreason, String result) {
        Intent intent = new Intent(NOTIFICATION);
        intent.putExtra("realreason", realreason);
        intent.putExtra(RESULT, result);
        sendBroadcast(intent);
    }

    /**
     * Does nothing if the path does not exist. Otherwise it starts a separate "rm -r" process
     * without waiting for it, so deletion may still be running when the method returns, and a
     * failure to start the process is ignored.
     */
    public void deleteFiles(String path) {
        File file = new File(path);
        if (file.exists()) {
            // Passing the command as an argument array skips shell parsing, so a path with spaces
            // stays a single argument.
            String[] deleteCmd = {"rm", "-r", path};
            Runtime runtime = Runtime.getRuntime();
            try {
                runtime.exec(deleteCmd);
            } catch (IOException e) {
            }
        }
    }


}
