/*
 * Collects a login identifier (email or phone number) and a password, checks that neither is
 * empty, and sends them as a JSON object through AppController.voterSignIn. While the request
 * runs, a progress bar replaces the login and sign-up buttons. On success the app restarts at
 * ActivitySplash with the back stack cleared. On failure the buttons come back and the error
 * appears in a toast. Separate controls open the voter registration and forgot-password screens.
 */
package ke.co.techmata.uamuzi;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;

import ke.co.techmata.uamuzi.helper.AppController;
import ke.co.techmata.uamuzi.helper.PreferenceHelper;
import ke.co.techmata.uamuzi.helper.ServiceCallback;
import ke.co.techmata.uamuzi.views.ActivityForgot;
import ke.co.techmata.uamuzi.views.ActivityVoterRegistration;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityLogin extends AppCompatActivity{

    private FirebaseAuth mFirebaseAuth;
    private Button btnLogIn;
    private EditText etEmail, etPass;
    private TextView btnForgot;
    private Button signUp;
    private String custom_token;
    private int category;

    ProgressBar pbSignIn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getAttributes().windowAnimations = R.style.Fade;

        setContentView(R.layout.activity_login);
        etEmail = findViewById(R.id.logInEdtEmail);
        etPass = findViewById(R.id.logInEdtPassword);
        etPass.setTransformationMethod(new PasswordTransformationMethod());
        // Copies the email field's typeface onto the masked password field so the two inputs
        // render in the same font.
        etPass.setTypeface(etEmail.getTypeface());

        pbSignIn = findViewById(R.id.pbSignIn);

        //init btnLogin and signUp, then set onLoginBtnClicked
        btnLogIn = (Button) findViewById(R.id.loginBtnOk);
        signUp = (Button) findViewById(R.id.btnRegBack1);

        btnLogIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The checks run in order, so an empty identifier is reported before the password
                // is examined, and a request is sent only when both are non-empty; isEmpty does
                // not trim, so input of spaces alone passes.
                if ((etEmail.getText().toString().isEmpty())) {
                    Toast.makeText(ActivityLogin.this, "Enter your email/phone no.", Toast.LENGTH_SHORT).show();
                } else if ((etPass.getText().toString().isEmpty())) {
                    Toast.makeText(ActivityLogin.this, "Enter you password", Toast.LENGTH_SHORT).show();
                } else {
                    //Login logic
                    //Prepare object. JSONObject
                    JSONObject myJSON = new JSONObject();
                    try {
                        // These keys make up the request object handed to voterSignIn.
                        myJSON.put("password", etPass.getText().toString());
                        myJSON.put("login", etEmail.getText().toString());
                        myJSON.put("api_key", "1111");

                        Log.d("myJSON", "login: " + myJSON.optString("login"));

                        // Hiding both buttons while the progress bar shows blocks a second submit
                        // until onFailure makes them visible again.
                        pbSignIn.setVisibility(View.VISIBLE);
                        btnLogIn.setVisibility(View.GONE);
                        signUp.setVisibility(View.GONE);

                        // PreferenceHelper.logOut runs before each attempt, so every sign-in
                        // starts after that step whatever session was stored earlier.
                        PreferenceHelper.logOut(ActivityLogin.this, null, false);
                        AppController.voterSignIn(ActivityLogin.this, myJSON, new ServiceCallback() {
                            @Override
                            public void onSuccess() {
                                Toast.makeText(ActivityLogin.this, "Success", Toast.LENGTH_SHORT).show();

                                // ActivitySplash picks the next screen from the stored access
                                // token, user type and step; CLEAR_TOP with NEW_TASK and the
                                // finish call keep the login screen off the back stack.
                                startActivity(new Intent(ActivityLogin.this, ActivitySplash.class)
                                        .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
                                ActivityLogin.this.finish();
                            }

                            @Override
                            public void onFailure(String err) {
                                pbSignIn.setVisibility(View.GONE);
                                btnLogIn.setVisibility(View.VISIBLE);
                                signUp.setVisibility(View.VISIBLE);

                                // A null error becomes a generic message so the long toast always
                                // has text to show.
                                if (err ==null){
                                    err="Error occurred";
                                }

                                Toast.makeText(ActivityLogin.this, err, Toast.LENGTH_LONG).show();
                            }
                        });

                    } catch (JSONException e) {
                        // If building the JSON throws, no request is sent and the progress bar is
                        // swapped back for the login button.
                        e.printStackTrace();
                        pbSignIn.setVisibility(View.GONE);
                        btnLogIn.setVisibility(View.VISIBLE);
                    }
                }
            }
        } );

        signUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Registration opens on top without finishing this activity, so Back returns to
                // the login form.
                startActivity(new Intent(ActivityLogin.this, ActivityVoterRegistration.class));
            }
        });

        btnForgot = findViewById(R.id.btnForgot);
        btnForgot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ActivityLogin.this, ActivityForgot.class));
            }
        });
    }
}
