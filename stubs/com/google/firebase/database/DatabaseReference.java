// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.List;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    /** The path may have several segments ("/presence/" + uid). */
    public DatabaseReference child(String path) {
        List<String> childPath = new ArrayList<>(this.path);
        childPath.addAll(FirebaseDatabase.segments(path));
        return new DatabaseReference(database, childPath);
    }

    /** Stores a String, Boolean, number, ServerValue.TIMESTAMP or an object by its fields; null removes. */
    public Task<Void> setValue(Object value) {
        // Writes under .info are accepted here, whereas Firebase refuses them with a
        // DatabaseException.
        database.write(path, FirebaseDatabase.toStored(value));
        return Tasks.forResult(null);
    }

    public OnDisconnect onDisconnect() {
        return new OnDisconnect(database, path);
    }
}
