// Stand-in for Firebase's ValueEventListener: gets a query's data or its error.
package events;

import com.google.firebase.database.DataSnapshot;

public interface ValueListener {

    void onDataChange(DataSnapshot snapshot);

    void onError(QueryError error);
}
