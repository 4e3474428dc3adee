// Stand-in for com.google.firebase.database.FirebaseDatabase (Firebase Realtime Database): one
// tree per process, in memory. ".info/connected" reads true until goOffline().
// Test hooks: goOffline() (the connection goes: the recorded onDisconnect writes are applied) and
// the static reset() (empty tree, no listeners, connected again).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class FirebaseDatabase {

    /** Maps objects by the names of their @PropertyName fields. */
    static final Gson GSON = new GsonBuilder().setFieldNamingStrategy(field -> {
        PropertyName name = field.getAnnotation(PropertyName.class);
        return name != null ? name.value() : field.getName();
    }).create();

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    /** Maps are never changed once stored: a write replaces the maps along its path. */
    private Object root;
    private final List<Runnable> listeners = new ArrayList<>();
    /** The ValueEventListener each change listener calls, for removeEventListener. */
    private final Map<Runnable, Object> owners = new HashMap<>();
    private final List<Object[]> onDisconnectWrites = new ArrayList<>();

    private FirebaseDatabase() {
        clear();
    }

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference(this, Collections.<String>emptyList());
    }

    /** Test hook: the connection goes. Applies the onDisconnect writes and sets ".info/connected" false. */
    @SuppressWarnings("unchecked")
    public synchronized void goOffline() {
        // Applied to this tree at once, in recording order, firing listeners like any write. In
        // Firebase, the server runs onDisconnect operations when it loses the client.
        for (Object[] write : onDisconnectWrites) {
            write((List<String>) write[0], write[1]);
        }
        onDisconnectWrites.clear();
        // Firebase has goOnline to reconnect, but this stub has none, so only reset() makes the
        // flag true again.
        write(Arrays.asList(".info", "connected"), false);
    }

    /** Test hook: empties the tree, drops all listeners and onDisconnect writes, and is connected again. */
    public static void reset() {
        INSTANCE.clear();
    }

    private synchronized void clear() {
        listeners.clear();
        owners.clear();
        onDisconnectWrites.clear();
        root = null;
        write(Arrays.asList(".info", "connected"), true);
    }

    synchronized void write(List<String> path, Object stored) {
        root = replace(root, path, 0, resolveServerValues(stored));
        for (Runnable listener : new ArrayList<>(listeners)) {
            listener.run();
        }
    }

    synchronized void recordOnDisconnect(List<String> path, Object stored) {
        onDisconnectWrites.add(new Object[] {path, stored});
    }

    synchronized void addValueListener(List<String> path, ValueEventListener listener, boolean once) {
        final String key = path.isEmpty() ? null : path.get(path.size() - 1);
        final Object[] last = {valueAt(root, path)};
        postToMain(() -> listener.onDataChange(new DataSnapshot(key, last[0])));
        if (!once) {
            Runnable update = () -> {
                Object now = valueAt(root, path);
                if (!Objects.equals(now, last[0])) {
                    last[0] = now;
                    postToMain(() -> listener.onDataChange(new DataSnapshot(key, now)));
                }
            };
            listeners.add(update);
            owners.put(update, listener);
        }
    }

    synchronized void removeValueListener(ValueEventListener listener) {
        listeners.removeIf(update -> owners.get(update) == listener);
    }

    synchronized void addChildListener(List<String> path, ChildEventListener listener) {
        final List<Map<String, Object>> last = new ArrayList<>();
        last.add(Collections.<String, Object>emptyMap());
        Runnable update = () -> {
            Map<String, Object> before = last.get(0);
            Map<String, Object> now = children(valueAt(root, path));
            for (Map.Entry<String, Object> child : before.entrySet()) {
                if (!now.containsKey(child.getKey())) {
                    DataSnapshot removed = new DataSnapshot(child.getKey(), child.getValue());
                    postToMain(() -> listener.onChildRemoved(removed));
                }
            }
            String previous = null;
            for (Map.Entry<String, Object> child : now.entrySet()) {
                DataSnapshot snapshot = new DataSnapshot(child.getKey(), child.getValue());
                String previousChildName = previous;
                if (!before.containsKey(child.getKey())) {
                    postToMain(() -> listener.onChildAdded(snapshot, previousChildName));
                } else if (!before.get(child.getKey()).equals(child.getValue())) {
                    postToMain(() -> listener.onChildChanged(snapshot, previousChildName));
                }
                previous = child.getKey();
            }
            last.set(0, now);
        };
        update.run();
        listeners.add(update);
    }

    private static void postToMain(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    /** "/presence/uid" -> [presence, uid]. */
    static List<String> segments(String path) {
        List<String> segments = new ArrayList<>();
        for (String segment : path.split("/")) {
            if (!segment.isEmpty()) {
                segments.add(segment);
            }
        }
        return segments;
    }

    static Object valueAt(Object node, List<String> path) {
        for (String segment : path) {
            node = children(node).get(segment);
        }
        return node;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> children(Object node) {
        return node instanceof Map ? (Map<String, Object>) node : Collections.<String, Object>emptyMap();
    }

    /** The node with the value at the path put in; empty maps are dropped, as Firebase drops them. */
    private static Object replace(Object node, List<String> path, int depth, Object value) {
        if (depth == path.size()) {
            return value;
        }
        String key = path.get(depth);
        // Children are kept in plain string order, so "10" comes before "9". Firebase orders
        // integer-like keys numerically ahead of other keys.
        TreeMap<String, Object> map = new TreeMap<>(children(node));
        Object child = replace(map.get(key), path, depth + 1, value);
        if (child == null) {
            map.remove(key);
        } else {
            map.put(key, child);
        }
        return map.isEmpty() ? null : Collections.unmodifiableMap(map);
    }

    private static Object resolveServerValues(Object stored) {
        // Resolved with this device's clock at write time. In Firebase, the server fills in its
        // own time.
        if (ServerValue.TIMESTAMP.equals(stored)) {
            return System.currentTimeMillis();
        }
        if (!(stored instanceof Map)) {
            return stored;
        }
        TreeMap<String, Object> map = new TreeMap<>();
        for (Map.Entry<String, Object> child : children(stored).entrySet()) {
            map.put(child.getKey(), resolveServerValues(child.getValue()));
        }
        return Collections.unmodifiableMap(map);
    }

    /** A value as stored: String, Boolean, Long, Double or a map of children; null for nothing. */
    static Object toStored(Object value) {
        return toStored(GSON.toJsonTree(value));
    }

    private static Object toStored(JsonElement json) {
        if (json.isJsonNull()) {
            return null;
        }
        if (json.isJsonObject()) {
            TreeMap<String, Object> map = new TreeMap<>();
            for (Map.Entry<String, JsonElement> child : json.getAsJsonObject().entrySet()) {
                Object stored = toStored(child.getValue());
                if (stored != null) {
                    map.put(child.getKey(), stored);
                }
            }
            return map.isEmpty() ? null : Collections.unmodifiableMap(map);
        }
        // Lists are not handled: Gson turns them into a JsonArray, and getAsJsonPrimitive then
        // throws IllegalStateException. Firebase stores a list as children keyed "0", "1", "2".
        JsonPrimitive primitive = json.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isString()) {
            return primitive.getAsString();
        }
        BigDecimal number = primitive.getAsBigDecimal();
        try {
            return number.longValueExact();
        } catch (ArithmeticException notWhole) {
            return number.doubleValue();
        }
    }
}
