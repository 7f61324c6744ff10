/* Stand-in for Firebase's Query: a location in the database that can be listened to. */
package com.google.firebase.database;

public class Query {
    final FirebaseDatabase database;
    final String path;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** The listener gets the current data and then every change, each time on the main looper. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener);
        return listener;
    }
}
