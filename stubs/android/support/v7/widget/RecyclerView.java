/* Stand-in for the RecyclerView library's RecyclerView, built on ListView: ViewHolders are created and bound through a ListAdapter bridge. */
package android.support.v7.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ListView {
    public static final int NO_POSITION = -1;
    public static final long NO_ID = -1;

    /** View types 0..VIEW_TYPES-1 are recycled; other types get a fresh row each time. */
    private static final int VIEW_TYPES = 16;

    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
        }
    };
    private Adapter<?> adapter;
    private LayoutManager layoutManager;
    private ItemAnimator itemAnimator = new DefaultItemAnimator();
    private boolean dataChanged;
    private int lastFirst = -1;
    private int lastTop;
    private int lastVisible;
    private int lastCount;

    public RecyclerView(Context context) {
        super(context);
        init();
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setDivider(null);
        setDividerHeight(0);
        setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                for (OnScrollListener l : new ArrayList<>(scrollListeners)) {
                    l.onScrollStateChanged(RecyclerView.this, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
                dispatchScrolled(first, visible, total);
            }
        });
    }

    /**
     * Called by the ListView after every layout and scroll: tells the listeners when the visible
     * range moved (dy > 0 towards later items) or the data changed (dx = dy = 0).
     */
    private void dispatchScrolled(int first, int visible, int total) {
        int top = getChildCount() > 0 ? getChildAt(0).getTop() : 0;
        if (!dataChanged && first == lastFirst && top == lastTop && visible == lastVisible && total == lastCount) {
            return;
        }
        int dy = 0;
        if (!dataChanged && lastFirst >= 0) {
            // RecyclerView reports the exact pixel distance scrolled, but this stub only estimates
            // it. When the first visible row changes, the jump is counted in whole rows of the
            // current first row's height, and the offset within the row is ignored. So moving from
            // row 2 to row 5 with 100-pixel rows gives dy = 300.
            dy = first != lastFirst
                    ? (first - lastFirst) * Math.max(1, getChildCount() > 0 ? getChildAt(0).getHeight() : 1)
                    : lastTop - top;
        }
        dataChanged = false;
        lastFirst = first;
        lastTop = top;
        lastVisible = visible;
        lastCount = total;
        for (OnScrollListener l : new ArrayList<>(scrollListeners)) {
            // dx is always 0 here, unlike RecyclerView, which also reports horizontal scrolling.
            l.onScrolled(this, 0, dy);
        }
    }

    /** With no height limit (inside a ScrollView) the list measures all its rows, so none is cut off. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setAdapter(Adapter<?> adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        dataChanged = true;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        super.setAdapter(adapter == null ? null : new Bridge(adapter));
    }

    @Override
    public Adapter<?> getAdapter() {
        return adapter;
    }

    public void setLayoutManager(LayoutManager layout) {
        if (layoutManager != null) {
            layoutManager.recyclerView = null;
        }
        // The manager is only stored. The ListView always lays rows out as one vertical list,
        // whereas RecyclerView hands layout, measuring and scrolling to its layout manager.
        layoutManager = layout;
        if (layout != null) {
            layout.recyclerView = this;
        }
    }

    public LayoutManager getLayoutManager() {
        return layoutManager;
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public ItemAnimator getItemAnimator() {
        return itemAnimator;
    }

    public void setItemAnimator(ItemAnimator animator) {
        // The animator is only stored and no animation runs here, while RecyclerView uses it to
        // animate item changes, moves and removals.
        itemAnimator = animator;
    }

    /** A DividerItemDecoration shows the list's dividers; other decorations are only kept. */
    public void addItemDecoration(ItemDecoration decor) {
        decorations.add(decor);
        if (decor instanceof DividerItemDecoration && ((DividerItemDecoration) decor).divider != null) {
            setDivider(((DividerItemDecoration) decor).divider);
        }
    }

    public void scrollToPosition(int position) {
        setSelection(position);
    }

    /** What the ListView sees: the adapter with its view types kept within the ListView's fixed count. */
    private static final class Bridge extends BaseAdapter {
        private final Adapter<?> adapter;

        Bridge(Adapter<?> adapter) {
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getViewTypeCount() {
            return VIEW_TYPES;
        }

        @Override
        public int getItemViewType(int position) {
            int type = adapter.getItemViewType(position);
            return type >= 0 && type < VIEW_TYPES ? type : ITEM_VIEW_TYPE_IGNORE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return adapter.getView(position, convertView, parent);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }

    /**
     * The RecyclerView adapter. It is a ListAdapter (getCount = getItemCount, getView creates or
     * reuses a ViewHolder and binds it); every notify* call refreshes the whole list.
     */
    public abstract static class Adapter<VH extends ViewHolder> extends BaseAdapter {
        private boolean hasStableIds;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public long getItemId(int position) {
            return NO_ID;
        }

        public void setHasStableIds(boolean hasStableIds) {
            this.hasStableIds = hasStableIds;
        }

        @Override
        public boolean hasStableIds() {
            return hasStableIds;
        }

        public void notifyItemChanged(int position) {
            notifyDataSetChanged();
        }

        public void notifyItemInserted(int position) {
            notifyDataSetChanged();
        }

        public void notifyItemRemoved(int position) {
            notifyDataSetChanged();
        }

        public void notifyItemRangeChanged(int positionStart, int itemCount) {
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return getItemCount();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        /** Reuses convertView's holder (kept on its tag) when the view type matches, then binds it. */
        @Override
        @SuppressWarnings("unchecked")
        public View getView(int position, View convertView, ViewGroup parent) {
            int type = getItemViewType(position);
            VH holder = null;
            if (convertView != null && convertView.getTag() instanceof ViewHolder
                    && ((ViewHolder) convertView.getTag()).viewType == type) {
                holder = (VH) convertView.getTag();
            }
            if (holder == null) {
                holder = onCreateViewHolder(parent, type);
                holder.viewType = type;
                holder.itemView.setTag(holder);
            }
            holder.position = position;
            onBindViewHolder(holder, position);
            return holder.itemView;
        }
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = NO_POSITION;
        int viewType;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }

        /** The position this holder was last bound at. */
        public int getAdapterPosition() {
            // RecyclerView adjusts this value for pending adapter updates and gives NO_POSITION
            // for a removed item. Here the value stays as last bound until the row is bound again.
            return position;
        }
    }

    public abstract static class LayoutManager {
        RecyclerView recyclerView;
    }

    public abstract static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public abstract static class ItemAnimator {
    }

    public abstract static class ItemDecoration {
    }
}
