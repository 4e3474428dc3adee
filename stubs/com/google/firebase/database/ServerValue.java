// Stand-in for com.google.firebase.database.ServerValue (Firebase Realtime Database).
package com.google.firebase.database;

import java.util.Collections;
import java.util.Map;

public class ServerValue {

    /** Stored as the clock's time in epoch milliseconds (a Long) when the write is applied. */
    public static final Map<String, String> TIMESTAMP = Collections.singletonMap(".sv", "timestamp");
}
