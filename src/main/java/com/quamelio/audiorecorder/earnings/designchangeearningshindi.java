/*
 * Shows a signed-in user's Hindi recording earnings and counts local recordings ready for upload.
 * onCreate checks connectivity, binds the layout, counts qualifying folders under
 * WavAudioRecorderHindi on external storage and starts UploadServiceHindi when that count is above
 * zero. It then wires the navigation drawer and fills its header from shared preferences and the
 * Firebase user. Last, it starts a worker thread that posts the user's email and referral code,
 * keeps the JSON reply in fields, and hands them to a UI-thread runnable that fills the views and
 * saves two totals to shared preferences.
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
import com.quamelio.audiorecorder.activities.HindiActivity;
import com.quamelio.audiorecorder.activities.KannadaActivity;
import com.quamelio.audiorecorder.others.FaqActivity;
import com.quamelio.audiorecorder.others.RegisterActivity;
import com.quamelio.audiorecorder.others.SwitchActivity;
import com.quamelio.audiorecorder.others.changeLanguage;
import com.quamelio.audiorecorder.services.UploadServiceHindi;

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

public class designchangeearningshindi extends AppCompatActivity {

    TextView earningstitle;
    /**
     * Written by the worker thread in makePostRequestOnNewThread and read afterwards by the
     * runnable it posts to the UI thread; they keep their defaults of zero or null until a reply
     * arrives.
     */
    int totalAccepted,totalRejected;
    FirebaseAuth auth;
    double acceptedearnings,referalincome;
    String nextPaymentDateString;
    double paid,tobepaidval;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
