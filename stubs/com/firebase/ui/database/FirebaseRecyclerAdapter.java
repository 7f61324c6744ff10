/* Stand-in for FirebaseUI's FirebaseRecyclerAdapter (old constructor API): a RecyclerView adapter over a query's children. */
package com.firebase.ui.database;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.Query;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

public abstract class FirebaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final int layout;
    private final Class<VH> viewHolderClass;
    private final List<DataSnapshot> snapshots = new ArrayList<>();
    private final List<T> items = new ArrayList<>();

    /** The children arrive later, on the main looper, and again whenever they change. */
    public FirebaseRecyclerAdapter(Class<T> modelClass, int modelLayout, Class<VH> viewHolderClass, Query ref) {
        this.layout = modelLayout;
        this.viewHolderClass = viewHolderClass;
        // Unlike FirebaseUI, which listens per child and notifies item by item, this stub rebuilds
        // both lists from each snapshot and never removes its listener.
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

    public T getItem(int position) {
        return items.get(position);
    }

    public DatabaseReference getRef(int position) {
        return snapshots.get(position).getRef();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /** Inflates the layout and builds the holder through its (View) constructor. */
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
        try {
            // Non-public constructors work here, while FirebaseUI asks only for a public one.
            Constructor<VH> constructor = viewHolderClass.getDeclaredConstructor(View.class);
            constructor.setAccessible(true);
            return constructor.newInstance(view);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot build a " + viewHolderClass.getName() + " from a View", e);
        }
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        populateViewHolder(holder, getItem(position), position);
    }

    protected abstract void populateViewHolder(VH viewHolder, T model, int position);
}
