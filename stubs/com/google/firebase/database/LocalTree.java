/*
 * STAND-IN, not the real Firebase library: an in-memory database for running the app under
 * Robolectric. This package-private class holds the one tree that every client in the process
 * shares, the registered listeners, and the value rules (numbers as Long, key order, conversions).
 * Every callback is posted to the main looper, never run inside the caller.
 */
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

final class LocalTree {

    private LocalTree() {
    }

    /** The whole database: null (empty), a leaf (String, Boolean, Long, Double) or a TreeMap.
     *  Stored maps are never changed after they are stored (every write copies its path), so a
     *  snapshot can keep a node as it is. */
    private static Object root;
    private static final List<Registration> registrations = new ArrayList<>();
    private static final Map<String, Object> onDisconnectWrites = new LinkedHashMap<>();
    private static final Random random = new Random();

    /** One listener added on a path (and ordering). */
    static final class Registration {
        final String[] path;
        final String orderBy;
        final Object listener;
        final boolean once;
        boolean active = true;

        Registration(String[] path, String orderBy, Object listener, boolean once) {
            this.path = path;
            this.orderBy = orderBy;
            this.listener = listener;
            this.once = once;
        }
    }

    // ---------------------------------------------------------------- paths and keys

    static final String[] ROOT = new String[0];

    static String[] parse(String path) {
        if (path == null) throw new NullPointerException("path");
        List<String> out = new ArrayList<>();
        for (String s : path.split("/")) {
            if (s.isEmpty()) continue;
            checkKey(s);
            out.add(s);
        }
        return out.toArray(new String[0]);
    }

    static void checkKey(String key) {
        if (key == null || key.isEmpty()) throw new DatabaseException("Invalid key: empty");
        for (char c : key.toCharArray()) {
            if (c == '.' || c == '#' || c == '$' || c == '[' || c == ']' || c == '/' || c < 0x20 || c == 0x7f)
                throw new DatabaseException("Invalid key: " + key + " (keys must not contain . # $ [ ] /)");
        }
    }

