/*
 * Dialog that posts a comment on one post, whose id comes from the "post_id" argument. Post checks
 * that the text is not empty, sends the text and id as a POST to the comment URL for that id, and
 * reports the outcome through the callback given to setCallback. A reply containing "comment_id"
 * counts as success: a toast appears, the callback runs and the dialog closes. Any other reply or
 * network error shows the button again and calls the callback's onFailure. setCallback must be
 * called before a post finishes, because both outcomes call mCallback without a null check.
 */
package ke.co.techmata.uamuzi.views;

import android.app.Activity;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import ke.co.techmata.uamuzi.Const;
import ke.co.techmata.uamuzi.R;
import ke.co.techmata.uamuzi.helper.AppController;
import ke.co.techmata.uamuzi.helper.PreferenceHelper;
import ke.co.techmata.uamuzi.helper.ServiceCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class DialogComment extends DialogFragment {
    private EditText edtComment;
    private ProgressBar pbComments;
    private RecyclerView rvComment;
    private Button btnPost;
    /**
     * Taken from the arguments; Bundle.getInt gives 0 when the bundle is not empty but lacks
     * "post_id".
     */
    private int post_id;
    private ServiceCallback mCallback;

    /**
     * Returns this so the call can be chained while the dialog is being built, for example new
     * DialogComment().setCallback(cb).
     */
    public DialogComment setCallback(ServiceCallback callback) {
        mCallback = callback;
        return this;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window background is made transparent so only the inflated layout is drawn.
        getDialog().getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        final View view = inflater.inflate(R.layout.dialog_comment, container);

        Bundle extras = getArguments();
        // Missing arguments dismiss the dialog, but the view is still built and returned below.
        if (extras == null || extras.isEmpty()) {
            Toast.makeText(getActivity(), "Oops. Please try again.", Toast.LENGTH_LONG).show();
            dismiss();
        } else {
            post_id = extras.getInt("post_id");
        }
        pbComments = (ProgressBar) view.findViewById(R.id.pbComments);
        edtComment = (EditText) view.findViewById(R.id.edtCommentText);
        ((InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(edtComment.getWindowToken(), 0);

        btnPost = (Button) view.findViewById(R.id.btnCommentPost);
        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // TextUtils.isEmpty is true only for null or zero length, so whitespace-only text
                // is still posted.
                if (TextUtils.isEmpty(edtComment.getText())) {
                    edtComment.setError("Please enter your comment. \nThank you");
                } else {
                    // Posting hides the button so only one request runs at a time; failure shows
                    // it again. The toasts use the button's context, which stays set after the
                    // dialog is dismissed and detached.
                    pbComments.setVisibility(View.VISIBLE);
                    btnPost.setVisibility(View.GONE);
                    JSONObject params = new JSONObject();
                    try {
                        params.put("comment", edtComment.getText().toString());
                        params.put("post_id", post_id);
                        params.put("api_key", 1111);
                        postComment(params, new ServiceCallback() {
                            @Override
                            public void onSuccess() {
                                Toast.makeText(v.getContext(), "Comment made", Toast.LENGTH_SHORT).show();
                                mCallback.onSuccess();
                                dismiss();
                            }

                            @Override
                            public void onFailure(String error) {
                                pbComments.setVisibility(View.GONE);
                                btnPost.setVisibility(View.VISIBLE);
                                // The caller always receives null on failure; the error text from
                                // postComment is not passed on.
                                mCallback.onFailure(null);
                                Toast.makeText(v.getContext(), "Error commenting", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Asks for the keyboard to be visible once the dialog window is shown, so the user can
        // type straight away.
        getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    private void postComment(JSONObject params, final ServiceCallback callback) {
        // The URL uses the post_id field, which holds the same value as the "post_id" entry in
        // params.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                Const.COMMENT_CREATE + post_id, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.i("myRes", response.toString(2));
                            // Only the presence of "comment_id" is checked: {"comment_id":12}
                            // succeeds, and {"error":"x"} fails.
                            if (response.has("comment_id")) {
                                callback.onSuccess();
                            } else {
                                callback.onFailure(null);
                                // The failure callback runs first, so the button is restored
                                // before the Snackbar, anchored on the comment field, appears.
                                Snackbar.make(edtComment, "Sorry, Something went wrong. Please try again later 2", Snackbar.LENGTH_LONG).show();
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            callback.onFailure(null);
                            Snackbar.make(edtComment, "Sorry, error occurred. Please try again 1.", Snackbar.LENGTH_LONG).show();
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Tag", "Error: " + error.getMessage());
                Log.i("joe", "volley error:" + error.getMessage());
                // The message may be null; the handler in onCreateView ignores it anyway.
                callback.onFailure(error.getMessage());
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                // getContext() is read when Volley builds the headers, so the token is the one
                // stored at send time.
                headers.put("Authorisation", "Bearer " + PreferenceHelper.getAccessToken(getContext()));
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }
}
