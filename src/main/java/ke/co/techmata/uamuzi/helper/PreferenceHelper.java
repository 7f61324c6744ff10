package ke.co.techmata.uamuzi.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import ke.co.techmata.uamuzi.ActivityLogin;
import ke.co.techmata.uamuzi.database.UamuziDBHelper;

/**
 * The signed-in session (token, user id, user type, registration step) and the time of the last
 * fetch of each post type, kept in SharedPreferences.
 */
public class PreferenceHelper {
    private static final String PREFS = "UamuziSession";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Stores a new session after a successful sign-in.
     */
    public static void setSession(Context context, String token, int uid, int userType, int step) {
        // apply() writes in the background, but later reads in the same process see the new values
        // at once.
        prefs(context).edit().putString("access_token", token).putInt("uid", uid)
                .putInt("user_type", userType).putInt("step", step).apply();
    }

    /**
     * Null when nobody is signed in.
     */
    public static String getAccessToken(Context context) {
        return prefs(context).getString("access_token", null);
    }

    public static int getUID(Context context) {
        // 0 when nobody is signed in.
        return prefs(context).getInt("uid", 0);
    }

    /**
     * -1 when no user is set up.
     */
    public static int getUserType(Context context) {
        return prefs(context).getInt("user_type", -1);
    }

    /**
     * -1 when unset, which the splash screen treats as not signed in.
     */
    public static int getStep(Context context) {
        return prefs(context).getInt("step", -1);
    }

    public static void setStep(int step, Context context) {
        prefs(context).edit().putInt("step", step).apply();
    }

    /**
     * Epoch seconds of the last fetch of this post type, "0" before the first.
     */
    public static String getTimestamp(int postType, Context context) {
        // Stored per post type, under keys such as "timestamp_3".
        return prefs(context).getString("timestamp_" + postType, "0");
    }

    public static void setTimestamp(int postType, Context context) {
        // Milliseconds divided by 1000: 1700000000123 is stored as "1700000000".
        prefs(context).edit().putString("timestamp_" + postType, String.valueOf(System.currentTimeMillis() / 1000)).apply();
    }

    /**
     * Clears the session and the user's details, then opens the login screen, showing message
     * when there is one.
     */
    public static void logOut(Context context, String message) {
        logOut(context, message, true);
    }

    public static void logOut(Context context, String message, boolean openLogin) {
        // clear() removes every key, including the fetch timestamps, so the next fetch of each
        // type starts from "0".
        prefs(context).edit().clear().apply();
        // Only the user_details table is emptied; other tables are kept.
        new UamuziDBHelper(context).getWritableDatabase().delete("user_details", null, null);
        if (message != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
        if (openLogin) {
            // NEW_TASK allows starting from a non-activity context. CLEAR_TASK drops the back
            // stack, so Back does not lead back into the app.
            context.startActivity(new Intent(context, ActivityLogin.class)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        }
    }
}