    static String[] concat(String[] a, String[] b) {
        String[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    static String join(String[] path) {
        return String.join("/", path);
    }

    private static Integer asInt(String key) {
        if (!key.matches("-?(0|[1-9][0-9]{0,9})") || key.equals("-0")) return null;
        long v = Long.parseLong(key);
        return v >= Integer.MIN_VALUE && v <= Integer.MAX_VALUE ? (int) v : null;
    }

    /** Keys that are 32-bit integers come first, in numeric order; then the rest as strings. */
    static final Comparator<String> KEY_ORDER = (a, b) -> {
        Integer ia = asInt(a), ib = asInt(b);
        if (ia != null && ib != null) return Integer.compare(ia, ib);
        if (ia != null) return -1;
        if (ib != null) return 1;
        return a.compareTo(b);
    };

    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static long lastPushTime = -1;
    private static final int[] lastPushRandom = new int[12];

    /** 20 characters: 8 encode the time in ms, 12 are random, or the last ones plus one when the
     *  clock has not moved on. The alphabet is in ASCII order, so sorting keys as strings sorts
     *  them by creation. */
    static synchronized String pushKey() {
        long now = System.currentTimeMillis();
        if (now <= lastPushTime) {
            now = lastPushTime;
            for (int i = 11; i >= 0; i--) {
                if (++lastPushRandom[i] < 64) break;
                lastPushRandom[i] = 0;
            }
        } else {
            lastPushTime = now;
            lastPushRandom[0] = random.nextInt(32);
            for (int i = 1; i < 12; i++) lastPushRandom[i] = random.nextInt(64);
        }
        char[] out = new char[20];
        long t = now;
        for (int i = 7; i >= 0; i--) {
            out[i] = PUSH_CHARS.charAt((int) (t % 64));
            t /= 64;
        }
        for (int i = 0; i < 12; i++) out[8 + i] = PUSH_CHARS.charAt(lastPushRandom[i]);
        return new String(out);
    }

    // ---------------------------------------------------------------- values

    /** Turns what the app writes into what is stored: ints become Long, lists become maps with
     *  index keys, enums their names, empty maps and nulls nothing. */
    static Object normalize(Object v) {
        if (v == null || v instanceof String || v instanceof Boolean) return v;
        if (v instanceof Long || v instanceof Integer || v instanceof Short || v instanceof Byte)
            return ((Number) v).longValue();
        if (v instanceof Double || v instanceof Float) {
            double d = ((Number) v).doubleValue();
            if (Double.isNaN(d) || Double.isInfinite(d)) throw new DatabaseException("Invalid number: " + d);
            if (d == Math.rint(d) && Math.abs(d) < 9.0E15) return (long) d;
            return d;
        }
        if (v instanceof Enum) return ((Enum<?>) v).name();
        if (v instanceof Map) {
            TreeMap<String, Object> out = new TreeMap<>(KEY_ORDER);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
                if (!(e.getKey() instanceof String)) throw new DatabaseException("Map keys must be Strings: " + e.getKey());
                String key = (String) e.getKey();
                checkKey(key);
                Object child = normalize(e.getValue());
                if (child != null) out.put(key, child);
            }
            return out.isEmpty() ? null : out;
        }
        if (v instanceof List) {
            TreeMap<String, Object> out = new TreeMap<>(KEY_ORDER);
            List<?> list = (List<?>) v;
            for (int i = 0; i < list.size(); i++) {
                Object child = normalize(list.get(i));
                if (child != null) out.put(String.valueOf(i), child);
            }
            return out.isEmpty() ? null : out;
        }
        // Any other object throws here, whereas Firebase also accepts a plain Java object and
        // stores its public fields and getters as children.
        throw new DatabaseException("This in-memory stand-in stores only Map, List, String, Boolean, numbers and enums, not "
                + v.getClass().getName());
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.emptyMap();
    }

    static Object getAt(Object node, String[] path) {
        for (String key : path) {
            if (!(node instanceof Map)) return null;
            node = ((Map<?, ?>) node).get(key);
        }
        return node;
    }

    /** A copy of node with value at path (null removes it; parents left empty vanish). */
    static Object setAt(Object node, String[] path, int from, Object value) {
        if (from == path.length) return value;
        TreeMap<String, Object> copy = new TreeMap<>(KEY_ORDER);
        copy.putAll(children(node));
        Object child = setAt(copy.get(path[from]), path, from + 1, value);
        if (child == null) copy.remove(path[from]);
        else copy.put(path[from], child);
        return copy.isEmpty() ? null : copy;
    }

    /** Keys of a node's children in the order of a query: by key, or by the value at orderBy. */
    static List<String> orderedKeys(Object node, String orderBy) {
        Map<String, Object> map = children(node);
        List<String> keys = new ArrayList<>(map.keySet());
        if (orderBy != null) {
            final String[] by = parse(orderBy);
            keys.sort((a, b) -> {
                int c = compareValues(getAt(map.get(a), by), getAt(map.get(b), by));
                return c != 0 ? c : KEY_ORDER.compare(a, b);
            });
        }
        return keys;
    }

    private static int rank(Object v) {
        if (v == null) return 0;
        if (Boolean.FALSE.equals(v)) return 1;
        if (Boolean.TRUE.equals(v)) return 2;
        if (v instanceof Number) return 3;
        if (v instanceof String) return 4;
        return 5;
    }

    /** Null, false, true, numbers, strings, then objects. */
    private static int compareValues(Object a, Object b) {
        int ra = rank(a), rb = rank(b);
        if (ra != rb) return Integer.compare(ra, rb);
        if (ra == 3) {
            if (a instanceof Long && b instanceof Long) return Long.compare((Long) a, (Long) b);
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (ra == 4) return ((String) a).compareTo((String) b);
        return 0;
    }

    /** A fresh copy for the app: maps as LinkedHashMap (key order), index-keyed maps as List. */
    static Object toPlain(Object node) {
        if (!(node instanceof Map)) return node;
        Map<String, Object> map = children(node);
        List<Object> list = asList(map);
        if (list != null) return list;
        Map<String, Object> out = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) out.put(e.getKey(), toPlain(e.getValue()));
        return out;
    }

    private static List<Object> asList(Map<String, Object> map) {
        int max = -1;
        for (String key : map.keySet()) {
            Integer i = asInt(key);
            if (i == null || i < 0) return null;
            max = Math.max(max, i);
        }
        if (max < 0 || max >= 2 * map.size()) return null;
        List<Object> out = new ArrayList<>(Collections.nCopies(max + 1, null));
        for (Map.Entry<String, Object> e : map.entrySet()) out.set(Integer.parseInt(e.getKey()), toPlain(e.getValue()));
        return out;
    }

    /** getValue(Class): String, Boolean, Long, Integer, Double, Float, Object, Map, List.
     *  A stored value of another kind reads as null (e.g. a number read as String). */
    @SuppressWarnings("unchecked")
    static <T> T convert(Object node, Class<T> type) {
        if (node == null) return null;
        if (type == Object.class) return (T) toPlain(node);
        // A stored value of the wrong kind gives null in this stub, whereas Firebase's
        // getValue(Class) throws a DatabaseException when it cannot convert the value.
        if (type == String.class) return node instanceof String ? (T) node : null;
        if (type == Boolean.class || type == boolean.class) return node instanceof Boolean ? (T) node : null;
        if (type == Long.class || type == long.class)
            return node instanceof Number ? (T) Long.valueOf(((Number) node).longValue()) : null;
        if (type == Integer.class || type == int.class) {
            if (!(node instanceof Number)) return null;
            if (node instanceof Long) {
                long l = (Long) node;
                if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE)
                    throw new DatabaseException("Value " + l + " does not fit in an Integer");
            }
            return (T) Integer.valueOf(((Number) node).intValue());
        }
        if (type == Double.class || type == double.class)
            return node instanceof Number ? (T) Double.valueOf(((Number) node).doubleValue()) : null;
        if (type == Float.class || type == float.class)
            return node instanceof Number ? (T) Float.valueOf(((Number) node).floatValue()) : null;
        if (Map.class.isAssignableFrom(type)) {
            if (!(node instanceof Map)) return null;
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<String, Object> e : children(node).entrySet()) out.put(e.getKey(), toPlain(e.getValue()));
            return type.isInstance(out) ? (T) out : null;
        }
        if (List.class.isAssignableFrom(type)) {
            List<Object> list = node instanceof Map ? asList(children(node)) : null;
            return type.isInstance(list) ? (T) list : null;
        }
        // Any other class throws here, whereas Firebase also builds a plain Java class with a
        // no-argument constructor from the node's children.
        throw new DatabaseException("This in-memory stand-in reads only String, Boolean, Long, Integer, Double, "
                + "Float, Map, List and Object, not " + type.getName());
    }

    // ---------------------------------------------------------------- main looper

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    // ---------------------------------------------------------------- reads and listeners

    static synchronized Object get(String[] path) {
        return getAt(root, path);
    }

    static synchronized Registration register(Query query, Object listener, boolean once) {
        Registration reg = new Registration(query.path, query.orderBy, listener, once);
        registrations.add(reg);
        final Object value = getAt(root, query.path);
        final DatabaseReference ref = query.getRef();
        if (listener instanceof ValueEventListener) {
            final DataSnapshot snapshot = new DataSnapshot(ref, value, query.orderBy);
            post(() -> {
                if (!reg.active) return;
                if (reg.once) unregister(reg);
                ((ValueEventListener) listener).onDataChange(snapshot);
            });
        } else {
            final ChildEventListener l = (ChildEventListener) listener;
            final List<Runnable> events = new ArrayList<>();
            String previous = null;
            for (String key : orderedKeys(value, query.orderBy)) {
                final DataSnapshot child = new DataSnapshot(ref.child(key), children(value).get(key), null);
                final String prev = previous;
                events.add(() -> l.onChildAdded(child, prev));
                previous = key;
            }
            post(() -> {
                for (Runnable e : events) if (reg.active) e.run();
            });
        }
        return reg;
    }

    static synchronized void unregister(Registration reg) {
        reg.active = false;
        registrations.remove(reg);
    }

    static synchronized void unregister(String[] path, Object listener) {
        for (Registration reg : new ArrayList<>(registrations)) {
            if (reg.listener == listener && Arrays.equals(reg.path, path)) unregister(reg);
        }
    }

    // ---------------------------------------------------------------- writes

    /** Applies the writes (already normalized) at once, then posts the listeners' events and,
     *  after them, done. */
    static synchronized void write(List<String[]> paths, List<Object> values, Runnable done) {
        Object before = root;
        Object after = before;
        for (int i = 0; i < paths.size(); i++) after = setAt(after, paths.get(i), 0, values.get(i));
        root = after;
        final List<Runnable> events = new ArrayList<>();
        for (Registration reg : registrations) {
            if (!reg.once) addEvents(events, reg, getAt(before, reg.path), getAt(after, reg.path));
        }
        post(() -> {
            for (Runnable e : events) e.run();
            if (done != null) done.run();
        });
    }

    private static void addEvents(List<Runnable> events, Registration reg, Object before, Object after) {
        if (java.util.Objects.equals(before, after)) return;
        DatabaseReference ref = new DatabaseReference(reg.path);
        if (reg.listener instanceof ValueEventListener) {
            final ValueEventListener l = (ValueEventListener) reg.listener;
            final DataSnapshot snapshot = new DataSnapshot(ref, after, reg.orderBy);
            events.add(() -> {
                if (reg.active) l.onDataChange(snapshot);
            });
            return;
        }
        final ChildEventListener l = (ChildEventListener) reg.listener;
        Map<String, Object> old = children(before), now = children(after);
        for (String key : orderedKeys(before, reg.orderBy)) {
            if (!now.containsKey(key)) {
                final DataSnapshot s = new DataSnapshot(ref.child(key), old.get(key), null);
                events.add(() -> {
                    if (reg.active) l.onChildRemoved(s);
                });
            }
        }
        // Child listeners get only added, changed and removed events here; when a change under
        // orderByChild moves a child to a new place, Firebase also calls onChildMoved, which this
        // stub never does.
        List<String> keys = orderedKeys(after, reg.orderBy);
        for (int pass = 0; pass < 2; pass++) {
            String previous = null;
            for (String key : keys) {
                final String prev = previous;
                previous = key;
                boolean added = !old.containsKey(key);
                if (pass == 0 && added) {
                    final DataSnapshot s = new DataSnapshot(ref.child(key), now.get(key), null);
                    events.add(() -> {
                        if (reg.active) l.onChildAdded(s, prev);
                    });
                } else if (pass == 1 && !added && !old.get(key).equals(now.get(key))) {
                    final DataSnapshot s = new DataSnapshot(ref.child(key), now.get(key), null);
                    events.add(() -> {
                        if (reg.active) l.onChildChanged(s, prev);
                    });
                }
            }
        }
    }

    /**
     * In this stub, doTransaction runs exactly once, on the main looper, with the value already in
     * the shared tree, and no other write can come in between. Firebase may call it several times,
     * the first time possibly with null when nothing is cached, and retries when the server's
     * value differs.
     */
    static void runTransaction(final DatabaseReference ref, final Transaction.Handler handler) {
        post(() -> {
            Object current;
            synchronized (LocalTree.class) {
                current = get(ref.path);
                MutableData data = new MutableData(ref.path, current);
                Transaction.Result result;
                try {
                    result = handler.doTransaction(data);
                } catch (Throwable t) {
                    handler.onComplete(DatabaseError.fromException(t), false, null);
                    return;
                }
                if (result != null && result.isSuccess()) {
                    MutableData committed = result.data != null ? result.data : data;
                    final Object value = committed.rootValue();
                    write(Collections.singletonList(ref.path), Collections.singletonList(value),
                            () -> handler.onComplete(null, true, new DataSnapshot(ref, value, null)));
                    return;
                }
            }
            handler.onComplete(null, false, new DataSnapshot(ref, current, null));
        });
    }

    /**
     * Writes kept here are never applied to the tree, since nothing in this stub ever disconnects;
     * Firebase makes them on the server when the client's connection drops.
     */
    static synchronized void keepOnDisconnect(String[] path, Object value) {
        onDisconnectWrites.put(join(path), value);
    }

    static synchronized void cancelOnDisconnect(String[] path) {
        String prefix = join(path);
        onDisconnectWrites.keySet().removeIf(k -> prefix.isEmpty() || k.equals(prefix) || k.startsWith(prefix + "/"));
    }

    static synchronized void reset() {
        for (Registration reg : registrations) reg.active = false;
        registrations.clear();
        onDisconnectWrites.clear();
        root = null;
    }
}
