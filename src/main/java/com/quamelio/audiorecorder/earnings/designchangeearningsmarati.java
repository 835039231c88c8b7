/*
 * Shows the signed-in user's Marati earnings screen. On creation it warns when offline, counts
 * pending recordings in the WavAudioRecorderMarati folder and starts the Marati upload service if
 * there are any. It then sets up the toolbar, navigation drawer and drawer header from stored
 * defaults. A background thread posts the user's email and referral code to the earnings endpoint
 * and parses the JSON reply into instance fields. It then hands off to the UI thread, which fills
 * the text views and saves totals back to defaults.
 */
package com.quamelio.audiorecorder.earnings;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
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
import com.quamelio.audiorecorder.activities.KannadaActivity;
import com.quamelio.audiorecorder.activities.MaratiActivity;
import com.quamelio.audiorecorder.others.FaqActivity;
import com.quamelio.audiorecorder.others.NotificationSaver;
import com.quamelio.audiorecorder.others.RegisterActivity;
import com.quamelio.audiorecorder.others.SwitchActivity;
import com.quamelio.audiorecorder.others.changeLanguage;
import com.quamelio.audiorecorder.others.pricingpolicy;
import com.quamelio.audiorecorder.services.UploadServiceMarati;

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

public class designchangeearningsmarati extends AppCompatActivity {

