package ke.co.techmata.uamuzi;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.function.BooleanSupplier;

import backend.BackendServer;
import ke.co.techmata.uamuzi.helper.AppController;
import ke.co.techmata.uamuzi.helper.ServiceCallback;
import ke.co.techmata.uamuzi.views.FragmentFeed;
import ke.co.techmata.uamuzi.views.FragmentMain;

/**
 * Runs the app in Robolectric against the backend stand-in, reset to its seed before each test.
 * Seeded voter: Jane Wanjiku (id 1), jane@example.com / secret123, Nairobi / Westlands / Kitisuru.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestCase {
    protected static final String JANE = "jane@example.com";
    protected static final String JANE_PASSWORD = "secret123";
    protected Application app;

    @Before
    public void setUpApp() {
        // reset() restores the seed data an earlier test may have changed.
        BackendServer.start();
        BackendServer.reset();
        app = RuntimeEnvironment.getApplication();
        // The like click plays R.raw.trick; Robolectric's media player needs to know its length.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(50, 0));
        // The post lists are static in the app and would carry posts over from earlier tests.
        FragmentMain.listPosts.clear();
        FragmentFeed.listPosts.clear();
    }

    /** Runs the main looper (where Volley delivers its replies) until done holds. */
    protected static void waitFor(BooleanSupplier done) {
        // 15 s of wall-clock time, the same limit AppStart uses.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            // Idling before the check delivers replies already queued; the sleep then lets
            // background threads post more.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Turned into an unchecked exception so callers need not declare it.
                throw new RuntimeException(e);
            }
        }
        // Reaching here fails the test even if done would turn true later.
        fail("timed out");
    }

    /** Signs in as the login screen does; the session and the user's details get stored. */
    protected void signIn(String login, String password) throws Exception {
        // An array, so the anonymous callback can set it.
        final boolean[] done = new boolean[1];
        // The same fields the app's login sends, including the fixed api_key.
        JSONObject json = new JSONObject().put("login", login).put("password", password).put("api_key", "1111");
        AppController.voterSignIn(app, json, new ServiceCallback() {
            @Override
            public void onSuccess() {
                done[0] = true;
            }

            @Override
            public void onFailure(String message) {
                fail("sign in failed: " + message);
            }
        });
        waitFor(() -> done[0]);
    }

    protected <T extends Activity> T start(Class<T> cls, Intent intent) {
        // setup() takes the activity through create, start and resume.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> cls) {
        return start(cls, new Intent(app, cls));
    }

    /** The next activity the app started, or null. */
    protected Intent nextStarted() {
        // Each call takes one started intent off the queue; the next call returns the one after
        // it, or null.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Whether some visible view under root shows exactly this text. */
    protected static boolean shows(View root, String text) {
        // Nothing under a hidden view can match.
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        // The whole text must match, not part of it.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (shows(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
