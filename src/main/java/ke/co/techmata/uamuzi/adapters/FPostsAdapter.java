/*
 * Binds a list of PostItem objects to rows inflated from item_fpost, showing the poster's name,
 * the post date, an optional post image with rounded corners and a circular avatar, both decoded
 * from Base64 strings. The list given to the constructor is held by reference: setPosts swaps it,
 * addPosts appends to it and removeAt deletes from it, and each one notifies the RecyclerView.
 * Each holder builds its own popup menu from post_more, anchored on the name view, and its edit
 * item removes entries from the same shared list. Base64 decoding runs on the UI thread during
 * binding, before Glide receives the bytes.
 */
package ke.co.techmata.uamuzi.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

import ke.co.techmata.uamuzi.R;
import ke.co.techmata.uamuzi.helper.RoundedCornersTransformation;
import ke.co.techmata.uamuzi.models.PostItem;

public class FPostsAdapter extends RecyclerView.Adapter<FPostsAdapter.ViewHolderOffers > {

    ViewHolderOffers viewHolder;
    private LayoutInflater mInflater;
    private final Context mContext;
    /**
     * Starts as an empty list, but the constructor always replaces it with the caller's list.
     */
    private ArrayList<PostItem> mListPosts = new ArrayList<>();

    public FPostsAdapter(Context context, ArrayList<PostItem> customList) {
        this.mContext = context;
        this.mListPosts = customList;
        this.mInflater = LayoutInflater.from(context);

    }


    /**
     * Replaces the list reference and redraws every row; later calls to addPosts and removeAt
     * change this new list.
     */
    public void setPosts(ArrayList<PostItem> customList) {
        mListPosts = customList;
        notifyDataSetChanged();
    }

    /**
     * Appends into the current list, which is the caller's own object, so the caller sees the
     * added posts too; a full refresh is used rather than a range insert.
     */
    public void addPosts(ArrayList<PostItem> additionalPosts) {
        mListPosts.addAll(additionalPosts);
        notifyDataSetChanged();
    }

    @Override
    public FPostsAdapter.ViewHolderOffers onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the parent is only needed for layout params; the
        // RecyclerView attaches the row itself.
        View view = mInflater.inflate(R.layout.item_fpost, parent, false);
        return new ViewHolderOffers(view, mContext);
    }




    @Override
    public void onBindViewHolder(ViewHolderOffers viewHolder, int position) {
        this.viewHolder = viewHolder;
        // position comes from the RecyclerView and is within 0..size-1 of the current list.
        PostItem targetItem = mListPosts.get (position);

        // Builds the label as "first name - admin name", so a first name A and admin name B give
        // "A - B"; getPosted_by must not be null.
        String postCreator = targetItem.getPosted_by().getFirst_name()+" - ";
        postCreator += targetItem.getPosted_by().getAdminName();
        viewHolder.tvUName.setText(postCreator);

        // An image counts as absent when it is null, empty or the literal text "null". Visibility
        // is set in both branches because recycled rows keep the state of the post they showed
        // before.
        if (targetItem.getImage() != null && !targetItem.getImage().equals("") && !targetItem.getImage().equals("null") ) {
            viewHolder.postImage.setVisibility(View.VISIBLE);

            try{

                // Base64.decode throws IllegalArgumentException on malformed input; the catch
                // below logs it so the rest of the row still binds.
                Glide
                        .with(mContext)
                        .asBitmap()
                        .load(Base64.decode(targetItem.getImage(), Base64.DEFAULT))
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.image_holder)
                                .error(R.drawable.image_holder)
                                .transform(new RoundedCornersTransformation(mContext, 5, 1)))
                        .into(viewHolder.postImage);
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        else {
            viewHolder.postImage.setVisibility(View.GONE);
        }

        // tvUTitle shows the posted_on string as it is, with no formatting.
        viewHolder.tvUTitle.setText(targetItem.getPosted_on());

        // When there is no avatar data, creatorImage shows the plain avatar, so a recycled row does
        // not keep the previous poster's picture.
        if (targetItem.getPosted_by().getImgData() != null) {
            try {
                // A custom BitmapImageViewTarget replaces Glide's default target so the decoded
                // bitmap can be wrapped in a circular drawable before it is shown.
                Glide
                        .with(mContext)
                        .asBitmap()
                        .load(Base64.decode(targetItem.getPosted_by().getImgData(), Base64.DEFAULT))
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.ic_user_avatar)
                                .error(R.drawable.ic_user_avatar)
                                .centerCrop()
                                )
                        .into(new BitmapImageViewTarget(viewHolder.creatorImage) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                viewHolder.creatorImage.setImageDrawable(circularBitmapDrawable);
                            }
                        });


            }catch (Exception e){
                e.printStackTrace();
            }
        } else {
            viewHolder.creatorImage.setImageResource(R.drawable.ic_user_avatar);
        }


    }

    /**
     * notifyItemRemoved animates the removal, and notifyItemRangeChanged rebinds the rows from
     * position onward so that their positions are current; it always returns true.
     */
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
        TextView tvUName, tvUTitle, tvTime, play;
        ImageView postImage, creatorImage;
        VideoView videoPost;

        public ViewHolderOffers(final View view, final Context context) {
            super(view);

            creatorImage   = itemView.findViewById(R.id.imgPostProfile);
            postImage      = itemView.findViewById(R.id.mediaImage);
            tvUName        = itemView.findViewById(R.id.txtPostUName);
            tvUTitle       = itemView.findViewById(R.id.txtPosterTitle);
            tvTime         = itemView.findViewById(R.id.txtPostTime);


            View.OnClickListener mOnClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                }
            };
            postImage.setOnClickListener(mOnClickListener);


            // One popup per holder, anchored on the name view, built once when the holder is
            // created rather than on each bind.
            final PopupMenu popupMenu = new PopupMenu(context, tvUName);
            popupMenu.getMenuInflater().inflate(R.menu.post_more, popupMenu.getMenu());

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {

                    // Only action_edit is handled; any other item id falls through to the default
                    // case.
                    switch (item.getItemId()) {
                        case R.id.action_edit: {

                            removeAt(getAdapterPosition());
                            int postID = mListPosts.get(getAdapterPosition()).getPost_id();
                            mListPosts.remove(getAdapterPosition());
                            notifyDataSetChanged();

                            break;
                        }

                        default:
                            break;
                    }

                    // Returning false reports that the menu click was not consumed.
                    return false;
                }

            });
        }
    }
}
