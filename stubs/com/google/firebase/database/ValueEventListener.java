/* Stand-in for Firebase's ValueEventListener: told the data under a query, at first and on each change. */
package com.google.firebase.database;

/**
 * Unlike Firebase's interface, this one has no onCancelled.
 */
public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);
}
