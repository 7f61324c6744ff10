/* Stand-in for AppCompat's AppCompatActivity: maps the support action bar calls onto the framework Activity's. */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {
    public void setSupportActionBar(Toolbar toolbar) {
        setActionBar(toolbar);
    }

    /** Null when the activity has no action bar (no window action bar and no Toolbar set). */
    public ActionBar getSupportActionBar() {
        android.app.ActionBar bar = getActionBar();
        // A new wrapper on every call, while the library always gives the same action bar.
        return bar == null ? null : new ActionBar(bar);
    }
}
