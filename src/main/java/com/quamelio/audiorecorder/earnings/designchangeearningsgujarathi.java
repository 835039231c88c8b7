/*
 * Shows the signed-in user's Gujarathi recording earnings and links to the app's other screens
 * from a navigation drawer. On creation it counts local recording folders that look ready to send,
 * and starts the upload service if it finds any. It then posts the user's email and referral code
 * to the details endpoint on a worker thread. The parsed totals are written into fields, then
 * shown and partly saved to defaults on the UI thread. The view fields must be looked up before
 * that request starts, because the UI update writes into them.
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
import com.quamelio.audiorecorder.activities.GujarathiActivity;
import com.quamelio.audiorecorder.activities.TamilActivity;
import com.quamelio.audiorecorder.others.FaqActivity;
import com.quamelio.audiorecorder.others.NotificationSaver;
import com.quamelio.audiorecorder.others.RegisterActivity;
import com.quamelio.audiorecorder.others.SwitchActivity;
import com.quamelio.audiorecorder.others.changeLanguage;
import com.quamelio.audiorecorder.others.pricingpolicy;
import com.quamelio.audiorecorder.services.UploadServiceGujarathi;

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

public class designchangeearningsgujarathi extends AppCompatActivity {

    TextView nextpaymentdate;
    TextView paidinfo;
    TextView accept;
    TextView reject;
    TextView totalearnings;
    TextView earnings;
    TextView referincometext;
    TextView local_files_count;
    /**
     * Written by the request thread from the JSON reply and read later by the runnable it posts to
     * the UI thread; they keep their defaults (0 or null) until a reply parses.
     */
    int totalAccepted;
    int totalRejected;
    double acceptedearnings;
    double referalincome;
    String nextPaymentDateString;
    double paid;
    TextView tobepaid;
    double tobepaidval;
    TextView earningstitle;
    TextView referralcodeofuser;

    TextView totalfilestext;
    FirebaseAuth auth;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // With no connection the dialog has no buttons and cannot be dismissed, yet setup
            // below still runs and the request is still attempted.
            if (!TamilActivity.isConnectingToInternet(getApplicationContext())) {
                try {
                    AlertDialog alertDialog = new AlertDialog.Builder(this).create();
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
            // Shows the user's own referral code from stored defaults, the same value later sent
            // with the request.
            referralcodeofuser.setText(RegisterActivity.getDefaults("ownreferalcode", getApplicationContext()));
            nextpaymentdate = findViewById(R.id.nextpaymentdate);
            paidinfo = findViewById(R.id.paidinfo);
            totalfilestext = findViewById(R.id.totalfilestext);
            auth = FirebaseAuth.getInstance();
            tobepaid = findViewById(R.id.tobepaidinfo);

            // only reached when the views above were set up
            try {
                earningstitle = findViewById(R.id.eartitle);
                earningstitle.setText("Earnings (Gujarathi)");
                local_files_count = findViewById(R.id.local_files_count);
                // The count shown is the number of folders that pass the checks in getFolderList,
                // not the number of files.
                int folderListSize = getFolderList().size();
                local_files_count.setText("" + folderListSize);
                // Uploading starts only when at least one finished folder is waiting; with none,
                // no service is started.
                if (folderListSize > 0) {
                    Intent intent1 = new Intent(getApplicationContext(), UploadServiceGujarathi.class);
                    startService(intent1);
                }
            } catch (Exception e) {

            }
        } catch (Exception e) {
            System.out.print(e);

        }

        // Drawer and toolbar setup sits outside the try blocks, so it runs even if a lookup above
        // threw.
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
                        // The stored language is read on each click, so SwitchActivity picks the
                        // target screen from the current setting.
                        String language = RegisterActivity.getDefaults("selected_language", getApplicationContext());
                        if (id == R.id.earningsnav) {
                            try {
                                SwitchActivity.Switchearning(language, designchangeearningsgujarathi.this);
                            } catch (Exception e) {
                                Log.e("English", e.getMessage());
                            }
                        } else if (id == R.id.pricingpolicynav) {
                            Intent intent = new Intent(designchangeearningsgujarathi.this.getApplicationContext(), pricingpolicy.class);
                            startActivity(intent);
                        } else if (id == R.id.homenav) {
                            try {
                                SwitchActivity.Switch(language, designchangeearningsgujarathi.this);
                            } catch (Exception e) {
                                Log.e("English", e.getMessage());
                            }
                        } else if (id == R.id.notificationnav) {
                            Intent intent = new Intent(designchangeearningsgujarathi.this.getApplicationContext(), NotificationSaver.class);
                            startActivity(intent);
                        } else if (id == R.id.faq) {
                            Intent intent = new Intent(designchangeearningsgujarathi.this.getApplicationContext(), FaqActivity.class);
                            startActivity(intent);

                        } else if (id == R.id.change) {
                            Intent intent = new Intent(designchangeearningsgujarathi.this.getApplicationContext(), changeLanguage.class);
                            startActivity(intent);

                        }
                        // Every item, including unmatched ids, closes the drawer; returning true
                        // marks the item as selected.
                        DrawerLayout drawer = findViewById(R.id.drawer_layout);
                        drawer.closeDrawer(GravityCompat.START);
                        return true;
                    }
                }
        );

