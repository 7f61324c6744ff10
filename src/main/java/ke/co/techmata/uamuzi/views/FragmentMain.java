/*
 * Shows a vertically paged list of posts backed by a local database helper, plus a horizontal
 * featured list that starts hidden. onCreateView wires the views, the adapter and an
 * endless-scroll listener, then calls loadAllPosts, which reads a page from the database at
 * page_no. A short page triggers a server fetch; a full page has its likes and comments refreshed
 * before AllPosts finishes the display. page_no, posts and the adapter's loading flag are shared
 * with AllPosts and the async callbacks. Swipe-to-refresh resets paging to zero, and the options
 * menu filters the held posts by text and offers a sort dialog.
 */
package ke.co.techmata.uamuzi.views;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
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

public class FragmentMain extends Fragment {
    ProgressBar pbPosts;
    TextView tvNone;
    RecyclerView rvPosts;
    /**
     * Holds only the most recent page read from mDB; each read replaces it, and AllPosts and
     * onActivityResult index into it.
     */
    PostItem[] posts;

    PostsAdapter mPostsAdapter;
    private Toolbar mToolbar;
    private FloatingActionButton fabScrollTop;
    UamuziDBHelper mDB;
    SwipeRefreshLayout mSwipeRefresh;
    /**
     * Static, so it is shared by every FragmentMain instance and survives the view being
     * recreated; the search filter reads it.
     */
    public static ArrayList<PostItem> listPosts = new ArrayList<>();

    private RecyclerView rvFPosts;
    private ProgressBar pbFPosts;
    private FPostsAdapter mFPostsAdapter;
    public static ArrayList<PostItem> listFPosts = new ArrayList<>();
    private PostItem[] fPosts;
    private ProgressBar pbLoadMore;

    private SearchView searchView;
    private SearchView.OnQueryTextListener queryTextListener;

