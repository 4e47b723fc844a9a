/*
 * Hands out one Lifetime per owner class, lifetime id and task id from a static registry, so an
 * owner recreated with the same key gets back the same instance and its retained observers. Owners
 * call obtain, then attach, then the dispatch methods in lifecycle order, and finally
 * dispatchDestroy and postDestroy. Each dispatch sets the state and then calls every observer in
 * insertion order, under the observer-set lock. That lock also guards state, owner and context.
 */
package app.lifecycle;

import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

// A Lifetime is the entity that controls and dispatches observers' life state.
public final class Lifetime
{
    // Lifetimes that are still registered,
    //   i.e. between the time of creation and a finishing postDestroy()
    private static final Map<Lifetime, LifetimeKey> keyByLifetime =
            new WeakHashMap<>();
    /**
     * Holds registered Lifetimes strongly until a finishing postDestroy removes them, so a
     * recreated owner finds its Lifetime again; keyByLifetime is the reverse index used for that
     * removal.
     */
    private static final Map<LifetimeKey, Lifetime> lifetimeByKey =
            new HashMap<>();

    // Uniquely identifies where this should end up so no collisions occur
    private static final class LifetimeKey
    {

        /**
         * The class is compared by reference and both ids by value, so owners of different classes
         * never share a Lifetime even when their ids are equal.
         */
        final Class<?> type;
        final long lifetimeId;
        final long taskId;

        LifetimeKey(Class<?> type, long lifetimeId, long taskId)
        {
            this.type = type;
            this.lifetimeId = lifetimeId;
            this.taskId = taskId;
        }

        @Override public final boolean equals(Object obj)
        {
            if (obj instanceof LifetimeKey)
            {
                LifetimeKey other = (LifetimeKey) (obj);
                return (other.type == type)
                        && (other.lifetimeId == lifetimeId)
                        && (other.taskId == taskId);
            }
            return super.equals(obj);
        }

        @Override public final int hashCode()
        {
            // Built from the same fields that equals compares, so equal keys hash alike. For
            // lifetimeId 1 and taskId 5, whose Long hashes are the values themselves, it is 57 *
            // (31 * 222 + 5) = 392559, plus the class hash.
            return (57 * (31 * (221 + Long.valueOf(lifetimeId).hashCode()) + Long.valueOf(taskId
                    ).hashCode()) + type.hashCode());
        }
    }

    private Lifetime() {}

    /**
     * Runs under the registry lock, so two concurrent calls with one key cannot create two
     * Lifetimes.
     */
    static Lifetime obtain(LifetimeOwner owner, long lifetimeId, long taskId)
    {
        synchronized (lifetimeByKey)
        {
            LifetimeKey key = new LifetimeKey(owner.getClass(), lifetimeId, taskId);
            Lifetime lifetime = lifetimeByKey.get(key);

            if (lifetime == null)
            {
                lifetime = new Lifetime();
                lifetimeByKey.put(key, lifetime);
                keyByLifetime.put(lifetime, key);
            }
            return lifetime;
        }
    }

    /**
     * Null before attach and after dispatchDestroy; then isAtLeast is false for every state, and
     * newly attached observers get no catch-up callbacks.
     */
    private LifetimeState state = null;
    /**
     * Held weakly because the registry can keep this Lifetime alive after its owner is destroyed.
     */
    private WeakReference<LifetimeOwner> owner = null;
    WeakReference<Context> context = null;
    private final LinkedHashSet<LifetimeObserver> observers = new LinkedHashSet<>();

    public final LifetimeOwner getOwner()
    {
        if (this.owner != null)
        {
            return this.owner.get();
        }
        return null;
    }

    /**
     * detach runs before the removal, so onDetach still sees the Lifetime; an observer not in the
     * set is ignored and is not detached.
     */
    public final void removeObserver(LifetimeObserver observer)
    {
        synchronized (this.observers)
        {
            if (this.observers.contains(observer))
            {
                observer.detach();
                this.observers.remove(observer);
            }
        }
    }

