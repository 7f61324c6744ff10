/*
 * Adapts a list of SearchModel items to the platform's one-line list row and shows each item's
 * getVName value.
 */
package ke.co.techmata.uamuzi.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import ke.co.techmata.uamuzi.models.SearchModel;

/**
 * Lists search suggestions by name.
 */
public class SearchAdapter extends ArrayAdapter<SearchModel> {

    public SearchAdapter(Context context, ArrayList<SearchModel> list) {
        super(context, android.R.layout.simple_list_item_1, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The base adapter inflates or reuses the row and fills it with the item's toString; the
        // text is then replaced with the name.
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setText(getItem(position).getVName());
        return view;
    }
}
