/* Stand-in for Firebase's DataSnapshot: the data at one location when a listener was told. */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final DatabaseReference ref;
    private final Object value;

    DataSnapshot(DatabaseReference ref, Object value) {
        this.ref = ref;
        this.value = value;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    /** The children in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value instanceof Map) {
            for (Map.Entry<String, Object> entry : FirebaseDatabase.castNode(value).entrySet()) {
                children.add(new DataSnapshot(ref.child(entry.getKey()), entry.getValue()));
            }
        }
        return children;
    }

    /** The data as the given class: a POJO is built with its no-arg constructor and setters. */
    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        // Public fields are ignored here; Firebase's mapper also fills them.
        return (T) Mapper.fromTree(value, valueType);
    }
}
