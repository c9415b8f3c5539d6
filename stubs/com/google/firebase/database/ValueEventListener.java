// Stand-in for Firebase's ValueEventListener: gets a query's data or its error.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
