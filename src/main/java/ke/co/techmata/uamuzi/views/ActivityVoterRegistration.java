/*
 * Collects a new voter's name, date of birth, phone, email, password and sex, checks them, and
 * posts them as a JSON signup request; when the reply carries a user id it signs in with the same
 * email and password and then opens the final registration screen. onCreate wires the views and
 * listeners, and the OK click validates, copies the field values into instance fields, builds the
 * request body and calls voterReg. The response handler in voterReg reads the email and passOne
 * fields rather than its argument, so the click handler must set them before the call. While a
 * request is in flight the OK button is hidden and the progress bar shown, and the result handlers
 * show the button again.
 */
package ke.co.techmata.uamuzi.views;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import ke.co.techmata.uamuzi.ActivityLogin;
import ke.co.techmata.uamuzi.R;
import ke.co.techmata.uamuzi.helper.AppController;
import ke.co.techmata.uamuzi.helper.PreferenceHelper;
import ke.co.techmata.uamuzi.helper.ServiceCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityVoterRegistration extends AppCompatActivity {
    private Button btnOk,btnBack;
    private EditText edtDOB,edtFName,edtLName, edtEmail,edtTel,edtPass,edtPassConfirm;
    private Spinner spnSex;
    private ProgressBar progressBar;

    private String fName;
    private String lName;
    private String email;
    private String tel;
    private String passOne;
    /**
     * Stays empty until a date is picked, and the OK check tests this field rather than the text
     * box; only the picker sets it, always in year-month-day form.
     */
    private String dob = "";
    /**
     * Holds the full signup body, password included, and is rebuilt on each click that passes
     * validation.
     */
    private JSONObject json;//used for actual registration
    /**
     * Holds the spinner position, not its label, and is sent as an integer; it starts at 0 and
     * goes back to 0 when nothing is selected.
     */
    private Integer sex = 0;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().getAttributes().windowAnimations = R.style.Fade;
        setContentView(R.layout.activity_voter_reg);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Hello, First step to join Uamuzi");

        this.btnOk = findViewById(R.id.regVoterBtnOk);
        this.btnBack = findViewById(R.id.btnRegBack1);
        this.edtDOB = findViewById(R.id.regVoterEdtDOB);
        this.edtFName = findViewById(R.id.regVoterEdtFName);
        this.edtLName = findViewById(R.id.regVoterEdtLName);
        this.edtEmail = findViewById(R.id.regVoterEdtEmail);
        this.edtPass = findViewById(R.id.regVoterEdtPass);
        this.edtPassConfirm = findViewById(R.id.regVoterEdtPasswordConfirm);
        this.edtTel = findViewById(R.id.regVoterEdtTel);
        this.spnSex = findViewById(R.id.regVoterSpnSex);
        this.progressBar = findViewById(R.id.pbVoterRegOne);
        // Hidden at start; it is shown only while a signup request is running.
        this.progressBar.setVisibility(View.GONE);

        //Set up spinner
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
                R.array.sex, android.R.layout.simple_spinner_item);
// Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
// Apply the adapter to the spinner
        spnSex.setAdapter(adapter);
        spnSex.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // The index is stored as is, so the second entry of the sex array gives 1.
                sex = pos;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                sex = 0;
            }
        });

        //configure date of birth picker
        final SimpleDateFormat dateFormatter = new SimpleDateFormat("EEE, dd, MMM, yyyy");
        // One formatter is for display and one is for the server: picking 5 March 2001 shows "Mon,
        // 05, Mar, 2001" in the box and stores "2001-03-05" in dob.
        final SimpleDateFormat isoDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        final Calendar mydate = Calendar.getInstance();
        // Seeds the dialog with today's year, month and day, so it opens on the current date.
        Calendar newCalendar = Calendar.getInstance();
        final DatePickerDialog datePicker = new DatePickerDialog(this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int month, int day) {
                        // The picker's month is zero-based like Calendar's, so it is passed
                        // straight through; the time of day left in newDate is dropped by both
                        // formats.
                        Calendar newDate = Calendar.getInstance();
                        newDate.set(year, month, day);
                        edtDOB.setText(dateFormatter.format(newDate.getTime()));
                        dob = isoDateFormatter.format(newDate.getTime());
                    }
                }, newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        // Caps the picker at the current moment so a future birth date cannot be chosen.
        datePicker.getDatePicker().setMaxDate(mydate.getTimeInMillis());

        //disable keyboard edit for edt_dob and show date picker
        edtDOB.setKeyListener(null);
        edtDOB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePicker.show();
            }
        });
        // Returning false leaves the touch unconsumed, so normal handling, including the click
        // listener above, still runs.
        edtDOB.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                    datePicker.show();
                return false;
            }
        });

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //validate
                if(TextUtils.isEmpty(edtFName.getText())){
                    edtFName.setError("Please fill here");
                }else if(TextUtils.isEmpty(edtLName.getText())){
                    edtLName.setError("Please fill here");
                }else if(dob.isEmpty()){
                    edtDOB.setError("Click to pick date");
                }else if(TextUtils.isEmpty(edtTel.getText())){
                    edtTel.setError("Please fill here");
                }else if(TextUtils.isEmpty(edtEmail.getText())){
                    edtEmail.setError("Please fill here");
                }else if(TextUtils.isEmpty(edtPass.getText())){
                    edtPass.setError("Please fill here");
                } else if(TextUtils.isEmpty(edtPassConfirm.getText())){
                    edtPassConfirm.setError("Please fill here");
                }else if(sex == null) {
                    Snackbar.make(null, "Please select appropriate Sex. Thank you.", Snackbar.LENGTH_LONG);
                }else if(!edtPassConfirm.getText().toString().equals(edtPass.getText().toString())){
                    edtPassConfirm.setError("Passwords do not match try again.");
                }
                else{
                    // These values are kept in fields because the signup response handler reuses
                    // email and passOne to sign the new voter in.
                    fName = edtFName.getText().toString();
                    lName = edtLName.getText().toString();
                    tel = edtTel.getText().toString();
                    email = edtEmail.getText().toString();
                    passOne = edtPass.getText().toString();
                    json = new JSONObject();

                    //register voter
                    try {
                        // Hiding OK keeps a second tap from sending another request while this one
                        // runs; the result handlers make it visible again.
                        btnOk.setVisibility(View.GONE);
                        progressBar.setVisibility(View.VISIBLE);

                        json.put("first_name", fName);
                        json.put("last_name", lName);
                        json.put("email", email);
                        json.put("phone_no", tel);
                        json.put("sex", sex);
                        json.put("password", passOne);
                        json.put("date_of_birth", dob);
                        json.put("api_key", "YOUR_API_KEY");
                        // log a copy without the credentials
                        JSONObject loggedJson = new JSONObject(json.toString());
                        loggedJson.remove("password");
                        loggedJson.remove("api_key");
                        // toString(1) indents the logged JSON by one space per level.
                        Log.i("dev", "onClick: json"+loggedJson.toString(1));
                        voterReg(json, new ServiceCallback() {
                            @Override
                            public void onSuccess() {
                                // CLEAR_TOP removes any activities above an existing instance of
                                // the final screen in the task.
                                startActivity(new Intent(ActivityVoterRegistration.this,
                                        ActivityVoterRegistrationFinal.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                progressBar.setVisibility(View.GONE);
                                btnOk.setVisibility(View.VISIBLE);
                            }
                            @Override
                            public void onFailure(String error) {
                                // A null error message is not shown; the button and progress bar
                                // are still reset.
                                if (error != null) {
                                    Log.i("dev net error: ", error);
                                    Toast.makeText(ActivityVoterRegistration.this, error, Toast.LENGTH_LONG).show();
                                }
                                progressBar.setVisibility(View.GONE);
                                btnOk.setVisibility(View.VISIBLE);
                            }
                        });
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(ActivityVoterRegistration.this, "Ooops. Something went wrong. Please try again later",
                                Toast.LENGTH_LONG).show();
                    }

                }

            }
        });

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Logs out through PreferenceHelper before closing this screen, so leaving
                // registration does not keep a signed-in state.
                PreferenceHelper.logOut(ActivityVoterRegistration.this, null);
                ActivityVoterRegistration.this.finish();
            }
        });

    }




    //register this new voter
    private void voterReg(JSONObject jsonObject, final ServiceCallback callback){

        // Sends jsonObject as the POST body; the reply is handled by the response listener or, on
        // a network or HTTP failure, by the error listener.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.POST,
                "https://app.example/vote-api/user/signup", jsonObject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            Log.d("myRes", response.toString());
                            // A reply is sorted three ways: an "error" key means failure with its
                            // text, or a stock message when it is null; a "user_id" key means
                            // signup worked; anything else is a generic failure.
                            if(response.has("error")) {
                                if(!response.isNull("error"))callback.onFailure(response.getString("error"));
                                else
                                {
                                    callback.onFailure("Sorry, Something went wrong. Please try again later");
                                }
                            }else if(response.has("user_id")){
                                response.getInt("user_id");
                                //login voter(Complete 1st step)
                                JSONObject jsonLogin = new JSONObject();
                                try {

                                    jsonLogin.put("login", email);
                                    jsonLogin.put("password", passOne);
                                    jsonLogin.put("api_key", "YOUR_API_KEY");

                                }catch (JSONException e){
                                    e.printStackTrace();
                                }

                                AppController.voterSignIn(ActivityVoterRegistration.this, jsonLogin, new ServiceCallback() {
                                    @Override
                                    public void onSuccess() {
                                        // The success callback opens the final screen, and then
                                        // step 2 is saved so the stored progress shows that this
                                        // first step is done.
                                        callback.onSuccess();
                                        //save current step
                                        PreferenceHelper.setStep(2, ActivityVoterRegistration.this);
                                    }

                                    @Override
                                    public void onFailure(String error) {
                                        // Signup has already worked at this point, so after
                                        // reporting the error the login screen is opened for the
                                        // voter to sign in by hand.
                                        callback.onFailure(error);
                                        //Present log in screen as something went wrong in auto sign in
                                        startActivity(new Intent(ActivityVoterRegistration.this,
                                                ActivityLogin.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                                    }
                                });


                            }else{
                                callback.onFailure("Sorry, Something went wrong. Please try again later");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(ActivityVoterRegistration.this, "Sorry, error in connection. Please try again later",
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This listener resets the button and progress bar itself and does not call the
                // ServiceCallback.
                VolleyLog.d("Tag", "Error: " + error.getMessage());
                Log.i("dev", "volley error:"+error.getMessage());
                Toast.makeText(ActivityVoterRegistration.this, "Server Error",
                        Toast.LENGTH_LONG).show();
                progressBar.setVisibility(View.GONE);
                btnOk.setVisibility(View.VISIBLE);
            }
        }){
            @Override
            public Map<String, String> getHeaders(){
                // Only the content type is set, marking the body as JSON.
                Map<String, String> header = new HashMap<>();
                header.put("Content-Type", "application/json");
                return header;
            }
        };
        //10 second timeout without retries
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(10000, -1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request goes onto the shared queue held by AppController; this method returns at
        // once and results arrive later on the listeners.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }


}
