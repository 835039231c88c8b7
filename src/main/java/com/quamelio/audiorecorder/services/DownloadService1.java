/*
 * Downloads sentence lists for five languages over HTTP and stores each as a text file on external
 * storage, running as an IntentService so the work happens on a background worker thread. Any
 * non-null intent starts the same fixed sequence: Hindi, Gujarathi, Kannada, Tamil, then Telugu.
 * Each language has a fetch method that passes the joined text to a language-specific write
 * method, which asks its path method for an emptied file and then writes into it. The fetch
 * methods share no state: each builds its own HTTP client and catches its own exceptions, so a
 * failure for one language is logged and the next language still runs. A language's file is
 * rewritten only when its JSON response held a readable "lines" array; otherwise no file is
 * touched.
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
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadService1 extends IntentService {
     private static final String ACTION_FOO = "com.quamelio.audiorecorder.services.action.FOO";
     private static final String ACTION_BAZ = "com.quamelio.audiorecorder.services.action.BAZ";

     private static final String EXTRA_PARAM1 = "com.quamelio.audiorecorder.services.extra.PARAM1";
     private static final String EXTRA_PARAM2 = "com.quamelio.audiorecorder.services.extra.PARAM2";

     /**
      * The name passed to the superclass labels the IntentService worker thread that runs
      * onHandleIntent.
      */
     public DownloadService1() {
          super("DownloadService1");
     }

     @Override
     protected void onHandleIntent(Intent intent) {
          // Only the intent's presence matters; its action and extras are not read. The five calls
          // run one after another on the single worker thread, so a slow endpoint, allowed up to
          // 100 seconds per connect, write and read phase, delays every language after it.
          if (intent != null) {
               getHindiSentences();
               getGujarathiSentences();
               getKannadaSentences();
               getTamilSentences();
               getTeluguSentences();
          }
     }

     private void handleActionFoo(String param1, String param2) {
          throw new UnsupportedOperationException("Not yet implemented");
     }

     private void handleActionBaz(String param1, String param2) {
          throw new UnsupportedOperationException("Not yet implemented");
     }


     /**
      * Fetches the Hindi list and hands it to writeSentencesToFile. Unlike the other four
      * languages it uses its own host and an api path, and wraps the work in two nested catch
      * blocks that both only log.
      */
     private void getHindiSentences() {
          try {
               String sentence = "";
               try {
                    // A new client is built on every call, with 100-second connect, write and read
                    // timeouts; no client is reused across the languages.
                    final OkHttpClient client = new OkHttpClient.Builder()
                            .connectTimeout(100, TimeUnit.SECONDS)
                            .writeTimeout(100, TimeUnit.SECONDS)
                            .readTimeout(100, TimeUnit.SECONDS)
                            .build();
                    // Appending a random UUID as a query value makes each request URL distinct
                    // from the previous one.
                    String url = "https://hindi.sentences.example/api/text_new?unused=" + UUID.randomUUID().toString();
                    final Request request = new Request.Builder().url(url).build();

                    // execute() blocks the worker thread until the response arrives; a timeout or
                    // connection failure throws and lands in the catch below, so nothing is
                    // written.
                    Response response = client.newCall(request).execute();
                    String body = response.body().string();
                    // A body that is not a JSON object throws here, outside the inner try, so it
                    // also skips the write and is only logged.
                    JSONObject jsonObject = new JSONObject(body);
                    // A missing "lines" key or a failing element is caught here, and nothing is
                    // written, so the file keeps its sentences.
                    try {
                         JSONArray jsonArray = jsonObject.getJSONArray("lines");
                         for (int i = 0; i <= jsonArray.length() - 1; i++) {

                              // Elements are joined with no separator, so ["One.", "Two."] becomes
                              // "One.Two."; any line breaks must already be inside the strings. An
                              // empty array leaves sentence as "", which is not null, so the file
                              // is still emptied and rewritten with no text.
                              sentence = sentence + jsonArray.getString(i);
                         }

                    } catch (JSONException e) {
                         e.printStackTrace();
                         sentence = null;
                    }
                    writeSentencesToFile(sentence);
               } catch (Exception e) {
                    Log.e("Error", e.toString());
               }
          } catch (Exception e) {
               Log.e("Error", e.getMessage().toString());
          }
     }


     /**
      * Write step for Hindi. A null argument stands for a failed or unreadable download and is
      * ignored, so the file is only touched when there is text to store.
      */
     private void writeSentencesToFile(String sentences) {
          if (sentences != null) {
               // Passing true makes the path helper empty an existing file before this method
               // opens it. From here on the previous sentences are gone, even if the write below
               // fails.
               String sentenceFilePath = getSentenceFilePath(true);
               try {

                    // If the path lookup failed and returned an empty string, this constructor
                    // throws FileNotFoundException, which is printed, and no file is written.
                    // Opening also truncates, so on success the file holds exactly the new text.
                    FileOutputStream f = new FileOutputStream(sentenceFilePath);
                    // No charset is given, so the writer uses the platform default, which on
                    // Android is UTF-8.
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(f);
                    outputStreamWriter.write(sentences);
                    // Closing the writer flushes its buffered characters into f and closes f as
                    // well.
                    outputStreamWriter.close();
                    f.flush();
                    f.close();
               } catch (
                       FileNotFoundException e) {
                    e.printStackTrace();
               } catch (IOException e) {
                    Log.e("Exception", "File write failed: " + e.toString());
               }
          }
     }

     /**
      * Returns the path of the file to store sentences
      */
     private String getSentenceFilePath(boolean flagDeleteSentencesFileIfExists) {
          try {
               // Each language gets its own folder directly under the external storage root.
               String str_SD_Card_Path = Environment.getExternalStorageDirectory().getPath();
               File file = new File(str_SD_Card_Path, "WavAudioRecorderHindi");
               if (!file.exists()) {
                    // mkdirs also creates missing parent folders. Its result is not checked, so a
                    // failure here surfaces later as an IOException from createNewFile or the
                    // FileWriter.
                    file.mkdirs();
               }
               Environment.getExternalStorageDirectory().getPath();

               File sentenceFile = new File(file.getAbsoluteFile(), "sentences-hindi.txt");
               // With the flag set, the method ensures an empty file at the returned path: a
               // missing file is created, and an existing one is cut to zero length by opening a
               // FileWriter in overwrite mode and writing nothing. With the flag clear, an
               // existing file keeps its content; every caller here passes true.
               if (!sentenceFile.exists()) {
                    sentenceFile.createNewFile();
               } else if (flagDeleteSentencesFileIfExists) {
                    FileWriter writer = new FileWriter(sentenceFile);
                    writer.write("");
                    writer.close();
               }
               return sentenceFile.getAbsolutePath();
          } catch (IOException e) {
               e.printStackTrace();
          }
          // Reached only after an IOException. Callers get an empty path rather than null, and
          // their FileOutputStream then fails with FileNotFoundException.
          return "";
     }

     /**
      * Same fetch-and-join flow as the Hindi method, but inside a single try, so network, JSON and
      * unexpected errors all land in one catch.
      */
     private void getKannadaSentences() {
          try {
               String sentence = "";


               final OkHttpClient client = new OkHttpClient.Builder()
                       .connectTimeout(100, TimeUnit.SECONDS)
                       .writeTimeout(100, TimeUnit.SECONDS)
                       .readTimeout(100, TimeUnit.SECONDS)
                       .build();
               String url = "https://language.sentences.example/text_new?unused=" + UUID.randomUUID().toString();
               final Request request = new Request.Builder().url(url).build();

               Response response = client.newCall(request).execute();
               String body = response.body().string();
               JSONObject jsonObject = new JSONObject(body);
               try {
                    // A missing "lines" key or a non-string element sets sentence to null, so the
                    // Kannada writer leaves the file untouched.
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
                    // Passing null to the Hindi writer makes it return at once, so this call
                    // writes no file; this catch in effect only logs.
                    writeSentencesToFile(null);
                    Log.e("Error", e.toString());
               } catch (Exception e1) {
                    Log.e("Error", e1.getMessage().toString());
               }
          }

     }


     /**
      * Kannada copy of writeSentencesToFile. It differs only in calling the Kannada path helper,
      * so the same empty-then-write order applies, and a null argument is ignored.
      */
     private void writeSentencesToFileKannada(String sentences) {
          if (sentences != null) {
               String sentenceFilePath = getSentenceFilePathKannada(true);
               try {

                    FileOutputStream f = new FileOutputStream(sentenceFilePath);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(f);
                    outputStreamWriter.write(sentences);
                    outputStreamWriter.close();
                    f.flush();
                    f.close();
               } catch (
                       FileNotFoundException e) {
                    e.printStackTrace();
               } catch (IOException e) {
                    Log.e("Exception", "File write failed: " + e.toString());
               }
          }
     }

     /**
      * Kannada copy of the path helper, using the WavAudioRecorderKannada folder and
      * sentences-kannada.txt, with the same create-or-empty rule and the same empty-string result
      * on IOException.
      */
     private String getSentenceFilePathKannada(boolean flagDeleteSentencesFileIfExists) {
          try {
               String str_SD_Card_Path = Environment.getExternalStorageDirectory().getPath();
               File file = new File(str_SD_Card_Path, "WavAudioRecorderKannada");
               if (!file.exists()) {
                    file.mkdirs();
               }
               Environment.getExternalStorageDirectory().getPath();

               File sentenceFile = new File(file.getAbsoluteFile(), "sentences-kannada.txt");
               if (!sentenceFile.exists()) {
                    sentenceFile.createNewFile();
               } else if (flagDeleteSentencesFileIfExists) {
                    FileWriter writer = new FileWriter(sentenceFile);
                    writer.write("");
                    writer.close();
               }
               return sentenceFile.getAbsolutePath();
          } catch (IOException e) {
               e.printStackTrace();
          }
          return "";
     }

     /**
      * Gujarathi fetch, the second call in onHandleIntent. It matches the Kannada flow apart from
      * the URL path and the writer it calls.
      */
     private void getGujarathiSentences() {
          try {
               String sentence = "";


               final OkHttpClient client = new OkHttpClient.Builder()
                       .connectTimeout(100, TimeUnit.SECONDS)
                       .writeTimeout(100, TimeUnit.SECONDS)
                       .readTimeout(100, TimeUnit.SECONDS)
                       .build();
               String url = "https://language.sentences.example/gujarathi/text_new?unused=" + UUID.randomUUID().toString();
               final Request request = new Request.Builder().url(url).build();

               Response response = client.newCall(request).execute();
               String body = response.body().string();
               JSONObject jsonObject = new JSONObject(body);
               try {
                    JSONArray jsonArray = jsonObject.getJSONArray("lines");
                    for (int i = 0; i <= jsonArray.length() - 1; i++) {

                         // Joined without separators as in the Hindi method; an empty array yields
                         // "" and so an emptied file.
                         sentence = sentence + jsonArray.getString(i);
                    }

               } catch (JSONException e) {
                    e.printStackTrace();
                    sentence = null;
               }
               writeSentencesToFileGujarathi(sentence);
          } catch (Exception e) {
               // The inner try only guards the log call; the outer exception has already stopped
               // the download, and no file is written.
               try {
                    Log.e("Error", e.toString());
               } catch (Exception e1) {
                    Log.e("Error", e1.getMessage().toString());
               }
          }

     }

     /**
      * Gujarathi copy of the write step: null is ignored, and otherwise the file is emptied by the
      * path helper before the new text is written.
      */
     private void writeSentencesToFileGujarathi(String sentences) {
          if (sentences != null) {
               String sentenceFilePath = getSentenceFilePathGujarathi(true);
               try {

                    FileOutputStream f = new FileOutputStream(sentenceFilePath);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(f);
                    outputStreamWriter.write(sentences);
                    outputStreamWriter.close();
                    f.flush();
                    f.close();
               } catch (
                       FileNotFoundException e) {
                    e.printStackTrace();
               } catch (IOException e) {
                    Log.e("Exception", "File write failed: " + e.toString());
               }
          }
     }

     /**
      * Gujarathi copy of the path helper, using the WavAudioRecorderGujarathi folder and
      * sentences-gujarathi.txt.
      */
     private String getSentenceFilePathGujarathi(boolean flagDeleteSentencesFileIfExists) {
          try {
               String str_SD_Card_Path = Environment.getExternalStorageDirectory().getPath();
               File file = new File(str_SD_Card_Path, "WavAudioRecorderGujarathi");
               if (!file.exists()) {
                    file.mkdirs();
               }
               Environment.getExternalStorageDirectory().getPath();

               File sentenceFile = new File(file.getAbsoluteFile(), "sentences-gujarathi.txt");
               if (!sentenceFile.exists()) {
                    sentenceFile.createNewFile();
               } else if (flagDeleteSentencesFileIfExists) {
                    FileWriter writer = new FileWriter(sentenceFile);
                    writer.write("");
                    writer.close();
               }
               return sentenceFile.getAbsolutePath();
          } catch (IOException e) {
               e.printStackTrace();
          }
          return "";
     }


     /**
      * Telugu fetch, the last call in onHandleIntent, with the same single-try flow as Kannada and
      * Gujarathi and its own URL path.
      */
     private void getTeluguSentences() {
          try {
               String sentence = "";


               final OkHttpClient client = new OkHttpClient.Builder()
                       .connectTimeout(100, TimeUnit.SECONDS)
                       .writeTimeout(100, TimeUnit.SECONDS)
                       .readTimeout(100, TimeUnit.SECONDS)
                       .build();
               String url = "https://language.sentences.example/telugu/text_new?unused=" + UUID.randomUUID().toString();
               final Request request = new Request.Builder().url(url).build();

               Response response = client.newCall(request).execute();
               String body = response.body().string();
               // An invalid body throws here and goes straight to the outer catch, so the Telugu
               // file keeps whatever it held before.
               JSONObject jsonObject = new JSONObject(body);
               try {
                    JSONArray jsonArray = jsonObject.getJSONArray("lines");
                    for (int i = 0; i <= jsonArray.length() - 1; i++) {

                         sentence = sentence + jsonArray.getString(i);
                    }

               } catch (JSONException e) {
                    e.printStackTrace();
                    sentence = null;
               }
               // Only a fully parsed "lines" array reaches the writer as non-null text.
               writeSentencesToFileTelugu(sentence);
          } catch (Exception e) {
               try {
                    Log.e("Error", e.toString());
               } catch (Exception e1) {
                    Log.e("Error", e1.getMessage().toString());
               }
          }

     }

     /**
      * Telugu copy of the write step; like the others, it opens the path only after the helper has
      * emptied the file.
      */
     private void writeSentencesToFileTelugu(String sentences) {
          if (sentences != null) {
               String sentenceFilePath = getSentenceFilePathTelugu(true);
               try {

                    FileOutputStream f = new FileOutputStream(sentenceFilePath);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(f);
                    outputStreamWriter.write(sentences);
                    outputStreamWriter.close();
                    f.flush();
                    f.close();
               } catch (
                       FileNotFoundException e) {
                    e.printStackTrace();
               } catch (IOException e) {
                    Log.e("Exception", "File write failed: " + e.toString());
               }
          }
     }

     /**
      * Telugu copy of the path helper, using the WavAudioRecorderTelugu folder and
      * sentences-telugu.txt, and returning an empty string on IOException.
      */
     private String getSentenceFilePathTelugu(boolean flagDeleteSentencesFileIfExists) {
          try {
               String str_SD_Card_Path = Environment.getExternalStorageDirectory().getPath();
               File file = new File(str_SD_Card_Path, "WavAudioRecorderTelugu");
               if (!file.exists()) {
                    file.mkdirs();
               }
               Environment.getExternalStorageDirectory().getPath();

               File sentenceFile = new File(file.getAbsoluteFile(), "sentences-telugu.txt");
               if (!sentenceFile.exists()) {
                    sentenceFile.createNewFile();
               } else if (flagDeleteSentencesFileIfExists) {
                    FileWriter writer = new FileWriter(sentenceFile);
                    writer.write("");
                    writer.close();
               }
               return sentenceFile.getAbsolutePath();
          } catch (IOException e) {
               e.printStackTrace();
          }
          return "";
     }

     /**
      * Tamil fetch, the fourth call in onHandleIntent, with the same single-try flow and its own
      * URL path.
      */
     private void getTamilSentences() {
          try {
               String sentence = "";


               final OkHttpClient client = new OkHttpClient.Builder()
                       .connectTimeout(100, TimeUnit.SECONDS)
                       .writeTimeout(100, TimeUnit.SECONDS)
                       .readTimeout(100, TimeUnit.SECONDS)
                       .build();
               String url = "https://language.sentences.example/tamil/text_new?unused=" + UUID.randomUUID().toString();
               final Request request = new Request.Builder().url(url).build();

               Response response = client.newCall(request).execute();
               String body = response.body().string();
               JSONObject jsonObject = new JSONObject(body);
               try {
                    JSONArray jsonArray = jsonObject.getJSONArray("lines");
                    for (int i = 0; i <= jsonArray.length() - 1; i++) {

                         // As with the other languages, each element is appended directly to the
                         // previous ones, so the stored file holds one unbroken string.
                         sentence = sentence + jsonArray.getString(i);
                    }

               } catch (JSONException e) {
                    e.printStackTrace();
                    sentence = null;
               }
               // A null here comes only from the inner JSON catch, and the Tamil writer ignores
               // it.
               writeSentencesToFileTamil(sentence);
          } catch (Exception e) {
               try {
                    Log.e("Error", e.toString());
               } catch (Exception e1) {
                    Log.e("Error", e1.getMessage().toString());
               }
          }

     }

     /**
      * Tamil copy of the write step; a failure opening or writing the file is printed or logged,
      * and the method still returns normally.
      */
     private void writeSentencesToFileTamil(String sentences) {
          if (sentences != null) {
               String sentenceFilePath = getSentenceFilePathTamil(true);
               try {

                    FileOutputStream f = new FileOutputStream(sentenceFilePath);
                    OutputStreamWriter outputStreamWriter = new OutputStreamWriter(f);
                    outputStreamWriter.write(sentences);
                    outputStreamWriter.close();
                    f.flush();
                    f.close();
               } catch (
                       FileNotFoundException e) {
                    e.printStackTrace();
               } catch (IOException e) {
                    Log.e("Exception", "File write failed: " + e.toString());
               }
          }
     }

     /**
      * Tamil copy of the path helper, using the WavAudioRecorderTamil folder and
      * sentences-tamil.txt, with the same create-or-empty rule controlled by the flag.
      */
     private String getSentenceFilePathTamil(boolean flagDeleteSentencesFileIfExists) {
          try {
               String str_SD_Card_Path = Environment.getExternalStorageDirectory().getPath();
               File file = new File(str_SD_Card_Path, "WavAudioRecorderTamil");
               if (!file.exists()) {
                    file.mkdirs();
               }
               Environment.getExternalStorageDirectory().getPath();

               File sentenceFile = new File(file.getAbsoluteFile(), "sentences-tamil.txt");
               if (!sentenceFile.exists()) {
                    sentenceFile.createNewFile();
               } else if (flagDeleteSentencesFileIfExists) {
                    FileWriter writer = new FileWriter(sentenceFile);
                    writer.write("");
                    writer.close();
               }
               return sentenceFile.getAbsolutePath();
          } catch (IOException e) {
               e.printStackTrace();
          }
          return "";
     }
}
