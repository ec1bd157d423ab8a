/*
 * STAND-IN, not the real Firebase library: an in-memory database for running the app under
 * Robolectric. Every instance and reference in the process reads and writes one shared tree, so
 * two activities in one test talk to each other as two devices would through the server.
 */
package com.google.firebase.database;

import androidx.annotation.NonNull;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    private FirebaseDatabase() {
    }

    @NonNull
    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    @NonNull
    public DatabaseReference getReference() {
        return new DatabaseReference(LocalTree.ROOT);
    }

    @NonNull
    public DatabaseReference getReference(@NonNull String path) {
        return new DatabaseReference(LocalTree.parse(path));
    }

    /** Not in the real library: for tests only. Empties the tree and drops every listener and
     *  kept onDisconnect write, so one test does not see the last one's data or activities. */
    public static void resetForTests() {
        LocalTree.reset();
    }
}
