/*
 * Shows the signed-in user's earnings summary and a navigation drawer that routes to other screens
 * by the stored language setting. onCreate warns when offline, binds the views, fills the drawer
 * header from stored defaults and the Firebase user, then calls makePostRequestOnNewThread. That
 * worker thread runs six blocking HTTP GETs in a fixed order, and each one parses its reply into a
 * field or posts text to a view. Only after all six return does one UI-thread runnable read those
 * fields, fill the summary views and save the total income. A request that fails leaves its field
 * at its last value, which is 0 on first load.
 */
package com.quamelio.audiorecorder.earnings;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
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
import com.quamelio.audiorecorder.activities.EnglishActivity;
import com.quamelio.audiorecorder.activities.GujarathiActivity;
import com.quamelio.audiorecorder.activities.HindiActivity;
import com.quamelio.audiorecorder.activities.KannadaActivity;
import com.quamelio.audiorecorder.activities.TamilActivity;
import com.quamelio.audiorecorder.activities.TeluguActivity;
import com.quamelio.audiorecorder.others.FaqActivity;
import com.quamelio.audiorecorder.others.NotificationSaver;
import com.quamelio.audiorecorder.others.RegisterActivity;
import com.quamelio.audiorecorder.others.changeLanguage;
import com.quamelio.audiorecorder.others.pricingpolicy;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.UUID;

import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;

public class designchangeearnings extends AppCompatActivity {
    /**
     * Earnings parsed as a float from the earnings request; written on the worker thread and read
     * in the UI runnable afterwards.
     */
    float acceptedearnings;
    private FirebaseAnalytics mFirebaseAnalytics;
    TextView earnings;
    TextView accept,reject,totalearnings;
    /**
     * Counts and referral income from the server, all ints; each stays 0 if its request fails
     * before it is assigned.
     */
    int totalAccepted,totalRejected,referalincome;
    FirebaseAuth auth;
    TextView referincometext,referralcodeofuser,totalfilestext,nextpaymentdate,paidinfo;
    /**
     * Set by getprice from the first two dash-separated parts of the price reply.
     */
    float uploadprice,referprice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When offline, the dialog has no buttons and is made non-cancelable, so it stays on
        // screen, but onCreate still goes on to build the page and start the requests.
        boolean connection = TamilActivity.isConnectingToInternet(getApplicationContext());
        if(connection == false) {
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
            // The referral code comes from stored defaults under "ownreferalcode"; the same key
            // builds the referral-income request URL.
            referralcodeofuser.setText(RegisterActivity.getDefaults("ownreferalcode",getApplicationContext()));
            nextpaymentdate = findViewById(R.id.nextpaymentdate);
            paidinfo = findViewById(R.id.paidinfo);
            totalfilestext = findViewById(R.id.totalfilestext);
            // auth is read later on the worker thread to get the current user's email for three of
            // the requests.
            auth = FirebaseAuth.getInstance();

        } catch (Exception e) {
            System.out.print(e);

        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawerLayout;

        drawerLayout = findViewById(R.id.drawer_layout);

        // The toggle links the toolbar's drawer icon to the drawer, and syncState sets the icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle actionBarDrawerToggle = new ActionBarDrawerToggle(this,drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);

        actionBarDrawerToggle.syncState();

        final NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                final int id = item.getItemId();
                // The language is read again on each click, so a change saved elsewhere is used on
                // the next selection.
                String strLanguage=RegisterActivity.getDefaults("selected_language",getApplicationContext());
                // The earnings item opens the earnings screen for the stored language; English,
                // any other value, or no value at all starts a new copy of this same class.
                if (id == R.id.earningsnav) {
                    if(strLanguage!=null) {
                        if (strLanguage.equals("Kannada")) {
                            Intent i = new Intent(getApplicationContext(), designchangeearningsKannada.class);
                            startActivity(i);
                        } else if (strLanguage.equals("Hindi")) {
                            Intent i = new Intent(getApplicationContext(), designchangeearningshindi.class);
                            startActivity(i);
                        } else if (strLanguage.equals("Telugu")) {
                            Intent i = new Intent(getApplicationContext(), designchangeearningstelugu.class);
                            startActivity(i);
                        } else if (strLanguage.equals("Gujarathi")) {
                            Intent i = new Intent(getApplicationContext(), designchangeearningsgujarathi.class);
                            startActivity(i);
                        } else if (strLanguage.equals("Tamil")) {
                            Intent i = new Intent(getApplicationContext(), designchangeearningstamil.class);
                            startActivity(i);
                        } else {
                            Intent i = new Intent(getApplicationContext(), designchangeearnings.class);
                            startActivity(i);
                        }
                    }
                    else{
                        Intent i = new Intent(getApplicationContext(), designchangeearnings.class);
                        startActivity(i);
                    }

                }else if(id == R.id.pricingpolicynav){
                    Intent i = new Intent(getApplicationContext(), pricingpolicy.class);
                    startActivity(i);
                }else if (id == R.id.homenav){
                    if(strLanguage!=null) {
                        if (strLanguage.equals("Kannada")) {
                            Intent i = new Intent(getApplicationContext(), KannadaActivity.class);
                            startActivity(i);
                        } else if (strLanguage.equals("Hindi")) {
                            Intent i = new Intent(getApplicationContext(), HindiActivity.class);
                            startActivity(i);
                        } else if (strLanguage.equals("Telugu")) {
                            Intent i = new Intent(getApplicationContext(), TeluguActivity.class);
                            startActivity(i);
                        } else if (strLanguage.equals("Gujarathi")) {
                            Intent i = new Intent(getApplicationContext(), GujarathiActivity.class);
                            startActivity(i);
                        } else if (strLanguage.equals("Tamil")) {
                            Intent i = new Intent(getApplicationContext(), TamilActivity.class);
                            startActivity(i);
                        } else {
                            Intent i = new Intent(getApplicationContext(), EnglishActivity.class);
                            startActivity(i);
                        }
                    }
                    else{
                        // With no stored language, home opens HindiActivity, while the earnings
                        // branch falls back to this class.
                        Intent i = new Intent(getApplicationContext(), HindiActivity.class);
                        startActivity(i);
                    }


                }
                else if (id == R.id.notificationnav){
                    Intent i = new Intent(getApplicationContext(), NotificationSaver.class);
                    startActivity(i);
                }
                else if (id == R.id.faq){
                    Intent i = new Intent(getApplicationContext(), FaqActivity.class);
                    startActivity(i);
                }
                else if (id == R.id.change) {
                    Intent i = new Intent(getApplicationContext(), changeLanguage.class);
                    startActivity(i);
                }
                // The drawer closes after every selection, even for an id that no branch matches,
                // and returning true marks the item as handled.
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);

