// Stand-in for Google Sign-In's client (play-services-auth), which is not rebuilt here.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

public class GoogleSignInClient {
    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** The intent of Google's account picker; its result goes to getSignedInAccountFromIntent. */
    public Intent getSignInIntent() {
        // An action-only intent in this stub; Google's client returns an intent for its own
        // sign-in screen.
        return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN")
                .putExtra("serverClientId", options.serverClientId)
                .putExtra("requestEmail", options.requestEmail);
    }
}
