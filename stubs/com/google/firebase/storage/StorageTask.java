// Stand-in for com.google.firebase.storage.StorageTask (Firebase Storage).
package com.google.firebase.storage;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;

public abstract class StorageTask<ResultT> extends Task<ResultT> {

    @Override
    public abstract StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener);
}
