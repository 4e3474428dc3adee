// Stand-in for com.google.firebase.database.Query (Firebase Realtime Database): a path in the
// in-memory tree. Listeners are called on the main thread, as the real SDK does.
package com.google.firebase.database;

import java.util.List;

public class Query {

    final FirebaseDatabase database;
    final List<String> path;

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /** Called now with the current value, then on every change of it. */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addValueListener(path, listener, false);
        return listener;
    }

    /** The listener is no longer called for changes made after this. */
    public void removeEventListener(ValueEventListener listener) {
        // Only value listeners can be removed here; Firebase also has an overload that removes a
        // ChildEventListener.
        database.removeValueListener(listener);
    }

    /** Called once, with the current value. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.addValueListener(path, listener, true);
    }

    /** Called now for each direct child, then as direct children are added, changed or removed. */
    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.addChildListener(path, listener);
        return listener;
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(database, path);
    }
}
