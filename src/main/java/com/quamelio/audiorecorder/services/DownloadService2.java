/*
 * Downloads sentence lists for five languages over HTTP and saves each list as a text file on
 * external storage. Each intent makes the worker thread fetch English, Bengali, Marati, Malayalam
 * and Punjabi in that order. Each fetch sends a GET with a random query value and no-cache
 * headers, parses the body as a JSON object and joins its "lines" array into one string. That
 * string goes to a per-language writer, which asks its path helper for the file (creating the
 * folder and file, or emptying an existing file) and then writes the text. A failed request or
 * parse passes null instead, which leaves the existing file untouched; each language's network,
 * JSON and file steps sit in try blocks, so their exceptions are logged and the later languages
 * still run.
 */
package com.quamelio.audiorecorder.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class DownloadService2 extends IntentService {
    private static final String ACTION_FOO = "com.quamelio.audiorecorder.services.action.FOO";
    private static final String ACTION_BAZ = "com.quamelio.audiorecorder.services.action.BAZ";

    private static final String EXTRA_PARAM1 = "com.quamelio.audiorecorder.services.extra.PARAM1";
    private static final String EXTRA_PARAM2 = "com.quamelio.audiorecorder.services.extra.PARAM2";


    public DownloadService2() {
        // The name given to IntentService becomes the name of its worker thread.
        super("DownloadService2");

    }



    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService queues intents and runs this method for one at a time on its worker
        // thread, keeping the network and file work off the main thread. The action and extras are
        // never read, so any non-null intent triggers all five downloads.
        if (intent != null) {

            // Download the sentence lists of each language and store them on external storage
            getEnglishSentences();
            // The downloads run one after another in this order; a slow or failing language only
            // delays the ones after it.
            getBengaliSentences();
            getMaratiSentences();
            getMalayalamSentences();
            getPunjabiSentences();

        }
    }

    private void handleActionFoo(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    private void handleActionBaz(String param1, String param2) {
        throw new UnsupportedOperationException("Not yet implemented");
    }


    private void getEnglishSentences() {
        try {
            String fst = "*********************Test First Name///////";
            URLEncoder.encode(fst, "UTF-8");
            HttpClient httpClient = new DefaultHttpClient();
            // A fresh UUID in the query string makes every request URL distinct, so together with
            // the no-cache headers below no cache can reuse an earlier response.
            String url = "https://english.sentences.example/english/text?unused=" + UUID.randomUUID().toString();
            try {
                HttpGet httpGet = new HttpGet(url);
                httpGet.setHeader(new BasicHeader("Prama", "no-cache"));
                httpGet.setHeader(new BasicHeader("Cache-Control", "no-cache"));

                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                // BasicResponseHandler returns the body as a string for a successful status and
                // throws for a status of 300 or above; that exception lands in the catch below, so
                // an error page is never written to the file.
                String response = httpClient.execute(httpGet, responseHandler);
                // A body that is not a JSON object throws here, outside the inner try, so it is
                // handled by the broader catch that passes null.
                JSONObject ob = new JSONObject(response);
                String english = "";
                try {
                    JSONArray arr = ob.getJSONArray("lines");
                    // Lines are joined with no separator, so ["Hi.", "Bye."] is stored as
                    // "Hi.Bye.". If "lines" is missing or an element fails, nothing is written and
                    // the file keeps its sentences.
                    for (int i = 0; i <= arr.length() - 1; i++) {
                        english = english + arr.getString(i);
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                    english = null;
                }
                // An empty "lines" array gives "" rather than null, so the file is still emptied
                // and left with no sentences.
                writeSentencesToFile(english);
            } catch (final Exception e) {
                // Passing null makes the writer return at once, so a network or parse failure
                // keeps the last saved sentences instead of wiping them.
                writeSentencesToFile(null);
                Log.e("Error", e.toString());
            }

        } catch (UnsupportedEncodingException e) {

            Log.e("Error", e.getMessage().toString());
        } catch (Exception e) {
            Log.e("Error", e.getMessage().toString());
        }
    }

    /**
     * Writes one language's downloaded text to its file, replacing whatever the file held before.
     */
    private void writeSentencesToFile(String result) {
        String s;
        FileOutputStream outputStream;
        // Null means the download failed, and in that case the file is not even created.
        if (result != null) {
            // Passing true makes the helper empty an existing file. If the helper fails it returns
            // "", and opening "" below throws FileNotFoundException, which is caught and printed.
            s = getSentenceFilePath(true);
            OutputStreamWriter outputStreamWriter = null;
            try {
                // FileOutputStream without append mode truncates the file too, so the old content
                // is gone whether or not the helper emptied it.
                outputStream = new FileOutputStream(s);
                // No charset is given, so the text is encoded with the platform default.
                outputStreamWriter = new OutputStreamWriter(outputStream);
                outputStreamWriter.write(result);

                // The writer must be closed first: that flushes its buffered characters into the
                // stream. Closing only the stream would drop them. The flush and close after it
                // act on a stream the writer has already closed.
                outputStreamWriter.close();
                outputStream.flush();
                outputStream.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                Log.e("English", "File write failed: " + e.toString());
            }
        }
    }

    /**
     * Ensures the English folder and file exist under the external storage root and returns the
     * file's absolute path; for a root R the result is
     * R/WavAudioRecorderEnglish/sentences-english.txt. When clear is true an existing file is
     * emptied. Any failure gives "".
     */
    private String getSentenceFilePath(boolean clear) {
        Log.d("English", "Inside get Sentence ");

        try {
            // The external storage root is read on every call, so the path follows whatever volume
            // is current.
            String string = Environment.getExternalStorageDirectory().getPath();

            File basePath = new File(string, "WavAudioRecorderEnglish");

            // The result of mkdirs is not checked; if the folder can't be made, createNewFile
            // below throws and the method returns "".
            if (!basePath.exists()) {

                basePath.mkdirs();
                Log.d("English", "Made a new Directory for English ");
            }

            string = Environment.getExternalStorageDirectory().getPath();

            File sentence_file = new File(basePath.getAbsoluteFile(), "sentences-english.txt");

            // A new file is created empty, so clearing is needed only when the file already
            // exists.
            if (!sentence_file.exists()) {

                sentence_file.createNewFile();
                Log.d("English", "Created a new file foe english ");

            } else if (clear) {
                // FileWriter without append truncates on open; writing "" adds nothing, so the
                // file ends up with zero bytes.
                FileWriter fwot = new FileWriter(sentence_file);
                fwot.write("");
                fwot.close();
            }

            return sentence_file.getAbsolutePath();

        } catch (Exception e) {
            // This catch covers any Exception, including a SecurityException from storage access.
            // The other languages' helpers catch only IOException.
            Log.e("English", "Folder not found" + e.getMessage());
        }

        return "";

    }


    /**
     * Same steps as the English download, but reads from the Bengali endpoint and hands the joined
     * lines or null to the Bengali writer.
     */
    private void getBengaliSentences() {
        try {
            String fst = "*********************Test First Name///////";
            URLEncoder.encode(fst, "UTF-8");
            HttpClient httpClient = new DefaultHttpClient();
            String url = "https://local.sentences.example/bengali/text_new?unused=" + UUID.randomUUID().toString();

            try {
                HttpGet httpGet = new HttpGet(url);
                httpGet.setHeader(new BasicHeader("Prama", "no-cache"));
                httpGet.setHeader(new BasicHeader("Cache-Control", "no-cache"));
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                String response = httpClient.execute(httpGet, responseHandler);
                JSONObject ob = new JSONObject(response);
                String bengali = "";

                try {
                    JSONArray arr = ob.getJSONArray("lines");
                    for (int i = 0; i <= arr.length() - 1; i++) {
                        bengali = bengali + arr.getString(i);
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                    bengali = null;
                }
                // An empty array writes an empty file here too; only a JSON failure yields null
                // and skips writing.
                writeSentencesToFileBengali(bengali);
            } catch (final Exception e) {
                writeSentencesToFileBengali(null);
                Log.e("Error", e.toString());
            }

        } catch (UnsupportedEncodingException e) {

            Log.e("Error", e.getMessage().toString());
        } catch (Exception e) {
            Log.e("Error", e.getMessage().toString());
        }
    }


    /**
     * Same write steps as the English writer, aimed at the Bengali file returned by its helper.
     */
    private void writeSentencesToFileBengali(String result) {
        String s;
        FileOutputStream outputStream;
        if (result != null) {
            s = getSentenceFilePathBengali(true);
            OutputStreamWriter outputStreamWriter = null;
            try {
                outputStream = new FileOutputStream(s);
                outputStreamWriter = new OutputStreamWriter(outputStream);
                outputStreamWriter.write(result);

                outputStreamWriter.close();
                outputStream.flush();
                outputStream.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                Log.e("Bengali", "File write failed: " + e.toString());
            }
        }

    }

    /**
     * Builds R/WavAudioRecorderBengali/sentences-bengali.txt for a storage root R, creating or
     * emptying it as the English helper does. Only IOException is caught, so a SecurityException
     * leaves this method and the writer and reaches getBengaliSentences' catch, which passes null
     * and logs.
     */
    private String getSentenceFilePathBengali(boolean clear) {

        try {
            String string = Environment.getExternalStorageDirectory().getPath();

            File basePath = new File(string, "WavAudioRecorderBengali");

            if (!basePath.exists()) {

                basePath.mkdirs();
            }

            string = Environment.getExternalStorageDirectory().getPath();
            File sentence_file = new File(basePath.getAbsoluteFile(), "sentences-bengali.txt");

            if (!sentence_file.exists()) {

                sentence_file.createNewFile();

            } else if (clear) {
                FileWriter fwot = new FileWriter(sentence_file);
                fwot.write("");
                fwot.close();
            }


            return sentence_file.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after an IOException; the writer then fails to open "" and logs nothing
        // beyond the printed trace.
        return "";

    }

    /**
     * Same steps as the English download, for the Marati endpoint and Marati writer.
     */
    private void getMaratiSentences() {
        try {
            String fst = "*********************Test First Name///////";
            URLEncoder.encode(fst, "UTF-8");
            HttpClient httpClient = new DefaultHttpClient();
            String url = "https://local.sentences.example/marati/text_new?unused=" + UUID.randomUUID().toString();


            try {
                HttpGet httpGet = new HttpGet(url);
                httpGet.setHeader(new BasicHeader("Prama", "no-cache"));
                httpGet.setHeader(new BasicHeader("Cache-Control", "no-cache"));
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                String response = httpClient.execute(httpGet, responseHandler);
                JSONObject ob = new JSONObject(response);

                String marati = "";

                try {
                    JSONArray arr = ob.getJSONArray("lines");
                    for (int i = 0; i <= arr.length() - 1; i++) {
                        marati = marati + arr.getString(i) ;
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                    marati = null;
                }
                // Null here means "lines" was missing or unreadable, and the writer leaves the
                // Marati file as it was.
                writeSentencesToFileMarati(marati);

            } catch (final Exception e) {
                writeSentencesToFileMarati(null);
                Log.e("Error", e.toString());
            }


        } catch (UnsupportedEncodingException e) {

            Log.e("Error", e.getMessage().toString());
        } catch (Exception e) {
            Log.e("Error", e.getMessage().toString());
        }
    }

    /**
     * Same write steps as the English writer, aimed at the Marati file.
     */
    private void writeSentencesToFileMarati(String result) {
        String s;
        FileOutputStream outputStream;
        if (result != null) {
            s = getSentenceFilePathMarati(true);
            OutputStreamWriter outputStreamWriter = null;
            try {
                outputStream = new FileOutputStream(s);
                outputStreamWriter = new OutputStreamWriter(outputStream);
                outputStreamWriter.write(result);

                outputStreamWriter.close();
                outputStream.flush();
                outputStream.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                Log.e("Marati", "File write failed: " + e.toString());
            }
        }

    }

    /**
     * Builds R/WavAudioRecorderMarati/sentences-Marati.txt for a storage root R, with a capital M
     * in the file name. It creates or empties the file like the other helpers and catches only
     * IOException.
     */
    private String getSentenceFilePathMarati(boolean clear) {
        try {
            String string = Environment.getExternalStorageDirectory().getPath();

            File basePath = new File(string, "WavAudioRecorderMarati");

            if (!basePath.exists()) {

                basePath.mkdirs();
            }

            string = Environment.getExternalStorageDirectory().getPath();
            File sentence_file = new File(basePath.getAbsoluteFile(), "sentences-Marati.txt");

            if (!sentence_file.exists()) {

                sentence_file.createNewFile();

            } else if (clear) {
                FileWriter fwot = new FileWriter(sentence_file);
                fwot.write("");
                fwot.close();
            }

            return sentence_file.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";

    }

    /**
     * Same steps as the English download, for the Punjabi endpoint and Punjabi writer. It runs
     * last in onHandleIntent, after Malayalam.
     */
    private void getPunjabiSentences() {
        try {
            String fst = "*********************Test First Name///////";
            URLEncoder.encode(fst, "UTF-8");
            HttpClient httpClient = new DefaultHttpClient();
            String url = "https://others.sentences.example/punjabi/text?unused=" + UUID.randomUUID().toString();

            try {
                HttpGet httpGet = new HttpGet(url);
                httpGet.setHeader(new BasicHeader("Prama", "no-cache"));
                httpGet.setHeader(new BasicHeader("Cache-Control", "no-cache"));
                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                String response = httpClient.execute(httpGet, responseHandler);
                JSONObject ob = new JSONObject(response);
                String punjabi = "";

                try {
                    JSONArray arr = ob.getJSONArray("lines");
                    for (int i = 0; i <= arr.length() - 1; i++) {
                        punjabi = punjabi + arr.getString(i) ;
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                    punjabi = null;
                }
                // The Punjabi file is replaced only when the whole array was read; a partial read
                // gives null.
                writeSentencesToFilePunjabi(punjabi);
            } catch (final Exception e) {
                writeSentencesToFilePunjabi(null);
                Log.e("Error", e.toString());
            }


        } catch (UnsupportedEncodingException e) {

            Log.e("Error", e.getMessage().toString());
        } catch (Exception e) {
            Log.e("Error", e.getMessage().toString());
        }
    }

    /**
     * Same write steps as the English writer, aimed at the Punjabi file.
     */
    private void writeSentencesToFilePunjabi(String result) {
        String s;
        FileOutputStream outputStream;
        if (result != null) {
            s = getSentenceFilePathPunjabi(true);
            OutputStreamWriter outputStreamWriter = null;
            try {
                outputStream = new FileOutputStream(s);
                outputStreamWriter = new OutputStreamWriter(outputStream);
                outputStreamWriter.write(result);

                outputStreamWriter.close();
                outputStream.flush();
                outputStream.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                Log.e("Punjabi", "File write failed: " + e.toString());
            }
        }

    }

    /**
     * Builds R/WavAudioRecorderPunjabi/sentences-Punjabi.txt for a storage root R, creating or
     * emptying it and returning "" after an IOException.
     */
    private String getSentenceFilePathPunjabi(boolean clear) {
        try {
            String string = Environment.getExternalStorageDirectory().getPath();

            File basePath = new File(string, "WavAudioRecorderPunjabi");

            if (!basePath.exists()) {

                basePath.mkdirs();
            }

            string = Environment.getExternalStorageDirectory().getPath();
            File sentence_file = new File(basePath.getAbsoluteFile(), "sentences-Punjabi.txt");

            if (!sentence_file.exists()) {

                sentence_file.createNewFile();

            } else if (clear) {
                FileWriter fwot = new FileWriter(sentence_file);
                fwot.write("");
                fwot.close();
            }

            return sentence_file.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
        }

        return "";

    }


    /**
     * Same steps as the English download, for the Malayalam endpoint; a successful result goes to
     * the Malayalam writer.
     */
    private void getMalayalamSentences() {
        try {
            String fst = "*********************Test First Name///////";
            URLEncoder.encode(fst, "UTF-8");
            HttpClient httpClient = new DefaultHttpClient();
            String url = "https://local.sentences.example/malayalam/text_new?unused=" + UUID.randomUUID().toString();

            try {
                HttpGet httpGet = new HttpGet(url);
                httpGet.setHeader(new BasicHeader("Prama", "no-cache"));
                httpGet.setHeader(new BasicHeader("Cache-Control", "no-cache"));


                ResponseHandler<String> responseHandler = new BasicResponseHandler();
                String response = httpClient.execute(httpGet, responseHandler);
                JSONObject ob = new JSONObject(response);
                String malayalam = "";
                try {
                    JSONArray arr = ob.getJSONArray("lines");
                    for (int i = 0; i <= arr.length() - 1; i++) {
                        malayalam = malayalam + arr.getString(i) ;
                    }

                } catch (JSONException e) {

                    e.printStackTrace();
                    malayalam = null;
                }
                // Because concatenation starts from "", a successful response with three lines
                // ["A", "B", "C"] is stored as "ABC".
                writeSentencesToFileMalayalam(malayalam);

            } catch (final Exception e) {
                // With a null argument the writer returns before resolving any path, so this call
                // touches no file; the Malayalam file keeps its earlier content.
                writeSentencesToFilePunjabi(null);
                Log.e("Error", e.toString());
            }


        } catch (UnsupportedEncodingException e) {

            Log.e("Error", e.getMessage().toString());
        } catch (Exception e) {
            Log.e("Error", e.getMessage().toString());
        }
    }

    /**
     * Same write steps as the English writer, aimed at the Malayalam file.
     */
    private void writeSentencesToFileMalayalam(String result) {
        String s;
        FileOutputStream outputStream;
        if (result != null) {
            s = getSentenceFilePathMalayalam(true);

            OutputStreamWriter outputStreamWriter = null;
            try {
                outputStream = new FileOutputStream(s);
                outputStreamWriter = new OutputStreamWriter(outputStream);
                outputStreamWriter.write(result);
                outputStreamWriter.close();
                outputStream.flush();
                outputStream.close();

            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                Log.e("Malayalam", "File write failed: " + e.toString());
            }
        }

    }

    /**
     * Builds R/WavAudioRecorderMalayalam/sentences-malayalam.txt for a storage root R, creating or
     * emptying it like the other helpers.
     */
    private String getSentenceFilePathMalayalam(boolean clear) {

        try {
            String string = Environment.getExternalStorageDirectory().getPath();

            File basePath = new File(string, "WavAudioRecorderMalayalam");

            if (!basePath.exists()) {

                basePath.mkdirs();
            }

            string = Environment.getExternalStorageDirectory().getPath();
            File sentence_file = new File(basePath.getAbsoluteFile(), "sentences-malayalam.txt");

            if (!sentence_file.exists()) {

                sentence_file.createNewFile();

            } else if (clear) {
                FileWriter fwot = new FileWriter(sentence_file);
                fwot.write("");
                fwot.close();
            }

            return sentence_file.getAbsolutePath();

        } catch (IOException e) {
            e.printStackTrace();
        }

        // "" is returned only after an IOException, and the writer's open of "" then fails.
        return "";

    }

}