    TextView earnings, accept, reject, totalearnings;
    TextView referincometext, local_files_count, paidinfo, totalfilestext, tobepaid, referralcodeofuser, nextpaymentdate;
    TextView earningstitle;
    private FirebaseAnalytics mFirebaseAnalytics;
    FirebaseAuth auth;
    /**
     * Counts and amounts written by the background request thread and read afterwards on the UI
     * thread; they keep their defaults of 0 or null until a reply is parsed.
     */
    int totalAccepted, totalRejected;
    double acceptedearnings, referalincome, paid, tobepaidval;
    String nextPaymentDateString;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When offline, the dialog cannot be dismissed by touch or back, but setup still continues
        // and the network request still runs, logging its failure.
        if (!KannadaActivity.isConnectingToInternet(getApplicationContext())) {

            try {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Info");
                alertDialog.setMessage("Internet not available, Cross check your internet connectivity and try again");
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialog.show();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);


            } catch (Exception ex) {
                System.out.println("Show Dialog: " + ex.getMessage());
            }
        }

        try {
            setContentView(R.layout.activity_designchangeearnings);
            tobepaid = findViewById(R.id.tobepaidinfo);
            referralcodeofuser = findViewById(R.id.referralcodeofuser);
            // Shows the user's own referral code from stored defaults; the same key is sent with
            // the earnings request.
            referralcodeofuser.setText(RegisterActivity.getDefaults("ownreferalcode", getApplicationContext()));
            nextpaymentdate = findViewById(R.id.nextpaymentdate);
            paidinfo = findViewById(R.id.paidinfo);
        /***************Total Pending Files*********************/
            try {
                earningstitle = findViewById(R.id.eartitle);
                earningstitle.setText("Earnings (Marati)");
                local_files_count = findViewById(R.id.local_files_count);
                // Counts local recording folders that pass the checks in getFolderList; any
                // failure here is swallowed so the rest of setup proceeds.
                int value_count = getFolderList().size();
                String value = value_count + "";
                local_files_count.setText(value);
                // Only a non-zero count starts UploadServiceMarati; with no pending folders no
                // service is started.
                if (value_count > 0) {
                    this.startService(new Intent(this.getApplicationContext(), UploadServiceMarati.class));
                }

            } catch (Exception e) {
            }
            totalfilestext = findViewById(R.id.totalfilestext);
            auth = FirebaseAuth.getInstance();
        } catch (Exception e) {
            System.out.print(e);
        }


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);


        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();


        NavigationView navigationView = findViewById(R.id.nav_view);


        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        int id = item.getItemId();

                        // The stored language decides, through SwitchActivity, which screen the
                        // earnings and home items open.
                        String selection = RegisterActivity.getDefaults("selected_language", getApplicationContext());

                        if (id == R.id.earningsnav) {
                            try {
                                SwitchActivity.Switchearning(selection, designchangeearningsmarati.this);
                            } catch (Exception e) {
                                Log.e("English", e.getMessage());
                            }
                        } else if (id == R.id.pricingpolicynav) {
                            Intent i = new Intent(getApplicationContext(), pricingpolicy.class);
                            startActivity(i);
                        } else if (id == R.id.homenav) {
                            try {
                                SwitchActivity.Switch(selection, designchangeearningsmarati.this);

                            } catch (Exception e) {
                                Log.e("English", e.getMessage());
                            }

                        } else if (id == R.id.notificationnav) {
                            Intent i = new Intent(getApplicationContext(), NotificationSaver.class);
                            startActivity(i);
                        } else if (id == R.id.faq) {
                            Intent i = new Intent(getApplicationContext(), FaqActivity.class);
                            startActivity(i);
                        } else if (id == R.id.change) {
                            Intent i = new Intent(getApplicationContext(), changeLanguage.class);
                            startActivity(i);
                        }

                        // close drawer when item is tapped
                        DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
                        mDrawerLayout.closeDrawer(GravityCompat.START);
                        // Returning true marks the tapped item as selected; every item, matched or
                        // not, closes the drawer first.
                        return true;
                    }
                });

        navigationView.bringToFront();


        //set username and email id in navigation drawer
        NavigationView navigationView_get = findViewById(R.id.nav_view);
        navigationView_get.bringToFront();
        // The first header view holds the profile photo and the stored name, email and phone.
        View header = navigationView.getHeaderView(0);
        TextView nms = header.findViewById(R.id.nameswipe);
        TextView ems = header.findViewById(R.id.earningsswipe);
        TextView name = header.findViewById(R.id.una_name);
        CircleImageView profile = header.findViewById(R.id.profile_image);
        // Requires a signed-in user; auth is assigned in the try block above.
        Uri url = auth.getCurrentUser().getPhotoUrl();
        Glide.with(this).load(url).into(profile);
        name.setText(RegisterActivity.getDefaults("user", getApplicationContext()));
        nms.setText(RegisterActivity.getDefaults("email", getApplicationContext()));
        ems.setText(RegisterActivity.getDefaults("phone", getApplicationContext()));
        earnings = findViewById(R.id.earnings);
        accept = findViewById(R.id.acceptance);
        reject = findViewById(R.id.rejected);

        totalearnings = findViewById(R.id.totalearnings);
        referincometext = findViewById(R.id.referalicome);
        // Started last, so all result views have been looked up before the reply can reach the UI
        // thread.
        makePostRequestOnNewThread();
    }


    /**
     * Scans each subfolder of the Marati recording folder and keeps those with exactly three
     * entries whose combined size is under 1 MB. Each kept folder becomes a map holding
     * display-ready name and parent-path strings.
     */
    public ArrayList<HashMap<String, String>> getFolderList() {
        ArrayList<HashMap<String, String>> fileList = new ArrayList<>();
        String path = getFolderPath();

        File dir = new File(path);
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.isDirectory()) {
                    long length = folderSize(f);
                    File[] files_get = f.listFiles();
                    // Integer division by 1024 comes first and drops leftover bytes, then division
                    // by 1024.0 gives megabytes. For example, 1,572,864 bytes gives 1536, then
                    // 1.5, and is skipped; 1,048,575 bytes gives 1023, then about 0.999, and is
                    // kept.
                    double length_mbytes = length / 1024 / 1024.0;
                    if (files_get.length == 3 && length_mbytes < 1) {
                        HashMap<String, String> song = new HashMap<>();
                        song.put("name", "Name: " + f.getName());
                        song.put("path", "Path: " + f.getParent());
                        fileList.add(song);
                    }

                }
            }
        }
        return fileList;
    }

    /**
     * Adds up file lengths in the directory, recursing into each subdirectory, so nested files
     * count toward the total.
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
        // The folder sits at the root of external storage and is created on first use, so the
        // returned path exists once mkdirs succeeds.
        String sdcardPath = Environment.getExternalStorageDirectory().getPath();
        File file = new File(sdcardPath, "WavAudioRecorderMarati");
        if (!file.exists()) {
            file.mkdirs();
        }
        String file_path = file.getAbsolutePath();
        return file_path;

    }

    @Override
    public void onBackPressed() {
        // Does not call the default handler, so back opens MaratiActivity as a new screen rather
        // than finishing this one.
        Log.d("CDA", "onBackPressed Called");
        Intent i = new Intent(getApplicationContext(), MaratiActivity.class);
        startActivity(i);
    }


    /**
     * Runs the request on a separate thread because a blocking network call on Android's main
     * thread is not allowed.
     */
    private void makePostRequestOnNewThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Allows up to 100 seconds each for connect, write and read, and retries on
                    // connection failure.
                    OkHttpClient client = new OkHttpClient.Builder().retryOnConnectionFailure(true).
                            connectTimeout(100, TimeUnit.SECONDS)
                            .writeTimeout(100, TimeUnit.SECONDS)
                            .readTimeout(100, TimeUnit.SECONDS)
                            .build();
                    MultipartBody body = new okhttp3.MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("email", auth.getCurrentUser().getEmail())
                            .addFormDataPart("ownreferralcode", RegisterActivity.getDefaults("ownreferalcode", getApplicationContext()))
                            .build();
                    Request request = new Request.Builder()
                            .url("https://voice-api.example/api/marati/all_details?unused=" + UUID.randomUUID().toString())
                            .post(body)
                            .build();
                    Response response = client.newCall(request).execute();
                    String stringget = response.body().string();

                    // Every listed key must be present with a matching type, or getInt, getDouble
                    // or getString throws. Any exception, including a network failure, is logged
                    // and the thread returns without touching the UI.
                    JSONObject json_get = new JSONObject(stringget);
                    totalAccepted = json_get.getInt("accepted");
                    totalRejected = json_get.getInt("rejected");
                    acceptedearnings = json_get.getDouble("acceptedearnings");
                    referalincome = json_get.getDouble("referralearnings");
                    nextPaymentDateString = json_get.getString("payment_date");
                    paid = json_get.getDouble("paid");
                    tobepaidval = json_get.getDouble("tobepaid");

                } catch (Exception e) {
                    Log.e("Error", "" + e.getMessage());
                    return;
                }


                // Go back to the UI thread and update the UI!
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // total_files is accepted plus rejected; total_income adds accepted and
                        // referral earnings, e.g. 120.5 plus 30.0 gives 150.5.
                        int total_files = totalAccepted + totalRejected;
                        double total_income = acceptedearnings + referalincome;
                        // Acceptance rate: accepted over accepted plus rejected, or 0 when both
                        // counts are 0.
                        float accepted_share = total_files == 0 ? 0f : (float) ((totalAccepted * 1.0) / total_files);
                        // Rounds toward zero to at most two decimals: 2 accepted of 3 gives
                        // 0.666…, shown as 0.66; 30 of 40 shows 0.75; 0 shows as 0. The share goes
                        // into the view bound to R.id.rejected, while the accepted count goes into
                        // R.id.acceptance.
                        DecimalFormat df = new DecimalFormat("##.##");
                        df.setRoundingMode(RoundingMode.DOWN);
                        reject.setText(df.format(accepted_share) + "");
                        accept.setText(totalAccepted + "");
                        totalfilestext.setText(total_files + "");
                        // Doubles use Java's default string form with no rounding, so 150 appears
                        // as 150.0.
                        earnings.setText(acceptedearnings + "");
                        referincometext.setText(referalincome + "");
                        totalearnings.setText(total_income + "");
                        paidinfo.setText(paid + "");
                        nextpaymentdate.setText(nextPaymentDateString + "");
                        tobepaid.setText(tobepaidval+"");

                        // Saves the total income and the accepted count on every successful load.
                        RegisterActivity.setDefaults("totalincome", total_income + "", getApplicationContext());
                        // totalincome is stored under a key with no language prefix, while the
                        // accepted count uses a Marati-specific key.
                        RegisterActivity.setDefaults("marati_total_accepted", totalAccepted + "", getApplicationContext());

                    }

                });


            }


        }).start();


    }


    /**
     * Posts the toast to the UI thread, so it can be called from any thread, including the request
     * thread.
     */
    public void showToast(final String strMessage) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static float round(float d, int decimalPlace) {
        // Going through Float.toString keeps the float's short decimal text rather than its exact
        // binary value, so round(2.345f, 2) gives 2.35 with half-up rounding before converting
        // back to float.
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }
}
