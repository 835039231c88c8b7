/*
 * Runs the app's start screen: it checks for and requests storage and audio-recording permissions,
 * signs the user in with Google through Firebase, and then routes them to language selection or
 * registration. Once both permissions are granted in the result callback, DownloadService1 and
 * DownloadService2 are started from a background thread. A group of per-language helpers download
 * a JSON list of sentences, join its "lines" entries and write them to a text file in a language
 * folder on external storage; each fetch method hands its text to a writer, which gets a freshly
 * emptied file from its path helper. A force-update check may interrupt with a dialog, and the
 * back key needs two presses to leave.
 */
package com.quamelio.audiorecorder.others;

import static android.Manifest.permission.RECORD_AUDIO;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.VisibleForTesting;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.firebase.messaging.FirebaseMessaging;
import com.quamelio.audiorecorder.R;
import com.quamelio.audiorecorder.services.DownloadService1;
import com.quamelio.audiorecorder.services.DownloadService2;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnUpdateNeededListener so that ForceUpdateChecker can call back into onUpdateNeeded
 * with the store URL when it decides an update is required.
 */
public class StartScreenActivity extends AppCompatActivity implements ForceUpdateChecker.OnUpdateNeededListener {
    /**
     * Request code passed to startActivityForResult for the Google sign-in intent and matched in
     * onActivityResult to pick out that result.
     */
    private static final int RC_SIGN_IN = 9001;
    private static final String TAG = "StartScreenActivity";
    private static final String AUDIO_RECORDER_FOLDER = "WavAudioRecorderHindi";
    String userinfo;
    private GoogleSignInClient mGoogleSignInClient;
    private Button btnLogin;
    /**
     * Both mAuth and auth are filled from FirebaseAuth.getInstance(); auth is used in onCreate to
     * test for an existing user, mAuth to sign in with the Google credential.
     */
    private FirebaseAuth mAuth;
    private FirebaseAuth auth;
    private FirebaseAnalytics firebaseAnalytics;
    /**
     * Armed by the first back press and cleared by a delayed task 2000 ms later; onBackPressed
     * only exits while it is true.
     */
    private boolean doubleBackToExitPressedOnce;
    @VisibleForTesting
    public ProgressDialog mProgressDialog;

