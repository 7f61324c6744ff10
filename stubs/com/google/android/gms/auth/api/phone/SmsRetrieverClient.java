/* Stand-in for Play Services' SmsRetrieverClient: starting always succeeds; the SMS comes as a broadcast. */
package com.google.android.gms.auth.api.phone;

import com.google.android.gms.tasks.Task;

public class SmsRetrieverClient {

    SmsRetrieverClient() {
    }

    /** A task that has succeeded; the host then sends SmsRetriever.SMS_RETRIEVED_ACTION with the text. */
    public Task<Void> startSmsRetriever() {
        return new Task<>(null, null);
    }
}
