/*
 * Shows the Bengali earnings screen. On create it counts the qualifying local recording folders
 * and starts the Bengali upload service when there is at least one, wires the navigation drawer,
 * and then fetches earnings totals from a remote API on a background thread. The request thread
 * parses the JSON into instance fields and hands off to the main thread, which fills the text
 * views and stores two values through RegisterActivity.setDefaults. All the views must be looked
 * up in onCreate before the request starts, because the main-thread callback writes to them.
 */
package com.quamelio.audiorecorder.earnings;

import android.app.AlertDialog;
import android.content.Context;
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
import com.quamelio.audiorecorder.activities.BengaliActivity;
import com.quamelio.audiorecorder.activities.KannadaActivity;
import com.quamelio.audiorecorder.others.FaqActivity;
import com.quamelio.audiorecorder.others.NotificationSaver;
import com.quamelio.audiorecorder.others.RegisterActivity;
import com.quamelio.audiorecorder.others.SwitchActivity;
import com.quamelio.audiorecorder.others.changeLanguage;
import com.quamelio.audiorecorder.others.pricingpolicy;
import com.quamelio.audiorecorder.services.UploadServiceBengali;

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

public class designchangeearningsbengali extends AppCompatActivity {

    /**
     * The accept view receives the accepted count, and the reject view receives the formatted
     * acceptance rate.
     */
    TextView accept, reject;
    double paid;
    TextView earnings;
    TextView totalearnings,local_files_count,nextpaymentdate,tobepaid,referralcodeofuser,earningstitle,paidinfo,totalfilestext;
    TextView referincometext;

    /**
     * These values are written by the request thread and read later by the main-thread callback
     * that it posts.
     */
    int totalAccepted, totalRejected;
    double acceptedearnings, referalincome, tobepaidval;
    String nextPaymentDateString;

    FirebaseAuth auth;

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * The no-internet dialog cannot be dismissed, but setup still continues behind it, so the
     * network request is attempted anyway.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(!KannadaActivity.isConnectingToInternet(getApplicationContext()))
        {
            try{
                AlertDialog dialogNoInternet = new AlertDialog.Builder(designchangeearningsbengali.this).create();
                dialogNoInternet.setTitle("Info");
                dialogNoInternet.setMessage("Internet not available, Cross check your internet connectivity and try again");
                dialogNoInternet.setIcon(android.R.drawable.ic_dialog_alert);
                dialogNoInternet.show();
                dialogNoInternet.setCanceledOnTouchOutside(false);
                dialogNoInternet.setCancelable(false);
            }
            catch (Exception ex)
            {
                System.out.println("Show Dialog: "+ex.getMessage());
            }

        }
        try{
            setContentView(R.layout.activity_designchangeearnings);
            tobepaid = findViewById(R.id.tobepaidinfo);

            referralcodeofuser = findViewById(R.id.referralcodeofuser);
            String referrencecode = RegisterActivity.getDefaults("ownreferalcode",getApplicationContext());
            referralcodeofuser.setText(referrencecode);

            nextpaymentdate = findViewById(R.id.nextpaymentdate);
            paidinfo  = findViewById(R.id.paidinfo);
            try {
                earningstitle = findViewById(R.id.eartitle);
                earningstitle.setText("Earnings (Bengali)");
                local_files_count = findViewById(R.id.local_files_count);
                // The folder count is taken once, when the activity is created; new recordings do
                // not update it until the screen is opened again.
                ArrayList<HashMap<String, String>> fileList = getFolderList();
                int num = fileList.size();
                local_files_count.setText(num + "");
                if(num > 0)
                {
                    Intent uploadServiceBengali = new Intent(getApplicationContext(), UploadServiceBengali.class);
                    startService(uploadServiceBengali);
                }
            }
            catch (Exception ex)
            {

            }

            totalfilestext = findViewById(R.id.totalfilestext);
            // auth is needed later by the Glide call and by the request thread, which both read
            // the current user from it.
            auth = FirebaseAuth.getInstance();

        }
        catch (Exception ex) {
            System.out.print(ex);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        // Each selection reads the saved language again. Earnings and home are handed to
        // SwitchActivity with that language, and the other items start their activities directly.
        // Every path closes the drawer and returns true, so the item shows as handled.
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {@Override
                public boolean onNavigationItemSelected(@NonNull MenuItem item)
                {
                    int id = item.getItemId();
                    String defaultLanguage = RegisterActivity.getDefaults("selected_language", designchangeearningsbengali.this.getApplicationContext());
                    if (id == R.id.earningsnav)
                    {
                        try
                        {
                            SwitchActivity.Switchearning(defaultLanguage, designchangeearningsbengali.this);
                        } catch (Exception e) {
                            Log.e("English", e.getMessage());
                        }
                    }
                    else if(id == R.id.pricingpolicynav)
                    {
                        Context con = getApplicationContext();
                        Intent pricing = new Intent(con, pricingpolicy.class);
                        startActivity(pricing);
                    }
                    else if (id == R.id.homenav)
                    {
                        try
                        {
                            SwitchActivity.Switch(defaultLanguage, designchangeearningsbengali.this);
                        } catch (Exception e) {
                            Log.e("English",e.getMessage());
                        }
                    }
                    else if (id == R.id.notificationnav)
                    {
                        Context con = getApplicationContext();
                        Intent notinav = new Intent(con,NotificationSaver.class);
                        startActivity(notinav);
                    }
                    else if (id ==R.id.faq)
                    {
                        Context con = getApplicationContext();
                        Intent faqintent = new Intent(con,FaqActivity.class);
                        startActivity(faqintent);
                    }
                    else if (id == R.id.change)
                    {
                        Context con = getApplicationContext();
                        Intent lang = new Intent(con,changeLanguage.class);
                        startActivity(lang);
                    }
                    DrawerLayout drawer = findViewById(R.id.drawer_layout);
                    drawer.closeDrawer(GravityCompat.START);
                    return true;
                }
                });
        navigationView.bringToFront();
        navigationView.bringToFront();
        // The header texts come from saved defaults, not from the network response.
        View navHeader = navigationView.getHeaderView(0);
        TextView accountUsername = navHeader.findViewById(R.id.nameswipe);
        TextView accountEarnings = navHeader.findViewById(R.id.earningsswipe);
        TextView userNameNav = navHeader.findViewById(R.id.una_name);
        CircleImageView profile_image = navHeader.findViewById(R.id.profile_image);

