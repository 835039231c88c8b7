/*
 * Starts the app in Robolectric as a user would: it finds the launcher activity the manifest
 * declares, runs it through setup and prints every visible non-empty text in its window.
 */
package com.quamelio.audiorecorder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: launches the manifest's launcher activity and prints what its first
 * screen shows. Not part of the test run.
 */
@RunWith(AppTestRunner.class)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Resolved through the package manager, not named in code, so the launch follows whatever
        // activity the manifest marks as launcher.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through create, start and resume, so the printed views are
        // those of a resumed screen.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Launched " + launcher.getName() + " (" + activity.getTitle() + ")");
        print(activity.getWindow().getDecorView(), "  ");
    }

    /**
     * Walks the view tree depth first, in child order. The indent is passed down unchanged, so
     * every line has the same indent whatever its depth.
     */
    private static void print(View view, String indent) {
        // A view that is GONE or INVISIBLE ends the walk at that point, so none of its children
        // are printed, even visible ones.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Buttons and EditTexts are TextView subclasses, so their labels and contents print too;
        // empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
