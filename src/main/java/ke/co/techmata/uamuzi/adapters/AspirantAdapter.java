/*
 * Binds a list of people to RecyclerView rows showing a name, a position line and a circular
 * photo, and opens ActivityChat for the person tapped. The list reference belongs to the caller
 * and can be swapped with setAspirants or shortened with removeAt; both notify the RecyclerView.
 * Each photo is decoded from the Base64 image data held on the model and loaded asynchronously
 * through Glide.
 */
package ke.co.techmata.uamuzi.adapters;

import android.content.Context;
import android.content.Intent;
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

import ke.co.techmata.uamuzi.Chat.ActivityChat;
import ke.co.techmata.uamuzi.R;
import ke.co.techmata.uamuzi.models.AspirantModel;
import ke.co.techmata.uamuzi.models.PersonModel;

public class AspirantAdapter extends RecyclerView.Adapter<AspirantAdapter.ViewHolderAspirants> {

    private LayoutInflater mInflater;
    private final Context mContext;
    private ArrayList<PersonModel> mListApirants = new ArrayList<>();
    public AspirantAdapter(Context context, ArrayList<PersonModel> listApirants){
        super();
        this.mContext = context;
        // Keeps the caller's list object itself, so changes made to it outside this adapter appear
        // only after a notify call.
        this.mListApirants = listApirants;
        this.mInflater = LayoutInflater.from(context);
    }
    /**
     * Replaces the whole list reference and redraws every row.
     */
    public void setAspirants(ArrayList<PersonModel> mListApirants){
        this.mListApirants = mListApirants;
        notifyDataSetChanged();
    }
    @Override
    public ViewHolderAspirants onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = mInflater.inflate(R.layout.list_item_aspirant, parent, false);
        return new ViewHolderAspirants(row, this.mContext);
    }
    ViewHolderAspirants holder;
    @Override
    public void onBindViewHolder(final ViewHolderAspirants holder, int position) {
        this.holder = holder;
        PersonModel aspirant = mListApirants.get(position);

        holder.tvAspirantName.setText(aspirant.getFullName());
        String type="";

        // The elected value is used as an index into aspPosition, so it must lie within that
        // array's bounds. People with no elected value get the aspirant title instead. The
        // finished line reads like "<position>, <admin name> - <area name>".
        if (aspirant.getElected() !=null && aspirant.getElected().toString()!="null"){
             type = AspirantModel.aspPosition[aspirant.getElected()] + ", ";
        }else{
             type = AspirantModel.aspPosition[AspirantModel.ASP_POS_ASPIRANT] + ", ";
        }
        type = type + aspirant.getAdminName();
        type = type + " - " + aspirant.getAreaName();
        holder.tvAspirantType.setText(type);
        //set image
        Glide.with(mContext)
                .asBitmap().load(Base64.decode(aspirant.getImgData(), Base64.DEFAULT))
                .apply(
                        new RequestOptions()
                                .placeholder(R.drawable.ic_user_avatar).error(R.drawable.ic_user_avatar)
                 )
                .into(new BitmapImageViewTarget(holder.ivAspirant) {
                    @Override
                    protected void setResource(Bitmap resource) {
                        RoundedBitmapDrawable circularBitmapDrawable =
                                RoundedBitmapDrawableFactory.create(mContext.getResources(),resource);
                        circularBitmapDrawable.setCircular(true);
                        holder.ivAspirant.setImageDrawable(circularBitmapDrawable);
                    }
                });
    }

    /**
     * Removes the entry at the given position, animates its removal and asks for the rows from
     * that position onward to be rebound. An out-of-range position throws; otherwise the method
     * always returns true.
     */
    public boolean removeAt(int position) {
        mListApirants.remove(position);
        notifyItemRemoved(position);
        notifyItemRangeChanged(position, mListApirants.size());
        return true;
    }

    @Override
    public int getItemCount() {
        return mListApirants.size();
    }

    /**
     * Holds one row's views. The click listener is attached once, at creation, which is why it
     * looks up the item when tapped rather than when bound.
     */
    class ViewHolderAspirants extends RecyclerView.ViewHolder{
        TextView tvAspirantName, tvAspirantType;
        ImageView ivAspirant;
        public ViewHolderAspirants(View itemView, final Context mContext) {
            super(itemView);

            tvAspirantName =(TextView) itemView.findViewById(R.id.tvAspirantName);
            tvAspirantType = (TextView) itemView.findViewById(R.id.tvAspirantType);
            ivAspirant = (ImageView) itemView.findViewById(R.id.ivAspirant);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
                    Intent chatIntent = new Intent(mContext, ActivityChat.class);
                    // Reads the current adapter position at click time so removals since binding
                    // are accounted for; while none is known (-1) the tap is ignored.
                    PersonModel item = mListApirants.get(getAdapterPosition());
                    chatIntent.putExtra("aspirant", item.getUser_id());
                    mContext.startActivity(chatIntent);
                }
            });
        }
    }
}
