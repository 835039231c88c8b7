/*
 * Shows the signed-in user's Nepali recording earnings and counts, and starts the Nepali upload
 * service when local recordings are waiting. onCreate builds the layout, the navigation drawer and
 * the profile header, then calls makePostRequestOnNewThread. That method fetches the totals from a
 * server on a background thread, stores them in fields, and posts one UI-thread task that fills
 * the text views and saves two totals to preferences. getFolderList, folderSize and getFolderPath
 * count the local recordings that are ready to upload.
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
import com.quamelio.audiorecorder.activities.KannadaActivity;
import com.quamelio.audiorecorder.activities.NepaliActivity;
import com.quamelio.audiorecorder.others.FaqActivity;
import com.quamelio.audiorecorder.others.NotificationSaver;
import com.quamelio.audiorecorder.others.RegisterActivity;
import com.quamelio.audiorecorder.others.SwitchActivity;
import com.quamelio.audiorecorder.others.changeLanguage;
import com.quamelio.audiorecorder.others.pricingpolicy;
import com.quamelio.audiorecorder.services.UploadServiceNepali;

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

import org.json.JSONObject;

public class designchangeearningsnepali extends AppCompatActivity {
    /**
     * Text views bound in onCreate and written only by the UI-thread task in
     * makePostRequestOnNewThread, so all of them must be found before that task runs.
     */
    TextView reject, accept, earnings, tobepaid, totalearnings, nextpaymentdate, paidinfo, totalfilestext;
    String nextPaymentDateString;
    /**
     * Filled from the server's JSON on the background thread and read afterwards on the UI thread.
     * If the request fails, they keep their defaults of 0.
     */
    double acceptedearnings, paid, tobepaidval, referalincome;
    int totalAccepted = 0, totalRejected = 0;

    TextView earningstitle, referincometext, local_files_count, referralcodeofuser;
    FirebaseAuth auth;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The offline dialog has no buttons and cannot be dismissed, but it does not stop setup,
        // so the screen and the request below still run.
        super.onCreate(savedInstanceState);
        if(!KannadaActivity.isConnectingToInternet(getApplicationContext())){
            try {
                AlertDialog alertDialog = new AlertDialog.Builder(designchangeearningsnepali.this).create();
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
            int layout_id;
            layout_id = R.layout.activity_designchangeearnings;

            setContentView(layout_id);
            tobepaid = findViewById(R.id.tobepaidinfo);
            referralcodeofuser = findViewById(R.id.referralcodeofuser);
            // Shows the user's own referral code from stored preferences. The same key is sent to
            // the server as the ownreferralcode form field.
            referralcodeofuser.setText(RegisterActivity.getDefaults("ownreferalcode", getApplicationContext()));
            nextpaymentdate = findViewById(R.id.nextpaymentdate);
            paidinfo = findViewById(R.id.paidinfo);
            // Failures while counting local folders or starting the service are swallowed here, so
            // the rest of the screen still loads.
            try {
                earningstitle = findViewById(R.id.eartitle);
                String text = "Earnings (Nepali)";
                earningstitle.setText(text);
                local_files_count = findViewById(R.id.local_files_count);
                // Counts the recording folders that pass the size and file-count filter in
                // getFolderList. The upload service starts only when there is at least one.
                int localcount = getFolderList().size();
                local_files_count.setText(localcount + "");
                if (localcount > 0) {
                    Intent intent1 = new Intent(getApplicationContext(), UploadServiceNepali.class);
                    startService(intent1);
                }
            } catch (Exception e) {
            }
            totalfilestext = findViewById(R.id.totalfilestext);
            // auth must be set before the drawer header loads the profile photo and before the
            // background request reads the user's email.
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
        // Earnings and home go through SwitchActivity, which uses the stored selected_language.
        // The other items open fixed screens. The drawer closes after every item, and returning
        // true marks the item as handled.
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Handle navigation view item clicks here.
                int id = item.getItemId();
                String language = RegisterActivity.getDefaults("selected_language", getApplicationContext());
                if (id == R.id.earningsnav) {
                    try {
                        SwitchActivity.Switchearning(language, designchangeearningsnepali.this);
                    } catch (Exception e) {
                        Log.e("English", e.getMessage());
                    }
                }
                else if (id == R.id.pricingpolicynav) {
                    Intent menuEamings = new Intent(designchangeearningsnepali.this.getApplicationContext(), pricingpolicy.class);
                    startActivity(menuEamings);
                } else if (id == R.id.homenav) {
                    try {
                        SwitchActivity.Switch(language, designchangeearningsnepali.this);
                    } catch (Exception e) {
                        Log.e("English", e.getMessage());
                    }
                } else if (id == R.id.notificationnav) {
                    Intent notificationpage = new Intent(designchangeearningsnepali.this.getApplicationContext(), NotificationSaver.class);
                    startActivity(notificationpage);
                } else if (id == R.id.faq) {
                    Intent faqpage = new Intent(designchangeearningsnepali.this.getApplicationContext(), FaqActivity.class);
                    startActivity(faqpage);
                } else if (id == R.id.change) {
                    Intent faqpage = new Intent(designchangeearningsnepali.this.getApplicationContext(), changeLanguage.class);
                    startActivity(faqpage);
                }
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
        });
        navigationView.bringToFront();
        navigationView.bringToFront();

        View headerView = navigationView.getHeaderView(0);

        TextView nameswipe = headerView.findViewById(R.id.nameswipe);
        TextView earningsswipe = headerView.findViewById(R.id.earningsswipe);
        TextView unaname = headerView.findViewById(R.id.una_name);
        CircleImageView profileimage = headerView.findViewById(R.id.profile_image);
        // Loads the Firebase profile photo into the round header image. The three text lines below
        // come from stored preferences.
        Glide.with(this).load(auth.getCurrentUser().getPhotoUrl()).into(profileimage);
        unaname.setText(RegisterActivity.getDefaults("user", getApplicationContext()));
        nameswipe.setText(RegisterActivity.getDefaults("email", getApplicationContext()));
        earningsswipe.setText(RegisterActivity.getDefaults("phone", getApplicationContext()));
        earnings = findViewById(R.id.earnings);
        accept = findViewById(R.id.acceptance);
        reject = findViewById(R.id.rejected);
        totalearnings = findViewById(R.id.totalearnings);
        referincometext = findViewById(R.id.referalicome);
        // Started last so that every text view the result task writes to is already bound.
        makePostRequestOnNewThread();
    }

    /**
     * Lists the subfolders of the Nepali recording folder that look ready to upload, with each
     * entry's name and parent path in a map. Returns an empty list when the folder has no entries
     * or cannot be listed.
     */
    public ArrayList<HashMap<String, String>> getFolderList() {
        ArrayList<HashMap<String, String>> dirList = new ArrayList<>();
        String path = getFolderPath();
        File[] listFile;
        File dir = new File(path);
        listFile = dir.listFiles();
        if( listFile != null) {
            for( File file : listFile) {
                if( file.isDirectory()) {
                    // Size in bytes, including nested subfolders. The divisions below turn it into
                    // megabytes.
                    long folderfilesize = folderSize( file);
                    File[] fileFolder = file.listFiles();
                    // This division is done on the long before the double conversion, so it
                    // truncates. For example, 1,500,000 bytes gives 1464, then 1464 / 1024 = 1.43
                    // MB, which fails the under-1 MB test.
                    double folderfilesize1 = folderfilesize/1024;
                    double folderfilesize2 = folderfilesize1/1024;
                    // Only folders holding exactly three files and under 1 MB are listed
                    if( fileFolder.length == 3 && folderfilesize2 < 1)  {
                        HashMap<String, String> folder = new HashMap<>();
                        folder.put("name", "Name: " + file.getName());
                        folder.put("path", "Path: " + file.getParent());
                        dirList.add(folder);
                    }

                }
            }
        }
        return dirList;
    }
    /**
     * Adds up the byte lengths of all plain files under directory, recursing into every entry that
     * is not a plain file. An empty directory gives 0.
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
     * Returns the absolute path of the WavAudioRecorderNepali folder at the root of external
     * storage, creating it first if it does not exist.
     */
    public String getFolderPath() {
        String path = Environment.getExternalStorageDirectory().getPath();
        File folder = new File(path, "WavAudioRecorderNepali");

        if(!folder.exists()) {
            folder.mkdirs();
        }

        return folder.getAbsolutePath();
    }

    @Override
    public void onBackPressed() {
        Log.d("CDA", "onBackPressed Called");
        Intent setIntent = new Intent(getApplicationContext(), NepaliActivity.class);
        startActivity(setIntent);
    }



    /**
     * Runs the blocking network call on a new thread so the main thread stays free. If any step
     * throws, including a missing JSON key, the error is logged and the UI update is skipped, so
     * the views keep their layout text.
     */
    private void makePostRequestOnNewThread() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                OkHttpClient client = null;
                String output = null;
                try {
                    // Each timeout is 100 seconds, and failed connections are retried.
                    client = new OkHttpClient.Builder()
                            .retryOnConnectionFailure(true)
                            .connectTimeout(100, TimeUnit.SECONDS)
                            .writeTimeout(100, TimeUnit.SECONDS)
                            .readTimeout(100, TimeUnit.SECONDS)
                            .build();

                    // Form body with the account email and the stored referral code. The server
                    // returns the totals for that user.
                    MultipartBody requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("email", auth.getCurrentUser().getEmail())
                            .addFormDataPart("ownreferralcode", RegisterActivity.getDefaults("ownreferalcode", getApplicationContext()))
                            .build();

                    // A fresh random UUID goes into the query string, so every request uses a
                    // different URL.
                    UUID uuid = UUID.randomUUID();
                    String url = "https://nepali.voice-api.example/api/all_details?unused=" + uuid.toString();

                    Request request = new Request.Builder()
                            .url(url)
                            .post(requestBody)
                            .build();

                    okhttp3.Response response = client.newCall(request).execute();
                    // Reads the whole body as a string. The server must send a JSON object with
                    // accepted, rejected, acceptedearnings, referralearnings, payment_date, paid
                    // and tobepaid.
                    output = response.body().string();
                    JSONObject data = new JSONObject(output);
                    totalAccepted = data.getInt("accepted");
                    totalRejected = data.getInt("rejected");
                    acceptedearnings = data.getDouble("acceptedearnings");
                    referalincome = data.getDouble("referralearnings");
                    nextPaymentDateString = data.getString("payment_date");
                    paid = data.getDouble("paid");
                    tobepaidval = data.getDouble("tobepaid");
                } catch (Exception e) {
                    Log.e("Error", "" + e.getMessage());
                    return;
                }
                // Views may only be changed on the UI thread, so the parsed fields are applied in
                // a task posted there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int totalfileuploaded = totalAccepted + totalRejected;
                        // Share of accepted files among all uploaded ones. With 7 accepted and 2
                        // rejected this is 7/9 ≈ 0.7777. When both counts are 0 the result is 0.
                        float acceptancepercentage = totalfileuploaded == 0 ? 0f : (float) (1.0 * totalAccepted / totalfileuploaded);
                        // Total income is accepted earnings plus referral income. For example,
                        // 120.5 + 30.0 = 150.5 is shown and saved as totalincome.
                        double totalearningval = acceptedearnings + referalincome;
                        // Truncates to at most two decimals with no leading zero. For example, 7/9
                        // = 0.7777 is shown as .77.
                        DecimalFormat df = new DecimalFormat("##.##");
                        df.setRoundingMode(RoundingMode.DOWN);
                        reject.setText(df.format(acceptancepercentage) + "");
                        accept.setText("" + totalAccepted);
                        totalfilestext.setText("" + totalfileuploaded);
                        earnings.setText("" + acceptedearnings);
                        referincometext.setText("" + referalincome);
                        totalearnings.setText("" + totalearningval);
                        paidinfo.setText("" + paid);
                        nextpaymentdate.setText(nextPaymentDateString + "");
                        tobepaid.setText(tobepaidval + "");
                        // Saves the total income and the Nepali accepted count to preferences,
                        // where the rest of the app can read them.
                        RegisterActivity.setDefaults("totalincome", "" + totalearningval, getApplicationContext());
                        RegisterActivity.setDefaults("nepali_total_accepted", totalAccepted + "", getApplicationContext());
                    }
                });
            }
        });
        t.start();
    }

    /**
     * Posts the toast to the UI thread, so this can be called from background threads.
     */
    public void showToast(final String strMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Rounds half-up to places decimals. Float.toString keeps the short decimal form, so 2.345f
     * becomes "2.345", rounds to 2.35, and comes back as the nearest float.
     */
    public static float round(float value, int places) {
        BigDecimal bigDecimal = new BigDecimal(Float.toString(value));
        bigDecimal = bigDecimal.setScale(places, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.floatValue();
    }
}
