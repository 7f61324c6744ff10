/*
 * Runs the account activation screen. It asks the backend to send a verification code, listens for
 * that code by SMS, and posts either the typed code or the SMS one to the confirmation endpoint.
 * onCreate wires it all up: when a connection is found at startup it registers the SMS receiver
 * and calls sendVerification, and a successful send starts the SMS retriever. The confirm button
 * calls confirmEmail, the resend link calls resendVerification, and the change-number dialog sends
 * the new number through ActivityVoterRegistrationFinal.voterRegFinal and then resends. Each of
 * the three requests hides the form behind the progress bar and, on most response paths, restores
 * it with a message in tvStatus; a successful confirmation replaces this screen with the main
 * activity.
 */
package ke.co.techmata.uamuzi.views;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import ke.co.techmata.uamuzi.ActivityMain;
import ke.co.techmata.uamuzi.R;
import ke.co.techmata.uamuzi.database.UamuziDBHelper;
import ke.co.techmata.uamuzi.helper.AppController;
import ke.co.techmata.uamuzi.helper.ConnectionDetector;
import ke.co.techmata.uamuzi.helper.MySMSBroadcastReceiver;
import ke.co.techmata.uamuzi.helper.PreferenceHelper;
import ke.co.techmata.uamuzi.helper.ServiceCallback;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The views are fields because the anonymous listeners created in onCreate and the Volley
 * callbacks in the request methods all update them.
 */
public class ActivityEmailConfirm extends AppCompatActivity {

    /**
     * Shown while a request or the change-number dialog is active; every response path that shows
     * lytConfirm again also hides it.
     */
    private ProgressBar progressBar;
    private EditText etConfCode;
    /**
     * tvStatus carries the latest outcome or error text; each click handler clears it first, so an
     * earlier result is not left on screen during a new attempt.
     */
    private TextView tvStatus, tvResend, tvChangeNumber, tvConfirmTitle, tvConfirmMsg ;
    /**
     * Container of the code entry form; hiding it while a request runs keeps the confirm button
     * out of reach until a response handler shows it again.
     */
    private LinearLayout lytConfirm;
    /**
     * Assigned only when a connection is found in onCreate, so it stays null otherwise and
     * onDestroy checks for that.
     */
    private MySMSBroadcastReceiver mySMSBroadcastReceiver;
    // flag for Internet connection status
    private boolean isInternetPresent = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the window's animation style from a style resource; it is assigned before
        // setContentView, while the window attributes are being prepared.
        getWindow().getAttributes().windowAnimations = R.style.Fade;

        setContentView(R.layout.activity_email_confirm);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Called after setSupportActionBar so the title is shown on the toolbar.
        setTitle("Activate your account");


        // Looked up early and made final because the OTP listener below clicks it; its own click
        // handler is only attached further down in this method.
        final Button btnConfirm = findViewById(R.id.btnConfirm);

        // connection checker
        final ConnectionDetector cd = new ConnectionDetector(this);
        // Read once here to decide whether the SMS flow starts at all; each click handler reads
        // connectivity again.
        isInternetPresent = cd.isConnectingToInternet();

