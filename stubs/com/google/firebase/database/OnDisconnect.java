// Stand-in for com.google.firebase.database.OnDisconnect (Firebase Realtime Database): writes
// recorded now and applied when the connection goes (FirebaseDatabase.goOffline()).
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class OnDisconnect {

    private final FirebaseDatabase database;
    private final List<String> path;

    OnDisconnect(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    public Task<Void> setValue(Object value) {
        database.recordOnDisconnect(path, FirebaseDatabase.toStored(value));
        // Already finished here; Firebase finishes it when the server acknowledges the write.
        return Tasks.forResult(null);
    }

    public Task<Void> removeValue() {
        database.recordOnDisconnect(path, null);
        return Tasks.forResult(null);
    }
}
