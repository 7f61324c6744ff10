/*
 * Keeps the app's local SQLite cache of user settings, group chat summaries, posts and people's
 * photos, and fills the post and photo tables from a remote JSON API through Volley. Each fetch
 * method builds a GET or POST request with a bearer-token header, and its response listener turns
 * every returned post object into a PostItem, inserts it through addPost or addMePost, saves a
 * per-type timestamp with PreferenceHelper and then reports to a ServiceCallback. The read methods
 * page through posts and me_posts with LIMIT and OFFSET and rebuild PostItem arrays that the
 * combining methods merge into one list. Each method takes its own handle from the helper, and
 * most writers close it when done, so the next call reopens the database. fetchHomePosts fixes an
 * order of calls: own posts are fetched first, and paid posts only after that succeeds.
 */
package ke.co.techmata.uamuzi.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ke.co.techmata.uamuzi.helper.AppController;
import ke.co.techmata.uamuzi.helper.PreferenceHelper;
import ke.co.techmata.uamuzi.helper.ServiceCallback;
import ke.co.techmata.uamuzi.models.GroupModel;
import ke.co.techmata.uamuzi.models.Likes;
import ke.co.techmata.uamuzi.models.PersonModel;
import ke.co.techmata.uamuzi.models.Post;
import ke.co.techmata.uamuzi.models.PostItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One SQLiteOpenHelper subclass serves as both the schema owner and the gateway for network
 * fetches, so a single instance can be created, asked for data and handed callbacks. The nested
 * loadPersonImage task builds its own instances rather than sharing one.
 */
public class UamuziDBHelper extends SQLiteOpenHelper {
    /**
     * Raising this number makes SQLiteOpenHelper call onUpgrade on devices that hold an older file
     * the next time a database handle is requested, and that drops the posts, me_posts and
     * user_details tables with all their rows.
     */
    public static final int DATABASE_VERSION = 2;
    public static final String DATABASE_NAME = "ke.co.techmata.uamuzi.db";
    private static final String INT = " INTEGER";
    private static final String TEXT_TYPE = " TEXT";
    /**
     * Used for PreferenceHelper lookups (access token and saved timestamps), for showing Toasts
     * from response listeners, and to build fresh helpers inside fetchPostsLikesComments.
     */
    private final Context mContext;
    SQLiteDatabase db;
    Cursor res;
    /**
     * Starts false for each new helper and turns true only if onUpgrade runs during a database
     * open made by this same instance, so a second helper built afterwards reports false.
     */
    private Boolean upgraded = false;

    SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    SimpleDateFormat sdfTime = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    ContentValues values = new ContentValues();

    /**
     * Placed between column definitions when the CREATE TABLE strings are joined together in
     * onCreate.
     */
    private static final String COMMA_SEP = ",";
    private static final String D_NULL = " DEFAULT NULL";

