/* Stand-in for FirebaseUI's FirebaseListAdapter (old constructor API): a list/spinner adapter over a query's children. */
package com.firebase.ui.database;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

import java.util.ArrayList;
import java.util.List;

public abstract class FirebaseListAdapter<T> extends BaseAdapter {
    private final Activity activity;
    private final int layout;
    private final List<DataSnapshot> snapshots = new ArrayList<>();
    private final List<T> items = new ArrayList<>();

    /** The children arrive later, on the main looper, and again whenever they change. */
    public FirebaseListAdapter(Activity activity, Class<T> modelClass, int modelLayout, Query ref) {
        this.activity = activity;
        this.layout = modelLayout;
        // Unlike FirebaseUI, which listens per child and stops in cleanup(), this stub rebuilds
        // both lists from each whole snapshot and never removes its listener.
        ref.addValueEventListener(snapshot -> {
            snapshots.clear();
            items.clear();
            for (DataSnapshot child : snapshot.getChildren()) {
                snapshots.add(child);
                items.add(child.getValue(modelClass));
            }
            notifyDataSetChanged();
        });
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return snapshots.get(position).getKey().hashCode();
    }

    public DatabaseReference getRef(int position) {
        return snapshots.get(position).getRef();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView : activity.getLayoutInflater().inflate(layout, parent, false);
        populateView(view, getItem(position), position);
        return view;
    }

    protected abstract void populateView(View view, T model, int position);
}
