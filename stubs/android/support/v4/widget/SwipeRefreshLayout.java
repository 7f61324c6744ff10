/* Stand-in for the Android Support Library's SwipeRefreshLayout, built on FrameLayout: a downward pull at the top refreshes. */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;

    public SwipeRefreshLayout(Context context) {
        super(context);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** A pull of 64dp downwards while the content is at its top starts a refresh. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing && listener != null
                && ev.getY() - downY > 64 * getResources().getDisplayMetrics().density) {
            View child = getChildAt(0);
            if (child == null || !child.canScrollVertically(-1)) {
                // Fires during the move, while the library waits for the finger to lift past the
                // distance.
                refreshing = true;
                listener.onRefresh();
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
