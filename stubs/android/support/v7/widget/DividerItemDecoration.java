/* Stand-in for the RecyclerView library's DividerItemDecoration: gives the list the theme's list divider. */
package android.support.v7.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.widget.LinearLayout;

/**
 * Only stores the divider; the real class draws it between items.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    public static final int VERTICAL = LinearLayout.VERTICAL;

    final int orientation;
    final Drawable divider;

    public DividerItemDecoration(Context context, int orientation) {
        this.orientation = orientation;
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }
}
