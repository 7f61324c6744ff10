/*
 * Shows the profile of the person who wrote a stored post. It first fills the screen from the
 * local database, then refines the header from a server profile request, lets the user page in
 * more posts and downloads a manifesto PDF. onCreate shows local data first; only when getProfile
 * succeeds does it enable the manifesto button and attach the scroll listener that calls
 * loadAllUserPosts. The posts array, number_posts and manifestoURL link these steps: getProfile
 * sets the expected post count and may set the manifesto link, and loadAllUserPosts checks its
 * reload against that count. A manifesto tap passes a storage-permission check, then downloadPdf
 * queues the file with DownloadManager, and a one-shot receiver calls openPDF when that download
 * completes.
 */
package ke.co.techmata.uamuzi.views;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Base64;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import ke.co.techmata.uamuzi.R;
import ke.co.techmata.uamuzi.adapters.MyPostsAdapter;
import ke.co.techmata.uamuzi.database.UamuziDBHelper;
import ke.co.techmata.uamuzi.helper.AppController;
import ke.co.techmata.uamuzi.helper.PreferenceHelper;
import ke.co.techmata.uamuzi.helper.ServiceCallback;
import ke.co.techmata.uamuzi.models.AspirantModel;
import ke.co.techmata.uamuzi.models.PersonModel;
import ke.co.techmata.uamuzi.models.PostItem;

import org.json.JSONException;
import org.json.JSONObject;

/*
    Profile of the person who made the selected post
 */
public class ActivityProfile extends AppCompatActivity {

    private Context context;
    /**
     * Total posts reported by the server profile; it stays 0 until getProfile succeeds, and
     * loadAllUserPosts treats reaching it as the end of the list.
     */
    private Integer number_posts = 0;
    /**
     * Posts of this user as last read from the local database; its length is the offset for the
     * next server fetch.
     */
    private PostItem[] posts;

    /**
     * Author id taken from the post; a value of 0 makes onCreate skip the server profile lookup.
     */
    private Integer userID = 0;

    private MyPostsAdapter mPostsAdapter;
    /**
     * Static, so one list backs every instance of this screen; onCreate clears and refills it from
     * the local database.
     */
    private static ArrayList<PostItem> listPosts = new ArrayList<>();

    private DownloadManager downloadManager;
    private ImageView ivAsp;
    private TextView tvAspName;
    private TextView tvPostCount;
    private TextView tvAudienceCount;
    private TextView tvAspArea;
    private TextView txPosition;
    private Button btnProfAbout;
    private Button btnProfPosts;
    private Button btnProfManifesto;
    private ProgressBar pbLoadMore;
    private ProgressBar pbLoadManifesto;
    private LinearLayout lytAspAbout;
    private TextView tvAspBio;
    private TextView tvAspBirthday;
    /**
     * Id returned by enqueue; the completion receiver compares each broadcast's download id
     * against it.
     */
    private long downloadReference;
    /** Waits for the running manifesto download; null when none runs. */
    private BroadcastReceiver receiver;
    /**
     * Fallback link, used until getProfile finds a usable document value in the response.
     */
    private String manifestoURL = "http://votes.example/files/manifesto.pdf";
    /**
     * Set on each manifesto tap before the permission check, so the permission callback can
     * download under the same name.
     */
    private String fileName;
    /**
     * Local database helper that supplies the post, its author's picture and the author's stored
     * posts.
     */
    private UamuziDBHelper mDB;
    private RecyclerView rvAspPosts;
    /**
     * Parses the server's year-month-day birth date; sdfDateTime1 below rewrites it as
     * day/month/year for display.
     */
    private static SimpleDateFormat sdfDateTime = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private static SimpleDateFormat sdfDateTime1 = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getAttributes().windowAnimations = R.style.Fade;

        setContentView(R.layout.activity_profile);

        context = this;

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Both extras pick the stored post whose author this screen shows.
        final Integer postId = getIntent().getExtras().getInt("post_id");
        final Integer postType = getIntent().getExtras().getInt("post_type");

