// Stand-in for a Firebase Realtime Database reference, which is not rebuilt here.
package com.google.firebase.database;

import android.util.Log;

public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(database, path + "/" + pathString);
    }

    /** Replaces whatever stood at this path, children included. */
    public void setValue(Object value) {
        // Writes at once and returns nothing in this stub; Firebase's setValue returns a Task and
        // syncs with its server.
        synchronized (database.values) {
            database.values.keySet().removeIf(key -> key.equals(path) || key.startsWith(path + "/"));
            database.values.put(path, value);
        }
        Log.i("FirebaseDatabase", "set " + path + " = " + value);
    }
}
