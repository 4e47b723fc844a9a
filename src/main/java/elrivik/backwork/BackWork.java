/*
 * Runs a single job on an AsyncTask and reports its outcome on the main thread. execute records
 * the payload in the shared BackWorkRegistry and then starts the task, which runs doWork in the
 * background while holding workLock. A normal end goes to onResult, and a cancel or failure goes
 * to onCancel. claimDelivery lets only the first of these paths through, and that path also
 * removes the job from the registry. stateLock guards the started, cancelled and delivered flags.
 */
package elrivik.backwork;

import android.os.AsyncTask;
import android.os.Looper;

import elrivik.util.Cancellable;
import elrivik.util.Cancellations;

public abstract class BackWork implements Cancellable {
    /**
     * Held for the whole of doWork, so fail can wait for running work by taking it.
     */
    final Object workLock = new Object();
    final Object stateLock = new Object();

    private Object error = null;
    private boolean started = false;
    private boolean cancelled = false;
    private boolean delivered = false;

    private final AsyncTask<Void, Integer, Object> task = new AsyncTask<Void, Integer, Object>() {
        private Object runWork() {
            try {
                // Inside the anonymous task this is AsyncTask's own flag, which fail sets through
                // task.cancel, so a job cancelled before its thread starts skips doWork.
                if (!isCancelled()) {
                    synchronized (workLock) {
                        return doWork();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                // The work lock is already released here, and fail cancels the task, so AsyncTask
                // calls onCancelled instead of onPostExecute and the job ends in onCancel.
                fail(ex);
            }

            return null;
        }

        @Override
        protected final void onCancelled(Object result) {
            // AsyncTask calls this on the main thread in place of onPostExecute once the task has
            // been cancelled.
            finish();
        }

        @Override
        protected final Object doInBackground(Void... params) {
            return runWork();
        }

        @Override
        protected final void onPostExecute(Object result) {
            synchronized (stateLock) {
                // False if finish already delivered, so a job never gets both onResult and
                // onCancel.
                if (claimDelivery()) {
                    if (!Cancellations.isCancelled(BackWork.this)) {
                        onResult(result);
                    } else {
                        onCancel();
                    }

                    BackWorkRegistry.getInstance().remove(BackWork.this);
                }
            }
        }
    };

    /**
     * A second call throws, even after the job has ended.
     */
    public final void execute(Object payload) {
        synchronized (stateLock) {
            if (!started) {
                started = true;

                final BackWorkRegistry registry = BackWorkRegistry.getInstance();
                synchronized (registry.pending) {
                    registry.pending.add(new BackWorkRegistry.Pending(payload, this));
                }

                task.execute();
            } else {
                throw new UnsupportedOperationException("BackWork can only be executed once");
            }
        }
    }

    @Override
    public final boolean isCancelled() {
        synchronized (stateLock) {
            return cancelled;
        }
    }

    public final void fail(Object error) {
        boolean invoke;

        // Checked and set under one lock, so of two calls at the same time only the first goes on.
        synchronized (stateLock) {
            invoke = !cancelled;
            if (invoke) {
                cancelled = true;
                this.error = error;
            }
        }

        if (invoke) {
            // cancel(false) does not interrupt doWork; it only marks the task so that its result
            // goes to onCancelled.
            task.cancel(false);

            // Wait until any work still running has released the work lock
            synchronized (workLock) {
            }

            // On the main thread onCancel runs now, and the later onCancelled finds delivery
            // already claimed; on other threads, delivery is left to onCancelled.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                finish();
            }
        }
    }

    /**
     * True for the first caller only; every later call sees delivered set and gets false.
     */
    final boolean claimDelivery() {
        synchronized (stateLock) {
            final boolean canDeliver = !delivered;
            delivered = true;

            return canDeliver;
        }
    }

    final void finish() {
        synchronized (stateLock) {
            if (claimDelivery()) {
                onCancel();
                BackWorkRegistry.getInstance().remove(this);
            }
        }
    }

    public void onCancel() {

    }

    public void onResult(Object result) {

    }

    protected Object doWork() {
        return null;
    }
}
