/* Stand-in for the Android Support Library's FragmentPagerAdapter: one fragment per page, added into the pager by its id. */
package android.support.v4.app;

import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends PagerAdapter {
    private final FragmentManager fragmentManager;
    private FragmentTransaction transaction;

    public FragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    /** Finds the page's fragment by its tag, or adds the one getItem gives into the container. */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (transaction == null) {
            transaction = fragmentManager.fm.beginTransaction();
        }
        android.app.Fragment fragment = fragmentManager.fm.findFragmentByTag(tag(container, position));
        if (fragment == null) {
            fragment = getItem(position);
            transaction.add(container.getId(), fragment, tag(container, position));
        }
        return fragment;
    }

    /** Shows this page's fragment and hides the others (so their option menus go too). */
    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        if (transaction == null) {
            transaction = fragmentManager.fm.beginTransaction();
        }
        // Other pages are hidden here, while the library only switches their menu visibility and
        // user-visible hint.
        for (int i = 0; i < getCount(); i++) {
            android.app.Fragment other = fragmentManager.fm.findFragmentByTag(tag(container, i));
            if (other != null && other != object) {
                transaction.hide(other);
            }
        }
        transaction.show((android.app.Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitNowAllowingStateLoss();
            transaction = null;
        }
    }

    private static String tag(ViewGroup container, int position) {
        return "android:switcher:" + container.getId() + ":" + position;
    }
}
