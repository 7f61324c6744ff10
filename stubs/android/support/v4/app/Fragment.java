/* Stand-in for the Android Support Library's Fragment, built on the framework android.app.Fragment. */
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
