/* Stand-in for the Android Support Library's PagerAdapter: supplies the pages of a ViewPager. */
package android.support.v4.view;

import android.view.ViewGroup;

public abstract class PagerAdapter {
    public abstract int getCount();

    /** Makes (or finds) the page at position inside container and returns its key object. */
    public abstract Object instantiateItem(ViewGroup container, int position);

    /** Called when the page becomes the one shown. */
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
    }

    /** Called after the changes of one update, to carry them out. */
    public void finishUpdate(ViewGroup container) {
    }

    public CharSequence getPageTitle(int position) {
        return null;
    }
}
