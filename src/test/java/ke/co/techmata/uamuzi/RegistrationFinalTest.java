/*
 * Drives the final registration screen as Sam, who is signed up and at step 2. He picks county,
 * constituency and ward from spinners filled from the server, and a later list depends on the
 * earlier choice. He chooses a photo through a picker and a crop activity, and must tick the terms
 * box. The test then checks the result stored on the device. A second test adds a ward under
 * constituency 279 and expects submission to be refused and the form to return. Other tests cover
 * cancelling and how user details are upserted.
 */
package ke.co.techmata.uamuzi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import ke.co.techmata.uamuzi.database.UamuziDBHelper;
import ke.co.techmata.uamuzi.helper.PreferenceHelper;
import ke.co.techmata.uamuzi.models.Locations;
import ke.co.techmata.uamuzi.views.ActivityEmailConfirm;
import ke.co.techmata.uamuzi.views.ActivityVoterRegistrationFinal;

/** The final registration step, for Sam (signed up, at step 2). */
public class RegistrationFinalTest extends AppTestCase {

    /** Picks the item at position once the spinner's list has count items. */
    private static void pick(Spinner spinner, int count, int position) {
        // Waiting for the exact count, not just an adapter, makes sure the list for the current
        // parent choice has loaded before a position is set.
        waitFor(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() == count);
        spinner.setSelection(position);
    }

    @Test
    public void areasPhotoCroppedSquareTermsRequiredStepThreeSent() throws Exception {
        signIn("sam@example.com", "secret789");
        ActivityVoterRegistrationFinal activity = start(ActivityVoterRegistrationFinal.class);
        pick(activity.findViewById(R.id.spnVoterRegCounty), 3, 2);              // 1, 42, 47 Nairobi
        pick(activity.findViewById(R.id.spnVoterRegConstituency), 2, 1);        // 274, 279 Langata
        pick(activity.findViewById(R.id.spnVoterRegWard), 1, 0);                // 1396 Karen

        File image = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            // The source image is 60×30; after cropping, the stored photo is expected to be a
            // 30×30 square, the shorter side.
            Bitmap.createBitmap(60, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        activity.findViewById(R.id.btnVoterRegPic).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The picker intent started by the button gets the file's uri as its result, which in turn
        // starts the crop activity.
        shadow.receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        Intent crop = nextStarted();
        // The crop activity runs for real on the intent the screen sent, and its result code and
        // data are handed back as they would be on return.
        Activity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        shadow.receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

        // With the terms box unticked the screen only shows a toast and starts nothing.
        activity.findViewById(R.id.btnVoterRegFinishOk).performClick();
        assertEquals("Please accept terms", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        ((CheckBox) activity.findViewById(R.id.cbTNC)).setChecked(true);
        activity.findViewById(R.id.btnVoterRegFinishOk).performClick();
        // Submission completes asynchronously, and the screen finishing marks that it is done.
        waitFor(activity::isFinishing);
        assertEquals(ActivityEmailConfirm.class.getName(), nextStarted().getComponent().getClassName());
        // Success moves the step to 3 and stores each chosen name with its id, e.g. Langata with
        // 279 and Karen with 1396.
        assertEquals(3, PreferenceHelper.getStep(app));
        UamuziDBHelper db = new UamuziDBHelper(app);
        String[][] stored = {{"county_name", "Nairobi"}, {"county_id", "47"}, {"constituency_name", "Langata"},
                {"constituency_id", "279"}, {"ward_name", "Karen"}, {"ward_id", "1396"}};
        for (String[] detail : stored) {
            assertEquals(detail[1], db.getUserData(detail[0]));
        }
        // The photo is stored Base64-encoded; decoding it gives the cropped square.
        byte[] photo = Base64.decode(db.getUserData("user_photo"), Base64.DEFAULT);
        Bitmap square = BitmapFactory.decodeByteArray(photo, 0, photo.length);
        assertEquals(30, square.getWidth());
        assertEquals(30, square.getHeight());
    }

    @Test
    public void aWardTheServerDoesNotKnowIsRefusedAndTheFormComesBack() throws Exception {
        Locations ward = new Locations();
        ward.setName("Karen South");
        // Adding ward 1399 under constituency 279 gives that ward list two entries, one of which
        // the server is expected to refuse.
        DatabaseReference extra = FirebaseDatabase.getInstance().getReference().child("wards").child("279").child("1399");
        extra.setValue(ward);
        try {
            signIn("sam@example.com", "secret789");
            ActivityVoterRegistrationFinal activity = start(ActivityVoterRegistrationFinal.class);
            pick(activity.findViewById(R.id.spnVoterRegCounty), 3, 2);
            pick(activity.findViewById(R.id.spnVoterRegConstituency), 2, 1);
            // The ward list now holds two entries, and the second is picked.
            pick(activity.findViewById(R.id.spnVoterRegWard), 2, 1);
            ((CheckBox) activity.findViewById(R.id.cbTNC)).setChecked(true);
            View ok = activity.findViewById(R.id.btnVoterRegFinishOk);
            ok.performClick();
            // The button hides at once while the request runs. When the refusal arrives it comes
            // back with the progress bar gone, nothing is started and the step stays 2.
            assertEquals(View.GONE, ok.getVisibility());
            waitFor(() -> ok.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, activity.findViewById(R.id.pbVoterRegFinal).getVisibility());
            assertNull(nextStarted());
            assertEquals(2, PreferenceHelper.getStep(app));
        } finally {
            // The added ward is removed in finally so it cannot leak into other tests that read
            // the same database.
            extra.setValue(null);
        }
    }

    @Test
    public void cancelLogsOut() throws Exception {
        signIn("sam@example.com", "secret789");
        ActivityVoterRegistrationFinal activity = start(ActivityVoterRegistrationFinal.class);
        // Cancelling clears the token, shows a toast and returns to login.
        activity.findViewById(R.id.btnCancelRegFinal).performClick();
        assertNull(PreferenceHelper.getAccessToken(app));
        assertEquals("Registration Cancelled", ShadowToast.getTextOfLatestToast());
        assertEquals(ActivityLogin.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void userDetailsUpsert() {
        UamuziDBHelper db = new UamuziDBHelper(app);
        // updateUserData on a key not yet stored leaves it reading "", so storeUserData is the
        // call that inserts, and a second store replaces the value.
        db.updateUserData("ward_name", "Karen");
        assertEquals("", db.getUserData("ward_name"));
        db.storeUserData("ward_name", "Karen");
        db.storeUserData("ward_name", "Kitisuru");
        assertEquals("Kitisuru", db.getUserData("ward_name"));
    }
}
