/*
 * Shared helpers for the Robolectric tests: fake a Google sign-in answer and sign it into
 * Firebase, store the preferences of a registered user, run the main looper until background
 * results arrive, and look views up by text or id. registeredUser builds on signIn, and signIn
 * builds on accountResult.
 */
package com.quamelio.audiorecorder;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.quamelio.audiorecorder.others.RegisterActivity;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** What several tests do: sign a user in, store a registered user, wait for background work. */
public final class TestSupport {
    private TestSupport() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The sign-in screen's answer for a chosen Google account. */
    public static Intent accountResult(String email, String name) {
        // Each value is derived from the email or name, so different accounts get distinct ids and
        // tokens. For an email e the token is "token-" + e.
        return new Intent().putExtra("email", email).putExtra("displayName", name)
                .putExtra("photoUrl", "https://photos.example/" + name).putExtra("id", "id-" + email)
                .putExtra("idToken", "token-" + email);
    }

    public static void signIn(String email, String name) throws Exception {
        signIn(accountResult(email, name));
    }

    /** Signs in the account that a sign-in screen's answer carries. */
    public static void signIn(Intent account) throws Exception {
        // getResult(Exception.class) rethrows the sign-in failure, so a bad answer fails the
        // calling test before Firebase is reached. Firebase is then signed in with the answer's
        // idToken and no access token.
        GoogleSignIn.getSignedInAccountFromIntent(account).getResult(Exception.class);
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(account.getStringExtra("idToken"), null));
    }

    /** A signed-in user who registered before and picked a language. */
    public static void registeredUser(String email, String language) throws Exception {
        signIn(email, "Asha");
        // Every value a registered user has, stored through RegisterActivity.setDefaults. The uuid
        // and referral code are derived from the email's hash, so each email gets its own.
        // Math.abs keeps the minus sign out of the code, except for Integer.MIN_VALUE, whose
        // absolute value stays negative. "referedby" is empty, so the user has no referrer.
        String[][] defaults = {{"selected_language", language}, {"user", "Asha"}, {"email", email},
                {"phone", "9876543210"}, {"uuid", "uuid" + email.hashCode()}, {"ownreferalcode", "CODE" + Math.abs(email.hashCode())},
                {"referedby", ""}, {"age", "30"}, {"sex", "Female"}, {"district", "PUNE"}, {"education", "BA"}};
        for (String[] entry : defaults) {
            RegisterActivity.setDefaults(entry[0], entry[1], app());
        }
    }

    /** Runs the main looper until the condition holds, for work that background threads post. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        // Idles the main looper and checks the condition every 20 ms for up to 20 s. Work that
        // background threads post therefore runs on the test thread, and the test fails with the
        // given description on timeout.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        fail("timed out waiting for " + what);
    }

    /**
     * Depth-first search in child order for the first TextView whose whole text equals text;
     * partial matches don't count. Returns null when nothing matches.
     */
    public static View viewWithText(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().equals(text)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String text(View root, int id) {
        // Throws NullPointerException when no view has the id, and ClassCastException when that
        // view isn't a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
