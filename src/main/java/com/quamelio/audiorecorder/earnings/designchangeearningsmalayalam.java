/*
 * Shows a Malayalam earnings dashboard and keeps local recordings moving to upload. onCreate
 * counts qualifying recording folders under external storage and starts UploadServiceMalayalam
 * when there is at least one. It then wires the navigation drawer and its header, and starts a
 * background request for the user's earnings. The request thread fills the numeric and date fields
 * from the JSON reply, then posts a UI runnable that writes them into the text views and stores
 * two of them through RegisterActivity.setDefaults. The view fields must therefore be looked up
 * before the request is started.
 */
package com.quamelio.audiorecorder.earnings;

import android.annotation.SuppressLint;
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
import com.quamelio.audiorecorder.activities.KannadaActivity;
import com.quamelio.audiorecorder.activities.MalayalamActivity;
import com.quamelio.audiorecorder.others.FaqActivity;
import com.quamelio.audiorecorder.others.NotificationSaver;
import com.quamelio.audiorecorder.others.RegisterActivity;
import com.quamelio.audiorecorder.others.SwitchActivity;
import com.quamelio.audiorecorder.others.changeLanguage;
import com.quamelio.audiorecorder.others.pricingpolicy;
import com.quamelio.audiorecorder.services.UploadServiceMalayalam;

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
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class designchangeearningsmalayalam extends AppCompatActivity {
    TextView earnings, accept, reject, totalearnings, local_files_count, totalfilestext;
    String nextPaymentDateString;
    FirebaseAuth auth;
    TextView referincometext;
    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Together with the other value fields below, this is written only by the request thread and
     * read by the runnable it posts to the UI thread, after the whole reply has been parsed.
     */
    int totalAccepted;
    TextView paidinfo, tobepaid;
    int totalRejected;
    double acceptedearnings;
    double referalincome;
    double paid;
    TextView earningstitle;
    double tobepaidval;
    TextView nextpaymentdate, referralcodeofuser;

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        //Checks internet availiability
        super.onCreate(savedInstanceState);
        // The connectivity check only decides whether the warning dialog is shown; the screen goes
        // on loading and still starts the network request either way.
        if (!KannadaActivity.isConnectingToInternet(getApplicationContext())) {
            try {
                AlertDialog alertDialog = new AlertDialog.Builder(designchangeearningsmalayalam.this).create();
                alertDialog.setTitle("Info");
                alertDialog.setMessage("Internet not available, Cross check your internet connectivity and try again");
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialog.show();
                // The dialog has no buttons and can't be cancelled by touch or back, so once shown
                // it stays over the screen.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
            } catch (Exception e) {
                System.out.println("Show Dialog: " + e.getMessage());
            }
        }
        try {

            setContentView(R.layout.activity_designchangeearnings);
            tobepaid = findViewById(R.id.tobepaidinfo);
            referralcodeofuser = findViewById(R.id.referralcodeofuser);
            // The referral code comes from values stored through RegisterActivity under the key
            // ownreferalcode, the same key later sent to the server.
            referralcodeofuser.setText(RegisterActivity.getDefaults("ownreferalcode", getApplicationContext()));
            nextpaymentdate = findViewById(R.id.nextpaymentdate);
            paidinfo = findViewById(R.id.paidinfo);

            try {
                earningstitle = findViewById(R.id.eartitle);
                earningstitle.setText("Earnings (Malayalam)");
                local_files_count = findViewById(R.id.local_files_count);
                // Only the size of the list is used here; each entry holds "Name: " and "Path: "
                // prefixed strings.
                ArrayList<HashMap<String, String>> folderlist = getFolderList();

                int file_count = folderlist.size();
                local_files_count.setText("" + file_count);
                // The upload service is started only when at least one folder met the size and
                // file-count test in getFolderList.
                if (file_count > 0) {
                    Intent i = new Intent(getApplicationContext(), UploadServiceMalayalam.class);
                    startService(i);
                }
            } catch (Exception e) {
            }
            totalfilestext = findViewById(R.id.totalfilestext);
            // auth is set inside this try block, and the header photo lookup and the request
            // thread both depend on it being set.
            auth = FirebaseAuth.getInstance();

        } catch (Exception e) {
            System.out.print(e);
        }
        //Classes used to set the navigation view
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        //Navigation item acts according to item select
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        int id = item.getItemId();
                        // The selected language is read fresh on every tap, so SwitchActivity
                        // routes to the screen for whatever language is stored at that moment.
                        String getvalue = RegisterActivity.getDefaults("selected_language", getApplicationContext());
                        if (id == R.id.earningsnav) {
                            try {
                                SwitchActivity.Switchearning(getvalue, designchangeearningsmalayalam.this);
                            } catch (Exception e) {
                                Log.e("English", e.getMessage());
                            }
                        } else if (id == R.id.pricingpolicynav) {
                            Intent intent = new Intent(getApplicationContext(), pricingpolicy.class);
                            startActivity(intent);
                        } else if (id == R.id.homenav) {
                            try {
                                SwitchActivity.Switch(getvalue, designchangeearningsmalayalam.this);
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
                            Intent i = new Intent(getApplicationContext(), changeLanguage.class);
                            startActivity(i);
                        }


                        // The drawer closes after every item, including ids with no branch, and
                        // returning true marks the item as handled.
                        DrawerLayout drawer = findViewById(R.id.drawer_layout);
                        drawer.closeDrawer(GravityCompat.START);
                        return true;
                    }
                }
        );
        navigationView.bringToFront();
        navigationView.bringToFront();

        View headerView = navigationView.getHeaderView(0);
        TextView texttitleview = headerView.findViewById(R.id.nameswipe);
        TextView textdescriptionview = headerView.findViewById(R.id.earningsswipe);
        TextView textcategory = headerView.findViewById(R.id.una_name);
        CircleImageView profile = headerView.findViewById(R.id.profile_image);
        // Needs a signed-in Firebase user, because the photo URL is read from getCurrentUser()
        // without a check.
        Glide.with(this).load(auth.getCurrentUser().getPhotoUrl()).into(profile);
        textcategory.setText(RegisterActivity.getDefaults("user", getApplicationContext()));
        texttitleview.setText(RegisterActivity.getDefaults("email", getApplicationContext()));
        textdescriptionview.setText(RegisterActivity.getDefaults("phone", getApplicationContext()));


        // These views are looked up before makePostRequestOnNewThread is called, because the
        // posted UI runnable writes into them.
        earnings = findViewById(R.id.earnings);
        accept = findViewById(R.id.acceptance);
        reject = findViewById(R.id.rejected);
        totalearnings = findViewById(R.id.totalearnings);
        referincometext = findViewById(R.id.referalicome);
        makePostRequestOnNewThread();
    }

    /**
     * A subfolder of the Malayalam root counts only if it has exactly three direct entries and its
     * recursive size, in whole mebibytes, is 0.
     */
    public ArrayList<HashMap<String, String>> getFolderList() {
        ArrayList<HashMap<String, String>> folderlist = new ArrayList<HashMap<String, String>>();
        String rootpath = getFolderPath();
        File root = new File(rootpath);
        File[] filesAndFolders = root.listFiles();

        if (filesAndFolders != null) {
            for (File file : filesAndFolders) {

                if (file.isDirectory()) {
                    // Integer division truncates, so 900,000 bytes gives 0 and passes the "< 1"
                    // test, while 1,500,000 bytes gives 1 and fails it.
                    long sizeoffolder = folderSize(file) / 1024 / 1024;
                    File[] files = file.listFiles();
                    if (files.length == 3 && sizeoffolder < 1) {
                        HashMap<String, String> param = new HashMap<>();
                        param.put("name", "Name: " + file.getName());
                        param.put("path", "Path: " + file.getParent());
                        folderlist.add(param);
                    }
                }
            }
        }
        return folderlist;
    }

    /**
     * Adds up file lengths in bytes and recurses into each subdirectory, so nested files count
     * toward the total.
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
     * Creates the WavAudioRecorderMalayalam folder on external storage if it is missing, so
     * callers always get a path. listFiles on that folder may still return null when it can't be
     * read, which getFolderList checks.
     */
    public String getFolderPath() {
        String pathone = Environment.getExternalStorageDirectory().getPath();
        File folder = new File(pathone, "WavAudioRecorderMalayalam");
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String path = folder.getAbsolutePath();
        return path;
    }

    @Override
    public void onBackPressed() {
        Log.d("CDA", "onBackPressed Called");
        Intent setIntent = new Intent(getApplicationContext(), MalayalamActivity.class);
        startActivity(setIntent);
    }

    private void makePostRequestOnNewThread() {


        Thread mThread = new Thread() {
            @Override
            public void run() {
                try {


                    // Connect, write and read timeouts are each 100 seconds, and OkHttp retries a
                    // failed connection, so a slow server can hold this thread for minutes.
                    OkHttpClient client = new OkHttpClient.Builder().retryOnConnectionFailure(true).connectTimeout(100, TimeUnit.SECONDS).writeTimeout(100, TimeUnit.SECONDS).readTimeout(100, TimeUnit.SECONDS).build();
                    // A fresh random UUID goes in the query string, so no two requests use the
                    // same URL.
                    String postUrl = "https://earnings.example/api/malayalam/all_details?unused=" + UUID.randomUUID().toString();


                    // The body is a multipart form with the account email and the stored own
                    // referral code.
                    RequestBody postBody1 = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("email", auth.getCurrentUser().getEmail())
                            .addFormDataPart("ownreferralcode", RegisterActivity.getDefaults("ownreferalcode", getApplicationContext()))
                            .build();
                    Request request = new Request.Builder()
                            .url(postUrl)
                            .post(postBody1)
                            .build();

                    // The call runs synchronously, which is why it is on a separate thread and not
                    // on the UI thread.
                    Response response = client.newCall(request).execute();

                    String ret = response.body().string();
                    JSONObject jsonObj = new JSONObject(ret);
                    // Each getter throws if its key is missing or has the wrong type. The catch
                    // below then logs the error and returns before any field is shown.
                    totalAccepted = jsonObj.getInt("accepted");
                    totalRejected = jsonObj.getInt("rejected");
                    acceptedearnings = jsonObj.getDouble("acceptedearnings");
                    referalincome = jsonObj.getDouble("referralearnings");
                    nextPaymentDateString = jsonObj.getString("payment_date");
                    paid = jsonObj.getDouble("paid");
                    tobepaidval = jsonObj.getDouble("tobepaid");

                } catch (Exception e) {
                    Log.e("Error", "" + e.getMessage());
                    return;
                }
                // This runs only after the request succeeded; a failure shows and saves nothing.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // For example, 2 accepted and 1 rejected give 3 files.
                        int totalFiles = totalAccepted + totalRejected;


                        // Total income is the accepted-file earnings plus the referral earnings,
                        // e.g. 120.5 + 30.0 = 150.5.
                        double total = acceptedearnings + referalincome;

                        // When both counts are 0, this is 0. Otherwise it is the accepted share, e.g.
                        // 2 accepted of 3 gives 0.666….
                        float acceptedShare = totalFiles == 0 ? 0f : ((float) ((1.0 * totalAccepted) / totalFiles));


                        // The DOWN rounding mode cuts the value off at two decimals instead of
                        // rounding it, so a share of 0.666… keeps 66 hundredths, not 67, and a
                        // share of exactly 1 prints as 1.
                        DecimalFormat df = new DecimalFormat("##.##");
                        df.setRoundingMode(RoundingMode.DOWN);

                        // The view found by R.id.rejected receives the formatted accepted share,
                        // not the rejected count.
                        reject.setText("" + df.format(acceptedShare));
                        accept.setText("" + totalAccepted);
                        totalfilestext.setText("" + totalFiles);
                        // Doubles are turned into text by string concatenation with no formatting,
                        // so 100 is shown as "100.0" and 150.5 as "150.5".
                        earnings.setText("" + acceptedearnings);
                        referincometext.setText("" + referalincome);
                        totalearnings.setText("" + total);
                        paidinfo.setText("" + paid);
                        nextpaymentdate.setText("" + nextPaymentDateString);
                        tobepaid.setText("" + tobepaidval);
                        // Both values are saved as strings, and only after a successful reply, so
                        // the stored values keep the last successful result.
                        RegisterActivity.setDefaults("totalincome", "" + total, getApplicationContext());
                        RegisterActivity.setDefaults("malayalam_total_accepted", "" + totalAccepted, getApplicationContext());

                    }
                });

            }
        };
        mThread.start();
    }

    public void showToast(final String strMessage) {
        // Runs on the UI thread so the request thread can show a toast.
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), strMessage,
                        Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static float round(float d, int decimal) {
        // Rounding mode 4 is BigDecimal's half-up mode. Going through Float.toString keeps the
        // float's shortest decimal form, so round(2.345f, 2) gives 2.35.
        return new BigDecimal(Float.toString(d)).setScale(decimal, 4).floatValue();
    }
}
