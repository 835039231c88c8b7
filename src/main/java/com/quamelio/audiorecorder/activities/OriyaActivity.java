/*
 * Records a user reading sentences aloud in one language and hands each finished recording to an
 * upload service. A batch of sentences is fetched over HTTP into a text file on external storage,
 * and a SharedPreferences counter picks which line to show; the counter also triggers a new
 * download when it reaches 0 or 171. Each tap on the record button runs afterClick on a fresh
 * thread: the first tap starts an AudioRecord whose writer thread streams raw PCM into a temp
 * file, and the next tap stops it. Stopping wraps that PCM in a 44-byte WAV header inside a folder
 * named after the sentence's timestamp, writes the sentence text and category beside it, and
 * starts the service from uploadService(). The lifecycle callbacks open a stop screen once the
 * stored accepted count reaches 2000, run an update check, and warn when there is no network.
 */
package com.quamelio.audiorecorder.activities;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.facebook.appevents.AppEventsLogger;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.rodolfonavalon.shaperipplelibrary.ShapeRipple;
import com.quamelio.audiorecorder.R;
import com.quamelio.audiorecorder.others.DoNotContinue;
import com.quamelio.audiorecorder.others.FaqActivity;
import com.quamelio.audiorecorder.others.ForceUpdateChecker;
import com.quamelio.audiorecorder.others.NotificationSaver;
import com.quamelio.audiorecorder.others.PaymentQuestions;
import com.quamelio.audiorecorder.others.RegisterActivity;
import com.quamelio.audiorecorder.others.SwitchActivity;
import com.quamelio.audiorecorder.others.changeLanguage;
import com.quamelio.audiorecorder.others.pricingpolicy;
import com.quamelio.audiorecorder.services.UploadServiceOriya;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import uk.co.deanwild.materialshowcaseview.MaterialShowcaseSequence;
import uk.co.deanwild.materialshowcaseview.MaterialShowcaseView;
import uk.co.deanwild.materialshowcaseview.ShowcaseConfig;

/**
 * The fields below call the overridable language() during construction, so a different language()
 * changes the storage folder, the counter key and the accepted-count key together. Implementing
 * OnUpdateNeededListener lets ForceUpdateChecker call onUpdateNeeded on this activity.
 */
public class  OriyaActivity extends AppCompatActivity implements ForceUpdateChecker.OnUpdateNeededListener  {
    /**
     * Folder under the external storage root that holds the sentence file, the raw temp file and
     * one subfolder per recording.
     */
    private final String AUDIO_RECORDER_FOLDER = "WavAudioRecorder" + language();
    /**
     * Preference key for the index of the next sentence line, so each language keeps its own
     * position.
     */
    private final String SENTENCE_COUNT_KEY = "sentence_count_" + language();
    /**
     * Key read through RegisterActivity.getDefaults, for example "oriya_total_accepted"; a stored
     * value of 2000 or more sends the user to DoNotContinue.
     */
    private final String TOTAL_ACCEPTED_KEY = language().toLowerCase() + "_total_accepted";
    private static final String AUDIO_RECORDER_TEMP_FILE = "record_temp.raw";
    private static final String AUDIO_RECORDER_FILE_EXT_WAV = ".wav";
    private static final int RECORDER_BPP = 16;
    /**
     * 16 kHz stereo 16-bit PCM gives 16 * 16000 * 2 / 8 = 64000 bytes per second, the byte rate
     * written into the WAV header.
     */
    private static final int RECORDER_SAMPLERATE = 16000;
    private static final int RECORDER_CHANNELS = AudioFormat.CHANNEL_IN_STEREO;
    private static final int RECORDER_AUDIO_ENCODING = AudioFormat.ENCODING_PCM_16BIT;
    public static final int RequestPermissionCode = 1;

    ShapeRipple mRipple;
    short[] audioData;
    /**
     * Holds whichever path getFilename, getTxtFilename or getCategoryFilename computed last,
     * because each of them overwrites it.
     */
    String AudioSavePathInDevice = null;
    MediaPlayer mediaPlayer;

    private RadioGroup mLanguageRadioGroup;
    private RadioButton mLanguageRadioButton;

    private AudioRecord recorder = null;
    private int bufferSize = 0;
    private Thread recordingThread = null;
    /**
     * isRecording is volatile because the writer thread polls it while afterClick clears it from
     * another thread. isRecorderPressed is the start/stop toggle that afterClick flips.
     */
    private volatile boolean isRecording = false, isRecorderPressed = false;


    private TextView readableText;

    FloatingActionButton imageButtonRefreshNew;

    private String selectedLanguage;
    private Spinner selectLanguageSpinner;

    int[] bufferData;
    int bytesRecorded;
    FirebaseDatabase database = FirebaseDatabase.getInstance();
    /**
     * Root node for feedback in the Realtime Database; entries go under the sanitized email and
     * then a timestamp.
     */
    DatabaseReference myRef = database.getReference("Feedback");
    /**
     * Second comma-separated field of the current sentence line, written to category.txt when the
     * recording is saved.
     */
    private String category = "";
    private double paidinfo;
    private FirebaseAuth mAuth;
    private FirebaseAnalytics firebaseAnalytics;

    /**
     * Prefix for the recording file names; onCreate replaces it with the stored "user" value.
     */
    String usernameinfile = "Abc";
    /**
     * First comma-separated field of the current sentence, set by setSentenceToRead and reset
     * after copyWaveFile writes it to the .txt file.
     */
    private String infoFileString;

