/*
 * Shows the user's earnings for English recordings. onCreate warns when offline, shows the stored
 * referral code and counts the local recording folders, starting UploadServiceEnglish when any
 * exist. It then wires the toolbar, navigation drawer and header, and starts a background thread
 * that posts the user's email and referral code to the server. The JSON reply fills the seven
 * result fields, and a UI-thread runnable turns them into counts, an accepted share and totals,
 * shows them, and stores two of them through RegisterActivity.setDefaults. getFolderList,
 * folderSize and getFolderPath together pick the folders under WavAudioRecorderEnglish on external
 * storage.
 */
package com.quamelio.audiorecorder.earnings;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.quamelio.audiorecorder.R;
import com.quamelio.audiorecorder.activities.EnglishActivity;
import com.quamelio.audiorecorder.activities.TamilActivity;
import com.quamelio.audiorecorder.others.FaqActivity;
import com.quamelio.audiorecorder.others.NotificationSaver;
import com.quamelio.audiorecorder.others.RegisterActivity;
import com.quamelio.audiorecorder.others.SwitchActivity;
import com.quamelio.audiorecorder.others.changeLanguage;
import com.quamelio.audiorecorder.services.UploadServiceEnglish;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class designchangeearningsenglish extends AppCompatActivity {
    TextView referralcodeofuser, tobepaid, local_files_count;
    TextView nextpaymentdate;
    TextView paidinfo;
    TextView totalfilestext, earnings, accept, reject, referincometext, totalearnings, earningstitle;

    /**
     * These seven fields are written only on the request thread and read only in the runnable it
     * posts afterwards, so the UI never sees a half-filled set from one reply.
     */
    int totalAccepted;
    int totalRejected;
    double acceptedearnings;
    double referalincome;
    String nextPaymentDateString;
    double paid;
    double tobepaidval;

    FirebaseAuth auth;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When offline, the dialog has no buttons and cannot be cancelled by back or by an outside
        // touch, and the rest of onCreate still runs, including the request.
        if (!TamilActivity.isConnectingToInternet(getApplicationContext())) {
            try {
                AlertDialog alertDialog = new AlertDialog.Builder(designchangeearningsenglish.this).create();
                alertDialog.setTitle("Info");
                alertDialog.setMessage("Internet not available, Cross check your internet connectivity and try again");
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialog.show();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
            } catch (Exception e) {
                System.out.println("Show Dialog: " + e.getMessage());
            }
        }

        try {
            setContentView(R.layout.activity_designchangeearnings);
            referralcodeofuser = findViewById(R.id.referralcodeofuser);
            referralcodeofuser.setText(RegisterActivity.getDefaults("ownreferalcode", getApplicationContext()));
            nextpaymentdate = findViewById(R.id.nextpaymentdate);
            paidinfo = findViewById(R.id.paidinfo);
            totalfilestext = findViewById(R.id.totalfilestext);

            auth = FirebaseAuth.getInstance();

            tobepaid = findViewById(R.id.tobepaidinfo);

            // The inner catch swallows failures in the folder count, so a storage error leaves the
            // count view unset without stopping the outer setup.
            try {

                earningstitle = findViewById(R.id.eartitle);
                earningstitle.setText("Earnings (English)");
                local_files_count = findViewById(R.id.local_files_count);

                // Counts only the folders that getFolderList accepts: three entries and under 3
                // MB. Any such folder starts the upload service.
                int local_files_val = getFolderList().size();

                local_files_count.setText(local_files_val + "");

                if (local_files_val > 0) {
                    startService(new Intent(getApplicationContext(), UploadServiceEnglish.class));
                }
            } catch (Exception ignored) {
            }
        } catch (Exception e) {
            System.out.print(e);
        }

        Toolbar toolbar;
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer;
        drawer = findViewById(R.id.drawer_layout);
        // The toggle links the toolbar's drawer icon to the drawer, and syncState makes the icon
        // match whether the drawer is open.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView;
        navigationView = findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {

                // Handle navigation view item clicks here.
                int id = item.getItemId();
                // The stored language decides which earnings or home screen the SwitchActivity
                // helpers open.
                String selectedLanguage = RegisterActivity.getDefaults("selected_language", getApplicationContext());

                if (id == R.id.earningsnav) {
                    try {
                        SwitchActivity.Switchearning(selectedLanguage, designchangeearningsenglish.this);
                    } catch (Exception e) {
                        Log.e("English", e.getMessage());
                    }
                } else if (id == R.id.pricingpolicynav) {
                    Intent pricingpolicy = new Intent(getApplicationContext(), com.quamelio.audiorecorder.others.pricingpolicy.class);
                    startActivity(pricingpolicy);
                } else if (id == R.id.homenav) {
                    try {
                        SwitchActivity.Switch(selectedLanguage, designchangeearningsenglish.this);
                    } catch (Exception e) {
                        Log.e("English", e.getMessage());
                    }
                } else if (id == R.id.notificationnav) {
                    Intent pricingnotification = new Intent(getApplicationContext(), NotificationSaver.class);
                    startActivity(pricingnotification);

                } else if (id == R.id.faq) {
                    Intent fa = new Intent(getApplicationContext(), FaqActivity.class);
                    startActivity(fa);

                } else if (id == R.id.change) {
                    Intent fa = new Intent(getApplicationContext(), changeLanguage.class);
                    startActivity(fa);

                }

                // Runs for every item, including ids matched by no branch, so the drawer always
                // closes and the click always counts as handled.
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
        });
        navigationView.bringToFront();
        navigationView.bringToFront();

        // The header is the first header view of the navigation view, and its name, email and
        // phone come from the stored defaults.
        View h = navigationView.getHeaderView(0);

        TextView mail = h.findViewById(R.id.nameswipe);
        TextView phone = h.findViewById(R.id.earningsswipe);
        TextView username = h.findViewById(R.id.una_name);
        CircleImageView profile_image = h.findViewById(R.id.profile_image);

        // This assumes a signed-in user; a profile without a photo loads nothing.
        Glide.with(this).load(auth.getCurrentUser().getPhotoUrl()).into(profile_image);

        username.setText(RegisterActivity.getDefaults("user", getApplicationContext()));
        mail.setText(RegisterActivity.getDefaults("email", getApplicationContext()));
        phone.setText(RegisterActivity.getDefaults("phone", getApplicationContext()));

        //Now setting in front end
        earnings = findViewById(R.id.earnings);
        accept = findViewById(R.id.acceptance);
        reject = findViewById(R.id.rejected);
        totalearnings = findViewById(R.id.totalearnings);
        referincometext = findViewById(R.id.referalicome);

        // fetch the earnings details from the server
        makePostRequestOnNewThread();
    }

    // Lists recording folders that hold three files and are under 3 MB
    public ArrayList<HashMap<String, String>> getFolderList() {
        // Each entry holds display strings, not bare values: "Name: " plus the folder name and
        // "Path: " plus its parent, which is the WavAudioRecorderEnglish folder itself.
        ArrayList<HashMap<String, String>> list_DATA = new ArrayList<HashMap<String, String>>();
        File f = new File(getFolderPath());
        File[] files = f.listFiles();
        if (files != null)
            for (File inFile : files) {
                if (inFile.isDirectory()) {
                    long length = folderSize(inFile);
                    File[] subFolderlist = inFile.listFiles();
                    // The first division is on longs, so whole kilobytes are truncated before the
                    // megabyte step. For example, 3,145,727 bytes gives 3071 KB, then 2.999 MB,
                    // and passes; 3,145,728 bytes gives 3072 KB, then exactly 3.0, and fails the
                    // check below.
                    double messageLength = length / 1024 / 1024.0;
                    // The count is of direct entries only, files or subfolders, so a folder with
                    // three files plus one more item is left out.
                    if (subFolderlist.length == 3 && messageLength < 3) {
                        HashMap<String, String> map = new HashMap<String, String>();
                        map.put("name", "Name: " + inFile.getName());
                        map.put("path", "Path: " + inFile.getParent());
                        list_DATA.add(map);
                    }
                }
            }
        return list_DATA;
    }

    /**
     * Adds up file lengths recursively through every subfolder, so the size covers the whole tree
     * under the directory.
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

    public String getFolderPath() {
        String folderPath;
        // The folder is created if absent, so a first run finds an empty directory and a count of
        // zero.
        String extstoragedir = Environment.getExternalStorageDirectory().getPath();
        File autoBackupFolder = new File(extstoragedir, "WavAudioRecorderEnglish");
        if (!autoBackupFolder.exists()) {
            autoBackupFolder.mkdirs();
        }
        folderPath = autoBackupFolder.getAbsolutePath();
        return folderPath;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back does not finish this activity; it opens EnglishActivity
        // instead.
        Log.d("CDA", "onBackPressed Called");
        Intent setIntent = new Intent(getApplicationContext(), EnglishActivity.class);
        startActivity(setIntent);
    }

    private void makePostRequestOnNewThread() {
        // Network work runs off the main thread because execute blocks until the reply or a
        // timeout.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The timeouts are 100 seconds each for connect, write and read, and
                    // retryOnConnectionFailure lets OkHttp retry some failed connections.
                    OkHttpClient mClient = new OkHttpClient.Builder()
                            .retryOnConnectionFailure(true)
                            .connectTimeout(100, TimeUnit.SECONDS)
                            .writeTimeout(100, TimeUnit.SECONDS)
                            .readTimeout(100, TimeUnit.SECONDS)
                            .build();

                    MultipartBody buildRequestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("email", auth.getCurrentUser().getEmail())
                            .addFormDataPart("ownreferralcode", RegisterActivity.getDefaults("ownreferalcode", getApplicationContext()))
                            .build();
                    Request request = new Request.Builder()
                            .url("https://recorder-english.example/english/all_details?unused=" + UUID.randomUUID().toString())
                            .post(buildRequestBody)
                            .build();
                    Response response = mClient.newCall(request).execute();
                    String responseString = response.body().string();

                    // getInt, getDouble and getString throw when a key is missing or of the wrong
                    // type, and the catch then returns, so one bad field skips the whole UI
                    // update.
                    JSONObject jsonObject = new JSONObject(responseString);

                    totalAccepted = jsonObject.getInt("accepted");
                    totalRejected = jsonObject.getInt("rejected");
                    acceptedearnings = jsonObject.getDouble("acceptedearnings");
                    referalincome = jsonObject.getDouble("referralearnings");
                    nextPaymentDateString = jsonObject.getString("payment_date");
                    paid = jsonObject.getDouble("paid");
                    tobepaidval = jsonObject.getDouble("tobepaid");

                } catch (Exception e) {
                    Log.e("Earnings", "" + e.getMessage());
                    // On failure the views keep their layout text and nothing is stored in the
                    // defaults.
                    return;
                }


                // This runs only when the request succeeded.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // For example, 2 accepted and 1 rejected gives 3 files, and 12.5 accepted
                        // earnings plus 2.0 referral income gives 14.5 in total.
                        int totalFiles = totalAccepted + totalRejected;
                        double ttlearn = acceptedearnings + referalincome;
                        // When both counts are zero this is 0.
                        float preacc = totalFiles == 0 ? 0f : (float) ((totalAccepted * 1.0) / totalFiles);
                        DecimalFormat df = new DecimalFormat("##.##");
                        // RoundingMode.DOWN truncates, so 0.6666667 is shown with two decimals as
                        // 66, not rounded up to 67.
                        df.setRoundingMode(RoundingMode.DOWN);

                        // The view named reject receives the accepted share, while the count of
                        // accepted files goes to accept.
                        reject.setText(df.format(preacc) + "");
                        accept.setText(totalAccepted + "");
                        totalfilestext.setText(totalFiles + "");
                        earnings.setText(acceptedearnings + "");
                        referincometext.setText(referalincome + "");
                        totalearnings.setText(ttlearn + "");
                        paidinfo.setText(paid + "");
                        nextpaymentdate.setText(nextPaymentDateString + "");
                        tobepaid.setText(tobepaidval + "");

                        // Stored as strings, for example "14.5" for the total and "2" for the
                        // accepted count.
                        RegisterActivity.setDefaults("totalincome", ttlearn + "", getApplicationContext());
                        RegisterActivity.setDefaults("english_total_accepted", totalAccepted + "", getApplicationContext());
                    }
                });
            }
        }).start();
    }

    /**
     * Posts through runOnUiThread, so background code such as the request thread can call it.
     */
    public void showToast(final String strMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }


    public static float round(float value, int places) {
        // Building from Float.toString rounds the float's shortest decimal text rather than its
        // exact binary value, so round(2.345f, 2) reads "2.345" and returns 2.35 under HALF_UP.
        BigDecimal bigDecimal = new BigDecimal(Float.toString(value));
        bigDecimal = bigDecimal.setScale(places, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.floatValue();
    }
}
