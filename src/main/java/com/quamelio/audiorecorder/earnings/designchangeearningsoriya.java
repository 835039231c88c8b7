/*
 * An earnings screen for one recording language. onCreate counts local recording folders that are
 * ready for upload and starts the upload service when there are any. It also builds the navigation
 * drawer, then asks the server for earnings totals on a background thread. The reply is parsed
 * into fields, which a UI-thread runnable then copies into the views and saved defaults. The
 * language, URL, upload service and back target come from four protected methods, so overriding
 * them retargets the screen. The request must start only after the views and auth are assigned,
 * because both the worker and the UI runnable read them.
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
import com.quamelio.audiorecorder.activities.OriyaActivity;
import com.quamelio.audiorecorder.others.FaqActivity;
import com.quamelio.audiorecorder.others.NotificationSaver;
import com.quamelio.audiorecorder.others.RegisterActivity;
import com.quamelio.audiorecorder.others.SwitchActivity;
import com.quamelio.audiorecorder.others.changeLanguage;
import com.quamelio.audiorecorder.others.pricingpolicy;
import com.quamelio.audiorecorder.services.UploadServiceOriya;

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

public class designchangeearningsoriya extends AppCompatActivity {
TextView earningstitle;
    /**
     * Counts and amounts are written by the worker thread from the JSON reply and read afterwards
     * by the runnable it posts to the UI thread.
     */
    int totalAccepted,totalRejected;
    double acceptedearnings,paid;
    String nextPaymentDateString;
    double tobepaidval;
    double referalincome;
