/* Stand-in for Firebase Instance ID: a push token made once per install, kept in the app's SharedPreferences. */
package com.google.firebase.iid;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private static final String PREFERENCES = "com.google.firebase.iid";
    private static final String KEY_TOKEN = "token";

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** The install's token, made on first use; null while there is no Application. */
    public synchronized String getToken() {
        Application application = currentApplication();
        if (application == null) {
            return null;
        }
        SharedPreferences preferences = application.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        String token = preferences.getString(KEY_TOKEN, null);
        if (token == null) {
            // Firebase gets the token from its servers; here it is a local random hex string.
            token = UUID.randomUUID().toString().replace("-", "");
            preferences.edit().putString(KEY_TOKEN, token).commit();
        }
        return token;
    }

    private static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
