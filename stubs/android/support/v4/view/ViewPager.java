/* Stand-in for the Android Support Library's ViewPager, built on FrameLayout: shows one page at a time. */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    public interface OnPageChangeListener {
        /**
         * The real interface also has onPageScrolled and onPageScrollStateChanged.
         */
        void onPageSelected(int position);
    }

    private final List<OnPageChangeListener> listeners = new ArrayList<>();
    private PagerAdapter adapter;
    private int current;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(PagerAdapter adapter) {
        this.adapter = adapter;
        current = 0;
        populate();
    }

    public PagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item, boolean smoothScroll) {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, adapter.getCount() - 1));
        if (item == current) {
            return;
        }
        current = item;
        populate();
        for (OnPageChangeListener l : new ArrayList<>(listeners)) {
            l.onPageSelected(item);
        }
    }

    public void addOnPageChangeListener(OnPageChangeListener listener) {
        listeners.add(listener);
    }

    private void populate() {
        if (adapter == null || adapter.getCount() == 0) {
            return;
        }
        // Only the current page is made, where the real ViewPager also keeps neighbouring pages.
        Object page = adapter.instantiateItem(this, current);
        adapter.setPrimaryItem(this, current, page);
        adapter.finishUpdate(this);
    }
}
