/*
 * Collects one registration answer per page (age, gender, education, district, referral code or
 * phone number), chosen by the integer passed in the arguments under the key "position", and
 * stores each accepted answer through RegisterActivity.setDefaults under a fixed key. onCreateView
 * picks the label, hint language, input type and visible widget for that page, and the host calls
 * onItemClicked with a page number to validate and save the current input. On the phone page a
 * valid number triggers MobileCheck, which asks a server whether the number is registered, posts
 * the stored answers if not, and then opens a language-specific activity. The stored keys are the
 * shared state: later pages and the background task read back what earlier pages wrote, so the
 * pages must be completed in order before the phone page.
 */
package com.quamelio.audiorecorder.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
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
import com.quamelio.audiorecorder.others.RegisterActivity;
import com.quamelio.audiorecorder.others.serverdown;
import com.quamelio.audiorecorder.utils.GPSTracker;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * {@link Fragment} fragment to show contents related the view pager.
 */
public class ViewPagerFragment extends Fragment {
    /**
     * Used both as the argument key for the page index and as the log tag.
     */
    private static final String TAG = "position";
    private EditText mEnterValuesEditText;
    private RadioGroup mGenderRadioGroup;
    private RadioButton mGenderRadioButton;
    /**
     * Page index read from the arguments; 0 age, 1 gender, 2 education, 3 district, 4 referral
     * code, 5 phone. It must lie in 0..5 because it indexes the six-element label and hint arrays
     * directly.
     */
    private int position;
    private TextView mLabelTextView;
    AutoCompleteTextView actv;

    private FirebaseAuth mAuth;

    /**
     * Result of the last district search in onItemClicked; it keeps its value between calls, but
     * each search overwrites it.
     */
    private boolean found;

    private GPSTracker gpsTracker;
    private String userPhoneNumber;
    /**
     * Filled in by onItemClicked and kept on the instance; the persistent copy is the one saved
     * under the matching key.
     */
    public String userAge;
    public String userGender;
    public String userDistrict;
    public String education;
    /**
     * Static, so every instance shares it; it is set from the signed-in user's display name just
     * before MobileCheck runs and is written to the "user" key.
     */
    public static String USER_NAME = "";