//        end of navigated section

        navigationView.bringToFront();

        navigationView.bringToFront();
        View hview = navigationView.getHeaderView(0);
        TextView nav_user = hview.findViewById(R.id.nameswipe);
        TextView nav_email = hview.findViewById(R.id.earningsswipe);
        TextView nav_name = hview.findViewById(R.id.una_name);
        CircleImageView profilepic = hview.findViewById(R.id.profile_image);
        // Loads the account photo into the round header image through Glide.
        Uri photo_uri = auth.getCurrentUser().getPhotoUrl();
        Glide.with(this).load(photo_uri).into(profilepic);
        nav_name.setText(RegisterActivity.getDefaults("user", getApplicationContext()));
        nav_user.setText(RegisterActivity.getDefaults("email", getApplicationContext()));
        nav_email.setText(RegisterActivity.getDefaults("phone", getApplicationContext()));

        // These lookups must happen before makePostRequestOnNewThread below, since its UI runnable
        // sets text on them.
        earnings = findViewById(R.id.earnings);
        accept = findViewById(R.id.acceptance);
        reject = findViewById(R.id.rejected);
        totalearnings = findViewById(R.id.totalearnings);
        referincometext = findViewById(R.id.referalicome);
        makePostRequestOnNewThread();

    }


    /**
     * Returns one map per direct subfolder of the app folder that holds exactly three entries and
     * totals under 1 MB, for example three files of 200 KB each. Map values carry "Name: " and
     * "Path: " prefixes, and the path is the parent, the app folder itself. A missing or
     * unreadable folder gives an empty list.
     */
    public ArrayList<HashMap<String, String>> getFolderList() {
        ArrayList<HashMap<String, String>> filelist = new ArrayList<HashMap<String, String>>();

        String path = getFolderPath();

        File directory = new File(path);

        // get all the files from a directory
        File[] fList = directory.listFiles();
        if (fList == null)
            return filelist;

        for (File file : fList) {
            if (file.isDirectory()) {
                long sizee = folderSize(file);
                File[] files = file.listFiles();
                // Dividing by 1024L first is integer division, so 1,048,575 bytes becomes 1023
                // then about 0.999 MB and passes, while 1,048,576 bytes gives exactly 1.0 and is
                // excluded.
                double sizeMB = sizee / 1024L / 1024.0;
                if (files.length == 3 && sizeMB < 1) {
                    HashMap<String, String> song = new HashMap<String, String>();
                    song.put("name", "Name: " + file.getName());
                    song.put("path", "Path: " + file.getParent());

                    filelist.add(song);
                }
            }
        }
        return filelist;
    }

    /**
     * Getting Folder path.
     */
    public String getFolderPath() {

        // get the path
        String AppFolderPath = Environment.getExternalStorageDirectory().getPath();
        // The folder lives at the root of external storage; mkdirs runs only if it is absent, and
        // its result is not checked.
        final File AppFolder = new File(AppFolderPath, "WavAudioRecorderGujarathi");

        // create folder if doesn't exists
        if (!AppFolder.exists()) {
            AppFolder.mkdirs();
        }

        return AppFolder.getAbsolutePath();

    }


    /**
     * Adds up file lengths recursively; any entry that is not a file is treated as a folder and
     * summed by the same method.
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


    @Override
    public void onBackPressed() {
        Log.d("CDA", "onBackPressed Called");

        {
            Intent intent = new Intent(this.getApplicationContext(), GujarathiActivity.class);
            startActivity(intent);
        }

    }


    /**
     * Network calls cannot run on Android's main thread, so the blocking OkHttp call runs on a new
     * thread and only the view updates go back to the UI thread.
     */
    private void makePostRequestOnNewThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A fresh random UUID is appended so each request URL differs.
                    String infoUrl = "https://recordings.example/api/gujarathi/all_details?unused=" +  UUID.randomUUID();
                    // Each call builds its own client with 100-second timeouts and retries on
                    // connection failure.
                    final OkHttpClient client = new OkHttpClient.Builder()
                            .retryOnConnectionFailure(true)
                            .connectTimeout(100, TimeUnit.SECONDS)
                            .writeTimeout(100, TimeUnit.SECONDS)
                            .readTimeout(100,TimeUnit.SECONDS)
                            .build();
                    // The multipart form sends the account email and the stored referral code.
                    RequestBody requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("email", auth.getCurrentUser().getEmail())
                            .addFormDataPart("ownreferralcode", RegisterActivity.getDefaults("ownreferalcode", getApplicationContext()))
                            .build();
                    Request request = new Request.Builder()
                            .url(infoUrl)
                            .post(requestBody)
                            .build();
                    Response response = client.newCall(request).execute();
                    String mMessage = response.body().string();
                    // Every key below is required: a missing key or a reply that is not JSON
                    // throws, is logged, and leaves the earlier field values.
                    JSONObject jsonObject = new JSONObject(mMessage);
                    totalAccepted = jsonObject.getInt("accepted");
                    totalRejected = jsonObject.getInt("rejected");
                    acceptedearnings = jsonObject.getDouble("acceptedearnings");
                    referalincome = jsonObject.getDouble("referralearnings");
                    nextPaymentDateString = jsonObject.getString("payment_date");
                    paid = jsonObject.getDouble("paid");
                    tobepaidval = jsonObject.getDouble("tobepaid");

                } catch (Exception e) {
                    Log.e("Error", "" + e.getMessage());
                    return;
                }
                // This runs only after the request succeeded; a failure shows and saves nothing.
                designchangeearningsgujarathi.this.runOnUiThread(new Runnable() {
                    public void run() {
                        // For example 2 accepted and 1 rejected gives 3 files in total.
                        int sumtotal = totalAccepted + totalRejected;
                        // For example 120.5 accepted earnings plus 30.0 referral income gives
                        // 150.5.
                        double sumofearnings = acceptedearnings + referalincome;
                        // When both counts are 0 this is 0. For example, 2 accepted and 1
                        // rejected gives 0.6666….
                        float acceptRatio = sumtotal == 0 ? 0f : (float) ((totalAccepted * 1.0) / (sumtotal * 1.0));
                        // The pattern has no required integer digit and DOWN truncates, so 0.6666
                        // shows as .66 rather than 0.67, and 1.0 shows as 1.
                        DecimalFormat df = new DecimalFormat("##.##");
                        df.setRoundingMode(RoundingMode.DOWN);
                        reject.setText("" + df.format(acceptRatio));
                        accept.setText("" + totalAccepted);
                        totalfilestext.setText("" + sumtotal);
                        earnings.setText("" + acceptedearnings);
                        referincometext.setText("" + referalincome);
                        totalearnings.setText("" + sumofearnings);
                        paidinfo.setText("" + paid);
                        nextpaymentdate.setText("" + nextPaymentDateString);
                        tobepaid.setText("" + tobepaidval);
                        // Totals are saved as strings.
                        RegisterActivity.setDefaults("totalincome", "" + sumofearnings, getApplicationContext());
                        RegisterActivity.setDefaults("gujarathi_total_accepted", "" + totalAccepted, getApplicationContext());
                    }
                });
            }
        });
        thread.start();

    }

    //to show a message in the UI
    public void showToast(final String strMessage) {
        // Posting to the UI thread lets background threads call this, since a Toast must be shown
        // from the main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * Goes through the float's decimal string, so the rounding uses the digits a person would see:
     * round(2.345f, 2) reads "2.345" and rounds half up to 2.35.
     */
    public static float round(float d, int decimal) {
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimal, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

}
