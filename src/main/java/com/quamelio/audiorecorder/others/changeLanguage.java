/*
 * Lets the user pick a language from radio buttons, saves it, and opens that language's home
 * screen. onCreate logs an analytics event and wires the submit button. On submit, the checked
 * button's text is saved under selected_language through RegisterActivity.setDefaults, and
 * moveToNextActivity then reads that saved value back to choose the activity. Unlike
 * SwitchActivity, its switch has a default case, so every saved value leads to some screen.
 */
package com.quamelio.audiorecorder.others;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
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

public class changeLanguage extends AppCompatActivity{

    /**
     * Found in onCreate and read on each submit click, so it must be set before the listener can
     * run.
     */
    private RadioGroup mLanguageRadioGroup;
    private RadioButton mLanguageRadioButton;
    private FirebaseAuth mAuth;
    private FirebaseAnalytics firebaseAnalytics;
    private FirebaseAuth firebaseAuth;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);
        // It runs inside onCreate, so the event is logged again each time the activity is created,
        // for example after a rotation.
        changeLanguageEvent();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        Button mSubmitBtn = findViewById(R.id.btn_submit);
        mLanguageRadioGroup = findViewById(R.id.languageRadioGroup);
        mSubmitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCheckedRadioButtonId returns -1 when no button in the group is checked, and
                // that case falls through to the toast in the else branch.
                int selectedId = mLanguageRadioGroup.getCheckedRadioButtonId();
                if (selectedId != -1) {
                    mLanguageRadioButton = findViewById(selectedId);
                    // The button's visible text becomes the stored value, so layout labels must
                    // match the switch labels exactly: a button reading "Tamil" stores "Tamil",
                    // which opens TamilActivity.
                    String path = mLanguageRadioButton.getText().toString();
                    String message = "Selected Language is: "+path;
                    // The value is saved before moveToNextActivity runs, because that method reads
                    // it back from storage rather than taking it as a parameter.
                    RegisterActivity.setDefaults("selected_language",path,getApplicationContext());
                    Toast.makeText(changeLanguage.this, message, Toast.LENGTH_SHORT).show();
                    moveToNextActivity();

                } else {
                    // If no option is selected, display a toast message
                    Toast.makeText(changeLanguage.this, "Select a language to proceed!", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
    /**
     * Uses the stored selected_language instead of the radio button, so its result depends on the
     * save done just before it.
     */
    private void moveToNextActivity(){
        Intent intent = null;
        String language = RegisterActivity.getDefaults("selected_language", getApplicationContext());
        // The labels match SwitchActivity exactly, and the default case sends any unmatched name
        // to UrduActivity, for example "Odia" or a name in different case.
        switch (language) {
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
            case "Punjabi":
                intent = new Intent(getApplicationContext(), PunjabiActivity.class);
                break;
            case "Urdu":
                intent = new Intent(getApplicationContext(), UrduActivity.class);
                break;
            case "Nepali" :
                intent = new Intent(getApplicationContext(), NepaliActivity.class);
                break;
            case "Oriya":
                intent = new Intent(getApplicationContext(), OriyaActivity.class);
                break;
            default:
                intent = new Intent(getApplicationContext(), UrduActivity.class);
                break;
        }
        // No finish() call follows, so this screen stays on the back stack beneath the home screen
        // it opens.
        startActivity(intent);
    }

    /**
     * Logs ChangeLanguageEvent with the signed-in user's email. FirebaseAuth.getCurrentUser
     * returns null when no one is signed in, and the resulting exception, like any other here, is
     * caught and logged at debug level, so the language screen still opens.
     */
    public void changeLanguageEvent() {
        try {
            firebaseAnalytics = FirebaseAnalytics.getInstance(this);
            firebaseAuth = FirebaseAuth.getInstance();
            Bundle bundle = new Bundle();
            bundle.putString("email", firebaseAuth.getCurrentUser().getEmail());
            firebaseAnalytics.logEvent("ChangeLanguageEvent", bundle);
        }catch (Exception e){
            Log.d("Change Language",""+e);
        }
    }

}
