// Stand-in for FirebaseApp.initializeApp: nothing to set up, the database stand-in reads its file per query.
package cloud;

import android.content.Context;

public class CloudApp {

    public static void initialize(Context context) {
    }
}
