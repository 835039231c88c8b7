/*
 * Entry screen that decides whether the signed-in account is already registered. onCreate uses the
 * stored phone preference as the marker. When the phone is present, moveToNextActivity goes
 * straight to the activity for the saved language. When it is absent, the screen shows the paged
 * registration form and runs CheckUserRegistered in the background. That task uploads the
 * messaging token and asks the remote user-info service about the account's email. On a match it
 * stores the profile in default preferences and moves on; any failure leads to the serverdown
 * screen. The static getDefaults/setDefaults helpers are the key-value store the other screens
 * read.
 */
package com.quamelio.audiorecorder.others;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.Button;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.iid.FirebaseInstanceId;
import com.tbuonomo.viewpagerdotsindicator.DotsIndicator;
import com.quamelio.audiorecorder.R;
import com.quamelio.audiorecorder.activities.BengaliActivity;
import com.quamelio.audiorecorder.activities.EnglishActivity;
import com.quamelio.audiorecorder.activities.GujarathiActivity;
import com.quamelio.audiorecorder.activities.HindiActivity;
import com.quamelio.audiorecorder.activities.KannadaActivity;
import com.quamelio.audiorecorder.activities.MalayalamActivity;
import com.quamelio.audiorecorder.activities.MaratiActivity;
import com.quamelio.audiorecorder.activities.NepaliActivity;
import com.quamelio.audiorecorder.activities.OriyaActivity;
import com.quamelio.audiorecorder.activities.PunjabiActivity;
import com.quamelio.audiorecorder.activities.TamilActivity;
import com.quamelio.audiorecorder.activities.TeluguActivity;
import com.quamelio.audiorecorder.activities.UrduActivity;
import com.quamelio.audiorecorder.adapters.FormAdapter;
import com.quamelio.audiorecorder.fragments.ViewPagerFragment;
import com.quamelio.audiorecorder.models.MessageEvent;
import com.quamelio.audiorecorder.utils.CustomViewPager;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RegisterActivity extends AppCompatActivity {

    private static final String TAG = "RegisterActivity";
    /**
     * Preference key names; other screens spell the same keys as literals, so the two must stay
     * identical.
     */
    public static final String USER = "user";
    public static final String SELECTED_LANGUAGE = "selected_language";
    /**
     * Static fields shared across the whole process; USER_NAME is filled from the server reply
     * during the registration check.
     */
    public static String phoneNumber = "";
    public static String USER_NAME = "";
    public static String USER_SEX="";
    public static String USER_NATIVE_STATE="";
    public static String USER_NATIVE_DISTRICT="";
    public static String USER_NATIVE_CITY="";
    public static String USER_PHONE_MAKE="";
    public static String USER_PHONE_MODEL="";


    private FirebaseAuth mAuth;
    private FormAdapter mFormAdapter;
    private DotsIndicator mDotsIndicator;
    private CustomViewPager mCustomViewPager;
    private Button mNextButton;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAuth = FirebaseAuth.getInstance();

        // Within this class the phone key is written only after the server returns a profile, so
        // null means the account has not been matched yet.
        if (RegisterActivity.getDefaults("phone",getApplicationContext())==null){
            // The background check and the form start together; if the server answers that the
            // account is not registered, the user simply stays on the form.
            new RegisterActivity.CheckUserRegistered(this).execute();
            setContents();
        }
        else
        {
            moveToNextActivity();
        }


    }

    private void setContents() {
        setContentView(R.layout.activity_register);


        initViews();

        mAuth = FirebaseAuth.getInstance();

        mFormAdapter = new FormAdapter(getSupportFragmentManager());

        // Pages are advanced from the Next button handler below; the pager is set disabled before
        // its adapter is attached.
        mCustomViewPager.setEnabled(false);
        mCustomViewPager.setAdapter(mFormAdapter);

        mDotsIndicator.setViewPager(mCustomViewPager);

        mNextButton.setOnClickListener(v -> {

            Fragment fragment;
            int currentPosition = mCustomViewPager.getCurrentItem();
            new MessageEvent().setPosition(currentPosition);

            // The adapter is asked for the fragment at the current position, which is cast to
            // ViewPagerFragment, so every page FormAdapter supplies must be of that type or the
            // cast throws.
            fragment = (Fragment) mCustomViewPager.getAdapter().
                    instantiateItem(mCustomViewPager, mCustomViewPager.getCurrentItem());

            // The page's onItemClicked result decides whether to advance; for example, true on
            // page 2 moves to page 3, while false keeps the user on page 2.
            if (((ViewPagerFragment) fragment).onItemClicked(currentPosition)) {
                mCustomViewPager.setCurrentItem(mCustomViewPager.getCurrentItem() + 1);
            }

            // Position 5 is the sixth page, and reaching it relabels the button; the label is set
            // only after the move, so it changes as soon as that page appears.
            if(mCustomViewPager.getCurrentItem()==5){

                mNextButton.setText("DONE");
            }
        });

    }



    private void initViews() {
        mDotsIndicator = findViewById(R.id.dots_indicator);
        mCustomViewPager =  findViewById(R.id.register_viewpager);
        mNextButton =  findViewById(R.id.next);
    }

    /**
     * commit writes synchronously, so the value is on disk before the method returns.
     */
    public static void setDefaultsSet(String key,Set<String> value,Context c) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putStringSet(key, value);
        editor.commit();
    }

    public static Set<String> getDefaultsSet(String key,Context c) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(c);
        // Returns null when the key was never stored.
        return preferences.getStringSet(key, null);
    }


    public static void setDefaults(String key, String value, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Returns null for an absent key; onCreate relies on that null to treat the account as
     * unregistered.
     */
    public static String getDefaults(String key, Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        return preferences.getString(key, null);
    }

    /**
     * Declared as an inner class so it can use the activity's mAuth, getApplicationContext and
     * moveToNextActivity. Its progress dialog is shown before the work starts and dismissed on the
     * UI thread when it ends, whatever the outcome.
     */
    class CheckUserRegistered extends AsyncTask<Void, Void, Void> {
        private ProgressDialog dialog;

        public CheckUserRegistered(Activity beginActivity) {
            dialog = new ProgressDialog(beginActivity);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Validating user please wait");
            dialog.show();
        }

        @Override
        protected void onPostExecute(Void data) {
            // Dismissing only while showing avoids acting on a dialog that is already closed.
            if (dialog.isShowing()) {
                dialog.dismiss(); // dismiss dialog
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The token upload has its own try so that its failure never stops the
                // registration lookup.
                sendTokenTodb();
            }
            catch (Exception ex){
                // token upload failures are ignored
            }

            mAuth = FirebaseAuth.getInstance();
            try {
                // Each of the connect, write and read phases may wait up to 100 seconds, which is
                // how long the progress dialog can stay up per phase.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(100, TimeUnit.SECONDS)
                        .writeTimeout(100, TimeUnit.SECONDS)
                        .readTimeout(100, TimeUnit.SECONDS)
                        .build();
                Log.d("register", "checking if user registered in hindi");
                Log.d("Activity", "Email :" + mAuth.getCurrentUser().getEmail());

                //hindi server
                String USER_API = "https://hindi.recorder-api.example/api/userinfo/";
                // The account email forms the path, and a random UUID is added as a query value,
                // so no two requests use the same URL.
                USER_API = USER_API + mAuth.getCurrentUser().getEmail() + "?unused=" + UUID.randomUUID().toString();
                Request request = new Request.Builder()
                        .url(USER_API)
                        .build();
                Response response = client.newCall(request).execute();
                String res = response.body().string();
                // Only the exact reply "notregistered" leaves the user on the form; any other
                // reply is parsed as a profile.
                if (res.equals("notregistered")) {
                    Log.d("register", "user not registered in hindi");

                } else {

                    Log.d("register", "user registered in hindi");
                    // The reply is split on hyphens into name, uuid, phone, email, own referral
                    // code and an optional referrer. For example, N-U-P-E-C gives five parts, so
                    // the referrer becomes "no refer used", while a sixth part is stored as the
                    // referrer. Fewer than five parts throws, which ends in the serverdown path
                    // below.
                    String s[] = res.split("-");
                    USER_NAME = s[0];
                    RegisterActivity.setDefaults("user", s[0], getApplicationContext());
                    RegisterActivity.setDefaults("uuid", s[1], getApplicationContext());
                    RegisterActivity.setDefaults("phone", s[2], getApplicationContext());
                    RegisterActivity.setDefaults("email", s[3], getApplicationContext());
                    RegisterActivity.setDefaults("ownreferalcode", s[4], getApplicationContext());
                    if(s.length==6){
                        RegisterActivity.setDefaults("referedby", s[5], getApplicationContext());
                    } else {
                        RegisterActivity.setDefaults("referedby","no refer used", getApplicationContext());
                    }


                    // With the profile stored, the phone marker is set, so later launches skip the
                    // form entirely.
                    moveToNextActivity();
                }
            } catch (Exception e) {
                // Analytics reporting sits in its own try so that a failure while reporting still
                // reaches the redirect below.
                try {
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(RegisterActivity.this);
                    FirebaseAuth mauth = FirebaseAuth.getInstance();
                    Bundle params = new Bundle();
                    params.putString("Exception", e.toString().substring(0, 18));
                    params.putString("email", mauth.getCurrentUser().getEmail());
                    mFirebaseAnalytics.logEvent("ExceptionTech", params);
                }
                catch (Exception ex) {
                    Log.d("StartScreen", "" + ex);
                }
                // Any failure in the lookup, from network timeouts to an unexpected reply shape,
                // sends the user to the serverdown screen.
                Intent intent = new Intent(getApplicationContext(), serverdown.class);
                startActivity(intent);
                Log.e("Error", e.toString());
            }

            return null;

        }

    }

    private void moveToNextActivity() {
        Intent intent ;
        // Matching is exact and case-sensitive; any stored value not listed here falls to the
        // default branch and opens UrduActivity.
        switch (RegisterActivity.getDefaults("selected_language",getApplicationContext())) {
            case "Kannada":
                intent = new Intent(getApplicationContext(), KannadaActivity.class);
                break;
            case "Hindi":
                intent = new Intent(getApplicationContext(), HindiActivity.class);
                break;
            case "Telugu":
                intent = new Intent(getApplicationContext(), TeluguActivity.class);
                break;
            case "Gujarathi":
                intent = new Intent(getApplicationContext(), GujarathiActivity.class);
                break;
            case "Tamil":
                intent = new Intent(getApplicationContext(), TamilActivity.class);
                break;
            case "English":
                intent = new Intent(getApplicationContext(), EnglishActivity.class);
                break;
            case "Bengali":
                intent = new Intent(getApplicationContext(), BengaliActivity.class);
                break;
            case "Malayalam":
                intent = new Intent(getApplicationContext(), MalayalamActivity.class);
                break;
            case "Marati":
                intent = new Intent(getApplicationContext(), MaratiActivity.class);
                break;
            case "Urdu":
                intent = new Intent(getApplicationContext(), UrduActivity.class);
                break;
            case "Punjabi":
                intent = new Intent(getApplicationContext(), PunjabiActivity.class);
                break;
            case "Nepali":
                intent = new Intent(getApplicationContext(), NepaliActivity.class);
                break;
            case "Oriya":
                intent = new Intent(getApplicationContext(), OriyaActivity.class);
                break;
            default:
                intent = new Intent(getApplicationContext(), UrduActivity.class);
        }

        startActivity(intent);
    }

    private void sendTokenTodb() {
        FirebaseDatabase firebaseDatabase = FirebaseDatabase.getInstance();
        DatabaseReference myRef = firebaseDatabase.getReference("users");
        String email = FirebaseAuth.getInstance().getCurrentUser().getEmail().replace(".","");
        String token = FirebaseInstanceId.getInstance().getToken();
        Map<String,Object> userdata = new HashMap<>();
        userdata.put("token",token);
        myRef.child(email).setValue(token);
    }


}
