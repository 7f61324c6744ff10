/*
 * Shows comments in a RecyclerView with each comment's text, its creator's full name, the posted
 * time, the area name in title case and a circular avatar. The avatar comes from a Base64 photo
 * cached in the local database. When the cache has none, a background task fetches it. On success
 * the photo is set if the holder still shows the same position, and the whole list is redrawn so
 * every row reads the cache again.
 */
package ke.co.techmata.uamuzi.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.util.ArrayList;

import ke.co.techmata.uamuzi.R;
import ke.co.techmata.uamuzi.database.UamuziDBHelper;
import ke.co.techmata.uamuzi.helper.AppController;
import ke.co.techmata.uamuzi.helper.ServiceCallback;
import ke.co.techmata.uamuzi.models.Comments;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    private ArrayList<Comments> comments;
    CommentViewHolder viewHolder;

    private LayoutInflater inflater;
    private final Context context;

    /**
     * The list is kept by reference, not copied; getItemCount reads its size, so it must not be
     * null.
     */
    public CommentAdapter(Context context, ArrayList<Comments> comments) {
        this.context = context;
        this.comments = comments;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the whole list and redraws every row; no per-item change is computed.
     */
    public void setComments(ArrayList<Comments> comments){
        this.comments = comments;
        notifyDataSetChanged();
    }

    @Override
    public CommentAdapter.CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.item_comment, parent, false);
        return new CommentViewHolder(view, context);
    }

    @Override
    public void onBindViewHolder(final CommentAdapter.CommentViewHolder holder, int position) {

        final Comments comment = comments.get(position);
        // Set on every bind because holders are reused; the previous row's image is cleared to
        // the plain avatar until this commenter's photo is set.
        holder.imgProfile.setVisibility(View.VISIBLE);
        holder.imgProfile.setImageResource(R.drawable.ic_user_avatar);

        // A new helper is built for each bind and captured by the callback, which queries it again
        // once the fetch succeeds.
        UamuziDBHelper mDB = new UamuziDBHelper(context);
        Integer userId = comment.getUser_id();
        String photo = mDB.getPersonImage(userId);

        if (photo != null){
            holder.setUserPhoto(photo);
        }else {
            // onFailure does nothing, so the plain avatar set above stays.
            UamuziDBHelper.loadPersonImage task = new UamuziDBHelper.loadPersonImage(new ServiceCallback() {
                @Override
                public void onSuccess() {
                    String photo = mDB.getPersonImage(userId);
                    // position is the value from bind time; if the holder has since moved to
                    // another row, the photo is not applied to it.
                    if (holder.getAdapterPosition() == position) holder.setUserPhoto(photo);
                    // Redrawing every row makes each bind look up the cache again, so other rows
                    // from the same commenter also pick up the newly stored photo.
                    notifyDataSetChanged();
                }

                @Override
                public void onFailure(String message) {
                }
            },context);
            task.execute(userId);
        }

        holder.tvComment.setText(comment.getComment());
        // Each comment must have a non-null creator. The names are joined with one space, so first
        // name "A" and last name "B" show as "A B".
        holder.tvName.setText(comment.getCreator().getFirst_name()+" "+comment.getCreator().getLast_name());
        // The posted time is shown exactly as stored, with no formatting.
        holder.tvTime.setText(comment.getPosted_on());
        holder.tvCommenterArea.setText(AppController.toTitleCase(comment.getCreator().getAreaName()));

    }

    @Override
    public int getItemCount() {
        return comments.size();
    }

    class CommentViewHolder extends RecyclerView.ViewHolder {
        TextView tvComment, tvTime, tvName, tvCommenterArea;
        ImageView imgProfile;
        /**
         * The adapter's context, used both for Glide and for the resources of the rounded
         * drawable.
         */
        Context mContext;

        CommentViewHolder(View itemView, Context context) {
            super(itemView);
            this.mContext  = context;
            tvComment = (TextView) itemView.findViewById(R.id.txtCommentText);
            tvTime = (TextView) itemView.findViewById(R.id.txtCommentTime);
            tvName = (TextView) itemView.findViewById(R.id.txtCommentName);
            imgProfile = (ImageView) itemView.findViewById(R.id.imgCommentProfile);
            tvCommenterArea = (TextView) itemView.findViewById(R.id.txtCommenterArea);
        }

        /**
         * Unlike the chat adapter, the circle is made in a custom target: the decoded bitmap is
         * wrapped in a RoundedBitmapDrawable set to circular. Malformed Base64 is caught and
         * leaves the plain avatar set during bind.
         */
        public void setUserPhoto(final String photoString) {
            if (imgProfile == null) return;

            if (photoString == null) return;

            try {

                Glide.with(mContext)
                        .asBitmap()
                        .load(Base64.decode(photoString, Base64.DEFAULT))
                        .apply(new RequestOptions()
                                .placeholder(R.drawable.ic_user_avatar)
                                .error(R.drawable.ic_user_avatar))
                        .into(new BitmapImageViewTarget(imgProfile) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                //Create a drawable and set the circular icon
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(mContext.getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                imgProfile.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
