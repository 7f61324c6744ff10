/*
 * Asks the server to start a password reset for the email or phone number typed in. A click checks
 * that the field is not empty, swaps the send button for a progress bar and calls forgotPassword,
 * which posts the login and an api key as JSON. Every outcome, whether a server reply or a network
 * failure passed through AppController, ends in showStatus. showStatus puts the button back and
 * shows the message.
 */
package ke.co.techmata.uamuzi.views;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import ke.co.techmata.uamuzi.R;
import ke.co.techmata.uamuzi.helper.AppController;
import ke.co.techmata.uamuzi.helper.ServiceCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Password recovery: sends the typed email or phone number to the server, which sends the reset
 * instructions to the account.
 */
public class ActivityForgot extends AppCompatActivity {

    private EditText etLogin;
    private Button btnSend;
    private ProgressBar pbForgot;
    private TextView tvStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getAttributes().windowAnimations = R.style.Fade;

        setContentView(R.layout.activity_forgot);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Forgot password");

        etLogin = findViewById(R.id.etForgotLogin);
        pbForgot = findViewById(R.id.pbForgot);
        tvStatus = findViewById(R.id.tvForgotStatus);

        btnSend = findViewById(R.id.btnForgotSend);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvStatus.setVisibility(View.GONE);
                // Only a zero-length field is refused here; text made only of spaces passes on to
                // the server.
                if (etLogin.getText().toString().isEmpty()) {
                    etLogin.setError("Enter your email/phone no.");
                } else {
                    pbForgot.setVisibility(View.VISIBLE);
                    // Hiding the button while the request runs keeps a second tap from sending
                    // another request; showStatus makes it visible again.
                    btnSend.setVisibility(View.GONE);
                    forgotPassword(etLogin.getText().toString());
                }
            }
        });
    }

    private void forgotPassword(String login) {
        JSONObject myparam = new JSONObject();
        // JSONObject.put only throws for a null name or a non-finite number, so with these string
        // values the catch is not reached.
        try {
            myparam.put("login", login);
            myparam.put("api_key", "1111");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        JsonObjectRequest jobjreq = new JsonObjectRequest(Request.Method.POST,
                "https://backend.example/uamuzi-api/user/forgot_password", myparam,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The presence of the key decides: a reply holding "error" is shown as a
                        // failure whatever else it carries. Any other reply shows its "success"
                        // text or the default.
                        if (response.has("error")) {
                            showStatus(response.optString("error", "Error, please try again"));
                        } else {
                            showStatus(response.optString("success", "Check your email/SMS"));
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // AppController passes the failure text it chose to onFailure, which shows it;
                // onSuccess does nothing on this path.
                AppController.onErrorResponse(ActivityForgot.this, error, new ServiceCallback() {
                    @Override
                    public void onSuccess() {
                    }

                    @Override
                    public void onFailure(String error) {
                        showStatus(error);
                    }
                });
            }
        }) {

            // Only the content type is set; no access token goes with this request.
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                return headers;
            }
        };

        AppController.getInstance().addToRequestQueue(jobjreq);
    }

    /**
     * The one place both reply paths end: it clears the waiting state, then shows the message.
     */
    private void showStatus(String message) {
        pbForgot.setVisibility(View.GONE);
        btnSend.setVisibility(View.VISIBLE);
        tvStatus.setVisibility(View.VISIBLE);
        tvStatus.setText(message);
    }
}
