/*
 * Shows the Tamil-language earnings screen. onCreate warns when offline, loads the layout, counts
 * local recording folders that qualify as pending (exactly three entries and under 1 MB) and
 * starts UploadServiceTamil if any exist. It then wires the navigation drawer and its header from
 * values read through RegisterActivity.getDefaults. Last, it launches a worker thread that POSTs
 * the user's email and referral code, parses the JSON reply into instance fields, and posts a
 * UI-thread runnable that fills the text views and saves two totals. The worker writes the shared
 * fields and the UI runnable reads them, in that order.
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
import com.quamelio.audiorecorder.activities.TamilActivity;
import com.quamelio.audiorecorder.others.FaqActivity;
import com.quamelio.audiorecorder.others.NotificationSaver;
import com.quamelio.audiorecorder.others.RegisterActivity;
import com.quamelio.audiorecorder.others.SwitchActivity;
import com.quamelio.audiorecorder.others.changeLanguage;
import com.quamelio.audiorecorder.others.pricingpolicy;
import com.quamelio.audiorecorder.services.UploadServiceTamil;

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

/**
 * Every view field is assigned in onCreate before the background request is started, because the
 * UI runnable writes to all of them.
 */
public class designchangeearningstamil extends AppCompatActivity {
    TextView tobepaid, paidinfo, earningstitle, local_files_count, totalfilestext, earnings, accept, reject, nextpaymentdate, totalearnings, referincometext, referralcodeofuser;
    private FirebaseAnalytics mFirebaseAnalytics;
    FirebaseAuth auth;
    /**
     * Filled by the worker thread from the JSON reply and read only inside the runnable it posts
     * afterwards.
     */
    int totalAccepted, totalRejected;
    String nextPaymentDateString;
    double referalincome, acceptedearnings, tobepaidval, paid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loading continues even when offline. The dialog has no buttons and cannot be dismissed
        // by back or an outside touch, so it stays over the screen.
        if (!TamilActivity.isConnectingToInternet(getApplicationContext())) {
            try {
                AlertDialog alertDialog = new AlertDialog.Builder(designchangeearningstamil.this).create();
                alertDialog.setTitle("Info");
                String message = "Internet not available, Cross check your internet connectivity and try again";
                alertDialog.setMessage(message);
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialog.show();
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
            } catch (Exception e) {
                System.out.println("Show Dialog: " + e.getMessage());
            }
        }
        try {
            // If inflation or any lookup here throws, the exception is printed and onCreate goes
            // on to the toolbar setup.
            setContentView(R.layout.activity_designchangeearnings);
            referralcodeofuser = findViewById(R.id.referralcodeofuser);
            referralcodeofuser.setText(RegisterActivity.getDefaults("ownreferalcode",getApplicationContext()));
            nextpaymentdate = findViewById(R.id.nextpaymentdate);
            paidinfo = findViewById(R.id.paidinfo);
            totalfilestext = findViewById(R.id.totalfilestext);
            auth = FirebaseAuth.getInstance();
            tobepaid = findViewById(R.id.tobepaidinfo);
            // Only check pending uploads once the layout has been set up
            try {
                earningstitle=findViewById(R.id.eartitle);
                earningstitle.setText("Earnings (Tamil)");
                local_files_count=findViewById(R.id.local_files_count);
                // One list entry per qualifying folder, so three qualifying folders show 3 in
                // local_files_count.
                int filesnotuploaded=0;
                ArrayList<HashMap<String, String>> filesList = getFolderList();
                filesnotuploaded=filesList.size();
                local_files_count.setText(""+filesnotuploaded);
                // The upload service is started only when at least one folder qualifies. Each
                // onCreate that finds pending folders calls startService again.
                if(filesnotuploaded>0)
                {
                    Intent service_intent=new Intent(getApplicationContext(), UploadServiceTamil.class);
                    startService(service_intent);
                }
            } catch (Exception e) {}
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
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
                        int id = menuItem.getItemId();
                        // The language is read again on every selection and handed to the
                        // SwitchActivity helpers for the earnings and home items.
                        String lang= RegisterActivity.getDefaults("selected_language",getApplicationContext());

                        if (id == R.id.earningsnav) {
                            try {
                                SwitchActivity.Switchearning(lang, designchangeearningstamil.this);
                            } catch (Exception ex) {
                                Log.e("English", ex.getMessage());
                            }

                        } else if (id == R.id.pricingpolicynav) {
                            Intent i = new Intent(getApplicationContext(), pricingpolicy.class);
                            startActivity(i);

                        } else if(id==R.id.homenav){
                            try {
                                SwitchActivity.Switch(lang, designchangeearningstamil.this);
                            } catch (Exception ex) {
                                Log.e("English", ex.getMessage());
                            }

                        }
                        else if(id==R.id.notificationnav){
                            Intent i = new Intent(getApplicationContext(), NotificationSaver.class);
                            startActivity(i);

                        }

                        else if(id==R.id.faq){
                            Intent i = new Intent(getApplicationContext(), FaqActivity.class);
                            startActivity(i);

                        }
                        else if(id==R.id.change){
                            Intent i = new Intent(getApplicationContext(), changeLanguage.class);
                            startActivity(i);

                        }

                        // The drawer closes for every item, including ids that match no branch,
                        // and true marks the selection as handled.
                        DrawerLayout drawer = findViewById(R.id.drawer_layout);
                        drawer.closeDrawer(GravityCompat.START);
                        return true;
                    }
                });
        navigationView.bringToFront();
        navigationView.bringToFront();

        // Header index 0 is the only header this code reads; name, email and phone come from the
        // stored keys user, email and phone.
        View headerView = navigationView.getHeaderView(0);

        TextView nameswipe, earningsswipe;
        TextView unaName;
        CircleImageView profileImage;

        nameswipe = headerView.findViewById(R.id.nameswipe);
        earningsswipe = headerView.findViewById(R.id.earningsswipe);
        unaName = headerView.findViewById(R.id.una_name);
        profileImage = headerView.findViewById(R.id.profile_image);


        // Requires a signed-in user; a profile without a photo loads nothing.
        Glide.with(designchangeearningstamil.this).load(auth.getCurrentUser().getPhotoUrl()).into(profileImage);
        unaName.setText(RegisterActivity.getDefaults("user",getApplicationContext()));
        nameswipe.setText(RegisterActivity.getDefaults("email",getApplicationContext()));
        earningsswipe.setText(RegisterActivity.getDefaults("phone",getApplicationContext()));

        earnings = findViewById(R.id.earnings);
        accept = findViewById(R.id.acceptance);
        reject = findViewById(R.id.rejected);
        totalearnings = findViewById(R.id.totalearnings);
        referincometext = findViewById(R.id.referalicome);

        // Called last. Its runOnUiThread callback is queued on the main thread, so it cannot run
        // before this onCreate returns.
        makePostRequestOnNewThread();
    }

    /**
     * Scans direct subfolders of the Tamil recording folder. A folder counts when it has exactly
     * three direct entries and a recursive size below 1 MB. Entries carry display strings prefixed
     * with Name: and Path:, where the path is the parent folder. A null listing yields an empty
     * list.
     */
    public ArrayList<HashMap<String, String>> getFolderList() {
        ArrayList<HashMap<String, String>> fileList = new ArrayList<>();
        String path = getFolderPath();

        File f = new File(path);
        File[] files = f.listFiles();

        if (files != null) {
            for (File inFile : files) {
                if (inFile.isDirectory()) {
                    long size = folderSize(inFile);
                    File[] internalFiles = inFile.listFiles();
                    // The long division truncates to whole KiB first. 1,048,575 bytes gives 1023 /
                    // 1024.0, about 0.999, which passes. 1,048,576 bytes gives 1.0, which fails.
                    double audiosize = size / 1024 / 1024.0;
                    if (internalFiles.length == 3 && audiosize < 1) {
                        HashMap<String, String> temp = new HashMap<>();
                        temp.put("name", "Name: " + inFile.getName());
                        temp.put("path", "Path: " + inFile.getParent());
                        fileList.add(temp);
                    }
                }
            }
        }
        return fileList;
    }

    /**
     * Sums file lengths recursively through nested folders. It expects a listable directory,
     * because a null listing makes the loop throw.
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
     * Creates the folder under external storage when it is absent. The result of mkdirs is not
     * checked, so later listing may return null.
     */
    public String getFolderPath() {
        String folderPath = Environment.getExternalStorageDirectory().getPath();
        File f = new File(folderPath, "WavAudioRecorderTamil");
        if (!f.exists()) {
            f.mkdirs();
        }
        folderPath = f.getAbsolutePath();
        return folderPath;
    }

    /**
     * super is not called and this activity is not finished, so TamilActivity is pushed on top
     * while this screen stays in the back stack.
     */
    @Override
    public void onBackPressed() {
        Log.d("CDA", "onBackPressed Called");
        Intent setIntent = new Intent(getApplicationContext(),TamilActivity.class);
        startActivity(setIntent);
    }

    private void makePostRequestOnNewThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A new client is built per request with 100-second connect, write and read
                    // timeouts, and it retries on connection failure.
                    final OkHttpClient okHttpclient = new  OkHttpClient.Builder()
                            .retryOnConnectionFailure(true)
                            .connectTimeout(100, TimeUnit.SECONDS)
                            .writeTimeout(100, TimeUnit.SECONDS)
                            .readTimeout(100, TimeUnit.SECONDS)
                            .build();
                    MultipartBody reqBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("email", auth.getCurrentUser().getEmail())
                            .addFormDataPart("ownreferralcode", RegisterActivity.getDefaults("ownreferalcode",getApplicationContext()))
                            .build();
                    // The random UUID makes each request URL distinct.
                    Request request = new Request.Builder()
                            .url("https://api.recorder.example/api/tamil/all_details?unused=" + UUID.randomUUID().toString())
                            .post(reqBody)
                            .build();
                    // execute blocks, which is why this runs off the main thread. The body is read
                    // whatever the status code, and a non-JSON body throws into the catch.
                    okhttp3.Response response = okHttpclient.newCall(request).execute();
                    String result = response.body().string();
                    JSONObject jResponse = new JSONObject(result);
                    // Each getter throws if its key is missing or has the wrong type, which also
                    // lands in the catch and skips the UI update.
                    totalAccepted = jResponse.getInt("accepted");
                    totalRejected = jResponse.getInt("rejected");
                    acceptedearnings=jResponse.getDouble("acceptedearnings");
                    referalincome=jResponse.getDouble("referralearnings");
                    nextPaymentDateString=jResponse.getString("payment_date");
                    paid=jResponse.getDouble("paid");
                    tobepaidval=jResponse.getDouble("tobepaid");

                } catch (Exception ex) {
                    // After any failure nothing is shown or stored.
                    Log.e("Error", "" + ex.getMessage());
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Accepted 30 and rejected 10 give totalfiles 40 and percentage 0.75, a
                        // fraction rather than a per-cent value, shown in the reject view. With no
                        // files the zero guard avoids 0/0 and shows 0.
                        int totalfiles = totalAccepted + totalRejected;
                        // Accepted 120.5 plus referral 30.0 gives 150.5, which is both displayed
                        // and stored.
                        double totalearningscoins = acceptedearnings + referalincome;
                        float percentage = totalfiles == 0 ? 0f : (float) ((totalAccepted * 1.0) / totalfiles);
                        DecimalFormat df = new DecimalFormat("##.##");
                        // Rounding DOWN truncates, so 2 of 3 accepted (0.666…) is shown with
                        // digits 66, not 67.
                        df.setRoundingMode(RoundingMode.DOWN);
                        reject.setText("" + df.format(percentage));
                        accept.setText("" + totalAccepted);
                        totalfilestext.setText("" + totalfiles);
                        earnings.setText("" + acceptedearnings);
                        referincometext.setText("" + referalincome);
                        totalearnings.setText("" + totalearningscoins);
                        paidinfo.setText("" + paid);
                        nextpaymentdate.setText(""+nextPaymentDateString);
                        tobepaid.setText(""+tobepaidval);
                        // Totals are stored as strings under totalincome and tamil_total_accepted,
                        // overwritten on each successful load.
                        RegisterActivity.setDefaults("totalincome", "" + totalearningscoins, getApplicationContext());
                        RegisterActivity.setDefaults("tamil_total_accepted", "" + totalAccepted, getApplicationContext());
                    }
                });

            }
        }).start();
    }
    /**
     * Posts the toast to the main thread, so it may be called from the worker thread.
     */
    public void showToast(final String strMessage) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_SHORT);
                toast.show();
            }
        });
    }
    /**
     * Builds the BigDecimal from the float's shortest decimal string, so rounding works on the
     * printed digits rather than the binary value. round(2.345f, 2) reads 2.345, rounds HALF_UP to
     * 2.35 and returns the nearest float.
     */
    public static float round(float num, int precision) {
        float d = num;
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(precision, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }
}