    /**
     * Millisecond timestamp taken when a sentence is shown. It names the per-recording folder and
     * files, which ties each recording to the sentence that was on screen.
     */
    String timeAsName = "";
    private Random random;

    /**
     * The language this screen records. Each language's screen names its own; the folder, the
     * accepted-count key and the events follow from it.
     */
    protected String language() {
        return "Oriya";
    }

    /**
     * The sentence list's URL, up to the random value appended to it.
     */
    protected String sentenceUrl() {
        return "https://text-api.example/api/text_new?unused=";
    }

    /**
     * For example "sentences-oriya.txt", created inside AUDIO_RECORDER_FOLDER.
     */
    protected String sentenceFileName() {
        return "sentences-" + language().toLowerCase() + ".txt";
    }

    /**
     * Service started after every stop so the saved WAV and text files can be uploaded.
     */
    protected Class<?> uploadService() {
        return UploadServiceOriya.class;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.mymenu, menu);
        return super.onCreateOptionsMenu(menu);
    }
    /**
     * Logs one "<language>Recorded" app event per completed recording.
     */
    public void logFbEvent() {
        AppEventsLogger logger = AppEventsLogger.newLogger(this);
        logger.logEvent(language() + "Recorded");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("devlog","oriya");

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        mAuth = FirebaseAuth.getInstance();
        // If no user is signed in, getCurrentUser() returns null and the resulting exception is
        // logged. In that case both the daily place dialog and the date update are skipped.
        try {
            firebaseAnalytics.setUserProperty("email", mAuth.getCurrentUser().getEmail());
            final SharedPreferences settings = getSharedPreferences("launch_data", 0);
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
            final String today = sdf.format(new Date());
            // "nodate" is the default, so the very first launch always counts as a new day.
            String lastLaunchDate = settings.getString("LAST_LAUNCH_DATE", "nodate");

            if (!lastLaunchDate.contains(today)) {
                //first time app launch today

                showAlertDialog();
                // The date is saved as soon as the dialog is shown, not when a place is submitted,
                // so the dialog appears at most once per calendar day.
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("LAST_LAUNCH_DATE", today);
                editor.commit();
            }
        } catch (Exception e) {
            Log.d("Exception", "" + e);
        }
        // The count is stored as a string, and a value that does not parse is caught and printed.
        // DoNotContinue is started without finishing this activity.
        String total_accepted = RegisterActivity.getDefaults(TOTAL_ACCEPTED_KEY, getApplicationContext());
        if (total_accepted!=null) {
            try {
                if (Integer.parseInt(total_accepted) >= 2000) {
                    startActivity(new Intent(this, DoNotContinue.class));
                }
            } catch (Exception e) {
                System.out.println(e);
            }
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_languages);

        mRipple = findViewById(R.id.ripple);

        /*********audiorecorder**********/
        bufferSize = 3 * AudioRecord.getMinBufferSize(RECORDER_SAMPLERATE, RECORDER_CHANNELS, RECORDER_AUDIO_ENCODING);
        audioData = new short[bufferSize];
        /**********audiorecoder ends**************/
        ForceUpdateChecker.with(this).onUpdateNeeded(this).check();
        // Stores this language as "selected_language" so the drawer's home and earnings entries
        // reopen the matching screens.
        RegisterActivity.setDefaults("selected_language", language(), getApplicationContext());
        readableText = findViewById(R.id.readableText_tv);

        // On a first run the counter is 0, so a download starts in the background. Meanwhile
        // setSentenceToRead creates an empty sentence file and shows the placeholder text until
        // the next refresh.
        refresherFunction(false);
        //user info
        try {
            //--------------------------toolbar--------------------------
            Toolbar toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            DrawerLayout drawer = findViewById(R.id.drawer_layout);
            ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                    this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
            drawer.addDrawerListener(toggle);
            toggle.syncState();
            //-----------------------navigation------------------------------------------------//

            final NavigationView navigationView = findViewById(R.id.nav_view);
            // Each drawer item opens its screen, and the drawer is closed after any selection,
            // including unknown ids.
            navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
                @Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item) {


                    // Handle navigation view item clicks here.
                    int id = item.getItemId();

                    // Read at selection time, so it reflects the value onCreate stored for this
                    // screen.
                    String selectedlang = RegisterActivity.getDefaults("selected_language", getApplicationContext());

                    if (id == R.id.earningsnav) {


                        SwitchActivity.Switchearning(selectedlang, OriyaActivity.this);

                    }  else if (id == R.id.pricingpolicynav) {
                        Intent intent = new Intent(getApplicationContext(), pricingpolicy.class);
                        startActivity(intent);
                    } else if (id == R.id.homenav) {
                        try {
                            SwitchActivity.Switch(selectedlang, OriyaActivity.this);
                        } catch (Exception e) {
                            Log.e("English", e.getMessage());
                        }
                    }else if (id == R.id.notificationnav) {
                        Intent intent = new Intent(getApplicationContext(), NotificationSaver.class);

                        startActivity(intent);

                    }else if (id == R.id.faq) {
                        Intent intent = new Intent(getApplicationContext(), FaqActivity.class);
                        startActivity(intent);

                    } else if (id == R.id.change) {
                        Intent intent = new Intent(getApplicationContext(), changeLanguage.class);
                        startActivity(intent);

                    }
                    DrawerLayout drawer = findViewById(R.id.drawer_layout);
                    drawer.closeDrawer(GravityCompat.START);
                    return true;
                }
            });

            navigationView.bringToFront();

            //----------------------------------user info--------------------------------------------//

            navigationView.bringToFront();

            View hView = navigationView.getHeaderView(0);

            TextView swisemailtv = hView.findViewById(R.id.nameswipe);
            TextView swisearningtvs = hView.findViewById(R.id.earningsswipe);
            TextView swisenametv = hView.findViewById(R.id.una_name);
            CircleImageView profileimage = hView.findViewById(R.id.profile_image);

            // Missing profile data or a null user is only logged, so the rest of the setup still
            // runs.
            try {
                Glide.with(this).load(mAuth.getCurrentUser().getPhotoUrl()).into(profileimage);

                swisenametv.setText(RegisterActivity.getDefaults("user", getApplicationContext()));
                swisemailtv.setText(RegisterActivity.getDefaults("email", getApplicationContext()));
                swisearningtvs.setText(RegisterActivity.getDefaults("phone", getApplicationContext()));
            } catch (Exception e) {
                Log.d("activity", "" + e);
            }

            // Taken before any recording, so every file name built by getFilename and
            // getTxtFilename uses this value.
            usernameinfile = RegisterActivity.getDefaults("user", getApplicationContext());
            imageButtonRefreshNew = findViewById(R.id.refreshBtn);
            readableText = findViewById(R.id.readableText_tv);

            //SET SCROLL METHOD
            readableText.setMovementMethod(new ScrollingMovementMethod());

            random = new Random();

            // Start and stop involve a thread join, a 300 ms sleep and file copying, so they run
            // off the UI thread. The synchronized afterClick makes overlapping taps run one after
            // another.
            imageButtonRefreshNew.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    //get Read inside thread
                    Thread animationThread1 = new Thread() {
                        public void run() {
                            afterClick();
                        }
                    };
                    animationThread1.start();

                }
            });


        } catch (Exception e) {
            System.out.println(e);
        }
    }


    private void showTutorial() {
        ShowcaseConfig config = new ShowcaseConfig();
        config.setDelay(500); // half second between each showcase view

        MaterialShowcaseSequence sequence = new MaterialShowcaseSequence(this, "1");
        sequence.setConfig(config);
        sequence.addSequenceItem(new MaterialShowcaseView.Builder(this)
                .setTarget(readableText)
                .setDismissText("GOT IT")
                .setContentText("Sentences to read are displayed here.")
                .withRectangleShape(true)
                .build());
        sequence.addSequenceItem(
                imageButtonRefreshNew,
                "Press on the record button and start speaking. Press again to stop and go onto next sentence.",
                "GOT IT"
        );
        sequence.start();
    }

    /**
     * Runs on a background thread started by the record button. Each call flips isRecorderPressed,
     * so taps alternate between starting and stopping a recording; a second tap waits for the
     * first to finish.
     */
    private synchronized void afterClick() {
        if (isRecorderPressed) {
            isRecorderPressed = false;
        } else {
            isRecorderPressed = true;
        }

        // The recorder starts before the ripple appears; the ripple change is posted to the UI
        // thread because this code runs on a background thread.
        if (isRecorderPressed) {
            startRecording();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mRipple.setVisibility(View.VISIBLE);
                }
            });
        } else {
            // Only the time spent on analytics logging is measured and logged below.
            long mLastClickTime = System.currentTimeMillis();
            try {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRipple.setVisibility(View.INVISIBLE);
                    }
                });
                // The event carries the user's email, name and uid. With no signed-in user the
                // exception is logged and stopping still goes ahead.
                Bundle arguments = new Bundle();
                arguments.putString("sentencesCompleted", "1");
                arguments.putString("email", mAuth.getCurrentUser().getEmail());
                arguments.putString("name", mAuth.getCurrentUser().getDisplayName());
                arguments.putString("uid", mAuth.getCurrentUser().getUid());

