/*
 * STAND-IN, not the real Firebase library: in-memory, for running the app under Robolectric.
 * A location plus an ordering. Listeners are called on the main looper, never inside the call
 * that adds them: a value listener at once with the current value and again after each change,
 * a child listener with onChildAdded for every existing child in the query's order and then for
 * each change (onChildMoved is never called).
 */
package com.google.firebase.database;

import androidx.annotation.NonNull;

public class Query {

    final String[] path;
    /** Child path to order by, or null for key order. */
    final String orderBy;

    Query(String[] path, String orderBy) {
        this.path = path;
        this.orderBy = orderBy;
    }

    /** Children ordered by the value at this child path (null, false, true, numbers, strings,
     *  objects; equal values by key). */
    @NonNull
    public Query orderByChild(@NonNull String path) {
        LocalTree.parse(path);
        return new Query(this.path, path);
    }

    /** Children ordered by key (integer keys first, numerically; then strings). */
    @NonNull
    public Query orderByKey() {
        return new Query(path, null);
    }

    @NonNull
    public ValueEventListener addValueEventListener(@NonNull ValueEventListener listener) {
        LocalTree.register(this, listener, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(@NonNull ValueEventListener listener) {
        LocalTree.register(this, listener, true);
    }

    @NonNull
    public ChildEventListener addChildEventListener(@NonNull ChildEventListener listener) {
        LocalTree.register(this, listener, false);
        return listener;
    }

    /** Removes the listener from this location (added through any ordering); events not yet
     *  delivered to it are dropped. */
    public void removeEventListener(@NonNull ValueEventListener listener) {
        LocalTree.unregister(path, listener);
    }

    public void removeEventListener(@NonNull ChildEventListener listener) {
        LocalTree.unregister(path, listener);
    }

    @NonNull
    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }
}
