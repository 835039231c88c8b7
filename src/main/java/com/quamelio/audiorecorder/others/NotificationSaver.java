/*
 * Shows the locally stored notification records as a list, inside the same drawer-navigation shell
 * the other screens use. onCreate builds the toolbar and drawer and routes menu picks. Home and
 * earnings go through SwitchActivity, which chooses by the saved language; the rest start fixed
 * activities. It then fills the drawer header from the default preferences written during
 * registration. Finally it opens DBManager, fetches a cursor and binds each row's subject and
 * description to the list rows through a SimpleCursorAdapter.
 */
package com.quamelio.audiorecorder.others;

import android.content.Intent;
import android.database.Cursor;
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
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.quamelio.audiorecorder.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class NotificationSaver extends AppCompatActivity {

    /**
     * The manager is opened in onCreate and stays open while its cursor backs the adapter.
     */
    private DBManager dbManager;
    private ListView listView;
    private SimpleCursorAdapter adapter;
    FirebaseAuth mauth;


    /**
     * Cursor column names read for each row; position i in this array fills the view id at
     * position i in to, so both arrays must keep the same length and order, and the fetched cursor
     * must contain these columns.
     */
    final String[] from = new String[] { "subject", "description" };

    final int[] to = new int[] { R.id.title, R.id.desc };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_saver);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's menu button; syncState makes the button icon
        // match whether the drawer is open or closed.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        mauth = FirebaseAuth.getInstance();


        NavigationView navigationView =  findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Handle navigation view item clicks here.
                int id = item.getItemId();
                // The language is read again on every click, so a choice made on the
                // change-language screen takes effect without recreating this activity; it is null
                // if never saved.
                final String lang = RegisterActivity.getDefaults("selected_language",getApplicationContext());

                // Home and earnings depend on the language, so SwitchActivity picks the target;
                // any exception it throws is logged and the drawer is still closed below.
                if (id == R.id.homenav ) {
                    try {
                        SwitchActivity.Switch(lang,NotificationSaver.this);
                    } catch (Exception e) {
                        Log.e("English",e.getMessage());
                    }
                }
                else if(id == R.id.earningsnav){
                    try{
                        SwitchActivity.Switchearning(lang,NotificationSaver.this);
                    } catch (Exception e) {
                        Log.e("English",e.getMessage());
                    }
                }
                else if(id == R.id.pricingpolicynav){
                    Intent intent = new Intent(getApplicationContext(),pricingpolicy.class);
                    startActivity(intent);
                } else if (id == R.id.notificationnav) {
                    // Picking the notification item starts a new instance of this same activity on
                    // top of the current one.
                    Intent intent = new Intent(getApplicationContext(),NotificationSaver.class);
                    startActivity(intent);
                }
                else if (id == R.id.faq) {
                    Intent intent = new Intent(getApplicationContext(),FaqActivity.class);
                    startActivity(intent);
                } else if (id == R.id.change) {
                    Intent intent = new Intent(getApplicationContext(),changeLanguage.class);
                    startActivity(intent);
                }


                // The drawer closes after every selection, including ids not matched above, and
                // returning true marks the item as selected.
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);



                return true;
            }
        });
        // Raising the navigation view keeps it above the other children of the drawer layout so it
        // receives the touches.
        navigationView.bringToFront();

        View header=navigationView.getHeaderView(0);
        TextView header_name = header.findViewById(R.id.nameswipe);
        TextView ear = header.findViewById(R.id.earningsswipe);
        TextView una = header.findViewById(R.id.una_name);

        CircleImageView profile_image = header.findViewById(R.id.profile_image);
        // The header photo comes from the signed-in Firebase user through Glide, so this screen
        // expects a signed-in user, since getCurrentUser returns null otherwise.
        Glide.with(this).load(mauth.getCurrentUser().getPhotoUrl()).into(profile_image);
        // The header texts read the user, email and phone keys that RegisterActivity stores after
        // a successful registration lookup.
        una.setText(RegisterActivity.getDefaults("user",getApplicationContext()));
        header_name.setText(RegisterActivity.getDefaults("email",getApplicationContext()));
        ear.setText(RegisterActivity.getDefaults("phone",getApplicationContext()));

        // Open the database.
        dbManager = new DBManager(this);
        // open must come before fetch; the cursor is handed to the adapter, which reads its rows
        // as the list needs them.
        dbManager.open();
        Cursor cursor = dbManager.fetch();

// Setup the views...
        listView = findViewById(R.id.list_view);


//      empty view
        listView.setEmptyView(findViewById(R.id.empty));
        //setting the listview

        adapter = new SimpleCursorAdapter(this, R.layout.activity_view_record, cursor, from, to, 0);
        // When the adapter has zero rows, the ListView shows the empty view set above instead of
        // the list.
        adapter.notifyDataSetChanged();

        listView.setAdapter(adapter);




    }



}
