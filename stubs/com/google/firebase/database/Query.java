// Stands in for Firebase Realtime Database's Query: a location, optionally ordered by a child and started at a value.
package com.google.firebase.database;

import java.util.Objects;

public class Query {
    final FirebaseDatabase db;
    final String path;
    final String orderBy;
    final Double start;

    Query(FirebaseDatabase db, String path, String orderBy, Double start) {
        this.db = db;
        this.path = path;
        this.orderBy = orderBy;
        this.start = start;
    }

    /**
     * The library throws on a second orderBy call; this stub just replaces the order.
     */
    public Query orderByChild(String child) {
        return new Query(db, path, child, start);
    }

    /**
     * The library also throws on a second startAt.
     */
    public Query startAt(double value) {
        return new Query(db, path, orderBy, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        db.register(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        db.register(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        db.register(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        db.unregister(this, listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        db.unregister(this, listener);
    }

    DatabaseReference ref() {
        return new DatabaseReference(db, path);
    }

    boolean sameSpec(Query other) {
        return path.equals(other.path) && Objects.equals(orderBy, other.orderBy) && Objects.equals(start, other.start);
    }
}
