/*
 * Shows GroupModel entries in rows from list_item_group, each with the group name, the last
 * message text and an unread-count badge. Tapping a row opens ActivityChatGroup and passes the
 * group's id, name and level as intent extras. The holder reads the group from the adapter's
 * current list at click time, so it picks up any change made through setGroups or removeAt.
 */
package ke.co.techmata.uamuzi.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ke.co.techmata.uamuzi.Chat.ActivityChatGroup;
import ke.co.techmata.uamuzi.R;
import ke.co.techmata.uamuzi.models.GroupModel;

public class GroupAdapter extends RecyclerView.Adapter<GroupAdapter.ViewHolderAspirants > {

    ViewHolderAspirants viewHolder;
    private LayoutInflater mInflater;
    private final Context mContext;
    private ArrayList<GroupModel> mListGroups = new ArrayList<>();

    /**
     * The list is kept by reference; setGroups and removeAt act on the list the caller passed
     * in.
     */
    public GroupAdapter(Context context, ArrayList<GroupModel> customList) {
        this.mContext = context;
        this.mListGroups = customList;
        this.mInflater = LayoutInflater.from(context);

    }


    /**
     * Swaps in a new list and redraws all rows; later removals act on this new list.
     */
    public void setGroups(ArrayList<GroupModel> customList) {
        mListGroups = customList;
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy; a caller that changes it must notify the adapter.
     */
    public ArrayList<GroupModel> getGroupList() {
        return mListGroups;
    }

    @Override
    public GroupAdapter.ViewHolderAspirants onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.list_item_group, parent, false);
        return new ViewHolderAspirants(view, mContext);
    }

    @Override
    public void onBindViewHolder(ViewHolderAspirants viewHolder, int position) {
        this.viewHolder = viewHolder;
        final   GroupModel targetGroup = mListGroups.get (position);
        viewHolder.tvAspirantName.setText(targetGroup.getGroupName());
        viewHolder.tvAspirantType.setText(targetGroup.getLast_text());
        // getUnread_count must not be null, because the comparison below unboxes the Integer.
        Integer unreadCount = targetGroup.getUnread_count();
        // A count of 3 shows "3" in a visible badge, while 0 or a negative count hides it.
        if (unreadCount > 0) {
            viewHolder.tvUnreadCount.setText(String.valueOf(unreadCount));
            viewHolder.llUnread.setVisibility(View.VISIBLE);
        }
        else {
            // INVISIBLE keeps the badge's layout space, so the row's layout does not shift between
            // read and unread groups.
            viewHolder.llUnread.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Removes the item, animates the removal and rebinds the following rows so that their
     * positions update; it always returns true.
     */
    public boolean removeAt(int position) {
        mListGroups.remove(position);
        notifyItemRemoved (position);
        notifyItemRangeChanged(position, mListGroups.size());
        return true;
    }

    @Override
    public int getItemCount() {
        return mListGroups.size();
    }




    class ViewHolderAspirants extends RecyclerView.ViewHolder {
        TextView tvAspirantName, tvAspirantType, tvUnreadCount;
        ImageView ivAspirant;
        ConstraintLayout llUnread;

        public ViewHolderAspirants(final View itemView, final Context context) {
            super(itemView);

            tvAspirantName = itemView.findViewById(R.id.tvAspirantName);
            tvAspirantType = itemView.findViewById(R.id.tvAspirantType);
            llUnread      = itemView.findViewById(R.id.llUnread);
            tvUnreadCount     = itemView.findViewById(R.id.tvUnreadCount);

            ivAspirant       = itemView.findViewById(R.id.ivAspirant);


            // open the group chat for the tapped item
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is NO_POSITION (-1) while the holder is being removed or laid
                    // out; returning here avoids get(-1).
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    // The context passed at construction starts the activity; a non-Activity
                    // context would need FLAG_ACTIVITY_NEW_TASK.
                    Intent intent = new Intent(context, ActivityChatGroup.class);
                    intent.putExtra("group_id", mListGroups.get(getAdapterPosition()).getGroup_id());
                    intent.putExtra("group_name", mListGroups.get(getAdapterPosition()).getGroupName());
                    intent.putExtra("group_level", mListGroups.get(getAdapterPosition()).getLevel_id());

                    context.startActivity(intent);
                }
            });
        }
    }
}
