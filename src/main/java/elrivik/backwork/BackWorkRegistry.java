/*
 * Keeps one process-wide registry, created on the first getInstance under a static lock, that
 * lists each started BackWork with its payload as a Pending entry. BackWork adds the entry in
 * execute and removes it when the job delivers a result or a cancel. Code that touches pending
 * synchronizes on the list itself, as both users here do.
 */
package elrivik.backwork;

import java.util.ArrayList;
import java.util.Iterator;

public final class BackWorkRegistry {
    private static final Object lock = new Object();

    private static BackWorkRegistry instance = null;

    public static BackWorkRegistry getInstance() {
        synchronized (lock) {
            if (instance == null) {
                instance = new BackWorkRegistry();
            }

            return instance;
        }
    }

    public final static class Pending {
        public final Object payload;
        public final BackWork work;

        public Pending(Object payload, BackWork work) {
            this.payload = payload;
            this.work = work;
        }
    }

    private BackWorkRegistry() {

    }

    public final ArrayList<Pending> pending = new ArrayList<>();

    /**
     * Removes every entry that holds this exact job, compared by identity, and does nothing if
     * there is none.
     */
    public final void remove(BackWork work) {
        synchronized (pending) {
            final Iterator<Pending> pendingIterator = pending.iterator();
            while (pendingIterator.hasNext()) {
                if (pendingIterator.next().work == work) {
                    pendingIterator.remove();
                }
            }
        }
    }
}
