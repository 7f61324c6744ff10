package ke.co.techmata.uamuzi.helper;

import android.content.Context;

/**
 * Tells whether the device has a usable network connection.
 */
public class ConnectionDetector {
    private final Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    /**
     * Checked on each call, so the answer reflects the moment of asking.
     */
    public boolean isConnectingToInternet() {
        return Util.isInternetConnected(context);
    }
}
