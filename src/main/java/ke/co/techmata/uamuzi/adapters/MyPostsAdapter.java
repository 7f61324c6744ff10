/*
 * Lists the current user's own posts in rows from item_mypost: the post text, an optional Base64
 * image, the time, the like and comment counts, and a thumb icon that shows the liked state. The
 * like count is stored in a JSON string, likes_data, under the key number_likes. Tapping the thumb
 * flips the liked flag in memory, plays a short sound, sends the change through
 * AppController.likePost, writes the liked flag to the local database through UamuziDBHelper and
 * rewrites likes_data with the new count. The share button builds a plain-text ACTION_SEND message
 * with the poster's name, the post text and a link, shown through a chooser.
 */
package ke.co.techmata.uamuzi.adapters;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;

import ke.co.techmata.uamuzi.R;
import ke.co.techmata.uamuzi.database.UamuziDBHelper;
import ke.co.techmata.uamuzi.helper.AppController;
import ke.co.techmata.uamuzi.helper.ServiceCallback;
import ke.co.techmata.uamuzi.models.PersonModel;
import ke.co.techmata.uamuzi.models.Post;
import ke.co.techmata.uamuzi.models.PostItem;

import org.json.JSONException;
import org.json.JSONObject;

public class  MyPostsAdapter extends RecyclerView.Adapter<MyPostsAdapter.ViewHolderOffers > {

    // scale used to compute the like sound volume
    private static final int MAX_VOLUME = 100;

    ViewHolderOffers viewHolder;
    private LayoutInflater mInflater;
    private final Context mContext;
    private ArrayList<PostItem> mListPosts = new ArrayList<>();

    public MyPostsAdapter(Context context, ArrayList<PostItem> customList) {
        this.mContext = context;
        this.mListPosts = customList;
        this.mInflater = LayoutInflater.from(context);

    }


    /**
     * Replaces the list reference and redraws all rows.
     */
    public void setPosts(ArrayList<PostItem> customList) {
        mListPosts = customList;
        notifyDataSetChanged();
    }

    /**
     * Appends into the caller's list and redraws all rows.
     */
    public void addPosts(ArrayList<PostItem> additionalPosts) {
        mListPosts.addAll(additionalPosts);
        notifyDataSetChanged();
    }

