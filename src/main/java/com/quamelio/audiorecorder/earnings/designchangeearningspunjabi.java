/*
 * Shows a Punjabi earnings screen: it counts finished recordings on local storage, starts the
 * Punjabi upload service when any exist, and fills a navigation drawer from stored user defaults.
 * onCreate looks up the views and then starts makePostRequestOnNewThread. That method posts the
 * user's email and referral code to the earnings server on a background thread. It stores the
 * parsed JSON numbers in the activity's fields, and a UI-thread runnable then writes them into the
 * views and saves two totals back to the defaults. getFolderList, folderSize and getFolderPath
 * together decide which recording folders count as pending.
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
import com.quamelio.audiorecorder.activities.PunjabiActivity;
import com.quamelio.audiorecorder.others.FaqActivity;
import com.quamelio.audiorecorder.others.NotificationSaver;
import com.quamelio.audiorecorder.others.RegisterActivity;
import com.quamelio.audiorecorder.others.SwitchActivity;
import com.quamelio.audiorecorder.others.changeLanguage;
import com.quamelio.audiorecorder.others.pricingpolicy;
import com.quamelio.audiorecorder.services.UploadServicePunjabi;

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

/**
 * Earnings dashboard for Punjabi recordings; the double and int fields hold the last server
 * response so the UI runnable can read what the worker thread parsed.
 */
public class designchangeearningspunjabi extends AppCompatActivity {
    TextView accept;
    TextView reject;
    int totalAccepted;
    int totalRejected;
    TextView totalearnings;
    TextView local_files_count;
    TextView earnings;
    TextView earningstitle;
    double acceptedearnings;
    TextView referralcodeofuser;
    TextView referincometext, nextpaymentdate;
    TextView tobepaid;
    TextView totalfilestext,paidinfo;
    double referalincome;
    String nextPaymentDateString;
    double paid;
    double tobepaidval;