    /**
     * attach may call onCreate, onStart and onResume at once to catch up to the current state; the
     * lock is reentrant, so those callbacks may call back into this Lifetime.
     */
    final void addObserver(LifetimeObserver observer, boolean retained)
    {
        synchronized (this.observers)
        {
            // A duplicate add is ignored. retained is set before attach(), so catch-up
            // callbacks already see it.
            if (!this.observers.contains(observer))
            {
                observer.retained = retained;
                this.observers.add(observer);
                observer.attach(this);
            }
        }
    }

    public final boolean isAtLeast(LifetimeState state)
    {
        synchronized (this.observers)
        {
            return (this.state != null) && (this.state.ordinal() >= state.ordinal());
        }
    }

    /**
     * Runs on every creation, including for a Lifetime that obtain reused; it resets state to
     * PRECREATE and takes the new owner and context.
     */
    final void attach(LifetimeOwner owner, Context context)
    {
        synchronized (this.observers)
        {
            this.state = LifetimeState.PRECREATE;
            this.context = new WeakReference<>(context);
            this.owner = new WeakReference<>(owner);
        }
    }

    final void dispatchCreate()
    {
        synchronized (this.observers)
        {
            // State is set before the loop, so an observer calling isAtLeast inside its callback
            // already sees the new state; the other dispatch methods do the same.
            this.state = LifetimeState.CREATED;
            for (LifetimeObserver observer : this.observers)
            {
                observer.onCreate();
            }
        }
    }

    final void dispatchStart()
    {
        synchronized (this.observers)
        {
            this.state = LifetimeState.STARTED;
            for (LifetimeObserver observer : this.observers)
            {
                observer.onStart();
            }
        }
    }

    final void dispatchResume()
    {
        synchronized (this.observers)
        {
            this.state = LifetimeState.RESUMED;
            for (LifetimeObserver observer : this.observers)
            {
                observer.onResume();
            }
        }
    }

    final void dispatchPause()
    {
        synchronized (this.observers)
        {
            this.state = LifetimeState.STARTED;
            for (LifetimeObserver observer : this.observers)
            {
                observer.onPause();
            }
        }
    }

    final void dispatchStop()
    {
        synchronized (this.observers)
        {
            this.state = LifetimeState.CREATED;
            for (LifetimeObserver observer : this.observers)
            {
                observer.onStop();
            }
        }
    }

    final void dispatchDestroy()
    {
        synchronized (this.observers)
        {
            // Log text is built here but never written
            new StringBuilder().append(this.getOwner().getClass().getName()).append(": destroy");
            this.state = null;
            for (LifetimeObserver observer : this.observers)
            {
                observer.onDestroy();
            }
        }
    }

    final void postDestroy(boolean finishing)
    {
        synchronized (this.observers)
        {
            // Log text is built here but never written
            new StringBuilder().append(this.getOwner().getClass().getName()).append(": post destroy");
            if (finishing)
            {
                new StringBuilder().append(this.getOwner().getClass().getName()).append(": finishing");
            }
            // Iterates over a copy because removeObserver changes the set during the loop.
            List<LifetimeObserver> detachList = new ArrayList<>(this.observers);
            if (finishing)
            {
                for (LifetimeObserver observer : detachList)
                {
                    observer.onFinishing();
                }
            }
            for (LifetimeObserver observer : detachList)
            {
                // On a non-finishing destroy, observers added as retained stay on the reused
                // Lifetime.
                if (finishing || !observer.retained)
                {
                    this.removeObserver(observer);
                }
            }
            if (finishing)
            {
                // Locks are taken in the order observer set, then registry; obtain takes only the
                // registry lock.
                synchronized (lifetimeByKey)
                {
                    LifetimeKey key = keyByLifetime.get(this);
                    if (key != null)
                    {
                        lifetimeByKey.remove(key);
                        keyByLifetime.remove(this);
                    }
                }
            }
            // Cleared in both cases; a reused Lifetime gets fresh references from the next attach.
            this.context = null;
            this.owner = null;
        }
    }
}
