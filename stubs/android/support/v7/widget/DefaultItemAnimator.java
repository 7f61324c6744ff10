/* Stand-in for the RecyclerView library's DefaultItemAnimator, the RecyclerView's default animator. */
package android.support.v7.widget;

public class DefaultItemAnimator extends SimpleItemAnimator {
}
