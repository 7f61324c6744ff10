/* Stand-in for the RecyclerView library's SimpleItemAnimator (the list itself does not animate). */
package android.support.v7.widget;

public abstract class SimpleItemAnimator extends RecyclerView.ItemAnimator {
    private boolean supportsChangeAnimations = true;

    /**
     * The flag is only stored here. Nothing reads it.
     */
    public void setSupportsChangeAnimations(boolean supportsChangeAnimations) {
        this.supportsChangeAnimations = supportsChangeAnimations;
    }
}
