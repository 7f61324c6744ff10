/*
 * Runs the last registration step, where the user picks a county, constituency and ward from three
 * linked spinners fed by Firebase lists, may add a square-cropped photo, and must accept the
 * terms. Choosing a county builds the constituency adapter from that county's key, and choosing a
 * constituency builds the ward adapter the same way, so the id and name fields follow the latest
 * choices. OK encodes the photo, sends it with the three names through voterRegFinal, then on
 * success saves names and ids locally, records step 3 and moves to email confirmation. Photo
 * picking passes through onActivityResult twice: first for the picker's result, which starts the
 * cropper, then for the cropped file.
 */
package ke.co.techmata.uamuzi.views;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.util.Base64;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.bumptech.glide.Glide;
import com.firebase.ui.database.FirebaseListAdapter;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import ke.co.techmata.uamuzi.R;
import ke.co.techmata.uamuzi.adapters.SearchAdapter;
import ke.co.techmata.uamuzi.database.UamuziDBHelper;
import ke.co.techmata.uamuzi.helper.AppController;
import ke.co.techmata.uamuzi.helper.FilePath;
import ke.co.techmata.uamuzi.helper.PreferenceHelper;
import ke.co.techmata.uamuzi.helper.ServiceCallback;
import ke.co.techmata.uamuzi.models.Locations;
import ke.co.techmata.uamuzi.models.SearchModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivityVoterRegistrationFinal extends AppCompatActivity {

    private Spinner spnCounty, spnConstituency, spnWard;
    private CheckBox chkTNC;
    /**
     * Written only by the spinner listeners, so each stays null until its spinner reports a
     * selection; a null name is dropped from the request, because org.json removes a key that is
     * put with a null value.
     */
    private String countyID, constID, wardID, constName, countyName, wardName;
    private ProgressBar pbRegFinal;
    private FirebaseListAdapter<Locations> fbConstAdapter;
    private FirebaseListAdapter<Locations> fbWardsAdapter;
    private FirebaseListAdapter<Locations> fbCountyAdapter;
    private Button btnChoosePic, btnOk, btnCancel;
    private ImageView ivVoterReg;
    /**
     * The path is set only after a successful crop. imgData keeps the last encoded photo, so it is
     * null, and the "photo" key is left out, when no photo has been cropped.
     */
    private String selectedPhotoImagePath, imgData;
    private Dialog dialog;
    private InputMethodManager imm;
    private ListView lvSuggestions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().getAttributes().windowAnimations = R.style.Fade;         //set fade transitions
        setContentView(R.layout.activity_voter_reg_final);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle("Complete Uamuzi Registration");

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        spnConstituency = (Spinner) findViewById(R.id.spnVoterRegConstituency);
        spnCounty = (Spinner) findViewById(R.id.spnVoterRegCounty);
        spnWard = (Spinner) findViewById(R.id.spnVoterRegWard);

        ((TextView) findViewById(R.id.tvTnC)).setMovementMethod(new ScrollingMovementMethod());

        pbRegFinal = (ProgressBar) findViewById(R.id.pbVoterRegFinal);
        chkTNC = (CheckBox) findViewById(R.id.cbTNC);
        btnOk = (Button) findViewById(R.id.btnVoterRegFinishOk);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Terms are checked before any work, so nothing is encoded or sent until the box
                // is ticked.
                if (!chkTNC.isChecked()) {
                    Toast.makeText(ActivityVoterRegistrationFinal.this, "Please accept terms", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The cropped file is decoded and recompressed as JPEG at quality 60 out of 100 to
                // keep the request body small.
                if (selectedPhotoImagePath != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(selectedPhotoImagePath);
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 60, stream);
                    byte[] image = stream.toByteArray();
                    // Base64.DEFAULT inserts line breaks into the encoded string.
                    imgData = Base64.encodeToString(image, Base64.DEFAULT);
                }


                JSONObject params = new JSONObject();
                try {
                    params.put("photo", imgData);
                    params.put("step", 3);
                    params.put("county_name", countyName);
                    params.put("constituency_name", constName);
                    params.put("ward_name", wardName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // OK is hidden while the request runs so it cannot be pressed twice; onFailure
                // brings it back and onSuccess leaves the screen.
                pbRegFinal.setVisibility(View.VISIBLE);
                btnOk.setVisibility(View.GONE);

                voterRegFinal(ActivityVoterRegistrationFinal.this, params, new ServiceCallback() {
                    @Override
                    public void onSuccess() {
                        //update db
                        UamuziDBHelper db = new UamuziDBHelper(ActivityVoterRegistrationFinal.this);
                        // The same Base64 string that was sent is stored as the photo. Names go to
                        // the server as picked but are stored title-cased.
                        db.updateUserData("user_photo", imgData);
                        db.updateUserData("county_name", AppController.toTitleCase(countyName));
                        db.updateUserData("constituency_name", AppController.toTitleCase(constName));
                        db.updateUserData("ward_name", AppController.toTitleCase(wardName));
                        // The ids are kept too: push notifications are matched on them.
                        db.storeUserData("county_id", countyID);
                        db.storeUserData("constituency_id", constID);
                        db.storeUserData("ward_id", wardID);

                        // Step 3 is recorded before the next screen starts, and finish() removes
                        // this screen from the back stack so Back does not return to it.
                        PreferenceHelper.setStep(3, ActivityVoterRegistrationFinal.this);
                        Intent launchNextActivity = new Intent();
                        launchNextActivity.setClass(ActivityVoterRegistrationFinal.this, ActivityEmailConfirm.class);
                        startActivity(launchNextActivity);
                        ActivityVoterRegistrationFinal.this.finish();
                    }

                    @Override
                    public void onFailure(String error) {
                        Log.i("joe net Error: ", error);
                        pbRegFinal.setVisibility(View.GONE);
                        btnOk.setVisibility(View.VISIBLE);
                    }
                });
            }
        });
        btnCancel = (Button) findViewById(R.id.btnCancelRegFinal);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferenceHelper.logOut(ActivityVoterRegistrationFinal.this, "Registration Cancelled");
            }
        });


        ivVoterReg = (ImageView) findViewById(R.id.imgVoterReg);
        btnChoosePic = (Button) findViewById(R.id.btnVoterRegPic);
        btnChoosePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent photoPickerIntent = new Intent().setType("image/*").setAction(Intent.ACTION_GET_CONTENT);
                // 2020 is the request code that onActivityResult matches to pass the picked image
                // on to the cropper.
                startActivityForResult(Intent.createChooser(photoPickerIntent, "Choose Image"), 2020);
            }
        });

        // Only the county list is loaded here; the constituency and ward adapters do not exist
        // until a county, then a constituency, is selected.
        getCountiesFromFB();

        spnCounty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // getConstFromFB swaps in the constituency list for this county's key and returns
                // that same key, so one statement both reloads the next spinner and records
                // countyID.
                countyID = getConstFromFB(fbCountyAdapter.getRef(i).getKey());
                countyName = fbCountyAdapter.getItem(i).getName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        spnConstituency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Same pattern one level down: the ward list is rebuilt from the chosen
                // constituency's key, and that key becomes constID.
                constID = getWardsFromFB(fbConstAdapter.getRef(i).getKey());
                constName = fbConstAdapter.getItem(i).getName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spnWard.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Wards are the last level, so the key is stored directly and no further list is
                // loaded.
                wardID = fbWardsAdapter.getRef(i).getKey();
                wardName = fbWardsAdapter.getItem(i).getName();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        findViewById(R.id.tvPrivacy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri webpage = Uri.parse("http://voterapp.example/privacy");
                Intent webIntent = new Intent(Intent.ACTION_VIEW, webpage);
                startActivity(webIntent);
            }
        });
        final TextView tvTnc = (TextView) findViewById(R.id.tvTnC);
        // Touching anywhere in the outer scroll view lets the terms text's parent intercept
        // touches again, so the page scrolls. Returning false passes the event on unchanged.
        findViewById(R.id.nsvRegFinal).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tvTnc.getParent().requestDisallowInterceptTouchEvent(false);
                return false;
            }
        });
        // Touching the terms text stops its parent from intercepting, so the text scrolls by
        // itself instead of the page.
        tvTnc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                tvTnc.getParent().requestDisallowInterceptTouchEvent(true);
                return false;
            }
        });

    }

    @Override
    public boolean onSearchRequested() {
        final Bundle bundle = new Bundle();
        bundle.putBoolean("hello", true);
        ActivityVoterRegistrationFinal.this.startSearch("android.intent.action.SEARCH", false, bundle, false);
        super.onSearchRequested();
        return true;
    }

    /**
     * Shows the suggestions in a full-screen dialog without a title or dimming. The forced
     * keyboard toggle here is paired with the toggle in findDialogViews' close button.
     */
    private void showSearchDialog(final ArrayList<SearchModel> list, final EditText edt) {
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_search);
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        findDialogViews(dialog, list, edt);
        dialog.show();
    }

    private void findDialogViews(final Dialog dialog, final ArrayList<SearchModel> list, final EditText edt) {
        ImageView priseClose = (ImageView) dialog.findViewById(R.id.calc_clear_txt_Prise);

        lvSuggestions = (ListView) dialog.findViewById(R.id.listView1);
        final SearchAdapter adapter = new SearchAdapter(ActivityVoterRegistrationFinal.this, list);
        lvSuggestions.setAdapter(adapter);
        // A tap writes the chosen item's name into the field passed in and closes the dialog.
        lvSuggestions.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String name = list.get(position).getVName();
                edt.setText(name);
                dialog.dismiss();
            }
        });


        final EditText edtTxtPrise = (EditText) dialog.findViewById(R.id.calc_txt_Prise);
        priseClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close icon works in two stages: with text present it only clears it; once
                // the text is empty it dismisses the dialog and toggles the keyboard back.
                if (edtTxtPrise.getText().toString().isEmpty()) {
                    dialog.dismiss();
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                } else {
                    edtTxtPrise.setText("");
                }
            }
        });

        edtTxtPrise.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Sends the final registration as a PUT. Success needs a "user_id" and no "error" in the
     * reply; any other reply, or no reply, goes to onFailure, except an expired login, which signs
     * the user out.
     */
    public static void voterRegFinal(final Context context, JSONObject params, final ServiceCallback callback) {
        // The access token is read from preferences each time headers are built, so the latest
        // stored token is used.
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.PUT,
                "https://voterapp.example/uamuzi-api/user/signin", params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        try {
                            Log.i("myRes", response.toString(2));
                            // For example, {"user_id":5} succeeds, while {"user_id":5,"error":"bad
                            // ward"} fails and passes "bad ward" to onFailure; a reply with
                            // neither key fails with the default text.
                            if (!response.has("error") && response.has("user_id")) {
                                callback.onSuccess();
                            } else {
                                Toast.makeText(context, "Sorry, Something went wrong. Please try again", Toast.LENGTH_LONG).show();
                                callback.onFailure(response.optString("error", "Something went wrong"));
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(context, "Sorry, error occurred. Please try again.", Toast.LENGTH_LONG).show();
                            callback.onFailure("Error occurred");
                        }

                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                VolleyLog.d("Tag", "Error: " + error.getMessage());
                Log.i("joe", "volley error:" + error.getMessage());
                try {
                    // networkResponse is null when no HTTP reply arrived, such as on a timeout;
                    // the NullPointerException is caught and the code falls through to
                    // onFailure("Server Error").
                    String responseBody = new String(error.networkResponse.data, "UTF-8");
                    Log.i("myerrRes", responseBody);
                    // On an expired token the method returns after logging out without calling
                    // either callback, so the caller's progress bar is not reset on this path.
                    if (responseBody.contains("invalid token")) {
                        PreferenceHelper.logOut(context, "Login has expired");
                        return;
                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                callback.onFailure("Server Error");
            }
        }) {

            @Override
            public Map<String, String> getHeaders() {
                HashMap<String, String> headers = new HashMap<>();
                headers.put("Content-Type", "application/json");
                headers.put("Authorisation", "Bearer " + PreferenceHelper.getAccessToken(context));
                return headers;
            }
        };

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

        // Handles the cropper's result: on success the cropped file's path is stored and
        // previewed. If the path cannot be resolved, the preview and the stored path are left
        // unchanged.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(imageReturnedIntent);
            if (resultCode == RESULT_OK) {
                Uri resultUri = result.getUri();
                selectedPhotoImagePath = FilePath.getPath(this, resultUri);
                if (selectedPhotoImagePath != null) {
                    Glide.with(this).load(new File(selectedPhotoImagePath)).into(ivVoterReg);
                }
            } else if (resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE) {
                Exception error = result.getError();
                Toast.makeText(this, "Cropping failed: " + error, Toast.LENGTH_LONG).show();
            }
        }
        // picked image comes back here and is sent on to be cropped square
        if (requestCode == 2020) {
            if (resultCode == RESULT_OK) {
                // The picked image's Uri goes to the cropper with a 1:1 aspect ratio, and the
                // cropped result comes back through the crop request code above.
                CropImage.activity(imageReturnedIntent.getData()).setAspectRatio(1, 1).start(this);
            } else {
                Toast.makeText(this, "Error selecting image", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void getCountiesFromFB() {
        DatabaseReference countyRef = FirebaseDatabase.getInstance().getReference().child("counties");
        // Each child under "counties" is read as a Locations object and shown by name. The
        // listeners use the child's key, from getRef(i).getKey(), as the id for the next level.
        fbCountyAdapter = new FirebaseListAdapter<Locations>(this, Locations.class, android.R.layout.simple_spinner_dropdown_item, countyRef) {
            @Override
            protected void populateView(View view, Locations locations, int position) {
                ((TextView) view.findViewById(android.R.id.text1)).setText(locations.getName());
            }
        };
        spnCounty.setAdapter(fbCountyAdapter);

    }

    /**
     * Constituencies are stored under constituencies/<countyKey>. A new adapter replaces the old
     * one on each county choice, and locID is returned unchanged for the caller to keep.
     */
    private String getConstFromFB(String locID) {
        DatabaseReference constRef = FirebaseDatabase.getInstance().getReference().child("constituencies").child(locID);
        fbConstAdapter = new FirebaseListAdapter<Locations>(this, Locations.class, android.R.layout.simple_spinner_dropdown_item, constRef) {
            @Override
            protected void populateView(View view, Locations locations, int position) {
                ((TextView) view.findViewById(android.R.id.text1)).setText(locations.getName());
            }
        };
        spnConstituency.setAdapter(fbConstAdapter);
        return locID;
    }

    /**
     * Wards are stored under wards/<constituencyKey>, loaded the same way as constituencies.
     */
    private String getWardsFromFB(String locID) {
        DatabaseReference wardRef = FirebaseDatabase.getInstance().getReference().child("wards").child(locID);
        fbWardsAdapter = new FirebaseListAdapter<Locations>(this, Locations.class, android.R.layout.simple_spinner_dropdown_item, wardRef) {
            @Override
            protected void populateView(View view, Locations locations, int position) {
                ((TextView) view.findViewById(android.R.id.text1)).setText(locations.getName());
            }
        };
        spnWard.setAdapter(fbWardsAdapter);
        return locID;
    }
}
