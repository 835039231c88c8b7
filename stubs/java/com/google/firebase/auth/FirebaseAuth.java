// Stand-in for Firebase Authentication, which is not rebuilt here. As Firebase does, it keeps the
// signed-in user in the app's own storage, so the user stays signed in for later screens.
package com.google.firebase.auth;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences store() {
        return ActivityThread.currentApplication()
                .getSharedPreferences("com.google.firebase.auth.stand_in", Context.MODE_PRIVATE);
    }

    public FirebaseUser getCurrentUser() {
        SharedPreferences store = store();
        String uid = store.getString("uid", null);
        return uid == null ? null : new FirebaseUser(uid, store.getString("email", null),
                store.getString("displayName", null), store.getString("photoUrl", null));
    }

    /** Signs in the Google account whose id token the credential carries. */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        // Accepts only a token issued by GoogleSignIn earlier in this same process, where Firebase
        // verifies the token with its servers.
        GoogleSignInAccount account = GoogleSignIn.accountForToken(credential.idToken);
        if (account == null) {
            return Tasks.forException(new IllegalArgumentException("The id token was not issued by Google sign-in"));
        }
        store().edit()
                .putString("uid", account.getId() != null ? account.getId() : account.getEmail())
                .putString("email", account.getEmail())
                .putString("displayName", account.getDisplayName())
                .putString("photoUrl", account.getPhotoUrl())
                .commit();
        // The result carries no user in this stub, unlike Firebase's, whose result gives the
        // signed-in user.
        return Tasks.forResult(new AuthResult() {
        });
    }
}