    /**
     * Starts every answer as an empty string so the isEmpty checks in onItemClicked never meet a
     * null field.
     */
    public ViewPagerFragment() {
        userPhoneNumber = "";
        userAge = "";
        userGender = "";
        userDistrict = "";
        education = "";
        found = false;
    }
    /**
     * Serves both as the suggestion source for the district field and as the list an entered
     * district must match exactly, case included, before it is accepted; for example "pune" is
     * rejected while "PUNE" passes. Some names occur twice, which does not affect the exact-match
     * search.
     */
    String[] districts = {"NICOBARS", "NORTH AND MIDDLE ANDAMAN", "SOUTH ANDAMANS", "ANANTAPUR", "CHITTOOR", "EAST GODAVARI", "GUNTUR", "KRISHNA", "KURNOOL", "PRAKASAM", "SPSR NELLORE", "SRIKAKULAM", "VISAKHAPATANAM", "VIZIANAGARAM", "WEST GODAVARI", "Y.S.R.", "ANJAW", "CHANGLANG", "DIBANG VALLEY", "EAST KAMENG", "EAST SIANG", "Kra Daadi", "KURUNG KUMEY", "LOHIT", "LONGDING", "LOWER DIBANG VALLEY", "LOWER SUBANSIRI", "NAMSAI", "PAPUM PARE", "SIANG", "TAWANG", "TIRAP", "UPPER SIANG", "UPPER SUBANSIRI", "WEST KAMENG", "WEST SIANG", "BAKSA", "BARPETA", "BONGAIGAON", "CACHAR", "CHIRANG", "DARRANG", "DHEMAJI", "DHUBRI", "DIBRUGARH", "DIMA HASAO", "GOALPARA", "GOLAGHAT", "HAILAKANDI", "JORHAT", "KAMRUP", "KAMRUP METRO", "KARBI ANGLONG", "KARIMGANJ", "KOKRAJHAR", "LAKHIMPUR", "MARIGAON", "NAGAON", "NALBARI", "SIVASAGAR", "SONITPUR", "TINSUKIA", "UDALGURI", "ARARIA", "ARWAL", "AURANGABAD", "BANKA", "BEGUSARAI", "BHAGALPUR", "BHOJPUR", "BUXAR", "DARBHANGA", "GAYA", "GOPALGANJ", "JAMUI", "JEHANABAD", "KAIMUR (BHABUA)", "KATIHAR", "KHAGARIA", "KISHANGANJ", "LAKHISARAI", "MADHEPURA", "MADHUBANI", "MUNGER", "MUZAFFARPUR", "NALANDA", "NAWADA", "PASHCHIM CHAMPARAN", "PATNA", "PURBI CHAMPARAN", "PURNIA", "ROHTAS", "SAHARSA", "SAMASTIPUR", "SARAN", "SHEIKHPURA", "SHEOHAR", "SITAMARHI", "SIWAN", "SUPAUL", "VAISHALI", "CHANDIGARH", "BALOD", "BALODA BAZAR", "BALRAMPUR", "BASTAR", "BEMETARA", "BIJAPUR", "BILASPUR", "DANTEWADA", "DHAMTARI", "DURG", "GARIYABAND", "JANJGIR-CHAMPA", "JASHPUR", "KABIRDHAM", "KANKER", "KONDAGAON", "KORBA", "KOREA", "MAHASAMUND", "MUNGELI", "NARAYANPUR", "RAIGARH", "RAIPUR", "RAJNANDGAON", "SUKMA", "SURAJPUR", "SURGUJA", "DADRA AND NAGAR HAVELI", "DAMAN", "DIU", "CENTRAL", "EAST", "NEW DELHI", "NORTH", "NORTH EAST", "NORTH WEST", "SHAHDARA", "SOUTH", "South East", "SOUTH WEST", "WEST", "NORTH GOA", "SOUTH GOA", "AHMADABAD", "AMRELI", "ANAND", "ARVALLI", "BANAS KANTHA", "BHARUCH", "BHAVNAGAR", "BOTAD", "CHHOTAUDEPUR", "DANG", "DEVBHUMI DWARKA", "DOHAD", "GANDHINAGAR", "GIR SOMNATH", "JAMNAGAR", "JUNAGADH", "KACHCHH", "KHEDA", "MAHESANA", "Mahisagar", "MORBI", "NARMADA", "NAVSARI", "PANCH MAHALS", "PATAN", "PORBANDAR", "RAJKOT", "SABAR KANTHA", "SURAT", "SURENDRANAGAR", "TAPI", "VADODARA", "VALSAD", "AMBALA", "BHIWANI", "CHARKI DADRI", "FARIDABAD", "FATEHABAD", "GURUGRAM", "HISAR", "JHAJJAR", "JIND", "KAITHAL", "KARNAL", "KURUKSHETRA", "MAHENDRAGARH", "MEWAT", "PALWAL", "PANCHKULA", "PANIPAT", "REWARI", "ROHTAK", "SIRSA", "SONIPAT", "YAMUNANAGAR", "BILASPUR", "CHAMBA", "HAMIRPUR", "KANGRA", "KINNAUR", "KULLU", "LAHUL AND SPITI", "MANDI", "SHIMLA", "SIRMAUR", "SOLAN", "UNA", "ANANTNAG", "BADGAM", "BANDIPORA", "BARAMULLA", "DODA", "GANDERBAL", "JAMMU", "KARGIL", "KATHUA", "KISHTWAR", "KULGAM", "KUPWARA", "LEH LADAKH", "POONCH", "PULWAMA", "RAJAURI", "RAMBAN", "REASI", "SAMBA", "SHOPIAN", "SRINAGAR", "UDHAMPUR", "BOKARO", "CHATRA", "DEOGHAR", "DHANBAD", "DUMKA", "EAST SINGHBUM", "GARHWA", "GIRIDIH", "GODDA", "GUMLA", "HAZARIBAGH", "JAMTARA", "KHUNTI", "KODERMA", "LATEHAR", "LOHARDAGA", "PAKUR", "PALAMU", "RAMGARH", "RANCHI", "SAHEBGANJ", "SARAIKELA KHARSAWAN", "SIMDEGA", "WEST SINGHBHUM", "BAGALKOT", "BALLARI", "BELAGAVI", "BENGALURU RURAL", "BANGALORE RURAL", "BANGALORE URBAN", "BENGALURU URBAN", "BIDAR", "CHAMARAJANAGAR", "CHIKBALLAPUR", "CHIKKAMAGALURU", "CHITRADURGA", "DAKSHIN KANNAD", "DAVANGERE", "DHARWAD", "GADAG", "HASSAN", "HAVERI", "KALABURAGI", "KODAGU", "KOLAR", "KOPPAL", "MANDYA", "MYSURU", "RAICHUR", "RAMANAGARA", "SHIVAMOGGA", "TUMAKURU", "UDUPI", "UTTAR KANNAD", "VIJAYAPURA", "YADGIR", "ALAPPUZHA", "ERNAKULAM", "IDUKKI", "KANNUR", "KASARAGOD", "KOLLAM", "KOTTAYAM", "KOZHIKODE", "MALAPPURAM", "PALAKKAD", "PATHANAMTHITTA", "THIRUVANANTHAPURAM", "THRISSUR", "WAYANAD", "LAKSHADWEEP DISTRICT", "AGAR MALWA", "ALIRAJPUR", "ANUPPUR", "ASHOKNAGAR", "BALAGHAT", "BARWANI", "BETUL", "BHIND", "BHOPAL", "BURHANPUR", "CHHATARPUR", "CHHINDWARA", "DAMOH", "DATIA", "DEWAS", "DHAR", "DINDORI", "EAST NIMAR", "GUNA", "GWALIOR", "HARDA", "HOSHANGABAD", "INDORE", "JABALPUR", "JHABUA", "KATNI", "KHARGONE", "MANDLA", "MANDSAUR", "MORENA", "NARSINGHPUR", "NEEMUCH", "PANNA", "RAISEN", "RAJGARH", "RATLAM", "REWA", "SAGAR", "SATNA", "SEHORE", "SEONI", "SHAHDOL", "SHAJAPUR", "SHEOPUR", "SHIVPURI", "SIDHI", "SINGRAULI", "TIKAMGARH", "UJJAIN", "UMARIA", "VIDISHA", "AHMEDNAGAR", "AKOLA", "AMRAVATI", "AURANGABAD", "BEED", "BHANDARA", "BULDHANA", "CHANDRAPUR", "DHULE", "GADCHIROLI", "GONDIA", "HINGOLI", "JALGAON", "JALNA", "KOLHAPUR", "LATUR", "MUMBAI", "MUMBAI SUBURBAN", "NAGPUR", "NANDED", "NANDURBAR", "NASHIK", "OSMANABAD", "PALGHAR", "PARBHANI", "PUNE", "RAIGAD", "RATNAGIRI", "SANGLI", "SATARA", "SINDHUDURG", "SOLAPUR", "THANE", "WARDHA", "WASHIM", "YAVATMAL", "BISHNUPUR", "CHANDEL", "CHURACHANDPUR", "IMPHAL EAST", "IMPHAL WEST", "SENAPATI", "TAMENGLONG", "THOUBAL", "UKHRUL", "EAST GARO HILLS", "EAST JAINTIA HILLS", "EAST KHASI HILLS", "NORTH GARO HILLS", "RI BHOI", "SOUTH GARO HILLS", "SOUTH WEST GARO HILLS", "SOUTH WEST KHASI HILLS", "WEST GARO HILLS", "WEST JAINTIA HILLS", "WEST KHASI HILLS", "AIZAWL", "CHAMPHAI", "KOLASIB", "LAWNGTLAI", "LUNGLEI", "MAMIT", "SAIHA", "SERCHHIP", "DIMAPUR", "KIPHIRE", "KOHIMA", "LONGLENG", "MOKOKCHUNG", "MON", "PEREN", "PHEK", "TUENSANG", "WOKHA", "ZUNHEBOTO", "ANUGUL", "BALANGIR", "BALESHWAR", "BARGARH", "BHADRAK", "BOUDH", "CUTTACK", "DEOGARH", "DHENKANAL", "GAJAPATI", "GANJAM", "JAGATSINGHAPUR", "JAJAPUR", "JHARSUGUDA", "KALAHANDI", "KANDHAMAL", "KENDRAPARA", "KENDUJHAR", "KHORDHA", "KORAPUT", "MALKANGIRI", "MAYURBHANJ", "NABARANGPUR", "NAYAGARH", "NUAPADA", "PURI", "RAYAGADA", "SAMBALPUR", "SONEPUR", "SUNDARGARH", "KARAIKAL", "MAHE", "PONDICHERRY", "YANAM", "AMRITSAR", "BARNALA", "BATHINDA", "FARIDKOT", "FATEHGARH SAHIB", "FAZILKA", "FIROZEPUR", "GURDASPUR", "HOSHIARPUR", "JALANDHAR", "KAPURTHALA", "LUDHIANA", "MANSA", "MOGA", "NAWANSHAHR", "PATHANKOT", "PATIALA", "RUPNAGAR", "SANGRUR", "S.A.S Nagar", "SRI MUKTSAR SAHIB", "Tarn Taran", "AJMER", "ALWAR", "BANSWARA", "BARAN", "BARMER", "BHARATPUR", "BHILWARA", "BIKANER", "BUNDI", "CHITTORGARH", "CHURU", "DAUSA", "DHOLPUR", "DUNGARPUR", "GANGANAGAR", "HANUMANGARH", "JAIPUR", "JAISALMER", "JALORE", "JHALAWAR", "JHUNJHUNU", "JODHPUR", "KARAULI", "KOTA", "NAGAUR", "PALI", "PRATAPGARH", "RAJSAMAND", "SAWAI MADHOPUR", "SIKAR", "SIROHI", "TONK", "UDAIPUR", "EAST DISTRICT", "NORTH DISTRICT", "SOUTH DISTRICT", "WEST DISTRICT", "Ariyalur", "CHENNAI", "COIMBATORE", "CUDDALORE", "DHARMAPURI", "DINDIGUL", "ERODE", "KANCHIPURAM", "KANNIYAKUMARI", "KARUR", "KRISHNAGIRI", "MADURAI", "NAGAPATTINAM", "NAMAKKAL", "PERAMBALUR", "PUDUKKOTTAI", "RAMANATHAPURAM", "SALEM", "SIVAGANGA", "THANJAVUR", "THENI", "THE NILGIRIS", "THIRUVALLUR", "THIRUVARUR", "TIRUCHIRAPPALLI", "TIRUNELVELI", "TIRUPPUR", "TIRUVANNAMALAI", "TUTICORIN", "VELLORE", "VILLUPURAM", "VIRUDHUNAGAR", "ADILABAD", "BHADRADRI", "HYDERABAD", "Jagitial", "JANGOAN", "JAYASHANKAR", "JOGULAMBA", "KAMAREDDY", "KARIMNAGAR", "KHAMMAM", "KOMARAM BHEEM ASIFABAD", "MAHABUBABAD", "MAHBUBNAGAR", "MANCHERIAL", "MEDAK", "MEDCHAL", "NAGARKURNOOL", "NALGONDA", "Nirmal", "NIZAMABAD", "PEDDAPALLI", "RAJANNA", "RANGAREDDI", "SANGAREDDY", "SIDDIPET", "SURYAPET", "VIKARABAD", "WANAPARTHY", "WARANGAL", "WARANGAL URBAN", "YADADRI", "Dhalai", "Gomati", "Khowai", "North Tripura", "Sepahijala", "South Tripura", "Unakoti", "West Tripura", "ALMORA", "BAGESHWAR", "CHAMOLI", "CHAMPAWAT", "DEHRADUN", "HARIDWAR", "NAINITAL", "PAURI GARHWAL", "PITHORAGARH", "RUDRA PRAYAG", "TEHRI GARHWAL", "UDAM SINGH NAGAR", "UTTAR KASHI", "AGRA", "ALIGARH", "ALLAHABAD", "AMBEDKAR NAGAR", "Amethi", "AMROHA", "AURAIYA", "AZAMGARH", "BAGHPAT", "BAHRAICH", "BALLIA", "BALRAMPUR", "BANDA", "BARABANKI", "BAREILLY", "BASTI", "BHADOHI", "BIJNOR", "BUDAUN", "BULANDSHAHR", "CHANDAULI", "CHITRAKOOT", "DEORIA", "ETAH", "ETAWAH", "FAIZABAD", "FARRUKHABAD", "FATEHPUR", "FIROZABAD", "GAUTAM BUDDHA NAGAR", "GHAZIABAD", "GHAZIPUR", "GONDA", "GORAKHPUR", "HAMIRPUR", "HAPUR", "HARDOI", "HATHRAS", "JALAUN", "JAUNPUR", "JHANSI", "KANNAUJ", "KANPUR DEHAT", "KANPUR NAGAR", "Kasganj", "KAUSHAMBI", "KHERI", "KUSHI NAGAR", "LALITPUR", "LUCKNOW", "MAHARAJGANJ", "MAHOBA", "MAINPURI", "MATHURA", "MAU", "MEERUT", "MIRZAPUR", "MORADABAD", "MUZAFFARNAGAR", "PILIBHIT", "PRATAPGARH", "RAE BARELI", "RAMPUR", "SAHARANPUR", "SAMBHAL", "SANT KABEER NAGAR", "SHAHJAHANPUR", "SHAMLI", "SHRAVASTI", "SIDDHARTH NAGAR", "SITAPUR", "SONBHADRA", "SULTANPUR", "UNNAO", "VARANASI", "24 PARAGANAS NORTH", "24 PARAGANAS SOUTH", "Alipurduar", "BANKURA", "BARDHAMAN", "BIRBHUM", "COOCHBEHAR", "DARJEELING", "DINAJPUR DAKSHIN", "DINAJPUR UTTAR", "HOOGHLY", "HOWRAH", "JALPAIGURI", "KOLKATA", "MALDAH", "MEDINIPUR EAST", "MEDINIPUR WEST", "MURSHIDABAD", "NADIA", "PURULIA"};

