/*
 * Boots the app as the launcher would and records the first screen after the splash. It starts the
 * BackendServer, builds ActivitySplash with a launcher intent and pumps the main looper until the
 * splash starts another activity or 15 seconds pass. That activity is then built from the captured
 * intent and given 3 more seconds. Its visible texts and a drawing of its decor view are then
 * taken.
 */
package ke.co.techmata.uamuzi;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backend.BackendServer;

/**
 * The start: Robolectric hosts the app. It launches ActivitySplash through the real manifest,
 * resources and classes against the backend stand-in, follows the activity that it opens, prints
 * the texts on that screen and saves a screenshot in target/start-screen.png.
 * Run with: mvn -B test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        BackendServer.start();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        Activity splash = Robolectric.buildActivity(ActivitySplash.class, launch).setup().get();
        Intent next = null;
        // The sleep sits in the update clause, so each pass idles the looper and checks for a
        // started activity before waiting 50 ms; the first intent found ends the loop.
        for (long end = System.currentTimeMillis() + 15000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        // If the splash starts nothing in time, the splash itself is printed and captured.
        Activity screen = splash;
        if (next != null) {
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            screen = Robolectric.buildActivity(cls, next).setup().get();
            // This loop always runs the full 3 seconds, giving replies delivered on the main
            // looper time to reach the screen before it is read.
            for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50)) {
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        System.out.println("== " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE ends the walk for its whole subtree, so children of a GONE or
        // INVISIBLE parent are never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // TextViews with empty text are skipped, so blank labels add no empty lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
