/* Stand-in for the Android Support Library's FragmentManager: a thin wrapper of the activity's android.app.FragmentManager. */
package android.support.v4.app;

public class FragmentManager {
    final android.app.FragmentManager fm;

    FragmentManager(android.app.FragmentManager fm) {
        this.fm = fm;
    }
}