// Send the Bundle to Firebase
                firebaseAnalytics.logEvent("sentencesCompleted" + language(), arguments);
                logFbEvent();
            } catch (Exception e) {
                Log.d("e", e.toString());
            }
            Log.d("devlog  ", (System.currentTimeMillis() - mLastClickTime) + " ");

            try {


                // isRecording is still true during this 300 ms wait, so the writer thread keeps
                // capturing audio for that long after the tap.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The order matters: stopRecording names and writes its files from the current
            // timeAsName, infoFileString and category. refresherFunction then replaces those
            // values with the next sentence's.
            stopRecording();
            refresherFunction(false);
        }
    }
    ///----------------------------------------------------------------------------------------//
    @Override
    public void onUpdateNeeded(final String updateUrl) {
        // "Update" opens the URL given by ForceUpdateChecker. "No, thanks" sends the user to the
        // home screen without finishing this activity.
        new AlertDialog.Builder(this)
                .setTitle("New version available")
                .setMessage("Please, update app to new version to continue reposting.")
                .setPositiveButton("Update",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                redirectStore(updateUrl);
                            }
                        }).setNegativeButton("No, thanks",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent startMain = new Intent(Intent.ACTION_MAIN);

                        startMain.addCategory(Intent.CATEGORY_HOME);
                        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(startMain);
                    }
                }).create().show();


    }

    private void redirectStore(String updateUrl) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(updateUrl));
        // NEW_TASK lets the store or browser open in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
