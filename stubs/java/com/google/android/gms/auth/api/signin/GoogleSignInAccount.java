// Stand-in for Google Sign-In's account (play-services-auth), which is not rebuilt here.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final String photoUrl;
    private final String idToken;

    GoogleSignInAccount(String id, String email, String displayName, String photoUrl, String idToken) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
        this.idToken = idToken;
    }

    public String getId() {
        return id;
    }

    public String getIdToken() {
        return idToken;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Returns a String in this stub, where Google's GoogleSignInAccount returns a Uri.
     */
    public String getPhotoUrl() {
        return photoUrl;
    }
}
