// Stand-in for com.google.android.gms.tasks.Task (Google Play services Tasks): the members the app uses.
package com.google.android.gms.tasks;

import android.app.Activity;

/**
 * The result of an operation. Listeners are called on the main thread, also when they are added
 * after the operation has completed.
 */
public abstract class Task<TResult> {

    /**
     * The Play services Task also has getResult, getException and isComplete.
     */
    public abstract boolean isSuccessful();

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);

    public abstract Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener);

    public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);
}
