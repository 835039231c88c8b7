/*
 * Shows a fixed server-down layout. On Back, it logs a ServerDown analytics event with the
 * signed-in user's email and display name plus the stored phone, then opens StartScreenActivity.
 */
package com.quamelio.audiorecorder.others;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.quamelio.audiorecorder.R;

public class serverdown extends AppCompatActivity {

    private FirebaseAuth mAuth;
    private FirebaseAnalytics firebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_serverdown);
    }
    @Override
    public void onBackPressed(){
        Log.d("CDA", "onBackPressed Called");
        mAuth = FirebaseAuth.getInstance();
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);
        Bundle bundle = new Bundle();
        // Both lines need a signed-in user: getCurrentUser returns null otherwise, and unlike
        // changeLanguageEvent nothing here catches the exception.
        bundle.putString("email",mAuth.getCurrentUser().getEmail());
        bundle.putString("name",mAuth.getCurrentUser().getDisplayName());
        bundle.putString("phone",RegisterActivity.getDefaults("phone",getApplicationContext()));
        firebaseAnalytics.logEvent("ServerDown",bundle);
        // super is not called, so this screen stays under the start screen rather than being
        // finished.
        Intent setIntent = new Intent(getApplicationContext(), StartScreenActivity.class);
        startActivity(setIntent);
    }
}
