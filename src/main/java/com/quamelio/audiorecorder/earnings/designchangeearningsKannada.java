/*
 * Shows a signed-in user's earnings for Kannada recordings and hands pending local recordings to
 * an upload service. onCreate warns when offline, then builds the screen. It counts qualifying
 * recording folders under WavAudioRecorderKannada on external storage, starts UploadServiceKannada
 * when there is at least one, wires the navigation drawer and fills the drawer header from saved
 * defaults. It then posts the user's email and referral code on a background thread and parses the
 * JSON reply into fields. A runnable on the UI thread reads those fields, fills the text views and
 * saves two totals back into the defaults.
 */
package com.quamelio.audiorecorder.earnings;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.quamelio.audiorecorder.R;
import com.quamelio.audiorecorder.activities.GujarathiActivity;
import com.quamelio.audiorecorder.activities.KannadaActivity;
import com.quamelio.audiorecorder.others.FaqActivity;
import com.quamelio.audiorecorder.others.NotificationSaver;
import com.quamelio.audiorecorder.others.RegisterActivity;
import com.quamelio.audiorecorder.others.SwitchActivity;
import com.quamelio.audiorecorder.others.changeLanguage;
import com.quamelio.audiorecorder.others.pricingpolicy;
import com.quamelio.audiorecorder.services.UploadServiceKannada;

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

public class designchangeearningsKannada extends AppCompatActivity {

    TextView tobepaid, totalfilestext, earnings, accept, reject, totalearnings, referralcodeofuser, nextpaymentdate, paidinfo, referincometext;
    FirebaseAuth auth;
    TextView earningstitle;
    TextView local_files_count;
    /**
     * Written by the background request in makePostRequestOnNewThread and read by the UI runnable
     * it posts, so these fields are the hand-off between the two threads.
     */
    int totalAccepted, totalRejected;
    double acceptedearnings;
    double referalincome;
    String nextPaymentDateString;

    double paid, tobepaidval;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The offline dialog has no buttons and cannot be cancelled, yet setup below still runs
        // and the request is still started.
        if (!GujarathiActivity.isConnectingToInternet(getApplicationContext())) {
            try {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
                AlertDialog alertdialog = alertDialog.create();
                alertdialog.setTitle("Info");
                alertdialog.setMessage("Internet not available, Cross check your internet connectivity and try again");
                alertdialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertdialog.show();
                alertdialog.setCanceledOnTouchOutside(false);
                alertdialog.setCancelable(false);
            } catch (Exception e) {
                System.out.println("Show Dialog: " + e.getMessage());
            }

        }

