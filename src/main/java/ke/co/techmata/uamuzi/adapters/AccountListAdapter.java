/*
 * Backs a list view of account entries, where each row shows an icon and a title taken from an
 * AccountItem. Icons are stored as names and are resolved to drawable resource ids at bind time
 * through getImageId.
 */
package ke.co.techmata.uamuzi.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import ke.co.techmata.uamuzi.R;
import ke.co.techmata.uamuzi.models.AccountItem;

public class AccountListAdapter extends BaseAdapter {
    ArrayList<AccountItem> items = new ArrayList<>();
    Context context;
    public AccountListAdapter(ArrayList<AccountItem> items, Context context){
        this.items = items;
        this.context = context;
    }
    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from each item's own id, not from its position.
        return items.get(position).getId();
    }

    /**
     * Reuses the recycled row when the list passes one and inflates item_account only otherwise.
     * Both views are rebound on every call, so content left over from a recycled row is always
     * overwritten.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null){
            LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.item_account, null);
        }
        AccountItem item = items.get(position);
        ImageView icon = (ImageView)convertView.findViewById(R.id.imgAccIcon);
        TextView text = (TextView)convertView.findViewById(R.id.txtAccText);
        icon.setImageResource(getImageId(context, item.getIcon()));
        text.setText(item.getTitle());

        return convertView;

    }
    /**
     * Looks the name up as "drawable/<name>" in the app's own package. Resources.getIdentifier
     * returns 0 when no such drawable exists.
     */
    public static int getImageId(Context context, String imageName) {
        return context.getResources().getIdentifier("drawable/"+imageName, null, context.getPackageName());
    }
}
