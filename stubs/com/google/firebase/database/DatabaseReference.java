// Stands in for Firebase Realtime Database's DatabaseReference: a location in the tree, and writes to it.
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase db, String path) {
        super(db, path, null, null);
    }

    public DatabaseReference child(String child) {
        return new DatabaseReference(db, Values.join(path, child));
    }

    public DatabaseReference push() {
        return child(Values.pushKey());
    }

    public void setValue(Object value) {
        db.write(this, Values.toTree(value), false, null);
    }

    public void updateChildren(Map<String, ?> update) {
        updateChildren(update, null);
    }

    /**
     * Each key, which may hold several path segments, has its whole subtree replaced; values may
     * be of any type the writes accept (callers pass maps of maps).
     */
    public void updateChildren(Map<String, ?> update, CompletionListener listener) {
        Map<String, Object> data = new LinkedHashMap<>();
        for (Map.Entry<String, ?> entry : update.entrySet()) {
            data.put(Values.join("", entry.getKey()), Values.toTree(entry.getValue()));
        }
        db.write(this, data, true, listener);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(db, path);
    }

    public DatabaseReference getParent() {
        return path.isEmpty() ? null : new DatabaseReference(db, path.substring(0, Math.max(0, path.lastIndexOf('/'))));
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public String toString() {
        return db.url + path;
    }

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }
}
