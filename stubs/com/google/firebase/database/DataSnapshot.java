/*
 * STAND-IN, not the real Firebase library: in-memory, for running the app under Robolectric.
 * An unchangeable copy of one location's value at one moment.
 */
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object value;
    private final String orderBy;

    DataSnapshot(DatabaseReference ref, Object value, String orderBy) {
        this.ref = ref;
        this.value = value;
        this.orderBy = orderBy;
    }

    @Nullable
    public String getKey() {
        return ref.getKey();
    }

    @NonNull
    public DatabaseReference getRef() {
        return ref;
    }

    public boolean exists() {
        return value != null;
    }

    /** Map (LinkedHashMap), List (for children keyed 0, 1, 2...), Long, Double, String, Boolean
     *  or null. */
    @Nullable
    public Object getValue() {
        return LocalTree.toPlain(value);
    }

    /** String, Boolean, Long, Integer, Double, Float, Map, List or Object; numbers convert
     *  between each other, any other mismatch gives null. */
    @Nullable
    public <T> T getValue(@NonNull Class<T> valueType) {
        return LocalTree.convert(value, valueType);
    }

    @NonNull
    public DataSnapshot child(@NonNull String path) {
        String[] rel = LocalTree.parse(path);
        return new DataSnapshot(new DatabaseReference(LocalTree.concat(ref.path, rel)), LocalTree.getAt(value, rel), null);
    }

    public boolean hasChild(@NonNull String path) {
        return LocalTree.getAt(value, LocalTree.parse(path)) != null;
    }

    public boolean hasChildren() {
        return !LocalTree.children(value).isEmpty();
    }

    public long getChildrenCount() {
        return LocalTree.children(value).size();
    }

    /** The children in the order of the query that gave this snapshot (key order otherwise). */
    @NonNull
    public Iterable<DataSnapshot> getChildren() {
        Map<String, Object> map = LocalTree.children(value);
        List<DataSnapshot> out = new ArrayList<>();
        for (String key : LocalTree.orderedKeys(value, orderBy)) {
            out.add(new DataSnapshot(ref.child(key), map.get(key), null));
        }
        return out;
    }

    @NonNull
    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
