/* Stand-in for Play Services' Task: a finished task whose listeners are called on the main looper. */
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Always already complete, unlike Play Services' Task, which can still be pending.
 */
public class Task<TResult> {
    private final TResult result;
    private final Exception exception;

    /** A finished task: it failed with exception, or succeeded with result when exception is null. */
    public Task(TResult result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener) {
        if (exception == null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onSuccess(result));
        }
        return this;
    }

    public Task<TResult> addOnFailureListener(OnFailureListener listener) {
        if (exception != null) {
            new Handler(Looper.getMainLooper()).post(() -> listener.onFailure(exception));
        }
        return this;
    }
}