        try {


            setContentView(R.layout.activity_designchangeearnings);


            tobepaid = findViewById(R.id.tobepaidinfo);
            referralcodeofuser = findViewById(R.id.referralcodeofuser);
            // The same saved referral code is sent to the server in the request body.
            referralcodeofuser.setText(RegisterActivity.getDefaults("ownreferalcode", getApplicationContext()));
            nextpaymentdate = findViewById(R.id.nextpaymentdate);
            paidinfo = findViewById(R.id.paidinfo);
            totalfilestext = findViewById(R.id.totalfilestext);
            auth = FirebaseAuth.getInstance();

            // Only reached when the views above were set up without errors
            try {
                earningstitle = findViewById(R.id.eartitle);
                earningstitle.setText("Earnings (Kannada)");
                local_files_count = findViewById(R.id.local_files_count);
                // getFolderList goes through getFolderPath, which creates the recordings folder if
                // it is absent, so a first run shows 0 and starts no service.
                int filescount = getFolderList().size();
                local_files_count.setText(filescount + "");
                if (filescount > 0) {
                    Intent intent = new Intent(getApplicationContext(), UploadServiceKannada.class);
                    startService(intent);
                }
            } catch (Exception E) {

            }

        } catch (Exception e) {
            // Failures during view setup are only printed, so toolbar and drawer setup below still
            // run.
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
                        // The language is read on every tap and passed to SwitchActivity, which
                        // picks the screen for it.
                        String language = RegisterActivity.getDefaults("selected_language", getApplicationContext());
                        if (id == R.id.earningsnav) {
                            try {
                                SwitchActivity.Switchearning(language, designchangeearningsKannada.this);
                            } catch (Exception e) {
                                Log.e("English", e.getMessage());

                            }

                        } else if (id == R.id.pricingpolicynav) {

                            Intent intt = new Intent(getApplicationContext(), pricingpolicy.class);
                            startActivity(intt);
                        } else if (id == R.id.homenav) {
                            try {
                                SwitchActivity.Switch(language, designchangeearningsKannada.this);
                            } catch (Exception e) {
                                Log.e("English", e.getMessage());

                            }


                        } else if (id == R.id.notificationnav) {
                            Intent intent = new Intent(getApplicationContext(), NotificationSaver.class);
                            startActivity(intent);

                        } else if (id == R.id.faq) {
                            Intent intent = new Intent(getApplicationContext(), FaqActivity.class);
                            startActivity(intent);

                        } else if (id == R.id.change) {
                            Intent intt = new Intent(getApplicationContext(), changeLanguage.class);
                            startActivity(intt);
                        }
                        // The drawer closes after any item, including ids matched by no branch,
                        // and returning true marks the item as selected.
                        DrawerLayout drawer = findViewById(R.id.drawer_layout);
                        drawer.closeDrawer(Gravity.START);
                        return true;
                    }

                });

        navigationView.bringToFront();

        navigationView.bringToFront();
        View headerview = navigationView.getHeaderView(0);
        TextView t = headerview.findViewById(R.id.nameswipe);
        TextView t1 = headerview.findViewById(R.id.earningsswipe);
        TextView t3 = headerview.findViewById(R.id.una_name);
        CircleImageView profileImageView = headerview.findViewById(R.id.profile_image);
        // Loads the signed-in user's profile photo into the round header image through Glide.
        Glide.with(this).load(auth.getCurrentUser().getPhotoUrl()).into(profileImageView);


        t3.setText(RegisterActivity.getDefaults("user", getApplicationContext()));
        t.setText(RegisterActivity.getDefaults("email", getApplicationContext()));
        t1.setText(RegisterActivity.getDefaults("phone", getApplicationContext()));

        earnings = findViewById(R.id.earnings);
        accept = findViewById(R.id.acceptance);
        reject = findViewById(R.id.rejected);
        totalearnings = findViewById(R.id.totalearnings);
        referincometext = findViewById(R.id.referalicome);

        // Started only after every view the UI runnable writes to has been looked up.
        makePostRequestOnNewThread();


    }


    // Collects recording folders that hold exactly three files and less than 1 MB in total
    public ArrayList<HashMap<String, String>> getFolderList() {
        ArrayList<HashMap<String, String>> fileList = new ArrayList<>();
        String path = getFolderPath();
        File f = new File(path);
        // listFiles returns null when the path is not a readable directory, which the check below
        // covers.
        File file[] = f.listFiles();

        if (file != null) {
            for (File f1 : file) {
                if (f1.isDirectory()) {
                    long size = folderSize(f1);
                    // Counts direct entries only, subfolders included, while the size comes from
                    // the recursive folderSize.
                    File[] innerFile = f1.listFiles();
                    double bytes = size;
                    double kilobytes = (bytes / 1024);
                    double megabytes = (kilobytes / 1024);

                    // Example: three files totalling 524288 bytes give 512 KB, which is 0.5 MB, so
                    // the folder is listed; exactly 1048576 bytes gives 1.0 MB and is excluded, as
                    // is any folder holding four entries.
                    if (innerFile.length == 3 && megabytes < 1) {
                        HashMap<String, String> files = new HashMap<>();
                        files.put("name", "Name: " + f1.getName());
                        // Stores the parent directory, not the folder itself, and both values
                        // carry a label prefix.
                        files.put("path", "Path: " + f1.getParent());
                        fileList.add(files);
                    }
                }

            }
        }
        return fileList;
    }

    /**
     * Sums file lengths through all nested folders by recursion; directories add nothing
     * themselves.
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
        String folder_main = "WavAudioRecorderKannada";

        // The folder sits at the root of external storage, and its absolute path is returned
        // whether or not it already existed.
        String path = Environment.getExternalStorageDirectory().getPath();
        File f = new File(path, "" + folder_main);
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.getAbsolutePath();
    }

    @Override
    public void onBackPressed() {
        Log.d("CDA", "onBackPressed Called");
        startActivity(new Intent(getApplicationContext(), KannadaActivity.class));
    }


    private void makePostRequestOnNewThread() {
        Thread post = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Retries failed connections, and connect, write and read each allow up to 100
                    // seconds.
                    OkHttpClient hclient = new OkHttpClient.Builder()
                            .retryOnConnectionFailure(true)
                            .connectTimeout(100, TimeUnit.SECONDS)
                            .writeTimeout(100, TimeUnit.SECONDS)
                            .readTimeout(100, TimeUnit.SECONDS)
                            .build();

                    MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("email", auth.getCurrentUser().getEmail())
                            .addFormDataPart("ownreferralcode", RegisterActivity.getDefaults("ownreferalcode", getApplicationContext()))
                            .build();
                    // A fresh random UUID makes every request URL distinct.
                    String gerarateurl1 = "https://recorder.example/api/kannada/all_details?unused=" + UUID.randomUUID().toString();
                    Request request = new Request.Builder()
                            .url(gerarateurl1)
                            .post(body)
                            .build();

                    // execute blocks, which is why this runs on its own thread; Android rejects
                    // network calls on the main thread.
                    Response response = hclient.newCall(request).execute();
                    String responsestring = response.body().string();
                    JSONObject jb = new JSONObject(responsestring);
                    // Fields are assigned one by one, so a missing key throws after earlier fields
                    // have changed; the catch then returns before any view is updated.
                    totalAccepted = jb.getInt("accepted");
                    totalRejected = jb.getInt("rejected");
                    acceptedearnings = jb.getDouble("acceptedearnings");
                    referalincome = jb.getDouble("referralearnings");

                    nextPaymentDateString = jb.getString("payment_date");

                    paid = jb.getDouble("paid");
                    tobepaidval = jb.getDouble("tobepaid");


                } catch (Exception e) {
                    // On any failure nothing is shown or stored, so saved totals are kept.
                    Log.e("Error", "" + e.getMessage());
                    return;
                }

                // Views may only be touched on the main thread. This runs once the request succeeded.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Example: 3 accepted and 1 rejected give a total of 4 and a share of
                        // 0.75; earnings of 120.5 plus referral income of 30.0 give 150.5.
                        int total = totalAccepted + totalRejected;
                        double totalincome = acceptedearnings + referalincome;

                        // When both counts are 0 the share is 0.
                        float acceptedvalue = total == 0 ? 0f : (float) ((totalAccepted * 1.0) / total);
                        // RoundingMode.DOWN truncates, so a share of 2/3 shows as 0.66, and the
                        // optional digits drop trailing zeros, so 0.5 shows as 0.5.
                        DecimalFormat df = new DecimalFormat("##.##");
                        df.setRoundingMode(RoundingMode.DOWN);
                        reject.setText("" + df.format(acceptedvalue));
                        accept.setText(totalAccepted + "");
                        totalfilestext.setText(total + "");
                        // Doubles are shown through default string conversion, so 150 appears as
                        // 150.0.
                        earnings.setText(acceptedearnings + "");
                        referincometext.setText(referalincome + "");
                        totalearnings.setText(totalincome + "");
                        paidinfo.setText(paid + "");
                        nextpaymentdate.setText(nextPaymentDateString + "");
                        tobepaid.setText(tobepaidval + "");
                        // Persisted on every successful load.
                        RegisterActivity.setDefaults("totalincome",totalincome+"",getApplicationContext());
                        RegisterActivity.setDefaults("kannada_total_accepted",totalAccepted+"",getApplicationContext());

                    }
                });

            }
        });

        post.start();

    }


    /**
     * Rounds half-up through the float's decimal string form, so round(2.345f, 2) returns 2.35
     * rather than being affected by binary representation error.
     */
    public static float round(float d, int decimalPlace) {
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    /**
     * Can be called from any thread, because the toast is always posted to the UI thread.
     */
    public void showToast(final String strMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
