/* Stand-in for Firebase Cloud Messaging's FirebaseMessaging: records the topics the app subscribes to. */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * Returns nothing here, while Firebase returns a Task.
     */
    public synchronized void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    /** For the host: the topics subscribed so far, in the order of their first subscription. */
    public synchronized Set<String> getTopics() {
        return Collections.unmodifiableSet(new LinkedHashSet<>(topics));
    }
}
