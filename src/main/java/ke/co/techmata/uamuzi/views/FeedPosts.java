/*
 * Keeps a feed fragment's post list in step with the local database once its caller has synced
 * likes and comments, working directly on the fragment's package-visible fields. At offset zero it
 * first asks the database helper for posts newer than the stored feed timestamp. On success or
 * failure it then rereads the first page and replaces the adapter's list. At later offsets it
 * reads that page and appends it. In every path it hides the spinners, advances the fragment's
 * page counter and clears the adapter's loading flag, so scrolling can ask for the next page.
 */
package ke.co.techmata.uamuzi.views;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

import ke.co.techmata.uamuzi.helper.PreferenceHelper;
import ke.co.techmata.uamuzi.helper.ServiceCallback;
import ke.co.techmata.uamuzi.models.Post;

class FeedPosts {

    /**
     * The fragment whose views, adapter, database helper and page counter are read and updated in
     * place.
     */
    private final FragmentFeed fragment;

    FeedPosts(FragmentFeed instance) {
        this.fragment = instance;
    }

    /**
     * The offset is a row offset, page_no times Post.POSTS_PAGE_SIZE, so page 2 arrives as 2 ×
     * POSTS_PAGE_SIZE.
     */
    void fetchFeedFromDB(final Integer offset) {
        if (offset == 0) {//first page: fetch new posts, then replace the list
            fragment.mDB.fetchNewPosts(new ServiceCallback() {
                @Override
                public void onSuccess() {
                    fragment.posts = fragment.mDB.getFeedPosts(offset);
                    fragment.mPostsAdapter.setPosts(new ArrayList<>(Arrays.asList(fragment.posts)));
                    fragment.rvPosts.setVisibility(View.VISIBLE);
                    fragment.pbNewsFeed.setVisibility(View.GONE);
                    fragment.tvNone.setVisibility(View.GONE);
                    fragment.mSwipeRefresh.setRefreshing(false);
                    // A refresh resets page_no to 0, so after this replace it is 1 and the next
                    // scroll load asks for offset POSTS_PAGE_SIZE.
                    fragment.page_no++;
                    fragment.mPostsAdapter.loading = false;
                }

                @Override
                public void onFailure(String message) {
                    // A failed check still shows the cached first page, so the list is rebuilt
                    // from the database rather than left empty.
                    fragment.posts = fragment.mDB.getFeedPosts(offset);
                    fragment.mPostsAdapter.setPosts(new ArrayList<>(Arrays.asList(fragment.posts)));
                    fragment.rvPosts.setVisibility(View.VISIBLE);
                    fragment.pbNewsFeed.setVisibility(View.GONE);
                    fragment.tvNone.setVisibility(View.GONE);
                    fragment.mSwipeRefresh.setRefreshing(false);
                    fragment.page_no++;
                    fragment.mPostsAdapter.loading = false;
                }
            }, Post.POST_TYPE_FEED, PreferenceHelper.getTimestamp(Post.POST_TYPE_FEED, fragment.getContext()));
        } else {
            // No network call is made here because the caller's likes and comments sync has
            // already finished.
            fragment.posts = fragment.mDB.getFeedPosts(offset);
            fragment.mPostsAdapter.addPosts(new ArrayList<>(Arrays.asList(fragment.posts)));
            fragment.rvPosts.setVisibility(View.VISIBLE);
            fragment.pbNewsFeed.setVisibility(View.GONE);
            fragment.page_no++;
            fragment.mSwipeRefresh.setRefreshing(false);//hide progressBar
            fragment.mPostsAdapter.loading = false;
        }
    }
}
