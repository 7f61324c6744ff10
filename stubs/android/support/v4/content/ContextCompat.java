/* Stand-in for the Android Support Library's ContextCompat: hands on to the framework Context. */
package android.support.v4.content;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class ContextCompat {
    public static Drawable getDrawable(Context context, int id) {
        return context.getDrawable(id);
    }

    public static int checkSelfPermission(Context context, String permission) {
        // The framework call needs API 23; the library also answers on older versions.
        return context.checkSelfPermission(permission);
    }
}