//------------------------------------share-------------------------------------//


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();
        // Shares a text invitation that includes the user's stored referral code.
        if (id == R.id.share) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);

            intent.putExtra(Intent.EXTRA_TEXT, "Record and earn upto Rs 1000 every week \n\n U SPEAK WE PAY as the title suggest is an app where you get paid to speak\n\n" +
                    "Sounds interesting,doesn't it?\n\n Get Rs 25 for recording as minimum as 100 sentences!\n\nUse my referral code - " + RegisterActivity.getDefaults("ownreferalcode", getApplicationContext()) + "\n and download the app now     https://play.google.com/store/apps/details?id=com.quamelio.audiorecorder18&hl=en");

            intent.setType("text/plain");
            startActivity(intent);
        }
        if (id == R.id.language) {
            Intent intent = new Intent(getApplicationContext(), changeLanguage.class);
            startActivity(intent);

        }
        if (id == R.id.policy) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://policy.example/"));
            startActivity(intent);
        }

        if (id == R.id.pfaq) {
            Intent intent = new Intent(getApplicationContext(), PaymentQuestions.class);
            startActivity(intent);
        }
        // Opens a dialog with a text box; empty input is refused with a toast, and anything else
        // is written to the Realtime Database.
        if (id == R.id.feedback) {

            final EditText txt = new EditText(this);

            AlertDialog.Builder alertFeedbackSubmit = new AlertDialog.Builder(this);
            alertFeedbackSubmit.setTitle("Enter your Feedback");
            alertFeedbackSubmit.setIcon(R.drawable.icons8micro64);

            alertFeedbackSubmit.setView(txt);


            alertFeedbackSubmit.setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    String inputsuggestions = txt.getText().toString();
                    if (inputsuggestions.isEmpty()) {
                        Toast.makeText(OriyaActivity.this, "Please Enter Input", Toast.LENGTH_SHORT).show();
                    } else {
                        String email = mAuth.getCurrentUser().getEmail().replace(".", "-");

                        // The second-precision timestamp is the child key, so two submissions in
                        // the same second share one key and the later one overwrites the earlier.
                        SimpleDateFormat formater = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss");
                        Date date = new Date();
                        String date_String = formater.format(date);


                        myRef.child(email).child(date_String).setValue(inputsuggestions);
                        Toast.makeText(OriyaActivity.this, "Feedback Submitted", Toast.LENGTH_SHORT).show();

                    }
                }
            });
            alertFeedbackSubmit.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    dialog.cancel();
                }
            });

            alertFeedbackSubmit.show();


            // Only the feedback branch returns here; the other items fall through to super after
            // starting their activity.
            return true;
        }


        return super.onOptionsItemSelected(item);
    }
    /**
     * Returns false when there is no active network; otherwise it reports whether that network is
     * connected or connecting.
     */
    public static boolean isConnectingToInternet(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Same 2000 limit as in onCreate, checked again whenever the activity pauses.
        String total_accepted = RegisterActivity.getDefaults(TOTAL_ACCEPTED_KEY, getApplicationContext());
        if (total_accepted!=null) {
                if (Integer.parseInt(total_accepted) >= 2000) {
                    startActivity(new Intent(this, DoNotContinue.class));
                }
        }

        ForceUpdateChecker.with(this).onUpdateNeeded(this).check();

        if (!isConnectingToInternet(getApplicationContext())) {
            // The dialog has no buttons and is not cancelable, so once shown it stays over the
            // screen.
            try {
                AlertDialog builderinstructions = new AlertDialog.Builder(this).create();
                builderinstructions.setTitle("Info");
                builderinstructions.setMessage("Internet not available, Cross check your internet connectivity and try again");
                builderinstructions.setIcon(android.R.drawable.ic_dialog_alert);
                builderinstructions.show();
                builderinstructions.setCanceledOnTouchOutside(false);
                builderinstructions.setCancelable(false);
            } catch (Exception e) {
                System.out.println("Show Dialog: " + e.getMessage());
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Same limit check as in onPause, repeated on resume, followed by an update check and the
        // offline warning.
        String total_accepted = RegisterActivity.getDefaults(TOTAL_ACCEPTED_KEY, getApplicationContext());
        if (total_accepted!=null) {
            if (Integer.parseInt(total_accepted) >= 2000) {
                startActivity(new Intent(this, DoNotContinue.class));
            }
        }

        ForceUpdateChecker.with(this).onUpdateNeeded(this).check();

        if (!isConnectingToInternet(getApplicationContext())) {
            try {
                AlertDialog builderinstructions = new AlertDialog.Builder(this).create();
                builderinstructions.setTitle("Info");
                builderinstructions.setMessage("Internet not available, Cross check your internet connectivity and try again");
                builderinstructions.setIcon(android.R.drawable.ic_dialog_alert);
                builderinstructions.show();
                builderinstructions.setCanceledOnTouchOutside(false);
                builderinstructions.setCancelable(false);
            } catch (Exception e) {
                System.out.println("Show Dialog: " + e.getMessage());
            }
        }
    }

    /**
     * Posts to the UI thread, so background code such as getSentences can call it.
     */
    public void showToast(final String strMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast makeText = Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_LONG);
                makeText.setGravity(Gravity.CENTER, 0, 0);
                makeText.show();
            }
        });
    }

    /**
     * Runs on the thread from makePostRequestOnNewThread, because execute() blocks until the
     * response arrives or a 100 s timeout passes.
     */
    private void getSentences() {
        try {
            try {
                final OkHttpClient client = new OkHttpClient.Builder().retryOnConnectionFailure(true)
                        .connectTimeout(100, TimeUnit.SECONDS)
                        .writeTimeout(100, TimeUnit.SECONDS)
                        .readTimeout(100, TimeUnit.SECONDS)
                        .build();
                showToast("Please wait, while the sentences are being downloaded.");
                // A random UUID is appended, so every request URL is different.
                String url = sentenceUrl() + UUID.randomUUID().toString();
                Request request = new Request.Builder()
                        .url(url)
                        .build();

                okhttp3.Response okResponse = client.newCall(request).execute();
                String response = okResponse.body().string();
                JSONObject json = new JSONObject(response);
                String sentence = "";
                try {
                    JSONArray result = json.getJSONArray("lines");
                    Log.d("devlog",""+result.length());
                    // The strings in "lines" are joined with no separator. Line breaks in the
                    // file, which setSentenceToRead splits on, come only from the strings
                    // themselves.
                    for(int p=0;p<=result.length()-1;p++) {
                        sentence+=result.getString(p);
                    }
                } catch (JSONException e) {
                    try {
                        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                        Bundle arguments = new Bundle();
                        // Only the first 18 characters of the exception text go to analytics.
                        // Shorter text would throw, and that is caught and logged just below.
                        arguments.putString("Exception", (e.toString()).substring(0, 18));
                        firebaseAnalytics.logEvent("ExceptionText", arguments);
                    } catch (Exception ex) {
                        Log.d("StartScreen", "" + ex);
                    }
                    e.printStackTrace();
                    sentence = null;
                }
                // When "lines" was missing, the sentence is null and the file is left as it was.
                writeSentencesToFile(sentence);

            } catch (Exception e) {
                // Network, body or parse failures end up here: they are reported to analytics and
                // logged, and the sentence file is left untouched.
                try {
                    firebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    Bundle arguments = new Bundle();
                    arguments.putString("Exception", (e.toString()).substring(0, 18));
                    // Send the Bundle to Firebase
                    firebaseAnalytics.logEvent("ExceptionText", arguments);
                } catch (Exception ex) {
                    Log.d("StartScreen", "" + ex);
                }
                Log.e("Error", e.toString());
            }

        } catch (Exception e) {
            Log.e("Error", e.getMessage().toString());
        }
    }

    private void writeSentencesToFile(String sentence) {
        // On success the file is truncated by getSentenceFilePath(true) and then overwritten with
        // the joined sentences. If that call returned "", opening the stream throws
        // FileNotFoundException, which is caught.
        if (sentence != null) {
            String filePath = getSentenceFilePath(true);
            OutputStreamWriter outputStreamWriter = null;
            try {
                FileOutputStream fos = new FileOutputStream(filePath);
                outputStreamWriter = new OutputStreamWriter(fos);
                outputStreamWriter.write(sentence);
                outputStreamWriter.close();
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                Log.e("Exception", "File write failed: " + e.toString());
            }
        }
    }

    /**
     * Returns the path of the language's sentence file, or "" if an IOException occurs. With
     * clearExistingFile, an existing file is truncated before returning.
     */
    private String getSentenceFilePath(boolean clearExistingFile) {
        try {
            String fullPath = Environment.getExternalStorageDirectory().getPath();
            File directory = new File(fullPath, AUDIO_RECORDER_FOLDER);
            if (!directory.exists()) {
                // A newly created folder is logged as an analytics event and also starts another
                // sentence download in the background.
                directory.mkdirs();

                Bundle arguments = new Bundle();
                arguments.putString("email", mAuth.getCurrentUser().getEmail());
                arguments.putString("name", mAuth.getCurrentUser().getDisplayName());
// Send the Bundle to Firebase
                firebaseAnalytics.logEvent("NewDirectory_" + language(), arguments);

                makePostRequestOnNewThread();

            }
            File file = new File(directory.getAbsoluteFile(), sentenceFileName());
            if (!file.exists()) {
                // The empty file is created here so that later reads open an existing file even
                // before a download has filled it.
                file.createNewFile();

                Bundle arguments = new Bundle();
                arguments.putString("email", mAuth.getCurrentUser().getEmail());
                arguments.putString("name", mAuth.getCurrentUser().getDisplayName());
// Send the Bundle to Firebase
                firebaseAnalytics.logEvent("NewFile_" + language(), arguments);

            } else if (clearExistingFile) {
                FileWriter fwOb = new FileWriter(file);
                fwOb.write("");
                fwOb.close();
            }
            return file.getAbsolutePath();
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        return "";
    }

    /**
     * Reads every line of the sentence file and shows the line at the stored counter, after
     * wrapping values of 200 or more back to 0. It then advances the counter. For example, with
     * the counter at 5 it returns line index 5 and stores 6. An empty file yields the placeholder
     * and leaves the counter unchanged. Each call also sets infoFileString, category and a new
     * timeAsName for the next recording.
     */
    public String setSentenceToRead() {

        BufferedReader objReader = null;
        ArrayList<String> sentences = new ArrayList<String>();
        {
            try {
                String objReadString;
                FileInputStream objFIS = new FileInputStream(new File(getSentenceFilePath(false)));
                objReader = new BufferedReader(new InputStreamReader(objFIS));
                while ((objReadString = objReader.readLine()) != null) {
                    sentences.add(objReadString);
                }
            } catch (IOException ioeo) {
            } catch (Exception eo) {
                Log.e("Error", eo.getMessage());
            } finally {
                try {
                    if (objReader != null) {
                        objReader.close();
                    }
                } catch (IOException ioio) {
                }
            }
        }
        int position = getSentenceCount();

        if (position >= 200) {
            position = 0;
        }
        // Writes back the wrapped position, so a stored 200 becomes 0 before it is used.
        setSentenceCount(position);

        int sentencesLength = sentences.size();


        String sentence = "Click on\n Record Button Below";
        if (sentences.size() != 0) {
            sentence = sentences.get(position);
        }


        infoFileString = "";
        // A line such as "text,category" is split so the text goes into the .txt file and the
        // second field into category.txt.
        String[] arr = sentence.split(",");
        infoFileString = arr[0];
        if (arr.length > 1) {
            category = arr[1];
        }

        // A new timestamp per shown sentence, so each recording gets its own folder and file
        // names.
        timeAsName = "" + System.currentTimeMillis();

        Log.d("sentencesLength", sentencesLength + "");
        Log.d("sentencesLengthcount", position + "");

        if (sentences.size() != 0) {
            setSentenceCount(position + 1);
        }
        return sentence;
    }

    /**
     * Uses this activity's private preferences under SENTENCE_COUNT_KEY and returns 0 when nothing
     * has been stored yet.
     */
    private int getSentenceCount() {
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        int sentencesCount = settings.getInt(SENTENCE_COUNT_KEY, 0);
        if (sentencesCount == 0) {
            setSentenceCount(0);
        }
        return sentencesCount;
    }

    public void setSentenceCount(int count) {
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(SENTENCE_COUNT_KEY, count);
        editor.commit();
    }

    private String getInfoString() {
        String infoText = "<Name> " + usernameinfile + "\n";
        infoText += "<Sex> " + RegisterActivity.USER_SEX + "\n";
        infoText += "<Phone Make> " + RegisterActivity.USER_PHONE_MAKE + "\n";
        infoText += "<Phone Model> " + RegisterActivity.USER_PHONE_MODEL + "\n";
        infoText += "<Native District> " + RegisterActivity.USER_NATIVE_DISTRICT + "\n";

        return infoText;
    }

    /**
     * With false, initFileCountAndDownload always returns a value from 0 to 170, so the sentence
     * is always refreshed and the call matters only for its download side effect. With true, that
     * check is skipped by short-circuit evaluation. The file is read on the caller's thread, and
     * only the setText is posted to the UI thread.
     */
    public void refresherFunction(boolean forceDownloadFromServer) {
        final TextView readableView = findViewById(R.id.readableText_tv);

        if (forceDownloadFromServer || initFileCountAndDownload() >= 0) {
            String sentenceToRead;
            sentenceToRead = setSentenceToRead();
            sentenceToRead = sentenceToRead.trim();

            // Shows only the text before the first comma, matching the infoFileString stored by
            // setSentenceToRead.
            final String[] splitStr = sentenceToRead.split(",");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    readableView.setText(splitStr[0]);
                }
            });
        }
    }

    /**
     * A counter of 171 or more, or of 0 or less, starts a background download and resets it to 0.
     * For example, 171 returns 0 after starting a download, and 50 returns 50 with no download.
     * The sentence shown right afterwards comes from the file as it was before that download
     * finishes.
     */
    public int initFileCountAndDownload() {
        Log.d("filelinecount", "" + file_line_count);

        file_line_count = getSentenceCount();

        if (file_line_count >= 171) {
            makePostRequestOnNewThread();
            setSentenceCount(0);
            file_line_count = 0;

        } else if (file_line_count <= 0) {
            makePostRequestOnNewThread();
            setSentenceCount(0);
            file_line_count = 0;
        }
        return file_line_count;
    }

    private void makePostRequestOnNewThread() {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d("filelinecount", "calling oriya sentences");
                getSentences();
            }
        });

        t.start();

    }

    /**
     * Last counter value read by initFileCountAndDownload; it is kept on the instance but only
     * used within that method.
     */
    private int file_line_count = 0;


    ////-------------------------------write to file (stp playing)--------------------------//

    private void stopRecording() {
        // isRecording is cleared first so the loop in writeAudioDataToFile exits. Then the
        // recorder is stopped, its last read written, and it is released.
        if (null != recorder) {

            isRecording = false;
            // AudioRecord.stop() throws IllegalStateException on a recorder that never
            // initialized, so stop is only called when the state is INITIALIZED.
            if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {
                recorder.stop();
            }
            try {
                // Waits for the writer thread to leave its loop and close the temp file before the
                // file is copied below.
                recordingThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            recorder.release();

            recorder = null;
            recordingThread = null;
        }

        // Runs even when no recorder exists. A missing temp file is then caught as
        // FileNotFoundException inside copyWaveFile before any output is opened.
        copyWaveFile(getTempFilename(), getFilename());
        deleteTempFile();
        // The upload service is started after every stop, whether or not a WAV was produced.
        Intent serviceIntent = new Intent(getApplicationContext(), uploadService());
        startService(serviceIntent);

    }

    private void deleteTempFile() {
        File file = new File(getTempFilename());

        file.delete();
    }

    /**
     * Builds <folder>/<timeAsName>/<user><timeAsName>.wav; for example user "Abc" and timestamp
     * 12345 give "12345/Abc12345.wav".
     */
    private String getFilename() {
        AudioSavePathInDevice = getFolderPath() + File.separatorChar + usernameinfile + timeAsName + AUDIO_RECORDER_FILE_EXT_WAV;
        return (AudioSavePathInDevice);
    }

    private String getTxtFilename() {


        AudioSavePathInDevice = getFolderPath() + File.separatorChar + usernameinfile + timeAsName + ".txt";
        return (AudioSavePathInDevice);

    }

    /**
     * The header needs the final data length, so the whole raw temp file is measured before the
     * header is written and the PCM copied after it. For example, one second of audio is 64000
     * bytes, which gives a data size of 64000 and a RIFF size of 64036. The sentence text and
     * category files are written only after the audio copy succeeds.
     */
    private void copyWaveFile(String inFilename, String outFilename) {
        FileInputStream in = null;
        FileOutputStream out = null;
        long totalAudioLen = 0;
        // The RIFF size field counts everything after its own 8 bytes: the 36 remaining header
        // bytes plus the audio.
        long totalDataLen = totalAudioLen + 36;
        long longSampleRate = RECORDER_SAMPLERATE;
        int channels = 2;
        long byteRate = RECORDER_BPP * RECORDER_SAMPLERATE * channels / 8;
        byte[] data = new byte[bufferSize];

        try {
            in = new FileInputStream(inFilename);
            out = new FileOutputStream(outFilename);
            totalAudioLen = in.getChannel().size();
            totalDataLen = totalAudioLen + 36;

            WriteWaveFileHeader(out, totalAudioLen, totalDataLen,
                    longSampleRate, channels, byteRate);

            int read;
            while ((read = in.read(data)) != -1) {
                out.write(data, 0, read);
            }

            in.close();
            out.close();

            if (infoFileString != "") {
                writeTxtDataToFile(infoFileString);
                writeCategoryDataToFile(category);
                // Reset after writing, so the text is not attached again until setSentenceToRead
                // sets a new one.
                infoFileString = "";
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the 44-byte PCM WAV header in little-endian order, 4-byte fields taking the low byte
     * first. For example, a sample rate of 16000 (0x3E80) becomes the bytes 0x80, 0x3E, 0, 0. Only
     * the low 32 bits of each length fit in its field.
     */
    private void WriteWaveFileHeader(
            FileOutputStream out, long totalAudioLen,
            long totalDataLen, long longSampleRate, int channels,
            long byteRate) throws IOException {

        byte[] headerDataArr = new byte[44];

        headerDataArr[0] = 'R';
        headerDataArr[1] = 'I';
        headerDataArr[2] = 'F';
        headerDataArr[3] = 'F';
        // RIFF chunk size, which is the file length minus 8.
        headerDataArr[4] = (byte) (totalDataLen & 0xff);
        headerDataArr[5] = (byte) ((totalDataLen >> 8) & 0xff);
        headerDataArr[6] = (byte) ((totalDataLen >> 16) & 0xff);
        headerDataArr[7] = (byte) ((totalDataLen >> 24) & 0xff);
        headerDataArr[8] = 'W';
        headerDataArr[9] = 'A';
        headerDataArr[10] = 'V';
        headerDataArr[11] = 'E';
        // Start of the format chunk; the name includes a trailing space to fill four bytes.
        headerDataArr[12] = 'f';
        headerDataArr[13] = 'm';
        headerDataArr[14] = 't';
        headerDataArr[15] = ' ';
        // The format chunk body is 16 bytes long.
        headerDataArr[16] = 16;
        headerDataArr[17] = 0;
        headerDataArr[18] = 0;
        headerDataArr[19] = 0;
        // Audio format 1 means uncompressed PCM.
        headerDataArr[20] = 1;
        headerDataArr[21] = 0;
        headerDataArr[22] = (byte) channels;
        headerDataArr[23] = 0;
        // Samples per second, then bytes per second (64000 for these constants).
        headerDataArr[24] = (byte) (longSampleRate & 0xff);
        headerDataArr[25] = (byte) ((longSampleRate >> 8) & 0xff);
        headerDataArr[26] = (byte) ((longSampleRate >> 16) & 0xff);
        headerDataArr[27] = (byte) ((longSampleRate >> 24) & 0xff);
        headerDataArr[28] = (byte) (byteRate & 0xff);
        headerDataArr[29] = (byte) ((byteRate >> 8) & 0xff);
        headerDataArr[30] = (byte) ((byteRate >> 16) & 0xff);
        headerDataArr[31] = (byte) ((byteRate >> 24) & 0xff);
        // Block align: 2 channels times 16 bits divided by 8 gives 4 bytes per frame.
        headerDataArr[32] = (byte) (2 * 16 / 8);
        headerDataArr[33] = 0;
        // Bits per sample, taken from RECORDER_BPP.
        headerDataArr[34] = RECORDER_BPP;
        headerDataArr[35] = 0;
        headerDataArr[36] = 'd';
        headerDataArr[37] = 'a';
        headerDataArr[38] = 't';
        headerDataArr[39] = 'a';
        // Byte length of the PCM data that follows the header.
        headerDataArr[40] = (byte) (totalAudioLen & 0xff);
        headerDataArr[41] = (byte) ((totalAudioLen >> 8) & 0xff);
        headerDataArr[42] = (byte) ((totalAudioLen >> 16) & 0xff);
        headerDataArr[43] = (byte) ((totalAudioLen >> 24) & 0xff);

        out.write(headerDataArr, 0, 44);
    }

    /*------------------------------------------------------------------------*/
    public String getFolderPath() {
        String fullPath = Environment.getExternalStorageDirectory().getPath();
        File directory = new File(fullPath, AUDIO_RECORDER_FOLDER);

        if (!directory.exists()) {
            directory.mkdirs();
        }

        File audioDirectory = new File(directory.getAbsoluteFile(), timeAsName);

        if (!audioDirectory.exists()) {
            audioDirectory.mkdirs();
        }
        return audioDirectory.getAbsolutePath();
    }

    /*----------------------------------------------------------------------*/
    private String getTempFilename() {
        String fullPath = Environment.getExternalStorageDirectory().getPath();
        File directory = new File(fullPath, AUDIO_RECORDER_FOLDER);

        if (!directory.exists()) {
            directory.mkdirs();
        }

        File tempFile = new File(fullPath, AUDIO_RECORDER_TEMP_FILE);

        if (tempFile.exists())
            tempFile.delete();

        return (directory.getAbsolutePath() + "/" + AUDIO_RECORDER_TEMP_FILE);
    }

    /*---------------------Start Recording-----------------------------------*/
    private void startRecording() {

        // AudioRecord uses the same rate, channel and encoding constants that copyWaveFile writes
        // into the header, so the header describes the captured data.
        recorder = new AudioRecord(MediaRecorder.AudioSource.MIC,
                RECORDER_SAMPLERATE, RECORDER_CHANNELS,
                RECORDER_AUDIO_ENCODING, bufferSize);

        // Capture starts only if the recorder initialized; otherwise the writer loop's reads
        // return an error code, which is skipped.
        if (recorder.getState() == AudioRecord.STATE_INITIALIZED) {

            recorder.startRecording();
        }
        // Set before the thread starts so the writer's loop condition is already true when it
        // first runs.
        isRecording = true;

        recordingThread = new Thread(new Runnable() {

            @Override
            public void run() {
                writeAudioDataToFile();
            }
        }, "AudioRecorder Thread");

        recordingThread.start();
    }

    /**
     * Runs on the "AudioRecorder Thread" and keeps reading blocks of bufferSize bytes into the
     * temp file while isRecording stays true. Blocks that return ERROR_INVALID_OPERATION are not
     * written. The stream is closed after the loop ends, which stopRecording waits for with join.
     */
    private void writeAudioDataToFile() {
        try {
            byte data[] = new byte[bufferSize];
            String filename = getTempFilename();
            FileOutputStream os = null;
            try {
                os = new FileOutputStream(filename);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            int read = 0;

            if (null != os) {
                while (isRecording) {
                    read = recorder.read(data, 0, bufferSize);


                    if (AudioRecord.ERROR_INVALID_OPERATION != read) {


                        try {
                            os.write(data);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                }

                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            Log.d("OriyaActivity", e.toString());
        }
    }


    /**
     * One category.txt per recording folder, written next to the WAV and sentence text.
     */
    private String getCategoryFilename() {

        AudioSavePathInDevice = getFolderPath() + File.separatorChar + "category.txt";
        return (AudioSavePathInDevice);
    }

    /**
     * Opens a new stream each time, so append writes the whole file content from the start.
     */
    private void writeCategoryDataToFile(String inputText) {
        String categoryFilename = getCategoryFilename();
        OutputStreamWriter outputStreamWriter = null;
        try {
            FileOutputStream fos = new FileOutputStream(categoryFilename);
            outputStreamWriter = new OutputStreamWriter(fos);
            outputStreamWriter.append(inputText);
            outputStreamWriter.close();
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("English", "File write failed: " + e.toString());
        }
    }

    /*--------------------------write the sentence text file-----------------------------------------*/
    private void writeTxtDataToFile(String inputText) {
        String txtFilename = getTxtFilename();
        OutputStreamWriter outputStreamWriter = null;
        try {
            FileOutputStream fos = new FileOutputStream(txtFilename);
            outputStreamWriter = new OutputStreamWriter(fos);
            outputStreamWriter.append(inputText);
            outputStreamWriter.close();
            fos.flush();
            fos.close();


        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    /**
     * Does not call super and does not finish, so the back button never leaves this screen; when
     * offline it shows the same non-cancelable warning as onResume.
     */
    @Override
    public void onBackPressed() {

        if (!isConnectingToInternet(getApplicationContext())) {
            try {
                AlertDialog builderinstructions = new AlertDialog.Builder(this).create();
                builderinstructions.setTitle("Info");
                builderinstructions.setMessage("Internet not available, Cross check your internet connectivity and try again");
                builderinstructions.setIcon(android.R.drawable.ic_dialog_alert);
                builderinstructions.show();
                builderinstructions.setCanceledOnTouchOutside(false);
                builderinstructions.setCancelable(false);
            } catch (Exception e) {
                System.out.println("Show Dialog: " + e.getMessage());
            }
        }
    }

    /**
     * Asks for a place once per day. The dialog cannot be dismissed by back or an outside tap, so
     * it stays until a radio button is chosen and submitted.
     */
    private void showAlertDialog(){
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_language);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();

        mLanguageRadioGroup = dialog.findViewById(R.id.languageRadioGroup);

        Button btn_submit = dialog.findViewById(R.id.btn_submit);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int selectedId = mLanguageRadioGroup.getCheckedRadioButtonId();
                // getCheckedRadioButtonId returns -1 when nothing is checked, so the dialog stays
                // open with a toast.
                if (selectedId == -1) {
                    Toast.makeText(getApplicationContext(), "Select place to proceed!", Toast.LENGTH_SHORT).show();
                } else {
                    mLanguageRadioButton = dialog.findViewById(selectedId);
                    String place = mLanguageRadioButton.getText().toString();
                    // The text of the chosen radio button is stored as "place" through
                    // RegisterActivity.setDefaults.
                    RegisterActivity.setDefaults("place", place, getApplicationContext());
                    Toast.makeText(getApplicationContext(), "place selected " + place, Toast.LENGTH_SHORT).show();
                    dialog.dismiss();
                }
            }
        });
    }

}