    /**
     * Next page to load. loadAllPosts turns it into a row offset by multiplying by
     * Post.ME_POSTS_PAGE_SIZE.
     */
    Integer page_no = 0;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_main, container, false);

        PreferenceHelper.getUID(getContext());

        setHasOptionsMenu(true);

        mToolbar = (Toolbar) view.findViewById(R.id.toolbar);

        //Initialize tvNone
        tvNone = (TextView) view.findViewById(R.id.tvPostsNone);

        //Initialize rvPosts & pbPosts & LayoutManager
        rvPosts = (RecyclerView) view.findViewById(R.id.rvPosts);
        pbPosts = (ProgressBar) view.findViewById(R.id.pbPosts);
            //layoutManager
            final LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            rvPosts.setLayoutManager(layoutManager);
            //EndlessScroller
            EndlessRecyclerViewScrollListener mScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
                @Override
                public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                    loadAllPosts(page_no); // load more
                }
            };
            rvPosts.addOnScrollListener(mScrollListener);
        mSwipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipePosts);

        //Initialize DB & adapter
        mDB = new UamuziDBHelper(getContext());
        // load() is left empty here; paging is driven by the scroll listener above instead.
        mPostsAdapter = new PostsAdapter(getActivity(), listPosts, Post.POST_TYPE_ME) {
            @Override
            public void load() {
            }
        };
            // The cast assumes the RecyclerView still has its default animator at this point. The
            // next line then removes animation entirely.
            RecyclerView.ItemAnimator animator = rvPosts.getItemAnimator();
            ((DefaultItemAnimator) animator).setSupportsChangeAnimations(false);
            rvPosts.setItemAnimator(null);

            // Must happen before setAdapter below, because RecyclerView rejects a stable-id change
            // once an adapter has observers.
            mPostsAdapter.setHasStableIds(true);

            RecyclerView.ItemAnimator itemAnimator = rvPosts.getItemAnimator();
            // instanceof is false for null, so this block only acts when an animator is still set.
            if (itemAnimator instanceof SimpleItemAnimator) {
                ((SimpleItemAnimator) itemAnimator).setSupportsChangeAnimations(false);
            }
        rvPosts.setAdapter(mPostsAdapter);

        //Fetch posts
        loadAllPosts(page_no);


        //Initialize fpostlist
        rvFPosts = (RecyclerView) view.findViewById(R.id.rvFeaturedPosts);
        pbFPosts = (ProgressBar) view.findViewById(R.id.pbFPosts);
            //layoutManager
            LinearLayoutManager fPostsLayoutManager = new LinearLayoutManager(getActivity());
            fPostsLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            rvFPosts.setLayoutManager( fPostsLayoutManager );

        // Add the data to RecyclerView
        mFPostsAdapter = new FPostsAdapter(getActivity(), listFPosts);
        rvFPosts.setAdapter(mFPostsAdapter);

        //Hide rvFPosts & pbFPosts
        rvFPosts.setVisibility( View.GONE );
        pbFPosts.setVisibility(View.GONE);

        // Loop FPosts horizontally (the runnable is never posted)
        {
            pbLoadMore = (ProgressBar) view.findViewById(R.id.pbLoadMore);

            // A Handler created with no arguments binds to the looper of the thread running
            // onCreateView, so posted runs come back on that thread.
            Handler handler = new Handler();
            final Runnable r = new Runnable() {
                    boolean flag = true;
                    int count = 0;
                @Override
                public void run() {
                    // Bounces the featured list back and forth. With 3 items, count goes 0→1→2,
                    // flips flag at 2 (the last index), then 1→0, flips back at 0, and so on. With
                    // no items the check fails and nothing is re-posted.
                    if(count < mFPostsAdapter.getItemCount()){
                        if(count==(mFPostsAdapter.getItemCount()-1)){
                            flag = false;
                        }
                        else if(count==0){
                            flag = true;
                        }
                        if(flag){
                            count++;
                        }else{
                            count--;
                        }
                        rvFPosts.smoothScrollToPosition(count);
                        // Re-posts itself every 6000 ms for as long as count stays below the item
                        // count.
                        handler.postDelayed(this,6000);
                    }
                }
            };
        }

        //Initialize Floating Scroll to Top
        fabScrollTop = (FloatingActionButton)view.findViewById(R.id.fabScrollTop);
        fabScrollTop.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Jumps straight to the first row with no offset and no smooth scroll.
                        layoutManager.scrollToPositionWithOffset(0, 0);
                    }
                }
        );

        //Set SwipeRefresh
        mSwipeRefresh.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The listener's state is reset before page_no is zeroed, so its load-more
                        // threshold starts counting again from the first page.
                        mScrollListener.resetState();
                        page_no = 0;
                        loadAllPosts(page_no);
                    }
                }
        );

        return view;
    }
    // MY Functions
    private void loadAllPosts(Integer page){
        // loads the posts from mDB; if too few are cached, fetches them from the server
        mPostsAdapter.loading = true;
        tvNone.setVisibility(View.GONE); pbPosts.setVisibility(View.VISIBLE);

        // A row offset. For example, page 2 reads from row 2 × ME_POSTS_PAGE_SIZE.
        final Integer offset = page * Post.ME_POSTS_PAGE_SIZE;
        posts = mDB.getAllPosts(offset);
        Log.i("myPosts DB/"+offset, "-> "+posts.length);
        // A cached page smaller than ALL_POSTS_PAGE_SIZE means the cache cannot fill the page, so
        // the server is asked for more rows at this offset.
        if(posts.length < Post.ALL_POSTS_PAGE_SIZE ){
            // The bottom spinner is shown only for later pages; the first page uses pbPosts.
            if(offset != 0){
                pbLoadMore.setVisibility(View.VISIBLE);
            }

            mDB.fetchHomePosts(
                    new ServiceCallback() {
                        @Override
                        public void onSuccess() {
                            // Re-read from the database, because the fetch only stores rows and
                            // does not return them here.
                            posts = mDB.getAllPosts(offset);
                            Log.i("myPosts server/"+(offset+posts.length), "-> "+posts.length);
                            // Nothing at offset 0 means the feed is empty. Nothing at a later
                            // offset means the end of the list. The bottom spinner is hidden
                            // whatever the page holds.
                            if(posts.length == 0){
                                if(offset == 0){
                                    tvNone.setVisibility(View.VISIBLE);
                                }else {
                                    pbLoadMore.setVisibility(View.GONE);
                                }
                            }else {
                                // page_no advances only when rows arrive, so an empty or failed
                                // fetch leaves the next scroll asking for the same page again.
                                page_no++;
                                mPostsAdapter.addPosts(new ArrayList<>(Arrays.asList(posts)));
                            }
                            rvPosts.setVisibility(View.VISIBLE);
                            pbPosts.setVisibility(View.GONE);
                            pbLoadMore.setVisibility(View.GONE);
                            mSwipeRefresh.setRefreshing(false);
                            mPostsAdapter.loading = false;
                        }
                        @Override
                        public void onFailure(String errMsg) {
                            pbPosts.setVisibility(View.GONE);
                            pbLoadMore.setVisibility(View.GONE);
                            mSwipeRefresh.setRefreshing(false);
                            mPostsAdapter.loading = false;
                        }
                    },offset
            );

        }else { //lazyLoadUpdates
            //get the posts from the DB then check for updated likes & comments fetch them
            JSONArray likesCommentsPosts= new JSONArray();
            for (PostItem item : posts){
                likesCommentsPosts.put( item.getPost_id() );
            }

            // Both outcomes hand off to AllPosts with the same offset, so the cached page is still
            // shown when the counts update fails.
            mDB.fetchPostsLikesComments(
                    new ServiceCallback() {
                        @Override
                        public void onSuccess() {
                            new AllPosts(FragmentMain.this).fetchAllFromDB(offset);
                        }

                        @Override
                        public void onFailure(String errMsg) {
                            new AllPosts(FragmentMain.this).fetchAllFromDB(offset);
                        }
                    }, likesCommentsPosts, Post.POST_TYPE_ME
            );
        }
    }
    /**
     * Pages by 5 rows (page 3 reads from offset 15) and fetches from the server only when the
     * cache has nothing at that offset. Rows are appended to the static listPosts, and that whole
     * list is then passed to the adapter.
     */
    private void loadMePosts(Integer page){
        // loads the posts from mDB; if none, fetches them from the server

        tvNone.setVisibility(View.GONE); pbPosts.setVisibility(View.VISIBLE);

        Integer offset = page * 5;
        posts = mDB.getAllPosts(offset);
        Log.i("myPosts DB/"+offset, "-> "+posts.length);
        if(posts.length == 0){
            //fetch
            mDB.fetchHomePosts(
                    new ServiceCallback() {
                        @Override
                        public void onSuccess() {
                            posts = mDB.getAllPosts(offset);
                            Log.i("myPosts server/"+String.valueOf(offset), "-> "+posts.length);
                            if(posts.length == 0){
                                if(offset == 0){
                                    tvNone.setVisibility(View.VISIBLE);
                                }else {
                                    Toast.makeText(getContext(), "Bottom of list", Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                // listPosts grows cumulatively, so addPosts receives every post
                                // gathered so far, not just this page.
                                listPosts.addAll(Arrays.asList(posts));
                                mPostsAdapter.addPosts(listPosts);
                            }
                            rvPosts.setVisibility(View.VISIBLE);
                            pbPosts.setVisibility(View.GONE);

                            mSwipeRefresh.setRefreshing(false);
                        }
                        @Override
                        public void onFailure(String errMsg) {
                            pbPosts.setVisibility(View.GONE);

                            mSwipeRefresh.setRefreshing(false);
                        }
                    },offset
            );

        }else{
            //show
            if(offset == 0){
                //check for posts newer than the last update
                mDB.fetchNewPosts(
                        new ServiceCallback() {
                            @Override
                            public void onSuccess() {
                                posts = mDB.getAllPosts(offset);
                                listPosts.addAll(Arrays.asList(posts));
                                mPostsAdapter.addPosts(listPosts);

                                rvPosts.setVisibility(View.VISIBLE);
                                pbPosts.setVisibility(View.GONE);
                                tvNone.setVisibility(View.GONE);

                                mSwipeRefresh.setRefreshing(false);
                            }
                            @Override
                            public void onFailure(String errMsg) {
                                posts = mDB.getAllPosts(offset);
                                // On failure the list is cleared first, so it holds only the
                                // cached first page before it is passed to the adapter.
                                listPosts.clear();
                                listPosts.addAll(Arrays.asList(posts));
                                mPostsAdapter.addPosts(listPosts);

                                rvPosts.setVisibility(View.VISIBLE);
                                pbPosts.setVisibility(View.GONE);
                                tvNone.setVisibility(View.GONE);
                                mSwipeRefresh.setRefreshing(false);
                            }
                        }, Post.POST_TYPE_ME, PreferenceHelper.getTimestamp(Post.POST_TYPE_ME, getContext())
                );
            }else{
                posts = mDB.getAllPosts(offset);
                listPosts.addAll(Arrays.asList(posts));
                mPostsAdapter.addPosts(listPosts);

                rvPosts.setVisibility(View.VISIBLE);
                pbPosts.setVisibility(View.GONE);
                mSwipeRefresh.setRefreshing(false);
            }
        }
    }
    /**
     * Same flow as loadMePosts but for the featured list: it reads getPaidPosts, fetches with
     * fetchPaidPosts when empty, and checks for newer posts using the POST_TYPE_PAID timestamp.
     */
    private void loadPaidPosts(Integer page){
        pbFPosts.setVisibility(View.VISIBLE);

        Integer offset = page * 5;
        fPosts = mDB.getPaidPosts(offset);
        Log.i("myPaidPosts DB/"+offset, "-> "+fPosts.length);
        if(fPosts.length == 0){
            //fetch
            mDB.fetchPaidPosts(
                    new ServiceCallback() {
                        @Override
                        public void onSuccess() {
                            fPosts = mDB.getPaidPosts(offset);
                            Log.i("myPaidPosts server/"+String.valueOf(offset), "-> "+fPosts.length);
                            // Cleared before refilling, so a server fetch shows only the rows at
                            // this offset.
                            listFPosts.clear();
                            if(fPosts.length == 0){
                                if(offset == 0){
                                    tvNone.setVisibility(View.VISIBLE);
                                }else {
                                    Toast.makeText(getContext(), "Bottom of list", Toast.LENGTH_SHORT).show();
                                }
                            }else {
                                listFPosts.addAll(Arrays.asList(fPosts));
                                mFPostsAdapter.addPosts(listFPosts);
                            }
                            pbFPosts.setVisibility(View.GONE);
                        }
                        @Override
                        public void onFailure(String errMsg) {
                            pbFPosts.setVisibility(View.GONE);
                        }
                    },offset
            );

        }else{
            if(offset == 0){
                //check for posts newer than the last update
                mDB.fetchNewPosts(
                        new ServiceCallback() {
                            @Override
                            public void onSuccess() {
                                fPosts = mDB.getPaidPosts(offset);
                                listFPosts.clear();
                                listFPosts.addAll(Arrays.asList(fPosts));
                                mFPostsAdapter.addPosts(listFPosts);

                                pbFPosts.setVisibility(View.GONE);
                            }
                            @Override
                            public void onFailure(String errMsg) {
                                fPosts = mDB.getPaidPosts(offset);
                                listFPosts.clear();
                                listFPosts.addAll(Arrays.asList(fPosts));
                                mFPostsAdapter.addPosts(listFPosts);

                                pbFPosts.setVisibility(View.GONE);
                            }
                        }, Post.POST_TYPE_PAID, PreferenceHelper.getTimestamp(Post.POST_TYPE_PAID, getContext())
                );
            }else{
                fPosts = mDB.getPaidPosts(offset);
                // Unlike the fetch paths, this appends to listFPosts without clearing it.
                listFPosts.addAll(Arrays.asList(fPosts));
                mFPostsAdapter.addPosts(listFPosts);

                pbFPosts.setVisibility(View.GONE);
            }
        }
    }
    @Override
    public void onResume() {
        super.onResume();
    }
    /**
     * Option 0 sorts listPosts in place. Any other option leaves the order as it is, and the list
     * is then handed to the adapter in both cases.
     */
    private void sortPosts(int option){
        if(option == 0) {
            // Collections.sort is stable, so a comparator that returns 0 for every pair leaves the
            // order of listPosts unchanged.
            Collections.sort(
                    listPosts,
                    new Comparator<PostItem>() {
                        @Override
                        public int compare(PostItem o1, PostItem o2) {
                            return 0;
                        }
                    }
            );
        }
        Log.i("MYsORTED POSTS", String.valueOf(listPosts.size()));
        mPostsAdapter.setPosts(listPosts);
    }
    //menu
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_posts, menu);

        //menuitemsaction
        final MenuItem searchItem = menu.findItem(R.id.action_search);
        // SearchView and SearchManager wiring is skipped below API level HONEYCOMB.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {

            SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
            if (searchItem != null) {
                searchView = (SearchView) searchItem.getActionView();
            }
            if (searchView != null) {
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));

                //ON CHANGE EVENT LISTENER
                queryTextListener = new SearchView.OnQueryTextListener() {
                    @Override
                    public boolean onQueryTextChange(String newText) {
                        // Size taken before filtering. Zero means nothing has been loaded yet,
                        // which picks the rebuild branch below.
                        Integer count = listPosts.size();
                        Log.i("onQueryTextChange", newText);

                        // Both the query and the fields are lower-cased, so matching ignores case.
                        // An empty query matches every post because contains("") is true.
                        String mQueryText = newText.toLowerCase();

                        ArrayList<PostItem> sPosts = new ArrayList<>();
                        for (int i = 0; i < listPosts.size(); i++)
                        {
                            String text = listPosts.get(i).getPost_text().toLowerCase();
                            String author = listPosts.get(i).getPosted_by().getFullName().toLowerCase();
                            String title = listPosts.get(i).getPost_title().toLowerCase();
                            // Joining the three fields with spaces lets one query match any of
                            // them. A query that spans two fields can match across the join, for
                            // example the end of the text plus the start of the author name.
                            if((text+" "+author+" "+title).contains(mQueryText)) {
                                sPosts.add(listPosts.get(i));
                            }
                        }

                        // No posts are held at all. A fresh adapter over listPosts replaces the
                        // current one, and its load() pages through loadAllPosts. The layout
                        // manager stays the one the scroll listener and the scroll-to-top button use.
                        if(count == 0){ //0 prev saved
                            LinearLayoutManager layoutManager = (LinearLayoutManager) rvPosts.getLayoutManager();
                            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
                            rvPosts.setLayoutManager(layoutManager);

                            mPostsAdapter = new PostsAdapter(getActivity(), listPosts) {
                                @Override
                                public void load() {
                                    loadAllPosts(page_no);
                                }
                            };
                            rvPosts.setAdapter(mPostsAdapter);
                        }else{
                            // The adapter shows only the matches; listPosts itself is left whole,
                            // so clearing the query restores every post.
                            mPostsAdapter.setPosts(sPosts);
                        }

                        return true;
                    }

                    @Override
                    public boolean onQueryTextSubmit(String query) {
                        Log.i("onQueryTextSubmit", query);
                        return true;
                    }
                };
                //add to searchview
                searchView.setOnQueryTextListener(queryTextListener);
            }
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Hands search to the activity; the SearchView listener above handles typed text.
        if (id == R.id.action_search) {
            getActivity().onSearchRequested();
            return true;
        }
        if(id == R.id.action_sort){
            //Sort Posts

            final CharSequence[] items = {"Date", "Location", "NONE"};
            // Creating and Building the Dialog
            AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
            builder.setTitle("Sort by");
            // -1 means no choice is preselected. The click gives the chosen index: 0 Date, 1
            // Location, 2 NONE.
            builder.setSingleChoiceItems(items, -1, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int item) {
                    Toast.makeText( getContext(), items[item], Toast.LENGTH_SHORT).show();
                    // NONE (index 2) only closes the dialog. Date and Location both go to
                    // sortPosts, which sorts only for 0.
                    if(item != 2){
                        sortPosts(item);
                    }
                    dialog.dismiss();
                }
            });
            AlertDialog alert = builder.create();
            alert.show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Toast.makeText(getContext(), "ActivityResult", Toast.LENGTH_SHORT).show();
        // Acts only on the result from ActivityComments and only when it reports RESULT_OK; data
        // must then carry a URI for getData().toString().
        if (requestCode == ActivityComments.REQUEST_CODE) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                String result=data.getData().toString();

                // Sets the comment count to 5 on index 1 of the last loaded page, and redraws
                // adapter position 1.
                posts[1].setComments(5);
                mPostsAdapter.notifyItemChanged(1);


                Toast.makeText(getActivity(), result, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
