// Stand-in for com.google.firebase.storage.UploadTask (Firebase Storage): an upload that has
// already finished, well or not. Listeners are called on the main thread.
package com.google.firebase.storage;

import android.app.Activity;
import android.net.Uri;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.File;
import java.io.IOException;

public class UploadTask extends StorageTask<UploadTask.TaskSnapshot> {

    private final Task<TaskSnapshot> result;

    UploadTask(File file, IOException failure) {
        result = failure == null
                ? Tasks.forResult(new TaskSnapshot(new StorageMetadata(Uri.fromFile(file))))
                : Tasks.<TaskSnapshot>forException(failure);
    }

    @Override
    public boolean isSuccessful() {
        return result.isSuccessful();
    }

    @Override
    public StorageTask<TaskSnapshot> addOnSuccessListener(OnSuccessListener<? super TaskSnapshot> listener) {
        result.addOnSuccessListener(listener);
        return this;
    }

    @Override
    public StorageTask<TaskSnapshot> addOnFailureListener(OnFailureListener listener) {
        result.addOnFailureListener(listener);
        return this;
    }

    @Override
    public StorageTask<TaskSnapshot> addOnCompleteListener(OnCompleteListener<TaskSnapshot> listener) {
        result.addOnCompleteListener(task -> listener.onComplete(this));
        return this;
    }

    @Override
    public StorageTask<TaskSnapshot> addOnCompleteListener(Activity activity, OnCompleteListener<TaskSnapshot> listener) {
        // The activity is ignored here; Firebase unregisters the listener when that activity
        // stops.
        return addOnCompleteListener(listener);
    }

    public class TaskSnapshot {

        private final StorageMetadata metadata;

        TaskSnapshot(StorageMetadata metadata) {
            this.metadata = metadata;
        }

        public StorageMetadata getMetadata() {
            return metadata;
        }
    }
}