    /**
     * Page labels indexed by position, so the order here has to match the case order in
     * onItemClicked.
     */
    private String inputLabels[] = {"How old are you?", "Are You : ", "Your highest degree of Qualification", "Enter Your district : ", "Enter your friends referral Code\n(If any)", "Enter Phone number linked to your PAYTM"};
    /**
     * Each hint array follows the same order as inputLabels; index 1 is empty because the gender
     * page shows radio buttons instead of a text field.
     */
    private String kannadaHints[] = {"Age / ವಯಸು ", "" , "Education / ಎಜುಕೇಶನ್", "District / ಜಿಲ್ಲೆ", "Referral Code / ರೆಫರಲ್ ಕೋಡ್", "Phone Number / ಫೋನ್ ನಂಬರ್"};
    private String hindiHints[] = {"Age / आयु", "", "Education / एजुकेशन", "District / जिला", "Referral Code / रेफेरल कोड", "Phone Number / \u095e\u094b\u0928 \u0928\u0902\u092c\u0930"};
    private String teluguHints[] = {"Age / ఏజ్", "", "Education / ఎడ్యుకేషన్", "District / జిల్లా", "Referral Code / రెఫరల్  కోడ్", "Phone Number / ఫోన్ నెంబర్ "};
    private String gujarathiHints[] = {"Age / અંગે", "", "Education / એડયુકેશન", "District / જિલ્લા", "Referral Code / રેફેરલ કોડે", "Phone Number / ફોને નંબર "};
    private String tamilHints[] = {"Age / ஏஜ்", "", "Education / எடுகேஷன்", "District / மாவட்டம்", "Referral Code / ரெபரல் காடே", "Phone Number / போன் நம்பர் "};
    private String englishHints[] = {"Age", "", "Education", "District", "Referral Code", "Phone Number"};



    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.register_form_layout, container, false);
        position = this.getArguments().getInt(TAG);
        mLabelTextView = rootView.findViewById(R.id.labelTextView);
        mEnterValuesEditText = rootView.findViewById(R.id.entervaluesEditText);
        mGenderRadioGroup = rootView.findViewById(R.id.genderRadioGroup);
        mLabelTextView.setText(inputLabels[position]);

        //AutoCompleteTextview Entries
        actv = rootView.findViewById(R.id.autoCompleteTextView);
        // The district suggestions are attached on every page, but the field is only made visible
        // on page 3.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this.getContext(), android.R.layout.select_dialog_item, districts);
        actv.setAdapter(adapter);


        // Two-step language choice: the stored language name is first mapped to an index, and the
        // second switch picks the hint array. Any name not listed, such as English or Nepali,
        // leaves s at -1 and falls to the English hints. A null stored language would make the
        // string switch throw NullPointerException.
        int s = -1;
        switch (RegisterActivity.getDefaults("selected_language", getContext())) {
            case "Kannada":
                s = 0;
                break;
            case "Hindi":
                s = 1;
                break;
            case "Telugu":
                s = 2;
                break;
            case "Gujarathi":
                s = 3;
                break;
            case "Tamil":
                s = 4;
                break;
        }
            switch (s) {
                case 0:
                    mEnterValuesEditText.setHint(kannadaHints[position]);
                    actv.setHint(kannadaHints[position]);
                    break;
                case 1:
                    mEnterValuesEditText.setHint(hindiHints[position]);
                    actv.setHint(hindiHints[position]);
                    break;
                case 2:
                    mEnterValuesEditText.setHint(teluguHints[position]);
                    actv.setHint(teluguHints[position]);
                    break;
                case 3:
                    mEnterValuesEditText.setHint(gujarathiHints[position]);
                    actv.setHint(gujarathiHints[position]);
                    break;
                case 4:
                    mEnterValuesEditText.setHint(tamilHints[position]);
                    actv.setHint(tamilHints[position]);
                    break;
                default:
                    mEnterValuesEditText.setHint(englishHints[position]);
                    actv.setHint(englishHints[position]);
                    break;

            }


        // Age and phone pages get the phone keyboard; all other pages use plain text input.
        if (position == 0 || position == 5) {
            mEnterValuesEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        } else {
            mEnterValuesEditText.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        // Only the gender page swaps the text field for the radio group.
        if(position == 1) {

            mGenderRadioGroup.setVisibility(View.VISIBLE);
            mEnterValuesEditText.setVisibility(View.GONE);
        } else {
            mGenderRadioGroup.setVisibility(View.GONE);
            mEnterValuesEditText.setVisibility(View.VISIBLE);
        }

        // Runs after the visibility block above, so on page 3 it hides the text field that block
        // had just made visible and shows the district field instead.
        if(position == 3) {
            mEnterValuesEditText.setVisibility(View.GONE);
            actv.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    /**
     * Validates and stores the answer for the given page and returns true only when it was
     * accepted, letting the caller decide whether to move on. The page number is passed in rather
     * than read from position, so it must refer to the page this instance shows, since each case
     * reads this instance's own widgets. On page 5 it returns false in every branch, because
     * moving on is left to MobileCheck.
     */
    public boolean onItemClicked(int pageNumber) {

        boolean isNextClicked = false;
        int selectedId;
        switch (pageNumber) {
            case 0:
                // Only emptiness is checked; any non-empty text is stored as the age.
                userAge = mEnterValuesEditText.getText().toString();
                Log.d(TAG, "Age" + userAge);
                if (userAge.isEmpty()) {
                    showErrorToast("Enter an age!");
                } else {
                    isNextClicked = true;
                    RegisterActivity.setDefaults("age",userAge,getContext());
                }
                break;
            case 1:
                // The checked id is looked up before the -1 check; when nothing is checked the
                // lookup result is not used, because the else branch is the only one that reads
                // mGenderRadioButton.
                selectedId = mGenderRadioGroup.getCheckedRadioButtonId();
                mGenderRadioButton = (RadioButton) getView().findViewById(selectedId);

                if (mGenderRadioGroup.getCheckedRadioButtonId() == -1) {
                    showErrorToast("Select your Gender!");
                } else {
                    // The button's visible text is what gets stored, so the stored value follows
                    // the button captions in the layout.
                    userGender = mGenderRadioButton.getText().toString();
                    RegisterActivity.setDefaults("sex",userGender,getContext());
                    Log.d(TAG, "Gender" + userGender);
                    isNextClicked = true;
                }
                break;
            case 2:
                education = mEnterValuesEditText.getText().toString();
                Log.d(TAG, "Education " + education);
                if(education.isEmpty()) {
                    showErrorToast("Enter Your Higher Degree!");
                } else {
                    RegisterActivity.setDefaults("education", education,getContext());
                    isNextClicked = true;
                }
                break;
            case 3:

                userDistrict = actv.getText().toString();
                if(userDistrict.isEmpty()) {
                    showErrorToast("Enter Your Native District!");
                } else {
                    // Linear exact search. found is set false on each mismatch and true on the
                    // first match, where the loop stops, so after the loop it reflects only
                    // whether a match was seen. For example "PUNE" sets found false for every
                    // earlier entry, then true on reaching "PUNE".
                    for (int i = 0; i < districts.length; i++) {

                        Log.d(TAG,"District inside for loop");

                        if (districts[i].equals(userDistrict))  {
                            Log.d(TAG, "District is found" + userDistrict + " " + districts[i]);
                            found = true;
                            break;
                        }
                        else {

                            Log.d(TAG,"District not found" + userDistrict.length() + " " + districts[i].length());
                            found = false;
                        }
                    }

                    if (found) {
                        RegisterActivity.setDefaults("district",userDistrict,getContext());
                        Log.d(TAG, "District " + userDistrict );
                        isNextClicked = true;
                    } else {
                        Log.d(TAG, "District " + userDistrict + found);
                        showErrorToast("Choose your district from the list only");
                    }
                }
                break;
            case 4:
                // The referral code is optional: an empty value is stored and the page is still
                // accepted.
                String referedby = mEnterValuesEditText.getText().toString();
                RegisterActivity.setDefaults("referedby",referedby,getContext());
                Log.d(TAG,"referedby " + referedby);
                isNextClicked = true;
                break;
            case 5:
                userPhoneNumber = mEnterValuesEditText.getText().toString();
                // The number is stored before it is checked, so the "phone" key holds whatever was
                // typed even when the checks below reject it.
                RegisterActivity.setDefaults("phone",userPhoneNumber,getContext());
                Log.d(TAG, "Phone" + userPhoneNumber);
                if (userPhoneNumber.isEmpty()) {
                    showErrorToast("Enter your Phone Number !!!");

                } else if(userPhoneNumber.length() != 10) {
                    mEnterValuesEditText.setError("Phone Number has to be 10 digits");
                } else {

                    // mAuth is assigned here and later read by MobileCheck for the email, so
                    // MobileCheck must not run before this assignment. getCurrentUser must return
                    // a signed-in user, or the dereference throws.
                    mAuth = FirebaseAuth.getInstance();
                    USER_NAME = mAuth.getCurrentUser().getDisplayName();

                    RegisterActivity.setDefaults("user",USER_NAME,getContext());
                    // A fresh random UUID with its dashes removed, giving 32 hex characters, is
                    // stored on every accepted submission, along with a new referral code, so
                    // repeating this step replaces both.
                    RegisterActivity.setDefaults("uuid",UUID.randomUUID().toString().replace("-",""),getContext());
                    RegisterActivity.setDefaults("ownreferalcode",getRandomReferalCode(),getContext());

                    Log.d(TAG, "Phone Number" + RegisterActivity.getDefaults("phone",getContext()) + "Age" +
                                    RegisterActivity.getDefaults("age",getContext()) + "Sex" +
                                    RegisterActivity.getDefaults("sex",getContext()) + "Education" +
                                    RegisterActivity.getDefaults("education",getContext()) + "District " +
                                    RegisterActivity.getDefaults("district",getContext()) + "referered by" +
                                    RegisterActivity.getDefaults("referedby",getContext())
                                    );

                    // The next page is opened by MobileCheck once the server accepts the user
                   new MobileCheck(getActivity()).execute();

                }
                break;
        }

        if (isNextClicked) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Reverse-geocodes the tracker's current coordinates into a combined locality, sub-admin area
     * and admin area string and saves it as the district, then stores the same identity values as
     * page 5 and starts MobileCheck.
     */
    private void getLocationDetails() {

        double latitude;
        double longitude;

        latitude = gpsTracker.getLatitude();
        longitude = gpsTracker.getLongitude();

        Geocoder gcd = new Geocoder(getContext(), Locale.getDefault());
        try {
            // Requests at most one address; only IOException is caught, so an empty result list
            // makes get(0) throw out of this method.
            List<Address> addresses = gcd.getFromLocation(latitude, longitude, 1);

            String cityName = addresses.get(0).getLocality();
            String district = addresses.get(0).getSubAdminArea();
            String state = addresses.get(0).getAdminArea();

            Log.d(TAG,"city " + cityName + " district " + district + " state " + state );

            // Joined with underscores in city, district, state order, e.g.
            // "Pune_Pune_Maharashtra"; a missing part appears as the text "null".
            RegisterActivity.setDefaults("district",cityName + "_" + district + "_" +  state,getContext());

        } catch (IOException e) {
            e.printStackTrace();
        }

        RegisterActivity.setDefaults("user",USER_NAME,getContext());
        RegisterActivity.setDefaults("uuid",UUID.randomUUID().toString().replace("-",""),getContext());
        RegisterActivity.setDefaults("ownreferalcode",getRandomReferalCode(),getContext());

        Log.d(TAG, "Phone Number" + RegisterActivity.getDefaults("phone",getContext()) + "Age" +
                RegisterActivity.getDefaults("age",getContext()) + "Sex" +
                RegisterActivity.getDefaults("sex",getContext()) + "Education" +
                RegisterActivity.getDefaults("education",getContext()) + "referered by" +
                RegisterActivity.getDefaults("referredby",getContext()));

        new MobileCheck(getActivity()).execute();
    }


    /**
     * Draws six independent uppercase letters, so there are 26^6 = 308,915,776 possible codes;
     * nothing here checks a code against codes already issued.
     */
    public String getRandomReferalCode() {
        char[] chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
        StringBuilder sb = new StringBuilder(6);
        Random random = new Random();
        for (int i = 0; i < 6; i++) {
            char c = chars[random.nextInt(chars.length)];
            sb.append(c);
        }
        String output = sb.toString();
        System.out.println(output);

        return output;

    }

    /**
     * Chooses the next screen from the stored language name; names not listed here fall to the
     * default branch, which opens UrduActivity. As in onCreateView, a null stored language makes
     * the string switch throw.
     */
    private void moveToNextActivity() {

        Intent intent;

        switch (RegisterActivity.getDefaults("selected_language",getContext())) {

            case "Kannada": intent = new Intent(this.getContext(),KannadaActivity.class);
                break;
            case "Telugu": intent = new Intent(this.getContext(),TeluguActivity.class);
                break;
            case "Tamil": intent = new Intent(this.getContext(),TamilActivity.class);
                break;
            case "Hindi": intent = new Intent(this.getContext(),HindiActivity.class);
                break;
            case "Gujarathi": intent = new Intent(this.getContext(),GujarathiActivity.class);
                break;
            case "English": intent = new Intent(this.getContext(),EnglishActivity.class);
                break;
            case "Nepali": intent = new Intent(this.getContext(),NepaliActivity.class);
                break;
            case "Punjabi": intent = new Intent(this.getContext(),PunjabiActivity.class);
                break;
            case "Urdu": intent = new Intent(this.getContext(),UrduActivity.class);
                break;
            case "Oriya" : intent = new Intent(this.getContext(), OriyaActivity.class);
                break;
            case "Bengali": intent = new Intent(this.getContext(),BengaliActivity.class);
                break;
            case "Malayalam": intent = new Intent(this.getContext(),MalayalamActivity.class);
                break;
            case "Marati": intent = new Intent(this.getContext(),MaratiActivity.class);
                break;
            default: intent = new Intent(this.getContext(),UrduActivity.class);
        }


        startActivity(intent);
    }

    /**
     * Toast centred vertically so the message appears over the form instead of at the bottom edge.
     */
    public void showErrorToast(String message) {
        Toast errorToast = Toast.makeText(this.getContext(),message, Toast.LENGTH_SHORT);
        errorToast.setGravity(Gravity.CENTER_VERTICAL,0,0);
        errorToast.show();
    }

    /**
     * Offers to open the system location settings screen; either button only closes the dialog,
     * and no result is reported back to this fragment.
     */
    public void showSettingsAlert(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.getContext());

        // Setting Dialog Title
        alertDialog.setTitle("GPS settings");

        // Setting Dialog Message
        alertDialog.setMessage("GPS is not enabled. Do you want to go to settings menu?");

        // On pressing Settings button
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog,int which) {
                Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                startActivity(intent);
                dialog.cancel();
            }
        });

        // on pressing cancel button
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        // Showing Alert Message
        alertDialog.create().show();
    }


     /**
      * Non-static inner task, so it reads the fragment's getContext, getActivity and mAuth while
      * it runs in the background. It checks whether the stored phone number is already registered,
      * posts the stored answers for a new number and then opens the language screen, or reports a
      * server failure by starting serverdown.
      */
     class MobileCheck extends AsyncTask<Void,Void,Void>
    {
        private ProgressDialog dialog;

        /**
         * The progress dialog needs the activity as its context and is created before execute so
         * onPreExecute can show it on the UI thread.
         */
        public MobileCheck(Activity activity) {
            dialog = new ProgressDialog(activity);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage("Validating user please wait");
            dialog.show();
        }

        /**
         * Dismisses the dialog after the background work has returned; the next screen is started
         * separately through runOnUiThread.
         */
        @Override
        protected void onPostExecute(Void aVoid) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try
            {

                URLEncoder.encode("*********************Test First Name///////", "UTF-8");

                // Long connect, write and read limits of 300 seconds apply to the registration
                // check only; the upload below uses a separate client with the library defaults.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(300, TimeUnit.SECONDS)
                        .writeTimeout(300, TimeUnit.SECONDS)
                        .readTimeout(300, TimeUnit.SECONDS)
                        .build();

                String serverURL = "https://registration.example/api/mobilecheck/" + RegisterActivity.getDefaults("phone",getContext());
                try{
                    // A random UUID is appended as a query parameter, so each check uses a
                    // distinct URL; the phone number is part of the path.
                    Request no = new Request.Builder().url(serverURL+"?unused="+UUID.randomUUID().toString()).build();
                    Response no_check = client.newCall(no).execute();
                    final String no_val = no_check.body().string();

                    // Only the exact body text "notregistered" leads to registration; any other
                    // reply, including unexpected text, takes the already-registered branch.
                    if(no_val.equals("notregistered"))
                    {
                        OkHttpClient clienttwo = new OkHttpClient();


                        String useris_referredby = RegisterActivity.getDefaults("referedby",getContext());
                        String uuid_referredby = RegisterActivity.getDefaults("ownreferalcode",getContext());
                        String user_name = RegisterActivity.getDefaults("user",getContext());
                        String user_phone = RegisterActivity.getDefaults("phone",getContext());
                        String user_uuid = RegisterActivity.getDefaults("uuid",getContext());
                        String user_age = RegisterActivity.getDefaults("age",getContext());
                        String user_sex = RegisterActivity.getDefaults("sex",getContext());
                        String user_medium = RegisterActivity.getDefaults("education",getContext());

                        // The optional extras are turned into empty strings so they are joined as
                        // empty segments rather than as the text "null".
                        if(user_medium == null) user_medium = "";
                        String medium_ronnie = RegisterActivity.getDefaults("medium",getContext());
                        if(medium_ronnie == null) medium_ronnie = "";
                        String lang_ronnie = RegisterActivity.getDefaults("lang",getContext());
                        if(lang_ronnie == null ) lang_ronnie = "";
                        String native_ronnie = RegisterActivity.getDefaults("native",getContext());
                        if(native_ronnie == null) native_ronnie = "";

                        // Packs district, device manufacturer, device model, education and the
                        // three extras into one dash-joined value sent as "district". For example
                        // district "PUNE", manufacturer M, model X, education "BSc" and no extras
                        // give "PUNE-M-X-BSc---". A null district becomes the text "null" through
                        // concatenation.
                        String user_address = RegisterActivity.getDefaults("district",getContext()) + "-"+Build.MANUFACTURER+"-"+Build.MODEL+"-"+user_medium+"-"+medium_ronnie+"-"+lang_ronnie+"-"+native_ronnie;

                        if(user_age==null) user_age = "";
                        if(user_sex==null) user_sex = "";
                        if(user_address==null) user_address = "";

                        // Uses the mAuth assigned in onItemClicked; the email comes from the
                        // signed-in account, not from the form.
                        String email=  mAuth.getCurrentUser().getEmail();
                        Log.d(TAG, "email : " + email);
                        // Field names here are the server's form keys; the "district" field
                        // carries the packed address built above, and "textfromphone" is always
                        // sent empty.
                        MultipartBody formBody = new MultipartBody.Builder()
                                .setType(MultipartBody.FORM)
                                .addFormDataPart("user",user_name)
                                .addFormDataPart("textfromphone","")
                                .addFormDataPart("uuid",user_uuid)
                                .addFormDataPart("phone",user_phone)
                                .addFormDataPart("referedby",useris_referredby)
                                .addFormDataPart("ownreferalcode", uuid_referredby)
                                .addFormDataPart("email",email)
                                .addFormDataPart("age",user_age)
                                .addFormDataPart("sex",user_sex)
                                .addFormDataPart("district",user_address)
                                .build();

                        Log.d("check","");

                        serverURL = "https://registration.example/api/uservalues";

                        Request request = new Request.Builder()
                                .url(serverURL)
                                .post(formBody)
                                .build();

                        try {
                            // The status code is read after close, which still works because the
                            // code is held by the Response object and not by its body.
                            Response response = clienttwo.newCall(request).execute();
                            response.close();
                            // A non-successful status is neither logged nor shown, so the dialog
                            // simply closes and the user stays on the phone page.
                            if (response.isSuccessful())
                            {
                                Log.d("uploaderhin","succeses"+response);

                                // Activity navigation has to happen on the UI thread, so it is
                                // posted from this background thread.
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        moveToNextActivity();
                                    }
                                });

                            }

                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                    }
                    else
                    {
                        // The toast and the key change run on the UI thread; clearing the stored
                        // phone makes the next attempt depend on the user entering a number again.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(),"Phone number already registered",Toast.LENGTH_LONG).show();
                                RegisterActivity.setDefaults("phone",null,getContext());

                            }
                        });
                    }
                }
                catch(Exception e)
                {
                    // Any failure in the check or upload is sent as an analytics event holding the
                    // first 18 characters of the exception text. Text shorter than 18 characters
                    // makes substring throw, and the inner catch only logs that.
                    try {
                        FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
                        Bundle bundle = new Bundle();
                        bundle.putString("ExceptionRon", e.toString().substring(0, 18));
                        mFirebaseAnalytics.logEvent("ExceptionRon", bundle);
                    }catch (Exception ex)
                    {
                        Log.d("StartScreen",""+ex);
                    }

                    // After the analytics attempt, the server failure screen is started from this
                    // background thread.
                    Intent intent = new Intent(getContext(),serverdown.class);
                    startActivity(intent);


                    Log.e("Error", e.toString());

                }

            }
            catch (UnsupportedEncodingException e) {
                Log.e("Error", e.getMessage());

            }
            catch (Exception ex)
            {
                Log.e("Error", ex.getMessage());
            }

            // The task has no result type; all outcomes are delivered through toasts, activity
            // starts and stored values.
            return null;
        }
    }





}
