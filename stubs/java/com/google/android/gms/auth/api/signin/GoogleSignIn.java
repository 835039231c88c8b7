// Stand-in for Google Sign-In (play-services-auth), which is not rebuilt here: the sign-in
// screen's result intent carries the chosen account, as Google's screen answers it.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public final class GoogleSignIn {
    /** Result code Google answers with when the user picked no account. */
    private static final int SIGN_IN_CANCELLED = 12501;
    /** Accounts by the id tokens handed out, so that Firebase can verify a token. */
    static final Map<String, GoogleSignInAccount> ISSUED = new HashMap<>();

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(options);
    }

    /**
     * Reads the account out of the sign-in screen's result: extras "email", "displayName",
     * "photoUrl", "id" and "idToken". A result without an email is a cancelled sign-in.
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra("email");
        if (email == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        GoogleSignInAccount account = new GoogleSignInAccount(data.getStringExtra("id"), email,
                data.getStringExtra("displayName"), data.getStringExtra("photoUrl"),
                data.getStringExtra("idToken"));
        if (account.getIdToken() != null) {
            // Tokens stay valid here for as long as the process lives, unlike Google id tokens,
            // which expire.
            ISSUED.put(account.getIdToken(), account);
        }
        return Tasks.forResult(account);
    }

    /** The account an id token was issued for, or null for a token never issued. */
    public static GoogleSignInAccount accountForToken(String idToken) {
        return idToken == null ? null : ISSUED.get(idToken);
    }
}
