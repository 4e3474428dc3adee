// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase Instance ID): one token per
// process, made the first time it is asked for.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private final String token = "standin-" + UUID.randomUUID();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        // Never null; Firebase gives null before token generation.
        return token;
    }
}
