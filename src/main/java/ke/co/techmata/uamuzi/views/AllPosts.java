/*
 * Finishes loading a page of posts for FragmentMain by reading them from the fragment's database
 * helper and pushing them into its adapter and views. At offset 0 it first asks for posts newer
 * than the stored POST_TYPE_ME timestamp. Whether that request succeeds or fails, it then replaces
 * the adapter's contents. At later offsets it appends the cached page with no network call. It
 * works directly on the fragment's package-private fields, advances page_no after each page and
 * clears the adapter's loading flag.
 */
package ke.co.techmata.uamuzi.views;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;

import ke.co.techmata.uamuzi.helper.PreferenceHelper;
import ke.co.techmata.uamuzi.helper.ServiceCallback;
import ke.co.techmata.uamuzi.models.Post;

class AllPosts {
    /**
     * Source of every field this class touches; mDB, the adapter and all views must already be set
     * before fetchAllFromDB runs.
     */
    final FragmentMain fragment;
    AllPosts(FragmentMain fragment){
        this.fragment = fragment;
    }
    /**
     * Called from FragmentMain.loadAllPosts with a row offset, not a page number, after the likes
     * and comments refresh has finished either way.
     */
    void fetchAllFromDB(final Integer offset){
        if(offset == 0){//check for posts newer than the last update
            fragment.mDB.fetchNewPosts(
                    new ServiceCallback() {
                        @Override
                        public void onSuccess() {
                            // Re-read after the newer-posts request so rows it stored show up;
                            // setPosts replaces the list, so a refresh at offset 0 starts from a
                            // clean first page.
                            fragment.posts = fragment.mDB.getAllPosts(offset);

                            fragment.mPostsAdapter.setPosts(new ArrayList<>(Arrays.asList(fragment.posts)));
                            fragment.rvPosts.setVisibility(View.VISIBLE);
                            fragment.pbPosts.setVisibility(View.GONE);
                            fragment.tvNone.setVisibility(View.GONE);

                            fragment.mSwipeRefresh.setRefreshing(false);

                            // Advancing page_no here lets the next scroll load read the following
                            // offset.
                            fragment.page_no++;
                            fragment.mPostsAdapter.loading = false;
                        }
                        @Override
                        public void onFailure(String errMsg) {
                            fragment.posts = fragment.mDB.getAllPosts(offset);
                            fragment.mPostsAdapter.setPosts(new ArrayList<>(Arrays.asList(fragment.posts)));

                            fragment.rvPosts.setVisibility(View.VISIBLE);
                            fragment.pbPosts.setVisibility(View.GONE);
                            fragment.tvNone.setVisibility(View.GONE);
                            fragment.mSwipeRefresh.setRefreshing(false);

                            fragment.page_no++;
                            fragment.mPostsAdapter.loading = false;
                        }
                    }, Post.POST_TYPE_ME, PreferenceHelper.getTimestamp(Post.POST_TYPE_ME, fragment.getContext())
            );
        }else{
            // Later pages are read from the cache only and appended with addPosts.
            fragment.posts = fragment.mDB.getAllPosts(offset);
            fragment.mPostsAdapter.addPosts( new ArrayList<>(Arrays.asList(fragment.posts)) );

            fragment.rvPosts.setVisibility(View.VISIBLE);
            fragment.pbPosts.setVisibility(View.GONE);

            fragment.page_no++;
            fragment.mSwipeRefresh.setRefreshing(false);
            fragment.mPostsAdapter.loading = false;
        }
    }
}
