// Stand-in for Firebase Instance ID, which is not rebuilt here: one random token per app run.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /**
     * Never null in this stub; Firebase may return null until a token has been generated.
     */
    public String getToken() {
        return token;
    }
}
