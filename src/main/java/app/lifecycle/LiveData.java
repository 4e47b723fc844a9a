/*
 * Holds the latest value in a ValueWrapper and delivers it to observers through a main-looper
 * Handler. observe wraps a Lifetime and Observer pair in an ObserverWrapper registered on that
 * Lifetime. The wrapper joins activeObservers on start and leaves on stop or detach; onActive and
 * onInactive fire as that set turns non-empty and empty. setValue stores a new wrapper when
 * isDifferent reports a change and queues one message per active wrapper. The handler delivers
 * only if the wrapper is still active, is STARTED and has not yet seen that value wrapper.
 */
package app.lifecycle;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import app.util.Pair;
import app.util.ValueWrapper;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * Holds a value and delivers changes on the main thread to observers bound to a Lifetime.
 */
public class LiveData<T>
{
    private final class ObserverWrapper extends LifetimeObserver
    {
        private void setActive(ObserverWrapper wrapper, boolean active)
        {
            synchronized (wrapper.liveData().activeObservers)
            {
                wrapper.active = active;
            }
        }
        /**
         * Also the key under which wrappers stores this wrapper, and the key onDetach removes.
         */
        final Pair<Lifetime, Observer<? super T>> key;
        boolean active = false;
        /**
         * Compared by reference: setValue makes a new wrapper per change, so each change reaches
         * this observer at most once even when several messages are queued.
         */
        ValueWrapper<T> lastValue = null;

        private ObserverWrapper(Pair<Lifetime, Observer<? super T>> eventKey)
        {
            this.key = eventKey;
        }

        private LiveData<T> liveData()
        {
            return LiveData.this;
        }

