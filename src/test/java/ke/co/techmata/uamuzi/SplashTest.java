/*
 * Starts the launcher under various stored sessions and checks which screen it opens. With no
 * session it opens login only after a delay, on another thread. A finished user goes to main while
 * the push token is sent and the profile is refreshed. An unfinished registration resumes at its
 * stored step. A shared post link opens the author's profile only once that post is stored
 * locally. splash returns whatever started at once, or null; started collects later starts.
 */
package ke.co.techmata.uamuzi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.net.Uri;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;
import ke.co.techmata.uamuzi.database.UamuziDBHelper;
import ke.co.techmata.uamuzi.helper.PreferenceHelper;
import ke.co.techmata.uamuzi.helper.ServiceCallback;
import ke.co.techmata.uamuzi.views.ActivityEmailConfirm;
import ke.co.techmata.uamuzi.views.ActivityProfile;
import ke.co.techmata.uamuzi.views.ActivityVoterRegistration;
import ke.co.techmata.uamuzi.views.ActivityVoterRegistrationFinal;

/** The launcher routes by the stored session, step and link. */
public class SplashTest extends AppTestCase {

    /** The activities started until count of them are in (the splash delay runs on its own thread). */
    private List<String> started(int count) {
        List<String> names = new ArrayList<>();
        waitFor(() -> {
            for (Intent i = nextStarted(); i != null; i = nextStarted()) {
                names.add(i.getComponent().getClassName());
            }
            return names.size() >= count;
        });
        return names;
    }

    private Intent splash(String link) {
        Intent intent = new Intent(app, ActivitySplash.class);
        // A null link starts the launcher with no data uri.
        start(ActivitySplash.class, link == null ? intent : intent.setData(Uri.parse(link)));
        // Null means nothing started right away; a delayed start is picked up by started.
        return nextStarted();
    }

    /** The push token the backend holds for the user (the stand-in keeps it to itself). */
    private static String serverToken(int uid) throws Exception {
        Field data = BackendServer.class.getDeclaredField("data");
        data.setAccessible(true);
        Object store = data.get(null);
        Field users = store.getClass().getDeclaredField("users");
        users.setAccessible(true);
        for (Object user : (List<?>) users.get(store)) {
            Field id = user.getClass().getDeclaredField("userId");
            Field token = user.getClass().getDeclaredField("fcmToken");
            id.setAccessible(true);
            token.setAccessible(true);
            if (id.getInt(user) == uid) return (String) token.get(user);
        }
        return null;
    }

    @Test
    public void noSessionOpensLoginAfterTheDelay() {
        assertNull(splash(null));
        assertEquals(List.of(ActivityLogin.class.getName()), started(1));
    }

    @Test
    public void doneUserOpensMainSendsThePushTokenAndRefreshesTheProfile() throws Exception {
        signIn(JANE, JANE_PASSWORD);
        UamuziDBHelper db = new UamuziDBHelper(app);
        // Storing "Old" first means the later wait proves the profile was fetched again and "Jane"
        // saved.
        db.storeUserData("user_fname", "Old");
        assertEquals(ActivityMain.class.getName(), splash(null).getComponent().getClassName());
        String token = FirebaseInstanceId.getInstance().getToken();
        waitFor(() -> "Jane".equals(db.getUserData("user_fname")));
        // The token is sent in the background, so the check is polled; reflection's checked
        // exceptions are rethrown unchecked because the lambda cannot throw them.
        waitFor(() -> {
            try {
                return token.equals(serverToken(1));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    @Test
    public void unfinishedRegistrationResumesAtItsStep() throws Exception {
        signIn("sam@example.com", "secret789");
        Class<?>[] screens = {ActivityVoterRegistration.class, ActivityVoterRegistrationFinal.class, ActivityEmailConfirm.class};
        // Step n maps to screens[n - 1]: 1 the first form, 2 the final form, 3 email confirmation.
        for (int step = 1; step <= 3; step++) {
            PreferenceHelper.setStep(step, app);
            assertEquals(screens[step - 1].getName(), splash(null).getComponent().getClassName());
        }
    }

    @Test
    public void postLinkOpensTheAuthorsProfileWhenStoredElseMain() throws Exception {
        signIn(JANE, JANE_PASSWORD);
        String link = "http://share-site.example/post/114";
        // Before the posts are stored even a valid link goes to main, as does a link whose last
        // part is not a number.
        assertEquals(ActivityMain.class.getName(), splash(link).getComponent().getClassName());
        assertEquals(ActivityMain.class.getName(), splash("http://share-site.example/post/latest").getComponent().getClassName());
        final boolean[] stored = new boolean[1];
        // The flag flips when the fetch succeeds and is polled below; a failure leaves it false
        // and the wait does not end.
        new UamuziDBHelper(app).fetchMePosts(new ServiceCallback() {
            @Override
            public void onSuccess() {
                stored[0] = true;
            }

            @Override
            public void onFailure(String message) {
            }
        }, 0);
        waitFor(() -> stored[0]);
        Intent profile = splash(link);
        assertEquals(ActivityProfile.class.getName(), profile.getComponent().getClassName());
        // The profile intent carries post 114 from the link, with type 1.
        assertEquals(114, profile.getIntExtra("post_id", 0));
        assertEquals(1, profile.getIntExtra("post_type", 0));
    }

    @Test
    public void noUserTypeOrAnUnknownStepGoesToLogin() {
        // A user type of -1, and then a step of 7 outside 1 to 3, both lead to login only after
        // the delay.
        PreferenceHelper.setSession(app, "t", 1, -1, 0);
        assertNull(splash(null));
        PreferenceHelper.setSession(app, "t", 1, 1, 7);
        assertNull(splash(null));
        assertEquals(List.of(ActivityLogin.class.getName(), ActivityLogin.class.getName()), started(2));
    }
}
