/* Stand-in for the RecyclerView library's LinearLayoutManager: answers position queries from the attached list. */
package android.support.v7.widget;

import android.content.Context;
import android.widget.LinearLayout;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = LinearLayout.HORIZONTAL;
    public static final int VERTICAL = LinearLayout.VERTICAL;

    private int orientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    /** Recorded only: the list (a ListView) always runs vertically. */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int findFirstVisibleItemPosition() {
        return recyclerView == null || recyclerView.getChildCount() == 0
                ? RecyclerView.NO_POSITION : recyclerView.getFirstVisiblePosition();
    }

    public int findLastVisibleItemPosition() {
        return recyclerView == null || recyclerView.getChildCount() == 0
                ? RecyclerView.NO_POSITION : recyclerView.getLastVisiblePosition();
    }

    public int getItemCount() {
        RecyclerView.Adapter<?> adapter = recyclerView == null ? null : recyclerView.getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    public void scrollToPositionWithOffset(int position, int offset) {
        // Throws when not attached to a list, where the real manager keeps the position for its
        // next layout.
        recyclerView.setSelectionFromTop(position, offset);
    }
}
