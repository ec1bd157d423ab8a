/*
 * STAND-IN, not the real Firebase library: in-memory, for running the app under Robolectric.
 * The writes are kept but never made: this in-process connection never drops. Remove presence
 * yourself when leaving (the app already does so in its onDestroy paths).
 */
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

public class OnDisconnect {

    private final String[] path;

    OnDisconnect(String[] path) {
        this.path = path;
    }

    @NonNull
    public Task<Void> setValue(@Nullable Object value) {
        LocalTree.keepOnDisconnect(path, LocalTree.normalize(value));
        return done();
    }

    @NonNull
    public Task<Void> removeValue() {
        return setValue(null);
    }

    /** Forgets the writes kept for this location and below it. */
    @NonNull
    public Task<Void> cancel() {
        LocalTree.cancelOnDisconnect(path);
        return done();
    }

    private static Task<Void> done() {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        LocalTree.post(() -> source.setResult(null));
        return source.getTask();
    }
}