TextView totalfilestext,referincometext;
    TextView local_files_count;
    TextView earnings,accept,reject;
    /**
     * View references found in onCreate; the UI runnable dereferences them, so they must be
     * assigned before the request is started.
     */
    TextView referralcodeofuser,nextpaymentdate,paidinfo,tobepaid,totalearnings;
    FirebaseAuth auth;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The language whose earnings this screen shows; the folder, title and stored keys follow
     * from it.
     */
    protected String language() {
        return "Oriya";
    }

    /**
     * The earnings details URL, up to the random value appended to it.
     */
    protected String detailsUrl() {
        return "https://oriya.recorder.example/api/all_details?unused=";
    }

    /**
     * Service class started from onCreate when at least one local folder qualifies for upload.
     */
    protected Class<?> uploadService() {
        return UploadServiceOriya.class;
    }

    /**
     * Activity opened by the back button in place of the default back behaviour.
     */
    protected Class<?> homeActivity() {
        return OriyaActivity.class;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog only informs; the rest of onCreate still runs and the server request is still
        // attempted.
        if (!KannadaActivity.isConnectingToInternet (getApplicationContext()) ) {
            try {
                AlertDialog alertDialog = new AlertDialog.Builder(this).create();
                alertDialog.setTitle("Info");
                alertDialog.setMessage("Internet not available, Cross check your internet connectivity and try again");
                alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
                alertDialog.show();
                // Set after show so the dialog cannot be dismissed by the back key or by tapping
                // outside it.
                alertDialog.setCanceledOnTouchOutside(false);
                alertDialog.setCancelable(false);
            } catch (Exception e) {
                System.out.println("Show Dialog: " + e.getMessage());
            }
        }
        try {
            setContentView(R.layout.activity_designchangeearnings);
            tobepaid=findViewById(R.id.tobepaidinfo);
            referralcodeofuser=findViewById(R.id.referralcodeofuser);
            referralcodeofuser.setText(RegisterActivity.getDefaults("ownreferalcode",getApplicationContext()));
            nextpaymentdate=findViewById(R.id.nextpaymentdate);
            paidinfo=findViewById(R.id.paidinfo);
            try {
                earningstitle=findViewById(R.id.eartitle);
                earningstitle.setText("Earnings (" + language() + ")");
                local_files_count=findViewById(R.id.local_files_count);
                // An empty list leaves the upload service unstarted; any exception while counting
                // is swallowed so the rest of the layout setup continues.
                final ArrayList<HashMap<String, String>> myList = getFolderList();
                int size= myList.size();
                local_files_count.setText(size+"");
                if(size==0)
                {

                }
                else {
                    startService(new Intent(getApplicationContext(), uploadService()));

                }

            }
            catch (Exception e){
            }
            totalfilestext=findViewById(R.id.totalfilestext);


            // Auth is assigned inside the try, but the drawer header below and the worker thread
            // both call getCurrentUser on it.
            auth= FirebaseAuth.getInstance();
        }
        catch (Exception e)
        {
            System.out.print(e);
        }
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView =findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();
                // The saved language is read again on each tap, and SwitchActivity uses it to
                // choose the destination for the earnings and home items.
                String language_check=RegisterActivity.getDefaults("selected_language",getApplicationContext());
                if (id == R.id.earningsnav) {
                    try
                    {
                        SwitchActivity.Switchearning(language_check,designchangeearningsoriya.this);

                    }
                    catch(Exception e)
                    {
                        Log.e("English", e.getMessage());
                    }

                } else if (id == R.id.pricingpolicynav) {
                    Intent i = new Intent(getApplicationContext(), pricingpolicy.class);
                    startActivity(i);
                } else if (id == R.id.homenav) {
                    try
                    {
                        SwitchActivity.Switch(language_check,designchangeearningsoriya.this);
                    }
                    catch (Exception e)
                    {
                        Log.e("English", e.getMessage());
                    }
                }
                else if(id==R.id.notificationnav) {
                    Intent i1 = new Intent(getApplicationContext(), NotificationSaver.class);
                    startActivity(i1);
                }
                else if(id==R.id.faq)
                {
                    Intent fa=new Intent(getApplicationContext(), FaqActivity.class);
                    startActivity(fa);
                }
                else if (id==R.id.change)
                {
                    Intent intent=new Intent(getApplicationContext(), changeLanguage.class);
                    startActivity(intent);
                }
                // Every branch, including ids not matched above, closes the drawer and returns
                // true so the item is treated as handled.
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
        });
        navigationView.bringToFront();
        navigationView.bringToFront();

        // Index 0 is the first header of the drawer, which holds the profile picture and user
        // labels.
        View hView =  navigationView.getHeaderView(0);
        TextView nameswipe = hView.findViewById(R.id.nameswipe);
        TextView earningswipe = hView.findViewById(R.id.earningsswipe);
        TextView una_name=hView.findViewById(R.id.una_name);
        CircleImageView civ=hView.findViewById(R.id.profile_image);
        // The picture is loaded only when the signed-in account has a photo URL; otherwise the
        // image view keeps its layout default.
        if (auth.getCurrentUser().getPhotoUrl() != null)
        {
            Glide.with(this)
                    .load(auth.getCurrentUser().getPhotoUrl().toString())
                    .into(civ);
        }
        // Header labels come from saved defaults; the earnings label slot is filled with the
        // stored phone value.
        una_name.setText(RegisterActivity.getDefaults("user",getApplicationContext()));
        nameswipe.setText(RegisterActivity.getDefaults("email",getApplicationContext()));
        earningswipe.setText(RegisterActivity.getDefaults("phone",getApplicationContext()));

        earnings=findViewById(R.id.earnings);
        accept=findViewById(R.id.acceptance);
        reject=findViewById(R.id.rejected);
        totalearnings=findViewById(R.id.totalearnings);
        referincometext=findViewById(R.id.referalicome);
        // Called last so every view field the UI runnable touches is already assigned.
        makePostRequestOnNewThread();
    }



    // Recording folders holding exactly three files and smaller than 1 MB
    public ArrayList<HashMap<String, String>> getFolderList() {
        ArrayList<HashMap<String, String>> fileList = new ArrayList<>();
        // getFolderPath creates the folder if missing; the null check below still guards a listing
        // that fails.
        File f = new File(getFolderPath());
        File[] files = f.listFiles();
        if (files != null)
            for (File file : files) {
                if (file.isDirectory()) {
                    // Size counts files at every depth, while the three-entry test below counts
                    // only direct entries, subfolders included.
                    long flsize=folderSize(file);
                    File[] csvfiles = file.listFiles();

                    // Integer division to whole KB first, then to MB: 1048575 bytes gives 1023 KB
                    // and 0.999 MB, which passes, while 1048576 gives exactly 1.0 and is excluded.
                    double mb = flsize / 1024L / 1024.0;
                    if (csvfiles.length==3 && mb<1)
                    {
                        HashMap<String, String> item = new HashMap<>();
                        item.put("name", "Name: " + file.getName());
                        item.put("path", "Path: " + file.getParent());
                        fileList.add(item);
                    }

                }

            }
        return fileList;
    }
    /**
     * Adds up the lengths of all regular files, recursing into each subdirectory.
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
    public  String getFolderPath(){
        String path = Environment.getExternalStorageDirectory().getPath();
        // For this class the folder is WavAudioRecorderOriya directly under external storage, the
        // same place the recordings are counted from.
        File file = new File(path,"WavAudioRecorder" + language());
        if (!file.exists())
            file.mkdirs();
        return file.getAbsolutePath();
    }

    @Override
    public void onBackPressed() {
        // super is not called, so this activity is not finished here; the home activity is started
        // on top.
        Log.d("CDA", "onBackPressed Called");
        Intent fa=new Intent(getApplicationContext(), homeActivity());
        startActivity(fa);
    }
    private void makePostRequestOnNewThread(){
        // The HTTP call blocks, so it runs on a new thread; view updates are posted back with
        // runOnUiThread.
        new Thread(new Runnable() {
            public void run() {


                    try {
                        OkHttpClient.Builder b = new OkHttpClient.Builder();
                        // Connect, write and read each allow up to 100 seconds, and a new client
                        // is built for every call.
                        b.retryOnConnectionFailure(true);
                        b.connectTimeout(100, TimeUnit.SECONDS);
                        b.writeTimeout(100, TimeUnit.SECONDS);
                        b.readTimeout(100, TimeUnit.SECONDS);
                        OkHttpClient client = b.build();
                        // The server identifies the user by a form-encoded multipart body carrying
                        // the account email and the saved own referral code.
                        MultipartBody.Builder bodyBuilder1 =new MultipartBody.Builder()
                                .setType(MultipartBody.FORM);

                        bodyBuilder1.addFormDataPart("email",auth.getCurrentUser().getEmail());
                        bodyBuilder1.addFormDataPart("ownreferralcode",RegisterActivity.getDefaults("ownreferalcode",getApplicationContext()));
                        String url = detailsUrl();

                        // random query value so the response is never served from a cache
                        String uuidd= UUID.randomUUID().toString();
                        url=url+uuidd;
                        RequestBody audiobody=  bodyBuilder1.build();
                        Request.Builder requestBuilder = new Request.Builder()
                                .url(url)
                                .post(audiobody);
                        Request request = requestBuilder.build();
                        // Any failure here, including a body that is not JSON or a missing key,
                        // lands in the catch and skips the UI update entirely.
                        Response response = client.newCall(request).execute();
                        String jsonData = response.body().string();
                        JSONObject Jobject = new JSONObject(jsonData);
                        // All seven keys must be present; getInt, getDouble and getString throw on
                        // a missing key, so the fields are only partly filled when the error is
                        // caught.
                        totalAccepted=Jobject.getInt("accepted");
                        totalRejected=Jobject.getInt("rejected");
                        acceptedearnings=Jobject.getDouble("acceptedearnings");
                        referalincome=Jobject.getDouble("referralearnings");
                        nextPaymentDateString=Jobject.getString("payment_date");
                        paid=Jobject.getDouble("paid");
                        tobepaidval=Jobject.getDouble("tobepaid");
                    }
                    catch (Exception e)
                    {
                        Log.e("Error", "" + e.getMessage());
                        return;
                    }

                // This runs only after the request succeeded; a failure shows and saves nothing.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // With 7 accepted and 2 rejected the total is 9 files; with 50.5 accepted
                        // earnings and 10.0 referral income the total earnings are 60.5.
                        int totalApiFiles= (totalAccepted+totalRejected);
                        double tEarnings=acceptedearnings+referalincome;
                        double u;
                        // With no accepted or rejected files this is 0. For 7 accepted of 9 it
                        // gives 0.7777…, which the "##.##" pattern with DOWN rounding shows as
                        // ".77", because the pattern sets no minimum integer digit.
                        u=totalApiFiles == 0 ? 0 : (1.0*totalAccepted)/totalApiFiles;
                        float j=(float)u;
                        DecimalFormat df= new DecimalFormat("##.##");
                        df.setRoundingMode(RoundingMode.DOWN);
                        // The rejected label receives the formatted acceptance ratio, and the
                        // acceptance label receives the raw accepted count.
                        reject.setText(df.format(j)+"");
                        accept.setText(totalAccepted+"");
                        totalfilestext.setText(totalApiFiles+"");
                        // Doubles concatenated with an empty string use Double.toString, so 60.0
                        // shows as "60.0" with no currency formatting.
                        earnings.setText(acceptedearnings+"");
                        referincometext.setText(referalincome+"");
                        totalearnings.setText(tEarnings+"");
                        paidinfo.setText(paid+"");
                        nextpaymentdate.setText(nextPaymentDateString+"");
                        tobepaid.setText(tobepaidval+"");
                        // These values are stored only after a successful request.
                        RegisterActivity.setDefaults("totalincome",tEarnings+"",getApplicationContext());
                        RegisterActivity.setDefaults(language().toLowerCase() + "_total_accepted",totalAccepted+"",getApplicationContext());
                    }
                });
            }
        }).start();
    }
    /**
     * Posts the toast to the UI thread so it can be called from the worker thread as well.
     */
    public void showToast(final String strMessage) {
        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_SHORT).show();
            }
        });
    }
    /**
     * Rounding goes through Float.toString so it works on the printed decimal digits:
     * round(2.345f, 2) reads "2.345" and rounds half up to 2.35.
     */
    public static float round(float f, int scale){
        BigDecimal bd = new BigDecimal(Float.toString(f));
        bd = bd.setScale(scale, BigDecimal.ROUND_HALF_UP);
        return bd.floatValue();
    }
}
