/*
 * Binds a list of PostItem rows into RecyclerView rows and wires each row's taps: the poster's
 * photo and name open a profile screen, the message area opens comments, the like area toggles a
 * like, and the share area sends a text share. Binding reads the poster's name, a like count
 * parsed from the post's likes JSON, optional text and a Base64 image, a title built from the
 * poster's elected position, admin name and area name, and a poster photo taken from the local
 * database or fetched by a background task. The like handler changes the shared PostItem in place,
 * calls the server through AppController.likePost, and writes the liked flag to a local table
 * chosen by post type. postsType is read when each holder is built, so it decides for the
 * adapter's lifetime whether rows show the message area.
 */
package ke.co.techmata.uamuzi.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.support.constraint.ConstraintLayout;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

import ke.co.techmata.uamuzi.R;
import ke.co.techmata.uamuzi.database.UamuziDBHelper;
import ke.co.techmata.uamuzi.helper.AppController;
import ke.co.techmata.uamuzi.helper.RoundedCornersTransformation;
import ke.co.techmata.uamuzi.helper.ServiceCallback;
import ke.co.techmata.uamuzi.models.AspirantModel;
import ke.co.techmata.uamuzi.models.PersonModel;
import ke.co.techmata.uamuzi.models.Post;
import ke.co.techmata.uamuzi.models.PostItem;
import ke.co.techmata.uamuzi.views.ActivityComments;
import ke.co.techmata.uamuzi.views.ActivityProfile;

import org.json.JSONException;
import org.json.JSONObject;

public class PostsAdapter extends RecyclerView.Adapter<PostsAdapter.ViewHolderOffers> {
    /**
     * Read by the end-of-list check in onBindViewHolder; nothing in this class assigns it, so
     * callers set it while a page of posts is loading.
     */
    public boolean loading;


