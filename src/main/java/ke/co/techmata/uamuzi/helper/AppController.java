/*
 * Application subclass that owns a Volley queue, created on first use, and sends the app's HTTP
 * calls for the signed-in user. Sign-in posts the credentials. On success it writes the session
 * into PreferenceHelper and the user's fields into UamuziDBHelper before it tells the callback.
 * Profile refresh and likes go through sendAuthorised, which adds the stored token as a header and
 * routes the reply. A reply with an error field, or a failed request, reaches the callback. A
 * failed request is first checked for an expired token, which signs the user out. The static
 * helpers reach the queue through mInstance, so they work only after the application's onCreate.
 */
package ke.co.techmata.uamuzi.helper;

import android.app.Application;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ke.co.techmata.uamuzi.Const;
import ke.co.techmata.uamuzi.database.UamuziDBHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application: holds the Volley request queue and the calls for the signed-in user (sign-in,
 * profile refresh, likes and the push token).
 */
public class AppController extends Application {
    /**
     * Set on every request added to the queue, so they can be cancelled together by this tag.
     */
    private static final String TAG = "AppController";
    private static final String SIGN_IN_URL = "https://voterapp.example/uamuzi-api/user/signin";
    /**
     * Set in onCreate only.
     */
    private static AppController mInstance;
    private RequestQueue mRequestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    /**
     * Null until onCreate has run.
     */
    public static synchronized AppController getInstance() {
        return mInstance;
    }