        mDB = new UamuziDBHelper(this);

        final PersonModel myAspirant = mDB.getPost(postType, postId).getPosted_by();
        // Without an author there is nothing to show, so the screen closes and returns before any
        // view is looked up.
        if (myAspirant == null) {
            Toast.makeText(this, "Error getting info!", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        Log.d("myAspirant", String.valueOf(myAspirant));

        tvAspName = findViewById(R.id.tvAspName);
        tvPostCount = findViewById(R.id.tvAspPosts);
        // Post and audience counts stay hidden until the server profile supplies them.
        tvPostCount.setVisibility(View.GONE);
        tvAudienceCount = findViewById(R.id.tvAspAudience);
        tvAudienceCount.setVisibility(View.GONE);
        tvAspArea = findViewById(R.id.tvAspArea);
        txPosition = findViewById(R.id.txPosition);
        ivAsp = findViewById(R.id.ivAsp);
        lytAspAbout = findViewById(R.id.lytAspAbout);
        tvAspBio = findViewById(R.id.tvAspBio);
        tvAspBirthday = findViewById(R.id.tvAspBirthday);

        userID = myAspirant.getUser_id();

        tvAspName.setText(myAspirant.getFullName());

        // Local header text is the incumbent or aspirant label followed by the admin name;
        // getProfile overwrites it with server values on success.
        String admin = (myAspirant.getElected() == AspirantModel.ASP_POS_INCUMBENT ? "Incumbent, " : "Aspirant, ") + myAspirant.getAdminName();
        // An empty area name leaves the layout's own position text in place.
        if(!myAspirant.getAreaName().equals("")) txPosition.setText(myAspirant.getAreaName());
        tvAspArea.setText(admin);


        String profile_pic = mDB.getPersonImage(userID);

        // The stored picture is Base64 text; the decoded bytes go to Glide, which shows the avatar
        // drawable if it cannot load them as an image.
        byte[] imageBytes = Base64.decode(profile_pic, Base64.DEFAULT);
        Glide.with(context)
                .asBitmap()
                .load(imageBytes)
                .apply(new RequestOptions().error(R.drawable.ic_user_avatar))
                .into(new BitmapImageViewTarget(ivAsp) {
                    // Shows the loaded bitmap as a circular drawable instead of the plain bitmap
                    // Glide would set.
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                        circularBitmapDrawable.setCircular(true);
                        ivAsp.setImageDrawable(circularBitmapDrawable);
                    }
                });

        // A zero id skips the server profile, so the manifesto button stays disabled and no scroll
        // listener is attached.
        if(this.userID != 0) {
            getProfile(userID, new ServiceCallback() {
                @Override
                public void onSuccess() {
                    // The callback runs later on the main thread, after onCreate has assigned
                    // btnProfManifesto.
                    btnProfManifesto.setEnabled(true);

                    final NestedScrollView nestedScrollView = findViewById(R.id.nsvProfilePosts);

                    // Load more posts when scrolled down to the bottom
                    nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
                        @Override
                        public void onScrollChange(NestedScrollView view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                            // Guards against a scroll view that has no children.
                            if(view.getChildAt(view.getChildCount() - 1) != null) {
                                // Fires at the bottom while moving down: with content 2000 px tall
                                // in an 800 px view, any downward scroll to 1200 or beyond fetches
                                // more.
                                if (scrollY >= (view.getChildAt(view.getChildCount() - 1).getMeasuredHeight() - view.getMeasuredHeight()) && scrollY > oldScrollY) {
                                    loadAllUserPosts(userID);
                                }
                            }

                        }
                    });
                }

                // On failure the screen keeps its local data and the manifesto button stays
                // disabled.
                @Override
                public void onFailure(String error_message) {

                }
            });
        }

        // Local posts are shown first; this array also fixes the offset for the first server
        // fetch.
        posts = mDB.getUserPosts(userID);

        // The adapter is built on the shared static list, which is refilled just below.
        mPostsAdapter = new MyPostsAdapter(this, listPosts);
        rvAspPosts = findViewById(R.id.rvAspPosts);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvAspPosts.setLayoutManager(mLayoutManager);
        rvAspPosts.setAdapter(mPostsAdapter);

        // Clearing first removes posts left in the static list by an earlier instance before this
        // user's posts are added.
        listPosts.clear();
        listPosts.addAll(Arrays.asList(posts));
        mPostsAdapter.setPosts(listPosts);

        pbLoadManifesto = findViewById(R.id.pbLoadManifesto);

        pbLoadMore = findViewById(R.id.pbLoadMore);

        btnProfAbout = findViewById(R.id.btnProfAbout);
        // About tab: switches the buttons to their alternate backgrounds and shows the bio section
        // in place of the posts list.
        btnProfAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnProfAbout.setBackground(ContextCompat.getDrawable(ActivityProfile.this,
                        R.drawable.bg_profile_button_left_alt));
                btnProfPosts.setBackground(ContextCompat.getDrawable(ActivityProfile.this,
                        R.drawable.bg_profile_button_right_alt));
                btnProfManifesto.setBackground(ContextCompat.getDrawable(ActivityProfile.this,
                        R.drawable.bg_profile_button_center));

                rvAspPosts.setVisibility(View.GONE);
                lytAspAbout.setVisibility(View.VISIBLE);
            }
        });

        btnProfPosts = findViewById(R.id.btnProfPosts);
        // Posts tab restores the default backgrounds and shows the list again.
        btnProfPosts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnProfAbout.setBackground(ContextCompat.getDrawable(ActivityProfile.this, R.drawable.bg_profile_button_left));
                btnProfPosts.setBackground(ContextCompat.getDrawable(ActivityProfile.this, R.drawable.bg_profile_button_right));
                btnProfManifesto.setBackground(ContextCompat.getDrawable(ActivityProfile.this, R.drawable.bg_profile_button_center));

                rvAspPosts.setVisibility(View.VISIBLE);
                lytAspAbout.setVisibility(View.GONE);
            }
        });
        btnProfManifesto = findViewById(R.id.btnProfManifesto);
        // Disabled until getProfile succeeds, which is when the fallback link may be replaced by
        // the server's document.
        btnProfManifesto.setEnabled(false);
        btnProfManifesto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btnProfAbout.setBackground(ContextCompat.getDrawable(ActivityProfile.this, R.drawable.bg_profile_button_left));
                btnProfPosts.setBackground(ContextCompat.getDrawable(ActivityProfile.this, R.drawable.bg_profile_button_right_alt));
                btnProfManifesto.setBackground(ContextCompat.getDrawable(ActivityProfile.this, R.drawable.bg_profile_button_center_alt));

                // The name holds the user id and the current milliseconds, so each tap writes a
                // new file name, e.g. user 7 gives manifesto_7_ followed by the time.
                fileName = "manifesto_" + String.valueOf(userID) + "_" + System.currentTimeMillis() + ".pdf";

                // Without write permission the download waits for onRequestPermissionsResult under
                // request code 2424; with it, the download starts at once.
                if(ActivityCompat.checkSelfPermission(ActivityProfile.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(ActivityProfile.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2424);
                } else {
                    downloadPdf(manifestoURL, fileName);
                }

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar's up arrow closes this screen; other items go to the superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                this.finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void loadAllUserPosts(final int userID) {

        pbLoadMore.setVisibility(View.VISIBLE);
        // Number of posts held before the fetch; it is passed to fetchUserPosts as the offset and
        // logged beside the new count.
        final Integer offset = posts.length;

        mDB.fetchUserPosts(new ServiceCallback() {
            @Override
            public void onSuccess() {
                // Rereads every stored post for this user rather than appending only the fetched
                // batch.
                posts = mDB.getUserPosts(userID);
                Log.i("myPosts server/" + String.valueOf(offset), "-> " + posts.length);

                // The reloaded list replaces the shown one, so each stored post shows once.
                mPostsAdapter.setPosts(new ArrayList<>(Arrays.asList(posts)));

                // When the reload matches the server's post_count, e.g. 12 of 12, the list has
                // reached its end; number_posts is set by now because the scroll listener exists
                // only after getProfile succeeded.
                if(posts.length == number_posts) {
                    pbLoadMore.setVisibility(View.GONE);
                    Toast.makeText(ActivityProfile.this, "Bottom of list", Toast.LENGTH_SHORT).show();
                }

                // The spinner is hidden whether or not the end was reached.
                pbLoadMore.setVisibility(View.GONE);

            }

            @Override
            public void onFailure(String error_message) {
                // A failed fetch only hides the spinner; the next bottom scroll retries with the
                // same offset.
                pbLoadMore.setVisibility(View.GONE);
            }
        }, offset, userID);
    }

    private void getProfile(final Integer user_id, final ServiceCallback serviceCallback) {

        // GET to the aspirant endpoint for this id; the response fills the header, bio, counts and
        // birthday and may replace manifestoURL.
        final JsonObjectRequest getProfileRequest = new JsonObjectRequest(Request.Method.GET, "https://votes.example/api/aspirant/" + user_id, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            Log.i("myRes", response.toString(2));
                            Log.i("myRes", response.getString("document"));

                            // A response that carries an error field is passed to the callback as
                            // a failure with that text.
                            if (!response.has("error")) {

                                if (response.has("aspirant_id")) {
                                    tvAspName.setText(response.getString("first_name") + " " + response.getString("last_name"));

                                    String admin;
                                    String area_name;

                                    // A JSON null elected falls back to the aspirant label;
                                    // otherwise the integer value indexes
                                    // AspirantModel.aspPosition.
                                    if (response.get("elected") == JSONObject.NULL)
                                        admin = AspirantModel.aspPosition[AspirantModel.ASP_POS_ASPIRANT] + ", ";
                                    else
                                        admin = AspirantModel.aspPosition[response.getInt("elected")] + ", ";

                                    admin += response.getString("admin_name");

                                    // A JSON null area_name becomes an empty string, which clears
                                    // the position text.
                                    if (!response.get("area_name").equals(JSONObject.NULL))
                                        area_name = String.valueOf(response.get("area_name"));
                                    else
                                        area_name = "";

                                    txPosition.setText(area_name);
                                    tvAspArea.setText(admin);
                                    tvAspBio.setText(response.getString("bio"));

                                    // Counts above 1 take "posts", e.g. "3 posts"; 1 or less takes
                                    // "post". The same value goes into number_posts for the
                                    // end-of-list check.
                                    String posts_count = String.valueOf(response.getInt("post_count"));
                                    number_posts = response.getInt("post_count");
                                    if(response.getInt("post_count") > 1) posts_count += " posts";
                                    else posts_count += " post";

                                    tvPostCount.setText(posts_count);
                                    tvPostCount.setVisibility(View.VISIBLE);

                                    String audience = String.valueOf(response.getInt("audience_count"));
                                    audience += " audience";
                                    tvAudienceCount.setText(audience);
                                    tvAudienceCount.setVisibility(View.VISIBLE);

                                    String dateOfBirth = response.getString("date_of_birth");

                                    // If the value does not match year-month-day, the raw string
                                    // from the response is shown unchanged.
                                    try {
                                        Date sourceDate = sdfDateTime.parse(response.getString("date_of_birth"));
                                        dateOfBirth = sdfDateTime1.format(sourceDate);
                                    } catch (ParseException e) {
                                        e.printStackTrace();
                                    }

                                    tvAspBirthday.setText(dateOfBirth);

                                    String manifestoURL = response.getString("document");

                                    // Only a non-empty value other than the text null replaces the
                                    // fallback link that a later tap downloads.
                                    if (manifestoURL != null && !manifestoURL.equals("null") && !manifestoURL.isEmpty() && manifestoURL != JSONObject.NULL)
                                        ActivityProfile.this.manifestoURL = manifestoURL;


                                    // Success is reported only after every view has been filled.
                                    serviceCallback.onSuccess();
                                } else {
                                    serviceCallback.onFailure(response.getString("error"));
                                }
                            } else {
                                serviceCallback.onFailure(response.getString("error"));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            serviceCallback.onFailure(null);
                            Toast.makeText(context, "Sorry, error occurred. Please try again.", Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Network and HTTP failures go to the shared handler in AppController and then to
                // the callback, which leaves the screen on local data.
                Log.i("myProfError", "volley error:" + error.getMessage());
                AppController.onErrorResponse(context, error, null);
                serviceCallback.onFailure(null);
            }
        }) {
            // Sends the stored access token as a bearer value with each profile request.
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> params = new HashMap<>();
                params.put("Content-Type", "application/json");
                params.put("Authorisation", "Bearer " + PreferenceHelper.getAccessToken(context));
                return params;
            }

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", " ");
                params.put("edtEmail", " ");
                params.put("edtPass", " ");
                return params;
            }
        };

        // Queued on the app-wide Volley queue; the listeners above run once the response arrives.
        AppController.getInstance().addToRequestQueue(getProfileRequest);

    }

    private void downloadPdf(String durl, final String pdfFileName) {

        Log.d("myURL", durl);

        // Swaps the button for a spinner; onReceive swaps them back when this download completes.
        pbLoadManifesto.setVisibility(View.VISIBLE);
        btnProfManifesto.setVisibility(View.GONE);

        Uri uri=Uri.parse(durl);
        downloadManager = (DownloadManager)getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(uri);
        // Wi-Fi or mobile data are allowed and roaming is excluded below; the system shows a
        // notification once the download finishes.
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        }
        request.setAllowedOverRoaming(false);
        request.setTitle("Manifesto Downloading");
        request.setDescription("UamuziApp Manifesto");
        // Saved in the public Downloads folder under pdfFileName, the same path openPDF rebuilds.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,pdfFileName);
        // enqueue returns an id at once; the file arrives later, announced by a completion
        // broadcast.
        downloadReference = downloadManager.enqueue(request);

        // This receiver reacts to the completion of this download only. It then unregisters
        // itself, restores the button and tries to open the file; onDestroy unregisters it if the
        // screen closes first.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                // The id check keeps completions of other downloads from triggering this receiver.
                if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)
                        && intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) == downloadReference) {

                    // Unregistering and clearing the field together keeps onDestroy from
                    // unregistering it a second time, which Android rejects with an exception.
                    unregisterReceiver(this);
                    receiver = null;
                    pbLoadManifesto.setVisibility(View.GONE);
                    btnProfManifesto.setVisibility(View.VISIBLE);

                    openPDF(pdfFileName);

                }
            }
        };

        // Registered on every download; the button stays hidden until this one completes.
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));


    }

    private void openPDF(String file) {

        // Rebuilds the Downloads path that downloadPdf gave to DownloadManager.
        File pdfFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath()
                + File.separator + file);

        Intent intent=new Intent(Intent.ACTION_VIEW);

        Uri pdfURI;

        // From Android N a file Uri cannot be passed to another app, so a content Uri from the
        // app's FileProvider is used, with read access granted to the viewer.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            pdfURI  = FileProvider.getUriForFile(this, "ke.co.techmata.uamuzi.fileprovider", pdfFile);
        } else {
            pdfURI = Uri.fromFile(pdfFile);

        }

        Log.i("myPath", String.valueOf(pdfURI));

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // NEW_TASK starts the viewer in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setDataAndType(pdfURI,"application/pdf");

        // With no app that handles PDFs, the exception is logged and nothing else happens.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Non-null only while a download is pending, because onReceive clears the field.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        Log.d("myPermissionRes", String.valueOf(requestCode));

        switch (requestCode) {
            case 2424: {
                // An empty result means the request was interrupted; only a grant starts the
                // download, under the fileName chosen at the tap.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    downloadPdf(manifestoURL, fileName);
                }
            }
        }

    }

    public class DownloadBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {

            }
        }
    }
}
