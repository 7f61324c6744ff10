/*
 * Shows chat messages from a Firebase database reference in a RecyclerView, choosing a row layout
 * for each message by its sender and its attachment. getItemViewType turns each message into one
 * of ten integer codes, and onCreateViewHolder maps each code to a layout. Messages whose user_id
 * equals userID go on the right and all others on the left. Attachments split into image, video or
 * audio, and plain messages from others can get special layouts from their area name.
 * populateViewHolder then fills the text, the formatted time and any attachment image. Last it
 * sets the sender's avatar from the local database cache, fetching it in the background when the
 * cache has none.
 */
package ke.co.techmata.uamuzi.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.text.format.DateUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DatabaseReference;

import java.util.Calendar;
import java.util.Locale;

import ke.co.techmata.uamuzi.Chat.FullScreenImageActivity;
import ke.co.techmata.uamuzi.R;
import ke.co.techmata.uamuzi.database.UamuziDBHelper;
import ke.co.techmata.uamuzi.helper.ServiceCallback;
import ke.co.techmata.uamuzi.models.ChatModel;
import ke.co.techmata.uamuzi.models.FileModel;

public class ChatFirebaseAdapter extends FirebaseRecyclerAdapter<ChatModel, ChatFirebaseAdapter.MyChatViewHolder> {

    private Context mContext;

    private ClickListenerChatFirebase mClickListenerChatFirebase;

    /**
     * Codes returned by getItemViewType and matched again in onCreateViewHolder, so each value
     * must stay distinct and both methods must change together.
     */
    private final static int RIGHT_MSG = 0;
    private final static int LEFT_MSG = 1;
    private final static int RIGHT_MSG_IMG = 2;
    private final static int LEFT_MSG_IMG = 3;
    private final static int RIGHT_MSG_VID = 4;
    private final static int LEFT_MSG_VID = 5;
    private final static int RIGHT_MSG_AUD = 6;
    private final static int LEFT_MSG_AUD = 7;
    private final static int LEFT_MSG_PRES = 8;
    private final static int LEFT_MSG_ASP = 9;

    /**
     * Id of the viewing user; every message is compared to it with Integer.equals, so each message
     * must carry a non-null user_id or classification throws.
     */
    private Integer userID;
    private Integer viewType;

    /**
     * Holds whichever holder was bound most recently; it is overwritten on every bind, so it does
     * not stand for any particular row.
     */
    MyChatViewHolder mViewHolder;

    public ChatFirebaseAdapter(Context mContext, DatabaseReference ref, Integer userID, ClickListenerChatFirebase clickListenerChatFirebase) {
        // Rows do not use the layout passed to the superclass, because onCreateViewHolder is
        // overridden and inflates a layout per view type.
        super(ChatModel.class, R.layout.item_message_left, MyChatViewHolder.class, ref);

        this.userID = userID;
        this.mContext = mContext;
        this.mClickListenerChatFirebase = clickListenerChatFirebase;

    }

    /**
     * Every branch inflates with attachToRoot false, leaving the RecyclerView to attach the row.
     * Code 7 (left audio) and any code not listed fall through to the left-audio layout at the
     * end.
     */
    @Override
    public MyChatViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        this.viewType = viewType;
        View view;

