/*
 * Maps a language name to a screen and starts it from the given context. Switch picks that
 * language's home activity and Switchearning picks its earnings activity. Neither method keeps
 * state: each builds one explicit Intent for the matched class and passes it to the context's
 * startActivity. The two switches use the same thirteen labels as
 * changeLanguage.moveToNextActivity, so a new language needs a label added in all three places to
 * be reachable from every entry point.
 */
package com.quamelio.audiorecorder.others;

import android.content.Context;
import android.content.Intent;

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
import com.quamelio.audiorecorder.earnings.designchangeearningsKannada;
import com.quamelio.audiorecorder.earnings.designchangeearningsbengali;
import com.quamelio.audiorecorder.earnings.designchangeearningsenglish;
import com.quamelio.audiorecorder.earnings.designchangeearningsgujarathi;
import com.quamelio.audiorecorder.earnings.designchangeearningshindi;
import com.quamelio.audiorecorder.earnings.designchangeearningsmalayalam;
import com.quamelio.audiorecorder.earnings.designchangeearningsmarati;
import com.quamelio.audiorecorder.earnings.designchangeearningsnepali;
import com.quamelio.audiorecorder.earnings.designchangeearningsoriya;
import com.quamelio.audiorecorder.earnings.designchangeearningspunjabi;
import com.quamelio.audiorecorder.earnings.designchangeearningstamil;
import com.quamelio.audiorecorder.earnings.designchangeearningstelugu;
import com.quamelio.audiorecorder.earnings.designchangeearningsurdu;

/**
 * Holds only static helpers, so callers such as pricingpolicy call it without creating an
 * instance.
 */
public class SwitchActivity {
    /**
     * A switch on a String compares with equals, so matching is exact and case-sensitive: "Hindi"
     * opens HindiActivity, but "hindi" or "Hindi " matches no label. A null language throws
     * NullPointerException at the switch, before any Intent is built.
     */
    public static void Switch(String language, Context homeactivity){
        Intent intent = null;
        // Only the thirteen names listed below have a home screen here. Any other name leaves
        // intent null.
        switch (language) {
            case "Kannada":
                intent = new Intent(homeactivity, KannadaActivity.class);
                break;
            case "Hindi":
                intent = new Intent(homeactivity, HindiActivity.class);
                break;
            case "Telugu":
                intent = new Intent(homeactivity, TeluguActivity.class);
                break;
            case "Gujarathi":
                intent = new Intent(homeactivity, GujarathiActivity.class);
                break;
            case "Tamil":
                intent = new Intent(homeactivity, TamilActivity.class);
                break;
            case "English":
                intent = new Intent(homeactivity, EnglishActivity.class);
                break;
            case "Bengali":
                intent = new Intent(homeactivity, BengaliActivity.class);
                break;
            case "Malayalam":
                intent = new Intent(homeactivity, MalayalamActivity.class);
                break;
            case "Marati":
                intent = new Intent(homeactivity, MaratiActivity.class);
                break;
            case "Punjabi":
                intent = new Intent(homeactivity, PunjabiActivity.class);
                break;
            case "Urdu":
                intent = new Intent(homeactivity, UrduActivity.class);
                break; 
            case "Nepali":
                intent = new Intent(homeactivity, NepaliActivity.class);
                break;
            case "Oriya":
                intent = new Intent(homeactivity, OriyaActivity.class);
                break;
        }
        // The Intent starts from the caller's own context, so the new screen is placed on top of
        // the caller's task.
        homeactivity.startActivity(intent);
    }
    /**
     * Opens the earnings screen for the language, using the same names as Switch. The callers in
     * pricingpolicy wrap this in try/catch, so an exception thrown here is logged rather than
     * leaving the drawer handler.
     */
    public static void Switchearning(String language, Context earningsfragment){
        // The same rules as Switch apply: only exact labels match, and a null language throws at
        // the switch.
        Intent intent = null;
        // The labels must be spelled exactly as changeLanguage stores them under
        // selected_language, including "Gujarathi" and "Marati" as written here.
        switch (language) {
            case "Kannada":
                intent = new Intent(earningsfragment, designchangeearningsKannada.class);
                break;
            case "Hindi":
                intent = new Intent(earningsfragment, designchangeearningshindi.class);
                break;
            case "Telugu":
                intent = new Intent(earningsfragment, designchangeearningstelugu.class);
                break;
            case "Gujarathi":
                intent = new Intent(earningsfragment, designchangeearningsgujarathi.class);
                break;
            case "Tamil":
                intent = new Intent(earningsfragment, designchangeearningstamil.class);
                break;
            case "English":
                intent = new Intent(earningsfragment, designchangeearningsenglish.class);
                break;
            case "Bengali":
                intent = new Intent(earningsfragment, designchangeearningsbengali.class);
                break;
            case "Malayalam":
                intent = new Intent(earningsfragment, designchangeearningsmalayalam.class);
                break;
            case "Marati":
                intent = new Intent(earningsfragment, designchangeearningsmarati.class);
                break;
            case "Punjabi":
                intent = new Intent(earningsfragment, designchangeearningspunjabi.class);
                break;
            case "Urdu":
                intent = new Intent(earningsfragment, designchangeearningsurdu.class);
                break;
            // The space before the colon has no effect, so this label matches "Nepali" like the
            // others.
            case "Nepali" :
                intent = new Intent(earningsfragment, designchangeearningsnepali.class);
                break;
            case "Oriya":
                intent = new Intent(earningsfragment, designchangeearningsoriya.class);
                break;
        }
        // Each label maps to its own designchangeearnings class, so the earnings screen shown
        // follows the language chosen last.
        earningsfragment.startActivity(intent);
    }
}