        /**
         * When the last active wrapper leaves, the LiveData turns inactive and onInactive runs.
         */
        private void removeActive()
        {
            synchronized (LiveData.this.activeObservers)
            {
                LiveData<T> liveData = this.liveData();
                if (liveData.activeObservers.contains(this))
                {
                    this.setActive(this, false);
                    liveData.activeObservers.remove(this);
                    if (liveData.activeObservers.isEmpty() == true)
                    {
                        synchronized (liveData.activeObservers)
                        {
                            if (liveData.active == true)
                            {
                                liveData.active = false;
                                liveData.onInactive();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Only queues the message; whether it is delivered is decided on the main thread when it
         * is handled.
         */
        final void scheduleDispatch()
        {
            synchronized (LiveData.this.activeObservers)
            {
                LiveData.this.handler.sendMessage(
                        Message.obtain(LiveData.this.handler, 1, this)
                );
            }
        }

        @Override protected final void attach(ObserverConfig config)
        {
            config.observesLifecycle = true;
        }

        @Override protected final void onStart()
        {
            synchronized (LiveData.this.activeObservers)
            {
                LiveData<T> liveData = this.liveData();
                // Captured before the add. For the first active wrapper, onActive runs and
                // notifyObservers queues every active wrapper; extra messages for the same value
                // are dropped by the lastValue check.
                boolean onActive = liveData.activeObservers.isEmpty();
                liveData.activeObservers.add(this);
                this.setActive(this, true);
                if (onActive == true)
                {
                    synchronized (liveData.activeObservers)
                    {
                        if ((liveData.active == false) && (!liveData.activeObservers.isEmpty()))
                        {
                            liveData.active = true;
                            liveData.onActive();
                            liveData.notifyObservers();
                        }
                    }
                }
                else if (liveData.value != null)
                {
                    this.scheduleDispatch();
                }
                this.scheduleDispatch();
            }
        }

        @Override protected final void onStop()
        {
            this.removeActive();
        }

        @Override protected final void onDetach()
        {
            synchronized (LiveData.this.activeObservers)
            {
                this.removeActive();
                // Dropping the pair lets a later observe with the same owner and observer register
                // a new wrapper.
                LiveData.this.wrappers.remove(key);
            }
        }
    }

    @SuppressLint("HandlerLeak") final Handler handler = new Handler(Looper.getMainLooper()) {
        @SuppressWarnings("unchecked") @Override public final void handleMessage(Message message)
        {
            switch (message.what)
            {
                case 1: {
                    ObserverWrapper wrapper = (ObserverWrapper) (message.obj);
                    synchronized (wrapper.liveData().activeObservers)
                    {
                        // Every condition is rechecked when the message is handled, because the
                        // wrapper may have stopped or the value may have been cleared since it was
                        // queued.
                        if ((wrapper.liveData().isActive() == true)
                                && (wrapper.liveData().value != null)
                                && (wrapper.lastValue != wrapper.liveData().value)
                                && (wrapper.active == true)
                                && (wrapper.isAtLeast(LifetimeState.STARTED)))
                        {
                            // onChanged runs while holding the activeObservers lock, which is
                            // reentrant, so it may call setValue.
                            wrapper.lastValue = wrapper.liveData().value;
                            (wrapper.key.second).onChanged(wrapper.lastValue.value);
                        }
                    }
                    break;
                }
            }
        }
    };

    /**
     * Null means no value; a null passed to setValue is still wrapped, so hasValue is true and
     * observers receive null.
     */
    volatile ValueWrapper<T> value = null;
    final Map<Pair<Lifetime, Observer<? super T>>, ObserverWrapper> wrappers =
            new HashMap<>();
    final LinkedHashSet<ObserverWrapper> activeObservers =
            new LinkedHashSet<>();
    volatile boolean active = false;

    /**
     * Null-aware equality: null with null, or "a" with "a", counts as unchanged, while null with
     * "a" counts as changed.
     */
    protected boolean isDifferent(final T o1, final T o2)
    {
        return (((o1 == null) || (o2 == null)) ? (o1 != o2) : !o1.equals(o2));
    }

    protected void onInactive() {}

    protected void onActive() {}

    public final boolean isActive()
    {
        synchronized (this.activeObservers)
        {
            return this.active;
        }
    }

    final void notifyObservers()
    {
        synchronized (this.activeObservers)
        {
            for (ObserverWrapper wrapper : this.activeObservers)
            {
                wrapper.scheduleDispatch();
            }
        }
    }

    /**
     * Registers the wrapper as non-retained, so it is detached on any destroy of the owner;
     * observeForever's retained wrapper survives only a non-finishing destroy.
     */
    public final void observe(LifetimeOwner controller, final Observer<? super T> observer)
    {
        synchronized (this.activeObservers)
        {
            Pair<Lifetime, Observer<? super T>> key
                    = new Pair<>(controller.getLifetime(), observer);
            if (!this.wrappers.containsKey(key))
            {
                ObserverWrapper wrapper = new ObserverWrapper(key);
                this.wrappers.put(key, wrapper);
                controller.getLifetime().addObserver(wrapper, false);
            }
        }
    }

    public final void observeForever(LifetimeOwner controller, final Observer<? super T> observer)
    {
        synchronized (this.activeObservers)
        {
            Pair<Lifetime, Observer<? super T>> key
                    = new Pair<>(controller.getLifetime(), observer);
            if (!this.wrappers.containsKey(key))
            {
                ObserverWrapper wrapper = new ObserverWrapper(key);
                this.wrappers.put(key, wrapper);
                controller.getLifetime().addObserver(wrapper, true);
            }
        }
    }

    /**
     * Goes through the Lifetime, so onDetach clears the wrapper from wrappers and from the active
     * set.
     */
    public final void removeObserver(LifetimeOwner controller, final Observer<? super T> observer)
    {
        synchronized (this.activeObservers)
        {
            Pair<Lifetime, Observer<? super T>> key
                    = new Pair<>(controller.getLifetime(), observer);
            ObserverWrapper wrapper = this.wrappers.get(key);
            if ((wrapper != null) && (wrapper.lifetime != null))
            {
                wrapper.lifetime.removeObserver(wrapper);
            }
        }
    }

    public final T getValue()
    {
        synchronized (this.activeObservers)
        {
            ValueWrapper<T> wrapper = this.value;
            if (wrapper != null)
            {
                return wrapper.value;
            }
            return null;
        }
    }

    public final boolean hasValue()
    {
        synchronized (this.activeObservers)
        {
            return this.value != null;
        }
    }

    /**
     * Sends no notification; messages already queued are then dropped because the value is null.
     */
    public final void clearValue()
    {
        synchronized (this.activeObservers)
        {
            this.value = null;
        }
    }

    public final void setValue(T value)
    {
        synchronized (this.activeObservers)
        {
            // The first set always stores a value, even null. With "a" stored, setValue("a") does
            // nothing, while setValue("b") stores a new wrapper and queues every active observer.
            if ((this.value == null) || this.isDifferent(this.value.value, value))
            {
                this.value = new ValueWrapper<>(value);
                this.notifyObservers();
            }
        }
    }
}
