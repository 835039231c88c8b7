/*
 * Shows a language picker: on submit it reads the checked radio button, stores its label under
 * "selected_language" through RegisterActivity.setDefaults, confirms with a toast, then opens
 * RegisterActivity. If no button is checked, it only shows a prompt and stays on this screen.
 */
package com.quamelio.audiorecorder.others;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.quamelio.audiorecorder.R;

public class SelectLanguageActivity extends AppCompatActivity {
    private FirebaseAuth mAuth;
    private RadioGroup mLanguageRadioGroup;
    /**
     * Reassigned on each successful submit to the button checked at that moment.
     */
    private RadioButton mLanguageRadioButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_language);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        final Button btnSubmit = findViewById(R.id.btn_submit);
        mLanguageRadioGroup=findViewById(R.id.languageRadioGroup);

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int selectedId = mLanguageRadioGroup.getCheckedRadioButtonId();
                String selectedLanguage = "";
                String selectedLanguageToast = "";

                // getCheckedRadioButtonId returns -1 when nothing in the group is checked, which
                // blocks proceeding.
                if(selectedId==-1){
                    Toast.makeText(SelectLanguageActivity.this,
                            "Select a language to proceed!", Toast.LENGTH_SHORT).show();
                }
                else{
                    mLanguageRadioButton=findViewById(selectedId);
                    // The saved value is the button's visible text, so editing a label in the
                    // layout changes what gets stored.
                    selectedLanguage = mLanguageRadioButton.getText().toString();
                    selectedLanguageToast = "Selected Language is: " + selectedLanguage;
                    RegisterActivity.setDefaults("selected_language",selectedLanguage, getApplicationContext());


                    Toast.makeText(SelectLanguageActivity.this,
                            selectedLanguageToast, Toast.LENGTH_SHORT).show();

                    // This activity is not finished, so pressing back from the register screen
                    // returns here.
                    Intent registerIntent = new Intent(SelectLanguageActivity.this, RegisterActivity.class);
                    startActivity(registerIntent);
                }
            }
        });
    }
}