    /**
     * Creates the indeterminate "Loading" dialog on first use and reuses the same instance
     * afterwards, so repeated calls do not stack dialogs.
     */
    public void showProgressDialog() {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage("Loading");
            mProgressDialog.setIndeterminate(true);
        }
        mProgressDialog.show();
    }

    /**
     * Checks isShowing so that calling it when the dialog was never created or is already gone
     * does nothing; firebaseAuthWithGoogle relies on this because it may call it twice in a row.
     */
    public void hideProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Hides the progress dialog whenever the activity stops, so it does not stay up while the
     * screen is in the background.
     */
    public void onStop() {
        super.onStop();
        hideProgressDialog();
    }

    /**
     * Two-press exit: a press at 0 ms shows the toast and arms the flag; a second press at 1500 ms
     * reaches super.onBackPressed and leaves, while a second press at 2500 ms only shows the toast
     * again, because the flag was cleared at 2000 ms.
     */
    public void onBackPressed() {
        if (this.doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }
        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
        // Handler is created on the UI thread here, so the reset runs on the same thread that
        // reads the flag in onBackPressed.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;
            }
        }, 2000);
    }

    /**
     * Returns true only when both write-external-storage and record-audio are granted; a single
     * missing grant makes onCreate request both again.
     */
    public boolean checkPermission() {
        int writepermission = ContextCompat.checkSelfPermission(getApplicationContext(), WRITE_EXTERNAL_STORAGE);
        int recordpermission = ContextCompat.checkSelfPermission(getApplicationContext(), RECORD_AUDIO);
        return writepermission == PackageManager.PERMISSION_GRANTED && recordpermission == PackageManager.PERMISSION_GRANTED;
    }

    private void requestPermission() {
        // Request code 1 is the value onRequestPermissionsResult checks before reading the grant
        // results; the array order here fixes the index order of those results.
        ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE, RECORD_AUDIO}, 1);
    }

    /**
     * Starts DownloadService1 and then DownloadService2 from a new thread; it is called only from
     * onRequestPermissionsResult after both permissions have been granted.
     */
    private void makePostRequestOnNewThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent serviceIntent = new Intent(StartScreenActivity.this.getApplicationContext(), DownloadService1.class);
                startService(serviceIntent);
                Intent serviceIntent2 = new Intent(StartScreenActivity.this.getApplicationContext(), DownloadService2.class);
                startService(serviceIntent2);
            }
        }).start();
    }

    /**
     * Fetches English sentences with the Apache HTTP client, blocking the calling thread until the
     * reply arrives, then joins every "lines" entry and writes the result to the English sentence
     * file. Network, HTTP status or top-level JSON errors are logged, and then the file is not
     * touched.
     */
    private void getEnglishSentences() {
        String sentence = "";
        try {
            URLEncoder.encode("*********************Test First Name///////", "UTF-8");
            HttpClient httpClient = new DefaultHttpClient();
            // A new random UUID in the query string makes every request URL distinct, so a cached
            // reply for an earlier URL cannot be reused.
            String url = "https://language.voicedata.example/english/text?unused=" + UUID.randomUUID().toString();
            try {
                HttpGet getRequest = new HttpGet(url);
                getRequest.setHeader(new BasicHeader("Prama", "no-cache"));
                // Cache-Control: no-cache asks any cache on the way to revalidate with the server
                // instead of returning a stored copy.
                getRequest.setHeader(new BasicHeader("Cache-Control", "no-cache"));
                // BasicResponseHandler returns the body as a string and throws for a status of 300
                // or above; that exception lands in the catch below and the file stays as it was.
                String response = httpClient.execute(getRequest, new BasicResponseHandler());
                // A body that is not a JSON object throws here, outside the inner try, so it is
                // logged by the catch below rather than turning the sentence into null.
                JSONObject jsonObject = new JSONObject(response);
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("lines");
                    // Entries are appended with no separator: ["Hi.", "Bye."] gives "Hi.Bye."; an
                    // empty array leaves "", which still clears and rewrites the file as empty.
                    for (int i = 0; i <= jsonArray.length() - 1; i++) {
                        sentence = sentence + jsonArray.getString(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sentence = null;
                }
                // When "lines" was missing or held a non-string, the sentence is null and the
                // sentence file is left as it was.
                writeSentencesToFileEnglish(sentence);
            } catch (Exception e) {
                Log.e("Error", e.toString());
            }
        } catch (UnsupportedEncodingException e) {
            Log.e("Error", e.getMessage().toString());
        } catch (Exception e) {
            Log.e("Error", e.getMessage().toString());
        }
    }

    /**
     * Null input means the download failed to parse and the existing file is kept; any other
     * string replaces the file contents entirely.
     */
    private void writeSentencesToFileEnglish(String sentencesString) {
        if (sentencesString != null) {
            // Passing true empties an existing file first; if the helper hit an IOException it
            // returns "", which cannot be opened and falls into the FileNotFoundException branch
            // below.
            String filePath = getSentenceFilePathEnglish(true);
            try {
                FileOutputStream fout = new FileOutputStream(filePath);
                // OutputStreamWriter without a charset uses the platform default, which is UTF-8
                // on Android.
                OutputStreamWriter osw = new OutputStreamWriter(fout);
                osw.write(sentencesString);
                // Closing the writer pushes its buffered text into fout and closes fout as well.
                osw.close();
                fout.flush();
                fout.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException ioe) {
                Log.e("Exception", "File write failed: " + ioe.toString());
            }
        }
    }

    /**
     * Returns the absolute path of WavAudioRecorder/sentences.txt under the external storage root,
     * creating the folder and an empty file when missing. With clearExisting true an existing file
     * is truncated to zero length; an IOException yields "".
     */
    private String getSentenceFilePathEnglish(boolean clearExisting) {
        try {
            String filePath = Environment.getExternalStorageDirectory().getPath();
            File file = new File(filePath, "WavAudioRecorder");
            // The mkdirs result is not checked; if the folder still cannot be made, createNewFile
            // below throws IOException and the method returns "".
            if (!file.exists()) {
                file.mkdirs();
            }
            Environment.getExternalStorageDirectory().getPath();
            File sentFile = new File(file.getAbsoluteFile(), "sentences.txt");
            if (!sentFile.exists()) {
                sentFile.createNewFile();
            } else if (clearExisting) {
                // FileWriter opens in overwrite mode, so writing "" and closing leaves the file
                // empty.
                FileWriter fwOb = new FileWriter(sentFile);
                fwOb.write("");
                fwOb.close();
            }
            return sentFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same steps as getEnglishSentences but through OkHttp with 100-second connect, write and read
     * timeouts, writing into the Telugu folder. OkHttp does not throw on an error status, so an
     * error body is still parsed and only fails at JSON parsing.
     */
    private void getTeluguSentences() {
        try {
            String sentence = "";
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(100, TimeUnit.SECONDS).writeTimeout(100, TimeUnit.SECONDS).readTimeout(100, TimeUnit.SECONDS).build();
            String url = "https://language.voicedata.example/telugu/text_new?unused=" + UUID.randomUUID().toString();
            // execute() blocks the calling thread until the reply arrives; body().string() reads
            // the whole body into memory at once.
            String responseStr = client.newCall(new Request.Builder().url(url).build()).execute().body().string();
            // A non-object body throws here, outside the inner try, and is caught by the outer
            // handler, which only logs it.
            JSONObject jsonObject = new JSONObject(responseStr);
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("lines");
                for (int i = 0; i <= jsonArray.length() - 1; i++) {
                    sentence = sentence + jsonArray.getString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                sentence = null;
            }
            // Null, from a missing "lines" key or a non-string entry, leaves the Telugu file
            // untouched.
            writeSentencesToFileTelugu(sentence);
        } catch (Exception e) {
            try {
                Log.e("Error", e.toString());
            } catch (Exception ex) {
                Log.e("Error", ex.getMessage().toString());
            }
        }
    }

    /**
     * Replaces the Telugu file contents with the joined text, skipping null; failures to open or
     * write are logged and swallowed.
     */
    private void writeSentencesToFileTelugu(String sentencesString) {
        if (sentencesString != null) {
            String filePath = getSentenceFilePathTelugu(true);
            try {
                FileOutputStream fout = new FileOutputStream(filePath);
                OutputStreamWriter osw = new OutputStreamWriter(fout);
                osw.write(sentencesString);
                osw.close();
                fout.flush();
                fout.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException ioe) {
                Log.e("Exception", "File write failed: " + ioe.toString());
            }
        }
    }

    /**
     * Same scheme as getSentenceFilePathEnglish for WavAudioRecorderTelugu/sentences-telugu.txt,
     * returning "" on IOException.
     */
    private String getSentenceFilePathTelugu(boolean clearExisting) {
        try {
            String filePath = Environment.getExternalStorageDirectory().getPath();
            File file = new File(filePath, "WavAudioRecorderTelugu");
            if (!file.exists()) {
                file.mkdirs();
            }
            Environment.getExternalStorageDirectory().getPath();
            File sentFile = new File(file.getAbsoluteFile(), "sentences-telugu.txt");
            if (!sentFile.exists()) {
                sentFile.createNewFile();
            } else if (clearExisting) {
                FileWriter fwOb = new FileWriter(sentFile);
                fwOb.write("");
                fwOb.close();
            }
            return sentFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same flow as getTeluguSentences with the Gujarathi URL; the joined text goes to the
     * Gujarathi sentence file through writeSentencesToFileGujarathi.
     */
    private void getGujarathiSentences() {
        try {
            String sentence = "";
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(100, TimeUnit.SECONDS).writeTimeout(100, TimeUnit.SECONDS).readTimeout(100, TimeUnit.SECONDS).build();
            String url = "https://language.voicedata.example/gujarathi/text_new?unused=" + UUID.randomUUID().toString();
            String responseStr = client.newCall(new Request.Builder().url(url).build()).execute().body().string();
            JSONObject jsonObject = new JSONObject(responseStr);
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("lines");
                for (int i = 0; i <= jsonArray.length() - 1; i++) {
                    sentence = sentence + jsonArray.getString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                sentence = null;
            }
            writeSentencesToFileGujarathi(sentence);
        } catch (Exception e) {
            try {
                Log.e("Error", e.toString());
            } catch (Exception ex) {
                Log.e("Error", ex.getMessage().toString());
            }
        }
    }

    /**
     * Replaces the Gujarathi file contents with the joined text unless it is null; an empty path
     * from the helper ends in the FileNotFoundException branch.
     */
    private void writeSentencesToFileGujarathi(String sentencesString) {
        if (sentencesString != null) {
            String filePath = getSentenceFilePathGujarathi(true);
            try {
                FileOutputStream fout = new FileOutputStream(filePath);
                OutputStreamWriter osw = new OutputStreamWriter(fout);
                osw.write(sentencesString);
                osw.close();
                fout.flush();
                fout.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException ioe) {
                Log.e("Exception", "File write failed: " + ioe.toString());
            }
        }
    }

    /**
     * Builds WavAudioRecorderGujarathi/sentences-gujarathi.txt under the external storage root,
     * creating or emptying it as the other path helpers do.
     */
    private String getSentenceFilePathGujarathi(boolean clearExisting) {
        try {
            String filePath = Environment.getExternalStorageDirectory().getPath();
            File file = new File(filePath, "WavAudioRecorderGujarathi");
            if (!file.exists()) {
                file.mkdirs();
            }
            Environment.getExternalStorageDirectory().getPath();
            File sentFile = new File(file.getAbsoluteFile(), "sentences-gujarathi.txt");
            if (!sentFile.exists()) {
                sentFile.createNewFile();
            } else if (clearExisting) {
                FileWriter fwOb = new FileWriter(sentFile);
                fwOb.write("");
                fwOb.close();
            }
            return sentFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same flow as getTeluguSentences; successful text goes to the Kannada file through
     * writeSentencesToFileKannada.
     */
    private void getKannadaSentences() {
        try {
            String sentence = "";
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(100, TimeUnit.SECONDS).writeTimeout(100, TimeUnit.SECONDS).readTimeout(100, TimeUnit.SECONDS).build();
            String url = "https://language.voicedata.example/text_new?unused=" + UUID.randomUUID().toString();
            String responseStr = client.newCall(new Request.Builder().url(url).build()).execute().body().string();
            JSONObject jsonObject = new JSONObject(responseStr);
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("lines");
                for (int i = 0; i <= jsonArray.length() - 1; i++) {
                    sentence = sentence + jsonArray.getString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                sentence = null;
            }
            writeSentencesToFileKannada(sentence);
        } catch (Exception e) {
            try {
                // With a null argument writeSentencesToFile returns at its null check, so the
                // Hindi file is left as it is and only the log line below has an effect.
                writeSentencesToFile(null);
                Log.e("Error", e.toString());
            } catch (Exception ex) {
                Log.e("Error", ex.getMessage().toString());
            }
        }
    }

    /**
     * Replaces the Kannada file contents with the joined text unless it is null.
     */
    private void writeSentencesToFileKannada(String sentencesString) {
        if (sentencesString != null) {
            String filePath = getSentenceFilePathKannada(true);
            try {
                FileOutputStream fout = new FileOutputStream(filePath);
                OutputStreamWriter osw = new OutputStreamWriter(fout);
                osw.write(sentencesString);
                osw.close();
                fout.flush();
                fout.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException ioe) {
                Log.e("Exception", "File write failed: " + ioe.toString());
            }
        }
    }

    /**
     * Builds WavAudioRecorderKannada/sentences-kannada.txt under the external storage root,
     * creating or emptying it as the other path helpers do.
     */
    private String getSentenceFilePathKannada(boolean clearExisting) {
        try {
            String filePath = Environment.getExternalStorageDirectory().getPath();
            File file = new File(filePath, "WavAudioRecorderKannada");
            if (!file.exists()) {
                file.mkdirs();
            }
            Environment.getExternalStorageDirectory().getPath();
            File sentFile = new File(file.getAbsoluteFile(), "sentences-kannada.txt");
            if (!sentFile.exists()) {
                sentFile.createNewFile();
            } else if (clearExisting) {
                FileWriter fwOb = new FileWriter(sentFile);
                fwOb.write("");
                fwOb.close();
            }
            return sentFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same flow as the other languages but writes to the Hindi folder via writeSentencesToFile.
     */
    private void getHindiSentences() {
        // The inner try catches every Exception from the request and parsing, so the outer catch
        // only sees what escapes that handler's own logging.
        try {
            String sentence = "";
            try {
                OkHttpClient client = new OkHttpClient.Builder().connectTimeout(100, TimeUnit.SECONDS).writeTimeout(100, TimeUnit.SECONDS).readTimeout(100, TimeUnit.SECONDS).build();
                String url = "https://hindi.voicedata.example/api/text_new?unused=" + UUID.randomUUID().toString();
                String responseStr = client.newCall(new Request.Builder().url(url).build()).execute().body().string();
                JSONObject jsonObject = new JSONObject(responseStr);
                try {
                    JSONArray jsonArray = jsonObject.getJSONArray("lines");
                    for (int i = 0; i <= jsonArray.length() - 1; i++) {
                        sentence = sentence + jsonArray.getString(i);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    sentence = null;
                }
                // Null from the inner JSON catch leaves the Hindi file unchanged; otherwise it is
                // overwritten with the joined text.
                writeSentencesToFile(sentence);
            } catch (Exception e) {
                Log.e("Error", e.toString());
            }
        } catch (Exception e) {
            Log.e("Error", e.getMessage().toString());
        }
    }

    /**
     * Replaces the contents of the Hindi sentence file; a null argument returns at once without
     * opening or truncating anything.
     */
    private void writeSentencesToFile(String sentencesString) {
        if (sentencesString != null) {
            String filePath = getSentenceFilePath(true);
            try {
                FileOutputStream fout = new FileOutputStream(filePath);
                OutputStreamWriter osw = new OutputStreamWriter(fout);
                osw.write(sentencesString);
                osw.close();
                fout.flush();
                fout.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException ioe) {
                Log.e("Exception", "File write failed: " + ioe.toString());
            }
        }
    }

    /**
     * Builds WavAudioRecorderHindi/sentences-hindi.txt under the external storage root, creating
     * the folder and file when missing and emptying the file when clearExisting is true; "" on
     * IOException.
     */
    private String getSentenceFilePath(boolean clearExisting) {
        try {
            String filePath = Environment.getExternalStorageDirectory().getPath();
            File file = new File(filePath, "WavAudioRecorderHindi");
            if (!file.exists()) {
                file.mkdirs();
            }
            Environment.getExternalStorageDirectory().getPath();
            File sentFile = new File(file.getAbsoluteFile(), "sentences-hindi.txt");
            if (!sentFile.exists()) {
                sentFile.createNewFile();
            } else if (clearExisting) {
                FileWriter fwOb = new FileWriter(sentFile);
                fwOb.write("");
                fwOb.close();
            }
            return sentFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Same flow as getTeluguSentences with the Tamil URL; the result goes to the Tamil file.
     */
    private void getTamilSentences() {
        try {
            String sentence = "";
            OkHttpClient client = new OkHttpClient.Builder().connectTimeout(100, TimeUnit.SECONDS).writeTimeout(100, TimeUnit.SECONDS).readTimeout(100, TimeUnit.SECONDS).build();
            String url = "https://language.voicedata.example/tamil/text_new?unused=" + UUID.randomUUID().toString();
            String responseStr = client.newCall(new Request.Builder().url(url).build()).execute().body().string();
            JSONObject jsonObject = new JSONObject(responseStr);
            try {
                JSONArray jsonArray = jsonObject.getJSONArray("lines");
                for (int i = 0; i <= jsonArray.length() - 1; i++) {
                    sentence = sentence + jsonArray.getString(i);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                sentence = null;
            }
            writeSentencesToFileTamil(sentence);
        } catch (Exception e) {
            try {
                Log.e("Error", e.toString());
            } catch (Exception ex) {
                Log.e("Error", ex.getMessage().toString());
            }
        }
    }

    /**
     * Replaces the Tamil file contents with the joined text unless it is null.
     */
    private void writeSentencesToFileTamil(String sentencesString) {
        if (sentencesString != null) {
            String filePath = getSentenceFilePathTamil(true);
            try {
                FileOutputStream fout = new FileOutputStream(filePath);
                OutputStreamWriter osw = new OutputStreamWriter(fout);
                osw.write(sentencesString);
                osw.close();
                fout.flush();
                fout.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException ioe) {
                Log.e("Exception", "File write failed: " + ioe.toString());
            }
        }
    }

    /**
     * Builds WavAudioRecorderTamil/sentences-tamil.txt under the external storage root, creating
     * or emptying it like the other path helpers.
     */
    private String getSentenceFilePathTamil(boolean clearExisting) {
        try {
            String filePath = Environment.getExternalStorageDirectory().getPath();
            File file = new File(filePath, "WavAudioRecorderTamil");
            if (!file.exists()) {
                file.mkdirs();
            }
            Environment.getExternalStorageDirectory().getPath();
            File sentFile = new File(file.getAbsoluteFile(), "sentences-tamil.txt");
            if (!sentFile.exists()) {
                sentFile.createNewFile();
            } else if (clearExisting) {
                FileWriter fwOb = new FileWriter(sentFile);
                fwOb.write("");
                fwOb.close();
            }
            return sentFile.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Handles the answer to requestPermission: an empty result array skips all work and shows no
     * toast. Otherwise a denial of either permission shows "Permission Denied", and granting both
     * starts the download services and shows "Permission Granted".
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Both flags start true and are only lowered by an explicit non-granted result.
        boolean storageAccepted = true;
        boolean recordPermissionAccepted = true;
        if (requestCode == 1 && grantResults.length > 0) {
            boolean granted;
            // Results come in the order requested, so index 0 is storage and index 1 is audio
            // recording.
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                granted = true;
            } else {
                granted = false;
            }
            storageAccepted = granted;
            // Reads index 1 directly, so this relies on both permissions having been requested
            // together by requestPermission.
            if (grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                recordPermissionAccepted = false;
            }
            if (!storageAccepted || !recordPermissionAccepted) {
                Toast text = Toast.makeText(this, "Permission Denied", Toast.LENGTH_SHORT);
                text.setGravity(Gravity.CENTER, 0, 0);
                text.show();
            } else {
                makePostRequestOnNewThread();
                Toast text1 = Toast.makeText(this, "Permission Granted", Toast.LENGTH_SHORT);
                text1.setGravity(Gravity.CENTER, 0, 0);
                text1.show();
            }
        }
    }

    /**
     * Startup order: subscribe to the "all" messaging topic, check or request permissions, run the
     * force-update check, then route a signed-in user onward before building the sign-in screen.
     * The permission request is raised before super.onCreate, and its answer arrives later through
     * onRequestPermissionsResult.
     */
    protected void onCreate(Bundle savedInstanceState) {
        FirebaseMessaging.getInstance().subscribeToTopic("all");
        if (checkPermission()) {
            Log.d("StartScreen", "Permissons are there");
        } else {
            try {
                // The FirstOpenCustomEvent analytics event is logged whenever permissions are
                // missing at creation, so it fires on any launch without both grants, not only the
                // first one.
                this.firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                Bundle params = new Bundle();
                params.putString("FirstOpenCustom", "1");
                this.firebaseAnalytics.logEvent("FirstOpenCustomEvent", params);
            } catch (Exception e) {
                Log.d("StartScreen", "" + e);
            }
            requestPermission();
        }
        super.onCreate(savedInstanceState);
        try {
            // Registers this activity as the update listener and runs the check; any exception is
            // printed and startup continues.
            ForceUpdateChecker.with(this).onUpdateNeeded(this).check();
        } catch (Exception e) {
            System.out.println(e);
        }
        this.auth = FirebaseAuth.getInstance();
        // A signed-in user with no stored selected_language is sent to SelectLanguageActivity and
        // this activity stays on the back stack; with a language stored it opens RegisterActivity
        // and finishes. There is no return, so the layout and sign-in client below are still set
        // up.
        if (this.auth.getCurrentUser() != null) {
            if (RegisterActivity.getDefaults("selected_language", getApplicationContext()) == null) {
                startActivity(new Intent(getApplicationContext(), SelectLanguageActivity.class));
            } else {
                startActivity(new Intent(this, RegisterActivity.class));
                finish();
            }
        }
        setContentView(R.layout.start_screen);
        // The ID token requested with the web client id is what firebaseAuthWithGoogle turns into
        // a Firebase credential; without requestIdToken getIdToken would have nothing to supply.
        this.mGoogleSignInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(getString(R.string.default_web_client_id)).requestEmail().build());
        this.mAuth = FirebaseAuth.getInstance();
        this.btnLogin = findViewById(R.id.btn_login);
        // Tapping login launches the Google account picker; its result comes back to
        // onActivityResult under RC_SIGN_IN.
        this.btnLogin.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                StartScreenActivity.this.startActivityForResult(StartScreenActivity.this.mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
            }
        });
    }

    /**
     * Shows an update dialog: "Update" opens updateUrl through redirectStore, and "No, thanks"
     * finishes this activity.
     */
    public void onUpdateNeeded(final String updateUrl) {
        new AlertDialog.Builder(this).setTitle("New version available").setMessage("Please, update app to new version to continue reposting.").setPositiveButton("Update", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                StartScreenActivity.this.redirectStore(updateUrl);
            }
        }).setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                StartScreenActivity.this.finish();
            }
        }).create().show();
    }

    private void redirectStore(String updateUrl) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
        // NEW_TASK lets the store page open in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * For the sign-in request code, getResult throws ApiException when Google sign-in failed or
     * was cancelled, and that case is only logged.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            try {
                firebaseAuthWithGoogle(GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class));
                // The googleSignInEvent is logged as soon as firebaseAuthWithGoogle returns, which
                // is before the Firebase sign-in task completes, so it records the Google account
                // step only.
                Bundle params = new Bundle();
                params.putString("googleSignInSuccess", "1");
                FirebaseAnalytics.getInstance(this).logEvent("googleSignInEvent", params);
            } catch (ApiException e) {
                Log.w("StartScreenActivity", "Google sign in failed", e);
            }
        }
    }

    /**
     * Exchanges the Google ID token for a Firebase sign-in while the progress dialog is shown. The
     * listener is tied to this activity, so it is dropped if the activity stops before the task
     * finishes; on success the user goes to SelectLanguageActivity, and on failure a toast is
     * shown.
     */
    private void firebaseAuthWithGoogle(GoogleSignInAccount acct) {
        Log.d("StartScreenActivity", "firebaseAuthWithGoogle:" + acct.getId());
        showProgressDialog();
        this.mAuth.signInWithCredential(GoogleAuthProvider.getCredential(acct.getIdToken(), null)).addOnCompleteListener(this, new OnCompleteListener<AuthResult>() {
            public void onComplete(@NonNull Task<AuthResult> task) {
                if (task.isSuccessful()) {
                    Log.d("StartScreenActivity", "signInWithCredential:success");
                    Toast.makeText(StartScreenActivity.this, "Authentication Success", Toast.LENGTH_LONG).show();
                    StartScreenActivity.this.mAuth.getCurrentUser();
                    // On success the dialog is hidden here and again after the if-else; the second
                    // call does nothing because hideProgressDialog checks isShowing.
                    StartScreenActivity.this.hideProgressDialog();
                    StartScreenActivity.this.startActivity(new Intent(StartScreenActivity.this.getApplicationContext(), SelectLanguageActivity.class));
                } else {
                    Log.w("StartScreenActivity", "signInWithCredential:failure", task.getException());
                    Toast.makeText(StartScreenActivity.this, "Authentication Failure", Toast.LENGTH_LONG).show();
                }
                StartScreenActivity.this.hideProgressDialog();
            }
        });
    }
}