        if (viewType == RIGHT_MSG_IMG){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_message_right_img, viewGroup, false);
            return new MyChatViewHolder(view);
        }else if( viewType == RIGHT_MSG_VID){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_message_right_vid, viewGroup, false);
            return new MyChatViewHolder(view);
        }else if( viewType == RIGHT_MSG_AUD){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_message_right_aud, viewGroup, false);
            return new MyChatViewHolder(view);
        }else if( viewType == LEFT_MSG){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_message_left, viewGroup, false);
            return new MyChatViewHolder(view);
        }else if(viewType == LEFT_MSG_IMG){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_message_left_img, viewGroup, false);
            return new MyChatViewHolder(view);
        }else if( viewType == LEFT_MSG_VID){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_message_left_vid, viewGroup, false);
            return new MyChatViewHolder(view);
        }else if( viewType == RIGHT_MSG){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_message_right, viewGroup, false);
            return new MyChatViewHolder(view);
        }else if(viewType == LEFT_MSG_PRES){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_message_left_pres, viewGroup, false);
            return new MyChatViewHolder(view);
        }else if(viewType == LEFT_MSG_ASP){
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_message_left_asp, viewGroup, false);
            return new MyChatViewHolder(view);
        }

        // Any other type (left audio) falls through to here
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_message_left_aud, viewGroup, false);
        return new MyChatViewHolder(view);

    }

    /**
     * Checks run in a fixed order: attachment first, then sender, then area name. For example, a
     * video from user 5 while userID is 5 gives RIGHT_MSG_VID (4). A plain message from someone
     * else with an area containing "Senator" gives LEFT_MSG_ASP (9) on API 23 or later, but
     * LEFT_MSG (1) below that.
     */
    @Override
    public int getItemViewType(int position) {

        ChatModel chat = getItem(position);

        if (chat.getFile() != null) {
            if (chat.getFile().getType().equals(FileModel.FILE_TYPE_IMAGE)) {
                if (chat.getUser_id().equals(userID)) {
                    return RIGHT_MSG_IMG;
                } else {
                    return LEFT_MSG_IMG;
                }
            } else if (chat.getFile().getType().equals(FileModel.FILE_TYPE_VIDEO)) {
                if (chat.getUser_id().equals(userID)) {
                    return RIGHT_MSG_VID;
                } else {
                    return LEFT_MSG_VID;
                }
            } else {
                if (chat.getUser_id().equals(userID)) {
                    return RIGHT_MSG_AUD;
                } else {
                    return LEFT_MSG_AUD;
                }
            }
        } else {
            if (chat.getUser_id().equals(userID)) {
                return RIGHT_MSG;
            } else {

                // Below API 23 the president and aspirant layouts are never chosen, and
                // getArea_name is not read for these messages.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    return LEFT_MSG;
                } else {
                    // "President" is tested first, so an area name containing both "President" and
                    // "Governor" gets code 8. From API 23 on, the area name must be non-null for
                    // plain messages from other users.
                    if (chat.getArea_name().contains("President")) {
                        return LEFT_MSG_PRES;
                    } else if (chat.getArea_name().contains("Governor")
                            || chat.getArea_name().contains("Senator")) {
                        return LEFT_MSG_ASP;
                    } else {
                        return LEFT_MSG;
                    }
                }
            }
        }

    }

    /**
     * Binds a chat message to its view holder.
     */
    @Override
    protected void populateViewHolder(MyChatViewHolder myChatViewHolder, final ChatModel chat, final int position) {

        mViewHolder = myChatViewHolder;
        mViewHolder.setTxtMessage(chat.getMessage());
        mViewHolder.setUserName(chat.getUser_name());
        mViewHolder.setAreaName(chat.getArea_name());
        mViewHolder.setTvTimestamp(chat.getTimeStamp());
        // The location label is hidden on every bind, so a reused holder never keeps it visible.
        mViewHolder.tvIsLocation(View.GONE);

        // Only messages with a file load an attachment image; layouts without an img_chat view
        // skip it through the null check in setChatPhoto.
        if (chat.getFile() != null) {
            mViewHolder.setChatPhoto(chat.getFile().getUrl_file());
        }
         getUserImage(mViewHolder, position);

    }

    /**
     * Reads the cached Base64 photo for the row's sender; if none is stored, shows the plain
     * avatar, loads the photo in the background and reads the database again on success. Failures
     * are ignored, so the plain avatar stays.
     */
    private void getUserImage(MyChatViewHolder viewHolder, Integer position){

        // A new database helper is built for each bind and is captured by the callback below,
        // which reads from it again later.
        UamuziDBHelper mDB = new UamuziDBHelper(mContext);

        // The sender id is taken from the item at bind time and captured, so the callback looks up
        // the same user even if the holder moves on to another row.
        Integer myUserId = getItem(position).getUser_id();
        String photo = mDB.getPersonImage(myUserId);

        if (photo != null){
            viewHolder.setUserPhoto(photo);
        }else {
            // The plain avatar is set before the fetch starts; otherwise a reused holder would
            // keep showing the previous sender's photo until the task finishes.
            if (viewHolder.ivUser != null) viewHolder.ivUser.setImageResource(R.drawable.ic_user_avatar);
            UamuziDBHelper.loadPersonImage task = new UamuziDBHelper.loadPersonImage(new ServiceCallback() {
                @Override
                public void onSuccess() {
                    String myPhoto = mDB.getPersonImage(myUserId);
                    // The holder may already be reused for another row by the time this runs, so
                    // the photo is set only while it still shows this position.
                    if (viewHolder.getAdapterPosition() == position) viewHolder.setUserPhoto(myPhoto);
                }

                @Override
                public void onFailure(String message) {
                }
            },mContext);
            // The task receives only the user id. onSuccess carries no data, so the photo is read
            // from the database again.
            task.execute(myUserId);
        }
    }

   private CharSequence convertTimestamp(String timestamp) {
        long timestampInt = Long.parseLong(timestamp);
        CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(timestampInt, System.currentTimeMillis(), DateUtils.SECOND_IN_MILLIS);
        return relativeTime;
    }

    /**
     * Parses the string as epoch milliseconds and formats it as day, short month and 12-hour time
     * with a colon before the AM/PM marker, as in "05 Mar 3:07:PM". A null or non-numeric string
     * throws NumberFormatException from Long.parseLong.
     */
    private String getTime(String timestamp){
        String time;
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(Long.parseLong(timestamp));
        time = DateFormat.format("dd MMM h:mm:a", cal).toString();


        return time;
    }



    /**
     * The holder is an inner class so it can reach mContext and getItem. It serves every layout,
     * and any of its views may be absent from a given layout, so each setter returns early when
     * its view is null.
     */
    public class MyChatViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView tvTimestamp;
        TextView txtMessage;
        TextView txtUser;
        TextView txtAreaName;
        TextView tvLocation;

        ImageView ivUser, ivChatPhoto;
        ConstraintLayout clChatMessage;

        public MyChatViewHolder(View itemView) {
            super(itemView);

            tvTimestamp = itemView.findViewById(R.id.timestamp);
            txtMessage = itemView.findViewById(R.id.txtMessage);
            txtUser = itemView.findViewById(R.id.txtUser);
            txtAreaName = itemView.findViewById(R.id.txtAreaName);
            tvLocation = itemView.findViewById(R.id.tvLocation);
            ivChatPhoto = itemView.findViewById(R.id.img_chat);

            ivUser = itemView.findViewById(R.id.ivUserChat);
            clChatMessage = itemView.findViewById(R.id.clChatMessage);
        }

        @Override
        public void onClick(View view) {
            Toast.makeText(mContext, "Click", Toast.LENGTH_SHORT).show();
            int itemPosition = getAdapterPosition();
            if (itemPosition == RecyclerView.NO_POSITION) return;
            ChatModel mChat = getItem(itemPosition);

            Log.d("myFiletype clicked",""+mChat.getFile().getType());

            if (mChat.getFile().getType().equals(FileModel.FILE_TYPE_IMAGE)) {
                Log.d("myFiletype clicked",""+mChat.getFile().getType());
                mClickListenerChatFirebase.clickImageChat(view, mChat.getUser_name(), mChat.getFile().getUrl_file());
            } else if (mChat.getFile().getType().equals(FileModel.FILE_TYPE_VIDEO)) {
                mClickListenerChatFirebase.clickVideoChat(view, itemPosition, mChat.getFile().getUrl_file());
            } else if (mChat.getFile().getType().equals(FileModel.FILE_TYPE_AUDIO)) {
                mClickListenerChatFirebase.clickAudioChat(view, itemPosition, mChat.getFile().getUrl_file());
            }
        }

        public void setTxtMessage(String message) {
            if (txtMessage == null) return;
            txtMessage.setText(message);
        }

        public void setUserName(String name) {
            if (txtUser == null) return;
            txtUser.setText(name);
        }

        public void setAreaName(String areaName) {
            if (txtAreaName == null) return;
            txtAreaName.setText(areaName);
        }

        public void setIvUser(String urlPhotoUser) {
            if (ivUser == null) return;
            Glide.with(ivUser.getContext())
                    .load(urlPhotoUser)
                    .apply(new RequestOptions()
                    .centerCrop()
                    .transform(new CircleTransform(ivUser.getContext()))
                    .override(40, 40))
                    .into(ivUser);
        }

        public void setTvTimestamp(String timestamp) {
            if (tvTimestamp == null) return;
            tvTimestamp.setText(getTime(timestamp));
        }

        /**
         * Decodes the Base64 text to bytes, lets Glide load them as a bitmap, center-crops it and
         * clips it to a circle. The plain avatar serves as both placeholder and error image.
         */
        public void setUserPhoto(String photoString) {

            if (ivUser == null) return;
            if (photoString == null) return;

            // Malformed Base64 makes Base64.decode throw IllegalArgumentException before Glide
            // starts. The catch logs it and leaves whatever image the view already had.
            try {

                Glide.with(ivUser.getContext())
                        .asBitmap()
                        .load(Base64.decode(photoString, Base64.DEFAULT))
                        .apply(new RequestOptions()
                        .centerCrop()
                        .transform(new CircleTransform(ivUser.getContext()))
                        .placeholder(R.drawable.ic_user_avatar)
                        .error(R.drawable.ic_user_avatar))
                        .into(ivUser);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Loads the attachment from its URL with a placeholder shown while loading and kept on
         * error.
         */
        public void setChatPhoto(String chatPhoto) {
            if (ivChatPhoto == null) return;
            Log.d("myImageURL", "setChatPhoto: "+chatPhoto);
            Glide.with(ivChatPhoto.getContext())
                    .load(chatPhoto)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.image_holder)
                            .error(R.drawable.image_holder))
                    .into(ivChatPhoto);

            // A new listener is set on each bind and replaces the one from the holder's previous
            // row.
            ivChatPhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not at bind time, so it follows later
                    // inserts; a NO_POSITION result (-1) ignores the tap.
                    int itemPosition = getAdapterPosition();
                    if (itemPosition == RecyclerView.NO_POSITION) return;
                    ChatModel mChat = getItem(itemPosition);

                    Intent intent = new Intent(mContext, FullScreenImageActivity.class);
                    intent.putExtra("nameUser", mChat.getUser_name());
                    // The full-screen activity receives an empty sender photo URL and the
                    // message's file URL as the tapped image.
                    intent.putExtra("urlPhotoUser", "");
                    intent.putExtra("urlPhotoClick", mChat.getFile().getUrl_file());
                    mContext.startActivity(intent);
                }
            });
        }

        /**
         * Takes a View visibility constant such as View.GONE; layouts without a tvLocation view
         * ignore the call.
         */
        public void tvIsLocation(int visibility) {
            if (tvLocation == null) return;
            tvLocation.setVisibility(visibility);
        }
    }
}
