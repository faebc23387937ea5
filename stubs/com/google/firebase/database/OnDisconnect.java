// Stands in for Firebase Realtime Database's OnDisconnect: writes the server makes once this client's connection ends.
package com.google.firebase.database;

public class OnDisconnect {
    private final FirebaseDatabase db;
    private final String path;

    OnDisconnect(FirebaseDatabase db, String path) {
        this.db = db;
        this.path = path;
    }

    public void setValue(Object value) {
        db.onDisconnect(path, Values.toTree(value), false);
    }

    public void cancel() {
        db.onDisconnect(path, null, true);
    }
}
