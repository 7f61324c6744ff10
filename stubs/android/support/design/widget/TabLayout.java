/* Stand-in for the Design Support Library's TabLayout, built on a horizontal LinearLayout with one tab view per page. */
package android.support.design.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends LinearLayout, where the real TabLayout is a HorizontalScrollView, so tabs here never
 * scroll and each one gets an equal share of the width.
 */
public class TabLayout extends LinearLayout {
    public interface OnTabSelectedListener {
        void onTabSelected(Tab tab);

        void onTabUnselected(Tab tab);

        void onTabReselected(Tab tab);
    }

    /** One tab: a small vertical view with an icon above its text; a click selects it. */
    public static class Tab {
        private final TabLayout parent;
        private final int position;
        private final LinearLayout view;
        private final ImageView icon;
        private final TextView text;

        Tab(TabLayout parent, int position, CharSequence title) {
            this.parent = parent;
            this.position = position;
            Context context = parent.getContext();
            view = new LinearLayout(context);
            view.setOrientation(VERTICAL);
            view.setGravity(Gravity.CENTER);
            icon = new ImageView(context);
            icon.setVisibility(GONE);
            text = new TextView(context);
            text.setGravity(Gravity.CENTER);
            text.setText(title);
            text.setVisibility(TextUtils.isEmpty(title) ? GONE : VISIBLE);
            view.addView(icon);
            view.addView(text);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select();
                }
            });
        }

        public Tab setIcon(int resId) {
            icon.setImageDrawable(view.getContext().getDrawable(resId));
            icon.setVisibility(VISIBLE);
            return this;
        }

        public int getPosition() {
            return position;
        }

        public void select() {
            parent.selectTab(this);
        }
    }

    private final List<Tab> tabs = new ArrayList<>();
    private final List<OnTabSelectedListener> listeners = new ArrayList<>();
    private Tab selected;
    private ViewPager viewPager;

    public TabLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /** Makes one tab per page (titled by getPageTitle) and keeps tabs and pages in step. */
    public void setupWithViewPager(ViewPager pager) {
        // A null pager throws here, where the real method accepts null and clears the tabs; tabs
        // are also built only once per call, while the real one rebuilds them when the adapter's
        // data changes.
        viewPager = pager;
        removeAllViews();
        tabs.clear();
        selected = null;
        PagerAdapter adapter = pager.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            Tab tab = new Tab(this, i, adapter.getPageTitle(i));
            tabs.add(tab);
            addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        if (count > 0) {
            selectTab(tabs.get(pager.getCurrentItem()));
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (viewPager == pager && position < tabs.size() && tabs.get(position) != selected) {
                    selectTab(tabs.get(position));
                }
            }
        });
    }

    public void addOnTabSelectedListener(OnTabSelectedListener listener) {
        listeners.add(listener);
    }

    public Tab getTabAt(int index) {
        return index >= 0 && index < tabs.size() ? tabs.get(index) : null;
    }

    public int getSelectedTabPosition() {
        return selected == null ? -1 : selected.position;
    }

    void selectTab(Tab tab) {
        Tab old = selected;
        if (old == tab) {
            for (OnTabSelectedListener l : new ArrayList<>(listeners)) {
                l.onTabReselected(tab);
            }
            return;
        }
        selected = tab;
        for (Tab t : tabs) {
            t.view.setSelected(t == tab);
        }
        if (old != null) {
            for (OnTabSelectedListener l : new ArrayList<>(listeners)) {
                l.onTabUnselected(old);
            }
        }
        for (OnTabSelectedListener l : new ArrayList<>(listeners)) {
            l.onTabSelected(tab);
        }
        if (viewPager != null && viewPager.getCurrentItem() != tab.position) {
            viewPager.setCurrentItem(tab.position, true);
        }
    }
}
