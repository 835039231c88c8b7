/*
 * Presents a fixed list of payment questions, each paired with its answer, reusing the general FAQ
 * layout with the heading replaced. The two parallel string arrays are handed to CustomList, and
 * the list view renders that adapter. The rest of onCreate sets up the same toolbar, drawer and
 * header as the other screens. Drawer picks for home and earnings go through SwitchActivity
 * according to the saved language, and the other items start fixed activities. The header shows
 * the name, email, phone and photo stored during registration and sign-in.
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
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.firebase.auth.FirebaseAuth;
import com.quamelio.audiorecorder.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class PaymentQuestions extends AppCompatActivity {

    /**
     * Question texts; entry i is shown with sub_title entry i, so both arrays must keep the same
     * length and order, and adding a question without its answer shifts every answer after it onto
     * the wrong row. Leading spaces and numbering are part of the displayed text.
     */
    String title[] ={   " 1)  I have only been paid 1Rs, and my ‘To Be Paid’ shows Zero, Where is my balance amount?",
            " 2)   My earnings are Rs 25. Why am I not getting paid?",
            "    3)   My ‘To Be Paid’ is Rs 25. Why am i not getting it?",
            "4)   My KYC is not complete, can I get my payment in other wallets like Google Pay, Mobikwik, etc",
            "5)  I’m not getting my referral earnings?",
            "      6)  I referred a person but I’m not getting any referral earnings, why?",
            "     7)  Why is my referral earnings are stuck at Rs 50?",
            "      8) Why are my earnings not increasing even after recording more than 30 files?",
            "      9) Why is the cost per accepted files decreased?",
            "      10) I need to change my mobile number. How do I do it?"

    };

    /**
     * Answers matched to title by index; the embedded line breaks split an answer into separate
     * lines when displayed.
     */
    String sub_title[] = {
            "All New users with earnings above Rs 25 will be paid Rs 1 for KYC check and then the complete payment will be processed in Paytm. Thank you for your trust in us!      \n",
            "First, check if your Paytm account is linked to KYC.\nEnsure that the registered number contains a paytm wallet.\nEnsure that your ‘To Be Paid’ is Rs 25 before 10 AM.\nPlease check your Paytm wallet, registered email before you send us an email.",
            "Your ‘To Be Paid’ has to be Rs 25 before 10 AM every morning to get paid.",
            "As much as we’d like to pay you for the work you have done we are sorry to inform you that ‘Paytm’ is the only medium through which you can get paid.",
            "Your referral earnings will be added with the ‘To be Paid’ and sent to you while processing the payments.\n",
            "First, ensure that the person whom you have referred has entered your referral ID at the time of registration.\nYour referral (the person to whom you have referred to) should have recorded at least 10 accepted sentences for the referral earnings to show up.",
            "Please note that the maximum referral earnings you can get from one person is Rs 50 i.e from every referral you can earn Rs 50.\n.",
            "Note that you get paid only for the accepted sentences. Hence your earnings increase only if your accepted sentences count increases.\n",
            "Please note that the pricing policy is subject to change without prior notice, hence please keep checking the pricing policy.\n",
            "Please note that the phone number once registered cannot be changed\n"

    };
    /**
     * Firebase auth handle, used here only to load the signed-in user's photo into the drawer
     * header.
     */
    FirebaseAuth mauth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The shared FAQ layout is reused; its title view is overwritten just below, so the same
        // layout serves both FAQ screens.
        setContentView(R.layout.activity_faq);

        mauth = FirebaseAuth.getInstance();
        TextView t = findViewById(R.id.title);

        t .setText("Payment Questions");

        // CustomList takes the activity as context plus both arrays; it is attached before the
        // drawer is set up, and nothing later in onCreate depends on that order.
        CustomList mCustomADapter = new CustomList(PaymentQuestions.this,title,sub_title);
        ListView listView = findViewById(R.id.faqlv);
        listView.setAdapter(mCustomADapter);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView =  findViewById(R.id.nav_view);

        navigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Handle navigation view item clicks here.
                int id = item.getItemId();
                // The language is read on each click rather than once, so a newly chosen language
                // applies at once; it is null if never stored.
                final String lang = RegisterActivity.getDefaults("selected_language",getApplicationContext());

                // Home and earnings targets depend on the language, so SwitchActivity chooses
                // them; an exception from it is only logged, and the drawer still closes
                // afterwards.
                if (id == R.id.homenav ) {
                    try {
                        SwitchActivity.Switch(lang,PaymentQuestions.this);
                    } catch (Exception e) {
                        Log.e("English",e.getMessage());
                    }
                }
                else if(id == R.id.earningsnav){
                    try{
                        SwitchActivity.Switchearning(lang,PaymentQuestions.this);
                    } catch (Exception e) {
                        Log.e("English",e.getMessage());
                    }
                }
                else if(id == R.id.pricingpolicynav){
                    Intent intent = new Intent(getApplicationContext(),pricingpolicy.class);
                    startActivity(intent);
                } else if (id == R.id.notificationnav) {
                    // The notification item opens the NotificationSaver list of stored records.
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


                // Closing the drawer after every selection, including unmatched ids, and returning
                // true marks the item as selected.
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                drawer.closeDrawer(GravityCompat.START);



                return true;
            }
        });
        // Raising the navigation view keeps it above the list content so its items receive
        // touches.
        navigationView.bringToFront();
        navigationView.bringToFront();

        View header=navigationView.getHeaderView(0);
        TextView header_name = header.findViewById(R.id.nameswipe);
        TextView ear = header.findViewById(R.id.earningsswipe);
        TextView una = header.findViewById(R.id.una_name);

        CircleImageView profile_image = header.findViewById(R.id.profile_image);
        // The header photo comes from the signed-in Firebase user via Glide, so the screen expects
        // a signed-in user, because getCurrentUser returns null otherwise.
        Glide.with(this).load(mauth.getCurrentUser().getPhotoUrl()).into(profile_image);
        // Name, email and phone come from the default preferences that RegisterActivity fills when
        // the server reports the account as registered.
        una.setText(RegisterActivity.getDefaults("user",getApplicationContext()));
        header_name.setText(RegisterActivity.getDefaults("email",getApplicationContext()));
        ear.setText(RegisterActivity.getDefaults("phone",getApplicationContext()));
        final String tot= RegisterActivity.getDefaults("totalincome",getApplicationContext());


    }
}