        Glide.with(designchangeearningsbengali.this)
                .load(auth.getCurrentUser().getPhotoUrl())
                .into(profile_image);
        userNameNav.setText(RegisterActivity.getDefaults("user",this.getApplicationContext()));
        accountUsername.setText(RegisterActivity.getDefaults("email",this.getApplicationContext()));
        accountEarnings.setText(RegisterActivity.getDefaults("phone",this.getApplicationContext()));

        earnings = findViewById(R.id.earnings);
        accept = findViewById(R.id.acceptance);
        reject = findViewById(R.id.rejected);
        totalearnings = findViewById(R.id.totalearnings);
        referincometext = findViewById(R.id.referalicome);
        // This has to be the last step, because the callback it posts uses every view found above.
        makePostRequestOnNewThread();
    }

    /**
     * A subfolder is listed only when it holds exactly three entries, counting subfolders as
     * entries, and folderSize reports under one mebibyte for it. Both divisions are integer
     * divisions, so 900,000 bytes becomes 878 and then 0 and is kept, while 1,500,000 bytes
     * becomes 1464 and then 1 and is dropped. If the root cannot be listed, the result is an empty
     * list.
     */
    public ArrayList<HashMap<String, String>> getFolderList()
    {
        ArrayList<HashMap<String, String>> xFolderList = new ArrayList<HashMap<String, String>>();
        String xPath = getFolderPath(); /*Here you give the path from where you want to get the list of folders */
        File file = new File(xPath);
        File[] listFile = file.listFiles();
        if (listFile != null) {
            for (File f : listFile) {
                if (f.isDirectory()) {
                    long size = folderSize(f);
                    File[] innerFile = f.listFiles();
                    size = size/1024;
                    size = size/1024;
                    // Folders with exactly three files and under 1 MB in total
                    if (innerFile.length == 3 && size<1)
                    {

                        HashMap<String, String> xAddDir = new HashMap<String, String>();
                        xAddDir.put("name", "Name: " + f.getName());
                        xAddDir.put("path", "Path: " + f.getParent());
                        xFolderList.add(xAddDir);
                    }
                }
            }
        }
        return xFolderList;
    }
    /**
     * Adds up file lengths recursively through nested folders. The directory's listFiles result is
     * iterated directly, so the argument must be a readable directory.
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
     * Builds the WavAudioRecorderBengali path under external storage and creates it when it is
     * missing. The mkdirs result is not checked, and if creation fails, getFolderList finds
     * nothing to list.
     */
    public String getFolderPath() {

        String ExternalStorageDirectoryPath = Environment.getExternalStorageDirectory().getPath();
        String targetPath = ExternalStorageDirectoryPath + "/WavAudioRecorderBengali";
        File targetDirector = new File(targetPath);
        if (!targetDirector.exists()) {
            targetDirector.mkdirs(); /*If folder is not present it will create new Folder*/
        }
        return targetDirector.getAbsolutePath();
    }
    /**
     * Starts BengaliActivity in place of the default back behaviour. Because super is not called,
     * this method does not finish the current activity.
     */
    @Override
    public void onBackPressed()
    {
        Log.d("CDA", "onBackPressed Called");
        Intent setIntent = new Intent(getApplicationContext(),BengaliActivity.class);
        startActivity(setIntent);
    }
    /**
     * Runs one blocking POST on a new thread. On success, it posts the view updates to the main
     * thread. On any exception, it logs the message and leaves the screen unchanged.
     */
    private void makePostRequestOnNewThread() {
        Thread bgRequest = new Thread(new Runnable() {
            @Override
            public void run()
            {
                try
                {
                    // The client retries on connection failure and allows up to 100 seconds each
                    // for connect, write and read.
                    OkHttpClient client = new OkHttpClient.Builder().retryOnConnectionFailure(true).connectTimeout(100, TimeUnit.SECONDS).writeTimeout(100, TimeUnit.SECONDS).readTimeout(100, TimeUnit.SECONDS).build();
                    // The form sends the signed-in user's email and the saved own referral code.
                    RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart("email", auth.getCurrentUser().getEmail())
                            .addFormDataPart("ownreferralcode", RegisterActivity.getDefaults("ownreferalcode",getApplicationContext()))
                            .build();

                    Request request = new Request.Builder()
                            .url("https://recorder-api.example/api/bengali/all_details"+"?unused=" + UUID.randomUUID().toString()).post(requestBody)
                            .build();

                    // execute blocks, which is why this runs on a background thread and not on the
                    // main thread.
                    Response response = client.newCall(request).execute();

                    String responseData =response.body().string();

                    // Any of these keys that is missing or has the wrong type throws, and this
                    // sends control to the catch block before any field after it is set.
                    JSONObject json = new JSONObject(responseData);
                    totalAccepted = json.getInt("accepted");
                    totalRejected = json.getInt("rejected");
                    acceptedearnings = json.getDouble("acceptedearnings");
                    referalincome = json.getDouble("referralearnings");
                    nextPaymentDateString = json.getString("payment_date");
                    paid = json.getDouble("paid");
                    tobepaidval = json.getDouble("tobepaid");
                } catch (Exception e) {
                    Log.e("Error", "" + e.getMessage());
                    return;
                }
                // This runs only after the request succeeded; a failure shows and saves nothing.
                // The views are only touched here because Android requires UI updates on the main
                // thread.
                designchangeearningsbengali.this.runOnUiThread(new Runnable() {
                    public void run() {
                        int total = totalAccepted + totalRejected;
                        // Total earnings add the accepted earnings and the referral income. For
                        // example, 12.0 and 0.5 give 12.5.
                        double totaUSDearn = acceptedearnings+ referalincome;
                        // This is accepted divided by accepted plus rejected. For example, 30 and
                        // 10 give 30/40 = 0.75. When both counts are 0 it is 0.
                        float acceptanceRate = total == 0 ? 0f : (float)(totalAccepted*1.0/total);
                        // At most two fraction digits are kept, and the rest is cut off, not
                        // rounded. A rate of 2/3 therefore shows 66 hundredths, not 67.
                        DecimalFormat f = new DecimalFormat("##.##");
                        f.setRoundingMode(RoundingMode.DOWN);
                        reject.setText(f.format(acceptanceRate)+"");
                        accept.setText(totalAccepted+"");
                        totalfilestext.setText(total+"");
                        earnings.setText(acceptedearnings+"");
                        referincometext.setText(referalincome+"");
                        totalearnings.setText(""+totaUSDearn);
                        paidinfo.setText(""+paid);
                        nextpaymentdate.setText(""+nextPaymentDateString);
                        tobepaid.setText(""+tobepaidval);
                        // Saved as the string form of the double, for example "12.5".
                        RegisterActivity.setDefaults("totalincome", ""+totaUSDearn, getApplicationContext());


                        // Saved as a plain integer string on every successful load.
                        RegisterActivity.setDefaults("bengali_total_accepted", totalAccepted+"", getApplicationContext());


                    }
                });
            }
        });
        bgRequest.start();
    }
    /**
     * Posts the toast to the main thread, so it can be called from any thread.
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
     * Rounds half up to the given number of decimal places. For example, round(2.345f, 2) reads
     * "2.345" and returns 2.35.
     */
    public static float round(float d, int decimalPlace) {
        // Built from the String form to avoid binary floating-point artifacts
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimalPlace, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }
}