// Internet check dialog
        if (!KannadaActivity.isConnectingToInternet(getApplicationContext())) {
            try {
                // The dialog has no buttons and cannot be cancelled, so once shown it stays on
                // screen; onCreate still continues and the earnings request is still started.
                final AlertDialog ad1 = new AlertDialog.Builder(this).create();
                ad1.setTitle("Info");
                ad1.setMessage("Internet not available, Cross check your internet connectivity and try again");
                ad1.setIcon((android.R.drawable.ic_dialog_alert));
                ad1.show();
                ad1.setCanceledOnTouchOutside(false);
                ad1.setCancelable(false);
            } catch (Exception e) {
                System.out.println("Show Dialog: " + e.getMessage());
            }

        }
        try {
            setContentView(R.layout.activity_designchangeearnings);
            tobepaid = findViewById(R.id.tobepaidinfo);
            referralcodeofuser = findViewById(R.id.referralcodeofuser);
            // The code shown here is the one saved under ownreferalcode, the same value later sent
            // in the request body.
            referralcodeofuser.setText(RegisterActivity.getDefaults("ownreferalcode",getApplicationContext()));
            nextpaymentdate = findViewById(R.id.nextpaymentdate);
            paidinfo = findViewById(R.id.paidinfo);

            try{
                earningstitle = findViewById(R.id.eartitle);
                earningstitle.setText("Earnings (Hindi)");
                local_files_count = findViewById(R.id.local_files_count);
                // Only folders that pass the filter in getFolderList are counted, so a folder
                // holding other than three entries, or one of 1 MiB or more, neither adds to the
                // count nor starts the service.
                int count = getFolderList().size();
                local_files_count.setText(count+"");
                // Start auto- upload service for hindi
                if(count > 0){
                    startService(new Intent(getApplicationContext(),UploadServiceHindi.class));
                }

            }catch (Exception e){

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
        // syncState aligns the toolbar's drawer icon with the drawer's current open or closed
        // state.
        toggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                        int id = item.getItemId();
                        // Read again on every tap, so a language changed on another screen is used
                        // by the next selection; it is passed to SwitchActivity for the earnings
                        // and home items.
                        String selectedLanguage = RegisterActivity.getDefaults("selected_language",getApplicationContext());
                        if (id == R.id.earningsnav) {
                            try {
                                SwitchActivity.Switchearning(selectedLanguage, designchangeearningshindi.this);
                            } catch (Exception E) {
                                Log.e("English", E.getMessage());
                            }
                        } else if (id == R.id.pricingpolicynav) {
                            Intent i = new Intent(getApplicationContext(), com.quamelio.audiorecorder.others.pricingpolicy.class);
                            startActivity(i);
                        } else if (id == R.id.homenav) {
                            try {
                                SwitchActivity.Switch(selectedLanguage, designchangeearningshindi.this);
                            } catch (Exception E) {
                                Log.e("English", E.getMessage());
                            }
                        } else if (id == R.id.notificationnav) {
                            Intent i = new Intent(getApplicationContext(), com.quamelio.audiorecorder.others.NotificationSaver.class);
                            startActivity(i);
                        } else if (id == R.id.faq) {
                            Intent i = new Intent(getApplicationContext(), FaqActivity.class);
                            startActivity(i);
                        } else if (id == R.id.change) {
                            Intent i = new Intent(getApplicationContext(), changeLanguage.class);
                            startActivity(i);
                        }
                        // Runs for every item, including ids that match no branch, so the drawer
                        // closes after any tap and the listener always reports the item as
                        // handled.
                        DrawerLayout drawer = findViewById(R.id.drawer_layout);
                        drawer.closeDrawer(GravityCompat.START);
                        return true;
                    }
                });

        // Bring NavigationView to front of DrawerLayout
        navigationView.bringToFront();
        navigationView.bringToFront();

        // The header is the first header view of the NavigationView; the name, email, phone and
        // photo views are looked up inside it rather than in the activity layout.
        View header = navigationView.getHeaderView(0);
        TextView nameswipe = header.findViewById(R.id.nameswipe);
        TextView earningswipe = header.findViewById(R.id.earningsswipe);
        TextView unaname = header.findViewById(R.id.una_name);
        CircleImageView profile_image = header.findViewById(R.id.profile_image);
        // Requires a signed-in user. auth is assigned in the try block above.
        Glide.with(this)
                .load(auth.getCurrentUser().getPhotoUrl())
                .into(profile_image);
        // Get user info from shared preferences
        unaname.setText(RegisterActivity.getDefaults("user",getApplicationContext()));
        nameswipe.setText(RegisterActivity.getDefaults("email",getApplicationContext()));
        earningswipe.setText(RegisterActivity.getDefaults("phone",getApplicationContext()));

            // Bound before the request starts because the UI-thread runnable in
            // makePostRequestOnNewThread writes to these views once the reply arrives.
            earnings = findViewById(R.id.earnings);
            accept = findViewById(R.id.acceptance);
            reject = findViewById(R.id.rejected);
            totalearnings = findViewById(R.id.totalearnings);
            referincometext = findViewById(R.id.referalicome);


         // Called last so every view and the auth field are assigned before the worker thread or
         // its UI runnable touch them.
         makePostRequestOnNewThread();

    }

    // To fetch existing hindi files count
    public ArrayList<HashMap<String, String>> getFolderList() {
        // Each map holds two display strings; an unreadable or missing root directory gives
        // listFiles null and an empty list is returned.
        ArrayList<HashMap<String, String>> folderPathList = new ArrayList<HashMap<String, String>>();
        String path = getFolderPath();
        File file = new File(path);
        File[] listFile = file.listFiles();
        if (listFile != null) {
            for (int i = 0; i < listFile.length; i++) {
                if (listFile[i].isDirectory()) {
                    long size = folderSize(listFile[i]);
                    File[] files  = listFile[i].listFiles();
                    // The first division is on long, so whole KiB are dropped before the double
                    // division; for example 900,000 bytes gives 878 KiB, then 0.857 MiB, which
                    // passes the under-one test.
                    double duration = size / 1024 / 1024.0;
                    // A folder is kept only with exactly three direct entries and a total size
                    // below 1 MiB; files and folders with two or four entries are skipped.
                    if(files.length == 3 && duration <1) {
                        HashMap<String, String> folderMap = new HashMap<String, String>();
                        // Values carry "Name: " and "Path: " prefixes, and the path is the parent,
                        // so every entry shares the root directory's path.
                        folderMap.put("name", "Name: " + listFile[i].getName());
                        folderMap.put("path", "Path: " + listFile[i].getParent());
                        folderPathList.add(folderMap);
                    }
                }

            }
        }
        return folderPathList;
    }

    // Get dir size
    public static long folderSize(File directory) {
        long length = 0;
        // Sums file lengths and recurses into subfolders; for example a folder with files of 100
        // and 200 bytes plus a subfolder holding 50 bytes gives 350.
        for (File file : directory.listFiles()) {
            if (file.isFile())
                length += file.length();
            else
                length += folderSize(file);
        }
        return length;
    }

    public String getFolderPath() {
        // The folder sits at the root of external storage and is created on first use, so
        // getFolderList sees an empty directory rather than none.
        String path = Environment.getExternalStorageDirectory().getPath();
        File sddir = new File(path, "WavAudioRecorderHindi");
        if (!sddir.exists()) {
            sddir.mkdirs();
        }

        return sddir.getAbsolutePath();
    }

    // Press back is clicked
    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so this activity is not finished; HindiActivity is
        // started on top of it instead.
        Log.d("CDA", "onBackPressed Called");
            Intent i = new Intent(getApplicationContext(), HindiActivity.class);
            startActivity(i);

    }

    /**
     * Network I/O runs on a new thread because Android rejects network calls on the main thread;
     * views are only touched again through runOnUiThread.
     */
    private void makePostRequestOnNewThread(){
        new Thread(new Runnable() {
            public void run() {
                try {
                    // Each of the connect, write and read timeouts is 100 seconds, and OkHttp
                    // retries on connection failure, so a slow server can hold this thread for
                    // minutes.
                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .retryOnConnectionFailure(true)
                            .connectTimeout(100, TimeUnit.SECONDS)
                            .writeTimeout(100, TimeUnit.SECONDS)
                            .readTimeout(100, TimeUnit.SECONDS).build();

                    RequestBody postData = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("email", auth.getCurrentUser().getEmail())
                            .addFormDataPart("ownreferralcode",RegisterActivity.getDefaults("ownreferalcode",getApplicationContext()))
                            .build();

                    Request request = new Request.Builder()
                            .url("https://hindi.earnings.example/api/all_details" + "?unused=" + UUID.randomUUID().toString())
                            .post(postData)
                            .build();

                        Response res = okHttpClient.newCall(request).execute();
                        String body = res.body().string();
                        // Any of the seven keys missing, or of the wrong type, throws a
                        // JSONException that the catch below logs before returning.
                        JSONObject jsonObj = new JSONObject(body);
                        // Total accepted files
                        totalAccepted = jsonObj.getInt("accepted");
                        // Total rejected files
                        totalRejected = jsonObj.getInt("rejected");
                        // Accepted earnings
                        acceptedearnings = jsonObj.getDouble("acceptedearnings");
                        // Referral earnings
                        referalincome = jsonObj.getDouble("referralearnings");
                        // Payment date
                        nextPaymentDateString = jsonObj.getString("payment_date");
                        // paid money amount
                        paid = jsonObj.getDouble("paid");
                        // Amount tobe paid
                        tobepaidval = jsonObj.getDouble("tobepaid");


                } catch (Exception e) {
                    Log.e("Error", "" + e.getMessage());
                    return;
                }
                // Posted only when the request succeeded; a failure shows and saves nothing.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // Total answered files; for example 3 accepted and 1 rejected gives 4,
                        // shown in the total files view.
                        int totaluser = totalAccepted+totalRejected;
                        double totalearningscalc = (acceptedearnings+referalincome);
                        // Shares of accepted files among all answered files. For example, 3
                        // accepted and 1 rejected gives 0.75, and no files gives 0.
                        float ratio = totaluser == 0 ? 0f : (float)(totalAccepted*1.0/totaluser);
                        // RoundingMode.DOWN truncates to at most two decimals, so 2 accepted of 3
                        // gives 0.6666667 and shows as "0.66", and a ratio of 1 shows as "1".
                        DecimalFormat df = new DecimalFormat("##.##");
                        df.setRoundingMode(RoundingMode.DOWN);
                        // The view bound as reject shows this formatted ratio, while the accepted
                        // count goes to the acceptance view.
                        reject.setText(df.format(ratio)+"");
                        accept.setText(totalAccepted+"");
                        totalfilestext.setText(totaluser+"");
                        // Doubles are concatenated with an empty string, so they use
                        // Double.toString; 10 shows as "10.0" and 12.5 as "12.5", with no currency
                        // formatting.
                        earnings.setText(acceptedearnings+"");
                        referincometext.setText(referalincome+"");
                        totalearnings.setText(totalearningscalc+"");
                        paidinfo.setText(paid+"");
                        nextpaymentdate.setText(nextPaymentDateString+"");
                        tobepaid.setText(tobepaidval+"");
                        // Save the total earnings into shared preferences
                        RegisterActivity.setDefaults("totalincome",totalearningscalc+"",getApplicationContext());
                        // Stored as text, such as "3", next to the totalincome value written just
                        // before it.
                        RegisterActivity.setDefaults("hindi_total_accepted",totalAccepted+"",getApplicationContext());
                    }
                });

            }
        }).start();
    }

    /**
     * Toast for UI thread
     */
    public void showToast(final String  strMessage) {
        // Posts to the UI thread, so it can be called from the worker thread as well as from the
        // main thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
    // Round to the given number of decimal places
    public static float round(float value, int places) {
        // Going through Float.toString keeps the printed decimal digits, so round(2.345f, 2)
        // scales "2.345" half up to 2.35 instead of rounding the float's binary value.
        BigDecimal bd = new BigDecimal(Float.toString(value));
        bd = bd.setScale(places, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }

    // Declare the text view objects
    TextView accept,reject;
    /**
     * Bound in onCreate and written only by the UI runnable in makePostRequestOnNewThread; each
     * keeps its layout text if the request fails.
     */
    TextView earnings,referincometext;
    TextView totalearnings;
    TextView local_files_count;
    TextView totalfilestext;
    TextView tobepaid;
    TextView nextpaymentdate;
    TextView paidinfo;
    TextView referralcodeofuser;


}
