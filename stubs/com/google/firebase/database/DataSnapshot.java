// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database): a key and
// an unchanging copy of the value stored under it (String, Boolean, Long, Double or a Map of
// children by key), or null when nothing is stored there.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final String key;
    private final Object value;

    DataSnapshot(String key, Object value) {
        this.key = key;
        this.value = value;
    }

    public boolean hasChild(String path) {
        return FirebaseDatabase.valueAt(value, FirebaseDatabase.segments(path)) != null;
    }

    public Object getValue() {
        return value;
    }

    /** Reads the value into the class by Gson, with the names of its @PropertyName fields. */
    public <T> T getValue(Class<T> valueType) {
        if (value == null) {
            return null;
        }
        // Gson also fills private fields and ignores setters. Firebase maps only public fields and
        // setters, and needs a no-argument constructor.
        return FirebaseDatabase.GSON.fromJson(FirebaseDatabase.GSON.toJsonTree(value), valueType);
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (Map.Entry<String, Object> child : FirebaseDatabase.children(value).entrySet()) {
            children.add(new DataSnapshot(child.getKey(), child.getValue()));
        }
        return Collections.unmodifiableList(children);
    }

    public long getChildrenCount() {
        return FirebaseDatabase.children(value).size();
    }

    /** The last segment of the path; null at the root. */
    public String getKey() {
        return key;
    }
}