    private LayoutInflater mInflater;
    /**
     * The constructors and setPosts keep the caller's list reference rather than a copy, so
     * addPosts and the like handler change that same list.
     */
    private ArrayList<PostItem> mListPosts = new ArrayList<>();
    private final Context mContext;
    /** Frees a click sound's player once it has played. */
    static final MediaPlayer.OnCompletionListener releaseWhenPlayed = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer mp) {
            mp.release();
        }
    };
    /**
     * Read in each ViewHolderOffers constructor: POST_TYPE_FEED hides the message area, any other
     * value wires it to the comments screen.
     */
    private int postsType = Post.POST_TYPE_ME;

    /**
     * Uses POST_TYPE_ME, so every row keeps its message area.
     */
    public PostsAdapter(Context context, ArrayList<PostItem> posts) {
        this.mContext = context;
        this.mListPosts = posts;
        postsType = Post.POST_TYPE_ME;
        mInflater = LayoutInflater.from(context);

    }

    /**
     * postType is one of the Post.POST_TYPE_* values and only changes how holders wire the message
     * area.
     */
    public PostsAdapter(Context context, ArrayList<PostItem> posts, int postType) {
        this.mContext = context;
        this.mListPosts = posts;
        postsType = postType;
        mInflater = LayoutInflater.from(context);

    }

    /**
     * Swaps in a new list and redraws every row; later calls to addPosts append to this list.
     */
    public void setPosts(ArrayList<PostItem> posts) {
        mListPosts = posts;
        notifyDataSetChanged();
    }

    /**
     * Appends to the current list, which is also the caller's list, then redraws all rows; a null
     * argument throws NullPointerException from addAll.
     */
    public void addPosts(ArrayList<PostItem> posts) {
        mListPosts.addAll(posts);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolderOffers onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = mInflater.inflate(R.layout.item_post_n, parent, false);
        return new ViewHolderOffers(view,mContext);
    }

    @Override
    public void onBindViewHolder(final ViewHolderOffers holder, final int position) {
        // The photo calls below use the holder bound here, and the fetch callback only while it
        // still shows this position.
        // Check if more data needs to be fetched
        if (position >= getItemCount() - 1 && !loading) {
        }

        // The text view is hidden before the null check, so a recycled row bound to a null entry
        // does not show the previous post's text.
        PostItem post = mListPosts.get(position);
        holder.content.setVisibility(View.GONE);
        // Nothing more to bind for a null post
        if (post == null) {
            return;
        }
        // getPosted_by() must not be null; every poster field below is read from it.
        String userName = post.getPosted_by().getFirst_name() + " " + post.getPosted_by().getLast_name();
        holder.tvUName.setText(userName);
        JSONObject likesJSON = null;
        int like = 0;
        try {

            // likes_data is a JSON string, for example {"number_likes":3}, which shows 3;
            // malformed JSON or a missing key falls back to 0.
            likesJSON = new JSONObject(post.getLikes_data());
            like = likesJSON.getInt("number_likes");
        } catch (JSONException e) {
            e.printStackTrace();
            like = 0;
        }

        holder.numLikes.setVisibility(View.VISIBLE);
        holder.numLikes.setText("" + like);
        holder.numComments.setText("" + post.getComments());
        // A post with no text can arrive as null, an empty string or the literal string "null";
        // all three hide the text view.
        if (post.getPost_text() == null || post.getPost_text().equals("") || post.getPost_text().equals("null")) {
            holder.content.setVisibility(View.GONE);
        } else {
            holder.content.setVisibility(View.VISIBLE);
            holder.content.setText(post.getPost_text());
        }

        if (post.getImage() == null || post.getImage().equals("") || post.getImage().equals("null")) {
            holder.postImage.setVisibility(View.GONE);
        } else {
            holder.postImage.setVisibility(View.VISIBLE);
            // The image is carried as a Base64 string, decoded to bytes for Glide; the placeholder
            // shows while loading and again on a decode or load error.
            Glide.with(mContext)
                    .asBitmap()
                    .load(Base64.decode(post.getImage(), Base64.DEFAULT))
                    .apply(new RequestOptions().placeholder(R.drawable.image_holder)
                            .error(R.drawable.image_holder)
                            .dontAnimate()
                            .transform(new RoundedCornersTransformation(mContext, 5, 1)))
                    .into(holder.postImage);


        }


        String userTitle = "";
        // A null elected value gives the aspirant label; otherwise elected is used as an index
        // into AspirantModel.aspPosition, so it must be within that array. The title ends up as
        // "position, admin - area".
        if (post.getPosted_by().getElected() == null || post.getPosted_by().getElected().toString() == "null") {
            userTitle = AspirantModel.aspPosition[AspirantModel.ASP_POS_ASPIRANT] + ", ";
        } else {
            userTitle = AspirantModel.aspPosition[post.getPosted_by().getElected()] + ", ";
        }
        userTitle = userTitle + post.getPosted_by().getAdminName();
        userTitle=userTitle + " - " +post.getPosted_by().getAreaName();
        holder.tvUTitle.setText(userTitle);
        holder.tvTime.setText(post.getPosted_on());

        // Paid posts show the featured label in place of the posting time.
        if (post.getPaid()) {
            holder.tvFeatured.setVisibility(View.VISIBLE);
            holder.tvTime.setVisibility(View.GONE);
        } else {
            holder.tvTime.setVisibility(View.VISIBLE);
            holder.tvFeatured.setVisibility(View.GONE);
        }

        // Indigo thumb means this user has liked the post, grey means not; the like handler
        // switches the same two icons.
        if (post.getLiked()) {
            holder.like.setImageResource(R.drawable.ic_thumb_up_indigo_a400_36dp);
        } else {
            holder.like.setImageResource(R.drawable.ic_thumb_up_grey_400_36dp);
        }
        // The poster's photo comes from the local database first. It is fetched only when no
        // cached copy exists; until then the row shows the plain avatar.
        holder.creatorImage.setImageResource(R.drawable.ic_user_avatar);
        if(post.getPosted_by().getUser_id()!=null) {
            // A fresh helper for each bind; the callback below reuses it to read the photo after
            // the fetch has stored it.
            final UamuziDBHelper mDB = new UamuziDBHelper(mContext);
            final Integer userID = post.getPosted_by().getUser_id();
            String userImgData =mDB.getPersonImage(userID);
            if(userImgData!=null){
                holder.setUserPhoto(userImgData);
            }
            else{

                // onSuccess reads the photo back from the database, sets it only if the holder
                // still shows this position (a recycled holder is left alone), and then rebinds
                // rows from this position to the end, which now find the cached copy. onFailure
                // leaves the plain avatar.
                new UamuziDBHelper.loadPersonImage(new ServiceCallback() {
                    @Override
                    public void onSuccess() {
                        String userImgData = mDB.getPersonImage(userID);
                        if (holder.getAdapterPosition() == position) holder.setUserPhoto(userImgData);
                        notifyItemRangeChanged(position,getItemCount());
                    }

                    @Override
                    public void onFailure(String message) {

                    }
                },mContext).execute(userID);
            }

        }

    }




    /**
     * Removes one row, announces the removal for its animation, then rebinds the rows after it so
     * their positions are current. position must be a valid index or remove throws
     * IndexOutOfBoundsException; the method returns true in every case that gets past the removal.
     */
    private boolean removeAt(int position) {
        mListPosts.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mListPosts.size());

        return true;
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the post's own id, not from its list position.
        return mListPosts.get(position).getPost_id();
    }

    @Override
    public int getItemCount() {
        return mListPosts.size();
    }

    public void load() {
    }


    /**
     * An inner (non-static) class, so its listeners read the adapter's current mListPosts and
     * postsType and can call the adapter's methods.
     */
    class ViewHolderOffers extends RecyclerView.ViewHolder {
        ImageView creatorImage, postImage, share, comment,like;
        TextView tvUName, tvUTitle, numLikes, numComments, tvFeatured, tvTime,edit;
        LinearLayout lytWrap;
        TextView content;
        VideoView videoPost;
        ConstraintLayout clMessage,clLike,clShare;

        public ViewHolderOffers(View view, final Context mContext) {
            super(view);
            lytWrap = (LinearLayout) view.findViewById(R.id.constraintLayout);
            content = (TextView) view.findViewById(R.id.txtPostTitle);
            creatorImage = (ImageView) view.findViewById(R.id.imgPostProfile);
            postImage = (ImageView) view.findViewById(R.id.mediaImage);
            share = (ImageView) view.findViewById(R.id.txtPostShare);
            comment = (ImageView) view.findViewById(R.id.txtPostComment);
            tvUName = (TextView) view.findViewById(R.id.txtPostUName);
            tvUTitle = (TextView) view.findViewById(R.id.txtPosterTitle);
            like = (ImageView) view.findViewById(R.id.tvLike);
            numComments = (TextView) view.findViewById(R.id.txtPostNumComments);
            numLikes = (TextView) view.findViewById(R.id.txtPostNumLikes);
            tvTime = (TextView) view.findViewById(R.id.txtPostTime);
            tvFeatured = (TextView) view.findViewById(R.id.tvFeatured);
            clMessage = (ConstraintLayout) view.findViewById(R.id.clMessage);
            clLike = (ConstraintLayout) view.findViewById(R.id.clLike);
            clShare = (ConstraintLayout) view.findViewById(R.id.clShare);



            // Shared by the photo and the name. The position is read at click time, not bind time,
            // and NO_POSITION (row removed or not yet laid out) ends the click early.
            // ActivityProfile receives the post_id and post_type extras.
            View.OnClickListener detailsActivityListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

                    Intent intent = new Intent(mContext, ActivityProfile.class);
                    intent.putExtra("post_id", mListPosts.get(getAdapterPosition()).getPost_id());
                    intent.putExtra("post_type",mListPosts.get(getAdapterPosition()).getPost_type());
                    mContext.startActivity(intent);

                }
            };

            creatorImage.setOnClickListener(detailsActivityListener);
            tvUName.setOnClickListener(detailsActivityListener);
            // postsType is checked once per holder, so changing it later has no effect on holders
            // already built.
            if (postsType == Post.POST_TYPE_FEED) {

                clMessage.setVisibility(View.GONE);
            } else {
                clMessage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                        PostItem post = mListPosts.get(getAdapterPosition());
                        int post_id = post.getPost_id();

                        // mContext must be an Activity for the cast below; ActivityComments
                        // answers to ActivityComments.REQUEST_CODE in that activity's
                        // onActivityResult.
                        Intent intent = new Intent(mContext, ActivityComments.class);
                        intent.putExtra("post_id", post_id);
                        ((Activity) mContext).startActivityForResult(intent, ActivityComments.REQUEST_CODE);

                    }
                });
            }
    clLike.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            //like post
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;


            // The handler flips the like before the server answers: it plays a click, changes the
            // count, the post's liked flag and the icon, sends the request, records the flag
            // locally, and finally stores the new count back into the post's likes JSON.
            JSONObject postData = new JSONObject();

            Integer number_likes = 0;
            int postType = mListPosts.get(getAdapterPosition()).getPost_type();
            JSONObject likesJSON = new JSONObject();
            try {
                // If parsing fails the count stays 0 and likesJSON stays an empty object, so the
                // put below still creates a number_likes entry, for example {"number_likes":1}
                // after a like.
                likesJSON = new JSONObject(mListPosts.get(getAdapterPosition()).getLikes_data());
                number_likes = likesJSON.getInt("number_likes");
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // A post already liked takes this branch and is unliked.
            if (mListPosts.get(getAdapterPosition()).getLiked()) {
                MediaPlayer mplayer = MediaPlayer.create(mContext, R.raw.trick);
                final float MAX_VOL = 100;
// logarithmic volume for the click sound on both channels
                float log = (float) (1 - Math.log(85) / Math.log(MAX_VOL));
                // With 85 and 100 the value is 1 - ln 85 / ln 100 ≈ 1 - 0.965 = 0.035, so the
                // click plays at about 3.5% of full volume.
                mplayer.setVolume(log, log);
                mplayer.setOnCompletionListener(releaseWhenPlayed);

                mplayer.start();
                // The count, the post's flag and the icon change before the request is sent;
                // onFailure below only puts the liked icon back.
                number_likes--;
                mListPosts.get(getAdapterPosition()).setLiked(false);
                like.setImageResource(R.drawable.ic_thumb_up_grey_400_36dp);
                try {
                    // The payload is the same for like and unlike; likePost also receives the post
                    // id and post type as separate arguments.
                    postData.put("option", 1);
                    postData.put("post_id", mListPosts.get(getAdapterPosition()).getPost_id());
                    postData.put("api_key", 1111);
                    AppController.likePost(new ServiceCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure(String message) {
                            like.setImageResource(R.drawable.ic_thumb_up_indigo_a400_36dp);
                        }
                    }, postData, mContext, mListPosts.get(getAdapterPosition()).getPost_id(), postType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // The local copy stores the liked flag as an int, 0 here and 1 in the like branch.
                int liked = 0;
                // The local table is picked by post type, so postType must be a valid index into
                // Post.tableName.
                new UamuziDBHelper(mContext).updatePost(Post.tableName[postType], mListPosts.get(getAdapterPosition()).getPost_id(), "liked", liked);

            } else {

                MediaPlayer mplayer = MediaPlayer.create(mContext, R.raw.trick);
                final float MAX_VOL = 100;
// logarithmic volume for the click sound on both channels
                float log = (float) (1 - Math.log(85) / Math.log(MAX_VOL));
                mplayer.setVolume(log, log);
                mplayer.setOnCompletionListener(releaseWhenPlayed);
                mplayer.start();
                // The like branch mirrors the unlike branch with the opposite count change, flag
                // and icon; its onFailure puts the grey icon back.
                number_likes++;
                mListPosts.get(getAdapterPosition()).setLiked(true);
                like.setImageResource(R.drawable.ic_thumb_up_indigo_a400_36dp);
                try {
                    postData.put("option", 1);
                    postData.put("post_id", mListPosts.get(getAdapterPosition()).getPost_id());
                    postData.put("api_key", 1111);
                    AppController.likePost(new ServiceCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure(String message) {
                            like.setImageResource(R.drawable.ic_thumb_up_grey_400_36dp);
                        }
                    }, postData, mContext, mListPosts.get(getAdapterPosition()).getPost_id(), postType);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                int liked = 1;
                // Same table lookup as the unlike branch, so postType must again be a valid index
                // into Post.tableName.
                new UamuziDBHelper(mContext).updatePost(Post.tableName[postType], mListPosts.get(getAdapterPosition()).getPost_id(), "liked", liked);

            }
            // Writing the count back into the post's likes_data means a later rebind parses the
            // updated number; for example, liking a post at 3 stores and shows 4.
            try {
                likesJSON.put("number_likes", number_likes);
                mListPosts.get(getAdapterPosition()).setLikes_data(likesJSON.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }
            numLikes.setText(number_likes + "");
            try {
                // toString(1) indents the logged JSON by one space per level.
                Log.i("joe", "like" + postData.toString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    });
           // Shares plain text through the system chooser. Both putExtra calls use EXTRA_TEXT, and
           // the second replaces the first, so the shared text is the poster's full name, the post
           // text, the post link and a closing line naming the app.
           clShare.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                   PostItem post = mListPosts.get(getAdapterPosition());
                   PersonModel personModel= post.getPosted_by();
                   Intent intent = new Intent();
                   intent.setAction(Intent.ACTION_SEND);
                   intent.putExtra(Intent.EXTRA_TEXT, "http://share-site.example/post/" + post.getPost_id());
                   intent.putExtra(Intent.EXTRA_TEXT,
                           "Post by " + personModel.getFullName() + ":\n"
                                   +post.getPost_text()+"\n"
                                   +" http://share-site.example/post/"
                                   +post.getPost_id()+"\n"
                                   +"\n"
                                   +"Shared via UamuziApp");
                   intent.setType("text/plain");
                   // The chooser lets the user pick which app receives the text.
                   mContext.startActivity(Intent.createChooser(intent, "Share Uamuzi post"));
               }
           });

            PopupMenu popupMenu = new PopupMenu(mContext, tvUName);
            popupMenu.getMenuInflater().inflate(R.menu.post_more, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_delete:
                            break;
                        case R.id.action_edit:
                            removeAt(getAdapterPosition());
                            mListPosts.get(getAdapterPosition()).getPost_id();
                            mListPosts.remove(getAdapterPosition());
                            PostsAdapter.this.notifyDataSetChanged();
                            break;
                    }
                    return false;
                }
            });


        }

        /**
         * Decodes the Base64 photo, loads it as a bitmap and shows it cropped to a circle. A null
         * view or null data returns early and keeps whatever image the row already shows, which
         * after a bind is the plain avatar.
         */
        void setUserPhoto(String imageData) {
            if (creatorImage == null) {
                return;
            }
            if(imageData==null){
                return;
            }
            // Bad Base64 makes Base64.decode throw IllegalArgumentException; the catch prints it
            // and the row keeps its current image.
            try {
                Glide.with(mContext)
                        .asBitmap()
                        .load(Base64.decode(imageData, Base64.DEFAULT))
                        .apply(new RequestOptions().placeholder(R.drawable.ic_user_avatar)
                                .error(R.drawable.ic_user_avatar)
                                .dontAnimate())
                        .into(new BitmapImageViewTarget(creatorImage) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                // RoundedBitmapDrawable with setCircular(true) rounds the loaded
                                // bitmap into a circle before it is placed in the view.
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                creatorImage.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            }catch(Exception e){
                e.printStackTrace();
            }


        }

    }


}
