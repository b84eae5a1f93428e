// Stand-in for Firebase Instance ID (not served here): this app instance's push token.
package com.google.firebase.iid;

import java.util.UUID;

/** Gives the token made once at random for this app instance. */
public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    /**
     * Made anew at each process start here; Firebase's token survives restarts.
     */
    private static final String TOKEN = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The same token that the push service hands to onNewToken. */
    public String getToken() {
        return TOKEN;
    }
}
