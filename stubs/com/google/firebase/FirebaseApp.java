// Stand-in for FirebaseApp.initializeApp: nothing to set up, the database stand-in reads its file per query.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    public static void initializeApp(Context context) {
    }
}
