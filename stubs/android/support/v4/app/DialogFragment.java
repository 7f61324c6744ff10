/* Stand-in for the Android Support Library's DialogFragment, built on android.app.DialogFragment. */
package android.support.v4.app;

public class DialogFragment extends android.app.DialogFragment {
    public void show(FragmentManager manager, String tag) {
        show(manager.fm, tag);
    }
}
