/*
 * STAND-IN, not the real Firebase library: in-memory, for running the app under Robolectric.
 * The value a transaction works on; child(...) views share it, setValue changes it.
 */
package com.google.firebase.database;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public class MutableData {

    private static final class Holder {
        Object value;
    }

    private final Holder holder;
    private final String[] base;
    private final String[] rel;

    MutableData(String[] base, Object value) {
        this.holder = new Holder();
        this.holder.value = value;
        this.base = base;
        this.rel = LocalTree.ROOT;
    }

    private MutableData(Holder holder, String[] base, String[] rel) {
        this.holder = holder;
        this.base = base;
        this.rel = rel;
    }

    Object rootValue() {
        return holder.value;
    }

    @NonNull
    public MutableData child(@NonNull String path) {
        return new MutableData(holder, base, LocalTree.concat(rel, LocalTree.parse(path)));
    }

    @Nullable
    public String getKey() {
        String[] full = LocalTree.concat(base, rel);
        return full.length == 0 ? null : full[full.length - 1];
    }

    @Nullable
    public Object getValue() {
        return LocalTree.toPlain(LocalTree.getAt(holder.value, rel));
    }

    @Nullable
    public <T> T getValue(@NonNull Class<T> valueType) {
        // A stored value of another kind reads as null here, whereas Firebase throws; plain Java
        // classes throw here, whereas Firebase builds them from the children.
        return LocalTree.convert(LocalTree.getAt(holder.value, rel), valueType);
    }

    /** Same value rules as DatabaseReference.setValue; null removes. */
    public void setValue(@Nullable Object value) {
        holder.value = LocalTree.setAt(holder.value, rel, 0, LocalTree.normalize(value));
    }

    public boolean hasChild(@NonNull String path) {
        return LocalTree.getAt(LocalTree.getAt(holder.value, rel), LocalTree.parse(path)) != null;
    }

    public boolean hasChildren() {
        return !LocalTree.children(LocalTree.getAt(holder.value, rel)).isEmpty();
    }

    public long getChildrenCount() {
        return LocalTree.children(LocalTree.getAt(holder.value, rel)).size();
    }

    @NonNull
    public Iterable<MutableData> getChildren() {
        List<MutableData> out = new ArrayList<>();
        for (String key : LocalTree.orderedKeys(LocalTree.getAt(holder.value, rel), null)) {
            out.add(new MutableData(holder, base, LocalTree.concat(rel, new String[]{key})));
        }
        return out;
    }
}
