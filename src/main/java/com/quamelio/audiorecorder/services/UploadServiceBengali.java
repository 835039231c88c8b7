/*
 * Uploads each pending Bengali recording folder from external storage to a server, then deletes
 * folders that were accepted. onHandleIntent asks getFolderList for the recording folders, and
 * getFolderList deletes oversized folders while listing. For each folder, onHandleIntent builds
 * the file paths, reads category.txt and the transcript, and posts a multipart form with the audio
 * and the registration values held by RegisterActivity. Successful uploads and folders whose files
 * are missing are removed through deleteFiles. Failures are reported as analytics events instead
 * of being thrown.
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

public class UploadServiceBengali extends IntentService {
  private int result = Activity.RESULT_CANCELED;

  private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
  private FirebaseAnalytics firebaseAnalytics;
  public static final String URL = "urlpath";

  public static final String FILENAME = "filename";
  public static final String RESULT = "result";
  public static final String NOTIFICATION = "com.vogella.android.service.receiver";
  public static final String FILEPATH = "filepath";

public UploadServiceBengali() {
    // IntentService uses this name for its worker thread, and each queued intent is handled there
    // one at a time.
    super("DownloadService");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    try {

      Log.d("uploaderbeng", "camein");
      // Each map holds "name" and "path" values that still carry the "Name: " and "Path: "
      // prefixes, so they must be stripped before they are used as file paths.
      ArrayList<HashMap<String,String>> Listoffiles=getFolderList();

      for (int i=0;i<Listoffiles.size();i++){

        // Example: parent /s/WavAudioRecorderBengali, folder rec1 and user u7 give
        // /s/WavAudioRecorderBengali/rec1/u7rec1 once the prefixes are stripped, and the code then
        // adds .txt and .wav to that base.
        String path=(Listoffiles.get(i).get("path")+(File.separatorChar))+(Listoffiles.get(i).get("name"));
        // This starts from the same string as path but stops at the folder, so category.txt is
        // read from the folder itself.
        String categoryPath=(Listoffiles.get(i).get("path")+(File.separatorChar))+(Listoffiles.get(i).get("name"));
        // Strip the "Name: " / "Path: " prefixes added by getFolderList()
        path=(path+( File.separatorChar)+(RegisterActivity.getDefaults("user",getApplicationContext()))+(Listoffiles.get(i).get("name"))).replace("Name: ", "")
                .replace("Path: ","");

        String category = "";
          try {
            // An unreadable or absent category.txt leaves category empty, and the upload still
            // goes ahead.
            categoryPath=(categoryPath).replace("Name: ","").replace("Path: ","")+( File.separatorChar)+"category.txt";

            category = Files.toString(new File(categoryPath), Charsets.UTF_8);
            Log.d("uploadbeng",""+category);
          }
          catch (Exception e){
            Log.d("uploadbeng","exception");
          }

        OkHttpClient client;
        File textFile;
        String text;
        Response response;
        try {
          textFile =new File(path+(".txt"));

          text=Files.toString(textFile,Charsets.UTF_8);
          String user=RegisterActivity.getDefaults("user",getApplicationContext());
          String referedBy=RegisterActivity.getDefaults("referedby", getApplicationContext());
          String ownReferalCode=RegisterActivity.getDefaults("ownreferalcode", getApplicationContext());

            File audioFile =new File(path+(".wav"));

            client = new OkHttpClient() ;
          String phone=RegisterActivity.getDefaults("phone", getApplicationContext());
          String uuid=RegisterActivity.getDefaults("uuid", getApplicationContext());

          String age=RegisterActivity.getDefaults("age", getApplicationContext());
          String sex=RegisterActivity.getDefaults("sex", getApplicationContext());
          String place = RegisterActivity.getDefaults("place", getApplicationContext());
          // Nulls are blanked so the district string below does not contain the text "null".
          if (place == null) {
            place = "";
          }
          String education = RegisterActivity.getDefaults("education", getApplicationContext());
          if (education == null) {
            education = "";
          }
          // Example: district Dhaka, manufacturer M, model P, empty education and place, and
          // category c give "Dhaka-M-P---c".
          String district = RegisterActivity.getDefaults("district", getApplicationContext()) + "-" + Build.MANUFACTURER + "-" + Build.MODEL + "-" + education + "-" + place + "-" + category;

          if (age == null) {
            age = "";
          }
          if (sex == null) {
            sex = "";
          }
          if (district == null) {
            district = "";
          }

          FirebaseAuth auth = FirebaseAuth.getInstance();

          RequestBody body = new MultipartBody.Builder()
                  .setType(MultipartBody.FORM)
                  .addFormDataPart("audio_file", audioFile.getName(), RequestBody.create(MEDIA_TYPE_PNG, audioFile))
                  .addFormDataPart("user",user)
                  .addFormDataPart("textfromphone",text)
                  .addFormDataPart("uuid",uuid)
                  .addFormDataPart("phone",phone)
                  .addFormDataPart("referedby",referedBy)
                  .addFormDataPart("ownreferalcode",ownReferalCode)
                  .addFormDataPart("email", auth.getCurrentUser().getEmail())
                  .addFormDataPart("age",age)
                  .addFormDataPart("sex",sex)
                  .addFormDataPart("district",district)
                  .build();
          Log.d("uploaderbeng", "To be sent: " + text);

          Request request = new Request.Builder()
                  .url("https://upload.example/bengali/api/upload")
                  .post(body)
                  .build();
          // This call blocks this worker thread until the server answers.
          response = client.newCall(request).execute();
          // Closing releases the connection, and the status code is still readable afterwards for
          // isSuccessful.
          response.close();
          if (response.isSuccessful()) {
            String pathfolder =audioFile.getAbsolutePath();
            // The parent directory of the .wav file is the recording folder, so the whole
            // recording is removed only after the server accepted it.
            String folderName =  pathfolder.substring(0,pathfolder.lastIndexOf("/"));


            deleteFiles(folderName);
            Log.d("uploadereng", "succeses" + response);
          }

          // On a failed status the folder is kept, so the next run tries it again.
          if (!(response.isSuccessful())){
            try {
              firebaseAnalytics = FirebaseAnalytics.getInstance(UploadServiceBengali.this);
              Bundle params = new Bundle();

              firebaseAnalytics.logEvent("ResponseFailEng", params);
            }
            catch (Exception e){
              Log.d("uploaderbeng",""+e);
            }

          }
        }
        catch (FileNotFoundException e){
          // This branch must come before the IOException branch because FileNotFoundException is a
          // subclass. A missing file means the recording cannot be sent, so its folder is deleted.
          try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(UploadServiceBengali.this);
            Bundle params = new Bundle();
            params.putString("Exception", e.toString().substring(0,18));
            firebaseAnalytics.logEvent("FileNBengali", params);
            // The event and the delete share one try block, so if building the event throws, the
            // folder is not deleted.
            deleteFiles(path.substring(0,path.lastIndexOf("/")));

          }
          catch (Exception f){
            Log.d("uploaderbeng",""+f);

          }

        }
        catch (IOException f){
          // Other I/O errors, such as network failures, leave the folder in place for a later
          // attempt.
          try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(UploadServiceBengali.this);
            Bundle params = new Bundle();
            params.putString("Exception", f.toString().substring(0,18));
            firebaseAnalytics.logEvent("ExceptionIEng", params);
          }
          catch (Exception e){
            Log.d("uploaderbeng",""+e);
          }
        }
      }

    }
        catch (Exception e){
          try {
            // Reaching here ends the loop, so any folders not yet handled are left for the next
            // intent.
            firebaseAnalytics = FirebaseAnalytics.getInstance(UploadServiceBengali.this);
            Bundle params = new Bundle();
            params.putString("ExceptionNormal", e.toString().substring(0,18));
            firebaseAnalytics.logEvent("ExceptionNormal", params);
          }
          catch (Exception f){
          }
        }
  }


    /**
     * Broadcasts the NOTIFICATION action with the reason and RESULT extras for any registered
     * receiver.
     */
    private void publishResults(String realreason, String result){
     Intent intent = new Intent(NOTIFICATION);
        intent.putExtra("realreason",realreason);
      intent.putExtra(RESULT, result);
      sendBroadcast(intent);
    }

        /**
         * Only directories directly under the recorder folder are considered; loose files are
         * ignored.
         */
        public ArrayList<HashMap<String, String>> getFolderList(){
        ArrayList<HashMap<String, String>> Uploads=new ArrayList<>();
       // Lists the recording folders; folders of 3 MB or more are deleted.
        String folderPath = getFolderPath();
        File f = new File(folderPath);
        File file[] = f.listFiles();
        if (file != null) {
            for (File foldername : file) {
                if (foldername.isDirectory()) {
                    long folderSize = folderSize(foldername);
                    foldername.listFiles();
                    // The divisions are done on longs before the result becomes a double, so the
                    // fraction is lost: 2.9 MB gives 2 and is kept, and 3.5 MB gives 3 and is
                    // deleted.
                    double folderSizeinMeg=folderSize/1024/1024;

                    if (folderSizeinMeg<3) {
                        HashMap<String, String> hm = new HashMap<String, String>();
                        // These prefixes are what onHandleIntent strips off with replace.
                        hm.put("name", "Name: " + foldername.getName());
                        hm.put("path", "Path: " + foldername.getParent());
                        Uploads.add(hm);
                    }
                    else
                    {
                        Log.d("Upload", "deleting");
                        deleteFiles(foldername.getAbsolutePath());
                    }
                }
            }

        }
       return  Uploads;
    }

    /**
     * Adds up file lengths recursively through subfolders. The argument must be a directory that
     * can be listed, because listFiles is used without a null check.
     */
    public static long folderSize(File directory) {
        File[] files = directory.listFiles();
        long length = 0;
        for (File file : files) {
            if (file.isFile())
                length += file.length();
            else
                length += folderSize(file);
        }
        return length;
    }


    public String getFolderPath(){
        String folderPath="";
        // The folder is created on demand, so the first run sees an empty list and not a missing
        // directory.
        String storage=Environment.getExternalStorageDirectory().getPath();
        File file=new File(storage, "WavAudioRecorderBengali");
        if(!file.exists())
        {
            file.mkdirs();
        }
        folderPath=file.getAbsolutePath();
        return  folderPath;
    }

  public void deleteFiles(String path) {

    File file = new File(path);

    if (file.exists()) {
      // rm -r runs as a separate process, and exec returns without waiting for it, so deletion may
      // still be in progress when this method returns.
      String[] deleteCmd = {"rm", "-r", path};
      Runtime runtime = Runtime.getRuntime();
      try {
        runtime.exec(deleteCmd);
      } catch (IOException e) { }
    }
  }
}
