/*
 * STAND-IN, not the real Firebase library: in-memory, for running the app under Robolectric.
 */
package com.google.firebase.database;

import androidx.annotation.NonNull;

public interface ValueEventListener {
    void onDataChange(@NonNull DataSnapshot snapshot);

    /** Never called by this stand-in: nothing here denies a read. */
    void onCancelled(@NonNull DatabaseError error);
}