    /**
     * May be called from a background thread (person images are fetched from an AsyncTask).
     */
    public synchronized <T> void addToRequestQueue(Request<T> req) {
        // The queue is built from the application context on first use, so it outlives whichever
        // activity first queued a request.
        if (mRequestQueue == null) {
            mRequestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        req.setTag(TAG);
        mRequestQueue.add(req);
    }

    /**
     * Signs in with {login, password, api_key}; on success the session and the user's details are
     * stored, so the splash screen can route from them.
     */
    public static void voterSignIn(final Context context, JSONObject params, final ServiceCallback callback) {
        // Unlike sendAuthorised, this request carries only a Content-Type header and no token.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, SIGN_IN_URL, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (response.has("error")) {
                                // An error key holding JSON null gives onFailure(null), which
                                // ServiceCallback allows.
                                callback.onFailure(response.isNull("error") ? null : response.getString("error"));
                                return;
                            }
                            // All four fields must be present. A missing field throws before
                            // setSession runs, which reports onFailure(null) and stores nothing.
                            PreferenceHelper.setSession(context, response.getString("token"), response.getInt("user_id"),
                                    response.getInt("user_type"), response.getInt("step"));
                            // The details are written before onSuccess, so the callback runs after
                            // the store calls.
                            storeUserDetails(context, response);
                            callback.onSuccess();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFailure(null);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "sign in error: " + error);
                // The message may be null, which onFailure accepts.
                callback.onFailure(error.getMessage());
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };
        getInstance().addToRequestQueue(request);
    }

    /**
     * Refreshes the signed-in user's details from the server.
     */
    public static void getProfile(final Context context, ServiceCallback callback, int uid) {
        // The uid is appended to the profile URL. Details are stored only for a reply without an
        // error field, and before onSuccess.
        sendAuthorised(context, Request.Method.GET, Const.GET_PROFILE + uid, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                storeUserDetails(context, response);
            }
        }, callback);
    }

    /**
     * Likes the post, or unlikes it when it is stored as liked: callers change the stored flag
     * only after this call.
     */
    public static void likePost(ServiceCallback callback, JSONObject params, Context context, Integer postId, int postType) {
        // A missing liked value counts as not liked, so the first tap creates the like.
        boolean liked = Boolean.TRUE.equals(new UamuziDBHelper(context).getPost(postType, postId).getLiked());
        // Example: post 15 stored as liked sends DELETE to LIKE_DELETE + 15; otherwise it sends
        // POST to LIKE_CREATE + 15.
        sendAuthorised(context, liked ? Request.Method.DELETE : Request.Method.POST,
                (liked ? Const.LIKE_DELETE : Const.LIKE_CREATE) + postId, params, null, callback);
    }

    /**
     * Sends the push token of this install to the server.
     */
    public void sendToken(String token) {
        JSONObject params = new JSONObject();
        try {
            params.put("fcm_token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is only logged. There is no callback, and a failure does not pass through
        // onErrorResponse, so an expired token does not sign the user out here.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT, SIGN_IN_URL, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.d(TAG, "token sent: " + response.has("user_id"));
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i(TAG, "token error: " + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Uses the application itself as the context for reading the stored token.
                return authHeaders(AppController.this);
            }
        };
        addToRequestQueue(request);
    }

    /**
     * "nairobi west" gives "Nairobi West"; null stays null.
     */
    public static String toTitleCase(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder result = new StringBuilder();
        // Splits on single spaces, so "a  b" gives "A  B". Empty pieces add no letters but keep
        // their spaces. Leading and trailing spaces are lost: " a " gives "A".
        for (String word : text.split(" ")) {
            if (result.length() > 0) result.append(' ');
            if (!word.isEmpty()) {
                // The rest of each word is lowercased, so "NAIROBI" becomes "Nairobi"; the device
                // locale decides the case mapping.
                result.append(word.substring(0, 1).toUpperCase(Locale.getDefault()))
                        .append(word.substring(1).toLowerCase(Locale.getDefault()));
            }
        }
        return result.toString();
    }

    /**
     * An "invalid token" reply signs the user out; any other error goes to the callback, or is
     * shown when there is none.
     */
    public static void onErrorResponse(Context context, VolleyError error, ServiceCallback callback) {
        try {
            // networkResponse is null when no reply arrived. The NullPointerException is caught,
            // and the failure is treated as a plain server error.
            String body = new String(error.networkResponse.data, "UTF-8");
            // Matches the phrase anywhere in the body; in that case the callback is never called.
            if (body.contains("invalid token")) {
                PreferenceHelper.logOut(context, "Login has expired");
                return;
            }
        } catch (UnsupportedEncodingException | NullPointerException e) {
            e.printStackTrace();
        }
        // Every other failure, whatever its status code, reports the same "Server Error" text.
        if (callback != null) {
            callback.onFailure("Server Error");
        } else {
            Toast.makeText(context, "Server Error", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sends a request with the user's token. A reply with "error" goes to onFailure; any other is
     * handed to onReply, when there is one, before onSuccess.
     */
    private static void sendAuthorised(final Context context, int method, String url, JSONObject params,
                                       final Response.Listener<JSONObject> onReply, final ServiceCallback callback) {
        JsonObjectRequest request = new JsonObjectRequest(method, url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response.has("error")) {
                            callback.onFailure(response.optString("error"));
                            return;
                        }
                        // onReply runs before onSuccess, so data it stores is already written when
                        // the callback runs.
                        if (onReply != null) {
                            onReply.onResponse(response);
                        }
                        // callback is used here without a null check, so callers of sendAuthorised
                        // pass one; only onErrorResponse handles a null callback.
                        callback.onSuccess();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                AppController.onErrorResponse(context, error, callback);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                // Volley asks for headers when it sends the request, so the token is read at that
                // moment, not when the request is built.
                return authHeaders(context);
            }
        };
        getInstance().addToRequestQueue(request);
    }

    private static Map<String, String> authHeaders(Context context) {
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Authorisation", "Bearer " + PreferenceHelper.getAccessToken(context));
        return headers;
    }

    /**
     * Upserts the user's details, so that later updates find their rows.
     */
    private static void storeUserDetails(Context context, JSONObject user) {
        UamuziDBHelper db = new UamuziDBHelper(context);
        // Each pair maps a local key to the name of the field in the server's JSON.
        String[][] keys = {{"user_fname", "first_name"}, {"user_lname", "last_name"}, {"user_email", "email"},
                {"user_phone", "phone_no"}, {"user_photo", "photo"}, {"county_id", "county_id"},
                {"county_name", "county_name"}, {"constituency_id", "constituency_id"},
                {"constituency_name", "constituency_name"}, {"ward_id", "ward_id"}, {"ward_name", "ward_name"}};
        for (String[] key : keys) {
            // optString gives an empty string for a missing field, so every key is written on each
            // call, and an absent field overwrites the earlier value with an empty string.
            db.storeUserData(key[0], user.optString(key[1]));
        }
    }
}
