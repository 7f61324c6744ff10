/*
 * Fills a RecyclerView with one post's comments and lets the user add one. onCreate reads the post
 * id, attaches an empty CommentAdapter, wires the add button and then calls loadComments. That
 * method sends an authenticated GET, shows the progress bar while it runs and hands the whole
 * parsed list to the adapter when the reply arrives. The dialog opened by the button gets the same
 * id, and its success callback calls loadComments again.
 */
package ke.co.techmata.uamuzi.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ke.co.techmata.uamuzi.Const;
import ke.co.techmata.uamuzi.R;
import ke.co.techmata.uamuzi.adapters.CommentAdapter;
import ke.co.techmata.uamuzi.helper.AppController;
import ke.co.techmata.uamuzi.helper.PreferenceHelper;
import ke.co.techmata.uamuzi.helper.ServiceCallback;
import ke.co.techmata.uamuzi.models.Comments;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the comments on the post given in the "post_id" extra; new ones are written in
 * DialogComment, after which the list is loaded again.
 */
public class ActivityComments extends AppCompatActivity {

    // Started for a result from a FragmentActivity, which only accepts 16-bit request codes.
    public static final int REQUEST_CODE = 1001;

    /**
     * Read once in onCreate and 0 when the intent has no "post_id" extra; both the fetch URL and
     * the dialog's arguments use it.
     */
    private int post_id;
    private CommentAdapter mCommentAdapter;
    private ProgressBar pbComments;
    private TextView tvNone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getAttributes().windowAnimations = R.style.Fade;

        setContentView(R.layout.activity_comments);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Comments");

        post_id = getIntent().getIntExtra("post_id", 0);

        RecyclerView rvComments = findViewById(R.id.rvComments);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvComments.setLayoutManager(mLayoutManager);
        // Starts empty so the list can be drawn before the first reply; setComments later replaces
        // its contents.
        mCommentAdapter = new CommentAdapter(this, new ArrayList<Comments>());
        rvComments.setAdapter(mCommentAdapter);

        pbComments = findViewById(R.id.pbCommentsList);
        tvNone = findViewById(R.id.tvCommentsNone);

        Button btnAddComment = findViewById(R.id.btnAddComment);
        btnAddComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle args = new Bundle();
                args.putInt("post_id", post_id);
                DialogComment dialogComment = new DialogComment();
                dialogComment.setArguments(args);
                // Only success reloads; a failed post leaves the list as it was, and any message
                // is left to the dialog.
                dialogComment.setCallback(new ServiceCallback() {
                    @Override
                    public void onSuccess() {
                        loadComments();
                    }

                    @Override
                    public void onFailure(String error) {
                    }
                });
                dialogComment.show(getSupportFragmentManager(), "dialog_comment");
            }
        });

        // Must run after the views and adapter above are assigned, since the reply handlers use
        // pbComments, tvNone and mCommentAdapter.
        loadComments();
    }

    /**
     * Fetches the post's comments, oldest first, and replaces the list with them.
     */
    private void loadComments() {
        pbComments.setVisibility(View.VISIBLE);

        // The id is appended straight to Const.COMMENT_FETCH, e.g. post 114 adds "114" to the end
        // of that string.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                Const.COMMENT_FETCH + post_id, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        pbComments.setVisibility(View.GONE);
                        // A reply without a "response" array counts as an error: the server's
                        // "error" text or the default is toasted, and the old list and the empty
                        // notice stay as they were.
                        JSONArray commentsArray = response.optJSONArray("response");
                        if (commentsArray == null) {
                            Toast.makeText(ActivityComments.this, response.optString("error", "Error getting comments"), Toast.LENGTH_SHORT).show();
                            return;
                        }
                        ArrayList<Comments> comments = new ArrayList<>();
                        // The try wraps the whole loop, so a malformed entry ends parsing and only
                        // the comments before it are shown.
                        try {
                            for (int i = 0; i < commentsArray.length(); i++) {
                                comments.add(new Comments(commentsArray.getJSONObject(i)));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        mCommentAdapter.setComments(comments);
                        // The empty notice follows each new list, so a reload that returns no
                        // comments shows it again.
                        tvNone.setVisibility(comments.isEmpty() ? View.VISIBLE : View.GONE);
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                pbComments.setVisibility(View.GONE);
                AppController.onErrorResponse(ActivityComments.this, error, null);
            }
        }) {

            // Volley asks for the headers when it performs the request, so the access token is
            // read then, not when loadComments builds the request.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorisation", "Bearer " + PreferenceHelper.getAccessToken(ActivityComments.this));
                return headers;
            }
        };

        // Volley delivers both listeners on the main thread, which is why they change views
        // directly.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
}
