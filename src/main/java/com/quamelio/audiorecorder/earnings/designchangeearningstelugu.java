/*
 * Shows a user's Telugu recording earnings and keeps pending Telugu recordings uploading. onCreate
 * warns when offline and counts the local recording folders that qualify, starting the Telugu
 * upload service if there are any. It then sets up the navigation drawer with profile details from
 * stored defaults and starts a background POST that fetches counts, earnings, payments and the
 * next payment date. The worker thread writes the results into the activity's fields, then posts a
 * UI task that reads them, computes totals, fills the views and saves two totals back to defaults.
 * onCreate looks up every view that UI task uses before it launches the request.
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
import com.quamelio.audiorecorder.activities.GujarathiActivity;
import com.quamelio.audiorecorder.activities.TeluguActivity;
import com.quamelio.audiorecorder.others.FaqActivity;
import com.quamelio.audiorecorder.others.NotificationSaver;
import com.quamelio.audiorecorder.others.RegisterActivity;
import com.quamelio.audiorecorder.others.SwitchActivity;
import com.quamelio.audiorecorder.others.changeLanguage;
import com.quamelio.audiorecorder.others.pricingpolicy;
import com.quamelio.audiorecorder.services.UploadServiceTelugu;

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

public class designchangeearningstelugu extends AppCompatActivity {

    TextView reject;
    TextView accept;
    TextView earnings;
    TextView referralcodeofuser;
    /**
     * Filled from the response by the worker thread and read by the UI task posted after it, as
     * are the other fetched values below.
     */
    double acceptedearnings;
    double referalincome;

    TextView paidinfo, totalfilestext;
    double tobepaidval;
    double paid;
    TextView totalearnings;
    TextView referincometext;
    TextView nextpaymentdate;
    String nextPaymentDateString;
    FirebaseAuth auth;
    TextView tobepaid;
    int totalAccepted, totalRejected;
    TextView earningstitle;
    TextView local_files_count;

    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The offline check only shows a warning; the layout, drawer and request below still run
        // either way.
        boolean connectionType = GujarathiActivity.isConnectingToInternet(getApplicationContext());
        if(connectionType == false){
            try {
                AlertDialog alertDialog = new AlertDialog.Builder(designchangeearningstelugu.this).create();
                alertDialog.setTitle("Info");
                alertDialog.setMessage("Internet not available, Cross check your internet connectivity and try again");
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialog.show();
                // Not cancelable and not closed by outside touches, so the back key and taps
                // around it do not dismiss the warning.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
            } catch (Exception e) {
                System.out.println("Show Dialog: "+e.getMessage());
            }
        }
        try {
            setContentView(R.layout.activity_designchangeearnings);
            referralcodeofuser = findViewById(R.id.referralcodeofuser);
            // The same stored referral code is sent with the earnings request as ownreferralcode.
            referralcodeofuser.setText(RegisterActivity.getDefaults("ownreferalcode", getApplicationContext()));
            nextpaymentdate = findViewById(R.id.nextpaymentdate);
            paidinfo = findViewById(R.id.paidinfo);
            totalfilestext = findViewById(R.id.totalfilestext);
            auth = FirebaseAuth.getInstance();
            // Only reached when the layout was set up successfully
            try {
                earningstitle = findViewById(R.id.eartitle);
                earningstitle.setText("Earnings (Telugu)");
                local_files_count = findViewById(R.id.local_files_count);
                // Counts folders that pass the filter in getFolderList, and creates the Telugu
                // recording folder first if it does not exist.
                int size = getFolderList().size();
                local_files_count.setText("" + size);
                if (size > 0) {
                    // The upload service is started only when at least one folder qualifies; with
                    // zero the count shows "0" and nothing starts.
                    startService(new Intent(getApplicationContext(), UploadServiceTelugu.class));
                }
            } catch (Exception e) {
            }
        } catch (Exception E) {
            // A layout failure is printed and onCreate carries on to the drawer setup.
            System.out.print(E);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);


        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Read on every tap, so a language changed elsewhere takes effect without
                // recreating this screen.
                String selectedlanguage = RegisterActivity.getDefaults("selected_language", getApplicationContext());
                int id = item.getItemId();
                if (id == R.id.earningsnav) {
                    try {
                        // Earnings and home are routed through SwitchActivity by the stored
                        // language, while the other items open fixed screens.
                        SwitchActivity.Switchearning(selectedlanguage, designchangeearningstelugu.this);

                    } catch (Exception e) {
                        Log.e("English", e.getMessage());
                    }
                } else if (id == R.id.pricingpolicynav) {
                    Intent intentaboutus = new Intent(getApplicationContext(), pricingpolicy.class);
                    startActivity(intentaboutus);
                } else if (id == R.id.homenav) {
                    try {
                        SwitchActivity.Switch(selectedlanguage, designchangeearningstelugu.this);

                    } catch (Exception e) {
                        Log.e("English", e.getMessage());
                    }
                } else if (id == R.id.notificationnav) {
                    Intent intentaboutus = new Intent(getApplicationContext(), NotificationSaver.class);
                    startActivity(intentaboutus);
                } else if (id == R.id.faq) {
                    Intent intentaboutus = new Intent(getApplicationContext(), FaqActivity.class);
                    startActivity(intentaboutus);
                } else if (id == R.id.change) {
                    Intent intentaboutus = new Intent(getApplicationContext(), changeLanguage.class);
                    startActivity(intentaboutus);
                }
                // Every item, including unmatched ones, closes the drawer, and true marks the item
                // as handled.
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }

        });
        navigationView.bringToFront();
        navigationView.bringToFront();
        // Index 0 is the first header view of the navigation view, where the profile widgets live.
        View header = navigationView.getHeaderView(0);
        TextView nameswipe = header.findViewById(R.id.nameswipe);
        TextView earningsswipe = header.findViewById(R.id.earningsswipe);
        TextView unaname = header.findViewById(R.id.una_name);
        CircleImageView profile_imageview = header.findViewById(R.id.profile_image);

        // Needs a signed-in user; a profile without a photo loads nothing.
        Glide.with(designchangeearningstelugu.this).load(auth.getCurrentUser().getPhotoUrl()).into(profile_imageview);
        // The header shows the stored name, email and phone, not values from the signed-in
        // account, apart from the photo.
        unaname.setText(RegisterActivity.getDefaults("user", getApplicationContext()));
        nameswipe.setText(RegisterActivity.getDefaults("email", getApplicationContext()));
        earningsswipe.setText(RegisterActivity.getDefaults("phone", getApplicationContext()));

        earnings = findViewById(R.id.earnings);
        accept = findViewById(R.id.acceptance);
        reject = findViewById(R.id.rejected);
        totalearnings = findViewById(R.id.totalearnings);
        tobepaid = findViewById(R.id.tobepaidinfo);
        referincometext = findViewById(R.id.referalicome);
        // Started last, after every view that the UI task writes to has been assigned.
        makePostRequestOnNewThread();
    }

    // Recording folders holding exactly three files and less than 1 MB in total
    public ArrayList<HashMap<String, String>> getFolderList() {

        // Each entry maps "name" and "path" to display strings with "Name: " and "Path: "
        // prefixes, not raw paths.
        ArrayList<HashMap<String, String>> list = new ArrayList<>();

        String path = getFolderPath();
        File folder = new File(path);
        // listFiles returns null when the folder cannot be read, which the check below turns into
        // an empty list.
        File[] listOfFolder = folder.listFiles();
        if (listOfFolder != null && listOfFolder.length > 0) {

            for (File listOfFile : listOfFolder) {

                if (listOfFile.isDirectory()) {

                    HashMap<String, String> map = new HashMap<>();


                    long size = folderSize(listOfFile);
                    File[] files = listOfFile.listFiles();
                    // Integer division twice truncates to whole megabytes: 900,000 bytes gives 878
                    // then 0 and passes, while 1,048,576 bytes gives 1 and is skipped.
                    long filesize = size / 1024;
                    filesize = filesize / 1024;

                    // Only direct children are counted here, while the size above includes nested
                    // subfolders.
                    if (files.length == 3) {
                        if (filesize < 1) {

                            map.put("name", "Name: " + listOfFile.getName());
                            map.put("path", "Path: " + listOfFile.getParent());
                            list.add(map);

                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * Sums file lengths recursively, descending into each subdirectory; a folder with files of 200
     * and 300 bytes plus a subfolder holding 500 bytes returns 1000.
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

        // The folder sits at the root of primary external storage, so reading and creating it
        // depends on storage access.
        String sdCard = Environment.getExternalStorageDirectory().getPath();
        File mFolder = new File(sdCard + "/WavAudioRecorderTelugu");

        if (!mFolder.exists()) {
            mFolder.mkdirs();
        }
        // Returned as an absolute path even though mkdirs' result is not checked, so callers may
        // get a path that does not exist.
        return mFolder.getAbsolutePath();
    }


    @Override
    public void onBackPressed() {
        Log.d("CDA", "onBackPressed Called");
        // super is not called, so this screen stays on the back stack and TeluguActivity opens on
        // top of it.
        Intent intentaboutus=new Intent(getApplicationContext(), TeluguActivity.class);
        startActivity(intentaboutus);
    }


    private void makePostRequestOnNewThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Connect, write and read timeouts are each 100 seconds, and connection
                    // failures are retried.
                    OkHttpClient client = new OkHttpClient.Builder()
                            .retryOnConnectionFailure(true)
                            .connectTimeout(100, TimeUnit.SECONDS)
                            .writeTimeout(100, TimeUnit.SECONDS)
                            .readTimeout(100, TimeUnit.SECONDS)
                            .build();

                    // A multipart form carrying the signed-in user's email and stored referral
                    // code; getCurrentUser must not return null here.
                    MultipartBody.Builder filename = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("email", auth.getCurrentUser().getEmail()).addFormDataPart("ownreferralcode", RegisterActivity.getDefaults("ownreferalcode", getApplicationContext()));
                    RequestBody postBodyImage = filename.build();
                    // The random UUID query value makes every request URL distinct.
                    Request request = new Request.Builder().url("https://recorder.example/api/telugu/all_details?unused=" + UUID.randomUUID().toString()).post(postBodyImage).build();
                    // execute blocks until the response arrives, which is why this runs on its own
                    // thread rather than the UI thread.
                    Response instructionresponse = client.newCall(request).execute();

                    String trail2 = instructionresponse.body().string();
                    JSONObject o = new JSONObject(trail2);
                    // Each getter throws if its key is missing or has the wrong type; the catch
                    // then returns early, leaving any fields already set with new values that are
                    // not shown.
                    totalAccepted = o.getInt("accepted");
                    totalRejected = o.getInt("rejected");
                    acceptedearnings = o.getDouble("acceptedearnings");
                    referalincome = o.getDouble("referralearnings");
                    nextPaymentDateString = o.getString("payment_date");
                    paid = o.getDouble("paid");
                    tobepaidval = o.getDouble("tobepaid");
                } catch (Exception e) {
                    Log.e("Error", "" + e.getMessage());
                    return;
                }
                // This runs only after the request succeeded; a failure shows and saves nothing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Counts fetched files as accepted plus rejected, for example 2 plus 1
                        // gives 3.
                        int totalFiles = totalAccepted + totalRejected;
                        // Total earnings add accepted-file earnings and referral income, for
                        // example 40.5 plus 10.0 gives 50.5.
                        double totalearningsval = acceptedearnings + referalincome;
                        // The acceptance ratio goes into the view held in reject. With no files it
                        // is 0. Example: 2 accepted of 3 gives 0.6666, and
                        // RoundingMode.DOWN shows "0.66", never "0.67".
                        float acceptanceval = totalFiles == 0 ? 0f : (float) ((totalAccepted * 1.0) / totalFiles);
                        DecimalFormat df = new DecimalFormat("##.##");
                        df.setRoundingMode(RoundingMode.DOWN);
                        reject.setText(df.format(acceptanceval) + "");
                        accept.setText(totalAccepted + "");
                        totalfilestext.setText(totalFiles + "");
                        // Doubles are shown with Java's default text, so 12 shows as "12.0" and
                        // values of ten million or more switch to exponent form.
                        earnings.setText(acceptedearnings + "");
                        referincometext.setText(referalincome + "");
                        totalearnings.setText(totalearningsval + "");
                        paidinfo.setText(paid + "");
                        // A null payment date would show as "null", since concatenation converts
                        // it to text.
                        nextpaymentdate.setText(nextPaymentDateString + "");
                        tobepaid.setText(tobepaidval + "");
                        // Saved only after a successful fetch, as strings in stored defaults under
                        // these keys.
                        RegisterActivity.setDefaults("totalincome", totalearningsval + "", getApplicationContext());
                        RegisterActivity.setDefaults("telugu_total_accepted", totalAccepted + "", getApplicationContext());
                    }
                });
            }
        });
        thread.start();
    }

    /**
     * Posts to the UI thread, so it can be called from the worker thread as well as from the main
     * thread.
     */
    public void showToast(final String strMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
    public static float round(float d, int decimalPlace) {
        // Going through Float.toString uses the short decimal text of the float, so round(1.005f,
        // 2) sees "1.005" and HALF_UP gives 1.01.
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        // The rounded decimal is converted back to the nearest float, so the result may not print
        // with exactly the requested number of places.
        return bd.floatValue();
    }
}