    @Override
    public MyPostsAdapter.ViewHolderOffers onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_mypost, parent, false);

        return new ViewHolderOffers(view, mContext);
    }




    @Override
    public void onBindViewHolder(ViewHolderOffers viewHolder, int position) {
        this.viewHolder = viewHolder;
        PostItem targetItem = mListPosts.get (position);

        // The text view is hidden first and shown again below only when the post has text.
        viewHolder.content.setVisibility(View.GONE);
        // Stays 0 if likes_data is not valid JSON or has no number_likes key, because the
        // JSONException is caught. For example, {"number_likes":3} gives 3.
        Integer likeCountNum = 0;
        try{
            JSONObject likeCount = new JSONObject(targetItem.getLikes_data());
            likeCountNum = likeCount.getInt("number_likes");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Both branches show the count, so 0 still reads "0 likes".
        if (likeCountNum > 0) {
            viewHolder.numLikes.setVisibility(View.VISIBLE);
            viewHolder.numLikes.setText(likeCountNum + " likes");
        }
        else {
            viewHolder.numLikes.setVisibility(View.VISIBLE);
            viewHolder.numLikes.setText(likeCountNum + " likes");
        }

        // A comment count of 2 reads "2 comments", and 0 reads "0 comments".
        if (targetItem.getComments() > 0) {
            viewHolder.numLikes.setVisibility(View.VISIBLE);
            viewHolder.numComments.setText(targetItem.getComments() + " comments");
        }
        else {
            viewHolder.numComments.setVisibility(View.VISIBLE);
            viewHolder.numComments.setText(targetItem.getComments() + " comments");
        }

        // Text counts as absent when it is null, empty or the literal text "null".
        if (targetItem.getPost_text() != null &&!targetItem.getPost_text().equals("") &&!targetItem.getPost_text().equals("null") ) {
            viewHolder.content.setVisibility(View.VISIBLE);
            viewHolder.content.setText(targetItem.getPost_text());
        }
        else {
            viewHolder.content.setVisibility(View.GONE);
        }

        if (targetItem.getImage() != null && !targetItem.getImage().equals("") && !targetItem.getImage().equals("null") ) {
            viewHolder.postImage.setVisibility(View.VISIBLE);

            // Base64.decode runs synchronously during binding; malformed data throws
            // IllegalArgumentException from this point.
            Glide
                    .with(mContext)
                    .asBitmap()
                    .load(Base64.decode(targetItem.getImage(), Base64.DEFAULT))
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.image_holder)
                            .error(R.drawable.image_holder))
                    .into(viewHolder.postImage);

        }
        else {
            viewHolder.postImage.setVisibility(View.GONE);
        }

        viewHolder.tvTime.setText(targetItem.getPosted_on());

        // Sets the icon in both branches, so a recycled row never keeps the previous post's liked
        // state.
        if (targetItem.getLiked() == true){
            viewHolder.like.setImageResource(R.drawable.ic_thumb_up_indigo_a400_36dp);
        } else{
            viewHolder.like.setImageResource(R.drawable.ic_thumb_up_grey_400_36dp);
        }


    }

    public boolean removeAt(int position) {
        mListPosts.remove(position);
        notifyItemRemoved (position);
        notifyItemRangeChanged(position, mListPosts.size());
        return true;
    }

    @Override
    public int getItemCount() {
        return mListPosts.size();
    }




    class ViewHolderOffers extends RecyclerView.ViewHolder {
        TextView content, tvTime, numLikes, numComments;
        ImageView postImage;
        ImageView share, comment;
        ImageView like;

        public ViewHolderOffers(final View itemView, final Context mContext) {
            super(itemView);

            content        = itemView.findViewById(R.id.txtPostTitle);
            postImage      = itemView.findViewById(R.id.mediaImage);
            share          = itemView.findViewById(R.id.txtPostShare);
            comment        = itemView.findViewById(R.id.txtPostComment);
            tvTime        = itemView.findViewById(R.id.txtPostTime);
            like          = itemView.findViewById(R.id.tvLike);
            numComments     = itemView.findViewById(R.id.txtPostNumComments);
            numLikes     = itemView.findViewById(R.id.txtPostNumLikes);


            // like / unlike toggle
            like.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skips clicks while the holder has no adapter position, which would otherwise
                    // give get(-1).
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // postType selects both the likePost call's type argument and the local table
                    // index used further down.
                    int postType = mListPosts.get(getAdapterPosition()).getPost_type();
                    JSONObject postData = new JSONObject();
                    Integer likeStatus = 0;
                    JSONObject counter = new JSONObject();
                    // If likes_data fails to parse, counter stays an empty object and nlikes stays
                    // 0, so the rewritten likes_data holds only the new count.
                    Integer nlikes = 0;
                    try {
                        counter = new JSONObject(mListPosts.get(getAdapterPosition()).getLikes_data());
                        nlikes = counter.getInt("number_likes");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // A post that is already liked takes the unlike path: the count goes down by
                    // one, the icon turns grey and likeStatus stays 0.
                    if (mListPosts.get(getAdapterPosition()).getLiked()){
                        MediaPlayer mp = MediaPlayer.create(mContext, R.raw.trick);
                        // With MAX_VOLUME 100, log(85)/log(100) ≈ 0.965, so the volume is about
                        // 0.035 on MediaPlayer's 0..1 scale.
                        final float volume = (float) (1 - (Math.log(MAX_VOLUME - 15) / Math.log(MAX_VOLUME)));
                        mp.setVolume(volume, volume);
                        mp.setOnCompletionListener(PostsAdapter.releaseWhenPlayed);
                        mp.start();
                        nlikes -= 1;
                        mListPosts.get(getAdapterPosition()).setLiked(false);
                        // The icon changes before the request is sent; onFailure puts it back.
                        like.setImageResource(R.drawable.ic_thumb_up_grey_400_36dp);

                        try {
                            // Both branches send the same payload; only postType and the post
                            // id go to likePost as separate values.
                            postData.put("option", 1);
                            postData.put("post_id", mListPosts.get(getAdapterPosition()).getPost_id());
                            postData.put("api_key", 1111);

                            ServiceCallback callback = new ServiceCallback() {
                                @Override
                                public void onFailure(String message) {
                                    // Only the icon is restored on failure; the in-memory flag,
                                    // the count text and the database row keep the new value.
                                    like.setImageResource(R.drawable.ic_thumb_up_indigo_a400_36dp);
                                }

                                @Override
                                public void onSuccess() {

                                }
                            };

                            AppController.likePost(callback, postData, mContext, mListPosts.get(getAdapterPosition()).getPost_id(), postType);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    else {
                        MediaPlayer mp = MediaPlayer.create(mContext, R.raw.trick);
                        final float volume = (float) (1 - (Math.log(MAX_VOLUME - 15) / Math.log(MAX_VOLUME)));
                        mp.setVolume(volume, volume);
                        mp.setOnCompletionListener(PostsAdapter.releaseWhenPlayed);
                        mp.start();
                        nlikes += 1;
                        mListPosts.get(getAdapterPosition()).setLiked(true);
                        like.setImageResource(R.drawable.ic_thumb_up_indigo_a400_36dp);
                        // likeStatus is 1 only on this path, and it is the value written to the
                        // local liked column.
                        likeStatus = 1;

                        try {
                            postData.put("option", 1);
                            postData.put("post_id", mListPosts.get(getAdapterPosition()).getPost_id());
                            postData.put("api_key", 1111);

                            ServiceCallback callback = new ServiceCallback() {
                                @Override
                                public void onFailure(String message) {
                                    // On failure the icon returns to grey, while the other state
                                    // keeps the liked value.
                                    like.setImageResource(R.drawable.ic_thumb_up_grey_400_36dp);
                                }

                                @Override
                                public void onSuccess() {

                                }
                            };

                            AppController.likePost(callback, postData, mContext, mListPosts.get(getAdapterPosition()).getPost_id(), postType);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    UamuziDBHelper dbHelper = new UamuziDBHelper(mContext);
                    // Saves the new liked flag in the local post table chosen by postType.
                    dbHelper.updatePost(Post.tableName[postType],
                            mListPosts.get(getAdapterPosition()).getPost_id(),
                            "liked",
                            likeStatus);
                    // Writing the count back into likes_data makes the next bind show the new
                    // number; for example, {"number_likes":4} liked becomes 5 and reads "5 likes".
                    try {
                        counter.put("number_likes", nlikes);
                        mListPosts.get(getAdapterPosition()).setLikes_data(counter.toString());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // The text is set directly on the holder, with no notifyItemChanged, so the
                    // row is not rebound.
                    numLikes.setText(nlikes+" likes");
                    try {
                        // toString(1) indents nested JSON by one space per level for the log.
                        Log.i("dev","like"+postData.toString(1));

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Reads the post back from the local table only for the two log lines; getPost
                    // must return non-null, or getLikes_data throws.
                    UamuziDBHelper dbhelper = new UamuziDBHelper(mContext);
                    PostItem post = dbhelper.getPost(postType, mListPosts.get(getAdapterPosition()).getPost_id());
                    Log.d("myPostLikes", post.getLikes_data());
                    Log.d("myPostLiked", String.valueOf(post.getLiked()));

                }
            });


            //share posts button
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Skips clicks while the holder has no adapter position.
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    PostItem singleItem = mListPosts.get(getAdapterPosition());
                    PersonModel person = singleItem.getPosted_by();

                    // EXTRA_TEXT is set twice, and the full message at the second put replaces the
                    // link-only value.
                    Intent share = new Intent();
                    share.setAction(Intent.ACTION_SEND);
                    share.putExtra(Intent.EXTRA_TEXT, "http://share-posts.example/post/"+ singleItem.getPost_id());
                    // The message reads "Post by <full name>:", then the post text, the link and a
                    // closing line; a null post text appears as "null" through string
                    // concatenation.
                    String finalMessage = "Post by "+ person.getFullName() +":\n";
                    finalMessage += singleItem.getPost_text() + "\n";
                    finalMessage += " http://share-posts.example/post/"+ singleItem.getPost_id();
                    finalMessage += "\n\nShared from UamuziApp";
                    share.putExtra(Intent.EXTRA_TEXT, finalMessage);
                    share.setType("text/plain");
                    // The chooser lets the user pick the receiving app each time; mContext must be
                    // able to start an activity.
                    mContext.startActivity(Intent.createChooser(share, "Share Uamuzi post"));
                }
            });

        }
    }
}
