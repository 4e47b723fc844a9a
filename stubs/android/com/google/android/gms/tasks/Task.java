// Stand-in for Task of Google Play services (play-services-tasks): here always a task already
// complete with its result. As in the library, listeners are called on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;

/**
 * Concrete and built from its result, where the library's Task is abstract.
 */
public class Task<TResult> {
    private final TResult result;

    public Task(TResult result) {
        this.result = result;
    }

    public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                listener.onSuccess(result);
            }
        });
        return this;
    }

    /**
     * A complete task is never cancelled, so the listener is not called.
     */
    public Task<TResult> addOnCanceledListener(OnCanceledListener listener) {
        return this;
    }
}
