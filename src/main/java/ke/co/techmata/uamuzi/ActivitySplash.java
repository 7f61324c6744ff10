/*
 * Chooses the first screen at launch from stored preferences. With no access token, a user type of
 * -1, or a step other than 0 to 3, a background thread waits three seconds and then opens
 * ActivityLogin. Steps 1, 2 and 3 resume voter registration, final registration or email
 * confirmation. At step 0 the profile is refreshed in the background. The user then goes to
 * ActivityProfile when the launch link names a stored post; otherwise the push token is sent and
 * ActivityMain opens.
 */
package ke.co.techmata.uamuzi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;

import ke.co.techmata.uamuzi.database.UamuziDBHelper;
import ke.co.techmata.uamuzi.helper.AppController;
import ke.co.techmata.uamuzi.helper.PreferenceHelper;
import ke.co.techmata.uamuzi.helper.ServiceCallback;
import ke.co.techmata.uamuzi.models.Post;
import ke.co.techmata.uamuzi.views.ActivityEmailConfirm;
import ke.co.techmata.uamuzi.views.ActivityProfile;
import ke.co.techmata.uamuzi.views.ActivityVoterRegistration;
import ke.co.techmata.uamuzi.views.ActivityVoterRegistrationFinal;

public class ActivitySplash extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // requestWindowFeature must be called before setContentView, which is why the window is
        // set up first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().getAttributes().windowAnimations = R.style.Fade;

        setContentView(R.layout.activity_splash);

        /* Splash screen delay before going to the login screen. */
        Thread thread = new Thread() {

            @Override
            public void run() {
                try {

                    // wait needs the monitor of the object it is called on, here the thread
                    // itself; with no notify call, it simply returns after 3000 ms.
                    synchronized (this) {
                        // Wait given period of time
                        wait(3000);
                    }

                } catch (InterruptedException ex) {
                        ex.printStackTrace();
                } finally {

                    // Runs whether the wait ends normally or is interrupted, so the login screen
                    // opens in either case, and finishing removes the splash from the back stack.
                    finish();
                    // Run next activity
                    Intent i = new Intent();
                    i.setClass(ActivitySplash.this, ActivityLogin.class);
                    startActivity(i);
                }
            }
        };

        // The delay thread is started only on the branches that fall back to login; every other
        // branch navigates at once.
        if (PreferenceHelper.getAccessToken(this) != null) {
            Log.d("myLogIn", "Logged In");

            //Get user type
            Integer userType = PreferenceHelper.getUserType(ActivitySplash.this);
            Log.d("myUserType", userType.toString());

            if(userType != -1){
                Integer miniStep = PreferenceHelper.getStep(this);
                Log.d("myMStep", String.valueOf(miniStep));

                if (miniStep == 0) {

                    // The call is not awaited: navigation below continues straight away, onSuccess
                    // does nothing, and only a failure shows a toast.
                    AppController.getProfile(ActivitySplash.this, new ServiceCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure(String msg) {
                            Toast.makeText(ActivitySplash.this, msg, Toast.LENGTH_SHORT).show();
                        }
                    }, PreferenceHelper.getUID(this));

                    //Check for Uri
                    Uri uri = getIntent().getData();
                    if(uri != null){
                        String deepPath = uri.getPath();
                        // The post id is the last path segment of the link, for example /post/42
                        // gives 42; a non-numeric or empty segment gives 0, which no stored post has.
                        int post_id;
                        try {
                            post_id = Integer.parseInt(deepPath.substring(deepPath.lastIndexOf('/')+1));
                        } catch (NumberFormatException e) {
                            post_id = 0;
                        }

                        UamuziDBHelper dbHelper = new UamuziDBHelper(this);
                        int post_type = Post.POST_TYPE_ME;
                        // The post is looked up first among POST_TYPE_ME posts and then among feed
                        // posts, and a miss shows as a null post id; the result is dereferenced,
                        // so getPost must return an object even for an unknown id.
                        if(dbHelper.getPost(Post.POST_TYPE_ME, post_id).getPost_id() == null){
                            post_type = Post.POST_TYPE_FEED;
                            if(dbHelper.getPost(Post.POST_TYPE_FEED, post_id).getPost_id() == null){
                                // When neither table holds the post, the link is ignored, the
                                // usual route to ActivityMain runs, and the return skips the
                                // ActivityProfile launch.
                                AppController.getInstance().sendToken(FirebaseInstanceId.getInstance().getToken());
                                Intent myIntent = new Intent();
                                myIntent.setClass(ActivitySplash.this, ActivityMain.class);
                                startActivity(myIntent);
                                finish();
                                return;
                            }
                        }

                        // The extras say which table holds the post; a link ending in 42 that
                        // matches only a feed post sends post_id 42 with post_type POST_TYPE_FEED.
                        Intent intent = new Intent(ActivitySplash.this, ActivityProfile.class);
                        intent.putExtra("post_id", post_id);
                        intent.putExtra("post_type", post_type);

                        startActivity(intent);
                        finish();
                    }else{
                        AppController.getInstance().sendToken(FirebaseInstanceId.getInstance().getToken());
                        Intent myIntent = new Intent();
                        myIntent.setClass(ActivitySplash.this, ActivityMain.class);
                        startActivity(myIntent);
                        finish();
                    }
                } else {
                    // Steps 1 to 3 resume unfinished registration at the matching screen, and
                    // CLEAR_TOP drops any activities above an existing instance of that screen.
                    switch (miniStep) {
                        case 1:
                            finish();
                            startActivity(new Intent(ActivitySplash.this, ActivityVoterRegistration.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            break;
                        case 2:
                            finish();
                            startActivity(new Intent(ActivitySplash.this, ActivityVoterRegistrationFinal.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            break;
                        case 3:
                            finish();
                            startActivity(new Intent(ActivitySplash.this, ActivityEmailConfirm.class)
                                    .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            break;
                        default:
                            // Any other step value falls back to the delayed login screen.
                            thread.start();
                            break;
                    }
                }
            }else{
                // A user type of -1 is treated like no session and leads to the login screen after
                // the delay.
                thread.start();
            }
        }else {
            thread.start();
        }

    }
}