    private FirebaseAnalytics mFirebaseAnalytics;
    FirebaseAuth auth;
    @Override
    public void onCreate ( Bundle savedInstanceState )
    {
        super.onCreate(savedInstanceState);
        // With no connection the dialog has no buttons and cannot be cancelled by touch or back,
        // yet the setup below still runs and still sends the request.
        Boolean isInternetPresent = KannadaActivity.isConnectingToInternet(getApplicationContext());
        if (!isInternetPresent) {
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
        try{
            setContentView(R.layout.activity_designchangeearnings);
            tobepaid=findViewById(R.id.tobepaidinfo);
            referralcodeofuser=findViewById(R.id.referralcodeofuser);
            // The referral code comes from the stored default "ownreferalcode", the same value
            // later posted to the server as "ownreferralcode".
            referralcodeofuser.setText(RegisterActivity.getDefaults("ownreferalcode", getApplicationContext()));
            nextpaymentdate=findViewById(R.id.nextpaymentdate);
            paidinfo=findViewById(R.id.paidinfo);
            try {
                earningstitle=findViewById(R.id.eartitle);
                earningstitle.setText("Earnings (Punjabi)");
                local_files_count=findViewById(R.id.local_files_count);
                // Any failure while counting local folders is swallowed here, so the screen still
                // loads, just without a count or an upload service start.
                ArrayList<HashMap<String, String>> listOfFiles = getFolderList();
                int local_size=listOfFiles.size();
                local_files_count.setText(local_size+"");
                // The upload service is started only when at least one qualifying folder exists;
                // zero folders leaves it alone.
                if(local_size>0)
                {
                    startService(new Intent(getApplicationContext(), UploadServicePunjabi.class));
                }

            }catch(Exception e)
            {

            }
            totalfilestext=findViewById(R.id.totalfilestext);
            auth=FirebaseAuth.getInstance();

        }catch(Exception e){
            System.out.print(e);
        }

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the toolbar's hamburger icon to the drawer; syncState makes the icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,drawer,toolbar,R.string.navigation_drawer_open,R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(
                new NavigationView.OnNavigationItemSelectedListener() {
                    // This method will trigger on item Click of navigation menu
                    @Override
                    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {


                        int id=menuItem.getItemId();
                        // The stored "selected_language" lets SwitchActivity choose which
                        // language's earnings or home screen to open.
                        String language=RegisterActivity.getDefaults("selected_language",getApplicationContext());
                        if(id ==R.id.earningsnav)
                        {

                            try
                            {
                                SwitchActivity.Switchearning(language, designchangeearningspunjabi.this);
                            }
                            catch(Exception e)
                            {
                                Log.e("English",e.getMessage());
                            }
                        }
                        else if(id==R.id.pricingpolicynav)
                        {
                            Intent i = new Intent(getApplicationContext(), pricingpolicy.class);
                            startActivity(i);
                        }
                        else if(id==R.id.homenav)
                        {
                            try
                            {
                                SwitchActivity.Switch(language, designchangeearningspunjabi.this);
                            }
                            catch(Exception e)
                            {
                                Log.e("English",e.getMessage());
                            }
                        }
                        else if(id==R.id.notificationnav)
                        {
                            Intent i = new Intent(getApplicationContext(), NotificationSaver.class);
                            startActivity(i);
                        }
                        else if(id==R.id.faq)
                        {
                            Intent i = new Intent(getApplicationContext(), FaqActivity.class);
                            startActivity(i);
                        }
                        else if(id==R.id.change)
                        {
                            Intent i = new Intent(getApplicationContext(), changeLanguage.class);
                            startActivity(i);
                        }
                        //Closing drawer on item click
                        DrawerLayout drawer = findViewById(R.id.drawer_layout);
                        // The drawer closes after every item, including ids not matched above, and
                        // returning true marks the item as selected.
                        drawer.closeDrawer(GravityCompat.START);
                        return true;

                    }
                });

        navigationView.bringToFront();



        navigationView.bringToFront();


        // The drawer header is the first header view; its name, contact and photo views are filled
        // from stored defaults and the signed-in Firebase user.
        View headerView =navigationView.getHeaderView(0);

        TextView navname=headerView.findViewById(R.id.nameswipe);
        TextView navemail=headerView.findViewById(R.id.earningsswipe);
        TextView una_name=headerView.findViewById(R.id.una_name);
        CircleImageView una_image=headerView.findViewById(R.id.profile_image);
        // This needs a signed-in user; a profile without a photo loads nothing.
        Uri defaultImage=auth.getCurrentUser().getPhotoUrl();
        Glide.with(this)
                .load(defaultImage)
                .into(una_image);
        una_name.setText(RegisterActivity.getDefaults("user", getApplicationContext()));
        navname.setText(RegisterActivity.getDefaults("email",getApplicationContext()));
        navemail.setText(RegisterActivity.getDefaults("phone",getApplicationContext()));
        earnings=findViewById(R.id.earnings);
        accept=findViewById(R.id.acceptance);
        reject=findViewById(R.id.rejected);
        totalearnings=findViewById(R.id.totalearnings);
        referincometext=findViewById(R.id.referalicome);
        // This must run after every result view above has been found, because the UI runnable
        // writes into those fields.
        makePostRequestOnNewThread();



    }
    /**
     * Lists immediate subfolders of the Punjabi recording folder that hold exactly three entries
     * and total under 1 MB (1,048,576 bytes). Each match becomes a map with "Name: " plus the
     * folder name and "Path: " plus its parent. A missing or unreadable root gives an empty list.
     */
    public ArrayList<HashMap<String, String>> getFolderList(){
        ArrayList<HashMap<String, String>> fileList = new ArrayList<HashMap<String, String>>();
        String path = getFolderPath();
        File Directory = new File(path);
        // get all the files from a directory
        File[] fList = Directory.listFiles();
        if( fList!=null){
            for (File file : fList) {
                if (file.isDirectory()) {
                    long dirSize=folderSize(file);
                    File Directory_inner = new File(file.getAbsolutePath());
                    File[] fList_inner = Directory_inner.listFiles();
                    // Example: three files of 200 KB each total 614,400 bytes, about 0.59 MB, so
                    // the folder qualifies; 1,100,000 bytes is about 1.05 MB and is skipped.
                    double dirSize_megabytes=(double)dirSize/1024/1024;
                    if(fList_inner.length==3&&dirSize_megabytes<1.0) {

                        HashMap<String, String> f = new HashMap<String, String>();
                        f.put("name", "Name: " + file.getName());
                        f.put("path", "Path: " + file.getParent());

                        fileList.add(f);
                    }
                }
            }
        }
        return fileList;
    }
    /**
     * Sums byte lengths recursively: plain files add their length and every other entry is walked
     * as a folder, so nested content counts toward the parent's total.
     */
    public static long folderSize(File dir) {
        long size = 0;
        for (File file : dir.listFiles()) {
            if (file.isFile()) {
                size += file.length();
            }
            else
                size += folderSize(file);
        }
        return size;
    }
    /**
     * Resolves WavAudioRecorderPunjabi at the top of external storage, creating it and any parents
     * when absent, and returns its absolute path.
     */
    public String getFolderPath() {
        String folderPath = "";
        folderPath = Environment.getExternalStorageDirectory()
                .getPath();
        File f = new File(folderPath, "WavAudioRecorderPunjabi");
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.getAbsolutePath();
    }
    @Override
    public void onBackPressed() {
        Log.d("CDA", "onBackPressed Called");
        Intent setIntent = new Intent(getApplicationContext(),PunjabiActivity.class);
        startActivity(setIntent);
    }
    /**
     * Runs the network call off the main thread, since OkHttp's execute blocks. Fields are written
     * on the worker thread and read only inside the later runOnUiThread runnable.
     */
    private void makePostRequestOnNewThread() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Connect, write and read each allow up to 100 seconds, and failed connections
                    // are retried.
                    OkHttpClient okHttpClient = new OkHttpClient.Builder()
                            .retryOnConnectionFailure(true)
                            .connectTimeout(100, TimeUnit.SECONDS)
                            .writeTimeout(100, TimeUnit.SECONDS)
                            .readTimeout(100, TimeUnit.SECONDS)
                            .build();

