// Stand-in for Firebase's Query: reads the database file and reports the node at its path.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;


public class Query {
    final String path;

    Query(String path) {
        this.path = path;
    }

    /** Children are always given in key order, so this is the same query. */
    public Query orderByKey() {
        return new Query(path);
    }

    /** Reads the file and calls the listener once, on the main looper; a missing path gives an empty snapshot. */
    public void addValueEventListener(ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            Object node;
            try {
                String file = System.getProperty("firebase.database.file", "stubs/firebase/database.json");
                node = new JSONObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8));
            } catch (Exception e) {
                listener.onCancelled(new DatabaseError(e.toString()));
                return;
            }
            for (String key : path.split("/")) {
                if (!key.isEmpty()) {
                    node = node instanceof JSONObject json ? json.opt(key) : null;
                }
            }
            listener.onDataChange(new DataSnapshot(node == JSONObject.NULL ? null : node));
        });
    }
}
