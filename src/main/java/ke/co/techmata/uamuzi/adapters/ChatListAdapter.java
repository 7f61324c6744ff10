/*
 * Lists users by name in a RecyclerView, and tapping a row opens the chat activity with that
 * user's id as the "voter" extra. setChats swaps in a new list and redraws everything, while
 * removeAt drops one row and rebinds the rows after it. The adapter keeps the caller's list
 * itself, not a copy.
 */
package ke.co.techmata.uamuzi.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import ke.co.techmata.uamuzi.Chat.ActivityChat;
import ke.co.techmata.uamuzi.R;
import ke.co.techmata.uamuzi.models.UserModel;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ViewHolderChatList> {

    private ArrayList<UserModel> mListChats = new ArrayList<>();
    ViewHolderChatList viewHolder;

    private LayoutInflater mInflater;
    private final Context mContext;

    /**
     * The list is stored by reference, so later changes the caller makes to it show only after a
     * notify call.
     */
    public ChatListAdapter(Context context, ArrayList<UserModel> chats) {
        this.mContext = context;
        this.mListChats = chats;
        mInflater = LayoutInflater.from(context);
    }

    public void setChats(ArrayList<UserModel> mChatList) {
        mListChats = mChatList;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolderChatList onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mInflater.inflate(R.layout.list_item_aspirant, parent, false);
        return new ViewHolderChatList(view, mContext);
    }

    @Override
    public void onBindViewHolder(final ViewHolderChatList holder, final int position) {
        // Holds the most recently bound holder; it is overwritten on each bind.
        viewHolder = holder;

        UserModel aspirant = mListChats.get(position);
        holder.tvAspirantName.setText(aspirant.getName());
    }

    /**
     * ArrayList.remove throws IndexOutOfBoundsException for a position outside the list. With 5
     * rows, removeAt(1) leaves 4, and the range call then rebinds from position 1 with a count of
     * 4 so the rows that shifted up redraw.
     */
    public boolean removeAt(int position) {
        mListChats.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mListChats.size());
        return true;
    }


    @Override
    public int getItemCount() {
        return mListChats.size();
    }


    class ViewHolderChatList extends RecyclerView.ViewHolder{

        TextView tvAspirantName, tvAspirantType;

        public ViewHolderChatList(View itemView, final Context mContext) {
            super(itemView);
            tvAspirantName = itemView.findViewById(R.id.tvAspirantName);
            tvAspirantType = itemView.findViewById(R.id.tvAspirantType);

            // The click listener is attached once, when the holder is created, and reads the row
            // at tap time instead of capturing a position.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;

                    Intent chatListIntent = new Intent(mContext, ActivityChat.class);
                    // getAdapterPosition is read at tap time so the id matches the row after
                    // removals; it is -1 while a layout change is pending, and the tap is ignored.
                    chatListIntent.putExtra("voter", mListChats.get(getAdapterPosition()).getId());
                    mContext.startActivity(chatListIntent);
                }
            });
        }
    }

}