        if (isInternetPresent) {

            mySMSBroadcastReceiver  = new MySMSBroadcastReceiver();

            mySMSBroadcastReceiver.initOTPListener(new MySMSBroadcastReceiver.OTPReceiveListener() {
                @Override
                public void onOTPReceived(String otp) {
                    // Fills the entry field with the code handed over by the receiver and submits
                    // it through the same click handler a user triggers, so the empty-code and
                    // connectivity checks still apply.
                    etConfCode.setText(otp);
                    Toast.makeText(ActivityEmailConfirm.this, "Automatic verification", Toast.LENGTH_SHORT).show();
                    btnConfirm.performClick();

                }

                // Timeouts are ignored; the user can still type the code or tap resend.
                @Override
                public void onOTPTimeOut() {
                }
            });

            // The receiver is registered only when a connection was detected at startup, and
            // unregistered in onDestroy. If the device starts offline, no SMS listening happens
            // and no code is sent from here. The user then has to use "resend", which shows the
            // code status but never starts the SMS retriever.
            IntentFilter intentFilter = new IntentFilter();
            // The SMS Retriever API delivers a matching message as an SMS_RETRIEVED_ACTION
            // broadcast, which is the only action this filter accepts.
            intentFilter.addAction(SmsRetriever.SMS_RETRIEVED_ACTION);

            registerReceiver(mySMSBroadcastReceiver, intentFilter);
            /*== Automatic Verification ==*/
            sendVerification(new ServiceCallback() {
                @Override
                public void onSuccess() {
                    // Runs only after the server has accepted the send request, so listening
                    // starts once a code is on its way.
                    Task<Void> task = SmsRetriever.getClient(ActivityEmailConfirm.this).startSmsRetriever();
                    task.addOnSuccessListener(new OnSuccessListener<Void>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Toast.makeText(ActivityEmailConfirm.this, "Listening to SMS", Toast.LENGTH_SHORT).show();
                        }
                    });

                    // A failure to start the retriever shows nothing; typing the code by hand
                    // still works.
                    task.addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                        }
                    });
                }

                @Override
                public void onFailure(String error) {
                }
            });
        } else {
            // Offline at startup: no code is requested and no receiver is registered, but the form
            // stays usable for manual entry and resend.
            Toast.makeText(ActivityEmailConfirm.this, "No internet", Toast.LENGTH_SHORT).show();
        }

        etConfCode = findViewById(R.id.etConfCode);
        progressBar = findViewById(R.id.progressBar);
        tvStatus = findViewById(R.id.status);
        lytConfirm = findViewById(R.id.lytConfirm);
        // The screen starts with only the form visible; the send request started above may show
        // its result later through tvStatus.
        progressBar.setVisibility(View.GONE);
        tvStatus.setVisibility(View.GONE);

        //Get the user's name
        final UamuziDBHelper mDB = new UamuziDBHelper(this);
        tvConfirmMsg = findViewById(R.id.tvConfirmMsg);
        // Greeting built from the first and last name held in the local database.
        tvConfirmMsg.setText("Dear "+mDB.getUserData("user_fname")+" "+mDB.getUserData("user_lname")+", you have successfully completed registration on Uamuzi.");

        tvConfirmTitle = findViewById(R.id.tvConfirmTitle);
        // Shows the phone number held locally; the change-number flow rewrites both this text and
        // the stored value.
        tvConfirmTitle.setText("Enter the code sent to " + mDB.getUserData("user_phone"));

        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Connectivity is read again on every click because it may have changed since
                // onCreate.
                isInternetPresent = cd.isConnectingToInternet();
                tvStatus.setText("");
                // Empty input is rejected before the connectivity check, so no request is made and
                // the form stays as it is.
                if (etConfCode.getText().toString().isEmpty()) {
                    etConfCode.setError("Code cannot be empty");
                } else if (isInternetPresent) {
                    progressBar.setVisibility(View.VISIBLE);
                    lytConfirm.setVisibility(View.GONE);

                    // The second argument is sent unchanged as the api_key field of the request
                    // body.
                    confirmEmail(etConfCode.getText().toString(), "1111");
                } else {
                    Toast.makeText(ActivityEmailConfirm.this, "No internet", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setText("Check internet connection.");
                    lytConfirm.setVisibility(View.VISIBLE);
                }
            }
        });


        tvResend = findViewById(R.id.tvResendEmail);
        tvResend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Like confirm, resend re-checks connectivity; the form stays hidden until
                // resendVerification's response handler shows it again with the server's message.
                isInternetPresent = cd.isConnectingToInternet();
                tvStatus.setText("");
                if (isInternetPresent) {
                    progressBar.setVisibility(View.VISIBLE);
                    lytConfirm.setVisibility(View.GONE);
                    resendVerification();
                } else {
                    Toast.makeText(ActivityEmailConfirm.this, "No internet", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setText("Check internet connection.");
                    lytConfirm.setVisibility(View.VISIBLE);
                }
            }
        });//end of resendemail

        /** === Change Phone Number === */
        tvChangeNumber = findViewById(R.id.tvChangeNumber);
        tvChangeNumber.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Opening the dialog needs a connection at tap time; offline, the handler only
                // shows the status message and leaves the form visible.
                isInternetPresent = cd.isConnectingToInternet();
                tvStatus.setText("");

                if (isInternetPresent) {
                    // The form stays hidden while the dialog is open. The Cancel button, closing the
                    // dialog with back or an outside tap, and the failure callback make it visible
                    // again.
                    progressBar.setVisibility(View.VISIBLE);
                    lytConfirm.setVisibility(View.GONE);

                    AlertDialog.Builder builder;
                    // On API 21 and above the platform Material dialog overlay theme is applied;
                    // older devices get the default dialog theme.
                    if (Build.VERSION.SDK_INT >= 21)
                        builder = new AlertDialog.Builder(ActivityEmailConfirm.this, android.R.style
                                .ThemeOverlay_Material_Dialog);
                    else
                        builder = new AlertDialog.Builder(ActivityEmailConfirm.this);

                    // The phone field is built in code with a phone keypad input type and becomes
                    // the dialog's whole content view.
                    final EditText etPhoneNumber = new EditText(ActivityEmailConfirm.this);
                    etPhoneNumber.setInputType(InputType.TYPE_CLASS_PHONE);
                    etPhoneNumber.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
                    builder.setView(etPhoneNumber);

                    builder.setTitle("Change Phone Number").setMessage("Please enter your phone " +
                            "number")
                            .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    //overridden below
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Restores the form that was hidden when the dialog opened, then
                            // closes the dialog.
                            progressBar.setVisibility(View.GONE);
                            lytConfirm.setVisibility(View.VISIBLE);
                            dialog.dismiss();
                        }
                    }).setIcon(R.drawable.logo);
                    // The dialog instance is kept so the cancel listener, the Submit button and
                    // both server callbacks act on the same dialog.
                    final AlertDialog dialog = builder.create();
                    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialogInterface) {
                            progressBar.setVisibility(View.GONE);
                            lytConfirm.setVisibility(View.VISIBLE);
                        }
                    });

                    dialog.show();

                    //overriding positive button here to prevent dialog from closing when put is clicked
                    Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
                    // getButton returns the button only once the dialog has been shown, so this
                    // lookup must follow dialog.show(); replacing the listener here keeps the
                    // dialog open while the update request runs.
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            //Update on server
                            JSONObject myparam = new JSONObject();
                            // Read when Submit is tapped and sent as typed, so an empty field is
                            // posted as an empty phone_no.
                            final String phone_no = etPhoneNumber.getText().toString();
                            try {
                                myparam.put("phone_no", phone_no);
                            }catch (JSONException e){
                                e.printStackTrace();
                            }
                            // The update goes through the static voterRegFinal helper with only
                            // phone_no in the body; its callback decides whether the dialog closes
                            // or shows an error.
                            ActivityVoterRegistrationFinal.voterRegFinal(ActivityEmailConfirm.this, myparam, new ServiceCallback() {
                                @Override
                                public void onSuccess() {
                                    // The new message is visible only briefly, since dismiss()
                                    // ends this callback. resendVerification starts while the
                                    // progress bar from opening the dialog is still up, and its
                                    // response restores the form; dismiss() does not fire the
                                    // cancel listener, so the form is not shown early. The resend
                                    // body carries the stored email, not the phone, so storing the
                                    // new number after the call does not change what is sent.
                                    dialog.setMessage("Phone Number Updated");
                                    etPhoneNumber.setVisibility(View.GONE);
                                    //Resend verification to new number
                                    resendVerification();
                                    //Change number shown on screen to new number
                                    tvConfirmTitle.setText("Enter the code sent to "+phone_no);
                                    //update locally
                                    mDB.storeUserData("user_phone", phone_no);
                                    //Dismiss popup
                                    dialog.dismiss();
                                }

                                @Override
                                public void onFailure(String error) {
                                    // On failure the dialog stays open with the error as its
                                    // message, so the user can correct the number and submit
                                    // again; the form behind it is restored too.
                                    dialog.setMessage(error);
                                    progressBar.setVisibility(View.GONE);
                                    lytConfirm.setVisibility(View.VISIBLE);
                                }
                            });

                        }
                    }); //end positive button
                } else {
                    Toast.makeText(ActivityEmailConfirm.this, "No internet", Toast.LENGTH_SHORT).show();
                    progressBar.setVisibility(View.GONE);
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setText("Check internet connection.");
                    lytConfirm.setVisibility(View.VISIBLE);

                }

            }
        });//end of change number
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // the null check matches the startup branch that skipped registration.
        if (mySMSBroadcastReceiver != null) {
            unregisterReceiver(mySMSBroadcastReceiver);
        }
        super.onDestroy();
    }

    /**
     * Function to confirm registration email.
     * @param confirm_code
     * @param api_key
     */
    private void confirmEmail(final String confirm_code, final String api_key) {
        String urlJsonObj = "https://backend.example/uamuzi-api/user/confirmation";

        // Body fields: token holds the entered code and api_key the value passed in by the confirm
        // click handler.
        JSONObject myparam = new JSONObject();
        try {
            myparam.put("token", confirm_code);
            myparam.put("api_key", api_key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Logs the whole body, entered code included.
        Log.i("myparam", myparam.toString());

        JsonObjectRequest jobjreq = new JsonObjectRequest(Request.Method.POST,
                urlJsonObj, myparam, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    //Log response
                    try {
                        Log.i("myConfirmResp", response.toString(2));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    try {
                        // Volley only calls this listener for successful HTTP statuses, so here
                        // success is decided by the body alone: any error key makes it an
                        // activation error.
                        if (!response.has("error")) {//success
                            String successMsg = "Success";
                            try {
                                // The server's success text replaces the default toast message; a
                                // missing key is logged and "Success" is kept.
                                successMsg = response.getString("success");
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }

                            //update local step
                            PreferenceHelper.setStep(0, ActivityEmailConfirm.this);
                            Toast.makeText(ActivityEmailConfirm.this, successMsg, Toast.LENGTH_SHORT).show();
                            Intent mainIntent = new Intent(ActivityEmailConfirm.this, ActivityMain.class);
                            // CLEAR_TOP closes any activities stacked above an existing main
                            // activity in this task, so the user lands on that activity.
                            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            //start main activity
                            finish();
                            // finish() only marks this screen to close, so startActivity still
                            // works with this context, and back does not return to the activation
                            // screen.
                            startActivity(mainIntent);

                        } else {//activation error
                            String errorMsg = "Activation Failed";
                            if (response.has("error")) {
                                try {
                                    // The server's error text replaces the default message shown
                                    // in tvStatus.
                                    errorMsg = response.getString("error");
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            progressBar.setVisibility(View.GONE);
                            tvStatus.setVisibility(View.VISIBLE);
                            tvStatus.setText(errorMsg);
                            lytConfirm.setVisibility(View.VISIBLE);
                        }
                    } catch (Exception e) {
                        // Any other exception while reading the body is only logged, which leaves
                        // the progress bar showing and the form hidden.
                        e.printStackTrace();
                    }

                } else {
                    // A null body is reported as a failure the user can retry from the restored
                    // form.
                    progressBar.setVisibility(View.GONE);
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setText("Error, please try again");
                    lytConfirm.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("myerr", error.toString());

                //Read error body
                try {
                    // networkResponse is null for timeouts and connection failures; the
                    // NullPointerException that follows is caught below, so those cases fall
                    // through to the generic Server Error message.
                    String responseBody = new String(error.networkResponse.data, "UTF-8");
                    Log.i("myerrRes", responseBody);
                    // A body mentioning invalid token ends the session through
                    // PreferenceHelper.logOut and returns before the form is restored.
                    if (responseBody.contains("invalid token")) {
                        //logout, login has expired
                        PreferenceHelper.logOut(ActivityEmailConfirm.this, "Login has expired");
                        return;
                    }
                } catch (UnsupportedEncodingException | NullPointerException e) {
                    e.printStackTrace();
                }
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setText("Server Error");
                lytConfirm.setVisibility(View.VISIBLE);
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                // Headers are built for each request, so the access token is read from preferences
                // when the request is sent, not when this screen opened.
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                //sending token
                headers.put("Authorisation", "Bearer "+PreferenceHelper.getAccessToken(ActivityEmailConfirm.this));

                return headers;
            }
        };
        // Adding request to request queue
        jobjreq.setRetryPolicy(new DefaultRetryPolicy());
        // Queued on the app-wide request queue; Volley delivers responses on the main thread,
        // which is why the callbacks update views directly.
        AppController.getInstance().addToRequestQueue(jobjreq);

    }


    /**
     * Function to send the verification code.
     */
    private void sendVerification(final ServiceCallback callback) {
        // A new helper is created for each call only to read the stored email.
        UamuziDBHelper dBhelper = new UamuziDBHelper(ActivityEmailConfirm.this);

        String urlJsonObj = "https://backend.example/uamuzi-api/user/send_verification";
        JSONObject myparam = new JSONObject();
        try {
            // The send request identifies the user by the stored email, not by the phone number
            // shown on screen.
            myparam.put("email", dBhelper.getUserData("user_email"));
            myparam.put("api_key", "1111");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("myparam", myparam.toString());
        JsonObjectRequest jobjreq = new JsonObjectRequest(Request.Method.POST,
                urlJsonObj, myparam, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    //Log response
                    try {
                        Log.i("mySendRes", response.toString(2));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    try {
                        if (!response.has("error")) {//success
                            // Default status text, used when the body has no success key.
                            String successMsg = "Check your inbox";
                            try {
                                successMsg = response.getString("success");
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                            // Called before the status is shown, so the caller's follow-up step
                            // (in onCreate, starting the SMS retriever) runs as soon as the server
                            // accepts the request.
                            callback.onSuccess();
                            progressBar.setVisibility(View.GONE);
                            tvStatus.setVisibility(View.VISIBLE);
                            tvStatus.setText(successMsg);
                            lytConfirm.setVisibility(View.VISIBLE);

                        } else {//error
                            // Default status text, replaced by the body's error value when it can
                            // be read.
                            String errorMsg = "Verification Error";
                            if (response.has("error")) {
                                try {
                                    errorMsg = response.getString("error");
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            progressBar.setVisibility(View.GONE);
                            tvStatus.setVisibility(View.VISIBLE);
                            tvStatus.setText(errorMsg);
                            lytConfirm.setVisibility(View.VISIBLE);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // A null body leaves the callback uncalled, so no SMS listening starts, and
                    // shows a retry message.
                    progressBar.setVisibility(View.GONE);
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setText("Error, please try again");
                    lytConfirm.setVisibility(View.VISIBLE);

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("myerr", error.toString());

                //Read error body
                try {
                    // The same null networkResponse case as in confirmEmail ends here in the
                    // Server Error branch, with the callback left uncalled.
                    String responseBody = new String(error.networkResponse.data, "UTF-8");
                    Log.i("myerrRes", responseBody);
                    if (responseBody.contains("invalid token")) {
                        //logout, login has expired
                        PreferenceHelper.logOut(ActivityEmailConfirm.this, "Login has expired");
                        return;
                    }
                } catch (UnsupportedEncodingException | NullPointerException e) {
                    e.printStackTrace();
                }
                error.printStackTrace();
                progressBar.setVisibility(View.GONE);
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setText("Server Error");
                lytConfirm.setVisibility(View.VISIBLE);
            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                //sending token
                headers.put("Authorisation", "Bearer "+ PreferenceHelper.getAccessToken(ActivityEmailConfirm.this));


                return headers;
            }
        };
        // A 10000 ms timeout with a maximum retry count of -1: the first failure already exceeds
        // the limit, so the request is sent once and a timeout goes straight to the error
        // listener.
        jobjreq.setRetryPolicy(new DefaultRetryPolicy(10000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jobjreq);

    }

    /**
     * Function to resend email verification code.
     */
    private void resendVerification() {

        // Builds the same body as sendVerification and posts it to the resend endpoint; unlike
        // sendVerification it takes no callback and only updates the status line.
        UamuziDBHelper dBhelper = new UamuziDBHelper(ActivityEmailConfirm.this);

        String urlJsonObj = "https://backend.example/uamuzi-api/user/resend_verification";
        JSONObject myparam = new JSONObject();
        try {
            myparam.put("email", dBhelper.getUserData("user_email"));
            myparam.put("api_key", "1111");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.i("myparam", myparam.toString());
        JsonObjectRequest jobjreq = new JsonObjectRequest(Request.Method.POST,
                urlJsonObj, myparam, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (response != null) {
                    //Log response
                    try {
                        Log.i("myResendRes", response.toString(2));
                    } catch (JSONException ex) {
                        ex.printStackTrace();
                    }
                    try {
                        if (!response.has("error")) {//success
                            // Default status text, used when the body has no success key.
                            String successMsg = "Check your email/SMS";
                            try {
                                successMsg = response.getString("success");
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                            progressBar.setVisibility(View.GONE);
                            tvStatus.setVisibility(View.VISIBLE);
                            tvStatus.setText(successMsg);
                            lytConfirm.setVisibility(View.VISIBLE);

                        } else {
                            //error
                            String errorMsg = "Verification Error";
                            if (response.has("error")) {
                                try {
                                    errorMsg = response.getString("error");
                                } catch (JSONException ex) {
                                    ex.printStackTrace();
                                }
                            }
                            progressBar.setVisibility(View.GONE);
                            tvStatus.setVisibility(View.VISIBLE);
                            tvStatus.setText(errorMsg);
                            lytConfirm.setVisibility(View.VISIBLE);

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    // A null body shows a retry message and restores the form.
                    progressBar.setVisibility(View.GONE);
                    tvStatus.setVisibility(View.VISIBLE);
                    tvStatus.setText("Error, please try again");
                    lytConfirm.setVisibility(View.VISIBLE);

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Log.i("myerr", error.toString());

                //Read error body
                try {
                    // Handled as in the other two requests: a missing network response is caught
                    // and ends with Server Error, and an invalid token body logs out.
                    String responseBody = new String(error.networkResponse.data, "UTF-8");
                    Log.i("myerrRes", responseBody);
                    if (responseBody.contains("invalid token")) {
                        //logout, login has expired
                        PreferenceHelper.logOut(ActivityEmailConfirm.this, "Login has expired");
                        return;
                    }
                } catch (UnsupportedEncodingException | NullPointerException e) {
                    e.printStackTrace();
                }
                error.printStackTrace();
                // Restores the form so the user can type a code or tap resend again.
                progressBar.setVisibility(View.GONE);
                tvStatus.setVisibility(View.VISIBLE);
                tvStatus.setText("Server Error");
                lytConfirm.setVisibility(View.VISIBLE);

            }
        }) {
            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Accept", "application/json");
                //sending token
                headers.put("Authorisation", "Bearer " + PreferenceHelper.getAccessToken(ActivityEmailConfirm.this));

                return headers;
            }
        };

        // Tried once, as in sendVerification, so a slow resend is not posted again and does not
        // deliver two codes.
        jobjreq.setRetryPolicy(new DefaultRetryPolicy(10000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        AppController.getInstance().addToRequestQueue(jobjreq);
    }

}
