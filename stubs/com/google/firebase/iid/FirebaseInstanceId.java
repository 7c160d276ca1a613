/*
 * Stand-in for Firebase's instance id, outside code whose server can't be reached here. It makes
 * one random token for this process and keeps it; no network.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    public static FirebaseInstanceId instance;

    public final String token = UUID.randomUUID().toString().replace("-", "");

    /** The instance. */
    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /** The push token. */
    public String getToken() {
        return token;
    }
}
