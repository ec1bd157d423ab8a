/*
 * STAND-IN, not the real Firebase library: in-memory, for running the app under Robolectric.
 * A location in the one tree that every client in the process shares. A write changes the tree
 * at once; listeners, completion listeners and the returned Task are answered afterwards on the
 * main looper.
 */
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DatabaseReference extends Query {

    public interface CompletionListener {
        void onComplete(@Nullable DatabaseError error, @NonNull DatabaseReference ref);
    }

    DatabaseReference(String[] path) {
        super(path, null);
    }

    /** A child location; the path may hold several keys separated by '/'. */
    @NonNull
    public DatabaseReference child(@NonNull String pathString) {
        return new DatabaseReference(LocalTree.concat(path, LocalTree.parse(pathString)));
    }

    /** A new child with a unique key; keys sort (as strings) in the order push() made them. */
    @NonNull
    public DatabaseReference push() {
        return child(LocalTree.pushKey());
    }

    /** The last key of the path, null for the root. */
    @Nullable
    public String getKey() {
        return path.length == 0 ? null : path[path.length - 1];
    }

    /** Writes Map, List, String, Boolean, numbers (stored as Long or Double) or an enum's name;
     *  null removes. */
    @NonNull
    public Task<Void> setValue(@Nullable Object value) {
        return write(Collections.singletonList(path), Collections.singletonList(LocalTree.normalize(value)), null);
    }

    public void setValue(@Nullable Object value, @Nullable CompletionListener listener) {
        write(Collections.singletonList(path), Collections.singletonList(LocalTree.normalize(value)), listener);
    }

    /** Writes each entry (key or relative path) below this location, all at once. */
    @NonNull
    public Task<Void> updateChildren(@NonNull Map<String, Object> update) {
        return update(update, null);
    }

    public void updateChildren(@NonNull Map<String, Object> update, @Nullable CompletionListener listener) {
        update(update, listener);
    }

    @NonNull
    public Task<Void> removeValue() {
        return setValue(null);
    }

    public void removeValue(@Nullable CompletionListener listener) {
        setValue(null, listener);
    }

    /** Runs handler.doTransaction on the main looper with the current value, writes what it
     *  returns with Transaction.success (nothing on abort), then calls onComplete. */
    public void runTransaction(@NonNull Transaction.Handler handler) {
        LocalTree.runTransaction(this, handler);
    }

    @NonNull
    public OnDisconnect onDisconnect() {
        return new OnDisconnect(path);
    }

    private Task<Void> update(Map<String, Object> update, CompletionListener listener) {
        List<String[]> paths = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        for (Map.Entry<String, Object> e : update.entrySet()) {
            paths.add(LocalTree.concat(path, LocalTree.parse(e.getKey())));
            values.add(LocalTree.normalize(e.getValue()));
        }
        return write(paths, values, listener);
    }

    private Task<Void> write(List<String[]> paths, List<Object> values, final CompletionListener listener) {
        final TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        // Every write here ends with a null error and a successful Task; the library's can fail,
        // for example when security rules deny it.
        LocalTree.write(paths, values, () -> {
            if (listener != null) listener.onComplete(null, this);
            source.setResult(null);
        });
        return source.getTask();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof DatabaseReference && Arrays.equals(path, ((DatabaseReference) other).path);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(path);
    }

    @NonNull
    @Override
    public String toString() {
        // Only the path here, such as /a/b; the library gives the full URL of the location.
        return "/" + LocalTree.join(path);
    }
}