                return true;
            }
        });
        navigationView.bringToFront();

        navigationView.bringToFront();
        // Header view 0 is the drawer header layout that holds the name, email, phone and profile
        // image views.
        View hView =  navigationView.getHeaderView(0);
        TextView nav_user = hView.findViewById(R.id.nameswipe);
        TextView nav_earnings = hView.findViewById(R.id.earningsswipe);
        TextView una_name =hView.findViewById(R.id.una_name);
        CircleImageView una_imageview = hView.findViewById(R.id.profile_image);

        // Requires a signed-in Firebase user; auth is only set in the try block above.
        Glide.with(this).load(auth.getCurrentUser().getPhotoUrl()).into(una_imageview);

        una_name.setText(RegisterActivity.getDefaults("user",getApplicationContext()));
        nav_user.setText(RegisterActivity.getDefaults("email",getApplicationContext()));
        // The view bound to earningsswipe shows the stored phone value, not an earnings figure.
        nav_earnings.setText(RegisterActivity.getDefaults("phone",getApplicationContext()));


        earnings = findViewById(R.id.earnings);
        accept = findViewById(R.id.acceptance);
        reject = findViewById(R.id.rejected);
        totalearnings = findViewById(R.id.totalearnings);
        referincometext = findViewById(R.id.referalicome);

        // Android forbids network calls on the main thread, so all the requests run on a separate
        // thread.
        makePostRequestOnNewThread();


    }
    @Override
    public void onBackPressed() {
        Log.d("CDA", "onBackPressed Called");
        // Back opens EnglishActivity as a new activity instead of finishing this one.
        Intent intent = new Intent(getApplicationContext(), EnglishActivity.class);
        startActivity(intent);
    }
    private void makePostRequestOnNewThread() {
        // The six fetches run one after another on a single thread, so a slow reply delays every
        // later request and the screen update.
        new Thread(new Runnable(){
            @Override
            public void run() {
                getEarnings();
                getTotalaccepted();
                getrejectedFiles();

                getReferalIncome();
                getprice();
                getpaidinfo();
                // View updates must run on the UI thread, so the results collected above are
                // applied in one posted runnable.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        earnings.setText(acceptedearnings+"");
                        int totalfiles = totalAccepted+totalRejected;
                        // The accepted share of all files. For example,
                        // 2 accepted and 1 rejected gives 0.6666; with no files it is 0.
                        float acceptedratio = totalfiles == 0 ? 0f : (float) (totalAccepted*1.0/(totalAccepted+totalRejected));
                        // The pattern has no required integer digit and rounds down, so 2/3
                        // (0.6666667) shows as .66 rather than 0.67.
                        DecimalFormat df = new DecimalFormat("##.##");
                        df.setRoundingMode(RoundingMode.DOWN);
                        Log.d("design","accepted"+totalAccepted+"");
                        Log.d("design","rejected"+totalRejected+"");
                        Log.d("design","ratio"+df.format(acceptedratio)+"");
                        Log.d("design","total"+totalfiles+"");
                        // The ratio, not a rejected count, goes into the view bound to
                        // R.id.rejected; the accepted count goes into the acceptance view.
                        reject.setText(""+df.format(acceptedratio));
                        accept.setText(""+totalAccepted);
                        totalfilestext.setText(""+totalfiles);
                        referincometext.setText(""+referalincome);
                        // Float plus int; for example 120.5 earnings and 30 referral income give
                        // 150.5.
                        float incometotal = acceptedearnings+referalincome;
                        totalearnings.setText(""+incometotal);
                        // The total is saved as a string under "totalincome" so other screens can
                        // read it from stored defaults.
                        RegisterActivity.setDefaults("totalincome",""+incometotal,getApplicationContext());
                    }
                });
            }
        }).start();
    }

    /**
     * The reply is one dash-separated string. For "0.5-2-X", uploadprice is 0.5, referprice is 2.0
     * and X is shown as the next payment date.
     */
    private void getprice() {
        try {
            HttpClient client = new DefaultHttpClient();
            // the random parameter keeps the response from being served from a cache
            String URL = "https://api.example/english/api/priceinfo?unused="+ UUID.randomUUID().toString();
            HttpGet get = new HttpGet(URL);
            String responseBody = "";
            try {
                responseBody = client.execute(get, new BasicResponseHandler());

                // With fewer than three parts, or a part that is not a number, the inner catch
                // logs the error; fields parsed before that point keep their new values.
                String[] price = responseBody.split("-");
                uploadprice = Float.valueOf(price[0]);
                referprice = Float.valueOf(price[1]);
                // This method runs on the worker thread, so the view update is posted to the UI
                // thread.
                runOnUiThread(() -> nextpaymentdate.setText(price[2]));

            } catch (Exception e) {
                Log.e("Error",""+e.toString());
                return;
            }

        } catch (Exception e) {
            // Only the HttpClient and HttpGet construction are left for this outer catch; the
            // inner catch handles failures from execute and parsing.
            Log.e("Error",""+e.getMessage().toString());
            return;
        }
    }
    private void getpaidinfo() {
        try {
            HttpClient client = new DefaultHttpClient();
            // The path ends with the current Firebase user's email, so a signed-in user is
            // required here.
            String URL = "https://api.example/english/api/paidfromsplit/"+auth.getCurrentUser().getEmail();
            HttpGet get = new HttpGet(URL);
            String responseBody = "";
            try {
                responseBody = client.execute(get, new BasicResponseHandler());
                final String paid = responseBody;
                // The reply body is shown exactly as received, with no parsing.
                runOnUiThread(() -> paidinfo.setText(paid));

            } catch (Exception e) {
                Log.e("Error",""+e.toString());
                return;
            }

        } catch (Exception e) {
            Log.e("Error",""+e.getMessage().toString());
            return;
        }
    }
    /**
     * Referral income is looked up by the user's own stored referral code and must come back as a
     * whole number.
     */
    private void getReferalIncome() {
        showToast("Please wait, connecting to server.");
        try {

            String param1 = "*********************Test First Name///////";
            String encodedParam1 = URLEncoder.encode(param1, "UTF-8");

            HttpClient client = new DefaultHttpClient();
            String URL = "https://api.example/english/api/refernew/"+RegisterActivity.getDefaults("ownreferalcode",getApplicationContext());
            HttpGet get = new HttpGet(URL);
            String responseBody = "";
            try {
                responseBody = client.execute(get, new BasicResponseHandler());
                // A reply such as "12.5" makes parseInt throw, which is caught, and referalincome
                // keeps its previous value.
                referalincome =Integer.parseInt(responseBody);

            } catch (Exception e) {
                Log.e("Error",""+e.toString());
                return;
            }

        } catch (UnsupportedEncodingException e) {
            Log.e("Error",""+e.getMessage().toString());
        } catch (Exception e) {
            Log.e("Error",""+e.getMessage().toString());
            return;
        }
    }
    /**
     * Callable from the worker thread because it posts the toast to the UI thread; four fetchers
     * each call it, so the same message can be queued up to four times.
     */
    public void showToast(final String strMessage) {

        runOnUiThread(new Runnable() {
            public void run() {
                Toast.makeText(getApplicationContext(), strMessage, Toast.LENGTH_SHORT).show();
                return;
            }
        });
    }
    /**
     * Gets the accepted-file count for the signed-in user's email and also saves it as a string
     * under "count".
     */
    public void getTotalaccepted() {
        showToast("Please wait, connecting to server.");
        try {

            String param1 = "*********************Test First Name///////";
            String encodedParam1 = URLEncoder.encode(param1, "UTF-8");

            HttpClient client = new DefaultHttpClient();
            String URL = "https://api.example/english/api/acceptedbasedonemail/"+auth.getCurrentUser().getEmail();
            HttpGet get = new HttpGet(URL);
            String responseBody = "";
            try {
                responseBody = client.execute(get, new BasicResponseHandler());
                totalAccepted =Integer.parseInt(responseBody);
                // Saved only after a successful parse, so a failed request leaves the stored
                // "count" value as it was.
                RegisterActivity.setDefaults("count",""+totalAccepted,getApplicationContext());

            } catch (Exception e) {
                Log.e("Error",""+e.toString());
                return;
            }

        } catch (UnsupportedEncodingException e) {
            Log.e("Error",""+e.getMessage().toString());
        } catch (Exception e) {
            Log.e("Error",""+e.getMessage().toString());
            return;
        }
    }
    /**
     * Earnings are looked up by the "uuid" value from stored defaults, not by the Firebase user.
     */
    public void getEarnings() {
        showToast("Please wait, connecting to server.");
        try {

            String param1 = "*********************Test First Name///////";
            String encodedParam1 = URLEncoder.encode(param1, "UTF-8");

            HttpClient client = new DefaultHttpClient();

            String uuid = RegisterActivity.getDefaults("uuid", getApplicationContext());
            FirebaseAuth.getInstance();
            String URL = "https://api.example/english/api/newearnings/"+uuid;
            HttpGet get = new HttpGet(URL);
            String responseBody = "";
            try {
                responseBody = client.execute(get, new BasicResponseHandler());
                // The reply must be a float string such as "120.5"; any other text throws, is
                // logged, and leaves acceptedearnings unchanged.
                acceptedearnings =Float.parseFloat(responseBody);

            } catch (Exception e) {
                Log.e("Error",""+e.toString());
                return;
            }

        } catch (UnsupportedEncodingException e) {
            Log.e("Error",""+e.getMessage().toString());
        } catch (Exception e) {
            Log.e("Error",""+e.getMessage().toString());
            return;
        }
    }

    /**
     * Gets the rejected-file count for the signed-in user's email; a failure leaves totalRejected
     * at its last value, so it adds 0 to the total files on first load.
     */
    public void getrejectedFiles() {
        showToast("Please wait, connecting to server.");
        try {

            HttpClient client = new DefaultHttpClient();
            String URL = "https://api.example/english/api/rejectbasedonemail/"+auth.getCurrentUser().getEmail();

            HttpGet get = new HttpGet(URL);
            String responseBody = "";
            try {
                responseBody = client.execute(get, new BasicResponseHandler());
                totalRejected =Integer.parseInt(responseBody);
            } catch (Exception e) {
                Log.e("Error",""+e.toString());
                return;
            }

        } catch (Exception e) {
            Log.e("Error",""+e.getMessage().toString());
            return;
        }
    }

    /**
     * Rounds half up to the given number of decimal places, working from the float's shortest
     * decimal string rather than its exact binary value, so round(2.675f, 2) gives 2.68.
     */
    public static float round(float f, int places) {
        BigDecimal bigDecimal = new BigDecimal(Float.toString(f));
        bigDecimal = bigDecimal.setScale(places, BigDecimal.ROUND_HALF_UP);
        // The result is converted back to float, so it can still print with extra digits when the
        // rounded decimal has no exact float form.
        return bigDecimal.floatValue();
    }

}
