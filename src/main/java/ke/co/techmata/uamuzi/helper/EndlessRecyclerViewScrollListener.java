package ke.co.techmata.uamuzi.helper;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Calls onLoadMore once when scrolling brings the end of the list within a few rows, then waits
 * until the list has grown before it may ask again.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    /**
     * A load is asked for once the last visible row is within 2 of the end: with 20 items, that is
     * when row 18 is visible.
     */
    private static final int VISIBLE_THRESHOLD = 2;
    private final LinearLayoutManager layoutManager;
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = false;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        // A shorter list means it was reloaded from the start.
        if (totalItemCount < previousTotalItemCount) {
            resetState();
        }
        // loading clears only when the count grows. A load that adds nothing blocks further loads
        // until the list changes or resetState is called.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
        }
        previousTotalItemCount = totalItemCount;
        // Only downward scrolls (dy > 0) can trigger a load.
        if (!loading && dy > 0 && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= totalItemCount) {
            // The first page passed to onLoadMore is 1.
            currentPage++;
            loading = true;
            onLoadMore(currentPage, totalItemCount, view);
        }
    }

    public void resetState() {
        currentPage = 0;
        previousTotalItemCount = 0;
        loading = false;
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