                    // Create request for remote resource.

                    RequestBody formBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("email", auth.getCurrentUser().getEmail())
                            .addFormDataPart("ownreferralcode",RegisterActivity.getDefaults("ownreferalcode",getApplicationContext()))
                            .build();
                    // A fresh random UUID in the query string makes every request URL distinct.
                    UUID sessionID=UUID.randomUUID();
                    Request request = new Request.Builder()
                            .url("https://earnings-server.example/api/all_details?unused="+sessionID.toString())
                            .post(formBody)
                            .build();

                    // Execute the request and retrieve the response.
                    Response response = okHttpClient.newCall(request).execute();

                    // Retrieve the result.
                    String result = response.body().string();
                    // getInt, getDouble and getString throw when a key is missing or has the wrong
                    // type. The catch below then logs it and returns, so the views keep their
                    // previous text.
                    JSONObject obj=new JSONObject(result);
                    totalAccepted=obj.getInt("accepted");
                    totalRejected=obj.getInt("rejected");
                    acceptedearnings=obj.getDouble("acceptedearnings");
                    referalincome=obj.getDouble("referralearnings");
                    nextPaymentDateString=obj.getString("payment_date");
                    paid=obj.getDouble("paid");
                    tobepaidval=obj.getDouble("tobepaid");
                }
                catch(Exception e)
                {
                    Log.e("Error", "" + e.getMessage());
                    return;
                }
                // This runs only after the request succeeded; a failure shows and saves nothing.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Total files is accepted plus rejected, and total income is accepted
                        // earnings plus referral income, e.g. 12.5 + 3.0 gives 15.5.
                        int totalfiles=totalAccepted+totalRejected;
                        double totalincome=acceptedearnings+referalincome;
                        // When both counts are zero this is 0.
                        float acceptedshare=totalfiles == 0 ? 0f : (float)(totalAccepted*1.0/(totalfiles));
                        // RoundingMode.DOWN truncates instead of rounding: 2 accepted of 3 files
                        // gives 0.666…, formatted with two fraction digits as 66 hundredths, not
                        // 67. A share of exactly 1 prints with no decimals.
                        DecimalFormat df = new DecimalFormat("##.##");
                        df.setRoundingMode(RoundingMode.DOWN);
                        reject.setText(df.format(acceptedshare)+"");
                        accept.setText(totalAccepted+"");
                        totalfilestext.setText(totalfiles+"");
                        earnings.setText(acceptedearnings+"");
                        referincometext.setText(referalincome+"");
                        totalearnings.setText(totalincome+"");
                        paidinfo.setText(paid+"");
                        nextpaymentdate.setText(nextPaymentDateString+"");
                        tobepaid.setText(tobepaidval+"");
                        // The combined income and the Punjabi accepted count are kept as strings
                        // in the defaults so other screens can read them without a new request.
                        RegisterActivity.setDefaults("totalincome",totalincome+"",getApplicationContext());
                        RegisterActivity.setDefaults("punjabi_total_accepted",totalAccepted+"",getApplicationContext());

                    }
                });

            }
        }).start();
    }
    /**
     * Posts the toast to the UI thread, so this may be called from the worker thread as well as
     * from the main thread.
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
     * Goes through Float.toString so the decimal digits the float prints are what gets rounded,
     * not its binary expansion. For example, round(0.125f, 2) sees "0.125" and rounds half up to
     * 0.13.
     */
    public static float round(float d, int decimal) {
        BigDecimal bd = new BigDecimal(Float.toString(d));
        bd = bd.setScale(decimal, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }
}
