// Stand-in for Firebase Realtime Database's FirebaseDatabase: serves a JSON tree from a local file
// (system property firebase.database.file, default stubs/firebase/database.json in the working directory).
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
