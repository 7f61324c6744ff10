/* Stand-in for AppCompat's PopupMenu, built on the framework android.widget.PopupMenu. */
package android.support.v7.widget;

import android.content.Context;
import android.view.View;

public class PopupMenu extends android.widget.PopupMenu {
    /** Set through the inherited setOnMenuItemClickListener. */
    public interface OnMenuItemClickListener extends android.widget.PopupMenu.OnMenuItemClickListener {
    }

    public PopupMenu(Context context, View anchor) {
        super(context, anchor);
    }
}
