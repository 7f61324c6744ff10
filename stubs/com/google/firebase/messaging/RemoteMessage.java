/* Stand-in for Firebase Cloud Messaging's RemoteMessage: a message's data payload. */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    /** For the host, which delivers messages to the app's FirebaseMessagingService. */
    public RemoteMessage(Map<String, String> data) {
        this.data = Collections.unmodifiableMap(new HashMap<>(data));
    }

    public Map<String, String> getData() {
        return data;
    }

    @Override
    public String toString() {
        return "RemoteMessage{data=" + data + "}";
    }
}
