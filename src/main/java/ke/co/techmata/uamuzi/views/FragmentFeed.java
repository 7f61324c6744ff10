/*
 * Shows feed posts in a RecyclerView with paging, pull-to-refresh, search filtering and a sort
 * dialog. loadFeedPosts reads a page from the local database at offset page_no × page size. If
 * that page is empty, it asks the database helper to fetch it from the server and appends what
 * comes back. Otherwise it syncs likes and comments for the cached posts and passes the work to
 * FeedPosts, which replaces or appends the list. page_no is the shared cursor: the endless scroll
 * listener loads it at the end of the list and a refresh resets it to zero. The adapter's loading
 * flag is set when each load starts and cleared in every callback.
 */
package ke.co.techmata.uamuzi.views;

import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;

import ke.co.techmata.uamuzi.R;
import ke.co.techmata.uamuzi.adapters.FPostsAdapter;
import ke.co.techmata.uamuzi.adapters.PostsAdapter;
import ke.co.techmata.uamuzi.database.UamuziDBHelper;
import ke.co.techmata.uamuzi.helper.EndlessRecyclerViewScrollListener;
import ke.co.techmata.uamuzi.helper.PreferenceHelper;
import ke.co.techmata.uamuzi.helper.ServiceCallback;
import ke.co.techmata.uamuzi.models.Post;
import ke.co.techmata.uamuzi.models.PostItem;

import org.json.JSONArray;

public class FragmentFeed extends Fragment {

