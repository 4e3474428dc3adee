// Stand-in for com.google.firebase.messaging.RemoteMessage (Firebase Cloud Messaging): a data
// message.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(data);
    }

    public Map<String, String> getData() {
        return data;
    }

    /** The sender is not known to the stand-in: null. */
    public String getFrom() {
        return null;
    }
}
