/*
 * Shows per-file prices for six languages and a notice, all read from stored defaults, under a
 * toolbar with a navigation drawer. Drawer taps open other screens. The home and earnings entries
 * go through SwitchActivity using the stored selected_language, while the other entries open fixed
 * activities. The drawer header shows the signed-in user's photo and stored name, email and phone.
 * Pressing Back opens the language home screen through SwitchActivity instead of simply leaving.
 */
package com.quamelio.audiorecorder.others;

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

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.quamelio.audiorecorder.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class pricingpolicy extends AppCompatActivity {
    TextView eng,hin,kan,tam,tel,guj,other_notify;
    FirebaseAuth mauth;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changedprcingpolicy);
        eng = findViewById(R.id.eng_price);
        hin = findViewById(R.id.hin_price);
        kan = findViewById(R.id.kan_price);
        tam = findViewById(R.id.tam_price);
        tel = findViewById(R.id.tel_price);
        guj = findViewById(R.id.guj_price);
        other_notify = findViewById(R.id.other_notify);
        // Each label wraps the stored value as text: a stored "5" shows as "Rs 5 per file".
        eng.setText("Rs "+RegisterActivity.getDefaults("english_price",getApplicationContext())+" per file");
        hin.setText("Rs "+RegisterActivity.getDefaults("hindi_price",getApplicationContext())+" per file");
        kan.setText("Rs "+RegisterActivity.getDefaults("kannada_price",getApplicationContext())+" per file ");
        tam.setText("Rs "+RegisterActivity.getDefaults("tamil_price",getApplicationContext())+" per file ");
        tel.setText("Rs "+RegisterActivity.getDefaults("telugu_price",getApplicationContext())+" per file ");
        guj.setText("Rs "+RegisterActivity.getDefaults("gujarathi_price",getApplicationContext())+" per file ");
        other_notify.setText(RegisterActivity.getDefaults("other_notify",getApplicationContext()));
        // The header setup below calls getCurrentUser on this instance, so this screen expects a
        // signed-in user when it is created.
        mauth = FirebaseAuth.getInstance();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final DrawerLayout mDrawerLayout = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, toolbar,
                R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // syncState matches the toolbar's drawer icon to the drawer's current open or closed
        // state.
        mDrawerToggle.syncState();
        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                final int id = item.getItemId();
                // The language is read on every tap, so a change saved by changeLanguage takes
                // effect without recreating this screen.
                final String language = RegisterActivity.getDefaults("selected_language", getApplicationContext());
                if (id == R.id.earningsnav) {
                    // The try catches an exception thrown while Switchearning builds or starts its
                    // intent, so the drawer still closes below.
                    try {
                        SwitchActivity.Switchearning(language, pricingpolicy.this);
                    } catch (Exception e) {
                        Log.e("English", e.getMessage());
                    }
                } else if (id == R.id.pricingpolicynav) {
                    // This starts a fresh pricingpolicy on top of the current one instead of
                    // reusing it.
                    Intent intent = new Intent(getApplicationContext(), pricingpolicy.class);
                    startActivity(intent);
                } else if (id == R.id.homenav) {
                    try {
                        SwitchActivity.Switch(language, pricingpolicy.this);
                    } catch (Exception e) {
                        Log.e("English", e.getMessage());
                    }
                } else if (id == R.id.notificationnav) {
                    Intent intent = new Intent(getApplicationContext(), NotificationSaver.class);
                    startActivity(intent);
                }else if (id == R.id.faq){
                    Intent intent = new Intent(getApplicationContext(), FaqActivity.class);
                    startActivity(intent);
                }
                else if (id == R.id.change){
                    Intent intent = new Intent(getApplicationContext(), changeLanguage.class);
                    startActivity(intent);
                }
                // The drawer closes after every tap, including ids that match no branch, and
                // returning true marks the item as handled.
                final DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);
                return true;
            }
        });
        navigationView.bringToFront();
        navigationView.bringToFront();
        // The header layout is taken at index 0, the first header view of the NavigationView.
        View headerview = navigationView.getHeaderView(0);
        final TextView navbaremail = headerview.findViewById(R.id.nameswipe);
        final TextView navbarphonenumber = headerview.findViewById(R.id.earningsswipe);
        final TextView navbarname = headerview.findViewById(R.id.una_name);
        final CircleImageView imageView = headerview.findViewById(R.id.profile_image);
        // getCurrentUser returns null when no one is signed in, so this call needs a signed-in
        // user or onCreate throws.
        Glide.with(this).load(mauth.getCurrentUser().getPhotoUrl()).into(imageView);
        navbarname.setText(RegisterActivity.getDefaults("user",getApplicationContext()));
        navbaremail.setText(RegisterActivity.getDefaults("email",getApplicationContext()));
        navbarphonenumber.setText(RegisterActivity.getDefaults("phone",getApplicationContext()));
        final String totalincome = RegisterActivity.getDefaults("totalincome",getApplicationContext());
    }
    @Override
    public void onBackPressed(){
        final String language = RegisterActivity.getDefaults("selected_language", getApplicationContext());
        try {
            SwitchActivity.Switch(language, this);
        } catch (Exception e) {
            Log.e("English", e.getMessage());
        }
    }
}