    /**
     * This list is static, so it outlives this fragment instance. The adapter is built with it and
     * the search filter scans it.
     */
    public static ArrayList<PostItem> listPosts = new ArrayList<>();
    public static ArrayList<PostItem> listFPosts = new ArrayList<>();
    /**
     * Package-visible so FeedPosts can replace or append its posts and clear its loading flag.
     */
    PostsAdapter mPostsAdapter;
    private FPostsAdapter mFPostsAdapter;
    RecyclerView rvPosts;
    SwipeRefreshLayout mSwipeRefresh;
    UamuziDBHelper mDB;
    ProgressBar pbNewsFeed;
    private ProgressBar pbLoadMore;
    /**
     * Holds only the last page read from the database and is overwritten on every read, not the
     * whole list.
     */
    PostItem[] posts;
    private PostItem[] fPosts;
    TextView tvNone;
    /**
     * Zero-based index of the next page to load, for example page_no 3 gives offset 3 ×
     * POSTS_PAGE_SIZE.
     */
    Integer page_no = 0;
    private Toolbar mToolbar;
    private SearchView searchView;
    private SearchView.OnQueryTextListener queryTextListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_feed, container, false);
        int UID = PreferenceHelper.getUID(getContext());
        // Without this, onCreateOptionsMenu is never called and the search and sort actions do not
        // appear.
        setHasOptionsMenu(true);
        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);

        pbNewsFeed = (ProgressBar) view.findViewById(R.id.pbNewsFeed);
        pbLoadMore = (ProgressBar) view.findViewById(R.id.pbLoadMore);
        tvNone = (TextView) view.findViewById(R.id.tvFeedNone);
        rvPosts = (RecyclerView) view.findViewById(R.id.rvPosts);
        rvPosts.addItemDecoration(new DividerItemDecoration(this.getContext(), DividerItemDecoration.VERTICAL));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        rvPosts.setLayoutManager(mLayoutManager);

        // The listener's own page argument is ignored and page_no is used instead, so the offset
        // follows the pages actually added rather than how often scrolling fired.
        EndlessRecyclerViewScrollListener mScrollListener = new EndlessRecyclerViewScrollListener(mLayoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                loadFeedPosts(page_no);
            }
        };
        rvPosts.addOnScrollListener(mScrollListener);
        ((SimpleItemAnimator) rvPosts.getItemAnimator()).setSupportsChangeAnimations(false);

        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipePosts);

        // Must exist before loadFeedPosts runs below, because that method reads from it straight
        // away.
        mDB = new UamuziDBHelper(getContext());

        // 4 = feed post item type
        mPostsAdapter = new PostsAdapter(getActivity(), listPosts, Post.POST_TYPE_FEED);
        mPostsAdapter.setHasStableIds(true);
        rvPosts.setItemAnimator(null);
        rvPosts.setAdapter(mPostsAdapter);
        // The first load uses page_no 0, so when cached posts exist it takes FeedPosts' path that
        // checks for new posts and replaces the list.
        loadFeedPosts(page_no);

        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clears the listener's bookkeeping together with page_no, so end-of-list
                // detection starts over on the rebuilt list.
                mScrollListener.resetState();
                mSwipeRefresh.setRefreshing(true);//show progressBar
                page_no = 0;
                loadFeedPosts(page_no);
            }
        });
        return view;
    }

    /**
     * Example: pageNo 0 gives offset 0, and pageNo 2 gives 2 × POSTS_PAGE_SIZE.
     */
    private void loadFeedPosts(Integer pageNo) {
        // Set before any work starts, and each success or failure path below resets it.
        mPostsAdapter.loading=true;
        tvNone.setVisibility(View.GONE);
        pbNewsFeed.setVisibility(View.VISIBLE);
        // 5 posts per page
        final Integer offset = pageNo * Post.POSTS_PAGE_SIZE;
        // The cache is checked first, and the server is asked only when this page has nothing
        // cached.
        posts = mDB.getFeedPosts(offset);
        Log.i("myFeeds DB/" + offset, "-> " + posts.length);
        if (posts.length == 0) {//no cached posts for this page
            // Page zero uses only the central spinner shown above, while later pages also show the
            // bottom spinner.
            if (offset != 0) pbLoadMore.setVisibility(View.VISIBLE);//show loadmore progressBar
            mDB.fetchFeedPosts(new ServiceCallback() {
                @Override
                public void onSuccess() {
                    // The callback carries no data, so the page is read back from the database at
                    // the same offset.
                    posts = mDB.getFeedPosts(offset);
                    Log.i("myFeeds server/" + String.valueOf(offset), "-> " + posts.length);
                    // On page zero an empty page shows the empty text; the bottom spinner is hidden
                    // whatever the page holds.
                    if (posts.length == 0) {//server returned no posts for this page
                        if (offset == 0)
                            tvNone.setVisibility(View.VISIBLE);//show empty text
                        else pbLoadMore.setVisibility(View.GONE);//hide loadmore progressBar
                    } else {
                        // Advances only for a non-empty page, so an empty later page leaves
                        // page_no unchanged and the next scroll asks for the same offset again.
                        page_no++;
                        mPostsAdapter.addPosts(new ArrayList<>(Arrays.asList(posts)));
                    }
                    rvPosts.setVisibility(View.VISIBLE);
                    pbNewsFeed.setVisibility(View.GONE);
                    pbLoadMore.setVisibility(View.GONE);
                    mSwipeRefresh.setRefreshing(false);//hide progressBar
                    mPostsAdapter.loading=false;
                }

                @Override
                public void onFailure(String message) {
                    // Nothing is added and page_no stays the same, so the next scroll or refresh
                    // asks for this page again; rvPosts and tvNone keep their current visibility.
                    pbNewsFeed.setVisibility(View.GONE);
                    pbLoadMore.setVisibility(View.GONE);
                    mSwipeRefresh.setRefreshing(false);//hide progressBar
                    mPostsAdapter.loading=false;
                }
            }, offset);
        } else {
            // Gathers the ids of this page's cached posts so their likes and comments can be
            // refreshed from the server.
            JSONArray post_ids = new JSONArray();
            for (PostItem post : posts) post_ids.put(post.getPost_id());
            mDB.fetchPostsLikesComments(new ServiceCallback() {
                @Override
                public void onSuccess() {
                    new FeedPosts(FragmentFeed.this).fetchFeedFromDB(offset);
                }

                @Override
                public void onFailure(String message) {
                    // Failure still goes on to FeedPosts, so cached posts are shown even when the
                    // counts sync fails.
                    new FeedPosts(FragmentFeed.this).fetchFeedFromDB(offset);
                }
            }, post_ids, Post.POST_TYPE_FEED);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Called from the sort dialog with index 0 or 1. Index 1 skips the sort and only hands
     * listPosts to the adapter.
     */
    private void sortPosts(int i) {
        if (i == 0)
            Collections.sort(listPosts, new Comparator<PostItem>() {
                @Override
                public int compare(PostItem o1, PostItem o2) {
                    return 0;
                }
            });
        Log.i("MYsORTED POSTS", String.valueOf(listPosts.size()));
        mPostsAdapter.setPosts(listPosts);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_posts, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        // The SearchManager and SearchView setup runs only on API levels from Honeycomb up.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            if (searchItem != null) {
                // searchView stays null if the menu has no search item, and the check below then
                // skips the setup.
                searchView = (SearchView) searchItem.getActionView();
            }
            if (searchView != null) {
                // Links the view to the activity's searchable configuration.
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
                queryTextListener = new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Taken before filtering, where zero means no posts have been loaded into
                        // listPosts.
                        Integer init_size = listPosts.size();
                        Log.i("onQueryTextChange", newText);
                        // Lowercased to match the lowercased text built below, so matching ignores
                        // case.
                        newText = newText.toLowerCase();
                        ArrayList<PostItem> filteredPosts = new ArrayList<>();
                        for (int i = 0; i < listPosts.size(); i++) {
                            // Post text, author full name and title are joined with spaces, so a
                            // query matches any of the three. For example, "rain" finds a post
                            // titled "Rain update", and a query can also run from the end of the
                            // text into the start of the name.
                            String post = (listPosts.get(i).getPost_text().toLowerCase() + " "
                                    + listPosts.get(i).getPosted_by().getFullName().toLowerCase() + " "
                                    + listPosts.get(i).getPost_title().toLowerCase());
                            if (post.contains(newText)) {
                                filteredPosts.add(listPosts.get(i));
                            }
                        }
                        // With no posts loaded, the filter result is ignored and a fresh adapter
                        // is attached on listPosts instead.
                        if (init_size == 0) {
                            // The layout manager the scroll listener reads is kept.
                            LinearLayoutManager mLayoutManager = (LinearLayoutManager) rvPosts.getLayoutManager();
                            mLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            rvPosts.setLayoutManager(mLayoutManager);
                            // The new adapter holds listPosts, so posts loaded later are kept there,
                            // and is built without stable ids.
                            mPostsAdapter = new PostsAdapter(getActivity(), listPosts, Post.POST_TYPE_FEED);
                            rvPosts.setAdapter(mPostsAdapter);
                        } else mPostsAdapter.setPosts(filteredPosts);

                        return true;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        Log.i("onQueryTextSubmit", query);
                        // Submitting only logs the query, because filtering already happens as the
                        // text changes.
                        return true;
                    }
                };
                searchView.setOnQueryTextListener(queryTextListener);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_search) {
            getActivity().onSearchRequested();
            return true;
        }
        if (id == R.id.action_sort) {
            // Indexes 0, 1 and 2 are Date, Location and NONE, matching the values sortPosts
            // receives.
            final CharSequence[] items = {"Date", "Location", "NONE"};
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setTitle("Sort by");
            // -1 starts the dialog with no option selected.
            builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    Toast.makeText(getContext(), items[item], Toast.LENGTH_SHORT).show();
                    // NONE shows its toast and closes the dialog without sorting.
                    if (item != 2) sortPosts(item);
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