    /**
     * Opening is lazy: the constructor only records the name and version, and the file is created
     * or upgraded on the first getReadableDatabase or getWritableDatabase call.
     */
    public UamuziDBHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.mContext = context;
    }

    /**
     * Creates the six tables (user_details, posts, me_posts, comments, group_chats, people). IF
     * NOT EXISTS is needed because onUpgrade calls this after dropping only three of them, so the
     * other three must be skipped instead of failing.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        // Key-value store for user settings. The schema does not make detail_name unique, so
        // keeping one row per name depends on callers going through storeUserData.
        db.execSQL("CREATE TABLE IF NOT EXISTS user_details (detail_id INTEGER PRIMARY KEY AUTOINCREMENT " +
                COMMA_SEP + "detail_name TEXT" +
                COMMA_SEP + "detail_value BLOB " +
                " )");

        Log.i("joe: ", "database created");

        // post_id is INTEGER PRIMARY KEY with no AUTOINCREMENT, so the server's post id becomes
        // the rowid. A second insert with the same id is rejected and db.insert returns -1, so the
        // row already stored is kept. The column order here matters to getUserPosts, whose UNION
        // reads this table with SELECT * and matches columns by position.
        db.execSQL("CREATE TABLE IF NOT EXISTS posts (post_id INTEGER PRIMARY KEY" +
                COMMA_SEP + "date_posted TEXT" +
                COMMA_SEP + "post_image BLOB " +
                COMMA_SEP + "post_text TEXT" +
                COMMA_SEP + "post_video TEXT" +
                COMMA_SEP + "post_audio TEXT" +
                COMMA_SEP + "author_id TEXT" +
                COMMA_SEP + "post_creator TEXT" +
                COMMA_SEP + "post_title TEXT" +
                COMMA_SEP + "comments TEXT" +
                COMMA_SEP + "post_comments INTEGER" +
                COMMA_SEP + "liked INTEGER " +
                COMMA_SEP + "paid INTEGER " +
                COMMA_SEP + "Likes TEXT" +
                " )");

        // Same columns as posts, but post_creator comes before author_id. This difference in order
        // is why getUserPosts names me_posts' columns explicitly before the UNION with posts.
        db.execSQL("CREATE TABLE IF NOT EXISTS me_posts (post_id INTEGER PRIMARY KEY" +
                COMMA_SEP + "date_posted TEXT" +
                COMMA_SEP + "post_image BLOB " +
                COMMA_SEP + "post_text TEXT" +
                COMMA_SEP + "post_video TEXT" +
                COMMA_SEP + "post_audio TEXT" +
                COMMA_SEP + "post_creator TEXT" +
                COMMA_SEP + "author_id TEXT" +
                COMMA_SEP + "post_title TEXT" +
                COMMA_SEP + "comments TEXT" +
                COMMA_SEP + "post_comments INTEGER" +
                COMMA_SEP + "liked INTEGER " +
                COMMA_SEP + "paid INTEGER " +
                COMMA_SEP + "Likes TEXT" +
                " )");
        // Comments keyed by comment_id and linked to a post through post_id; the comment counts
        // shown on posts come from the comments column of posts and me_posts instead.
        db.execSQL("CREATE TABLE IF NOT EXISTS comments (comment_id INTEGER PRIMARY KEY " +
                COMMA_SEP + "post_id INTEGER " +
                COMMA_SEP + "comment_text TEXT" +
                " )");

        // One row per chat, keyed by a text group_id. unread_count and last_text are kept current
        // by updateGroupData.
        db.execSQL("CREATE TABLE IF NOT EXISTS group_chats (group_id TEXT PRIMARY KEY " +
                COMMA_SEP + "group_name TEXT " +
                COMMA_SEP + "unread_count INTEGER " +
                COMMA_SEP + "last_text TEXT" +
                " )");

        // AUTOINCREMENT is declared, but addPerson and savePersonImage both supply person_id
        // explicitly with the server's id. last_updated holds epoch seconds as text, written by
        // savePersonImage and read back by getPersonImageTimestamp.
        db.execSQL("CREATE TABLE IF NOT EXISTS people (person_id INTEGER PRIMARY KEY AUTOINCREMENT" +
                COMMA_SEP + "person_type INTEGER " +
                COMMA_SEP + "first_name TEXT" +
                COMMA_SEP + "last_name TEXT" +
                COMMA_SEP + "person_des TEXT" +
                COMMA_SEP + "last_updated TEXT" +
                COMMA_SEP + "person_img BLOB " +
                COMMA_SEP + "person_locale TEXT" +
                " )");
    }

    /**
     * Runs on any version change, in either direction of the count, and does not migrate rows: the
     * three dropped tables are rebuilt empty. comments, group_chats and people keep their rows
     * because they are neither dropped nor re-created.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Set before the drops so that getUpgraded can report that the stored user details,
        // including anything written by storeUserData, were cleared during this open.
        upgraded = true;
        Log.w("myTaskDBAdapter",
                "Upgrading from version " + oldVersion + " to " + newVersion
                        + ", which will destroy all old data");

        db.execSQL("DROP TABLE IF EXISTS posts");
        db.execSQL("DROP TABLE IF EXISTS me_posts");
        db.execSQL("DROP TABLE IF EXISTS user_details");
        // Rebuilds the dropped tables; onCreate's IF NOT EXISTS skips the three that were kept.
        onCreate(db);
    }

    public Boolean getUpgraded() {
        return upgraded;
    }

    /**
     * Counts matching rows and returns true for one or more, so duplicate rows left by direct
     * setUserData calls still count as existing.
     */
    public boolean userDataExists(String detailName) {
        String countQuery = "SELECT * FROM user_details WHERE detail_name = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        // A null name passes through String.valueOf(Object) and becomes the text "null", so it
        // matches only a row literally named "null" and does not throw.
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(detailName)});
        int count = cursor.getCount();
        cursor.close();
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Upsert by name: the existence check and the write are two separate calls, each opening its
     * own handle. It is the only path that keeps one row per detail name.
     */
    public void storeUserData(String detailName, String detailValue) {
        if (userDataExists(detailName)) {
            updateUserData(detailName, detailValue);
        } else {
            setUserData(detailName, detailValue);
        }
    }

    /**
     * Plain insert with no existence check. Called directly for a name that already exists, it
     * adds a second row, and getUserData then returns whichever row the query yields first.
     */
    public void setUserData(String detailName, String detailValue) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("detail_name", detailName);
        values.put("detail_value", detailValue);

        // Inserting Row
        db.insert("user_details", null, values);
        // Closing the helper's handle here means the next get...Database call opens a new one.
        db.close(); // Closing database connection
    }

    /**
     * Returns the stored value, an empty string "" when no row matches, or a single space " " when
     * a NullPointerException or SQLException occurs. Callers therefore see three different
     * outcomes: a real value, "" for missing and " " for an error.
     */
    public String getUserData(String detailName) {
        SQLiteDatabase db = this.getWritableDatabase();
        String detailValue = "";
        try {
            String countQuery = "SELECT * FROM user_details WHERE detail_name = ?";
            Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(detailName)});

            // moveToFirst returns false on an empty result, which leaves detailValue at its
            // initial "".
            boolean hasResult = cursor.moveToFirst();
            if (hasResult) {
                detailValue = cursor.getString(cursor.getColumnIndex("detail_value"));
            }
            cursor.close();
        } catch (NullPointerException | SQLException e) {
            e.printStackTrace();
            return " ";
        }

        return detailValue;
    }

    /**
     * Updates every row that carries this name. If none exists, nothing is written and no row is
     * created, which is why storeUserData checks first.
     */
    public void updateUserData(String detailName, String detailValue) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("detail_value", detailValue);
        db.update("user_details", values, "detail_name = ?", new String[]{detailName});
        db.close(); // Closing database connection
    }

    ////Group Messages
    public boolean groupExists(String groupId) {
        String countQuery = "SELECT * FROM group_chats WHERE group_id = ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(groupId)});
        int count = cursor.getCount();
        cursor.close();
        if (count > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns null both when the group is missing and when a NullPointerException or SQLException
     * occurs, so callers cannot tell the two apart. The model is built from the stored id, last
     * text and unread count.
     */
    public GroupModel getGroupData(String groupId) {
        SQLiteDatabase db = this.getWritableDatabase();
        String groupName;
        String lastText = null;
        Integer unreadCount;
        try {
            String countQuery = "SELECT * FROM group_chats WHERE group_id = ?";
            Cursor cursor = db.rawQuery(countQuery, new String[]{String.valueOf(groupId)});
            boolean hasResult = cursor.moveToFirst();
            if (hasResult) {
                // The parameter is overwritten with the id read from the row; since the query
                // matched on equality, the value is the same text.
                groupId = cursor.getString(cursor.getColumnIndex("group_id"));
                groupName = cursor.getString(cursor.getColumnIndex("group_name"));
                lastText = cursor.getString(cursor.getColumnIndex("last_text"));
                unreadCount = cursor.getInt(cursor.getColumnIndex("unread_count"));
                cursor.close();

                // The cursor is closed before returning here because this early return skips the
                // close further down.
                return new GroupModel(groupId, lastText, unreadCount);
            }
            cursor.close();
        } catch (NullPointerException | SQLException e) {

            e.printStackTrace();
            return null;

        }
        return null;
    }

    /**
     * Upsert for a chat summary. A new group is inserted with unreadCount exactly as given, while
     * an existing one goes through updateGroupData, where the count is treated as an increment
     * flag rather than as a value.
     */
    public void setGroupData(String groupId, String groupName, String lastText, Integer unreadCount) {
        if (groupExists(groupId)) {
            updateGroupData(groupId, groupName, lastText, unreadCount);
        } else {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("group_id", groupId);
            values.put("group_name", groupName);
            values.put("last_text", lastText);
            values.put("unread_count", unreadCount);

            // Inserting Row
            db.insert("group_chats", null, values);
            db.close(); // Closing database connection
        }
    }

    /**
     * Precondition: the group row must exist and unreadCount must be non-null. getGroupData is
     * dereferenced without a null check, and the comparison unboxes the Integer.
     */
    public void updateGroupData(String groupId, String groupName, String lastText, Integer unreadCount) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        // Any positive value adds exactly one to the stored count, whatever the value passed. For
        // example, stored 3 with argument 5 gives 4. Zero or a negative value resets the count to
        // 0.
        if (unreadCount > 0) {
            unreadCount = getGroupData(groupId).getUnread_count() + 1;
            Log.d("myGroupData", String.valueOf(unreadCount));
        } else {
            unreadCount = 0;
        }
        // A null lastText keeps the stored preview text instead of overwriting it with null.
        if (lastText == null) {
            lastText = getGroupData(groupId).getLast_text();
        }

        values.put("group_name", groupName);
        values.put("last_text", lastText);
        values.put("unread_count", unreadCount);
        // group_name is always replaced with the argument, including a null one.
        db.update("group_chats", values, "group_id = ?", new String[]{groupId});
        db.close(); // Closing database connection
    }

    /**
     * Fetches posts of one type newer than the given timestamp and caches them in that type's
     * table. The table name is looked up before the type-5 redirect, so post_type must be a valid
     * index into Post.tableName even when it is redirected.
     */
    public void fetchNewPosts(ServiceCallback callback, Integer post_type, String timestamp) {
        // Posts
        String fTableName = Post.tableName[post_type];
        // Type 5 is redirected to a type 1 fetch that uses its own saved timestamp; its outcome
        // goes to the caller's callback.
        if (post_type == Post.POST_TYPE_FEED_PAGE) {
            // Type 5 only refreshes the user's own posts
            fetchNewPosts(callback, Post.POST_TYPE_ME, PreferenceHelper.getTimestamp(Post.POST_TYPE_ME, mContext));
            return;
        }

        // Type and timestamp are placed into the path as given, with no encoding, so a timestamp
        // containing a slash or a space changes the URL.
        String url = "https://api.example/app-api/post/new_posts/" + post_type + "/" + timestamp;
        Log.d("myNewLink", url);

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("myNewRes", response.toString());
                            // The server wraps results in an object with an "error" flag. Only a
                            // false flag leads to parsing; a true flag sends the server's
                            // "message" text to onFailure.
                            if (!response.getBoolean("error")) {
                                // If "response" is not an array (an object or a string, for
                                // instance), no rows are touched, yet the timestamp is still saved
                                // and success is still reported.
                                if (response.get("response") instanceof JSONArray) {
                                    JSONArray posts = response.getJSONArray("response");
                                    int arrayLength = posts.length();

                                    // Clear the old posts
                                    if (arrayLength > 5) {
                                        SQLiteDatabase db = getWritableDatabase();
                                        // The handle taken here is not closed; the addPost calls
                                        // that follow close the helper's handle after each insert.
                                        db.execSQL("DELETE FROM " + fTableName);
                                    }

                                    //Loop through the post tem
                                    for (int i = 0; i < posts.length(); i++) {
                                        JSONObject postData = posts.getJSONObject(i);

                                        String post_text = postData.getString("post_text");
                                        String post_title = postData.getString("post_caption");
                                        String post_img = postData.getString("post_img");
                                        String post_vid = postData.getString("post_vid");
                                        String post_audio = postData.getString("post_audio");
                                        String location = postData.getString("location");
                                        Boolean liked = postData.getBoolean("like");

                                        String date_posted = postData.getString("post_date");
                                        Integer post_id = postData.getInt("post_id");
                                        Integer paid = postData.getInt("paid");
                                        Integer author_id = postData.getInt("user_id");
                                        JSONObject commentsData = postData.getJSONObject("no_of_comments");
                                        Integer comments_count = commentsData.getInt("number");
                                        // post_creator and likes are kept as raw JSON text through
                                        // toString, and the comment count comes from the nested
                                        // no_of_comments.number field.
                                        PostItem post = new PostItem(post_id, post_type, date_posted, post_img, post_vid, post_audio, postData.get("post_creator").toString(), post_title, post_text, liked, postData.get("likes").toString(), comments_count, (paid == 1));

                                        addPost(fTableName, post);
                                    }
                                }
                                //Save the time stamp of the latest item
                                PreferenceHelper.setTimestamp(post_type, mContext);
                                callback.onSuccess();
                            } else {
                                callback.onFailure(response.getString("message"));
                            }
                        } catch (JSONException e) {
                            // JSON parse problems reach the caller as this fixed user-facing
                            // message instead of the exception text.
                            callback.onFailure("Sorry, error occurred. Please try again.");
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Tag", "Error: " + error.getMessage());
                String errorString = null;
                Log.i("joe", "volley error:" + error.getMessage());
                try {
                    // Volley leaves networkResponse null when no HTTP response arrived, such as on
                    // a timeout or no connection. The NullPointerException catch covers that case.
                    errorString = new String(error.networkResponse.data, "UTF-8");
                    Log.i("myRes", errorString);
                } catch (UnsupportedEncodingException | NullPointerException e) {
                    e.printStackTrace();
                }
                // The response body is only logged. The callback receives the exception's message,
                // unlike fetchFeedPosts, which passes the body text when there is one.
                callback.onFailure(error.getMessage());

            }
        }) {

            // The token is read from preferences each time Volley asks for headers, so a token
            // stored after this request was queued is still picked up.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");

                headers.put("Authorisation", "Bearer " + PreferenceHelper.getAccessToken(mContext));
                return headers;
            }
        };
        // A 60-second initial timeout with 5 retries and the default backoff multiplier of 1, so
        // DefaultRetryPolicy doubles the timeout on each retry: 60, 120, 240, 480, 960 and 1920
        // seconds, up to six attempts in all.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queuing is asynchronous: this method returns at once, and the callback fires later from
        // the listeners above.
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Counts every row in posts, so feed and paid posts are counted together and me_posts is left
     * out.
     */
    public int getPostCount() {
        String countQuery = "SELECT * FROM posts";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Single-column update bound through ContentValues, so the value is passed as a parameter. The
     * table and column names go into the statement as given.
     */
    public void updatePost(String table, Integer post_id, String columnName, String ColumnValue) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(columnName, ColumnValue);
        db.update(table, cv, "post_id = ?", new String[]{String.valueOf(post_id)});
        db.close();
    }

    /**
     * The integer value is written into raw SQL as a quoted literal, for example comments='7'. An
     * INTEGER column converts that to 7 through SQLite's type affinity, while the TEXT comments
     * column keeps the text "7", which the readers later turn back into a number with
     * Integer.parseInt.
     */
    public void updatePost(String table, Integer post_id, String columnName, Integer ColumnValue) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(columnName, ColumnValue);
        db.execSQL("UPDATE " + table + " SET " + columnName + "='" + ColumnValue + "' WHERE post_id = " + post_id);
        db.close();
    }

    /**
     * Writes one PostItem into the given table. The comment count goes into the TEXT comments
     * column (post_comments is never written), and liked and paid are stored as 0 or 1. Because
     * post_id is the primary key, a post whose id is already stored is not inserted and its old
     * values stay.
     */
    public void addPost(String table, PostItem item) {

        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("post_id", item.getPost_id());
        values.put("date_posted", item.getDate_posted());
        values.put("post_image", item.getImage());
        values.put("post_video", item.getVideo());
        values.put("post_audio", item.getAudio());
        values.put("post_creator", item.getPosted_by_data());
        values.put("author_id", item.getPosted_by().getUser_id());
        values.put("post_title", item.getPost_title());
        values.put("post_text", item.getPost_text());
        values.put("liked", item.getLikedInt());
        values.put("Likes", item.getLikes_data());
        values.put("paid", item.getPaid());
        values.put("comments", item.getComments());
        // Inserting Row

        db.insert(table, null, values);

        db.close(); // Closing database connection
    }

    /**
     * Writes the same columns as addPost, always into me_posts; the primary-key rule is the same,
     * so re-fetched own posts keep their first stored values.
     */
    public void addMePost(PostItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("post_id", item.getPost_id()); // Id
        values.put("date_posted", item.getDate_posted());
        values.put("post_image", item.getImage());
        values.put("post_video", item.getVideo());
        values.put("post_audio", item.getAudio());
        values.put("author_id", item.getPosted_by().getUser_id()); // Id
        values.put("post_creator", item.getPosted_by_data());
        values.put("post_title", item.getPost_title());
        values.put("post_text", item.getPost_text());
        values.put("liked", item.getLikedInt());
        values.put("Likes", item.getLikes_data());
        values.put("paid", item.getPaid());
        values.put("comments", item.getComments());
        // Inserting Row

        db.insert("me_posts", null, values);
        db.close(); // Closing database connection
    }

    /**
     * Loads one post by id from the table for postType. When there is no such row it returns an
     * empty PostItem from the no-argument constructor rather than null. The loop can yield at most
     * one row, because post_id is the primary key.
     */
    public PostItem getPost(int postType, long postId) {
        String table = Post.tableName[postType];
        PostItem postData = new PostItem();
        SQLiteDatabase db = this.getWritableDatabase();
        String countQuery = "SELECT * FROM " + table + " WHERE post_id = " + postId;
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            do {
                // post_id is read as text and parsed, which works because the INTEGER PRIMARY KEY
                // column always holds an integer.
                Integer post_id = Integer.parseInt(cursor.getString(cursor.getColumnIndex("post_id")));
                String date_posted = cursor.getString(cursor.getColumnIndex("date_posted"));

                String image = cursor.getString(cursor.getColumnIndex("post_image"));
                String video = cursor.getString(cursor.getColumnIndex("post_video"));
                String audio = cursor.getString(cursor.getColumnIndex("post_audio"));
                String posted_by_data = cursor.getString(cursor.getColumnIndex("post_creator"));
                String caption = cursor.getString(cursor.getColumnIndex("post_title"));
                String post_text = cursor.getString(cursor.getColumnIndex("post_text"));
                Integer liked = cursor.getInt(cursor.getColumnIndex("liked"));
                String likeData = cursor.getString(cursor.getColumnIndex("Likes"));
                String post_comments;

                // The comments column holds the comment count as text; Integer.parseInt below
                // turns it back into the number given to PostItem.
                try {
                    post_comments = cursor.getString(cursor.getColumnIndex("comments"));
                } catch (NullPointerException e) {
                    post_comments = null;
                    e.printStackTrace();
                }
                // paid is stored as 0 or 1, so only 1 counts as paid.
                Boolean paid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("paid"))) == 1;

                PersonModel author = new PersonModel(posted_by_data);
                // Unlike the list readers, this rebuilds the author as a PersonModel and the likes
                // as a Likes object from the stored JSON text, so malformed stored JSON affects
                // this path but not the list readers.
                postData = new PostItem(post_id, postType, date_posted, image, video, audio, author, caption, post_text, liked == 1, new Likes(likeData), Integer.parseInt(post_comments), paid);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return postData;
    }

    /**
     * Same lookup as getPost, fixed to me_posts and to the own-post type; it also returns an empty
     * PostItem when the id is missing.
     */
    public PostItem getMePost(long postId) {
        PostItem postData = new PostItem();
        SQLiteDatabase db = this.getWritableDatabase();
        String countQuery = "SELECT * FROM me_posts WHERE post_id = " + postId;
        Cursor cursor = db.rawQuery(countQuery, null);

        if (cursor.moveToFirst()) {
            do {
                Integer post_id = Integer.parseInt(cursor.getString(cursor.getColumnIndex("post_id")));
                String date_posted = cursor.getString(cursor.getColumnIndex("date_posted"));

                String image = cursor.getString(cursor.getColumnIndex("post_image"));
                String video = cursor.getString(cursor.getColumnIndex("post_video"));
                String audio = cursor.getString(cursor.getColumnIndex("post_audio"));
                String posted_by_data = cursor.getString(cursor.getColumnIndex("post_creator"));
                String caption = cursor.getString(cursor.getColumnIndex("post_title"));
                String post_text = cursor.getString(cursor.getColumnIndex("post_text"));
                // liked is read as text and parsed here, while getPost reads it with getInt; both
                // yield 0 or 1 for the values addMePost writes.
                Integer liked = Integer.parseInt(cursor.getString(cursor.getColumnIndex("liked")));
                String likeData = cursor.getString(cursor.getColumnIndex("Likes"));
                String post_comments;

                try {
                    post_comments = cursor.getString(cursor.getColumnIndex("comments"));
                } catch (NullPointerException e) {
                    post_comments = null;
                    e.printStackTrace();
                }
                Boolean paid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("paid"))) == 1;

                PersonModel author = new PersonModel(posted_by_data);
                postData = new PostItem(post_id, Post.POST_TYPE_ME, date_posted, image, video, audio, author, caption, post_text, liked == 1, new Likes(likeData), Integer.parseInt(post_comments), paid);

            } while (cursor.moveToNext());
        }
        cursor.close();
        return postData;
    }

    /**
     * Returns up to five unpaid feed posts, newest id first, leaving out any id that also appears
     * in me_posts. position is a row offset, not a page number: 10 returns rows 11 to 15 of the
     * filtered list.
     */
    public PostItem[] getFeedPosts(Integer position) {
        String selectQuery;

        selectQuery = "SELECT * FROM posts " +
                "WHERE post_id NOT IN (SELECT post_id FROM me_posts) AND  paid = ?  ORDER BY post_id DESC  LIMIT 5 OFFSET " + position;

        SQLiteDatabase db = this.getWritableDatabase();

        // The paid filter is bound as the text "0". SQLite applies the INTEGER column's affinity
        // to the bound text before comparing, so it matches rows stored with 0.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"0"});

        // Sized from the cursor's row count, so each row's cursor position can be used directly as
        // its index in the array.
        PostItem[] results = new PostItem[cursor.getCount()];
        Integer[] postIds = new Integer[cursor.getCount()];

        if (cursor.moveToFirst()) {
            do {
                // The loop moves the cursor itself at the bottom and stops once it passes the last
                // row, so every row is visited exactly once.
                if (!cursor.isAfterLast()) {
                    Integer post_id = Integer.parseInt(cursor.getString(cursor.getColumnIndex("post_id")));
                    postIds[cursor.getPosition()] = post_id;
                    String date_posted = cursor.getString(cursor.getColumnIndex("date_posted"));

                    String image = cursor.getString(cursor.getColumnIndex("post_image"));
                    String video = cursor.getString(cursor.getColumnIndex("post_video"));
                    String audio = cursor.getString(cursor.getColumnIndex("post_audio"));
                    String posted_by_data = cursor.getString(cursor.getColumnIndex("post_creator"));
                    String caption = cursor.getString(cursor.getColumnIndex("post_title"));
                    String post_text = cursor.getString(cursor.getColumnIndex("post_text"));
                    Integer liked = cursor.getInt(cursor.getColumnIndex("liked"));
                    String likeData = cursor.getString(cursor.getColumnIndex("Likes"));
                    String post_comments;

                    try {
                        post_comments = cursor.getString(cursor.getColumnIndex("comments"));
                    } catch (NullPointerException e) {
                        post_comments = null;
                        e.printStackTrace();
                    }
                    Boolean paid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("paid"))) == 1;

                    // Every row returned is tagged as a feed post, and creator and likes are
                    // passed on as raw JSON text.
                    PostItem postData = new PostItem(post_id, Post.POST_TYPE_FEED, date_posted, image, video, audio, posted_by_data, caption, post_text, liked == 1, likeData, Integer.parseInt(post_comments), paid);
                    results[cursor.getPosition()] = postData;
                    cursor.moveToNext();
                } else {
                    break;
                }
            } while (true);
        }
        cursor.close();

        return results;
    }

    public PostItem[] getUserPosts(int person_id) {
        String selectQuery;
        // Combines the user's own posts (tagged '1') with cached feed posts (tagged '4') for one
        // author. GROUP BY post_id keeps one row per id when a post appears in both tables.
        // person_id is concatenated into the SQL as a number. UNION pairs columns by position, so
        // me_posts' columns are listed in the order of posts, where author_id comes first.
        selectQuery = "SELECT post_id,* FROM " +
                "(SELECT post_id, date_posted, post_image, post_text, post_video, post_audio, author_id, post_creator, " +
                "post_title, comments, post_comments, liked, paid, Likes, '1' as `post_type` FROM me_posts WHERE author_id = " + person_id + " " +
                "UNION SELECT *, '4' as `post_type` FROM posts WHERE author_id = " + person_id + " " +
                "ORDER BY post_id DESC ) " +
                "GROUP BY post_id ORDER BY post_id DESC ";

        SQLiteDatabase db = this.getWritableDatabase();

        // Each row carries two post_id columns (the outer post_id and the one expanded from *).
        // Both hold the same value, so it does not matter which one getColumnIndex picks. UNION
        // removes only rows that are identical in every column, and the two tags differ, so a post
        // stored in both tables reaches GROUP BY twice and which of its two rows survives is not
        // fixed by the query.
        Cursor cursor = db.rawQuery(selectQuery, null);

        PostItem[] results = new PostItem[cursor.getCount()];

        Log.d("myPostsCursor", "getAllPosts: " + cursor.getPosition());
        if (cursor.moveToFirst()) {
            do {
                if (!cursor.isAfterLast()) {
                    Integer post_id = Integer.parseInt(cursor.getString(cursor.getColumnIndex("post_id")));
                    // The tag is selected as text '1' or '4'; getInt turns it into 1 or 4, which
                    // becomes the PostItem's type.
                    Integer postType = cursor.getInt(cursor.getColumnIndex("post_type"));
                    String date_posted = cursor.getString(cursor.getColumnIndex("date_posted"));

                    String image = cursor.getString(cursor.getColumnIndex("post_image"));
                    String video = cursor.getString(cursor.getColumnIndex("post_video"));
                    String audio = cursor.getString(cursor.getColumnIndex("post_audio"));
                    String posted_by_data = cursor.getString(cursor.getColumnIndex("post_creator"));
                    String caption = cursor.getString(cursor.getColumnIndex("post_title"));
                    String post_text = cursor.getString(cursor.getColumnIndex("post_text"));

                    Integer liked = Integer.parseInt(cursor.getString(cursor.getColumnIndex("liked")));
                    String likeData = cursor.getString(cursor.getColumnIndex("Likes"));
                    String post_comments = cursor.getString(cursor.getColumnIndex("comments"));
                    // paid is read with getInt here instead of parsing text; for the stored 0 or 1
                    // both give the same result.
                    int paidInt = cursor.getInt(cursor.getColumnIndex("paid"));
                    Boolean paid = paidInt == 1;

                    PostItem postData = new PostItem(post_id, postType, date_posted, image, video, audio, posted_by_data, caption, post_text, liked == 1, likeData, Integer.parseInt(post_comments), paid);
                    results[cursor.getPosition()] = postData;
                    cursor.moveToNext();
                } else {
                    break;
                }
            } while (true);
        }

        cursor.close();
        return results;
    }

    /**
     * Interleaves a page of paid posts (offset pos) with a page of own posts (offset pos - 1). A
     * paid post is placed whenever the filled count is a multiple of three, and an own post
     * follows in each pass. For example, paid P1 and P2 with own M1 to M3 give P1, M1, M2, P2, M3.
     * With no own posts it returns an empty array even if paid posts exist.
     */
    public PostItem[] getAllPosts1(int pos) {

        PostItem[] postsPaid = getPaidPosts(pos);
        PostItem[] postsMe = getMePosts((pos-1));
        PostItem[] results = new PostItem[postsPaid.length + postsMe.length];

        if (postsMe.length > 0){
            Log.d("myPaidPostCount", String.valueOf(postsPaid.length));
            Log.d("myMEPostCount", String.valueOf(postsMe.length));
            int paidPostCounter = 0;
            int currPostCount = 0;
            int mePostCounter = 0;
            // Each pass adds at most one paid post and one own post, and the array length equals
            // the total of both, so the index cannot run past the end.
            for (int i = 0; i < results.length; i++) {
                if (currPostCount % 3 == 0 && postsPaid.length > paidPostCounter) {
                    results[currPostCount] = postsPaid[paidPostCounter];
                    paidPostCounter++;
                    currPostCount++;
                }
                if (postsMe.length > mePostCounter) {
                    results[currPostCount] = postsMe[mePostCounter];
                    mePostCounter++;
                    currPostCount++;
                }
            }
            Log.d("myMEAllPostCount", String.valueOf(results.length));
            return results;
        }
        return new PostItem[0];

    }

    /**
     * Puts the paid page first and the own-post page after it. The paid offset is pos divided by
     * Post.ME_POSTS_PAGE_SIZE with integer division, so pos at twice the page size gives paid
     * offset 2, while own posts use pos itself.
     */
    public PostItem[] getAllPosts(int pos) {

        PostItem[] postsPaid = getPaidPosts(pos / Post.ME_POSTS_PAGE_SIZE);//every fourth a post
        PostItem[] postsMe = getMePosts(pos);
        Log.d("myPaidPostCount", String.valueOf(postsPaid.length));
        Log.d("myMEPostCount", String.valueOf(postsMe.length));
        PostItem[] results = new PostItem[postsPaid.length + postsMe.length];

        // With no paid posts the own-post page is returned as it is, which may also be empty.
        if (postsPaid.length <= 0) {
            return postsMe;
        }
        System.arraycopy(postsPaid, 0, results, 0, postsPaid.length);
        System.arraycopy(postsMe, 0, results, postsPaid.length, postsMe.length);

        // If paid posts exist but there are no own posts, the result is an empty array, so paid
        // posts appear only next to own posts.
        if (postsMe.length > 0) {
            Log.d("myMEAllPostCount", String.valueOf(results.length));
            return results;
        }
        return new PostItem[0];
    }

    /**
     * Uses the default paid page size from Post.
     */
    public PostItem[] getPaidPosts(int position) {
        return getPaidPosts(position, Post.PAID_POSTS_PAGE_SIZE);
    }

    public PostItem[] getPaidPosts(int position, int limit) {
        String selectQuery;


        // Limit and offset go straight into the SQL as numbers; only the paid flag is bound, and
        // it is bound as "1".
        selectQuery = "SELECT * FROM posts " +
                "WHERE paid = ?  ORDER BY post_id DESC  LIMIT " + limit + " OFFSET " + position;

        SQLiteDatabase db = this.getWritableDatabase();

        Cursor cursor = db.rawQuery(selectQuery, new String[]{"1"});

        PostItem[] results = new PostItem[cursor.getCount()];

        Log.i("myPaidPost count", String.valueOf(cursor.getCount()));
        if (cursor.moveToFirst()) {
            do {
                if (!cursor.isAfterLast()) {
                    Integer post_id = Integer.parseInt(cursor.getString(cursor.getColumnIndex("post_id")));
                    String date_posted = cursor.getString(cursor.getColumnIndex("date_posted"));

                    String image = cursor.getString(cursor.getColumnIndex("post_image"));
                    String video = cursor.getString(cursor.getColumnIndex("post_video"));
                    String audio = cursor.getString(cursor.getColumnIndex("post_audio"));
                    String posted_by_data = cursor.getString(cursor.getColumnIndex("post_creator"));
                    String caption = cursor.getString(cursor.getColumnIndex("post_title"));
                    String post_text = cursor.getString(cursor.getColumnIndex("post_text"));
                    Integer liked = cursor.getInt(cursor.getColumnIndex("liked"));
                    String likeData = cursor.getString(cursor.getColumnIndex("Likes"));
                    String post_comments;

                    try {
                        post_comments = cursor.getString(cursor.getColumnIndex("comments"));
                    } catch (NullPointerException e) {
                        post_comments = null;
                        e.printStackTrace();
                    }
                    Boolean paid = Integer.parseInt(cursor.getString(cursor.getColumnIndex("paid"))) == 1;

                    // Tagged as paid whatever table flags are stored, and creator and likes are
                    // passed on as JSON text.
                    PostItem postData = new PostItem(post_id, Post.POST_TYPE_PAID, date_posted, image, video, audio, posted_by_data, caption, post_text, liked == 1, likeData, Integer.parseInt(post_comments), paid);
                    results[cursor.getPosition()] = postData;
                    cursor.moveToNext();
                } else {
                    break;
                }
            } while (true);
        }
        cursor.close();

        return results;
    }

    /**
     * Uses the own-post page size from Post.
     */
    public PostItem[] getMePosts(int position) {
        return getMePosts(position, Post.ME_POSTS_PAGE_SIZE);
    }

    /**
     * Returns only unpaid own posts (paid = 0), newest id first; own posts marked paid never
     * appear in these lists.
     */
    public PostItem[] getMePosts(int position, int limit) {
        String selectQuery;
        selectQuery = "SELECT * FROM me_posts " +
                "WHERE paid = ?  ORDER BY post_id DESC  LIMIT " + limit + " OFFSET " + position;

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"0"});
        PostItem[] results = new PostItem[cursor.getCount()];

        if (cursor.moveToFirst()) {
            do {
                if (!cursor.isAfterLast()) {
                    Integer post_id = Integer.parseInt(cursor.getString(cursor.getColumnIndex("post_id")));
                    String date_posted = cursor.getString(cursor.getColumnIndex("date_posted"));

                    String image = cursor.getString(cursor.getColumnIndex("post_image"));
                    String video = cursor.getString(cursor.getColumnIndex("post_video"));
                    String audio = cursor.getString(cursor.getColumnIndex("post_audio"));
                    String posted_by_data = cursor.getString(cursor.getColumnIndex("post_creator"));
                    String caption = cursor.getString(cursor.getColumnIndex("post_title"));
                    String post_text = cursor.getString(cursor.getColumnIndex("post_text"));
                    Integer liked = Integer.parseInt(cursor.getString(cursor.getColumnIndex("liked")));
                    String likeData = cursor.getString(cursor.getColumnIndex("Likes"));
                    String post_comments = cursor.getString(cursor.getColumnIndex("comments"));
                    Boolean paid = (cursor.getInt(cursor.getColumnIndex("paid"))) == 1;

                    PostItem postData = new PostItem(post_id, Post.POST_TYPE_ME, date_posted, image, video, audio, posted_by_data, caption, post_text, liked == 1, likeData, Integer.parseInt(post_comments), paid);
                    results[cursor.getPosition()] = postData;
                    cursor.moveToNext();
                } else {
                    break;
                }
            } while (true);
        }

        cursor.close();
        return results;
    }

    /**
     * Fetches one feed page by position and inserts each post into posts without clearing the
     * table. Posts already stored keep their old row because the primary-key insert is rejected.
     */
    public void fetchFeedPosts(ServiceCallback serviceCallback, Integer position) {
        // Posts

        String url = "https://api.example/app-api/post/news_feed/" + position;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // When the server reports error=true, its message goes to onFailure.
                            if (!response.getBoolean("error")) {
                                // getJSONArray throws if "response" is not an array, which lands
                                // in the catch below, unlike fetchNewPosts, which skips that case
                                // quietly.
                                JSONArray posts = response.getJSONArray("response");


                                //Loop through the post tem
                                for (int i = 0; i < posts.length(); i++) {
                                    JSONObject postData = posts.getJSONObject(i);
                                    String post_text = postData.getString("post_text");
                                    String post_title = postData.getString("post_caption");
                                    String post_img = postData.getString("post_img");
                                    String post_vid = postData.getString("post_vid");
                                    String post_audio = postData.getString("post_audio");
                                    String location = postData.getString("location");
                                    Boolean liked = postData.getBoolean("like");

                                    String date_posted = postData.getString("post_date");
                                    Integer post_id = postData.getInt("post_id");
                                    Integer paid = postData.getInt("paid");
                                    Integer author_id = postData.getInt("user_id");
                                    JSONObject commentsData = postData.getJSONObject("no_of_comments");
                                    Integer comments_count = commentsData.getInt("number");

                                    // The server's paid flag is kept, so paid items returned by
                                    // the feed endpoint also show up in getPaidPosts.
                                    PostItem post = new PostItem(post_id, Post.POST_TYPE_FEED, date_posted, post_img, post_vid, post_audio, postData.get("post_creator").toString(), post_title, post_text, liked, postData.get("likes").toString(), comments_count, (paid == 1));

                                    addPost("posts", post);

                                }
                                //Save the time stamp of the latest item
                                PreferenceHelper.setTimestamp(Post.POST_TYPE_FEED, mContext);

                                serviceCallback.onSuccess();
                            } else {
                                serviceCallback.onFailure(response.getString("message"));
                            }
                        } catch (JSONException e) {
                            // Here the raw exception message reaches the caller, not a fixed
                            // user-facing text.
                            serviceCallback.onFailure(e.getMessage());
                            e.printStackTrace();
                            Log.d("myFeedError", e.getMessage());

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Tag", "Error: " + error.getMessage());
                String errorString = null;
                Log.i("joe", "volley error:" + error.getMessage());
                try {
                    errorString = new String(error.networkResponse.data, "UTF-8");
                    Log.i("myRes", errorString);
                    // When the server sent a body, its text becomes the failure message. With no
                    // HTTP response the NullPointerException branch below sends the exception
                    // message instead.
                    serviceCallback.onFailure(errorString);
                } catch (UnsupportedEncodingException | NullPointerException e) {
                    e.printStackTrace();
                    serviceCallback.onFailure(error.getMessage());
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");

                headers.put("Authorisation", "Bearer " + PreferenceHelper.getAccessToken(mContext));
                return headers;
            }


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", " ");
                params.put("edtEmail", " ");
                params.put("edtPass", " ");
                return params;
            }

        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Fetches a page of paid posts and stores them in posts with paid forced to true, so
     * getPaidPosts can read them back regardless of what the server's paid field says.
     */
    public void fetchPaidPosts(ServiceCallback serviceCallback, Integer position) {
        // Posts

        String url = "https://api.example/app-api/post/paid_post/" + position;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (!response.getBoolean("error")) {
                                JSONArray posts = response.getJSONArray("response");


                                //Loop through the post tem
                                for (int i = 0; i < posts.length(); i++) {
                                    JSONObject postData = posts.getJSONObject(i);
                                    String post_text = postData.getString("post_text");
                                    String post_title = postData.getString("post_caption");
                                    String post_img = postData.getString("post_img");
                                    String post_vid = postData.getString("post_vid");
                                    String post_audio = postData.getString("post_audio");
                                    String location = postData.getString("location");
                                    Boolean liked = postData.getBoolean("like");

                                    String date_posted = postData.getString("post_date");
                                    Integer post_id = postData.getInt("post_id");
                                    // Fixed to 1 whatever the server sent, which matches the
                                    // forced true passed to PostItem below.
                                    Integer paid = 1;
                                    Integer author_id = postData.getInt("user_id");
                                    JSONObject commentsData = postData.getJSONObject("no_of_comments");
                                    Integer comments_count = commentsData.getInt("number");
                                    PostItem post = new PostItem(post_id, Post.POST_TYPE_PAID, date_posted, post_img, post_vid, post_audio, postData.get("post_creator").toString(), post_title, post_text, liked, postData.get("likes").toString(), comments_count, true);
                                    addPost("posts", post);


                                }
                                //Save the time stamp of the latest item
                                PreferenceHelper.setTimestamp(Post.POST_TYPE_PAID, mContext);
                                serviceCallback.onSuccess();
                            } else {
                                serviceCallback.onFailure(response.getString("message"));
                            }
                        } catch (JSONException e) {
                            // A JSON error both shows a Toast through mContext and is passed to
                            // the callback, so it must run where a Toast can be shown.
                            e.printStackTrace();
                            // A JSON error shows a toast and is passed on to the callback.
                            Toast.makeText(mContext, "Sorry, error getting featured posts. Please try again.", Toast.LENGTH_LONG).show();
                            serviceCallback.onFailure(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Tag", "Error: " + error.getMessage());
                String errorString = null;
                Log.i("joe", "volley error:" + error.getMessage());
                try {
                    errorString = new String(error.networkResponse.data, "UTF-8");
                    Log.i("myRes", errorString);
                } catch (UnsupportedEncodingException | NullPointerException e) {
                    e.printStackTrace();
                }
                serviceCallback.onFailure(error.getMessage());

            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");

                headers.put("Authorisation", "Bearer " + PreferenceHelper.getAccessToken(mContext));
                return headers;
            }


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", " ");
                params.put("edtEmail", " ");
                params.put("edtPass", " ");
                return params;
            }

        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Own posts are fetched first. Paid posts are requested only after that succeeds. On failure
     * the chain stops and the caller's callback gets the failure.
     */
    public void fetchHomePosts(ServiceCallback serviceCallback, Integer position) {
        // Me Posts first then the paid posts
        ServiceCallback meCallback = new ServiceCallback() {
            @Override
            public void onSuccess() {
                fetchPaidPosts(serviceCallback, position);
            }

            @Override
            public void onFailure(String error) {
                serviceCallback.onFailure(error);
            }
        };

        fetchMePosts(meCallback, position);
    }

    /**
     * Fetches a page of the user's own posts into me_posts. No retry policy is set here, so
     * Volley's default policy applies instead of the 60-second, five-retry one used by the other
     * fetches.
     */
    public void fetchMePosts(ServiceCallback serviceCallback, Integer position) {
        // Posts

        String url = "https://api.example/app-api/post/me/" + position;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The log tag includes the position, so log output from different
                            // pages can be told apart.
                            Log.d("myMePosts/" + String.valueOf(position), response.toString());
                            if (!response.getBoolean("error")) {
                                JSONArray posts = response.getJSONArray("response");


                                //Loop through the post tem
                                for (int i = 0; i < posts.length(); i++) {
                                    JSONObject postData = posts.getJSONObject(i);
                                    String post_text = postData.getString("post_text");
                                    String post_title = postData.getString("post_caption");
                                    String post_img = postData.getString("post_img");
                                    String post_vid = postData.getString("post_vid");
                                    String post_audio = postData.getString("post_audio");
                                    String location = postData.getString("location");
                                    Boolean liked = postData.getBoolean("like");

                                    String date_posted = postData.getString("post_date");
                                    Integer post_id = postData.getInt("post_id");
                                    Integer author_id = postData.getInt("user_id");
                                    Integer paid = postData.getInt("paid");
                                    JSONObject commentsData = postData.getJSONObject("no_of_comments");
                                    // Here post_creator must be a JSON object; getJSONObject
                                    // throws for any other type, while the other fetches accept
                                    // any value through get(...).toString().
                                    JSONObject creatorData = postData.getJSONObject("post_creator");
                                    Integer comments_count = commentsData.getInt("number");

                                    PostItem post = new PostItem(post_id, Post.POST_TYPE_ME, date_posted, post_img, post_vid, post_audio, creatorData.toString(), post_title, post_text, liked, postData.get("likes").toString(), comments_count, (paid == 1));

                                    // Stored through addMePost, so getMePosts, getMePost and the
                                    // me_posts part of getUserPosts read it.
                                    addMePost(post);

                                }


                                //Save the time stamp of the latest item
                                PreferenceHelper.setTimestamp(Post.POST_TYPE_ME, mContext);

                                serviceCallback.onSuccess();
                            } else {
                                // A server-side error stops fetchHomePosts' chain, because the
                                // wrapper's onFailure forwards it and paid posts are never
                                // requested.
                                serviceCallback.onFailure(response.getString("message"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(mContext, "Sorry, error fetching me Posts.", Toast.LENGTH_LONG).show();
                            serviceCallback.onFailure(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Tag", "Error: " + error.getMessage());
                String errorString = null;
                Log.i("joe", "volley error:" + error.getMessage());
                try {
                    errorString = new String(error.networkResponse.data, "UTF-8");
                    Log.i("myRes", errorString);
                } catch (UnsupportedEncodingException | NullPointerException e) {
                    e.printStackTrace();
                }
                serviceCallback.onFailure(error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");

                headers.put("Authorisation", "Bearer " + PreferenceHelper.getAccessToken(mContext));
                return headers;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", " ");
                params.put("edtEmail", " ");
                params.put("edtPass", " ");
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Fetches one page of another user's posts and stores them in posts tagged as feed items.
     * getUserPosts later finds them by author_id. The feed timestamp is updated too, the same one
     * fetchFeedPosts uses.
     */
    public void fetchUserPosts(ServiceCallback callback, Integer position, Integer user_id) {
        // Posts

        String url = "https://api.example/app-api/post/person_post/" + user_id + "/" + position;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            if (!response.getBoolean("error")) {
                                JSONArray posts = response.getJSONArray("response");


                                //Loop through the post tem
                                for (int i = 0; i < posts.length(); i++) {
                                    JSONObject postData = posts.getJSONObject(i);
                                    String post_text = postData.getString("post_text");
                                    String post_title = postData.getString("post_caption");
                                    String post_img = postData.getString("post_img");
                                    String post_vid = postData.getString("post_vid");
                                    String post_audio = postData.getString("post_audio");
                                    String location = postData.getString("location");
                                    Boolean liked = postData.getBoolean("like");

                                    String date_posted = postData.getString("post_date");
                                    Integer post_id = postData.getInt("post_id");
                                    Integer paid = postData.getInt("paid");
                                    Integer author_id = postData.getInt("user_id");
                                    JSONObject commentsData = postData.getJSONObject("no_of_comments");
                                    Integer comments_count = commentsData.getInt("number");

                                    PostItem post = new PostItem(post_id, Post.POST_TYPE_FEED, date_posted, post_img, post_vid, post_audio, postData.get("post_creator").toString(), post_title, post_text, liked, postData.get("likes").toString(), comments_count, (paid == 1));
                                    addPost("posts", post);

                                }
                                //Save the time stamp of the latest item
                                PreferenceHelper.setTimestamp(Post.POST_TYPE_FEED, mContext);

                                callback.onSuccess();
                            } else {
                                callback.onFailure(response.getString("message"));
                            }
                        } catch (JSONException e) {
                            callback.onFailure(e.getMessage());
                            e.printStackTrace();
                            Log.d("myFeedError", e.getMessage());

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Tag", "Error: " + error.getMessage());
                String errorString = null;
                Log.i("joe", "volley error:" + error.getMessage());
                try {
                    errorString = new String(error.networkResponse.data, "UTF-8");
                    Log.i("myRes", errorString);
                    callback.onFailure(errorString);
                } catch (UnsupportedEncodingException | NullPointerException e) {
                    e.printStackTrace();
                    callback.onFailure(error.getMessage());
                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");

                headers.put("Authorisation", "Bearer " + PreferenceHelper.getAccessToken(mContext));
                return headers;
            }


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", " ");
                params.put("edtEmail", " ");
                params.put("edtPass", " ");
                return params;
            }

        };
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * POSTs the given JSON array and expects back an array of objects that each carry post_id and
     * comments. For each one it rewrites that post's Likes column and its comment count in the
     * table chosen by post_type.
     */
    public void fetchPostsLikesComments(ServiceCallback serviceCallback, JSONArray postsJsonObj, int post_type) {
        String url = "https://api.example/app-api/post/likes";
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest(Request.Method.POST, url, postsJsonObj,
                new Response.Listener<JSONArray>() {

                    @Override
                    public void onResponse(JSONArray response) {
                        try {
                            // An empty response array has nothing to update and still counts as
                            // success.
                            if (response.length() > 0) {
                                //Loop through the response
                                for (int i = 0; i < response.length(); i++) {
                                    JSONObject postData = response.getJSONObject(i);
                                    Integer post_id = postData.getInt("post_id");
                                    Integer comments_count = postData.getInt("comments");
                                    //update the table
                                    UamuziDBHelper dbHelper = new UamuziDBHelper(mContext);
                                    // The whole response object, including its post_id and
                                    // comments keys, is stored as the Likes JSON text for that
                                    // post.
                                    dbHelper.updatePost(Post.tableName[post_type], post_id, "Likes", postData.toString());
                                    dbHelper.updatePost(Post.tableName[post_type], post_id, "comments", comments_count);
                                }
                            }
                            serviceCallback.onSuccess();
                        } catch (JSONException e) {
                            serviceCallback.onFailure(e.getMessage());
                            e.printStackTrace();
                            Log.d("myLikesCommentsError", e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Tag", "Error: " + error.getMessage());
                String errorString = null;
                Log.i("joe", "volley error:" + error.getMessage());
                try {
                    errorString = new String(error.networkResponse.data, "UTF-8");
                    Log.i("myRes", errorString);
                    serviceCallback.onFailure(errorString);
                } catch (UnsupportedEncodingException | NullPointerException e) {
                    e.printStackTrace();
                    serviceCallback.onFailure(error.getMessage());

                }

            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");

                headers.put("Authorisation", "Bearer " + PreferenceHelper.getAccessToken(mContext));
                return headers;
            }


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", " ");
                params.put("edtEmail", " ");
                params.put("edtPass", " ");
                return params;
            }

        };
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(
                60000,
                5,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Deletes the post locally from both posts and me_posts, and can also send a DELETE to the
     * server. The return value comes only from the local delete, because the server request
     * finishes after this method has returned.
     */
    public boolean deletePost(int post_id, boolean delFromServer) {
        final boolean[] deleted = {false};
        SQLiteDatabase db = this.getWritableDatabase();
        if (delFromServer) {
            getWritableDatabase();

            // The server delete runs in the background; its listeners only log and show Toasts and
            // report nothing back to the caller.
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.DELETE, "https://api.example/app-api/posts/" + post_id, null,
                    new Response.Listener<JSONObject>() {

                        @Override
                        public void onResponse(JSONObject response) {
                            if (response != null) {
                                Log.i("myRes", response.toString());
                                deleted[0] = true;
                            } else {
                                Toast.makeText(mContext, "Error deleting offer   .", Toast.LENGTH_LONG)
                                        .show();
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.i("myerr", error.toString());
                    String errorString = null;
                    try {
                        errorString = new String(error.networkResponse.data, "UTF-8");
                        Log.i("myerrRes", errorString);
                    } catch (UnsupportedEncodingException | NullPointerException e) {
                        e.printStackTrace();

                    }
                    Toast.makeText(mContext, "Error", Toast.LENGTH_SHORT).show();
                    error.printStackTrace();
                }


            }) {

                @Override
                public Map<String, String> getHeaders() {
                    Map<String, String> headers = new HashMap<>();
                    headers.put("Content-Type", "application/json");
                    headers.put("Accept", "application/json");
                    headers.put("Authorisation", "Bearer " + PreferenceHelper.getAccessToken(mContext));
                    return headers;
                }

            };
            // The no-argument DefaultRetryPolicy applies Volley's own defaults, not the 60-second
            // policy used by the fetch methods.
            jsonObjectRequest.setRetryPolicy(new

                    DefaultRetryPolicy());
            AppController.getInstance().addToRequestQueue(jsonObjectRequest);
        }

        // check if row was deleted
        deleted[0] = db.delete("posts", "post_id = " + post_id, null)
                + db.delete("me_posts", "post_id = ?", new String[]{String.valueOf(post_id)}) > 0;
        db.close();
        return deleted[0];
    }

    /**
     * Counts every row in people, including rows that savePersonImage created with only an image.
     */
    public int getPeopleCount() {
        String countQuery = "SELECT  * FROM people";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * Inserts a person with the server's id. last_updated is not set, so getPersonImageTimestamp
     * returns "0" for this person until savePersonImage runs, and an id that is already stored is
     * not inserted again.
     */
    public void addPerson(PersonModel person) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("person_id", person.getUser_id());
        values.put("first_name", person.getUser_name());
        values.put("person_des", person.getPerson_des());
        values.put("person_img", person.getImgData());
        values.put("person_type", person.getPerson_type());

        db.insert("people", null, values);
        db.close(); // Closing database connection
    }

    /**
     * Requires exactly one row; person_id is the primary key, so the count is 0 or 1 and the check
     * amounts to whether the row exists.
     */
    public boolean personExists(int person_id) {
        String countQuery = "SELECT * FROM " + "people" + " WHERE person_id = " + person_id;
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();
        if (count == 1) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Asks the server for a person's photo, passing the last update time in the path. Only a
     * response without an "error" key is saved; a response with that key still counts as success
     * but stores nothing.
     */
    public void fetchPersonImage(ServiceCallback callback, Integer person_id, String timestamp) {

        String url = "https://api.example/app-api/convo/pic/" + person_id + "/" + timestamp;

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("myPicRes", response.toString());
                            if (!response.has("error")) {

                                String photoData = response.getString("photo");
                                // Saves the photo text and stamps last_updated with the current
                                // time, so the next request sends a newer timestamp.
                                savePersonImage(person_id, photoData);

                            }
                            callback.onSuccess();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFailure(e.getMessage());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Tag", "Error: " + error.getMessage());
                String errorString = null;
                Log.i("joe", "volley error:" + error.getMessage());
                try {
                    errorString = new String(error.networkResponse.data, "UTF-8");
                    Log.i("myRes", errorString);
                } catch (UnsupportedEncodingException | NullPointerException e) {
                    e.printStackTrace();
                }
                callback.onFailure(error.getMessage());

            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");

                headers.put("Authorisation", "Bearer " + PreferenceHelper.getAccessToken(mContext));
                return headers;
            }


            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("name", " ");
                params.put("edtEmail", " ");
                params.put("edtPass", " ");
                return params;
            }

        };
        AppController.getInstance().addToRequestQueue(jsonObjectRequest);
    }

    /**
     * Reads the saved photo timestamp off the main thread, then queues the network fetch. The task
     * itself ends at once, and the outcome reaches the caller's callback later through the
     * wrapper.
     */
    public static class loadPersonImage extends AsyncTask<Integer, Void, Void> {
        ServiceCallback callback;
        Context mContext;

        public loadPersonImage(ServiceCallback serviceCallback, Context mContext) {
            this.callback = serviceCallback;
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Void doInBackground(Integer... params) {
            // Exactly one person id is expected; calling execute() with no argument fails here.
            Integer person_id = params[0];
            UamuziDBHelper dbHelper = new UamuziDBHelper(mContext);
            String timestamp = dbHelper.getPersonImageTimestamp(person_id);
            // Closed now: savePersonImage opens and closes its own connection when the photo comes.
            dbHelper.close();

            // Forwards both outcomes to the callback given to the task's constructor, reaching it
            // through loadPersonImage.this because the local variable has the same name.
            ServiceCallback callback = new ServiceCallback() {
                @Override
                public void onSuccess() {
                    loadPersonImage.this.callback.onSuccess();
                }

                @Override
                public void onFailure(String s) {
                    loadPersonImage.this.callback.onFailure(s);
                }
            };
            dbHelper.fetchPersonImage(callback, person_id, timestamp);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    /**
     * Stores the image text and the current time in epoch seconds as text:
     * System.currentTimeMillis() divided by 1000 with integer division, so 12,345 ms would give
     * "12". An existing person is updated, and an unknown id gets a new row holding only image,
     * time and id.
     */
    public void savePersonImage(int person_id, String encodedImage) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("person_img", encodedImage);

        values.put("last_updated", String.valueOf(System.currentTimeMillis() / 1000));
        // person already in db
        if (personExists(person_id)) {
            db.update("people", values, "person_id = " + person_id, null);

            db.close(); // Closing database connection
        } else {
            //create new
            values.put("person_id", person_id);
            db.insert("people", null, values);
            db.close(); // Closing database connection
        }
    }

    /**
     * Returns the stored image text, or null when the person is unknown or has no image.
     */
    public String getPersonImage(int personId) {
        String image = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String countQuery = "SELECT * FROM people WHERE person_id = " + personId;
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor.moveToFirst()) {
            image = cursor.getString(cursor.getColumnIndex("person_img"));

        }
        cursor.close();
        return image;
    }

    /**
     * Returns "0" for an unknown person, and for a known person with no last_updated.
     */
    public String getPersonImageTimestamp(int personId) {
        // The existence check runs as a separate query before the lookup, so an unknown person
        // returns "0" without opening a cursor here.
        if (!personExists(personId)) {
            return "0";
        }

        String timeStamp = null;
        SQLiteDatabase db = this.getWritableDatabase();
        String countQuery = "SELECT * FROM people WHERE person_id = " + personId;
        Cursor cursor = db.rawQuery(countQuery, null);
        if (cursor.moveToFirst()) {
            timeStamp = cursor.getString(cursor.getColumnIndex("last_updated"));

        }
        cursor.close();
        // A null last_updated, as left by addPerson, also becomes "0", so the server is asked for
        // the photo as if none had been stored.
        return timeStamp != null ? timeStamp : "0";
    }

    /**
     * Copies one JSON field into ContentValues according to a type code: 0 for int, 1 for string,
     * 3 for an array stored as its text, 4 for boolean. Any other code, such as 2, adds nothing. A
     * conversion failure is logged and leaves the column out.
     */
    private void valuesAdd(ContentValues values, String ColumnName, JSONObject json, String key, Integer type) {

        // JSONObject.isNull is true both for a missing key and for a JSON null, so both cases
        // write an explicit SQL NULL.
        if (!json.isNull(key)) {
            if (type == 0) {
                try {
                    values.put(ColumnName, json.getInt(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            } else if (type == 1) {
                try {
                    values.put(ColumnName, json.getString(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (type == 3) {
                try {
                    values.put(ColumnName, String.valueOf(json.getJSONArray(key)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (type == 4) {
                try {
                    values.put(ColumnName, json.getBoolean(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        } else {
            // The String cast picks the put(String, String) overload; a bare null would match
            // several put overloads and not compile.
            values.put(ColumnName, (String) null);
        }

    }

}
