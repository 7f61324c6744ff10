/* Stand-in for the Constraint Layout library's ConstraintLayout, built on LinearLayout. */
package android.support.constraint;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Children are laid out as LinearLayout does, in one line, and constraint attributes are ignored,
 * unlike the library's ConstraintLayout.
 */
public class ConstraintLayout extends LinearLayout {
    public ConstraintLayout(Context context) {
        super(context);
    }

    public ConstraintLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
